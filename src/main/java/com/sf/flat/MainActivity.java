/*
 * Runs a web-based app inside a full-screen activity: a black container for the web view sits
 * under a LoadingView, and a splash ad saved by the previous run may be shown first. The first
 * onResume checks permissions and then picks the web engine. It uses XWebView when the X5 core is
 * already ready, otherwise it starts X5 init and lets the first of onViewInitFinished or a
 * 10-second timeout choose, falling back to DWebView. Progress from a timer, the H5 page and the
 * home download all feed the loading view. hideLogoView removes that view once the page reports
 * 100 and any pending home download has settled, and the flags those posted callbacks share are
 * read and written under lock.
 */
package com.sf.flat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.col.pp.PPC;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ga.flat.LoadingView;
import com.reyun.tracking.sdk.Tracking;
import com.sf.flat.da.DAManager;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.event.Events;
import com.sf.flat.social.social.core.SocialHandler;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.LogcatManager;
import com.sf.flat.support.utils.RxBus;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.sf.script.EVHelper;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements QbSdk.PreInitCallback {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Checked one by one in shouldAskStoragePermission, but requestStoragePermissions asks for the
     * whole array, including any already granted.
     */
    public static String[] PERMISSIONS_STORAGE = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Set when the single-button dialog from onShowDialog is confirmed; onResume then keeps
     * re-showing an uncancellable install prompt while XFramework.getVersionCode() is below
     * updateApkVer, and resets both once it is not.
     */
    public static boolean isForceUpdateApk;
    public static int updateApkVer;

    /**
     * Holds the instance most recently created; read by getMainActivity and safeExit.
     */
    private static MainActivity mainActivity;

    private FrameLayout rootView = null;
    private FrameLayout webViewframeLayout = null;

    LoadingView mLoadingView = null;
    public IWebView mWebView = null;

    /**
     * One-shot gate: whichever of onViewInitFinished or the X5 timeout runs first clears it and
     * chooses the engine, so the other does nothing.
     */
    private boolean waitX5Init = true;
    /**
     * In seconds; multiplied by 1000 for postDelayed, giving 10000 ms.
     */
    private int MAX_WAIT_X5_TIME = 10;
    /**
     * 0 before any web view exists, 1 after the first load starts, 2 after onSecondLoadStart;
     * passed as the type to LoadingView and used by updateH5Loading to decide whether to defer
     * hiding the logo.
     */
    private int loadingType = 0;

    /**
     * Makes only the first onResume start the permission check and engine load; later resumes just
     * restore the UI.
     */
    private boolean webViewInited = false;
    /**
     * Splash descriptor read from preferences; set back to null when the splash is not shown.
     */
    JSONObject mSplashObj = null;

    AlertDialog netErrorDialog = null;
    AlertDialog updateApkDialog = null;

    /**
     * hasNewHome and isNeedWaiting mark a home download in progress; isCanShowHome records that
     * the page hit 100 while that download held back hideLogoView.
     */
    private boolean hasNewHome = false;
    public boolean isNeedWaiting = false;
    private boolean isCanShowHome = false;
    public boolean isMandatoryUpdate = false;
    public JSONArray retryUpdateInfo = null;

    /**
     * Guards the loading view, web view and home-download flags across callbacks posted to the UI
     * thread.
     */
    private Object lock = new Object();

    private static final int SHARE_REQ = 1000;
    /**
     * Last share request from the RxBus; consumed by onActivityResult after the gallery pick.
     */
    private Events.WXShareEvent event = null;
    private Disposable disposable;

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Progress of type 0, used for the engine-startup stages (1, 10, 20, 30 and the timer ticks).
     */
    private void updateXWebViewProgress(int progress){
        updateProcess(progress, 0);
    }

    /**
     * Becomes a no-op once hideLogoView has removed the loading view and set it to null.
     */
    private void updateProcess(int process, int type){
        if (mLoadingView != null) {
            mLoadingView.updateProgress(process, type);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set before init and the rest of setup, so static callers such as safeExit reach this
        // instance.
        MainActivity.mainActivity = this;

        hideSystemUI();

        init();

        // Umeng session continuation window of 30 * 1000 = 30000 ms.
        MobclickAgent.setSessionContinueMillis(30 * 1000);
        PushAgent.getInstance(this).onAppStart();

        rootView = new FrameLayout(this);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        webViewframeLayout = new FrameLayout(this);
        webViewframeLayout.setBackgroundColor(Color.BLACK);
        rootView.addView(webViewframeLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mLoadingView = new LoadingView(this);
        rootView.addView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The app_id string is parsed as an int; if it is missing or not numeric, the exception is
        // swallowed and GameID keeps its previous value.
        try {
            String id = Utils.getString(this, "app_id");
            XGPathHelper.GameID = Integer.parseInt(id);
        } catch (Throwable t) {
        }

        setContentView(rootView);

        // Shows progress at 1 before any engine work starts.
        updateXWebViewProgress(1);

        // The splash entry is read and then removed at once, so each saved splash is tried on one
        // launch only.
        DAManager.getInstance().bindActivity(this);
        String splashStr = getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).getString("cmd.da.nextSplash", null);
        getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).edit().remove("cmd.da.nextSplash").apply();
        if (splashStr != null) {
            try {
                mSplashObj = new JSONObject(splashStr);
                int aid = mSplashObj.optInt("aid", -1);
                int cid = mSplashObj.optInt("cid", -1);
                String code = mSplashObj.getString("code");
                // By precedence this is (aid 1 or 18 and preloaded for type 4) or aid 12; for
                // example, aid 12 is shown with no preload check, while aid 1 without a preload
                // goes to the else branch.
                if ((aid == 1 || aid == 18) && DAManager.getInstance().isPreload(aid, 4, code) || aid == 12) {
                    final long startTime = System.currentTimeMillis();
                    // The loading view is hidden while the splash covers the screen and shown
                    // again on close.
                    mLoadingView.setVisibility(View.INVISIBLE);
                    DAManager.getInstance().onSplash(aid, cid, code, new BaseDaCallback() {

                        boolean isClick = false;

                        @Override
                        public void onClick() {
                            isClick = true;
                        }

                        @Override
                        public void onClose(int eventType, String arg1, JSONObject arg2) {
                            // For aid 1 or 18, the time from start to close in milliseconds is
                            // sent as a string, for example "3200".
                            if (aid == 1 ||  aid == 18) {
                                long endTime = System.currentTimeMillis();
                                MobclickAgent.onEvent(MainActivity.this, "kaiping", (endTime - startTime) + "");
                            }
                            // An eventType of 3 leaves the loading view hidden; any other value
                            // brings it back.
                            if (eventType != 3) {
                                mLoadingView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    mSplashObj = null;
                }
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Static, so tracking is initialised at most once per process, even if the activity is created
     * again.
     */
    private static boolean ryInited = false;
    private void tryInitRY(){
        if (ryInited) {
            return;
        }

        ryInited = true;
        Tracking.initWithKeyAndChannelId(getApplication(), Utils.getString(this, "trackingKey"), Utils.getString(this, "channel"));
        Tracking.setDebugMode(false);
    }

    /**
     * Either asks for permissions, with onRequestPermissionsResult continuing later, or continues
     * at once; both paths call tryInitRY and then startLoadX5Core.
     */
    private void checkPermission(){
        if (shouldAskStoragePermission(this, PERMISSIONS_STORAGE)) {
            requestStoragePermissions(this);
        } else {
            tryInitRY();
            startLoadX5Core();
        }
    }

    /**
     * When EVHelper.isSFOwnPhone() is true the DWebView path is taken directly; otherwise the X5
     * path runs, starting either at once or after X5 init.
     */
    private void startLoadX5Core(){
        PPC.init(this, Utils.getString(this, "app_id"));
        if (Utils.isDebug()) {
            LogcatManager.getInstance().startLogcat();
        }

        updateXWebViewProgress(10);
        if (EVHelper.isSFOwnPhone()) {
            dloadWebView();
        } else {
            if (!QbSdk.isTbsCoreInited()) {
                LogHelper.log("x5 start init");
                QbSdk.initX5Environment(this.getApplicationContext(), this);
                // Fallback: if no onViewInitFinished arrived within MAX_WAIT_X5_TIME seconds, the
                // gate is taken here and DWebView is used.
                UIKit.postDelayed(MAX_WAIT_X5_TIME * 1000, () -> {
                    LogHelper.log("x5 init timeout loadingType: " + loadingType + " waitX5Init:" + waitX5Init);
                    if (waitX5Init) {
                        waitX5Init = false;
                        dloadWebView();
                    }
                });
            } else {
                LogHelper.log("x5 inited ");
                xloadWebView();
            }
        }
    }

    /**
     * Forwards page progress using the current loadingType; at 100 the logo is hidden at once,
     * unless a new home is downloading during the first load, in which case isCanShowHome lets the
     * download's outcome or timeout hide it.
     */
    public void updateH5Loading(int value){
        LogHelper.log("updateH5Loading:" + value);
        if (mLoadingView == null) {
            return;
        }
        updateProcess(value, loadingType);
        if (value == 100) {
            if (hasNewHome && loadingType == 1) {
                isCanShowHome = true;
            } else {
                hideLogoView();
            }
        }
    }

    /**
     * Home-download progress uses type 3.
     */
    public void downloadH5Progress (int value) {
        updateProcess(value, 3);
    }

    /**
     * Relaunches this app's own launch intent with CLEAR_TOP and a REBOOT extra, then ends the
     * process with System.exit(0); if no launch intent exists, the null dereference is caught and
     * logged.
     */
    public void forceUsedX5(){
        UIKit.post(() -> {
            try {
                Context context= getBaseContext();
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                intent .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("REBOOT","reboot");
                startActivity(intent);
                System.exit(0);
            } catch (Throwable e) {
                LogHelper.e(TAG, "Throwable forceUsedX5" + e.getMessage());
            }
        });
    }

    /**
     * Posted to the UI thread; it acts only when both views exist, so a call before any web view
     * is created leaves the loading view in place. Setting mLoadingView to null stops the progress
     * timer and makes later progress updates no-ops.
     */
    public void hideLogoView(){
        LogHelper.e(TAG, "hideLogoView");
        UIKit.post(() -> {
            synchronized (lock) {
                if (mLoadingView != null && mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                    mLoadingView.timeCancel();
                    rootView.removeView(mLoadingView);
                    mLoadingView = null;
                }
            }
        });
    }
    /**
     * Returns early while an error dialog is showing; the dialog cannot be cancelled, and Retry
     * clears the reference and runs the given callback script. An empty msg falls back to the
     * default network text.
     */
    public void onLoadErr(String callback, String msg){
        if (netErrorDialog != null && netErrorDialog.isShowing()) {
            return;
        }
        UIKit.post(() -> {
            if (!isFinishing()) {
                String tips = "当前网络不可用，请确认是否连接了可用的Wifi或移动网络，再点击重试~~";
                if (!TextUtils.isEmpty(msg)) {
                    tips = msg;
                }
                netErrorDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(tips).setCancelable(false).
                        setPositiveButton("重试", (dialog, which) -> {
                            netErrorDialog = null;
                            dialog.dismiss();
                            JavaScriptSupport.get().doJavaScript(callback);
                        }).create();
                netErrorDialog.show();
            }
        });
    }

    /**
     * Does nothing if a web view already exists. The view goes in at index 0, below any banners,
     * and stays invisible until hideLogoView. A forceUrl intent extra overrides the home path, and
     * the bundled asset index is the default XGPathHelper receives.
     */
    public void dloadWebView(){
        if (mWebView != null) {
            return;
        }
        try {
            DWebView view = new DWebView(MainActivity.this);
            mWebView = view;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webViewframeLayout.addView(view, 0, params);
            view.setVisibility(View.INVISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (getIntent().getBooleanExtra("webDebug", false)) {
                    DWebView.setWebContentsDebuggingEnabled(true);
                }
            }

            view.loadUrl(getIntent().getStringExtra("forceUrl") != null ? getIntent().getStringExtra("forceUrl") : XGPathHelper.getHomePath("file:///android_asset/app/index.html", true));
            // A background color of 0 is fully transparent, so the black container shows through.
            view.setBackgroundColor(0);
            view.onResume();
            view.setFocusable(true);

            fakeXWebViewProgress();

            loadingType = 1;
        } catch (Throwable t) {
            LogHelper.e(TAG, "!! dloadWebView: " + t.getMessage());
        }
    }

    /**
     * Same setup as dloadWebView but with XWebView. On any throw it tries dloadWebView, which
     * returns early if mWebView was already assigned before the throw.
     */
    public void xloadWebView(){
        if (mWebView != null) {
            return;
        }
        try {
            XWebView view = new XWebView(MainActivity.this);
            mWebView = view;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webViewframeLayout.addView(view, 0, params);
            view.setVisibility(View.INVISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (getIntent().getBooleanExtra("webDebug", false)) {
                    XWebView.setWebContentsDebuggingEnabled(true);
                }
            }

            view.loadUrl(getIntent().getStringExtra("forceUrl") != null ? getIntent().getStringExtra("forceUrl") : XGPathHelper.getHomePath("file:///android_asset/app/index.html", true));
            view.setBackgroundColor(0);
            view.onResume();
            view.setFocusable(true);

            fakeXWebViewProgress();

            loadingType = 1;
        } catch (Throwable t) {
            dloadWebView();
            LogHelper.e(TAG, "!! xloadWebView: " + t.getMessage());
        }
    }

    /**
     * Each 20 ms tick reports mLoadingView.appPercent + 1 and schedules itself again while
     * appPercent is below 100; the chain stops once hideLogoView has set the loading view to null.
     */
    private void fakeXWebViewProgress() {
        UIKit.postDelayed(20, new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (mLoadingView != null) {
                        updateXWebViewProgress(mLoadingView.appPercent + 1);
                        if (mLoadingView.appPercent < 100) {
                            fakeXWebViewProgress();
                        } else {
                            LogHelper.log("fakeXWebViewProgress finish");
                        }
                    }
                }
            }
        });
    }

    /**
     * False until a web view has been created.
     */
    public boolean isX5(){
        if (mWebView != null) {
            return mWebView.isX5();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Hides the navigation and status bars in sticky immersive mode and, on Android P and later,
     * lets content extend into the display cutout; onResume applies it again.
     */
    private void hideSystemUI(){
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        this.getWindow().setAttributes(params);
    }

    public boolean hasNewHome(){
        return hasNewHome;
    }

    /**
     * Marks a home download as pending. For a mandatory update no timeout is set, so only success
     * or failure ends the wait. Otherwise, if the download is still pending 20 seconds later, it
     * is abandoned and the logo is hidden, but only if the page already reached 100.
     */
    public void onStartDownloadHome(){
        LogHelper.e(TAG, "onStartDownloadHome");
        hasNewHome = true;
        isNeedWaiting = true;
        if (isMandatoryUpdate) {
            return;
        }
        UIKit.postDelayed(20 * 1000, () -> {
            synchronized (lock) {
                if (isNeedWaiting) {
                    isNeedWaiting = false;
                    hasNewHome = false;
                    if (isCanShowHome) {
                        LogHelper.e(TAG, "time out 20");
                        hideLogoView();
                    }
                }
            }
        });
    }

    /**
     * Clearing isNeedWaiting makes the pending 20-second timeout do nothing. The web view is then
     * restarted on the home path, and loadingType becomes 2, so the next report of 100 hides the
     * logo directly.
     */
    public void onHomeDownloadSuccess(){
        LogHelper.e(TAG, "onHomeDownloadSuccess");
        synchronized (lock) {
            isNeedWaiting = false;
        }
        UIKit.post(() -> {
            if (mLoadingView != null) {
                restartCommon();
                onSecondLoadStart();
            } else {
                LogHelper.e(TAG, "!! mLoadingView null");
            }
        });
    }
    /**
     * For a mandatory update it shows a Retry dialog that resends retryUpdateInfo through
     * JavaScriptSupport.update. Otherwise it drops the pending-home flags and hides the logo if
     * the page was already at 100. This builds the dialog on the calling thread, without
     * UIKit.post.
     */
    public void onHomeDownloadFail(){
        LogHelper.e(TAG, "~~~~~onHomeDownloadFail");
        if (netErrorDialog != null && netErrorDialog.isShowing()) {
            return;
        }
        synchronized (lock) {
            if (isMandatoryUpdate) {
                netErrorDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("当前网络不可用，请确认是否连接了可用的Wifi或移动网络，再点击重试~~").setCancelable(false).
                        setPositiveButton("重试", (dialog, which) -> {
                            dialog.dismiss();
                            netErrorDialog = null;
                            try {
                                JavaScriptSupport.get().update(retryUpdateInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }).create();
                netErrorDialog.show();
            } else {
                isNeedWaiting = false;
                hasNewHome = false;
                if (isCanShowHome) {
                    hideLogoView();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume starts loading; the else branch handles every later return to the
        // foreground.
        if (webViewInited == false) {
            webViewInited = true;
            checkPermission();
        } else {
            hideSystemUI();
            if (mWebView != null) {
                // Once the loading view is gone, a hidden web view is made visible again.
                if (mLoadingView == null && !mWebView.isShown()) {
                    mWebView.setVisibility(View.VISIBLE);
                }
                mWebView.onResume();
            }

            // After returning from a social flow, if no callback has arrived within 200 ms, the
            // stored callback gets a fail result; setting isSocialCB and clearing isSocial makes
            // this fire once.
            if (Utils.isSocial) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isSocialCB == false && Utils.getCalback() != null) {
                            Utils.isSocialCB = true;
                            Utils.isSocial = false;
                            LogHelper.log("qq onResume");
                            JavaScriptSupport.get().doJavaScript(Utils.getCalback(), "{\"r\":\"fail\"}");
                        }
                    }
                }, 200);
            }

            if (isForceUpdateApk) {
                LogHelper.log("~~~~~ onResume ver->" + XFramework.getVersionCode() + " ,updateApkVer->" + updateApkVer);
                // The prompt cannot be dismissed without pressing the button, and it is shown
                // again on every resume until the installed version code reaches updateApkVer.
                if (XFramework.getVersionCode() < updateApkVer) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("有更新");
                    builder.setMessage("已经为你准备好新版本，更新一下吧？");
                    builder.setPositiveButton("更新", (dialog, which) -> {
                        dialog.dismiss();
                        File appFile = new File(UpdateHelper.get().getAppPath());
                        UpdateHelper.get().sendInstallApkAction(appFile);
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    isForceUpdateApk = false;
                    updateApkVer = 0;
                }
            }
        }
        MobclickAgent.onResume(this);
    }
    /**
     * Ignored while no web view exists.
     */
    public void loadURLCommon(String url){
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Restarts the existing web view on the current home path; used after a home download
     * succeeds.
     */
    public void restartCommon(){
        LogHelper.e("", "restartCommon");
        synchronized (lock) {
            if (mWebView != null) {
                mWebView.restart(XGPathHelper.getHomePath("file:///android_asset/app/index.html", true));
            }
        }
    }

    public void onSecondLoadStart(){
        loadingType = 2;
    }

    /**
     * Step 20 of the X5 startup progress.
     */
    @Override
    public void onCoreInitFinished() {
        LogHelper.log("x5 onCoreInitFinished");
        updateXWebViewProgress(20);
    }

    /**
     * Runs on the thread the X5 SDK calls from; the engine choice is posted to the UI thread. A
     * value of true loads XWebView and false loads DWebView, and the call is ignored if the
     * timeout already decided.
     */
    @Override
    public void onViewInitFinished(boolean b) {
        LogHelper.log("x5 onViewInitFinished:" + b + " waitX5Init:" + waitX5Init);
        if (waitX5Init) {
            waitX5Init = false;
            updateXWebViewProgress(30);
            UIKit.post(() -> {
                if (b) {
                    xloadWebView();
                } else {
                    dloadWebView();
                }
            });
        }
    }

    /**
     * Only on API 23 and above (above LOLLIPOP_MR1) does it return true, and only when at least
     * one permission is not granted; lower versions and any exception return false.
     */
    public static boolean shouldAskStoragePermission(Activity activity, String[] permissions) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                List<String> permissionList = new ArrayList<>();
                for (int i = 0; i < permissions.length; i++) {
                    final String permission = permissions[i];
                    if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permission);
                    }
                }
                if (permissionList.size() > 0) {
                    return true;
                }
            }
        } catch (Throwable t) {
        }
        return false;
    }

    public static void requestStoragePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * Loading continues whatever the user granted or denied; the result arrays are not inspected.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_EXTERNAL_STORAGE == requestCode) {
            TTAdSdk.getAdManager().requestPermissionIfNecessary(this);
            tryInitRY();
            startLoadX5Core();
        }
    }

    /**
     * Opens the image picker under SHARE_REQ so onActivityResult can route the chosen image to the
     * pending share.
     */
    public void lauchGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, SHARE_REQ);
    }

    /**
     * For a successful pick, event.type 1 goes to wxShareImageImpl and type 2 to
     * wxShareImageTimeLine; a missing bitmap or any exception sends fail to the page. A cancelled
     * pick sends nothing to the page, and every result is still passed to SocialHandler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            try {
                if (requestCode == SHARE_REQ && data != null){
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                    if (event != null && bitmap != null) {
                        if (event.type == 1) {
                            JavaScriptSupport.get().getSocialJSDelegate().wxShareImageImpl(bitmap, event.callback);
                        } else if (event.type == 2) {
                            JavaScriptSupport.get().getSocialJSDelegate().wxShareImageTimeLine(bitmap, event.callback);
                        }
                    } else if (event != null) {
                        JavaScriptSupport.get().doJavaScript(event.callback, "{\"r\":\"fail\"}");
                    }
                }
            } catch (Throwable e){
                if (event != null) {
                    JavaScriptSupport.get().doJavaScript(event.callback, "{\"r\":\"fail\"}");
                }
            }
        }
        SocialHandler.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SocialHandler.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Bus events are observed on the main thread; the lambda parameter shadows the field, hence
     * this.event. The subscription is disposed in onDestroy.
     */
    private void init(){
        disposable = RxBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event instanceof Events.WXShareEvent){
                        this.event = (Events.WXShareEvent)event;
                        lauchGallery();
                    }
                });
    }

    /**
     * Posted to the UI thread; finishes the static instance and sets the X5 status to 0.
     */
    public static void safeExit() {
        UIKit.post(() -> {
            getMainActivity().finish();
            XFramework.setX5Status(0);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here ends the RxBus subscription that init created in onCreate.
        disposable.dispose();
        LogcatManager.getInstance().stopLogcat();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onRestart(){
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation; the layout is not changed here.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            LogHelper.log("onConfigurationChanged land");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            LogHelper.log("onConfigurationChanged port");
        }
    }

    //竖屏orientation=1 横屏orientation=2
    public void updateOrientation(int orientation){
        // Requests a rotation only when the value differs from the current orientation; 2 requests
        // landscape, and any other value requests portrait.
        if (orientation != this.getResources().getConfiguration().orientation) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * super is not called, so Back does not finish the activity; the page script decides what
     * happens.
     */
    @Override
    public void onBackPressed() {
        LogHelper.log("back onBackPressed");
        JavaScriptSupport.get().eventBack();
    }

    /**
     * Every touch is passed to PPC.dt before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        PPC.dt(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Added after the web view, which sits at index 0, so banners draw above it.
     */
    public void addBannerView(View bannerView, ViewGroup.LayoutParams p){
        webViewframeLayout.addView(bannerView, p);
    }

    /**
     * Skipped while updateApkDialog is set, so only one such dialog shows at a time. Pressing btn1
     * when there is no btn2 turns on the forced-update check in onResume. Either button clears
     * updateApkDialog and reports ok or cancel to cb.
     */
    public void onShowDialog(final String cb, final String title, String content, final String btn1, final String btn2) {
        UIKit.post(() -> {
            if (!isFinishing() && updateApkDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(content);
                if (!TextUtils.isEmpty(btn1)) {
                    builder.setPositiveButton(btn1, (dialog, which) -> {
                        if (TextUtils.isEmpty(btn2)) {
                            isForceUpdateApk = true;
                        }
                        dialog.dismiss();
                        updateApkDialog = null;
                        JavaScriptSupport.get().doJavaScript(cb, "{\"r\":\"ok\"}");
                    });
                }
                if (!TextUtils.isEmpty(btn2)) {
                    builder.setNegativeButton(btn2, (dialog, which) -> {
                        dialog.dismiss();
                        updateApkDialog = null;
                        JavaScriptSupport.get().doJavaScript(cb, "{\"r\":\"cancel\"}");
                    });
                }
                builder.setCancelable(false);
                builder.show();
                updateApkDialog = builder.create();
            }
        });
    }

    /**
     * Empty implementations of every IDaCallback method, so the splash callback in onCreate
     * overrides only onClick and onClose.
     */
    static class BaseDaCallback implements IDaCallback {

        @Override
        public void onLoadSuccess() {

        }

        @Override
        public void onLoadNativeBaDataSuccess(String resp) {

        }

        @Override
        public void onLoadFail(String error) {

        }

        @Override
        public void onStartPlay() {

        }

        @Override
        public void onClick() {

        }

        @Override
        public void onClose(int eventType, String arg1, JSONObject arg2) {

        }
    }
}
