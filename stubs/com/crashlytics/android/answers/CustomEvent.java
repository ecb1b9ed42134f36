// Stand-in for Crashlytics Answers' CustomEvent (not served by any registry here): a plain event
// value; only the members this project calls.
package com.crashlytics.android.answers;

/** A named usage event; Answers here sends nothing, so the name is not kept. */
public class CustomEvent {

	public CustomEvent(String eventName) {
	}
}
