/* Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric); written for this project from its callers. */
package io.fabric.sdk.android;

/** A Fabric component, started by Fabric.with. */
public abstract class Kit {
}
