/*
 * Runs tasks on the main thread through a new main-looper Handler on each call. post always queues
 * the task, even when the caller is already on the main thread.
 */
package com.sf.flat.support.utils;

import android.os.Handler;
import android.os.Looper;

public class UIKit {
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(long delayMillis, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
