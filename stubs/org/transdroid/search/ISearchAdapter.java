// Stand-in for transdroid-search's ISearchAdapter (not served by any registry here): a small working
// replacement with only the members this project calls or implements.
package org.transdroid.search;

import android.content.SharedPreferences;

import java.io.InputStream;
import java.util.List;

/** One torrent site: searches it and describes it. */
public interface ISearchAdapter {

	/** Searches the site for {@code query}; may return null when the site gives nothing. */
	List<SearchResult> search(SharedPreferences prefs, String query, SortOrder order, int maxResults) throws Exception;

	String getSiteName();

	InputStream getTorrentFile(SharedPreferences prefs, String url) throws Exception;

	boolean usesToken();

	boolean isPrivateSite();

	/** The RSS feed URL for the search, or null when the site has none. */
	String buildRssFeedUrlFromSearch(String query, SortOrder order);
}
