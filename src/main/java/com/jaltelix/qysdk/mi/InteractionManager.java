/*
 * A single shared object loads and shows one MiMo interstitial ad. init stores the activity and
 * code id and starts the first load. The SDK then calls back through the load and interaction
 * listener interfaces this class implements. Load success and failure, and the close of a shown
 * ad, are passed on to the adapter from AdHelper. Each stage also records an action number on the
 * YyManager tracker for the stored activity, so init must run before any other call.
 */
package com.jaltelix.qysdk.mi;

import android.app.Activity;
import android.util.Log;

import com.valnetec.sdkyy.YyManager;
import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.ad.IInteractionManager;
import com.miui.zeus.mimo.sdk.InterstitialAd;

public class InteractionManager implements IInteractionManager
        , InterstitialAd.InterstitialAdLoadListener, InterstitialAd.InterstitialAdInteractionListener {

    private static final String TAG = "InteractionManager";
    private static InteractionManager m_instance;
    private Activity m_activity;
    private String m_codeId;
    /**
     * Lazily creates the shared instance on the first call, and every later call returns that same
     * object, so the activity and ad kept in its fields persist across calls.
     */
    public static InteractionManager getInstance() {
        if (m_instance == null) {
            m_instance = new InteractionManager();
        }
        return m_instance;
    }

    /**
     * Created on the first loadAd and reused by later loads. It is reset to null only after a
     * render failure, so the next loadAd builds a new one.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void onAdShow() {
        YyManager.getYy(m_activity).addAction(33);
        Log.d(TAG, "onAdShow");
    }

    @Override
    public void onAdClosed() {
        Log.d(TAG, "onAdClosed");
        YyManager.getYy(m_activity).addAction(36);
        AdHelper.getAdapter().onInteractionError();
    }

    @Override
    public void onRenderFail(int err_code,String err_msg) {
        Log.d(TAG, "onRenderFail：" + err_code + "," + err_msg);
        // The destroy runs on the UI thread through the activity. It is skipped when init has not
        // yet set m_activity, and then the failed ad stays in place.
        if (null != mInterstitialAd) {
            if (null != m_activity) {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mInterstitialAd.destroy();
                            // Once this is null, showAd does nothing until a later loadAd creates
                            // and loads a new ad.
                            mInterstitialAd = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onVideoStart() {
        Log.d(TAG, "onVideoStart");
    }

    @Override
    public void onVideoPause() {
        Log.d(TAG, "onVideoPause");
    }

    @Override
    public void onVideoResume() {
        Log.d(TAG, "onVideoResume");
    }

    @Override
    public void onVideoEnd() {
        Log.d(TAG, "onVideoEnd");
    }

    @Override
    public void onAdClick() {
        YyManager.getYy(m_activity).addAction(34);
        Log.d(TAG, "onAdClick");
    }

    @Override
    public void init(Activity activity, String codeId) {
        Log.d(TAG, "init：" + codeId);
        m_codeId = codeId;
        m_activity = activity;
        // Loading starts at once. Success or failure arrives later through onAdLoadSuccess or
        // onAdLoadFailed.
        loadAd(codeId);
    }

    @Override
    public void loadAd(String codeId) {
        Log.d(TAG, "loadAd");
        // Keeps an existing ad object, so repeated loads reuse one InterstitialAd rather than
        // creating one per call.
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd();
        }
        // Action 30 is recorded before the request is issued, so it counts attempts whatever their
        // outcome.
        YyManager.getYy(m_activity).addAction(30);
        mInterstitialAd.loadAd( codeId, this);
    }

    @Override
    public void showAd() {
        Log.d(TAG, "showAd");
        // Shows whatever the SDK last loaded into the ad. There is no loaded-state check here, so
        // the SDK decides what happens when no load has completed.
        if (null != mInterstitialAd) {
            mInterstitialAd.show(m_activity, this);
        }
    }

    @Override
    public void onAdLoadSuccess() {
        Log.d(TAG, "onAdLoadSuccess");
        YyManager.getYy(m_activity).addAction(31);
        AdHelper.getAdapter().onInteractionLoaded();
    }

    @Override
    public void onAdLoadFailed(int code, String err_msg) {
        Log.d(TAG, "onAdLoadFailed");
        YyManager.getYy(m_activity).addAction(32);
        AdHelper.getAdapter().onInteractionError();
    }
}
