/*
 * Turns the status answer into DownloadItems, reading each line that starts with '[' as its quoted
 * values in order.
 */
package com.cyrarex.admclient.network.parsers

import com.cyrarex.admclient.entity.DownloadItem
import com.cyrarex.admclient.network.interfaces.IDataParser

/**
 * Reads dm_print_status.cgi's answer: a line per download, each an array of quoted values
 * ["id","name","progress","size","status","type","elapsed","up","down","peers","info"].
 */
class DownloadItemListParser : IDataParser<List<DownloadItem>> {
    companion object {
        /**
         * A quoted value that may hold backslash escapes; the group is the text between the
         * quotes.
         */
        private val VALUE = Regex("\"((?:[^\"\\\\]|\\\\.)*)\"")
        /**
         * Drops each escaping backslash, so a\"b becomes a"b and a\\b becomes a\b.
         */
        private val ESCAPE = Regex("\\\\(.)")
    }

    override fun parse(data: String?): List<DownloadItem> = data.orEmpty().lines()
            .filter { it.trim().startsWith("[") }
            .map { line -> VALUE.findAll(line).map { ESCAPE.replace(it.groupValues[1], "$1") }.toList() }
            .filter { it.size >= 11 }
            .map { DownloadItem(it[0], it[1], it[2].toFloatOrNull() ?: 0f, it[3], it[4], it[5], it[6], it[7], it[8], it[9], it[10]) }
}
