/*
 * Bridges page JavaScript and the native host through one shared instance registered on the web
 * views. Its annotated methods forward page requests to the main activity, the ad manager, the
 * update helper and the event bus. Native code answers the page by loading a javascript: URL built
 * from a callback name and an argument. update downloads a file list on a worker thread into a
 * sibling staging directory, reporting progress on the main thread. It swaps that directory in for
 * the home directory only after every download succeeds.
 */
package com.sf.flat;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.sf.flat.da.DAManager;
import com.sf.flat.event.Events;
import com.sf.flat.social.social.core.SocialHandler;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.RxBus;
import com.sf.flat.support.utils.UIKit;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptSupport {
    private static final JavaScriptSupport instance = new JavaScriptSupport();
    private final SocialHandler socialJSDelegate = new SocialHandler();

    public static JavaScriptSupport get() {
        return instance;
    }

    private static MainActivity activity() {
        return MainActivity.getMainActivity();
    }

    public SocialHandler getSocialJSDelegate() {
        return socialJSDelegate;
    }

    public void doJavaScript(String callback) {
        doJavaScript(callback, "");
    }

    /**
     * A null or empty callback is ignored. Callback "shared" with arg "{}" becomes
     * "javascript:shared({})". The load is posted to the main thread because interface calls
     * arrive on another thread.
     */
    public void doJavaScript(String callback, String arg) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        UIKit.post(() -> activity().loadURLCommon("javascript:" + callback + "(" + arg + ")"));
    }

    public void eventBack() {
        doJavaScript("onBackPressed");
    }

    public void update(JSONArray files) throws JSONException {
        MainActivity activity = activity();
        // Every entry is parsed before the thread starts, so a malformed entry throws
        // JSONException to the caller and no download begins.
        String[][] items = new String[files.length()][];
        for (int i = 0; i < items.length; i++) {
            JSONObject item = files.getJSONObject(i);
            items[i] = new String[]{item.getString("url"), item.getString("path")};
        }
        activity.onStartDownloadHome();
        new Thread(() -> {
            File home = XGPathHelper.getHomeDir();
            // The staging directory is the home path plus ".new", so home/7 becomes home/7.new. It
            // is cleared first, which drops leftovers from an earlier failed run.
            File dir = new File(home.getPath() + ".new");
            try {
                delete(dir);
                for (int i = 0; i < items.length; i++) {
                    UpdateHelper.get().download(items[i][0], new File(dir, items[i][1]));
                    // This is the integer percent of files done: with 3 files it gives 33, 66,
                    // then 100. It is a fresh local each pass, so each posted lambda reports its
                    // own value. With an empty list the loop never runs, and no division happens.
                    int progress = (i + 1) * 100 / items.length;
                    UIKit.post(() -> activity.downloadH5Progress(progress));
                }
                // The old home is deleted only after all files have arrived, and the rename needs
                // the target gone. If the staging directory was never created, the rename fails
                // into the failure path.
                delete(home);
                if (!dir.renameTo(home)) {
                    throw new IOException("can't move " + dir);
                }
                UIKit.post(activity::onHomeDownloadSuccess);
            } catch (IOException e) {
                LogHelper.e(MainActivity.TAG, "update: " + e.getMessage());
                // Keeps the whole original list so that a retry can rerun every download.
                activity.retryUpdateInfo = files;
                UIKit.post(activity::onHomeDownloadFail);
            }
        }).start();
    }

    /**
     * Deletes children before their directory. listFiles gives null for a plain file or a missing
     * path, so those go straight to delete. Failed deletes are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @JavascriptInterface
    public void updateH5Loading(int value) {
        UIKit.post(() -> activity().updateH5Loading(value));
    }

    /**
     * Unlike the posted methods, this one and the next few call the activity directly on the
     * calling thread.
     */
    @JavascriptInterface
    public void onLoadErr(String callback, String msg) {
        activity().onLoadErr(callback, msg);
    }

    @JavascriptInterface
    public void updateOrientation(int orientation) {
        UIKit.post(() -> activity().updateOrientation(orientation));
    }

    @JavascriptInterface
    public void safeExit() {
        MainActivity.safeExit();
    }

    @JavascriptInterface
    public void forceUsedX5() {
        activity().forceUsedX5();
    }

    @JavascriptInterface
    public boolean isX5() {
        return activity().isX5();
    }

    @JavascriptInterface
    public void update(String files, boolean mandatory) throws JSONException {
        activity().isMandatoryUpdate = mandatory;
        update(new JSONArray(files));
    }

    @JavascriptInterface
    public void showDialog(String callback, String title, String content, String btn1, String btn2) {
        activity().onShowDialog(callback, title, content, btn1, btn2);
    }

    @JavascriptInterface
    public void downloadApk(String url, int ver) {
        // The version is stored before the download thread starts.
        MainActivity.updateApkVer = ver;
        UpdateHelper.get().downloadApk(url);
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        // Values persist in a private preferences file named JSlocalStorage. SplashTest uses this
        // to leave the next splash description for the following launch.
        activity().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    @JavascriptInterface
    public void preloadAd(int aid, int type, String code) {
        UIKit.post(() -> DAManager.getInstance().preload(aid, type, code));
    }

    @JavascriptInterface
    public void wxShareImage(int type, String callback) {
        // Goes through RxBus rather than the activity. ShareTest shows type 1 sharing to a chat
        // and type 2 to the timeline, after an image pick.
        RxBus.getInstance().post(new Events.WXShareEvent(type, callback));
    }
}
