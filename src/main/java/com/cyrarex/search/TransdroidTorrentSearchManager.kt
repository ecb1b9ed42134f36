/*
 * Runs a torrent search through the engine selected in the stored preferences and converts each
 * hit into a TorrentSearchResultItem. A blank query returns an empty list without calling the
 * engine.
 */
package com.cyrarex.search

import android.preference.PreferenceManager

import com.cyrarex.admclient.StaticContextApp
import com.cyrarex.admclient.entity.ITorrentSearchManager
import com.cyrarex.admclient.entity.TorrentSearchResultItem
import com.cyrarex.admclient.storage.PreferenceAccessor

import org.transdroid.search.SortOrder

class TransdroidTorrentSearchManager : ITorrentSearchManager {

    override fun getSearchResult(query: String): List<TorrentSearchResultItem> {
        val searchEngine = PreferenceAccessor.getInstance().getSearchEngine()
        val preferences = PreferenceManager.getDefaultSharedPreferences(StaticContextApp.context)

        // isBlank also treats whitespace-only input such as "  " as blank.
        return if (!query.isBlank()) {
            // The engine receives the app's default shared preferences and returns at most 30
            // results, ordered by seeder count.
            val searchResults = searchEngine.search(preferences, query, SortOrder.BySeeders, 30)
            // The seed count is turned into a string by concatenating it with an empty string, so
            // 42 becomes "42".
            searchResults.map{ TorrentSearchResultItem(it.title, it.size, "" + it.seeds, it.torrentUrl) }
        } else {
            emptyList()
        }
    }

}
