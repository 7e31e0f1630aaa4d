// Stand-in for the closed PPC SDK, which no registry here serves: what it does with the app id and the
// touches it is handed is not known here, so it keeps the app id and does nothing else.
package com.android.col.pp;

import android.content.Context;
import android.view.MotionEvent;

public class PPC {
    static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }

    public static void dt(MotionEvent event) {
    }
}
