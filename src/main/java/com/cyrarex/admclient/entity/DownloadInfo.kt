/*
 * Torrent name plus its file list, which starts empty and mutable.
 */
package com.cyrarex.admclient.entity

class DownloadInfo(var torrentName: String) {
    var files: MutableList<DownloadFileInfo>
    init {
        files = ArrayList()
    }
}
