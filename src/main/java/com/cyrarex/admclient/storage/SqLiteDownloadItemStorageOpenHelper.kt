/*
 * Creates one shared SQLite helper for the download items table and exposes its column names as
 * companion fields for other storage code to build queries with. Callers get it through
 * getInstance so they all share one helper, and onCreate builds the table the first time the
 * database is opened.
 */
package com.cyrarex.admclient.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.REAL
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

class SqLiteDownloadItemStorageOpenHelper(context: Context): ManagedSQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        // The true argument creates the table only if it does not already exist; id is the text
        // primary key, percentage is the only REAL column, and every other field is stored as
        // text.
        db.createTable(
            DOWNLOAD_ITEMS_TABLE_NAME, true,
            DOWNLOAD_ITEM_ID to TEXT + PRIMARY_KEY,
            DOWNLOAD_ITEM_NAME to TEXT,
            DOWNLOAD_ITEM_PERCENTAGE to REAL,
            DOWNLOAD_ITEM_VOLUME to TEXT,
            DOWNLOAD_ITEM_STATUS to TEXT,
            DOWNLOAD_ITEM_TYPE to TEXT,
            DOWNLOAD_ITEM_UPTIME to TEXT,
            DOWNLOAD_ITEM_UPLOAD_SPEED to TEXT,
            DOWNLOAD_ITEM_DOWNLOAD_SPEED to TEXT,
            DOWNLOAD_ITEM_SEEDS to TEXT,
            DOWNLOAD_ITEM_ADDITIONAL_INFO to TEXT
        )
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {
        private var instance: SqLiteDownloadItemStorageOpenHelper? = null
        private var DB_VERSION = 1
        private var DB_NAME = "download_items_v2"
        @JvmField var DOWNLOAD_ITEMS_TABLE_NAME = "download_items"
        @JvmField var DOWNLOAD_ITEM_ID = "id"
        @JvmField var DOWNLOAD_ITEM_NAME = "name"
        @JvmField var DOWNLOAD_ITEM_PERCENTAGE = "percentage"
        @JvmField var DOWNLOAD_ITEM_VOLUME = "volume"
        @JvmField var DOWNLOAD_ITEM_STATUS = "status"
        @JvmField var DOWNLOAD_ITEM_TYPE = "type"
        @JvmField var DOWNLOAD_ITEM_UPTIME = "uptime"
        @JvmField var DOWNLOAD_ITEM_UPLOAD_SPEED = "upload_speed"
        @JvmField var DOWNLOAD_ITEM_DOWNLOAD_SPEED = "download_speed"
        @JvmField var DOWNLOAD_ITEM_SEEDS = "seeds"
        @JvmField var DOWNLOAD_ITEM_ADDITIONAL_INFO = "additional_info"

        @Synchronized
        fun getInstance(ctx: Context): SqLiteDownloadItemStorageOpenHelper {
            // The check and the creation are synchronized so two threads can't each build a
            // helper; storing the application context keeps the cached helper from holding a
            // caller's Activity reachable.
            if (instance == null) {
                instance = SqLiteDownloadItemStorageOpenHelper(ctx.applicationContext)
            }
            return instance!!
        }
    }
}
