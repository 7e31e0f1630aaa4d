/*
 * The X5 SDK variant of IWebView. It is set up like the platform one, with the same shared bridge
 * object.
 */
package com.sf.flat;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

public class XWebView extends WebView implements IWebView {
    public XWebView(Context context) {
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
        // True only when the SDK returns a non-null X5 extension.
        return getX5WebViewExtension() != null;
    }
}
