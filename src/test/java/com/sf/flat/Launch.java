/*
 * A smoke run that launches the activity, grants storage permissions, reports H5 loading at 100,
 * then prints the visible view tree with the web view's class and last URL. It asserts nothing.
 */
package com.sf.flat;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page.allowPermissions(activity);
        Page.bridge(activity).updateH5Loading(100);
        Page.idle(0);
        print(activity.getWindow().getDecorView(), "");
        System.out.println("web view: " + activity.mWebView.getClass().getName() + " loaded " + Page.url(activity));
    }

    private static void print(View view, String indent) {
        // Skips hidden views together with their subtrees, and indents children two spaces per
        // level.
        if (view.isShown()) {
            System.out.println(indent + view.getClass().getName());
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
