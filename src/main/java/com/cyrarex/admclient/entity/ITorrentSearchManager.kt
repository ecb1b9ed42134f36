/*
 * Runs a search query and returns its result items directly.
 */
package com.cyrarex.admclient.entity

interface ITorrentSearchManager {

    fun getSearchResult(query: String): List<TorrentSearchResultItem>
}
