/*
 * Expansion strategy contract: one call per item click, and one that receives an item with its row
 * View.
 */
package com.cyrarex.admclient.expandable

import android.view.View
import com.cyrarex.admclient.entity.DownloadItem

interface IExpandCollapseManager {

    fun clickItem(downloadItem: DownloadItem)
    fun setItemState(downloadItem: DownloadItem, itemView: View)
}
