/*
 * Wraps the SDK's full-screen interstitial behind the interaction-loader interface. load creates
 * an InterstitialAd when none is held and requests it with the code ID. Success sets m_hasReady,
 * which canShow reports; failure clears it and retries after 2 s. show clears m_hasReady and hands
 * display to the SDK over m_activity. Closing destroys the ad object and loads a fresh one, while
 * a render failure schedules a plain reload after 2 s. destroy frees the ad and cancels pending
 * timer work.
 */
package com.jaltelix.qysdk.mi.interaction;

import android.app.Activity;
import android.widget.FrameLayout;

import com.jaltelix.qysdk.ad.data.InteractionGroupData;
import com.jaltelix.qysdk.ad.loader.BaseAdLoader;
import com.jaltelix.qysdk.ad.loader.IAdLoader;
import com.jaltelix.qysdk.ad.loader.IInteractionLoader;
import com.miui.zeus.mimo.sdk.InterstitialAd;

import java.util.Timer;

public class SystemInteractionLoader extends BaseAdLoader implements IInteractionLoader {
    static private final String TAG = "SystemInteractionLoader";
    static public final String TYPE = "SystemInteraction";

    private Activity m_activity = null;
    private FrameLayout m_adRoot = null;
    /**
     * Created lazily in load and set to null on close and in destroy, so the next load builds a
     * new object.
     */
    private InterstitialAd m_interstitialAd;
    private InteractionGroupData m_groupData;
    private boolean m_loading = false;
    /**
     * True only from a successful load until the next show or failed load.
     */
    private boolean m_hasReady = false;
    private Timer m_timer;

    public SystemInteractionLoader() {
        super(TYPE);
    }

    @Override
    public void setParentView(Activity activity, FrameLayout parent) {
        // Only the first activity and container are kept; later calls are ignored.
        if (m_activity != null) return;
        m_activity = activity;
        m_adRoot = parent;
    }

    @Override
    public void setHubData(InteractionGroupData data) {
        m_groupData = data;
    }

    @Override
    public void load(final boolean showNow) {
        // While a request is in flight, calls from show, close handling and timers return here
        // without sending a second request.
        if (m_loading) return;
        m_loading = true;

        if (m_interstitialAd == null) {
            // 初始化插屏广告
            m_interstitialAd = new InterstitialAd();
        }
        // With showNow, a successful load shows the ad at once; showNow is also passed on to
        // retries.
        m_interstitialAd.loadAd(m_codeId, new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                m_hasReady = true;
                m_loading = false;
                onDo(ACTION.LOAD);
                // This class's show does not read its mistakeTouch argument, so passing false
                // changes nothing.
                if (showNow) show(false);
            }

            @Override
            public void onAdLoadFailed(int errorCode, String message) {
                m_hasReady = false;
                m_loading = false;
                onFail(ACTION.LOAD, errorCode, message);
                // Retries after 2000 ms with no limit until the loader is destroyed, on the
                // loader's timer.
                if (m_timer == null) m_timer = new Timer();
                m_timer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        load(showNow);
                    }
                }, 2000);
            }
        });
    }

    @Override
    public boolean show(boolean mistakeTouch) {
        // Only a missing ad object is checked here, not m_hasReady; with no object, a load starts
        // and false is returned.
        if (m_interstitialAd == null) {
            load(false);
            return false;
        }
        // Cleared before display, so canShow is false while this ad is up and after it.
        m_hasReady = false;
        super.show();
        m_interstitialAd.show(m_activity, new InterstitialAd.InterstitialAdInteractionListener() {
            @Override
            public void onAdShow() {
                onDo(ACTION.SHOW);
            }

            @Override
            public void onAdClick() {
                onDo(ACTION.CLICK);
            }

            @Override
            public void onAdClosed() {
                // The closed ad is destroyed and nulled before the reload, so load creates a new
                // InterstitialAd for the next request.
                m_interstitialAd.destroy();
                m_interstitialAd = null;
                onDo(ACTION.CLOSE);
                load(false);
            }

            @Override
            public void onRenderFail(int errorCode, String msg) {
                onFail(ACTION.SHOW, errorCode, msg);
                // The retry keeps the current ad object and passes showNow false, so the reloaded
                // ad waits for show.
                if (m_timer == null) m_timer = new Timer();
                m_timer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        load(false);
                    }
                }, 2000);
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoResume() {
            }

            @Override
            public void onVideoEnd() {
            }
        });
        return true;
    }

    @Override
    public void hide() {
        // Only the base-class hide runs; nothing here removes the SDK's screen.
        super.hide();
    }

    @Override
    public void destroy() {
        if (m_interstitialAd != null) {
            m_interstitialAd.destroy();
            m_interstitialAd = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        super.destroy();
    }

    @Override
    public boolean canShow() {
        return m_hasReady;
    }
}
