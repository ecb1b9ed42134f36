/*
 * Checks the settings screen. Values set there reach the URL, the stored password, the summaries
 * and, once the list resumes, its rows. A language change restarts the list in Russian, and
 * donating ends in a not-completed toast. openSettings leaves the list paused and starts the
 * screen from the intent the list sent.
 */
package com.cyrarex.admclient

import android.content.Intent
import com.cyrarex.admclient.network.accessors.WebConsoleUrlManager
import com.cyrarex.admclient.storage.PreferenceAccessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * PreferenceActivity's findPreference, used below, is deprecated.
 */
@Suppress("DEPRECATION")
class SettingsTest : AppTestBase() {

    private fun openSettings(): Preferences {
        launch()
        waitFor("the list") { rows().size == server.tasks().size }
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        // Paused here so that the later resume makes the list rebind with the changed settings.
        listController.pause()
        return start(Robolectric.buildActivity(Preferences::class.java, shadowOf(activity).nextStartedActivity))
    }

    @Test
    fun valuesSetOnTheScreenReachTheApp() {
        val settings = openSettings()
        assertEquals(true, isExpanded("Ubuntu ISO"))
        mapOf("serverAddressPref" to "localhost", "serverPortPref" to "8443", "useHttpsPref" to true,
                "pathPostfixPref" to false, "passwordPref" to "hunter2", "displayModePref" to "1")
                .forEach { (key, value) -> setPreference(settings, key, value) }
        // useHttpsPref gives https, and with pathPostfixPref off nothing follows the port.
        assertEquals("https://localhost:8443", WebConsoleUrlManager().downloadMasterUrl)
        assertEquals("hunter2", PreferenceAccessor.getInstance(settings).password)
        assertEquals("localhost", settings.findPreference("serverAddressPref").summary)
        // The password gets no summary, while the address shows its value.
        assertNull(settings.findPreference("passwordPref").summary)
        assertEquals("Compact", settings.findPreference("displayModePref").summary)
        assertEquals("NNM-Club", settings.findPreference("searchEnginePref").summary)
        listController.resume()
        waitFor("the rebound list", runServices = false) { !list().isLayoutRequested }
        // After the resume, the compact mode collapses the row that started expanded.
        assertEquals(false, isExpanded("Ubuntu ISO"))
    }

    @Test
    fun aLanguageChangeRestartsTheAppInThatLanguage() {
        // A fourth, stopped task, so that a second status is checked in the new language.
        server.addTask("Archive", "0.3", "1 GB", "Stopped")
        val settings = openSettings()
        setPreference(settings, "languagePref", "ru")
        val restart = shadowOf(settings).nextStartedActivity
        // Only the CLEAR_TOP bit is checked; other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity = start(Robolectric.buildActivity(DownloadItemListActivity::class.java, restart))
        waitFor("the list") { rows().size == 4 }
        assertEquals("Загружается", row("Ubuntu ISO").text(R.id.download_item_status))
        assertEquals("Остановлено", row("Archive").text(R.id.download_item_status))
        assertEquals("Обновить", activity.getString(R.string.menu_refresh))
    }

    @Test
    fun donatingTellsThatNothingWasPaid() {
        val settings = openSettings()
        settings.findPreference("donatePref").performClick(settings.preferenceScreen)
        assertEquals(settings.getString(R.string.donation_not_completed), toast())
    }
}
