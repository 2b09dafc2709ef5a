/*
 * Exercises the script bridge's WeChat calls through the WeChat OpenSDK: sign-in, sharing text,
 * web pages and images, and the entry activity that receives WeChat's answers. Every test first
 * calls startMain and initWX with APP_ID. Each request is read back from the next started intent.
 * Answers are SDK response objects handed to a freshly built WXEntryActivity, and the script
 * callbacks they cause are read through scriptCalls.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import com.jaltelix.qysdk.ad.AdHelper;
import com.raltelio.com.raltelio.hjdj.mi.mi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * WeChat through the real OpenSDK. WeChat itself is not installed here: the SDK still hands each
 * request to WeChat's entry activity, which the test reads back with the SDK's own request types,
 * and WeChat's answers are the SDK's own response objects.
 */
public class WeChatTest extends AppTest {
    private static final String APP_ID = "wx0123456789";

    /**
     * Takes the next started intent, checks that it targets the com.tencent.mm package, and
     * returns its extras for the SDK request types to rebuild the request.
     */
    private static Bundle sentToWeChat() {
        Intent intent = nextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    @Test
    public void scriptSignsInAndSharesThroughWeChat() {
        startMain();
        JSBridge.initWX(APP_ID);
        assertFalse("WeChat is not installed here", JSBridge.isWXAppInstalled());

        JSBridge.reqLoginToWX();
        // The sign-in request asks for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", new SendAuth.Req(sentToWeChat()).scope);

        // Scene names map to SDK constants: "timeline" becomes WXSceneTimeline and "session"
        // becomes WXSceneSession.
        JSBridge.reqShareTextToWX("timeline", "你好");
        SendMessageToWX.Req text = new SendMessageToWX.Req(sentToWeChat());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, text.scene);
        assertEquals("你好", ((WXTextObject) text.message.mediaObject).text);

        JSBridge.reqShareWebToWX("session", "title", "desc", "https://example.org/page");
        SendMessageToWX.Req web = new SendMessageToWX.Req(sentToWeChat());
        assertEquals(SendMessageToWX.Req.WXSceneSession, web.scene);
        assertEquals("title", web.message.title);
        assertEquals("desc", web.message.description);
        assertEquals("https://example.org/page", ((WXWebpageObject) web.message.mediaObject).webpageUrl);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageShareSendsTheFileWithAThumbnail() throws IOException {
        startMain();
        JSBridge.initWX(APP_ID);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // A 300 by 200 solid blue PNG written to the cache directory is the file the bridge reads
        // and sends.
        Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // An unrecognised scene name falls back to the session scene.
        JSBridge.reqShareImageToWX("unknown scene", file.getPath());
        SendMessageToWX.Req image = new SendMessageToWX.Req(sentToWeChat());
        assertEquals(SendMessageToWX.Req.WXSceneSession, image.scene);
        byte[] sent = ((WXImageObject) image.message.mediaObject).imageData;
        // The full image is sent at its original width of 300.
        assertEquals(300, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        Bitmap thumb = BitmapFactory.decodeByteArray(image.message.thumbData, 0, image.message.thumbData.length);
        // The thumbnail is a 150 by 150 square whose centre pixel is still blue, so it is scaled
        // from the picture and not blank.
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
        assertEquals(Color.BLUE, thumb.getPixel(75, 75));

        // A path to a file that does not exist starts no intent at all.
        JSBridge.reqShareImageToWX("session", new File(file.getParentFile(), "missing.png").getPath());
        assertNull("a missing image sends nothing", nextStartedActivity());
    }

    /**
     * Builds a sign-in answer as WeChat returns it; only errCode and code are set.
     */
    private static SendAuth.Resp login(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    /**
     * Builds a share answer with only errCode set.
     */
    private static BaseResp share(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    /** Starts the entry activity as WeChat does and hands it WeChat's answer. */
    private static boolean answerFinishes(BaseResp resp) {
        // An empty Intent lets the activity run through setup, and onResp is then called on it
        // directly.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        entry.onResp(resp);
        return entry.isFinishing();
    }

    @Test
    public void entryActivityReportsWeChatsAnswers() {
        startMain();
        JSBridge.initWX(APP_ID);
        // WeChat opens wxapi.WXEntryActivity under the app's package name, so the manifest must
        // resolve that name, through targetActivity, to this WXEntryActivity class.
        Intent wechatsTarget = new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(),
                "com.raltelio.hjdj.mi.wxapi.WXEntryActivity");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(wechatsTarget, 0);
        assertEquals(WXEntryActivity.class.getName(), target.activityInfo.targetActivity);

        // ERR_OK passes the code to the script's onWxLoginSuccess, cancel and denial each call
        // onWxLoginFailed, and each of these answers finishes the entry activity.
        assertTrue(answerFinishes(login(BaseResp.ErrCode.ERR_OK, "C0DE")));
        assertEquals(List.of("onWxLoginSuccess(\"C0DE\")"), scriptCalls());
        assertTrue(answerFinishes(login(BaseResp.ErrCode.ERR_USER_CANCEL, null)));
        assertTrue(answerFinishes(login(BaseResp.ErrCode.ERR_AUTH_DENIED, null)));
        assertEquals(List.of("onWxLoginSuccess(\"C0DE\")", "onWxLoginFailed()", "onWxLoginFailed()"), scriptCalls());

        // Share answers also finish the activity but add no script call, as the final count of
        // four shows.
        assertTrue(answerFinishes(share(BaseResp.ErrCode.ERR_OK)));
        assertTrue(answerFinishes(share(BaseResp.ErrCode.ERR_USER_CANCEL)));
        // Any other sign-in code, here ERR_SENT_FAILED, fails like a cancel and becomes the fourth
        // call.
        assertTrue("other codes fail too", answerFinishes(login(BaseResp.ErrCode.ERR_SENT_FAILED, null)));
        assertEquals("onWxLoginFailed()", scriptCalls().get(3));
        // A response type the activity does not handle leaves it open and calls nothing in the
        // script.
        WXLaunchMiniProgram.Resp other = new WXLaunchMiniProgram.Resp();
        other.errCode = BaseResp.ErrCode.ERR_OK;
        assertFalse("other types", answerFinishes(other));
        assertEquals(4, scriptCalls().size());
    }

    @Test
    public void gameCenterReachesTheSdkHolderWhateverTheAdSwitch() {
        startMain();
        // With ads switched off, jumpToGameCenter still reaches the SDK holder, seen as an entry
        // under the NativeBridge tag.
        AdHelper.Enabled = false;
        JSBridge.jumpToGameCenter();
        assertTrue(logs("NativeBridge").contains("jumpToGameCenter"));
    }
}
