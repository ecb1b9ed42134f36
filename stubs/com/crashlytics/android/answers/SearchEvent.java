// Stand-in for Crashlytics Answers' SearchEvent (not served by any registry here): a plain event
// value; only the members this project calls.
package com.crashlytics.android.answers;

/** A search usage event; it carries nothing. */
public class SearchEvent {
}
