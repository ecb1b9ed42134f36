/*
 * Checks which rows are expanded in each display mode after taps, with the mode set in the
 * settings before launch. In mode 1 only the tapped row is expanded. In mode 3 downloading rows
 * start expanded until they are tapped. Mode 2 keeps every row expanded.
 */
package com.cyrarex.admclient

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test

class ExpandCollapseTest : AppTestBase() {

    private fun tap(name: String) {
        row(name).performClick()
        // A tap rebinds the rows, so each check waits until the list's layout has settled.
        waitFor("the rows rebound") { !list().isLayoutRequested }
    }

    @Test
    fun compactModeExpandsTheTappedRowOnly() {
        editSettings(mapOf("displayModePref" to "1"))
        launchAndWaitForList()
        assertEquals(listOf(false, false, false), rowNames().map { isExpanded(it) })
        tap("Podcast")
        assertEquals(listOf(false, false, true), rowNames().map { isExpanded(it) })
        // Even when expanded, a compact row keeps its summary line hidden.
        assertEquals(View.GONE, row("Podcast").findViewById<View>(R.id.download_item_summary)!!.visibility)
        tap("Old movie")
        // Tapping another row collapses the one expanded before.
        assertEquals(listOf(false, true, false), rowNames().map { isExpanded(it) })
        tap("Old movie")
        assertEquals(listOf(false, false, false), rowNames().map { isExpanded(it) })
    }

    @Test
    fun smartModeExpandsDownloadingRowsUntilTapped() {
        editSettings(mapOf("displayModePref" to "3"))
        launchAndWaitForList()
        assertEquals(listOf(true, false, false), rowNames().map { isExpanded(it) })
        tap("Ubuntu ISO")
        tap("Podcast")
        assertEquals(listOf(false, false, true), rowNames().map { isExpanded(it) })
    }

    @Test
    fun fullModeKeepsEveryRowExpanded() {
        editSettings(mapOf("displayModePref" to "2"))
        launchAndWaitForList()
        tap("Podcast")
        assertEquals(listOf(true, true, true), rowNames().map { isExpanded(it) })
    }
}
