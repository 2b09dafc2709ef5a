/*
 * Stand-in for the Xiaomi game-center sign-in SDK (a sign-in service, not rebuilt here): init
 * succeeds (code 0); a login answers on the main looper, with a new session (code 0) while the
 * device has a network and with LOGIN_NO_NETWORK while it has none; the exit dialog is confirmed at
 * once (10001).
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    /** The stand-in's code for a login without a network. */
    public static final int LOGIN_NO_NETWORK = -1;
    private static MiCommplatform sInstance;

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        Log.i(TAG, "init " + appInfo);
        sInstance = new MiCommplatform();
        listener.finishInitProcess(new ArrayList<String>(), 0);
        listener.onMiSplashEnd();
    }

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "user agreed");
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        UUID session = UUID.randomUUID();
        final MiAccountInfo info = new MiAccountInfo(session.getMostSignificantBits() & Long.MAX_VALUE, session.toString());
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!online) {
                    Log.i(TAG, "login failed: no network");
                    listener.finishLoginProcess(LOGIN_NO_NETWORK, null);
                    return;
                }
                Log.i(TAG, "login uid=" + info.getUid());
                listener.finishLoginProcess(0, info);
            }
        });
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        Log.i(TAG, "exit confirmed");
        listener.onExit(10001);
    }
}
