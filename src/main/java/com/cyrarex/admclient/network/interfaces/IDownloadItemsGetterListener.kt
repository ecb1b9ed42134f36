/*
 * Callback receiving parsed download items, or an optional error code instead.
 */
package com.cyrarex.admclient.network.interfaces

import com.cyrarex.admclient.entity.DownloadItem

interface IDownloadItemsGetterListener {
    fun onSucceed(downloadItems: List<DownloadItem>)

    fun onError(errorCode: Int?)
}
