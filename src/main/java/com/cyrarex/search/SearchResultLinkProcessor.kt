/*
 * Opens a torrent search result in the download list screen. Magnet links are handed over
 * directly. Any other URI is first fetched with the system DownloadManager, and once a completion
 * broadcast reports success, the downloaded file's local URI is handed over. A BroadcastReceiver
 * is registered for each download and matched to it by its enqueue id.
 */
package com.cyrarex.search

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.cyrarex.admclient.DownloadItemListActivity
import com.cyrarex.admclient.R
import com.cyrarex.admclient.entity.TorrentSearchResultItem

class SearchResultLinkProcessor(val context: Context, val torrentSearchResultItem: TorrentSearchResultItem) {
    companion object {
        const val MAGNET_SCHEME = "magnet"
    }

    /**
     * lazy defers the system service lookup until the first download, so opening only magnet links
     * never fetches it.
     */
    private val downloadManager: DownloadManager by lazy {
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    fun open() {
        if (torrentSearchResultItem.uri.scheme == MAGNET_SCHEME) {
            openUriOnDownloadItemListActivity()
        } else {
            downloadFile()
        }
    }

    private fun getDownloadRequest(): DownloadManager.Request {
        val request = DownloadManager.Request(torrentSearchResultItem.uri)
        // The result title becomes the description the system shows for this download.
        request.setDescription(torrentSearchResultItem.title)
        return request
    }

    private fun downloadFile() {
        val downloadEnqueueId = downloadManager.enqueue(getDownloadRequest())

        // The complete action is broadcast for every download on the device, so the receiver has
        // to pick out this one by its enqueue id.
        context.registerReceiver(buildOnLoadCompleteReceiver(downloadEnqueueId),
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    /**
     * The receiver unregisters itself on success or failure, or when the download's row is gone. A
     * row in any other status leaves it registered for later broadcasts.
     */
    private fun buildOnLoadCompleteReceiver(downloadEnqueueId: Long) = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                val query = DownloadManager.Query().setFilterById(downloadEnqueueId)
                // Filtering by id yields at most one row, so a broadcast for some other download
                // just rechecks this download's own row.
                val c = downloadManager.query(query)
                // No row means the download is gone, so nothing is left to wait for.
                if (c.moveToFirst()) {
                    val columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS)

                    when (c.getInt(columnIndex)) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            // Unregistering before opening keeps a later broadcast from opening
                            // the same file twice.
                            context.unregisterReceiver(this)

                            openUriOnDownloadItemListActivity(Uri.parse(
                                    c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                            ))
                        }
                        DownloadManager.STATUS_FAILED -> {
                            context.unregisterReceiver(this)

                            // The error message is shown only when the context is the running list
                            // activity; otherwise the failure passes without notice.
                            val downloadItemListActivity = DownloadItemListActivity.castTo(context)

                            if (DownloadItemListActivity.isRunning() && downloadItemListActivity != null) {
                                downloadItemListActivity.onActionPerformed(
                                    context.resources.getString(R.string.error_downloading_file)
                                )
                            }
                        }
                    }
                } else {
                    context.unregisterReceiver(this)
                }
                c.close()
            }
        }
    }

    private fun openUriOnDownloadItemListActivity(uri: Uri = torrentSearchResultItem.uri) {
        val downloadItemListActivity = DownloadItemListActivity.castTo(context)

        // When the context is the running list activity, the URI is handled in place; otherwise a
        // new list activity is started with the URI as its intent data.
        if (DownloadItemListActivity.isRunning() && downloadItemListActivity != null) {
            downloadItemListActivity.handleUri(uri)
        } else {
            val listIntent = Intent(context, DownloadItemListActivity::class.java)
            listIntent.data = uri
            context.startActivity(listIntent)
        }
    }
}
