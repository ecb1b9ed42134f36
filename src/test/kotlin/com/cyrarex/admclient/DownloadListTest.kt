package com.cyrarex.admclient

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DownloadListTest : AppTestBase() {

    @Test
    fun showsTheRoutersDownloadsAfterTheRefresh() {
        launch()
        waitFor("the list") { rowNames().size == 3 }
        assertEquals(listOf("Ubuntu ISO", "Old movie", "Podcast"), rowNames())
        assertEquals("46%", row("Ubuntu ISO").text(R.id.download_item_percentage))
        assertEquals("Downloading, 46%, 2.1 GB", row("Ubuntu ISO").text(R.id.download_item_summary))
    }

    @Test
    fun aWrongPasswordEndsInTheErrorMessage() {
        editSettings(mapOf("passwordPref" to "wrong"))
        launch()
        waitFor("the error") { toast() != null }
        assertEquals(activity.getString(R.string.command_info_cannot_connect), toast())
        assertEquals(emptyList<String>(), rowNames())
    }

    @Test
    fun fallsBackToThePostLoginAndThenToBasicAuth() {
        server.acceptGetLogin = false
        launch()
        waitFor("the list through the POST login") { rowNames().size == 3 }
        server.acceptPostLogin = false
        server.setTask("1", "0.5", "Downloading")
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        waitFor("the list through Basic auth") { row("Ubuntu ISO").text(R.id.download_item_percentage) == "50%" }
    }
}
