/*
 * The common surface of both web view kinds, so callers can load, pause and resume either one.
 */
package com.sf.flat;

public interface IWebView {
    void loadUrl(String url);

    void restart(String url);

    boolean isX5();

    void onResume();

    void onPause();

    void setVisibility(int visibility);

    boolean isShown();
}
