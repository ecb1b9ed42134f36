// Stand-in for Crashlytics Answers' CustomEvent (not served by any registry here): a plain event
// value; only the members this project calls.
package com.crashlytics.android.answers;

/** A named usage event; Answers here sends nothing, so the name is only kept for toString. */
public class CustomEvent {

	private final String eventName;

	public CustomEvent(String eventName) {
		this.eventName = eventName;
	}

	@Override
	public String toString() {
		return "CustomEvent(" + eventName + ")";
	}
}
