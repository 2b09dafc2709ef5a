/*
 * Loads one template banner ad into a caller-supplied RelativeLayout and shows it there.
 * setParentView must run first, because load builds the template with its activity and renders
 * into its container. load is guarded by m_loading and requests one ad. It either shows the ad at
 * once or keeps it for show(). Failures report onFail and reload after 2 s on a lazily created
 * Timer. hide, clicks and show errors each start a background load so a replacement is pending,
 * and destroy frees the current ad and cancels pending retries.
 */
package com.jaltelix.qysdk.mi.banner;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaltelix.qysdk.ad.loader.BaseAdLoader;
import com.jaltelix.qysdk.ad.loader.IAdLoader;
import com.jaltelix.qysdk.ad.loader.IBannerLoader;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;
import java.util.Timer;

public class TemplateBannerLoader extends BaseAdLoader implements IBannerLoader {
    static private final String TAG = "TemplateBannerLoader";
    static public final String TYPE = "TemplateBanner";

    private Activity m_activity = null;
    private RelativeLayout m_bannerContainer = null;
    private MMAdTemplate m_adTemplate;
    private MMTemplateAd m_templateAd;
    /**
     * Set from the start of a request until either load callback runs; while it is set, load
     * returns at once, so the reloads started by show, hide and clicks never stack requests.
     */
    private boolean m_loading = false;
    private Timer m_timer;


    public TemplateBannerLoader() {
        super(TYPE);
    }

    @Override
    public void setParentView(Activity activity, RelativeLayout parent) {
        // Only the first activity and container are kept; later calls are ignored, even with a
        // different activity.
        if (m_activity != null) return;
        m_activity = activity;
        m_bannerContainer = parent;
    }

    @Override
    public void load(final boolean showNow) {
        if (m_loading) return;
        m_loading = true;
        super.load(showNow);
        // 初始化信息流模版，传入Activity上下文
        if (m_adTemplate == null)
            m_adTemplate = new MMAdTemplate(
                    m_activity,
                    m_codeId
            );
        // 构造信息流请求参数类MMAdConfig，并为信息流设置参数
        final MMAdConfig adConfig = new MMAdConfig();
        // The requested size is fixed at 1080 wide by 1920 tall, whatever the container's size.
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.setTemplateContainer(m_bannerContainer);
        // 设置信息流加载与交互回调
        m_adTemplate.load(adConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> ads) {
                m_loading = false;
                // A null or empty result is passed to the error callback with code -100, so it
                // gets the same onFail report and 2 s retry as a real failure.
                if (ads == null || ads.size() == 0) {
                    onTemplateAdLoadError(new MMAdError(-100));
                    return;
                }

                m_templateAd = ads.get(0);
                onDo(ACTION.LOAD);
                if (showNow) show();
            }

            @Override
            public void onTemplateAdLoadError(MMAdError error) {
                m_loading = false;
                onFail(ACTION.LOAD, error.errorCode, error.errorMessage);
                // Retries after 2000 ms with the same showNow, on the loader's timer thread.
                // There is no limit, so a failing code ID retries until the loader is destroyed.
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
    public boolean show() {
        // With no ad or an expired one, this starts a load with showNow false and returns false;
        // the caller must call show again once the ad arrives.
        if (m_templateAd == null || m_templateAd.isExpired()) {
            load(false);
            Log.e(TAG, "显示失败，广告未加载成功！");
            return false;
        }
        super.show();
        // hide leaves the container INVISIBLE, so it must be made visible again before the ad
        // renders.
        m_bannerContainer.setVisibility(View.VISIBLE);
        // 显示信息流模版广告
        m_templateAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
            @Override
            public void onAdRenderFailed() {
                onFail(ACTION.SHOW, 0,"渲染失败");
                load(false);
            }

            @Override
            public void onError(MMAdError error) {
                onFail(ACTION.SHOW, error.errorCode, error.errorMessage);
                load(false);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdShow() {
                onDo(ACTION.SHOW);
            }

            @Override
            public void onAdClicked() {
                onDo(ACTION.CLICK);
                // A click requests a replacement ad in the background without showing it.
                load(false);
            }

            @Override
            public void onAdDismissed() {
                // Dismissal only reports CLOSE; unlike hide, it neither clears the container nor
                // reloads.
                onDo(ACTION.CLOSE);
            }
        });
        return true;
    }

    @Override
    public void hide() {
        super.hide();
        m_bannerContainer.removeAllViews();
        // INVISIBLE keeps the container's layout space; the next ad is then preloaded without
        // being shown.
        m_bannerContainer.setVisibility(View.INVISIBLE);
        load(false);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (m_templateAd != null) m_templateAd.destroy();
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    @Override
    public boolean refresh() {
        // Always returns true, even when a load is already running and the m_loading guard ignores
        // this call.
        load(true);
        return true;
    }

}
