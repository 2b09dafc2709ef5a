/*
 * Banner ad contract: init binds activity, container and code id; load, show with refresh, hide
 * then load next.
 */
package com.jaltelix.qysdk.ad;

import android.app.Activity;
import android.widget.FrameLayout;

public interface IBannerManager {
    void init(Activity activity, FrameLayout frameLayout, String codeId);

    void loadAd(String codeId);

    void showAdAndRefresh(String codeId);

    void hideAdAndLoadNext(String codeId);
}
