// Stand-in for Anko SQLite's database helpers (not served by any registry here): a small working
// replacement with only the members this project calls (createTable, select, delete, replace),
// built on Android's own android.database.sqlite.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

private fun quoteName(name: String): String = "`" + name.replace("`", "``") + "`"

/** CREATE TABLE [IF NOT EXISTS] tableName(column type, ...). */
fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS " else ""
    val columnsText = columns.joinToString(", ") { (column, type) -> "${quoteName(column)} ${type.name}" }
    execSQL("CREATE TABLE $ifNotExistsText${quoteName(tableName)}($columnsText);")
}

/** Starts a query over all columns of [tableName]; run it with [SelectQueryBuilder.exec]. */
fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

/** Deletes every row of [tableName] and returns their count. */
fun SQLiteDatabase.delete(tableName: String): Int = delete(tableName, null, null as Array<String>?)

/** INSERT OR REPLACE of one row; values are String, Float or null. */
fun SQLiteDatabase.replace(tableName: String, vararg values: Pair<String, Any?>): Long {
    val contentValues = ContentValues()
    for ((key, value) in values) {
        // This stub accepts only null, String and Float; Anko also takes Int, Long, Short, Byte,
        // Double, Boolean and ByteArray values and throws only for other types.
        when (value) {
            null -> contentValues.putNull(key)
            is String -> contentValues.put(key, value)
            is Float -> contentValues.put(key, value)
            else -> throw IllegalArgumentException("Unsupported value type ${value.javaClass.name} for column $key")
        }
    }
    return replace(tableName, null, contentValues)
}

/** A SELECT * over one table with an optional where clause. */
class SelectQueryBuilder(private val database: SQLiteDatabase, private val tableName: String) {
    private var selection: String? = null

    /** Sets the where clause, kept as given (e.g. "percentage < 1"); changes this builder and returns it. */
    fun whereArgs(select: String): SelectQueryBuilder {
        selection = select
        return this
    }

    /** Runs the query, hands the cursor to [f] and closes the cursor afterwards. */
    fun <T> exec(f: Cursor.() -> T): T {
        val cursor = database.query(tableName, null, selection, null, null, null, null)
        try {
            return cursor.f()
        } finally {
            cursor.close()
        }
    }
}
