/*
 * Stand-in for Google Analytics' Tracker (Google Play services is not served here). The activity
 * only declares a field of this type and never sends anything through it.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
