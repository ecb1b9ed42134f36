/*
 * Expands actively downloading items by default and lets clicks override that per item, keeping
 * override lists keyed by getUniqueString.
 */
package com.cyrarex.admclient.expandable

import com.cyrarex.admclient.entity.DownloadItem

public class SmartExpandCollapseManager : ExpandCollapseManagerBase() {

    private val collapsedItemNames: MutableList<String>

    init {
        collapsedItemNames = ArrayList()
    }

    /**
     * Expanded overrides win over collapsed ones; with no override, a status of "downloading" in
     * any letter case means expanded.
     */
    override fun isItemExpanded(downloadItem: DownloadItem): Boolean {
        if (expandedItemNames.any { it == getUniqueString(downloadItem) }) return true
        if (collapsedItemNames.any { it == getUniqueString(downloadItem) }) return false
        return isActive(downloadItem)
    }

    private fun isActive(downloadItem: DownloadItem): Boolean {
        return downloadItem.status.equals("downloading", ignoreCase = true)
    }

    /**
     * Only deviations from the default are stored: clicking a downloading item that shows expanded
     * adds it to collapsedItemNames, and clicking it again just removes that entry, returning it
     * to the default.
     */
    override fun clickItem(downloadItem: DownloadItem) {
        val uniqueStr = getUniqueString(downloadItem)
        if (isItemExpanded(downloadItem)) {
            expandedItemNames.remove(uniqueStr)
            if (isActive(downloadItem)) {
                collapsedItemNames.add(uniqueStr)
            }
        } else {
            collapsedItemNames.remove(uniqueStr)
            if (!isActive(downloadItem)) {
                expandedItemNames.add(uniqueStr)
            }
        }
    }
}
