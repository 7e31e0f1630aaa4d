/*
 * Shows splash ads from the TTAdSdk over the bound activity and reports their lifecycle to one
 * IDaCallback. Views can be loaded ahead with preload and are kept by an aid/type/code key.
 * onSplash uses a preloaded type-4 view or loads one on the spot, then adds it over the content.
 * The ad closes on skip or after five seconds. bindActivity must run first, because preload and
 * onSplash use the activity.
 */
package com.sf.flat.da;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.UIKit;

import java.util.HashMap;
import java.util.Map;

public class DAManager implements TTAdSdk.SplashListener {
    private static final DAManager instance = new DAManager();
    private static final int SPLASH_TIME = 5000;

    /**
     * onSplash removes the entry it uses, so each preloaded view is shown at most once.
     */
    private final Map<String, View> preloaded = new HashMap<>();
    private Activity activity;
    private IDaCallback callback;
    private String code;
    private View splash;

    public static DAManager getInstance() {
        return instance;
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    private static String key(int aid, int type, String code) {
        // For example, aid 1, type 4 and code "s1" give "1/4/s1".
        return aid + "/" + type + "/" + code;
    }

    public boolean isPreload(int aid, int type, String code) {
        return preloaded.containsKey(key(aid, type, code));
    }

    public void preload(int aid, int type, String code) {
        View view = TTAdSdk.getAdManager().loadSplashAd(activity.getApplicationContext(), code, this);
        if (view != null) {
            preloaded.put(key(aid, type, code), view);
        }
    }

    public void onSplash(int aid, int cid, String code, IDaCallback callback) {
        this.callback = callback;
        this.code = code;
        // Only type-4 entries are looked up here, so preloads with other types never serve a
        // splash.
        View view = preloaded.remove(key(aid, 4, code));
        if (view == null) {
            view = TTAdSdk.getAdManager().loadSplashAd(activity.getApplicationContext(), code, this);
        }
        if (view == null) {
            // With no view, the callback gets onLoadFail and then onClose with event type 0, so
            // the launch can go on.
            callback.onLoadFail("no splash ad for code " + code);
            callback.onClose(0, code, null);
            return;
        }
        // Captures this view so the timer closes only the splash it was set for, not a later one
        // that replaced it.
        View shown = splash = view;
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        callback.onStartPlay();
        UIKit.postDelayed(SPLASH_TIME, () -> {
            if (splash == shown) {
                // Event type 2 marks a timeout close; onSkip passes 1.
                close(2);
            }
        });
    }

    private void close(int eventType) {
        // The null check turns a second close, such as a skip after the timeout, into a no-op.
        // This way onClose fires once per splash.
        if (splash != null) {
            ((ViewGroup) splash.getParent()).removeView(splash);
            splash = null;
            callback.onClose(eventType, code, null);
        }
    }

    @Override
    public void onClick() {
        callback.onClick();
    }

    @Override
    public void onSkip() {
        close(1);
    }
}
