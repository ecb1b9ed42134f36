/*
 * Callback given an item whose status changed and its previous status, possibly null.
 */
package com.cyrarex.admclient.storage.interfaces

import com.cyrarex.admclient.entity.DownloadItem

interface IOnDownloadStatusChangedListener {
    fun onDownloadStatusChanged(item: DownloadItem, previousStatus: String?)
}
