/*
 * Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here): native feed ad
 * requests for one code id. A load answers on the caller's thread: one ad, or an error for an
 * empty id.
 */
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdFeed {
    private final String mCodeId;

    public MMAdFeed(Context context, String codeId) {
        mCodeId = codeId;
    }

    public void load(MMAdConfig config, FeedAdListener listener) {
        MMAdError error = MMAdError.forCodeId(mCodeId);
        if (error != null) {
            listener.onFeedAdLoadError(error);
        } else {
            listener.onFeedAdLoaded(Collections.singletonList(new MMFeedAd(mCodeId)));
        }
    }

    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> ads);

        void onFeedAdLoadError(MMAdError error);
    }
}
