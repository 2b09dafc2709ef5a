/*
 * Stand-in for the Xiaomi MiMo ad SDK (an ad service, not rebuilt here): a splash ad. The load
 * answers on the caller's thread, failing for an empty position id; a loaded ad shows as a plain
 * panel in the container (a tap is a click) and is dismissed on the main looper SHOW_MILLIS later.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdError;

public class SplashAd {
    public static final long SHOW_MILLIS = 3000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mDismiss;

    public void loadAndShow(ViewGroup container, String positionId, final SplashAdListener listener) {
        MMAdError error = MMAdError.forCodeId(positionId);
        if (error != null) {
            listener.onAdLoadFailed(error.errorCode, error.errorMessage);
            return;
        }
        listener.onAdLoaded();
        TextView panel = new TextView(container.getContext());
        panel.setText("广告 " + positionId);
        panel.setGravity(Gravity.CENTER);
        panel.setTextColor(Color.WHITE);
        panel.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        container.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
        mDismiss = new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed();
            }
        };
        mHandler.postDelayed(mDismiss, SHOW_MILLIS);
    }

    public void destroy() {
        if (mDismiss != null) {
            mHandler.removeCallbacks(mDismiss);
        }
    }

    public interface SplashAdListener {
        void onAdLoaded();

        void onAdLoadFailed(int errorCode, String errorMessage);

        void onAdShow();

        void onAdRenderFailed();

        void onAdClick();

        void onAdDismissed();
    }
}
