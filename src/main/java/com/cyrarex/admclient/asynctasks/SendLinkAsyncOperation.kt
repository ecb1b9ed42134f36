/*
 * Hands one link to a web console add-download accessor, built here without a login object, and
 * maps its boolean callback onto the app's list handling. Create one per link and call execute;
 * nothing is returned, since all results arrive through the callback.
 */
package com.cyrarex.admclient.asynctasks

import com.cyrarex.admclient.DownloadItemListActivity
import com.cyrarex.admclient.events.ListItemUpdateEvent
import com.cyrarex.admclient.network.accessors.WebConsoleAddDownloadAccessor
import com.cyrarex.admclient.network.interfaces.IAddDownloadAccessorAsync
import com.cyrarex.admclient.service.RefreshItemListScheduleHelper

class SendLinkAsyncOperation(val activity: DownloadItemListActivity, private val link: String) {

    private val networkService: IAddDownloadAccessorAsync = WebConsoleAddDownloadAccessor()

    fun execute() {

        // Success triggers an immediate list refresh. Failure only posts the error event and shows
        // no message.
        networkService.sendLink(link) { succeed ->

            if (succeed)
                RefreshItemListScheduleHelper.runImmediately(activity)
            else {
                ListItemUpdateEvent.post(ListItemUpdateEvent.TYPE_COMPLETED_ERROR)
            }
        }
    }
}
