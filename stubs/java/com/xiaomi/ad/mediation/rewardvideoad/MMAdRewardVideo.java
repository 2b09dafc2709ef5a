/*
 * Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here): rewarded video
 * requests for one code id. A load answers on the caller's thread: one video, or an error for an
 * empty id.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
    private final String mCodeId;

    public MMAdRewardVideo(Context context, String codeId) {
        mCodeId = codeId;
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        MMAdError error = MMAdError.forCodeId(mCodeId);
        if (error != null) {
            listener.onRewardVideoAdLoadError(error);
        } else {
            listener.onRewardVideoAdLoaded(new MMRewardVideoAd());
        }
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
