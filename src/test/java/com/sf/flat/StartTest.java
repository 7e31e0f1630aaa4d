/*
 * Drives MainActivity under Robolectric to check start-up order. The loading view shows and
 * storage permissions are requested before any web view exists. The web view class is then chosen
 * from the X5 answer, and the loading view leaves once the page reports full progress.
 */
package com.sf.flat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.ga.flat.LoadingView;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchShowsLoadingThenGame() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        LoadingView loading = activity.mLoadingView;
        assertTrue(loading.isShown());
        // The storage request is made during setup, while mWebView is still null.
        assertArrayEquals(MainActivity.PERMISSIONS_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(activity.mWebView);

        // The expected class follows the X5 core state in this environment: true expects XWebView
        // and false expects DWebView.
        boolean x5Ready = QbSdk.isTbsCoreInited();
        Page.allowPermissions(activity);
        assertEquals(x5Ready ? XWebView.class : DWebView.class, activity.mWebView.getClass());
        assertEquals("file:///android_asset/app/index.html", Page.url(activity));
        // The app share of the loading view already reads 100, but the web view stays hidden until
        // the page bridge reports its own progress.
        assertFalse(activity.mWebView.isShown());
        assertEquals(100, loading.appPercent);

        Page.bridge(activity).updateH5Loading(100);
        Page.idle(0);
        assertNull(loading.getParent());
        assertTrue(activity.mWebView.isShown());
        // Pausing the activity has to reach the web view, and the shadow records that as onPause.
        controller.pause();
        assertTrue(shadowOf(Page.webView(activity)).wasOnPauseCalled());
    }

    @Test
    public void x5AnswerChoosesWebView() {
        // The forceUrl extra replaces the packaged asset page as the URL the x5 activity loads.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("forceUrl", "file:///sdcard/test.html");
        MainActivity x5 = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        // Both activities are only created, so the chosen class comes from each one's init answer
        // alone: true gives XWebView and false gives DWebView.
        x5.onViewInitFinished(true);
        MainActivity system = Robolectric.buildActivity(MainActivity.class).create().get();
        system.onViewInitFinished(false);
        Page.idle(0);
        assertEquals(XWebView.class, x5.mWebView.getClass());
        assertEquals("file:///sdcard/test.html", Page.url(x5));
        // The bridge is expected to answer false for isX5 even though XWebView was chosen.
        assertFalse(Page.bridge(x5).isX5());
        assertEquals(DWebView.class, system.mWebView.getClass());
    }

    @Test
    public void ownPhoneSkipsX5() throws Exception {
        // A sf_own_phone marker in external storage, plus a prior grant of storage permission,
        // leads to DWebView whatever the X5 state.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "sf_own_phone").createNewFile());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
        assertEquals(DWebView.class, Robolectric.buildActivity(MainActivity.class).setup().get().mWebView.getClass());
    }
}
