/*
 * Keeps download items in one SQLite table through Anko helpers. Saving replaces the whole table
 * with the given list and tells the listener about each status that differs from the stored one.
 * Reading returns every row, or only rows whose percentage is below 1.
 */
package com.cyrarex.admclient.storage

import com.cyrarex.admclient.StaticContextApp
import com.cyrarex.admclient.entity.DownloadItem
import com.cyrarex.admclient.storage.SqLiteDownloadItemStorageOpenHelper.Companion.DOWNLOAD_ITEMS_TABLE_NAME
import com.cyrarex.admclient.storage.SqLiteDownloadItemStorageOpenHelper.Companion.DOWNLOAD_ITEM_ADDITIONAL_INFO
import com.cyrarex.admclient.storage.SqLiteDownloadItemStorageOpenHelper.Companion.DOWNLOAD_ITEM_DOWNLOAD_SPEED
import com.cyrarex.admclient.storage.SqLiteDownloadItemStorageOpenHelper.Companion.DOWNLOAD_ITEM_ID
import com.cyrarex.admclient.storage.SqLiteDownloadItemStorageOpenHelper.Companion.DOWNLOAD_ITEM_NAME
import com.cyrarex.admclient.storage.SqLiteDownloadItemStorageOpenHelper.Companion.DOWNLOAD_ITEM_PERCENTAGE
import com.cyrarex.admclient.storage.SqLiteDownloadItemStorageOpenHelper.Companion.DOWNLOAD_ITEM_SEEDS
import com.cyrarex.admclient.storage.SqLiteDownloadItemStorageOpenHelper.Companion.DOWNLOAD_ITEM_STATUS
import com.cyrarex.admclient.storage.SqLiteDownloadItemStorageOpenHelper.Companion.DOWNLOAD_ITEM_TYPE
import com.cyrarex.admclient.storage.SqLiteDownloadItemStorageOpenHelper.Companion.DOWNLOAD_ITEM_UPLOAD_SPEED
import com.cyrarex.admclient.storage.SqLiteDownloadItemStorageOpenHelper.Companion.DOWNLOAD_ITEM_UPTIME
import com.cyrarex.admclient.storage.SqLiteDownloadItemStorageOpenHelper.Companion.DOWNLOAD_ITEM_VOLUME
import com.cyrarex.admclient.storage.interfaces.IDownloadItemStorage
import com.cyrarex.admclient.storage.interfaces.IOnDownloadStatusChangedListener
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.replace
import org.jetbrains.anko.db.select

class SqLiteDownloadItemStorage : IDownloadItemStorage {
    /**
     * The helper is obtained once per storage instance from the app-wide context, and both methods
     * run their work through use.
     */
    private val database = SqLiteDownloadItemStorageOpenHelper.getInstance(StaticContextApp.context)

    override fun saveDownloadItems(downloadItems: List<DownloadItem>, listener: IOnDownloadStatusChangedListener?) {
        database.use {
            // This snapshot of the old rows must be taken before the delete below. Read
            // afterwards, it would be empty and every item would look new.
            val currentList = select(DOWNLOAD_ITEMS_TABLE_NAME).exec {
                parseList(classParser<DownloadItem>())
            }

            // Clears every row, so after the loop the table holds exactly the passed list. Stored
            // items missing from that list disappear without any listener call.
            delete(DOWNLOAD_ITEMS_TABLE_NAME)

            for (downloadItem in downloadItems) {
                // An old row counts as the same item only when both id and name match. With no
                // match, previousStatus stays null.
                val previousItem = currentList.firstOrNull { it.id == downloadItem.id && it.name == downloadItem.name }
                val previousStatus = previousItem?.status

                // New items also fire the listener, since a non-null status differs from null. For
                // example, "downloading" becoming "seeding" fires it, while "seeding" staying
                // "seeding" does not.
                if (downloadItem.status != previousStatus)
                    listener?.onDownloadStatusChanged(downloadItem, previousStatus)

                // This is an insert-or-replace, so a row that conflicts with an existing one
                // overwrites it instead of failing the save.
                replace(
                        DOWNLOAD_ITEMS_TABLE_NAME,
                        DOWNLOAD_ITEM_ID to downloadItem.id,
                        DOWNLOAD_ITEM_NAME to downloadItem.name,
                        DOWNLOAD_ITEM_PERCENTAGE to downloadItem.percentage,
                        DOWNLOAD_ITEM_VOLUME to downloadItem.volume,
                        DOWNLOAD_ITEM_STATUS to downloadItem.status,
                        DOWNLOAD_ITEM_TYPE to downloadItem.type,
                        DOWNLOAD_ITEM_UPTIME to downloadItem.timeOnLine,
                        DOWNLOAD_ITEM_UPLOAD_SPEED to downloadItem.upSpeed,
                        DOWNLOAD_ITEM_DOWNLOAD_SPEED to downloadItem.downSpeed,
                        DOWNLOAD_ITEM_SEEDS to downloadItem.seeds,
                        DOWNLOAD_ITEM_ADDITIONAL_INFO to downloadItem.addInfo
                )
            }
        }
    }

    /**
     * classParser maps each row's columns onto a DownloadItem. With excludeFinished false, every
     * stored row is returned.
     */
    override fun getDownloadItems(excludeFinished: Boolean): List<DownloadItem> = database.use {
        val query = select(DOWNLOAD_ITEMS_TABLE_NAME)
        // whereArgs changes the builder in place, so the filter applies even though its return
        // value is ignored. A percentage of 0.5 is kept, while 1 is dropped.
        if (excludeFinished) query.whereArgs("$DOWNLOAD_ITEM_PERCENTAGE < 1")
        query.exec {
            parseList(classParser<DownloadItem>())
        }
    }
}
