/*
 * Declares asynchronous sending of a command to one target or to all.
 */
package com.cyrarex.admclient.network.interfaces

interface ICommandAccessorAsync {
    fun sendCommand(command: String, targetId: String, handler: (Boolean) -> Unit)

    fun sendGroupCommand(command: String, handler: (Boolean) -> Unit)
}
