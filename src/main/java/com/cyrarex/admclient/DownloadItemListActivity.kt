/*
 * Shows the downloads saved by the latest refresh and sends links and torrent files it is opened
 * with to the router. onResume registers for ListItemUpdateEvent, reloads the list from
 * DownloadItemStorageManager and starts a refresh at once; that refresh's events then show the
 * progress bar, reload the list or report an error. onPause undoes the registration, so events
 * reach only a list that is in front. The row expand state lives in the companion, so it outlives
 * a recreated activity until resetExpandCollapseManager drops it. Menu commands and incoming links
 * all report back through onActionPerformed as a long toast.
 */
package com.cyrarex.admclient

import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.cyrarex.admclient.asynctasks.SendLinkAsyncOperation
import com.cyrarex.admclient.asynctasks.SendTorrentAsyncOperation
import com.cyrarex.admclient.events.ListItemUpdateEvent
import com.cyrarex.admclient.expandable.ExpandCollapseManagerCreator
import com.cyrarex.admclient.expandable.IExpandCollapseManager
import com.cyrarex.admclient.network.CommandSender
import com.cyrarex.admclient.network.interfaces.ICommandSender
import com.cyrarex.admclient.network.interfaces.ICommandSenderListener
import com.cyrarex.admclient.service.RefreshItemListScheduleHelper
import com.cyrarex.admclient.storage.DownloadItemStorageManager
import com.cyrarex.admclient.storage.PreferenceAccessor
import com.cyrarex.admclient.util.LanguageHelper
import com.cyrarex.admclient.util.VectorDrawableBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The launcher: the router's downloads as stored by the last refresh. It refreshes when it comes to
 * the front and hands links and torrent files it is opened with to the router.
 */
class DownloadItemListActivity : AppCompatActivity(), DownloadItemRecyclerAdapter.IParentActivityMethodsCaller {

    companion object {
        /**
         * Shared by all instances; set in onResume and cleared in onPause, so it is true only
         * between the two.
         */
        private var isActivityRunning = false
        /**
         * Kept in the companion, so the expanded rows survive the activity being recreated; null
         * until getExpandCollapseManager first runs, and again after a reset.
         */
        private var expandCollapseManager: IExpandCollapseManager? = null

        /** True while the list is in front. */
        @JvmStatic
        fun isRunning() = isActivityRunning

        /** The list activity behind the context, through wrappers such as a dialog's; else null. */
        @JvmStatic
        fun castTo(context: Context?): DownloadItemListActivity? {
            var current = context
            // An Activity is itself a ContextWrapper, so the loop reaches it through any number of
            // wrappers; a chain that ends in a non-wrapper base without meeting this activity
            // gives null.
            while (current is ContextWrapper) {
                if (current is DownloadItemListActivity) return current
                current = current.baseContext
            }
            return null
        }

        /** The list takes a new manager for the current display mode when it next comes to the front. */
        @JvmStatic
        fun resetExpandCollapseManager() {
            expandCollapseManager = null
        }
    }

    private lateinit var adapter: DownloadItemRecyclerAdapter
    private lateinit var refreshProgress: View

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so the inflated layout and its strings
        // use the chosen language.
        LanguageHelper.setLanguage(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_item_list)
        refreshProgress = findViewById(R.id.refresh_progress)!!
        val list = findViewById<RecyclerView>(R.id.download_item_list)!!
        list.layoutManager = LinearLayoutManager(this)
        // The adapter starts with the stored items, and onResume hands it a fresh list and the
        // current manager each time the list comes to the front.
        adapter = DownloadItemRecyclerAdapter(this, loadDownloadItems(), getExpandCollapseManager(), this)
        list.adapter = adapter
        // A recreated activity gets the same intent again; skipping it when state was saved keeps
        // one link from being sent twice.
        if (savedInstanceState == null) intent.data?.let { handleUri(it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A link that arrives while this activity already exists is handled the same way as one it
        // was created with.
        intent.data?.let { handleUri(it) }
    }

    override fun onResume() {
        super.onResume()
        isActivityRunning = true
        EventBus.getDefault().register(this)
        // Picks up a new manager when resetExpandCollapseManager was called while the list was
        // hidden.
        adapter.setExpandCollapseManager(getExpandCollapseManager())
        // Shows the stored items at once, before the refresh started below has answered.
        reloadList()
        RefreshItemListScheduleHelper.runImmediately(this)
    }

    override fun onPause() {
        isActivityRunning = false
        // Pairs with the register in onResume; EventBus throws when an already registered
        // subscriber registers again.
        EventBus.getDefault().unregister(this)
        RefreshItemListScheduleHelper.resetSchedule(this)
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.download_item_list_menu, menu)
        // The check mark is read from the stored filter, so it is right after the activity is
        // recreated.
        menu.findItem(R.id.action_hide_completed).isChecked = PreferenceAccessor.getInstance(this).isHideCompletedFilterActive
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_refresh -> RefreshItemListScheduleHelper.runImmediately(this)
            R.id.action_search -> SearchDialog(this).show()
            R.id.action_settings -> startActivity(Intent(this, Preferences::class.java))
            R.id.action_hide_completed -> {
                val preferences = PreferenceAccessor.getInstance(this)
                // The new value is read back from the preferences, so the check mark and the
                // reload below both follow what was stored.
                preferences.setHideCompletedFilterActive(!preferences.isHideCompletedFilterActive)
                item.isChecked = preferences.isHideCompletedFilterActive
                reloadList()
            }
            R.id.action_pause_all -> sendMassCommand(ICommandSender.COMMAND_TYPE_PAUSE, R.string.command_info_mass_pause)
            R.id.action_start_all -> sendMassCommand(ICommandSender.COMMAND_TYPE_RESUME, R.string.command_info_mass_start)
            R.id.action_clear -> sendMassCommand(ICommandSender.COMMAND_TYPE_DELETE, R.string.command_info_mass_clear)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun sendMassCommand(commandType: Int, messageId: Int) {
        // A success starts a refresh at once so the rows show the command's effect; any error
        // code, null included, gives the same cannot-connect message.
        CommandSender().sendMassCommand(commandType, object : ICommandSenderListener {
            override fun onSucceed() {
                onActionPerformed(getString(messageId))
                RefreshItemListScheduleHelper.runImmediately(this@DownloadItemListActivity)
            }

            override fun onError(errorCode: Int?) {
                showErrorMessage(getString(R.string.command_info_cannot_connect))
            }
        })
    }

    /** A local file (content: or file:) is uploaded as a torrent; any other link is sent as one. */
    fun handleUri(uri: Uri) {
        // Example: a file: URI in the cache directory goes to SendTorrentAsyncOperation, while a
        // magnet: or http: link goes to SendLinkAsyncOperation as its full string.
        if (uri.scheme == ContentResolver.SCHEME_CONTENT || uri.scheme == ContentResolver.SCHEME_FILE) {
            SendTorrentAsyncOperation(this, uri, getFileName(uri)).execute()
        } else {
            SendLinkAsyncOperation(this, uri.toString()).execute()
        }
    }

    private fun getFileName(uri: Uri): String {
        // Only content: URIs have a display name to query; use closes the cursor, and an empty
        // cursor gives null.
        val displayName = if (uri.scheme == ContentResolver.SCHEME_CONTENT)
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null }
        else null
        return displayName ?: uri.lastPathSegment ?: uri.toString()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListItemUpdate(event: ListItemUpdateEvent) {
        // The progress bar is visible only between a refresh's start and its end; every other
        // event type hides it.
        refreshProgress.visibility = if (event.type == ListItemUpdateEvent.TYPE_STARTED) View.VISIBLE else View.GONE
        when (event.type) {
            // Only a successful refresh changes the stored items, so only it reloads the list;
            // event types not listed here just set the progress bar.
            ListItemUpdateEvent.TYPE_COMPLETED_SUCCEED -> reloadList()
            ListItemUpdateEvent.TYPE_COMPLETED_ERROR -> showErrorMessage(getString(R.string.command_info_cannot_connect))
        }
    }

    /**
     * Created on first use and stored in the companion, so later calls and later instances share
     * one manager.
     */
    private fun getExpandCollapseManager(): IExpandCollapseManager =
            expandCollapseManager ?: ExpandCollapseManagerCreator.createActual(this).also { expandCollapseManager = it }

    /**
     * The storage applies the hide-completed filter; toMutableList gives the adapter a list of its
     * own.
     */
    private fun loadDownloadItems() = DownloadItemStorageManager.storage
            .getDownloadItems(PreferenceAccessor.getInstance(this).isHideCompletedFilterActive).toMutableList()

    private fun reloadList() {
        adapter.setDownloadItems(loadDownloadItems())
        // The whole list is replaced, so every visible row is bound again.
        adapter.notifyDataSetChanged()
    }

    /**
     * runOnUiThread runs the block at once on the UI thread and posts it from any other, so
     * listeners may call this from any thread.
     */
    override fun onActionPerformed(message: String) = runOnUiThread {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showErrorMessage(message: String) = onActionPerformed(message)

    override fun getIconDrawable(resourceId: Int): Drawable = VectorDrawableBuilder(this, resourceId, R.color.icon_tint).getDrawable()
}
