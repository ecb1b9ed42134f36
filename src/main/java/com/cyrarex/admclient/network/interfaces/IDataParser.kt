/*
 * Declares a parser that turns possibly null string data into T.
 */
package com.cyrarex.admclient.network.interfaces

interface IDataParser<out T> {
    fun parse(data: String?): T
}
