/*
 * Declares asynchronous calls to send a file by URI and name, a link, or a download confirmation,
 * each answering through a callback.
 */
package com.cyrarex.admclient.network.interfaces

import android.net.Uri
import com.cyrarex.admclient.entity.SendFileResult

interface IAddDownloadAccessorAsync {
    fun sendFileAsync(uri: Uri, fileName: String, handler: (SendFileResult) -> Unit)

    fun sendLink(link: String, handler: (Boolean) -> Unit)

    fun confirmDownloadAsync(fileName: String, argument: String, handler: (Boolean) -> Unit)
}
