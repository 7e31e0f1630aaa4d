/*
 * Checks how MainActivity applies updates sent through its page bridge. These cover a downloaded
 * home page replacing the packaged one, a retry and a fallback when a download fails, dialog
 * answers returned to the page as JavaScript calls, and a forced APK update that installs a
 * downloaded file. Each test gets a fresh local server backed by the files map and a launched
 * activity, both built as fields. The map may be filled after a request starts, which the retry
 * test relies on.
 */
package com.sf.flat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Maps served paths to bodies. It is concurrent because the test adds entries while requests
     * may already be in flight.
     */
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private final HttpServer server = Page.serve(files);
    private final ActivityController<MainActivity> controller = Page.launch();
    private final MainActivity activity = controller.get();
    /**
     * This is the URL a downloaded home page is expected to load from, under the app's files
     * directory.
     */
    private final String newHome = "file://" + new File(activity.getFilesDir(), "home/1001/index.html");

    /**
     * The constructor only declares throws because starting the server and launching the activity
     * in the field initialisers can throw.
     */
    public UpdateTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop(0);
        // isForceUpdateApk is static, so a true value would otherwise carry into later tests.
        MainActivity.isForceUpdateApk = false;
    }

    private void update(String path, boolean mandatory) throws Exception {
        // Sends a one-entry array. For example, "/new.html" yields
        // [{"url":"<server>/new.html","path":"index.html"}].
        Page.bridge(activity).update("[{\"url\":\"" + Page.url(server, path) + "\",\"path\":\"index.html\"}]", mandatory);
    }

    /**
     * Idles first so the dialog exists, clicks, then idles again so the click's queued work runs.
     * It returns the dialog for title checks.
     */
    private static AlertDialog click(int button) {
        Page.idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        Page.idle(0);
        return dialog;
    }

    @Test
    public void downloadedHomeReplacesOld() throws Exception {
        files.put("/new.html", "<html>new</html>");
        update("/new.html", false);
        // The download is asynchronous, so the test waits for the page URL to switch.
        Page.await(() -> newHome.equals(Page.url(activity)));
        assertEquals(newHome, Page.url(activity));
        // The loading view stays after the switch until the page reports 100.
        assertNotNull(activity.mLoadingView);
        Page.bridge(activity).updateH5Loading(100);
        Page.idle(0);
        assertNull(activity.mLoadingView);
        // A fresh launch also opens the new home, so the downloaded page outlives the activity.
        assertEquals(newHome, Page.url(Page.launch().get()));
    }

    @Test
    public void mandatoryHomeFailureRetries() throws Exception {
        // Nothing is served yet, so the mandatory download fails and shows a dialog. The file is
        // added before the positive click so that the retry succeeds.
        update("/late.html", true);
        Page.await(() -> ShadowDialog.getLatestDialog() != null);
        files.put("/late.html", "<html>late</html>");
        click(AlertDialog.BUTTON_POSITIVE);
        Page.await(() -> newHome.equals(Page.url(activity)));
        assertEquals(newHome, Page.url(activity));
    }

    @Test
    public void homeFailureShowsOldGame() throws Exception {
        // A failed optional download leaves the packaged page in place once full progress removes
        // the loading view.
        update("/missing.html", false);
        Page.bridge(activity).updateH5Loading(100);
        Page.await(() -> activity.mLoadingView == null);
        assertNull(activity.mLoadingView);
        assertEquals("file:///android_asset/app/index.html", Page.url(activity));
    }

    @Test
    public void apkDialogAnswersReachPage() {
        Page.bridge(activity).showDialog("answer", "更新", "有新版本", "好", "不");
        click(AlertDialog.BUTTON_POSITIVE);
        // The answer comes back as a javascript: URL that calls the named callback.
        assertEquals("javascript:answer({\"r\":\"ok\"})", Page.url(activity));
        Page.bridge(activity).showDialog("answer", "更新", "有新版本", "好", "不");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("javascript:answer({\"r\":\"cancel\"})", Page.url(activity));
    }

    @Test
    public void forcedApkUpdateInstallsDownload() throws Exception {
        files.put("/app.apk", "APK");
        Page.bridge(activity).showDialog("answer", "", "必须更新", "更新", "");
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive answer on this dialog sets the static force flag.
        assertTrue(MainActivity.isForceUpdateApk);
        Page.bridge(activity).downloadApk(Page.url(server, "/app.apk"), 2);
        // The install intent starts only after the asynchronous download, hence the wait.
        Page.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("APK", new String(Files.readAllBytes(Paths.get(UpdateHelper.get().getAppPath()))));

        // With the force flag still set, resuming raises a new dialog. Its positive click restarts
        // the install with the same file URI.
        controller.pause().resume();
        assertEquals("有更新", shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getTitle());
        assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
