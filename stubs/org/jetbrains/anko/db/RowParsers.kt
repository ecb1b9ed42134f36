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

    private fun convert(value: Any?, type: Class<*>, index: Int): Any? {
        if (value == null) {
            if (type.isPrimitive) throw IllegalStateException("Column $index is null but ${clazz.name} needs a ${type.name}")
            return null
        }
        val converted: Any? = when (type) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> toNumber(value)?.toInt()
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> toNumber(value)?.toLong()
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> toNumber(value)?.toFloat()
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> toNumber(value)?.toDouble()
            Short::class.javaPrimitiveType, Short::class.javaObjectType -> toNumber(value)?.toShort()
            Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> toNumber(value)?.toByte()
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> when (value) {
                is Number -> value.toLong() != 0L
                is String -> value == "1" || value.equals("true", ignoreCase = true)
                else -> null
            }
            String::class.java, CharSequence::class.java -> when (value) {
                is ByteArray -> null
                else -> value.toString()
            }
            else -> if (type.isInstance(value)) value else null
        }
        return converted ?: throw IllegalStateException(
            "Column $index value ${value.javaClass.name} can't be converted to ${type.name} for ${clazz.name}")
    }

    private fun toNumber(value: Any): Number? = when (value) {
        is Number -> value
        is String -> value.trim().toLongOrNull() ?: value.trim().toDoubleOrNull()
        else -> null
    }
}
