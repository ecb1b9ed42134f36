// Stand-in for transdroid-search's TorrentSite (not served by any registry here): a small working
// replacement with only the members this project calls, listing only the sites whose adapters this
// project holds.
package org.transdroid.search;

import android.content.SharedPreferences;

import java.util.List;

/** The searchable sites; a site's code is its constant name. */
public enum TorrentSite {
	NNMClub(new com.cyrarex.search.NNMClubAdapter());

	private final ISearchAdapter adapter;

	TorrentSite(ISearchAdapter adapter) {
		this.adapter = adapter;
	}

	public ISearchAdapter getAdapter() {
		return adapter;
	}

	/** The site whose name() is {@code code}, or null if there is none (or code is null). */
	public static TorrentSite fromCode(String code) {
		if (code == null) {
			return null;
		}
		for (TorrentSite site : values()) {
			if (site.name().equals(code)) {
				return site;
			}
		}
		return null;
	}

	/** Hands the search on to this site's adapter. */
	public List<SearchResult> search(SharedPreferences prefs, String query, SortOrder order, int maxResults)
			throws Exception {
		return adapter.search(prefs, query, order, maxResults);
	}
}
