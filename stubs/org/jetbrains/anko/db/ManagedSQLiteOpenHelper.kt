// Stand-in for Anko SQLite's ManagedSQLiteOpenHelper (not served by any registry here): a small
// working replacement with only the members this project calls.
package org.jetbrains.anko.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * An open helper whose [use] opens the writable database for the first user and closes it when
 * the last concurrent (or nested) user is done.
 */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {

    private var openCount = 0
    private var database: SQLiteDatabase? = null

    @Synchronized
    private fun openDatabase(): SQLiteDatabase {
        openCount++
        val current = database
        if (current != null && current.isOpen) return current
        val opened = writableDatabase
        database = opened
        return opened
    }

    @Synchronized
    private fun closeDatabase() {
        openCount--
        if (openCount <= 0) {
            openCount = 0
            database?.close()
            database = null
        }
    }

    /** Runs [f] on the open database and returns its result; the database is released afterwards. */
    fun <T> use(f: SQLiteDatabase.() -> T): T {
        try {
            return openDatabase().f()
        } finally {
            closeDatabase()
        }
    }
}
