/*
 * Lazily creates one shared SqLiteDownloadItemStorage on first access, exposed statically for Java
 * callers.
 */
package com.cyrarex.admclient.storage

import com.cyrarex.admclient.storage.interfaces.IDownloadItemStorage

object DownloadItemStorageManager {
    @JvmStatic
    val storage: IDownloadItemStorage by lazy {
        SqLiteDownloadItemStorage()
    }
}
