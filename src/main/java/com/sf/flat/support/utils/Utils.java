/*
 * Reads string resources by name, reports whether the build is debuggable, and holds the shared
 * WeChat share state.
 */
package com.sf.flat.support.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.sf.flat.MainActivity;

public class Utils {
    /**
     * SocialHandler sets this while a share waits for WeChat's reply, and clears it when the reply
     * comes.
     */
    public static boolean isSocial = false;
    public static boolean isSocialCB = false;
    /**
     * The name of the page callback that should receive the pending share's result.
     */
    private static String calback;

    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // An id of 0 means no such resource, and gives "".
        return id == 0 ? "" : context.getString(id);
    }

    public static boolean isDebug() {
        return (MainActivity.getMainActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getCalback() {
        return calback;
    }

    public static void setCalback(String callback) {
        calback = callback;
    }
}
