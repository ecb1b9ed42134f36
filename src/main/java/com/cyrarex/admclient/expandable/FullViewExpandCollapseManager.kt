/*
 * Every item reports as expanded and clicks change nothing, so items cannot be collapsed in this
 * mode.
 */
package com.cyrarex.admclient.expandable

import com.cyrarex.admclient.entity.DownloadItem

class FullViewExpandCollapseManager : ExpandCollapseManagerBase() {

    override fun isItemExpanded(downloadItem: DownloadItem): Boolean {
        return true
    }

    override fun clickItem(downloadItem: DownloadItem) {
        // do nothing
    }
}
