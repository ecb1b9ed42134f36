/*
 * Callback for command sending, with success or an optional error code.
 */
package com.cyrarex.admclient.network.interfaces

interface ICommandSenderListener {
    fun onSucceed()

    fun onError(errorCode: Int?)
}
