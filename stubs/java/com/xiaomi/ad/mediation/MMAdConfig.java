/*
 * Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here): a request's settings.
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public int adCount = 1;
    public int rewardCount;
    public String rewardName;
    public String userId;

    private ViewGroup mBannerContainer;

    public void setBannerContainer(ViewGroup container) {
        mBannerContainer = container;
    }

    public ViewGroup getBannerContainer() {
        return mBannerContainer;
    }

    /** The stand-in draws only into the banner container, so it needs no activity. */
    public void setBannerActivity(Activity activity) {
    }

    /** The stand-in's video plays without a screen, so it needs no activity. */
    public void setRewardVideoActivity(Activity activity) {
    }
}
