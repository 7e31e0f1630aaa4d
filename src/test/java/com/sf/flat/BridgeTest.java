/*
 * Robolectric tests drive MainActivity mostly through the object returned by Page.bridge and check
 * what follows: the URL that Page.url reads back, the dialog shown, the requested orientation, the
 * relaunch intent and the order of views. Each bridge call is followed by Page.idle(0) before its
 * result is checked.
 */
package com.sf.flat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * JUnit builds a new test instance for each test method, so each test starts from its own
     * freshly launched activity.
     */
    private final MainActivity activity = Page.launch().get();

    @Test
    public void backKeyAsksPageWhichExits() {
        // A full back press, down then up, must reach the page as onBackPressed() rather than
        // close the activity; the activity finishes only once the page calls safeExit.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Page.idle(0);
        assertEquals("javascript:onBackPressed()", Page.url(activity));
        Page.bridge(activity).safeExit();
        Page.idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorRetryCallsPage() {
        Page.bridge(activity).onLoadErr("reload", "断网了");
        Page.idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("断网了", shadowOf(dialog).getMessage());
        // A second load error with an empty message must not open a new dialog, so the first one
        // stays the latest.
        Page.bridge(activity).onLoadErr("reload", "");
        Page.idle(0);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Page.idle(0);
        assertEquals("javascript:reload()", Page.url(activity));
    }

    @Test
    public void orientationChangesOnlyWhenDifferent() {
        // Value 1 leaves the orientation UNSPECIFIED, while 2 switches it to landscape.
        Page.bridge(activity).updateOrientation(1);
        Page.idle(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        Page.bridge(activity).updateOrientation(2);
        Page.idle(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void forceUsedX5RelaunchesApp() {
        // This manager allows every permission but throws on checkExit, so a System.exit call in
        // the block cannot end the test JVM; the finally block removes it again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Page.bridge(activity).forceUsedX5();
            Page.idle(0);
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("reboot", shadowOf(activity).getNextStartedActivity().getStringExtra("REBOOT"));
    }

    @Test
    public void bannerShowsOverGame() {
        View game = (View) activity.mWebView;
        View banner = new View(activity);
        activity.addBannerView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
        FrameLayout parent = (FrameLayout) game.getParent();
        // In a FrameLayout a higher child index is drawn later, so the banner covers the game
        // view.
        assertTrue(parent.indexOfChild(banner) > parent.indexOfChild(game));
        activity.loadURLCommon("javascript:pause()");
        assertEquals("javascript:pause()", Page.url(activity));
        // A restart must reload the bundled home page and report no new home.
        activity.restartCommon();
        assertEquals("file:///android_asset/app/index.html", Page.url(activity));
        assertFalse(activity.hasNewHome());
    }
}
