/*
 * Declares fetching download items, with results delivered to the given listener.
 */
package com.cyrarex.admclient.network.interfaces

interface IDownloadItemListGetter {
    fun getDownloadItems(listener: IDownloadItemsGetterListener)
}
