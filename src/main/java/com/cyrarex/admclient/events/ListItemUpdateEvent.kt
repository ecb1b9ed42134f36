/*
 * Posts a ListItemUpdateEvent carrying one of three type codes (started, succeeded, failed) to
 * EventBus's default bus.
 */
package com.cyrarex.admclient.events

import org.greenrobot.eventbus.EventBus

class ListItemUpdateEvent(val type: Int) {

    companion object {

        const val TYPE_STARTED = 1
        const val TYPE_COMPLETED_SUCCEED = 2
        const val TYPE_COMPLETED_ERROR = 3

        @JvmStatic
        fun post(type: Int) = EventBus.getDefault().post(ListItemUpdateEvent(type))
    }
}
