// Stand-in for Fabric (not served by any registry here): a plain replacement for the crash and usage
// reporting set-up that starts nothing and sends nothing; only the members this project calls.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

	private Fabric() {
	}

	/** Does nothing; null arguments are accepted. */
	public static void with(Context context, Kit... kits) {
	}
}
