/*
 * Tests the share path end to end. A page share request makes the activity launch an image picker,
 * and the picked image goes to WeChat as a request. WeChat's answer, or its absence, then reaches
 * the page callback. A fake WeChat package with the SDK's expected signature is installed so the
 * SDK will send.
 */
package com.sf.flat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final ActivityController<MainActivity> controller = Page.launch();
    private final MainActivity activity = controller.get();

    private int shareScene(int type) throws Exception {
        // Clears earlier starts, then re-sends the share request on each poll until some activity
        // start appears.
        shadowOf(activity).clearNextStartedActivities();
        Page.await(() -> {
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                return true;
            }
            Page.bridge(activity).wxShareImage(type, "shared");
            return false;
        });
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Serves 16 bytes for the picked URI so the activity can read it.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[16]));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        Intent toWeChat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // Rebuilds the request from the intent extras to read which scene it targets.
        return new SendMessageToWX.Req(toWeChat.getExtras()).scene;
    }

    @Test
    public void pickedImageGoesToWeChatAndAnswerReachesPage() throws Exception {
        // Reads the signature the SDK expects, by reflection, so the fake package passes its
        // check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        assertEquals(SendMessageToWX.Req.WXSceneSession, shareScene(1));
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = activity.getPackageName();
        answer.content = "weixin://sendresp?appid=wx0000000000000000";
        // A default response, which the test expects to reach the page as ok.
        new SendMessageToWX.Resp().toBundle(answer.bundle = new android.os.Bundle());
        MMessageActV2.send(new ContextWrapper(activity.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, answer);
        // Hands the reply to the activity as a new intent carrying the token extra.
        controller.newIntent(shadowOf(activity).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token"));
        Page.idle(500);
        assertEquals("javascript:shared({\"r\":\"ok\"})", Page.url(activity));

        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shareScene(2));
        // The second share gets no reply; after pause and resume the page is answered fail.
        controller.pause().resume();
        Page.idle(500);
        assertEquals("javascript:shared({\"r\":\"fail\"})", Page.url(activity));
        // Once the answer has been sent, a further resume loads nothing new.
        activity.loadURLCommon("about:blank");
        controller.pause().resume();
        Page.idle(500);
        assertEquals("about:blank", Page.url(activity));
    }
}
