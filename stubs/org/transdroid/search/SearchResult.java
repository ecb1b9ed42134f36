// Stand-in for transdroid-search's SearchResult (not served by any registry here): a small working
// replacement with only the members this project calls.
package org.transdroid.search;

import java.util.Date;

/** One search hit. Only the values this project reads are kept. */
public class SearchResult {

	/**
	 * Unlike transdroid-search's SearchResult, this stub keeps and returns no details URL, added
	 * date or leechers.
	 */
	private final String title;
	private final String torrentUrl;
	private final String size;
	private final int seeds;

	/** detailsUrl, addedDate and leechers are accepted for the caller's sake; nothing here reads them. */
	public SearchResult(String title, String torrentUrl, String detailsUrl, String size, Date addedDate,
			int seeds, int leechers) {
		this.title = title;
		this.torrentUrl = torrentUrl;
		this.size = size;
		this.seeds = seeds;
	}

	public String getTitle() {
		return title;
	}

	public String getTorrentUrl() {
		return torrentUrl;
	}

	public String getSize() {
		return size;
	}

	public int getSeeds() {
		return seeds;
	}
}
