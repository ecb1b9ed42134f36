// Stand-in for Anko SQLite's row parsers (not served by any registry here): a small working
// replacement with only the members this project calls (RowParser, parseList, classParser).
package org.jetbrains.anko.db

import android.database.Cursor
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

/** Turns one row, given as its column values, into an object. */
interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}

/** Parses every row of the cursor, from the first one, with [parser]. */
fun <T : Any> Cursor.parseList(parser: RowParser<T>): List<T> {
    val result = ArrayList<T>(count.coerceAtLeast(0))
    moveToPosition(-1)
    while (moveToNext()) {
        result.add(parser.parseRow(readColumns(this)))
    }
    // The cursor is left open afterwards in this stub, unlike Anko, whose parseList closes it once
    // all rows are read.
    return result
}

/** The current row's values: null, Long (INTEGER), Double (FLOAT), String (TEXT) or ByteArray (BLOB). */
private fun readColumns(cursor: Cursor): Array<Any?> = Array(cursor.columnCount) { index ->
    when (cursor.getType(index)) {
        Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(index)
        Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(index)
        Cursor.FIELD_TYPE_STRING -> cursor.getString(index)
        Cursor.FIELD_TYPE_BLOB -> cursor.getBlob(index)
        else -> null
    }
}

/**
 * A parser building T through its public constructor whose parameter count equals the row's
 * column count; the columns are passed in order, each converted to the parameter's type.
 */
inline fun <reified T : Any> classParser(): RowParser<T> = classParser(T::class.java)

@PublishedApi
internal fun <T : Any> classParser(clazz: Class<T>): RowParser<T> = ClassParser(clazz)

private class ClassParser<T : Any>(private val clazz: Class<T>) : RowParser<T> {
    override fun parseRow(columns: Array<Any?>): T {
        // In this stub the constructor is looked up again for every row, and the first public one
        // with a matching parameter count is used; Anko fixes the constructor once, when
        // classParser is called.
        val constructor = findConstructor(columns.size)
        val types = constructor.parameterTypes
        val arguments = Array(columns.size) { i -> convert(columns[i], types[i], i) }
        try {
            return constructor.newInstance(*arguments)
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun findConstructor(parameterCount: Int): Constructor<T> =
        clazz.declaredConstructors.firstOrNull {
            !it.isSynthetic && Modifier.isPublic(it.modifiers) && it.parameterTypes.size == parameterCount
        } as Constructor<T>?
            ?: throw IllegalStateException(
                "${clazz.name} has no public constructor with $parameterCount parameters")

    /** The column's value as the parameter takes it: a REAL read as Float, any value as String. */
    private fun convert(value: Any?, type: Class<*>, index: Int): Any? = when {
        value == null && !type.isPrimitive -> null
        // Only Float and String conversions exist in this stub, so a Long column passed to an Int
        // or Boolean parameter throws here, though Anko converts it.
        value is Number && (type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType) -> value.toFloat()
        value != null && type == String::class.java -> value.toString()
        type.isInstance(value) -> value
        else -> throw IllegalStateException("Column $index value $value can't be converted to ${type.name} for ${clazz.name}")
    }
}
