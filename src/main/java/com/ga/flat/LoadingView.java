/*
 * Shows a black full-screen overlay with a horizontal progress bar and a white status label.
 * updateProgress sets the bar and the label text. A self-reposting tick on the main looper adds
 * zero to three dots to that text every half second, until timeCancel removes it.
 */
package com.ga.flat;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingView extends FrameLayout {
    /**
     * Holds the last progress reported with type 0. Other types update the display but leave this
     * unchanged.
     */
    public int appPercent = 0;

    private final ProgressBar progressBar;
    private final TextView label;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private String text = "";
    private int dots = 0;

    /**
     * Cycles dots through 1, 2, 3, 0. For text "X 40%" the label shows "X 40%.", then "X 40%..",
     * then "X 40%...", then "X 40%" again. The runnable reposts itself, so it keeps running until
     * timeCancel.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            dots = (dots + 1) % 4;
            label.setText(text + "...".substring(0, dots));
            timer.postDelayed(this, 500);
        }
    };

    public LoadingView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        // Starts the dot animation at construction, before any progress is known.
        timer.postDelayed(tick, 500);
    }

    public void updateProgress(int progress, int type) {
        if (type == 0) {
            appPercent = progress;
        }
        progressBar.setProgress(progress);
        // Type 3 picks the first prefix and every other type the second. The result is stored in
        // text so that the tick builds its dots on it.
        text = (type == 3 ? "下载中 " : "加载中 ") + progress + "%";
        label.setText(text);
    }

    public void timeCancel() {
        timer.removeCallbacks(tick);
    }
}
