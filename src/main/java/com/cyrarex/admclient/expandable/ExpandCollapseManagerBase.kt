/*
 * Subclasses decide which keys to add to expandedItemNames; this base turns a download into its
 * key and shows details or summary by whether the key is in the list.
 */
package com.cyrarex.admclient.expandable

import android.view.View
import com.cyrarex.admclient.R
import com.cyrarex.admclient.entity.DownloadItem

/**
 * Keeps the expanded rows by a string unique to each download. An expanded row shows its details,
 * a collapsed one its one-line summary.
 */
abstract class ExpandCollapseManagerBase : IExpandCollapseManager {
    protected val expandedItemNames: MutableList<String> = ArrayList()

    open fun isItemExpanded(downloadItem: DownloadItem): Boolean = expandedItemNames.contains(getUniqueString(downloadItem))

    /**
     * Example: id 7 and name Podcast give "7|Podcast"; because the name is part of the key, a
     * download whose name changes counts as collapsed.
     */
    protected fun getUniqueString(downloadItem: DownloadItem): String = "${downloadItem.id}|${downloadItem.name}"

    override fun setItemState(downloadItem: DownloadItem, itemView: View) {
        val expanded = isItemExpanded(downloadItem)
        // A row that lacks one of the two views leaves that view as it was.
        itemView.findViewById<View>(R.id.download_item_details)?.visibility = if (expanded) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.download_item_summary)?.visibility = if (expanded) View.GONE else View.VISIBLE
    }
}
