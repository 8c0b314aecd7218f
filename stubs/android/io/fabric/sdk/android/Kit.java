/*
 * Stand-in for Fabric's Kit, which no registry here serves: a part that Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
