/*
 * Stand-in for the Xiaomi game-center sign-in SDK (a sign-in service, not rebuilt here): the answer
 * to the exit dialog, 10001 when the player confirms.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
