/*
 * Posts one notification per completed download on its own channel. The single shared instance
 * holds no state, so every call stands alone. Tapping a notice opens the download list and clears
 * the notice.
 */
package com.cyrarex.admclient.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.cyrarex.admclient.DownloadItemListActivity
import com.cyrarex.admclient.R
import com.cyrarex.admclient.entity.DownloadItem

/**
 * Posts the notice that a download has completed; tapping it opens the download list.
 */
class NotificationBuilder private constructor() {
    companion object {
        private const val CHANNEL_ID = "completed_downloads"
        /**
         * Created eagerly and handed out by getInstance; the private constructor keeps it the only
         * one.
         */
        private val instance = NotificationBuilder()

        @JvmStatic
        fun getInstance() = instance
    }

    fun BuildNotification(context: Context, item: DownloadItem) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8 on; creating a channel whose id already exists leaves
        // it as it was, so repeating this on every call changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every notice shares one PendingIntent,
        // which opens the list with no extras.
        val openList = PendingIntent.getActivity(context, 0,
                Intent(context, DownloadItemListActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.notification_download_completed_title))
                .setContentText(context.getString(R.string.notification_download_completed_text, item.name))
                .setContentIntent(openList)
                .setAutoCancel(true)
                .build()
        // The notification id comes from the download id, so a second notice for the same download
        // replaces the first instead of adding another.
        manager.notify(item.id.hashCode(), notification)
    }
}
