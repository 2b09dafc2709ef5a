/*
 * Native interstitial contract: init binds activity, container and code id; showAd takes a close
 * flag, optionally a layout index.
 */
package com.jaltelix.qysdk.ad;

import android.app.Activity;
import android.widget.FrameLayout;

public interface INativeInteractionManager {
    void init(Activity activity, FrameLayout frameLayout, String codeId);

    void loadAd(String codeId);

    void showAd(int closeFlag);

    void showAd(int closeFlag, double layoutIndex);
}
