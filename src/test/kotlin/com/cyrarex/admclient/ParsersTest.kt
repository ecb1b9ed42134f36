/*
 * Feeds the two response parsers fixed text and checks which parts they keep: list rows of eleven
 * quoted fields, and a torrent name followed by its id#name#size file lines.
 */
package com.cyrarex.admclient

import com.cyrarex.admclient.network.parsers.DownloadInfoParser
import com.cyrarex.admclient.network.parsers.DownloadItemListParser
import org.junit.Assert.assertEquals
import org.junit.Test

class ParsersTest {

    @Test
    fun theListParserReadsEscapedValuesAndSkipsWhatIsNoRow() {
        val items = DownloadItemListParser().parse("""
            <!-- status -->
            ["7","A \"quoted\" name","0.25","1 GB","Downloading","BT","00:01:00","1 KB/s","2 KB/s","3",""]
            ["8","short row","0.5"]
            ["9","bad progress","n/a","1 MB","Error","HTTP","","","","",""]
        """.trimIndent())
        // The comment line and the three-field row are dropped, while the row whose progress is
        // not a number stays.
        assertEquals(listOf("A \"quoted\" name", "bad progress"), items.map { it.name })
        assertEquals(0.25f, items[0].percentage)
        assertEquals("2 KB/s", items[0].downSpeed)
        // Progress that is not a number, here "n/a", reads as 0.
        assertEquals(0f, items[1].percentage)
        assertEquals(emptyList<Any>(), DownloadItemListParser().parse(null))
    }

    @Test
    fun theTorrentInfoParserReadsTheNameAndFiles() {
        val info = DownloadInfoParser().parse("noise\nBT_ACK_SUCESS=Season 1.torrent\n0#e1.mkv#1.5 MB\nbroken line\n1#dir/e2.mkv#700 KB\n")
        // Text before the marker line and a line without # are both skipped.
        assertEquals("Season 1.torrent", info.torrentName)
        assertEquals(listOf("0 e1.mkv 1.5 MB", "1 dir/e2.mkv 700 KB"), info.files.map { "${it.id} ${it.name} ${it.size}" })
    }
}
