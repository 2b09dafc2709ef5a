/*
 * Custom ad contract: init binds activity and container; each load, show and hide names its code
 * id.
 */
package com.jaltelix.qysdk.ad;

import android.app.Activity;
import android.widget.FrameLayout;

public interface ICustomAdManager {
    void init(Activity activity, FrameLayout frameLayout);

    void loadAd(String codeId);

    void showAd(int closeSet, double layoutSet, String codeId);

    void hideAd(String codeId);
}
