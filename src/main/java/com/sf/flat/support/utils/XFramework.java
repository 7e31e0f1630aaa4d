/*
 * Reads the app version code and stores an X5 status in the XFramework preferences file.
 */
package com.sf.flat.support.utils;

import android.content.Context;

import com.sf.flat.MainActivity;

public class XFramework {
    public static int getVersionCode() {
        Context context = MainActivity.getMainActivity();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any lookup failure yields version code 0.
            return 0;
        }
    }

    public static void setX5Status(int status) {
        MainActivity.getMainActivity().getSharedPreferences("XFramework", Context.MODE_PRIVATE).edit().putInt("x5Status", status).apply();
    }
}
