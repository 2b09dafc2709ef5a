/*
 * A single shared object wraps the Xiaomi game platform for one app. init stores the app id and
 * tracking keys and initialises MiCommplatform. login first initialises the MiMo mediation ad SDK
 * with the stored app id, then records user consent and runs the Mi login, reporting the result to
 * the given listener. exit hands the close flow to the platform. login depends on init having run,
 * since APPID is set only there.
 */
package com.jaltelix.qysdk.mi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jaltelix.qysdk.ad.IADSDKHolder;
import com.jaltelix.qysdk.utils.GlobalUtils;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class SDKHolder implements IADSDKHolder {
    private static SDKHolder m_instance;
    /**
     * Static and set only by init. login passes it to the ad SDK.
     */
    private static String APPID ;
    public static SDKHolder getInstance() {
        if (m_instance == null) {
            m_instance = new SDKHolder();
        }
        return m_instance;
    }
    /**
     * Both keys stay empty strings until init stores the values passed in, and the getters return
     * them as stored.
     */
    private String yyID= "";
    private String umengKey="";

    @Override
    public void init(Context context, String appID, String appKey,String yyKey,String umKey) {
        APPID = appID;
        yyID = yyKey;
        umengKey = umKey;
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(appID);
        appInfo.setAppKey(appKey);
        MiCommplatform.Init(context, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> list, int i) {
                Log.e("SDKHolder", "MiSDK init success");
            }
            @Override
            public void onMiSplashEnd() {
                Log.e("SDKHolder", "onMiSplashEnd");
            }
        });
    }

    @Override
    public String getYyID() {
        return yyID;
    }

    @Override
    public String getUmengKey() {
        return umengKey;
    }

    @Override
    public void login(Context context,ILoginListener listener) {
        // The ad SDK is initialised at login time with debug and staging off. Its result is only
        // logged and does not hold up the login below.
        MiMoNewSdk.init(context, APPID, GlobalUtils.getAppName(context),
                new MIMOAdSdkConfig.Builder()
                        .setDebug(false)
                        .setStaging(false)
                        .build(), new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("MIMO", "mediation config init success");
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.d("MIMO", "mediation config init failed");
                    }
                });

        // The context must be an Activity. Both this cast and the one below throw
        // ClassCastException otherwise.
        MiCommplatform.getInstance().onUserAgreed((Activity) context);

        MiCommplatform.getInstance().miLogin((Activity) context, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo info) {
                // Code 0 calls onSuccess and -18006 calls neither listener method. Every other
                // code is passed to onFail.
                switch (code) {
                    case -18006:
                        break;
                    case 0:
                        listener.onSuccess();
                        info.getUid();
                        info.getSessionId();
                        break;
                    default:
                        //登录失败
                        listener.onFail(code);
                        break;
                }
            }
        });
    }

    @Override
    public void jumpToGameCenter() {

    }

    @Override
    public void exit(Context context) {
        MiCommplatform.getInstance().miAppExit((Activity) context, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only code 10001 finishes the activity and ends the process. Any other code
                // leaves the app running.
                if (code == 10001) {
                    ((Activity) context).finish();
                    System.exit(0);
                }
            }
        });
    }


}
