/*
 * Shows a notification and logs an Answers event when a download item moves from an in-progress
 * status to a completed one. Statuses are matched against the two fixed lists below, ignoring
 * case.
 */
package com.cyrarex.admclient.notification

import android.content.Context
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.cyrarex.admclient.DownloadItemListActivity
import com.cyrarex.admclient.entity.DownloadItem
import com.cyrarex.admclient.storage.interfaces.IOnDownloadStatusChangedListener

class NotifyWhenDownloadCompletedListener(private val _context: Context) : IOnDownloadStatusChangedListener {
    companion object {
        private val progressStatusList = listOf("downloading")
        private val completeStatusList = listOf("seeding", "completed", "finished")
    }

    override fun onDownloadStatusChanged(item: DownloadItem, previousStatus: String?) {
        // Nothing is shown or logged while the list activity reports itself running.
        if (DownloadItemListActivity.isRunning())
            return

        // For example, a previous status of "Downloading" and a current status of "Seeding"
        // triggers the notification. A null previous status, as for a newly seen item, never
        // matches.
        if (progressStatusList.any { it.equals(previousStatus, true) }
            && completeStatusList.any { it.equals(item.status, true) }) {
            NotificationBuilder.getInstance().BuildNotification(_context, item)
            Answers.getInstance().logCustom(CustomEvent("Notification shown"))
        }
    }
}
