/*
 * Shares bitmaps to WeChat through its open SDK and reports the result to the page. share sends an
 * image message to a chat or to the timeline. On a successful send it stores the callback name and
 * sets flags in Utils. WeChat's answer comes back as an intent passed to onNewIntent or
 * onActivityResult. onResp then flips the flags and calls the stored callback with ok or fail
 * JSON. If the send fails, the page gets fail at once.
 */
package com.sf.flat.social.social.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.sf.flat.support.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SocialHandler implements IWXAPIEventHandler {
    /**
     * Creates and registers a new API object on every call, using the app id from the string
     * resource wx_app_id.
     */
    private static IWXAPI api() {
        Context context = MainActivity.getMainActivity().getApplicationContext();
        String appId = Utils.getString(context, "wx_app_id");
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        return api;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // A null intent is ignored. A new handler is fine here because the pending state lives
            // in Utils, not in the instance.
            api().handleIntent(data, new SocialHandler());
        }
    }

    public static void onNewIntent(Intent intent) {
        api().handleIntent(intent, new SocialHandler());
    }

    public void wxShareImageImpl(Bitmap bitmap, String callback) {
        share(bitmap, callback, SendMessageToWX.Req.WXSceneSession);
    }

    public void wxShareImageTimeLine(Bitmap bitmap, String callback) {
        share(bitmap, callback, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void share(Bitmap bitmap, String callback, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        // The thumbnail is a 120 by 120 scaled copy of the image.
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        if (api().sendReq(req)) {
            // isSocial true with isSocialCB false marks a share that is waiting for WeChat. onResp
            // reverses both flags.
            Utils.isSocial = true;
            Utils.isSocialCB = false;
            Utils.setCalback(callback);
        } else {
            JavaScriptSupport.get().doJavaScript(callback, "{\"r\":\"fail\"}");
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Utils.isSocialCB = true;
        Utils.isSocial = false;
        // Any errCode other than ERR_OK answers fail. The callback is whatever the last successful
        // send stored.
        JavaScriptSupport.get().doJavaScript(Utils.getCalback(), resp.errCode == BaseResp.ErrCode.ERR_OK ? "{\"r\":\"ok\"}" : "{\"r\":\"fail\"}");
    }
}
