/*
 * Stand-in for Crashlytics, which no registry here serves: the kit that ChatScene hands to Fabric.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
