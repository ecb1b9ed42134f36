/*
 * Searches one torrent forum by posting the query form to its tracker page and scraping the
 * returned HTML into SearchResult objects. search builds a multipart request, runs it
 * synchronously on a new OkHttpClient, and passes the page text to parseHtml, which selects result
 * rows and hands each to parseItem. Rows without a usable download link are dropped, so the list
 * can be shorter than the number of rows.
 */
package com.cyrarex.search

import android.content.SharedPreferences
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Date
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.transdroid.search.ISearchAdapter
import org.transdroid.search.SearchResult
import org.transdroid.search.SortOrder

/**
 * Parses pages on *[nnm-club.name](http://nnm-club.name/)* for search results
 */
class NNMClubAdapter : ISearchAdapter {
    companion object {
        /**
         * Result rows are table rows whose class starts with prow, and the other selectors are
         * applied inside each row.
         */
        private const val RESULTS_CSS_SELECTOR = "table.forumline.tablesorter tbody tr[class^=\"prow\"]"
        private const val RESULT_LINK_CSS_SELECTOR = "a[href^=\"download\"]"
        private const val RESULT_NAME_CSS_SELECTOR = "a.topictitle"
        private const val RESULT_SIZE_CSS_SELECTOR = "td.gensmall[nowrap=\"nowrap\"]"
        private const val RESULT_SEEDERS_CSS_SELECTOR = "td[title=\"Seeders\"]"

        private const val BASE_URL_PART = "http://nnm-club.name/forum/"
        private const val TRACKER_URL_PART = "tracker.php"
    }


    override fun search(prefs: SharedPreferences,
                        query: String,
                        order: SortOrder,
                        maxResults: Int): List<SearchResult>? {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // The query is encoded as windows-1251 bytes; flush is needed because the writer buffers,
        // and without it the byte array could still be empty.
        val outputStreamWriter = OutputStreamWriter(byteArrayOutputStream, Charset.forName("windows-1251"))

        outputStreamWriter.write(query)
        outputStreamWriter.flush()

        // The query goes in the nm part as raw bytes with no media type, so exactly those encoded
        // bytes are sent; o and s carry the same values on every search.
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "nm",
                null,
                RequestBody.create(null, byteArrayOutputStream.toByteArray())
            )
            .addFormDataPart("o", "10")
            .addFormDataPart("s", "2")
            .build()

        val request = Request.Builder()
            .url("$BASE_URL_PART$TRACKER_URL_PART")
            .post(requestBody)
            .build()

        val client = OkHttpClient()
        // execute blocks the calling thread, so search must not run on Android's main thread; the
        // body is read into a string before close releases the response.
        val response = client.newCall(request).execute()
        val htmlResult = response.body()?.string()

        response.close()

        // An empty body still parses to an empty list; only a missing body throws.
        if (htmlResult != null) {
            return parseHtml(htmlResult)
        } else {
            throw NullPointerException()
        }
    }

    @Throws(Exception::class)
    fun parseHtml(html: String): List<SearchResult> {
        val doc = Jsoup.parse(html)
        val rows = doc.select(RESULTS_CSS_SELECTOR)

        val searchResults = ArrayList<SearchResult>()

        for (row in rows) {
            val searchResult = parseItem(row)
            if (searchResult != null) {
                searchResults.add(searchResult)
            }
        }

        return searchResults
    }

    private fun parseItem(element: Element): SearchResult? {
        val linkElement = element.select(RESULT_LINK_CSS_SELECTOR).firstOrNull()

        val link: String? = linkElement?.attr("href")

        // Rows with no download link, or whose href ends in null in any letter case, are skipped.
        if (link == null || link.endsWith("null", true)) {
            return null
        }

        val resultNameElement = element.select(RESULT_NAME_CSS_SELECTOR).firstOrNull()
        val name = resultNameElement?.text() ?: ""
        // The href is treated as relative to the forum directory and appended to the base URL.
        val url = "$BASE_URL_PART$link"
        val resultSizeElement = element.select(RESULT_SIZE_CSS_SELECTOR).firstOrNull()
        // ownText keeps only the cell's direct text and leaves out text inside child elements.
        val resultSize = resultSizeElement?.ownText() ?: ""
        val resultDate = Date()  // the result's own date isn't parsed; current time is used
        val resultSeedersElement = element.select(RESULT_SEEDERS_CSS_SELECTOR).firstOrNull()
        // A missing seeders cell counts as 0; text that is not a plain integer makes parseInt
        // throw, which escapes parseHtml and discards the whole page's results.
        val seedersString = resultSeedersElement?.text() ?: "0"
        val resultSeeders = Integer.parseInt(seedersString)

        return SearchResult(name, url, "", resultSize, resultDate, resultSeeders, 0)
    }

    override fun getSiteName(): String {
        return "NNM-Club"
    }

    override fun getTorrentFile(prefs: SharedPreferences, url: String): InputStream {
        throw NotImplementedError()
    }

    override fun usesToken(): Boolean {
        return false
    }

    override fun isPrivateSite(): Boolean {
        return false
    }

    override fun buildRssFeedUrlFromSearch(query: String, order: SortOrder): String? {
        return null
    }
}
