// Stand-in for Crashlytics: a crash-reporting kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
