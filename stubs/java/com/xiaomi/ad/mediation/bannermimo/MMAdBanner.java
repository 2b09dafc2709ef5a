/*
 * Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here): banner requests for
 * one code id. A load answers on the caller's thread: one banner, or an error for an empty id.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdBanner {
    private final String mCodeId;

    public MMAdBanner(Context context, String codeId) {
        mCodeId = codeId;
    }

    public void load(MMAdConfig config, BannerAdListener listener) {
        MMAdError error = MMAdError.forCodeId(mCodeId);
        if (error != null) {
            listener.onBannerAdLoadError(error);
        } else {
            listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(mCodeId, config.getBannerContainer())));
        }
    }

    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> ads);

        void onBannerAdLoadError(MMAdError error);
    }
}
