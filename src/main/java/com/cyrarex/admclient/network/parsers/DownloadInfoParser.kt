/*
 * Builds a DownloadInfo from the torrent upload answer: lines before the acknowledgement line are
 * skipped, that line's text after '=' is the torrent name, and each later line of at least three
 * '#'-separated fields becomes a file.
 */
package com.cyrarex.admclient.network.parsers

import com.cyrarex.admclient.entity.DownloadFileInfo
import com.cyrarex.admclient.entity.DownloadInfo
import com.cyrarex.admclient.network.interfaces.IDataParser

/**
 * Reads dm_uploadbt.cgi's answer to a torrent of several files: "BT_ACK_SUCESS=<torrent name>",
 * then a line "<id>#<name>#<size>" per file.
 */
class DownloadInfoParser : IDataParser<DownloadInfo> {
    override fun parse(data: String?): DownloadInfo {
        val lines = data.orEmpty().lines().map { it.trim() }.dropWhile { !it.startsWith("BT_ACK_SUCESS") }
        // Example: "BT_ACK_SUCESS=Season 1" gives the name Season 1; with no such line, or null
        // data, the name is empty and no files are added.
        val downloadInfo = DownloadInfo(lines.firstOrNull()?.substringAfter('=', "").orEmpty())
        for (line in lines.drop(1)) {
            val fields = line.split('#')
            // Blank or short lines are skipped; fields after the third are ignored.
            if (fields.size >= 3) downloadInfo.files.add(DownloadFileInfo(fields[0], fields[1], fields[2]))
        }
        return downloadInfo
    }
}
