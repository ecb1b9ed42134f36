// Stand-in for Crashlytics (not served by any registry here): a plain crash reporter that sends
// nothing; only the members this project calls.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	/** Does nothing (nothing is sent anywhere); null is accepted. */
	public static void logException(Throwable throwable) {
	}
}
