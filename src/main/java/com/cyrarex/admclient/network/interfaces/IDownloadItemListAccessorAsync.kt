/*
 * Declares fetching the item list as a raw string, with I/O failures sent separately.
 */
package com.cyrarex.admclient.network.interfaces

import java.io.IOException

interface IDownloadItemListAccessorAsync {
    fun getItemList(resultHandler:  (String) -> Unit, exceptionHandler: (e: IOException) -> Unit)
}
