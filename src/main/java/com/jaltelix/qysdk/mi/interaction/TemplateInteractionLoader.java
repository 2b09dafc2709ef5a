/*
 * Loads and shows one Xiaomi mediation template ad as an interstitial inside a view that
 * setParentView inflates into the host's root layout. setParentView must run before load, show or
 * hide, because they use the activity, container and inflated view it stores. load fetches through
 * MMAdTemplate and keeps the returned ad in m_templateAd, which canShow and show read. A failed
 * load schedules another on a Timer. show makes the view visible and renders the ad, and every
 * click, dismissal or show failure ends in hide, which hides the view again and starts loading the
 * next ad.
 */
package com.jaltelix.qysdk.mi.interaction;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.caoque.cqsdk.R;
import com.jaltelix.qysdk.ad.data.InteractionGroupData;
import com.jaltelix.qysdk.ad.loader.BaseAdLoader;
import com.jaltelix.qysdk.ad.loader.IAdLoader;
import com.jaltelix.qysdk.ad.loader.IInteractionLoader;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TemplateInteractionLoader extends BaseAdLoader implements IInteractionLoader {
    public static final String TYPE = "TemplateInteraction";
    private static final String TAG = TYPE;
    private InteractionGroupData m_groupData;
    private Activity m_activity = null;
    private FrameLayout m_adRoot = null;
    private View m_adView = null;
    private FrameLayout m_templateContainer;
    private MMTemplateAd m_templateAd;
    private MMAdTemplate m_adTemplate;
    /**
     * Set while a request is in flight, so overlapping calls from show, hide and the retry timer
     * start only one request. Both load callbacks clear it.
     */
    private boolean m_loading = false;
    private Timer m_timer;

    public TemplateInteractionLoader() {
        super(TYPE);
    }

    @Override
    public boolean canShow() {
        return m_templateAd != null;
    }

    @Override
    public void setHubData(InteractionGroupData groupData) {
        this.m_groupData = groupData;
    }

    @Override
    public void setParentView(Activity activity, FrameLayout adRoot) {
        // Only the first call takes effect. Later calls keep the first activity and root and do
        // not inflate a second view.
        if(m_activity != null)  return;

        m_activity = activity;
        m_adRoot = adRoot;

        LayoutInflater inflater = (LayoutInflater) m_activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        m_adView = inflater.inflate(R.layout.native_new_interstitial_layout5, null, false);
        m_adRoot.addView(m_adView);

        m_templateContainer = m_adView.findViewById(R.id.native_layout);

        m_adView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void load(final boolean showNow) {
        if(m_loading)   return;
        m_loading = true;

        super.load(showNow);

        // Created once and then reused, so m_codeId is read only on the first load.
        if(m_adTemplate == null)
            m_adTemplate = new MMAdTemplate(m_activity, m_codeId);

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.setTemplateContainer(m_templateContainer);

        updateStyle(m_adRoot, m_adView);

        m_adTemplate.load(adConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> ads) {
                m_loading = false;
                // A null or empty list is treated as a load error with code -100, so it is
                // reported through onFail and retried like any other failure.
                if (ads == null || ads.size() == 0) {
                    onTemplateAdLoadError(new MMAdError(-100));
                    return;
                }

                // Only the first ad is kept, and a later successful load replaces it.
                m_templateAd = ads.get(0);

                onDo(IAdLoader.ACTION.LOAD);

                // showNow is captured from the original call and passed on to retries, so a load
                // started with true shows as soon as any attempt succeeds.
                if (showNow)    show(false);
            }
            @Override
            public void onTemplateAdLoadError(MMAdError mmAdError) {
                m_loading = false;
                onFail(IAdLoader.ACTION.LOAD, mmAdError.errorCode, mmAdError.errorMessage);
                // retry after a short delay
                if (m_timer == null) m_timer = new Timer();
                m_timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's thread 2000 ms later with the same showNow. It
                        // repeats until a load succeeds or the loader is destroyed.
                        load(showNow);
                    }
                }, 2000);
            }
        });
    }

    @Override
    public boolean show(boolean mistakeTouch) {
        // An expired ad is not shown even though canShow reports true for it. In that case, as
        // with no ad, the code falls through, starts a new load and returns false.
        if(m_templateAd != null && !m_templateAd.isExpired()) {
            super.show();

            m_adView.setVisibility(View.VISIBLE);

            m_templateAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    onDo(IAdLoader.ACTION.CLICK);
                    hide();
                }

                @Override
                public void onAdDismissed() {
                    // Dropping the dismissed ad makes canShow false until the load started by hide
                    // stores a new one.
                    m_templateAd = null;
                    onDo(IAdLoader.ACTION.CLOSE);
                    hide();
                }

                @Override
                public void onAdShow() {
                    onDo(IAdLoader.ACTION.SHOW);
                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdRenderFailed() {
                    onFail(IAdLoader.ACTION.SHOW, 0, "渲染失败");
                    hide();
                }

                @Override
                public void onError(MMAdError mmAdError) {
                    onFail(IAdLoader.ACTION.SHOW, mmAdError.errorCode, mmAdError.errorMessage);
                    hide();
                }
            });
            return true;
        }

        // Loads with showNow false, so the caller must call show again once an ad arrives.
        // m_loading makes this do nothing if a load is already running.
        load(false);

        Log.e(TAG, "显示失败，广告未加载成功！");
        return false;
    }

    @Override
    public void hide() {
        super.hide();
        m_adView.setVisibility(View.INVISIBLE);

        // Every hide, including those from the ad callbacks, preloads the next ad.
        load(false);
    }

    @Override
    public void destroy() {
        super.destroy();

        if(m_templateAd != null) {
            m_templateAd.destroy();
        }
        // Cancelling the timer drops a pending retry that would otherwise call load after destroy.
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }
}
