/*
 * Declares sending a numeric command type to one target or to all, with the result reported to an
 * ICommandSenderListener. The type must be one of the constants below.
 */
package com.cyrarex.admclient.network.interfaces

interface ICommandSender {
    companion object {
        const val COMMAND_TYPE_PAUSE = 1
        const val COMMAND_TYPE_RESUME = 2
        const val COMMAND_TYPE_DELETE = 3
    }

    fun sendCommand(commandType: Int, targetId: String, listener: ICommandSenderListener)

    fun sendMassCommand(commandType: Int, listener: ICommandSenderListener)
}
