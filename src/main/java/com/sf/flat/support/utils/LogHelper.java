package com.sf.flat.support.utils;

import android.util.Log;

/**
 * Thin wrappers over Android Log: debug messages use the fixed tag "flat", and errors use the
 * caller's tag.
 */
public class LogHelper {
    private static final String TAG = "flat";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
