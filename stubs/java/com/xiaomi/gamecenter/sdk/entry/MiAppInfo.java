/*
 * Stand-in for the Xiaomi game-center sign-in SDK (a sign-in service, not rebuilt here): the game's
 * id and key.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
    private String mAppId;
    private String mAppKey;

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    @Override
    public String toString() {
        return "MiAppInfo{appId=" + mAppId + ", appKey=" + mAppKey + "}";
    }
}
