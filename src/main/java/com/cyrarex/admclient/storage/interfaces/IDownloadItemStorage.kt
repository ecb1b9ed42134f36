/*
 * Contract to save download items, optionally reporting status changes, and read them back,
 * optionally without finished ones.
 */
package com.cyrarex.admclient.storage.interfaces

import com.cyrarex.admclient.entity.DownloadItem

interface IDownloadItemStorage {
    fun saveDownloadItems(
        downloadItems: List<DownloadItem>,
        listener: IOnDownloadStatusChangedListener?
    )

    fun getDownloadItems(excludeFinished: Boolean): List<DownloadItem>
}
