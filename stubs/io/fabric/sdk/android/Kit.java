// Stand-in for Fabric's Kit (not served); written from the callers.
package io.fabric.sdk.android;

/** A library that Fabric.with starts. */
public abstract class Kit {
}
