/*
 * A platform WebView that implements IWebView, with JavaScript and DOM storage on. It exposes the
 * shared JavaScriptSupport instance to pages under the name JavaScriptSupport.
 */
package com.sf.flat;

import android.content.Context;
import android.webkit.WebView;

public class DWebView extends WebView implements IWebView {
    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(JavaScriptSupport.get(), "JavaScriptSupport");
    }

    @Override
    public void restart(String url) {
        loadUrl(url);
    }

    @Override
    public boolean isX5() {
        // Always false, because this is the platform engine.
        return false;
    }
}
