/*
 * Checks what the app does away from the list screen: the hide-completed filter and its notice,
 * the refresh alarm, the refresh that a fired alarm runs, and the notification that refresh
 * raises. Each test changes the router's tasks through server. It then reads the results from the
 * alarm and notification shadows and from the stored items, because a paused list shows nothing.
 */
package com.cyrarex.admclient

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.view.View
import com.cyrarex.admclient.storage.DownloadItemStorageManager
import com.cyrarex.admclient.storage.PreferenceAccessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BackgroundTest : AppTestBase() {

    private fun alarms() = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun notifications() = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * The filter notice inside the list's first child view; the !! fails the test if that view has
     * no such line.
     */
    private fun filterLine() = list().getChildAt(0).findViewById<View>(R.id.filter_enabled_layout)!!.visibility

    /**
     * Null until an item of that name is stored, so the waits below stay false instead of
     * throwing.
     */
    private fun stored(name: String) = DownloadItemStorageManager.storage.getDownloadItems(false).firstOrNull { it.name == name }

    /** The one alarm goes off: Android sends its broadcast to the app's receiver. */
    private fun fireAlarm() {
        // single() fails unless exactly one alarm is set, so every fire also checks that no second
        // alarm was left.
        val alarm = alarms().scheduledAlarms.single()
        alarms().fireAlarm(alarm)
    }

    @Test
    fun theFilterHidesCompletedDownloadsAndSaysSo() {
        launchAndWaitForList()
        assertEquals(View.GONE, filterLine())
        shadowOf(activity).clickMenuItem(R.id.action_hide_completed)
        waitFor("the filtered list") { rowNames() == listOf("Ubuntu ISO", "Podcast") && filterLine() == View.VISIBLE }
        shadowOf(activity).clickMenuItem(R.id.action_hide_completed)
        waitFor("the whole list") { rows().size == 3 && filterLine() == View.GONE }
    }

    @Test
    fun theAlarmRefreshesInTheBackgroundAtTheSlowerInterval() {
        editSettings(mapOf("autorefreshIntervalPref" to "60"))
        launchAndWaitForList()
        val refreshedAt = PreferenceAccessor.getInstance(activity).lastItemListRefreshedAt
        // The 60 from the settings is taken as seconds: the trigger must fall 60 000 to 61 000 ms
        // after the recorded refresh.
        assertTrue(alarms().scheduledAlarms.single().triggerAtMs - refreshedAt in 60_000..61_000)
        listController.pause()
        // Once the list is paused, the alarm is set exactly 1 800 000 ms (30 minutes) after that
        // same refresh, not after the pause.
        assertEquals(refreshedAt + 1_800_000, alarms().scheduledAlarms.single().triggerAtMs)
        server.setTask("3", "0.5", "Downloading")
        fireAlarm()
        waitFor("the stored change") { stored("Podcast")?.status == "Downloading" }
        assertEquals(0.5f, stored("Podcast")!!.percentage)
        assertEquals(1, alarms().scheduledAlarms.size)
    }

    @Test
    fun withAutoRefreshOffNoAlarmIsLeft() {
        launchAndWaitForList()
        assertEquals(1, alarms().scheduledAlarms.size)
        val settings = start(Robolectric.buildActivity(Preferences::class.java))
        setPreference(settings, "autorefreshPref", false)
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        // A refresh with auto-refresh off cancels the alarm set at launch, and pausing afterwards
        // does not set one again.
        assertEquals(0, alarms().scheduledAlarms.size)
        listController.pause()
        assertEquals(0, alarms().scheduledAlarms.size)
    }

    @Test
    fun aDownloadFinishedInTheBackgroundIsNotifiedOnce() {
        launchAndWaitForList()
        server.setTask("1", "1", "Finished")
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        waitFor("the refresh in front") { stored("Ubuntu ISO")?.status == "Finished" }
        // A task that finishes while the list is in front raises no notification.
        assertEquals(0, notifications().size)

        server.setTask("1", "0.9", "Downloading")
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        waitFor("the second refresh") { stored("Ubuntu ISO")?.status == "Downloading" }
        listController.pause()
        // The task dropped below 1 and now finishes again unseen, so this time it must be
        // notified.
        server.setTask("1", "1", "Seeding")
        fireAlarm()
        waitFor("the background refresh") { stored("Ubuntu ISO")?.status == "Seeding" }
        server.setTask("3", "0.2", "Paused")
        fireAlarm()
        // A later background refresh, awaited through another task's change, must not notify the
        // finished task a second time.
        waitFor("another background refresh") { stored("Podcast")?.percentage == 0.2f }
        assertEquals(1, notifications().size)
        assertEquals("Ubuntu ISO has finished downloading", shadowOf(notifications()[0]).contentText)
        assertEquals(DownloadItemListActivity::class.java.name, shadowOf(notifications()[0].contentIntent).savedIntent.component!!.className)
    }
}
