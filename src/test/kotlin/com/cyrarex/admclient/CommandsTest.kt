/*
 * Drives the per-row commands and the bulk menu commands, and checks both sides: the row's status,
 * the toasts and the remaining rows on screen, and the tasks left in server. A command is reached
 * either through the row's popup menu, found in the latest popup window, or through the activity's
 * options menu. Deletes are confirmed in the latest AlertDialog. The failure cases stop the server
 * before confirming and expect the row to come back.
 */
package com.cyrarex.admclient

import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CommandsTest : AppTestBase() {

    /**
     * Depth-first search for the first ListView in a view tree, so the popup's list is found
     * however deeply it is nested; null when there is none.
     */
    private fun findList(view: View): ListView? = view as? ListView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { findList(group.getChildAt(it)) }.firstOrNull() }

    /** Opens the row's popup menu and picks the entry with that title. */
    private fun pick(name: String, title: String, longPress: Boolean = false) {
        // The menu button and a long press open the same menu, as the resume below shows.
        if (longPress) row(name).performLongClick() else row(name).findViewById<View>(R.id.download_item_menu_button)!!.performClick()
        waitFor("the popup menu", runServices = false) { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val menu = findList(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        // first throws when no entry has that title, so a missing command fails the test here.
        val position = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == title }
        menu.performItemClick(null, position, 0)
    }

    private fun status(name: String) = row(name).text(R.id.download_item_status)

    @Test
    fun pausesAndResumesOneDownloadFromItsMenu() {
        launchAndWaitForList()
        pick("Ubuntu ISO", "Pause")
        waitFor("the paused row") { status("Ubuntu ISO") == "Paused" }
        assertEquals("Download \"Ubuntu ISO\" paused.", toast())
        pick("Ubuntu ISO", "Resume", longPress = true)
        waitFor("the resumed row") { status("Ubuntu ISO") == "Downloading" }
    }

    @Test
    fun deletesOneDownloadAfterYes() {
        launchAndWaitForList()
        pick("Podcast", "Delete")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // No cancels the delete: all three rows stay, and the same menu can be used again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(3, rows().size)
        pick("Podcast", "Delete")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Both the router losing the task and the toast are awaited before the list is checked.
        waitFor("the router to drop it") { task("Podcast") == null && toast() != null }
        waitFor("the list without it") { rowNames() == listOf("Ubuntu ISO", "Old movie") }
    }

    @Test
    fun aFailedDeleteBringsTheRowBack() {
        launchAndWaitForList()
        pick("Podcast", "Delete")
        server.stop()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the error") { toast() != null }
        assertEquals(activity.getString(R.string.command_info_cannot_connect), toast())
        // The row comes back in its old place, last of the three.
        waitFor("the row back") { rowNames() == listOf("Ubuntu ISO", "Old movie", "Podcast") }
    }

    @Test
    fun deletesRowAfterRowDownToTheLastWhoseFailedDeleteBringsItBack() {
        launchAndWaitForList()
        // No refresh runs in between, so Podcast's row keeps the place it was bound at.
        for (name in listOf("Old movie", "Podcast")) {
            pick(name, "Delete")
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor("its row gone", runServices = false) { name !in rowNames() }
        }
        waitFor("the router to drop both", runServices = false) {
            // showedToast looks at every toast shown, not only the latest, because each of the two
            // deletes shows its own.
            server.tasks().size == 1 && listOf("Old movie", "Podcast").all { ShadowToast.showedToast("Download \"$it\" deleted.") }
        }
        server.stop()
        pick("Ubuntu ISO", "Delete")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the error", runServices = false) { toast() == activity.getString(R.string.command_info_cannot_connect) }
        // Even the last row, removed from an otherwise empty list, comes back when its delete
        // fails.
        waitFor("the row back", runServices = false) { rowNames() == listOf("Ubuntu ISO") }
    }

    @Test
    fun pauseAllStartAllAndClearActOnEveryDownload() {
        launchAndWaitForList()
        shadowOf(activity).clickMenuItem(R.id.action_pause_all)
        waitFor("all paused") { rowNames().all { status(it) != "Downloading" } && toast() == "All downloads paused" }
        // Field 4 of each router task holds its status: the finished task stays Finished and the
        // others become Paused.
        assertEquals(listOf("Paused", "Finished", "Paused"), server.tasks().map { it[4] })
        shadowOf(activity).clickMenuItem(R.id.action_start_all)
        waitFor("all started") { status("Podcast") == "Downloading" && status("Ubuntu ISO") == "Downloading" }
        shadowOf(activity).clickMenuItem(R.id.action_clear)
        waitFor("the finished one cleared") { rowNames() == listOf("Ubuntu ISO", "Podcast") }
        // Clear removes the finished task from the router as well as from the list.
        assertNull(task("Old movie"))
    }
}
