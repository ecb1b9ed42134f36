/*
 * Fetches the download list from the web console, parses the raw response into DownloadItem
 * objects and hands them to the listener. Any fetch failure reaches the listener as onError(null),
 * with no detail.
 */
package com.cyrarex.admclient.network

import com.cyrarex.admclient.entity.DownloadItem
import com.cyrarex.admclient.network.accessors.WebConsoleItemListAccessor
import com.cyrarex.admclient.network.interfaces.IDataParser
import com.cyrarex.admclient.network.interfaces.IDownloadItemListAccessorAsync
import com.cyrarex.admclient.network.interfaces.IDownloadItemListGetter
import com.cyrarex.admclient.network.interfaces.IDownloadItemsGetterListener
import com.cyrarex.admclient.network.parsers.DownloadItemListParser

open class DownloadItemListWebUIGetter : IDownloadItemListGetter {

    private val dataAccessor: IDownloadItemListAccessorAsync = WebConsoleItemListAccessor()
    private val dataParser: IDataParser<List<DownloadItem>> = DownloadItemListParser()

    override fun getDownloadItems(listener: IDownloadItemsGetterListener) {
        dataAccessor.getItemList(
                {
                    // Parsing runs inside the accessor's success callback, so an exception thrown
                    // by parse propagates from there rather than becoming onError.
                    val downloadItems = dataParser.parse(it)
                    listener.onSucceed(downloadItems)
                },
                {
                    listener.onError(null)
                }
        )
    }
}
