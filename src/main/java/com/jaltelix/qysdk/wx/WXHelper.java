/*
 * Wraps the WeChat Open SDK in static methods for login and for sharing text, a local image or a
 * web link, all through one IWXAPI held in a static field. init must run first, because login,
 * isWXAppInstalled and the share methods call mWXApi, which stays null until then. Each share
 * builds a media object, wraps it in a WXMediaMessage and sends a SendMessageToWX request whose
 * scene comes from convertShareScene. Results are not returned by these methods. onLoginSucc and
 * onLoginFail pass login outcomes to the adapter from AdHelper.
 */
package com.jaltelix.qysdk.wx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.utils.GlobalUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXHelper {
    private final static String TAG = "WXHelper";
    private static Activity mActivity;
    private static final String SceneSession = "session";
    private static final String SceneTimeline = "timeline";

    public static String mWXAppID = "";
    public static String mWXAppSecret = "";

    public static IWXAPI mWXApi = null;

    public static void init(Activity act, String appID, String secret) {
        mActivity = act;
        mWXAppID = appID;
        mWXAppSecret = secret;

        // The third argument turns off the SDK's signature check, and registerApp then registers
        // the same app ID.
        mWXApi = WXAPIFactory.createWXAPI(mActivity, mWXAppID, false);
        mWXApi.registerApp(mWXAppID);
    }

    public static void login() {
        Log.e(TAG, "login");
        SendAuth.Req req = new SendAuth.Req();
        // The scope requests user-info authorization. The fixed state string travels with the
        // request and comes back in the OAuth response.
        req.scope = "snsapi_userinfo";
        req.state = "bobble_wx_login";
        mWXApi.sendReq(req);
    }

    public static Boolean isWXAppInstalled() {
        Log.e(TAG, "isWXAppInstalled");
        return mWXApi.isWXAppInstalled();
    }

    public static void shareText(String scene, String content) {
        Log.e(TAG, "shareText");
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = convertShareScene(scene);
        mWXApi.sendReq(req);
    }

    public static void shareImage(String scene, String imageUrl) {
        Log.e(TAG, "shareImage");
        // imageUrl is a local file path, not a URL. decodeFile returns null if the file is missing
        // or cannot be decoded, and then nothing is shared.
        Bitmap bmp = BitmapFactory.decodeFile(imageUrl);
        if (bmp == null) {
            onShareFail();
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is forced to 150 by 150 pixels whatever the source aspect ratio, with
        // filtering on, and is made before bmp is recycled.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = GlobalUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = convertShareScene(scene);
        mWXApi.sendReq(req);
    }

    public static void shareWeb(String scene, String title, String content, String webUrl) {
        Log.e(TAG, "shareWeb");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = convertShareScene(scene);
        mWXApi.sendReq(req);
    }

    private static String buildTransaction(final String type) {
        // Tags each request with its type and the current time in milliseconds. For example, type
        // "img" at time 1234 gives "img_1234", and a null type gives just "1234". Two requests of
        // one type in the same millisecond get the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + "_" + System.currentTimeMillis();
    }

    /**
     * Receives the authorization code from a successful login and hands it unchanged to the
     * adapter.
     */
    public static void onLoginSucc(String code) {
        Log.e(TAG, "微信登录成功:" + code);
        AdHelper.getAdapter().onWxLoginSuccess(code);
    }

    public static void onLoginFail() {
        Log.e(TAG, "微信登录失败");
        AdHelper.getAdapter().onWxLoginFailed();
    }

    public static void onShareSucc() {
    }

    public static void onShareFail() {
    }

    private static int convertShareScene(String s) {
        // Only the exact string "timeline" selects the timeline scene. "session", null, or any
        // other value, including a different letter case, falls back to the chat session scene.
        return SceneTimeline.equals(s) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    }
}
