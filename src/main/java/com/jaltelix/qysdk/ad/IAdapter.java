package com.jaltelix.qysdk.ad;

/**
 * The game's side of the SDK: the screen to open after the splash, and the ad and WeChat results
 * that go back to the game script.
 */
public interface IAdapter {
    Class<?> getMainActivity();

    void onInteractionLoaded();

    void onInteractionError();

    void onVideoLoadedHandler();

    void onVideoErrorHandler();

    void onVideoCloseHandler(boolean rewarded);

    void onWxLoginSuccess(String code);

    void onWxLoginFailed();
}
