/*
 * Checks the ways an opened link or file becomes a router download: a magnet link, a torrent whose
 * files are chosen in the dialog, a torrent sent whole when the setting says so, and a file that
 * is not a torrent. Each test opens the list with an ACTION_VIEW intent, as another app would,
 * then reads the server's tasks and the list's rows.
 */
package com.cyrarex.admclient

import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.NnmClubServer
import java.io.File

class AddDownloadTest : AppTestBase() {

    private fun open(uri: Uri) = launch(Intent(Intent.ACTION_VIEW, uri))

    private fun torrentFile(name: String, vararg files: String): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "$name.torrent")
        // File sizes are 1000 times their position, so three files get 1000, 2000 and 3000;
        // Uri.fromFile gives a file: URI, which the list sends as a torrent.
        file.writeBytes(NnmClubServer.torrent(name, arrayOf(*files), LongArray(files.size) { 1000L * (it + 1) }))
        return Uri.fromFile(file)
    }

    @Test
    fun anOpenedMagnetLinkBecomesARouterDownload() {
        open(Uri.parse("magnet:?xt=urn:btih:0123456789abcdef&dn=Debian%20DVD"))
        // Services are not run here, so this wait sees the upload alone; the row appears only
        // after the next wait runs the refresh service.
        waitFor("the router's new task", runServices = false) { task("Debian DVD") != null }
        waitFor("its row") { "Debian DVD" in rowNames() }
    }

    @Test
    fun aTorrentOfSeveralFilesIsAddedWithTheChosenFiles() {
        open(torrentFile("Season 1", "e1.mkv", "e2.mkv", "e3.mkv"))
        waitFor("the file dialog", runServices = false) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(3, dialog.listView.adapter.count)
        // Clicking position 1 unchecks e2.mkv; all files start checked, as the chosen files below
        // show.
        dialog.listView.performItemClick(null, 1, 1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the router's new task", runServices = false) { task("Season 1") != null }
        // Index 0 is the task's id, by which the server looks up the files chosen for it.
        assertEquals(listOf("e1.mkv", "e3.mkv"), server.chosenFiles(task("Season 1")!![0]))
        waitFor("its row") { "Season 1" in rowNames() }
        assertEquals("Torrent Season 1.torrent sent to the router", toast())
    }

    @Test
    fun theWholeTorrentSettingSkipsTheFileDialog() {
        editSettings(mapOf("downloadWholeTorrentPref" to true))
        open(torrentFile("Season 2", "a.mkv", "b.mkv"))
        waitFor("the router's new task", runServices = false) { task("Season 2") != null }
        // No dialog was created at any point in this test.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(listOf("a.mkv", "b.mkv"), server.chosenFiles(task("Season 2")!![0]))
    }

    @Test
    fun aFileThatIsNoTorrentEndsInTheErrorMessage() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "notes.torrent").apply { writeText("not a torrent") }
        open(Uri.fromFile(file))
        waitFor("the error") { toast() != null }
        assertEquals(activity.getString(R.string.command_info_cannot_connect), toast())
        // The server still holds only its three starting tasks.
        assertEquals(3, server.tasks().size)
    }
}
