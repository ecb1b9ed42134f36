/*
 * Checks fetching and showing the router's task list, and the logins behind it. A good login fills
 * three rows, while a wrong password gives the cannot-connect toast and no rows. When the GET
 * login and then the POST login are refused, the next refresh still gets through with Basic auth.
 * The last test drives the cookie login manager directly.
 */
package com.cyrarex.admclient

import com.cyrarex.admclient.network.accessors.AuthManagers.GetRequestCookieAuthManager
import com.cyrarex.admclient.network.accessors.WebConsoleAccessorBase
import com.cyrarex.admclient.network.accessors.WebConsoleUrlManager
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class DownloadListTest : AppTestBase() {

    @Test
    fun showsTheRoutersDownloadsAfterTheRefresh() {
        // Task 1's speeds, upload then download, as the row asserts below show.
        server.setSpeeds("1", "12 KB/s", "3 MB/s")
        launch()
        waitFor("the list") { rowNames().size == 3 }
        assertEquals(listOf("Ubuntu ISO", "Old movie", "Podcast"), rowNames())
        assertEquals("46%", row("Ubuntu ISO").text(R.id.download_item_percentage))
        assertEquals("Downloading, 46%, 2.1 GB", row("Ubuntu ISO").text(R.id.download_item_summary))
        assertEquals("12 KB/s", row("Ubuntu ISO").text(R.id.download_item_up_speed))
        assertEquals("3 MB/s", row("Ubuntu ISO").text(R.id.download_item_down_speed))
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
        // The 0.5 set on the router shows as "50%", so this refresh went through Basic auth.
        waitFor("the list through Basic auth") { row("Ubuntu ISO").text(R.id.download_item_percentage) == "50%" }
    }

    @Test
    fun aCookieLoginLoggedOutLogsInAgainForTheNextRequest() {
        val manager = GetRequestCookieAuthManager()
        // Runs a callback-style call and waits up to 5 seconds for the Boolean it reports; a
        // timeout gives null, which fails the assert.
        fun answer(call: ((Boolean) -> Unit) -> Unit) = LinkedBlockingQueue<Boolean>().also { q -> call { q.put(it) } }.poll(5, TimeUnit.SECONDS)
        assertEquals(listOf(true, true, true), listOf(manager::tryInit, manager::logOut, manager::tryInit).map { answer(it) })
        val request = manager.setAuthCookie(Request.Builder().url(WebConsoleUrlManager().downloadMasterUrl + "/dm_print_status.cgi"))
        // A 200 from the status page shows that the cookie from the second login is accepted.
        assertEquals(200, WebConsoleAccessorBase.client.newCall(request.build()).execute().use { it.code() })
    }
}
