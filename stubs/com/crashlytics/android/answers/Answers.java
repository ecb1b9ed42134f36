// Stand-in for Crashlytics Answers (not served by any registry here): a plain usage reporter that
// sends nothing; only the members this project calls.
package com.crashlytics.android.answers;

public class Answers {

	private static final Answers INSTANCE = new Answers();

	private Answers() {
	}

	public static Answers getInstance() {
		return INSTANCE;
	}

	/** Does nothing; null is accepted. */
	public void logCustom(CustomEvent event) {
	}

	/** Does nothing; null is accepted. */
	public void logSearch(SearchEvent event) {
	}
}
