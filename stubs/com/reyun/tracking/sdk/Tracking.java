// Stand-in for the closed tracking SDK, which no registry here serves: it reports nothing to any server.
package com.reyun.tracking.sdk;

import android.app.Application;

public class Tracking {
    public static void initWithKeyAndChannelId(Application application, String key, String channelId) {
    }

    public static void setDebugMode(boolean debug) {
    }
}
