// Stand-in for Anko SQLite's database helpers (not served by any registry here): a small working
// replacement with only the members this project calls (createTable, select, delete, replace),
// built on Android's own android.database.sqlite.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

private fun quoteName(name: String): String = "`" + name.replace("`", "``") + "`"

/** Writes a value as an SQL literal for the named arguments of a where clause. */
private fun sqlLiteral(value: Any): String = when (value) {
    is Boolean -> if (value) "1" else "0"
    is Number -> value.toString()
    else -> "'" + value.toString().replace("'", "''") + "'"
}

/** Replaces each {name} in [whereClause] by the literal of the argument with that name. */
private fun applyArguments(whereClause: String, args: Array<out Pair<String, Any>>): String {
    if (args.isEmpty()) return whereClause
    val values = args.toMap()
    return Regex("\\{([^{}]+)\\}").replace(whereClause) { match ->
        val key = match.groupValues[1]
        val value = values[key] ?: throw IllegalArgumentException("No argument named '$key' for: $whereClause")
        sqlLiteral(value)
    }
}

/** CREATE TABLE [IF NOT EXISTS] tableName(column type, ...). */
fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS " else ""
    val columnsText = columns.joinToString(", ") { (column, type) -> "${quoteName(column)} ${type.name}" }
    execSQL("CREATE TABLE $ifNotExistsText${quoteName(tableName)}($columnsText);")
}

/** Starts a query over all columns of [tableName]; run it with [SelectQueryBuilder.exec]. */
fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

/**
 * Deletes the rows matching [whereClause] (every row when it is empty) and returns their count.
 * {name} placeholders in the clause are filled from [args].
 */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val where = applyArguments(whereClause, args)
    return delete(tableName, if (where.isEmpty()) null else where, null as Array<String>?)
}

/** INSERT OR REPLACE of one row; values may be String, Int, Long, Float, Double, Boolean, Short, Byte, ByteArray or null. */
fun SQLiteDatabase.replace(tableName: String, vararg values: Pair<String, Any?>): Long =
    replace(tableName, null, toContentValues(values))

private fun toContentValues(values: Array<out Pair<String, Any?>>): ContentValues {
    val contentValues = ContentValues()
    for ((key, value) in values) {
        when (value) {
            null -> contentValues.putNull(key)
            is String -> contentValues.put(key, value)
            is Int -> contentValues.put(key, value)
            is Long -> contentValues.put(key, value)
            is Float -> contentValues.put(key, value)
            is Double -> contentValues.put(key, value)
            is Boolean -> contentValues.put(key, value)
            is Short -> contentValues.put(key, value)
            is Byte -> contentValues.put(key, value)
            is ByteArray -> contentValues.put(key, value)
            else -> throw IllegalArgumentException("Unsupported value type ${value.javaClass.name} for column $key")
        }
    }
    return contentValues
}

/** A SELECT * over one table with an optional where clause. */
class SelectQueryBuilder(private val database: SQLiteDatabase, private val tableName: String) {
    private var selection: String? = null

    /**
     * Sets the where clause (kept as given, e.g. "percentage < 1"); {name} placeholders are filled
     * from [args]. Changes this builder and returns it.
     */
    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        selection = applyArguments(select, args)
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
