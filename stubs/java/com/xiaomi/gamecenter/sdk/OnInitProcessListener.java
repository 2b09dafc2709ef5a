/*
 * Stand-in for the Xiaomi game-center sign-in SDK (a sign-in service, not rebuilt here): the answer
 * to its init.
 */
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> loginMethods, int code);

    void onMiSplashEnd();
}
