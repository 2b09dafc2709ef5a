package com.jaltelix.qysdk.ad;

import android.content.Context;

/**
 * The platform SDK of one store: init, sign-in, game center and exit.
 */
public interface IADSDKHolder {
    interface ILoginListener {
        void onSuccess();

        void onFail(int code);
    }

    void init(Context context, String appID, String appKey, String yyKey, String umKey);

    String getYyID();

    String getUmengKey();

    void login(Context context, ILoginListener listener);

    void jumpToGameCenter();

    void exit(Context context);
}
