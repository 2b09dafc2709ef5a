/*
 * Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here): one loaded native
 * feed ad with plain local creatives. Like a real fill it goes stale: isExpired() is true once
 * EXPIRE_MILLIS have passed on the device clock since the load.
 */
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;

import java.util.Collections;
import java.util.List;

public class MMFeedAd {
    /** How long a loaded ad may be shown: 30 minutes. */
    public static final long EXPIRE_MILLIS = 30 * 60 * 1000L;

    private final String mCodeId;
    private final long mLoadedAt = SystemClock.elapsedRealtime();

    MMFeedAd(String codeId) {
        mCodeId = codeId;
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() - mLoadedAt >= EXPIRE_MILLIS;
    }

    /** A local image: one of the system's own. */
    public List<MMAdImage> getImageList() {
        return Collections.singletonList(new MMAdImage("drawable://" + android.R.drawable.ic_menu_gallery));
    }

    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    public String getTitle() {
        return "广告 " + mCodeId;
    }

    public String getDescription() {
        return "本地占位广告";
    }

    public String getCTAText() {
        return "查看";
    }

    /**
     * Reports the ad shown, and every view of both lists reports a click. videoListener is for
     * video creatives, which the stand-in has none of.
     */
    public void registerView(Context context, ViewGroup container, View customView, List<View> clickViews,
                             List<View> creativeViews, FrameLayout.LayoutParams adChoicesParams,
                             final FeedAdInteractionListener listener, Object videoListener) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(MMFeedAd.this);
            }
        };
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
        for (View view : creativeViews) {
            view.setOnClickListener(click);
        }
        listener.onAdShown(this);
    }

    public interface FeedAdInteractionListener {
        void onAdShown(MMFeedAd ad);

        void onAdClicked(MMFeedAd ad);

        void onAdError(MMFeedAd ad, MMAdError error);
    }
}
