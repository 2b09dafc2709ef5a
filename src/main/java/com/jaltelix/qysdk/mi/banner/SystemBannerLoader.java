/*
 * Loads banner ads through the mediation SDK's banner API, which draws into the container given to
 * setParentView, and queues loaded ads in m_adCache until show takes one. load keeps one request
 * outstanding at a time and retries every 2000 ms after a failure. show takes the oldest cached
 * ad, makes it current and displays it. The ad on screen is held in m_currentAd so that the next
 * load or destroy can tear it down. hide, refresh and a show with an empty cache all start a new
 * load.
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
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SystemBannerLoader extends BaseAdLoader implements IBannerLoader {
    private static final String TAG = "SystemBannerLoader";
    public static final String TYPE = "SystemBanner";

    private Activity m_activity = null;
    private MMAdBanner m_banner;
    private RelativeLayout m_bannerContainer = null;
    /**
     * A first-in, first-out queue of loaded ads: the load callback appends, and show removes from
     * the front.
     */
    private List<MMBannerAd> m_adCache = new ArrayList<>();

    private boolean m_loading = false;
    private MMBannerAd m_currentAd;
    private Timer m_timer;

    public SystemBannerLoader() {
        super(SystemBannerLoader.TYPE);
    }

    @Override
    public void setParentView(Activity activity, RelativeLayout bannerContainer) {
        if (m_activity != null) return;
        m_activity = activity;
        m_bannerContainer = bannerContainer;
    }

    @Override
    public void load(final boolean showNow) {
        // While a request is outstanding, further calls return here. The flag is cleared only in
        // the two listener callbacks.
        if (m_loading) return;
        m_loading = true;
        if (m_banner == null) {
            m_banner = new MMAdBanner(m_activity.getApplication(), m_codeId);
        }
        // Starting a load removes and destroys the ad currently on screen, so the banner stays
        // blank until the next show.
        if (m_currentAd != null) {
            m_bannerContainer.removeAllViews();
            m_currentAd.destroy();
            m_currentAd = null;
        }
        // 广告配置参数
        MMAdConfig adConfig = new MMAdConfig();
        // The container and activity are passed in the config so the SDK draws the banner there.
        // The view is requested at 600 by 90, with 640 by 320 images.
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 640;
        adConfig.imageHeight = 320;
        adConfig.viewWidth = 600;
        adConfig.viewHeight = 90;
        adConfig.setBannerContainer(m_bannerContainer);
        adConfig.setBannerActivity(m_activity);
        // 加载广告，失败后2秒重试
        m_banner.load(adConfig, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> list) {
                m_loading = false;
                Log.e(TAG, "广告Banner加载完成");
                Log.e(TAG, list != null ? "广告长度：" + list.size() : "广告为空！");
                if (list == null || list.size() <= 0) {
                    // A null or empty result goes to the error path with code 0, so it is reported
                    // and retried like any other failure.
                    onBannerAdLoadError(new MMAdError(0, "0", "广告长度为空"));
                    return;
                }
                // Only the first ad of the list is kept.
                m_adCache.add(list.get(0));
                onDo(IAdLoader.ACTION.LOAD);
                if (showNow) show();
            }

            @Override
            public void onBannerAdLoadError(MMAdError mmAdError) {
                m_loading = false;
                Log.d(TAG, "广告加载失败：" + mmAdError.errorCode + "  " + mmAdError.errorMessage);
                onFail(IAdLoader.ACTION.LOAD, mmAdError.errorCode, mmAdError.errorMessage);

                // Retries every 2000 ms until a load succeeds or the loader is destroyed. Each
                // retry runs on the loader's timer thread.
                if (m_timer == null) m_timer = new Timer();
                m_timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SystemBannerLoader.this.load(showNow);
                    }
                }, 2000);
            }
        });
    }

    @Override
    public boolean show() {
        // With nothing cached, a load starts without auto-show and show returns false, so the
        // caller must call show again.
        if (m_adCache.size() == 0) {
            load(false);
            return false;
        }
        super.show();
        // Removing the ad from the cache hands it to m_currentAd, which the next load or destroy
        // tears down.
        m_currentAd = m_adCache.remove(0);
        m_bannerContainer.setVisibility(View.VISIBLE);
        m_currentAd.show(new MMBannerAd.AdBannerActionListener() {
            @Override
            public void onAdShow() {
                onDo(IAdLoader.ACTION.SHOW);
            }

            @Override
            public void onAdClicked() {
                onDo(IAdLoader.ACTION.CLICK);
            }

            @Override
            public void onAdDismissed() {
                // Dismissal is only reported: the container stays visible and no reload starts
                // here.
                onDo(IAdLoader.ACTION.CLOSE);
            }

            @Override
            public void onAdRenderFail(int code, String msg) {
                onFail(IAdLoader.ACTION.SHOW, code, msg);
            }
        });

        return true;
    }

    @Override
    public String getCodeId() {
        return super.getCodeId();
    }

    @Override
    public void hide() {
        super.hide();
        m_bannerContainer.removeAllViews();
        m_bannerContainer.setVisibility(View.INVISIBLE);
        // Hiding clears the container and preloads the next ad for a later show.
        load(false);
    }

    @Override
    public boolean refresh() {
        // A refresh during an outstanding request is ignored by load, though this method still
        // returns true.
        load(true);
        return true;
    }

    @Override
    public void destroy() {
        // Destroys every queued ad, then the current one, and finally cancels the retry timer so
        // that no later load starts.
        while (m_adCache.size() > 0) {
            m_adCache.remove(0).destroy();
        }
        if (m_currentAd != null) {
            m_currentAd.destroy();
        }

        m_currentAd = null;
        m_banner = null;
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }
}
