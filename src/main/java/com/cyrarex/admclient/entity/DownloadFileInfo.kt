/*
 * One torrent file offered for selection; each starts selected.
 */
package com.cyrarex.admclient.entity

class DownloadFileInfo(var id: String, var name: String, var size: String) {
    var isSelected: Boolean = true
}
