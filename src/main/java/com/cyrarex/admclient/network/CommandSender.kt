/*
 * Turns app command codes into web-console command strings and sends them through
 * WebConsoleCommandAccessor, either for one download by id or for all downloads at once. Both
 * paths hand the accessor's boolean result to handleResult, which turns it into the listener's
 * success or error callback.
 */
package com.cyrarex.admclient.network

import android.os.Handler
import android.os.Looper
import com.cyrarex.admclient.network.accessors.WebConsoleCommandAccessor
import com.cyrarex.admclient.network.interfaces.ICommandAccessorAsync
import com.cyrarex.admclient.network.interfaces.ICommandSender
import com.cyrarex.admclient.network.interfaces.ICommandSenderListener

class CommandSender : ICommandSender {

    private val commandAccessor: ICommandAccessorAsync = WebConsoleCommandAccessor()

    /**
     * The code is converted before the accessor is called, so an unknown type throws
     * IllegalArgumentException and nothing is sent.
     */
    override fun sendCommand(commandType: Int, targetId: String, listener: ICommandSenderListener) {
        commandAccessor.sendCommand(
                convertCommandTypeToDownloadMasterCommand(commandType),
                targetId,
                { isCommandSent: Boolean -> handleResult(isCommandSent, listener) }
        )
    }

    override fun sendMassCommand(commandType: Int, listener: ICommandSenderListener) {
        commandAccessor.sendGroupCommand(
                convertCommandTypeToDownloadMasterMassCommand(commandType),
                { isCommandSent: Boolean -> handleResult(isCommandSent, listener) }
        )
    }

    private fun convertCommandTypeToDownloadMasterMassCommand(commandType: Int): String {
        // Group variant of the mapping below; other types throw as well.
        return when (commandType) {
            ICommandSender.COMMAND_TYPE_PAUSE -> "pause_all"
            ICommandSender.COMMAND_TYPE_RESUME -> "start_all"
            ICommandSender.COMMAND_TYPE_DELETE -> "clear"
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Single-item strings; for example COMMAND_TYPE_DELETE sends "cancel" here but "clear" as a
     * group command.
     */
    private fun convertCommandTypeToDownloadMasterCommand(commandType: Int): String {
        return when (commandType) {
            ICommandSender.COMMAND_TYPE_PAUSE -> "paused"
            ICommandSender.COMMAND_TYPE_RESUME -> "start"
            ICommandSender.COMMAND_TYPE_DELETE -> "cancel"
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Success is posted to the main Looper 500 ms later, so onSucceed runs on the UI thread;
     * failure calls onError(null) at once, on whichever thread ran the accessor's callback.
     */
    private fun handleResult(isCommandSent: Boolean, listener: ICommandSenderListener) {
        if (isCommandSent) {
            Handler(Looper.getMainLooper())
                    .postDelayed(
                            { listener.onSucceed() },
                            DELAY_BEFORE_NOTIFY_ON_COMMAND_SUCCEED.toLong())
        } else {
            listener.onError(null)
        }
    }

    companion object {

        /**
         * Milliseconds; converted to Long for postDelayed.
         */
        private const val DELAY_BEFORE_NOTIFY_ON_COMMAND_SUCCEED = 500
    }
}
