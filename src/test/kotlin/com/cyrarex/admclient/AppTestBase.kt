/*
 * Sets each test up with a server holding three downloads, the app's settings pointed at it, and
 * helpers to start activities, drive the main looper and the started services, and read rows,
 * toasts and server tasks. Every started activity is recorded so stopAll can tear them down once
 * the last refresh has ended. waitFor is how tests move time forward, so each check on a network
 * result follows one.
 */
package com.cyrarex.admclient

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.TwoStatePreference
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.cyrarex.admclient.service.RefreshItemListService
import com.cyrarex.admclient.storage.DownloadItemStorageManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import standin.DownloadMasterServer
import java.time.Duration

/**
 * Each test: a Download Master stand-in on loopback with three downloads, the app's settings
 * pointed at it on the settings screen, and the launcher started as Android would start it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /**
     * Login admin with password secret, which startServer also writes into the app's settings.
     */
    protected val server = DownloadMasterServer("admin", "secret")
    /**
     * Kept in start order; stopAll tears them down newest first.
     */
    private val controllers = ArrayList<ActivityController<*>>()
    protected lateinit var activity: DownloadItemListActivity
    protected lateinit var listController: ActivityController<DownloadItemListActivity>

    @Before
    fun startServer() {
        // The app keeps its database and row manager for the process: start each test afresh.
        DownloadItemStorageManager.storage.saveDownloadItems(emptyList(), null)
        DownloadItemListActivity.resetExpandCollapseManager()
        // Three tasks, which launchAndWaitForList counts as three rows and which is the task count
        // a test expects when nothing was added.
        server.addTask("Ubuntu ISO", "0.456", "2.1 GB", "Downloading")
        server.addTask("Old movie", "1", "700 MB", "Finished")
        server.addTask("Podcast", "0.1", "80 MB", "Paused")
        // Port 0 lets the system pick a free port, which the settings then point to.
        val port = server.start(0)
        editSettings(mapOf("serverAddressPref" to "127.0.0.1", "serverPortPref" to "$port",
                "loginPref" to "admin", "passwordPref" to "secret"))
    }

    @After
    fun stopAll() {
        // A refresh still running would end in the next test, or leave the service's guard set;
        // and EventBus posts no more to the main looper once a message of its is dropped there.
        val inProgress = RefreshItemListService::class.java.getDeclaredField("isRequestInProgress").apply { isAccessible = true }
        // The private flag is read by reflection; services are not run, so no new refresh starts
        // while waiting.
        waitFor("the last refresh to end", runServices = false) { inProgress.get(null) == false }
        // Runs what is left on the main looper before the activities are torn down.
        shadowOf(Looper.getMainLooper()).idle()
        // Newest first, each through pause, stop and destroy.
        controllers.reversed().forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /**
     * setup drives create, start, postCreate, resume and visible; the controller is kept for
     * stopAll.
     */
    protected fun <T : Activity> start(controller: ActivityController<T>): T = controller.setup().also { controllers.add(controller) }.get()

    /** Sets the values on the settings screen, as a user would. */
    protected fun editSettings(values: Map<String, Any>) {
        // Going through the screen stores the values as the real preference widgets would, and the
        // activity is closed again right after.
        val settings = Robolectric.buildActivity(Preferences::class.java).setup()
        values.forEach { (key, value) -> setPreference(settings.get(), key, value) }
        settings.pause().stop().destroy()
    }

    @Suppress("DEPRECATION")
    protected fun setPreference(settings: Preferences, key: String, value: Any) {
        // A key whose preference is missing or of another type is ignored silently; a value of the
        // wrong type throws.
        when (val preference = settings.findPreference(key)) {
            is EditTextPreference -> preference.text = value as String
            is ListPreference -> preference.value = value as String
            is TwoStatePreference -> preference.isChecked = value as Boolean
        }
    }

    protected fun launch(intent: Intent? = null): DownloadItemListActivity {
        // A null intent starts the list as the launcher would; an intent with data makes onCreate
        // send that data to the router.
        listController = Robolectric.buildActivity(DownloadItemListActivity::class.java, intent)
        activity = start(listController)
        return activity
    }

    /**
     * Three rows, one per starting server task.
     */
    protected fun launchAndWaitForList() = launch().also { waitFor("the list") { rows().size == 3 } }

    /** Runs the main looper, and (unless told not to) the services the app started, until the condition holds. */
    protected fun waitFor(what: String, runServices: Boolean = true, condition: () -> Boolean) {
        // 15 seconds of wall time, after which the test fails naming what it waited for.
        val deadline = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            // Refreshes run as started services, so running them here is what brings new data into
            // the list.
            if (runServices) runStartedServices()
            // Advances the main looper's clock by 100 ms, running delayed posts too; the short
            // real sleep lets network threads answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    protected fun runStartedServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // Drains every queued start; each one is run as a RefreshItemListService, whatever
            // service its intent names.
            val intent = app.nextStartedService ?: return
            Robolectric.buildService(RefreshItemListService::class.java, intent).create().startCommand(0, 1)
        }
    }

    protected fun list(): RecyclerView = activity.findViewById(R.id.download_item_list)!!

    /** The rows the list shows, by the text of their name views. */
    protected fun rows(): List<View> = (0 until list().childCount).map { list().getChildAt(it) }
            .filter { it.findViewById<View>(R.id.download_item_name) != null }

    protected fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    protected fun rowNames() = rows().map { it.text(R.id.download_item_name) }

    /**
     * True when the row shows its details rather than its summary.
     */
    protected fun isExpanded(name: String) = row(name).findViewById<View>(R.id.download_item_details)!!.visibility == View.VISIBLE

    protected fun row(name: String) = rows().first { it.text(R.id.download_item_name) == name }

    /**
     * Null when no toast has been shown.
     */
    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Index 1 of a server task is its name; null when no task matches.
     */
    protected fun task(name: String) = server.tasks().firstOrNull { it[1] == name }
}
