/*
 * Reward video contract: init with a code id, then load and show.
 */
package com.jaltelix.qysdk.ad;

import android.app.Activity;

public interface IRewardVideoManager {
    void init(Activity activity, String codeId);

    void loadAd(String codeId);

    void showAd();
}
