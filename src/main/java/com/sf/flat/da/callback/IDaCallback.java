/*
 * Receives ad load results and playback events. As DAManager uses it, the first argument of
 * onClose is 0 for no ad, 1 for skip and 2 for timeout.
 */
package com.sf.flat.da.callback;

import org.json.JSONObject;

public interface IDaCallback {
    void onLoadSuccess();

    void onLoadNativeBaDataSuccess(String resp);

    void onLoadFail(String error);

    void onStartPlay();

    void onClick();

    void onClose(int eventType, String arg1, JSONObject arg2);
}
