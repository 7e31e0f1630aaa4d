/*
 * Tests the splash ad at launch. One launch stores a splash description through the bridge's
 * setItem and is finished. The next launch reads it and shows the ad or goes on without it.
 */
package com.sf.flat;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private static MainActivity launchAfter(String splash) {
        MainActivity previous = Page.launch().get();
        Page.bridge(previous).setItem("cmd.da.nextSplash", splash);
        previous.finish();
        return Page.launch().get();
    }

    private static ViewGroup splash(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The ad view is the content view's second child, and null means no ad is shown.
        return (ViewGroup) content.getChildAt(1);
    }

    @Test
    public void aid12SplashShowsThenLoadingReturns() {
        MainActivity activity = launchAfter("{\"aid\":12,\"cid\":1,\"code\":\"s12\"}");
        // The loading view stays invisible while the ad shows. Five seconds of virtual time close
        // the ad and bring the loading view back.
        assertEquals("AD", ((TextView) splash(activity).getChildAt(0)).getText());
        assertEquals(View.INVISIBLE, activity.mLoadingView.getVisibility());
        Page.idle(5000);
        assertNull(splash(activity));
        assertEquals(View.VISIBLE, activity.mLoadingView.getVisibility());
    }

    @Test
    public void aid1SplashNeedsPreload() {
        String next = "{\"aid\":1,\"cid\":1,\"code\":\"s1\"}";
        MainActivity activity = launchAfter(next);
        // aid 1 shows nothing without a preload. After preloadAd with type 4, the next launch
        // shows the ad, and clicking its second child removes it.
        assertNull(splash(activity));
        Page.bridge(activity).preloadAd(1, 4, "s1");
        Page.idle(0);
        activity = launchAfter(next);
        splash(activity).getChildAt(1).performClick();
        assertNull(splash(activity));
        assertEquals(View.VISIBLE, activity.mLoadingView.getVisibility());
    }

    @Test
    public void emptyCodeFailsAndLaunchGoesOn() {
        // An empty code fails to load, yet the launch goes on with the loading view shown and a
        // web view created.
        MainActivity activity = launchAfter("{\"aid\":12,\"cid\":1,\"code\":\"\"}");
        assertNull(splash(activity));
        assertEquals(View.VISIBLE, activity.mLoadingView.getVisibility());
        assertNotNull(activity.mWebView);
    }
}
