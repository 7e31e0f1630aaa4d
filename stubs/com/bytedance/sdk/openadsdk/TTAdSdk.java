// Stand-in for the closed ad SDK, which no registry here serves: it loads no ads from any server and
// asks for no permission. A splash is a plain local view: an orange screen with the word "AD" and a skip label.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

public class TTAdSdk {
    public interface SplashListener {
        void onClick();

        void onSkip();
    }

    private static final TTAdSdk manager = new TTAdSdk();

    public static TTAdSdk getAdManager() {
        return manager;
    }

    public void requestPermissionIfNecessary(Context context) {
    }

    public View loadSplashAd(Context context, String code, SplashListener listener) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        FrameLayout splash = new FrameLayout(context);
        splash.setBackgroundColor(Color.rgb(230, 120, 0));
        splash.setOnClickListener(v -> listener.onClick());
        TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setTextSize(48);
        ad.setTextColor(Color.WHITE);
        splash.addView(ad, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(Color.DKGRAY);
        skip.setPadding(24, 12, 24, 12);
        skip.setOnClickListener(v -> listener.onSkip());
        splash.addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return splash;
    }
}
