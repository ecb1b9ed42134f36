// Stand-in for Fabric's Kit (not served by any registry here): a plain no-op replacement with only
// the members this project calls.
package io.fabric.sdk.android;

/** A service that Fabric.with can be handed. */
public abstract class Kit {
}
