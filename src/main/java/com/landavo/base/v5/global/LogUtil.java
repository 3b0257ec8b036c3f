package com.landavo.base.v5.global;

import android.util.Log;

/**
 * Writes a log line at the given priority (Log.DEBUG etc.).
 */
public class LogUtil {
    public static void print(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
