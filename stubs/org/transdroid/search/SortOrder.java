// Stand-in for transdroid-search's SortOrder (not served by any registry here): a small working
// replacement with only the members this project calls.
package org.transdroid.search;

/** How a site is asked to order its results. */
public enum SortOrder {
	/**
	 * transdroid-search also offers Combined.
	 */
	BySeeders
}
