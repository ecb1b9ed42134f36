// Stand-in for Anko SQLite's column types (not served by any registry here): a small working
// replacement with only the members this project calls (TEXT, REAL, PRIMARY_KEY, "+").
package org.jetbrains.anko.db

/** A column type as written in CREATE TABLE, e.g. "TEXT" or "TEXT PRIMARY KEY". */
class SqlType(val name: String) {
    operator fun plus(modifier: SqlTypeModifier): SqlType = SqlType("$name ${modifier.modifier}")
}

/** A constraint added to a column type with "+", e.g. TEXT + PRIMARY_KEY. */
class SqlTypeModifier(val modifier: String)

val TEXT: SqlType = SqlType("TEXT")
val REAL: SqlType = SqlType("REAL")
val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifier("PRIMARY KEY")
