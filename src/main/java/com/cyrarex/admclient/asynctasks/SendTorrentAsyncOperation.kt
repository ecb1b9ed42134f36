/*
 * Uploads a torrent from a content Uri under a freshly obtained login, then finishes according to
 * the service's answer. execute wraps the auth manager and calls send. send switches to the main
 * thread and branches on the result: NeedSelectFiles is parsed into torrent name and files, then
 * confirmed for all files or for the user's dialog choice. Each confirmation or direct answer ends
 * in postProcessResult.
 */
package com.cyrarex.admclient.asynctasks

import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.cyrarex.admclient.DownloadItemListActivity
import com.cyrarex.admclient.R
import com.cyrarex.admclient.SelectFilesAlertDialogBuilder
import com.cyrarex.admclient.entity.SendFileResult
import com.cyrarex.admclient.events.ListItemUpdateEvent
import com.cyrarex.admclient.network.accessors.AuthManagers.AuthManagerDispatcher
import com.cyrarex.admclient.network.accessors.AuthManagers.ExternalManagedAuthManagerWrapper
import com.cyrarex.admclient.network.accessors.WebConsoleAddDownloadAccessor
import com.cyrarex.admclient.network.interfaces.IAddDownloadAccessorAsync
import com.cyrarex.admclient.network.parsers.DownloadInfoParser
import com.cyrarex.admclient.service.RefreshItemListScheduleHelper
import com.cyrarex.admclient.storage.PreferenceAccessor

class SendTorrentAsyncOperation(val activity: DownloadItemListActivity, val uri: Uri, val fileName: String) {

    /**
     * Must be assigned before networkService is first read, because the lazy accessor captures it;
     * execute assigns it before calling send.
     */
    private lateinit var login: ExternalManagedAuthManagerWrapper
    /**
     * Built on first use inside send, after login exists; reading it earlier would throw
     * UninitializedPropertyAccessException from login.
     */
    private val networkService: IAddDownloadAccessorAsync by lazy { WebConsoleAddDownloadAccessor(login) }

    fun execute() {
        // One login serves the upload and its confirmation; postProcessResult ends it.
        AuthManagerDispatcher().initAuthManager { manager ->
            login = ExternalManagedAuthManagerWrapper(manager!!)
            send()
        }
    }

    private fun send() {

        networkService.sendFileAsync(uri, fileName) { sendResult ->

            Handler(Looper.getMainLooper()).post {

                when (sendResult.result) {

                    SendFileResult.SendFileResultEnum.Succeed -> postProcessResult(true)

                    SendFileResult.SendFileResultEnum.Error -> postProcessResult(false)

                    SendFileResult.SendFileResultEnum.NeedSelectFiles -> {

                        val downloadInfo = DownloadInfoParser().parse(sendResult.additionalInfo)

                        // The dialog is skipped when the preference asks for the whole torrent or
                        // there is nothing to choose, e.g. a one-file torrent is confirmed with
                        // "All".
                        if (PreferenceAccessor.getInstance(activity).isDownloadWholeTorrentEnabled
                                || downloadInfo.files.size < 2) {

                            // just download whole torrent
                            networkService.confirmDownloadAsync(downloadInfo.torrentName, "All") { succeed ->
                                postProcessResult(succeed)
                            }

                        } else {

                            SelectFilesAlertDialogBuilder.build(activity, downloadInfo, object: SelectFilesAlertDialogBuilder.IDialogResultProcessor {

                                override fun process(filesToDownload: String) {

                                    networkService.confirmDownloadAsync(downloadInfo.torrentName, filesToDownload) { succeed ->
                                        postProcessResult(succeed)
                                    }
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    private fun postProcessResult(succeed: Boolean) {
        // Logs out before either outcome is reported, so the session is closed on success and
        // failure alike.
        login.forceLogOut()

        if (succeed) {

            // The file name fills the placeholder in the string resource before the message goes
            // to the activity.
            val actionMessage = String.format(activity.resources.getString(R.string.command_info_download_torrent), fileName)
            activity.onActionPerformed(actionMessage)

            RefreshItemListScheduleHelper.runImmediately(activity)

        } else {

            ListItemUpdateEvent.post(ListItemUpdateEvent.TYPE_COMPLETED_ERROR)

        }
    }

}
