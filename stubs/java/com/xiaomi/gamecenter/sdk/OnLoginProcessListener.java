/*
 * Stand-in for the Xiaomi game-center sign-in SDK (a sign-in service, not rebuilt here): the answer
 * to a login, 0 for success.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo info);
}
