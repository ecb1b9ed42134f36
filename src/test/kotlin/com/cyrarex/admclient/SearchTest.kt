/*
 * Drives the torrent search dialog against a local tracker listening on port 80, then the download
 * of a picked result. search reuses the open dialog or opens one from the menu, submits the query
 * and waits for the progress bar to go. For a picked result, the test itself plays
 * DownloadManager: it fetches the requested URL, sets the outcome and delivers the completion
 * broadcast. It then checks that the router gains the task or that a toast reports the failure.
 */
package com.cyrarex.admclient

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.cyrarex.admclient.entity.TorrentSearchResultItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.NnmClubServer
import java.io.File
import java.net.URL

class SearchTest : AppTestBase() {
    private val tracker = NnmClubServer()

    @Before
    fun startTracker() {
        // Started before and stopped after each test, so a test can stop it early to make a search
        // fail.
        tracker.start(80)
    }

    @After
    fun stopTracker() {
        tracker.stop()
    }

    private fun search(query: String): SearchDialog {
        // A dialog left open by an earlier search is reused, so later queries go to that same
        // dialog.
        val dialog = ShadowDialog.getLatestDialog() as? SearchDialog ?: run {
            shadowOf(activity).clickMenuItem(R.id.action_search)
            ShadowDialog.getLatestDialog() as SearchDialog
        }
        dialog.searchView.setQuery(query, true)
        // Waits only until the progress bar is gone, whether the search succeeded or failed.
        waitFor("the search", runServices = false) { dialog.searchProgressBar.visibility == View.GONE }
        return dialog
    }

    /**
     * Every item of the result adapter, in list order.
     */
    private fun SearchDialog.results() = (0 until searchResultList.adapter.count).map { searchResultList.adapter.getItem(it) as TorrentSearchResultItem }

    @Test
    fun listsTheTrackersMatchingEntries() {
        launchAndWaitForList()
        val dialog = search("ubuntu")
        assertEquals(View.VISIBLE, dialog.searchResultList.visibility)
        assertEquals(listOf("Ubuntu 22.04 LTS Desktop (amd64)", "Ubuntu Server 20.04 LTS"), dialog.results().map { it.title })
        val row = dialog.searchResultList.adapter.getView(0, null, dialog.searchResultList)
        assertEquals("3.5 GB , 120 seeds", row.findViewById<TextView>(R.id.search_item_summary)!!.text.toString())
        // The tracker's form takes windows-1251 text.
        assertEquals(listOf("Пример фильма / Sample Movie (2020) HDRip"), search("фильма").results().map { it.title })
    }

    @Test
    fun aFailedSearchShowsTheErrorMessage() {
        launchAndWaitForList()
        // First a search that lists results, then one that fails.
        search("ubuntu")
        tracker.stop()
        val dialog = search("ubuntu")
        assertEquals(View.VISIBLE, dialog.searchErrorMessage.visibility)
        // The error replaces the result list that the first search had shown.
        assertEquals(View.GONE, dialog.searchResultList.visibility)
    }

    /** Picks the result; Android's DownloadManager (here the test) fetches it and tells the outcome. */
    private fun pickAndDownload(query: String, status: Int) {
        launchAndWaitForList()
        val dialog = search(query)
        dialog.searchResultList.performItemClick(null, 0, 0)
        assertFalse(dialog.isShowing)
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Request 0 is the first one enqueued; the broadcast below names the same id.
        val request = shadowOf(manager).getRequest(0)
        val file = File(activity.cacheDir, "result.torrent")
        // The test fetches the file itself and points the request at it, as the download manager
        // would.
        URL(shadowOf(request).uri.toString()).openStream().use { file.writeBytes(it.readBytes()) }
        request.setDestinationUri(Uri.fromFile(file))
        shadowOf(request).status = status
        // Android hands a registered receiver the activity that registered it (through the dialog).
        val receiver = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
                .first { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) }.broadcastReceiver
        receiver.onReceive(activity, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
    }

    @Test
    fun aPickedFileResultIsDownloadedAndSentToTheRouter() {
        pickAndDownload("ubuntu server", DownloadManager.STATUS_SUCCESSFUL)
        // A router task of that name shows that the picked file was sent.
        waitFor("the router's new task", runServices = false) { task("ubuntu-20.04-live-server-amd64.iso") != null }
        waitFor("its row") { "ubuntu-20.04-live-server-amd64.iso" in rowNames() }
    }

    @Test
    fun aFailedFileDownloadIsTold() {
        pickAndDownload("ubuntu server", DownloadManager.STATUS_FAILED)
        waitFor("the message", runServices = false) { toast() != null }
        assertEquals(activity.getString(R.string.error_downloading_file), toast())
        // A failed download sends nothing, so the router keeps its three tasks.
        assertEquals(3, server.tasks().size)
    }
}
