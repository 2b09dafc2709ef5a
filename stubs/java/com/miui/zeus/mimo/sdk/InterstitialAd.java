/*
 * Stand-in for the Xiaomi MiMo ad SDK (an ad service, not rebuilt here): one interstitial. A load
 * answers on the caller's thread: loaded, or failed for an empty code id. Showing a loaded ad
 * reports it shown and then plays out on the main looper until it closes; showing without one
 * fails to render.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdError;

public class InterstitialAd {
    private boolean mLoaded = false;

    public void loadAd(String codeId, InterstitialAdLoadListener listener) {
        MMAdError error = MMAdError.forCodeId(codeId);
        mLoaded = error == null;
        if (mLoaded) {
            listener.onAdLoadSuccess();
        } else {
            listener.onAdLoadFailed(error.errorCode, error.errorMessage);
        }
    }

    public void show(Activity activity, final InterstitialAdInteractionListener listener) {
        if (!mLoaded) {
            listener.onRenderFail(-2, "no ad loaded");
            return;
        }
        mLoaded = false;
        listener.onAdShow();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }

    public void destroy() {
        mLoaded = false;
    }

    public interface InterstitialAdLoadListener {
        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String message);
    }

    public interface InterstitialAdInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdClosed();

        void onRenderFail(int code, String message);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoEnd();
    }
}
