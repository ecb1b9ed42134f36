/*
 * Accordion-style expansion: a click clears every recorded expanded name and re-adds this item's
 * own only if it was not expanded.
 */
package com.cyrarex.admclient.expandable

import com.cyrarex.admclient.entity.DownloadItem

class CompactExpandCollapseManager : ExpandCollapseManagerBase() {

    override fun clickItem(downloadItem: DownloadItem) {
        val isExpanded = isItemExpanded(downloadItem)
        expandedItemNames.clear()
        if (!isExpanded) {
            expandedItemNames.add(getUniqueString(downloadItem))
        }
    }
}
