/*
 * Receives WeChat SDK callbacks, hands the launch intent to the shared WXHelper API object,
 * reports auth and share outcomes to WXHelper, and closes itself afterwards. A static handler runs
 * a separate OAuth chain of steps, numbered 1 to 5. It parses a token reply, checks the token,
 * refreshes it when the check reports an error, then reads the user profile and avatar. Tokens
 * live in static fields so every step sees what the previous one stored. onCreate must run before
 * handler messages arrive, because it creates the handler and records the instance that step 4
 * closes.
 */
package com.raltelio.com.raltelio.hjdj.mi.mi.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaltelix.qysdk.wx.WXHelper;
import com.jaltelix.qysdk.wx.uikit.NetworkUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to handleIntent as the event handler, so onReq and onResp are called on this
 * instance.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    /**
     * These mirror the SDK's command constants so the switches in onResp can compare against
     * getType().
     */
    private static final int RETURN_MSG_TYPE_LOGIN = ConstantsAPI.COMMAND_SENDAUTH;
    private static final int RETURN_MSG_TYPE_SHARE = ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
    /**
     * Set in onCreate and cleared in onDestroy; step 4 of the handler chain finishes the screen
     * through it when it is non-null.
     */
    private static WXEntryActivity activityInstance = null;
    /**
     * Static and replaced on every onCreate; getInfo, checkToken and the refresh branch all pass
     * whichever handler is current.
     */
    private static MyHandler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be created before handleIntent, because callbacks from that call may lead to
        // requests that reference this handler.
        handler = new MyHandler(this);

        activityInstance = this;
        // Dispatches the incoming intent synchronously to onReq or onResp on this instance.
        WXHelper.mWXApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A finished instance is let go; the handler chain then has no screen left to close.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    /**
     * Requests coming from WeChat are accepted and dropped without a reply.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only the SDK's auth and send-message command types are handled. Any other type is
        // ignored and leaves the activity open.
        int type = baseResp.getType();
        // Success is reported as such; every other error code is reported as a failure.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (type) {
                    case RETURN_MSG_TYPE_LOGIN:
                        // The cast holds because auth responses come from a SendAuth request.
                        String code = ((SendAuth.Resp) baseResp).code;
                        Log.e(TAG, "登录成功");
                        // The authorization code goes to WXHelper before finish, so the handoff
                        // happens while the activity still exists.
                        WXHelper.onLoginSucc(code);
                        finish();
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        Log.e(TAG, "分享成功");
                        WXHelper.onShareSucc();
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            // Cancel, denial and any other error are reported the same way, as a login or share
            // failure.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            default:
                switch (type) {
                    case RETURN_MSG_TYPE_LOGIN:
                        Log.e(TAG, "登录取消");
                        WXHelper.onLoginFail();
                        finish();
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        Log.e(TAG, "分享取消");
                        WXHelper.onShareFail();
                        finish();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Treats msg.what as a step number. Each step reads a JSON string under "result", or image
     * bytes under "imgdata", from the message data.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity wxEntryActivity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(wxEntryActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            Bundle bundle = msg.getData();
            switch (type) {
                case 1:
                    try {
                        // Each getString throws JSONException if its key is absent. For example, a
                        // reply lacking "scope" has already overwritten openId, accessToken and
                        // refreshToken, and then skips checkToken.
                        JSONObject json = new JSONObject(bundle.getString("result"));
                        openId = json.getString("openid");
                        accessToken = json.getString("access_token");
                        refreshToken = json.getString("refresh_token");
                        scope = json.getString("scope");
                        // Validation starts only after all four fields were parsed from the same
                        // reply.
                        checkToken();
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;

                case 2:

                    try {
                        JSONObject jsonObject  = new JSONObject(bundle.getString("result"));
                        // A missing "errcode" also throws and is logged, so neither getInfo nor
                        // the refresh request runs.
                        int errcode = jsonObject.getInt("errcode");
                        if (errcode == 0) { // 无误
                            getInfo();
                        } else { // accessToken 过期，调用刷新接口拿到新的 accessToken
                            StringBuilder urlBuilder = new StringBuilder();
                            // The refresh URL combines the app ID with the refreshToken stored by
                            // step 1. It is sent with code 3, the step that stores the renewed
                            // tokens.
                            urlBuilder.append("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=").append(WXHelper.mWXAppID).append("&grant_type=refresh_token&refresh_token=").append(refreshToken);
                            NetworkUtil.sendWxAPI(handler, urlBuilder.toString(), 3);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                // Stores the same four fields as step 1 but goes straight to getInfo, skipping
                // another validation round.
                case 3:
                    try {
                        JSONObject jsonObject  = new JSONObject(bundle.getString("result"));
                        openId = jsonObject.getString("openid");
                        accessToken = jsonObject.getString("access_token");
                        refreshToken = jsonObject.getString("refresh_token");
                        scope = jsonObject.getString("scope");
                        getInfo();
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case 4:
                    try {
                        JSONObject jsonObject  = new JSONObject(bundle.getString("result"));
                        String headimgurl = jsonObject.getString("headimgurl");
                        // The avatar request is issued before the nickname is decoded, so a later
                        // encoding exception does not cancel it.
                        NetworkUtil.getImage(handler, headimgurl, 5);
                        // The nickname is re-encoded with the first charset that round-trips it,
                        // and the bytes are read back in that charset, so it comes back unchanged.
                        String s = getCharset(jsonObject.getString("nickname"));
                        String nickname = new String(jsonObject.getString("nickname").getBytes(s), s);
                        String sex = jsonObject.getString("sex");
                        String province = jsonObject.getString("province");
                        String city = jsonObject.getString("city");
                        String country = jsonObject.getString("country");
                        // The screen is closed only when every field above parsed; any exception
                        // skips finishing.
                        if (activityInstance != null) {
                            activityInstance.finish();
                        }
                    } catch (JSONException | UnsupportedEncodingException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case 5:
                    byte[] imgData = bundle.getByteArray("imgdata");
                    // A message without image bytes is ignored instead of being decoded.
                    if (imgData != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                    }
                    break;
            }
        }

        /**
         * Uses whatever accessToken and openId were stored last, by step 1 or step 3, and requests
         * with code 4.
         */
        private void getInfo() {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("https://api.weixin.qq.com/sns/userinfo?access_token=").append(accessToken).append("&openid=").append(openId);
            NetworkUtil.sendWxAPI(handler, urlBuilder.toString(), 4);
        }

        /**
         * Builds the token-check URL from the stored token and openid and requests with code 2,
         * the step that reads errcode.
         */
        private void checkToken() { // 校验 accessToken 是否有效
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("https://api.weixin.qq.com/sns/auth?access_token=").append(accessToken).append("&openid=").append(openId);
            NetworkUtil.sendWxAPI(handler, urlBuilder.toString(), 2);
        }
    }

    /**
     * Static so the static handler can read and write them; only steps 1 and 3 assign them.
     */
    private static String openId;
    private static String accessToken;
    private static String refreshToken;
    private static String scope;

    /**
     * Tries each charset in order and returns the first whose encode-then-decode reproduces the
     * input. Exceptions from a charset are swallowed, and the loop moves to the next one. For
     * example, "abc" already round-trips under GB2312, so GB2312 is returned. A nickname with a
     * character outside GB2312 turns into "?" there, also fails ISO-8859-1, and matches UTF-8.
     */
    private static String getCharset(String arg) {
        String[] charsets = new String[] {"GB2312", "ISO-8859-1", "UTF-8", "GBK", "Big5", "UTF-16LE", "Shift_JIS", "EUC-JP"};

        for(int i = 0; i < charsets.length; ++i) {
            try {
                if (arg.equals(new String(arg.getBytes(charsets[i]), charsets[i]))) {
                    return charsets[i];
                }
            } catch (Exception e) {
            }
        }

        return "";
    }
}
