/*
 * Singleton that shows one banner through the mediation SDK's MMAdBanner. init inflates the banner
 * layout into the given frame, hides the container, wires the privacy link and starts the first
 * load. init must run before the other methods, which use the activity and container it sets.
 * loadAd requests a fresh banner into the container. showAdAndRefresh shows the loaded banner or
 * reloads for another id, and hideAdAndLoadNext hides it and loads again. The methods share a
 * loading flag, a show flag and two timestamps that gate how often a banner can be shown.
 */
package com.jaltelix.qysdk.mi;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.caoque.cqsdk.R;
import com.valnetec.sdkyy.YyManager;
import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.ad.IBannerManager;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

public class BannerManager implements IBannerManager {
    private static final String TAG = "BannerManager";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BannerManager m_instance = null;
    private Activity m_activity;
    private MMAdBanner m_banner;
    private RelativeLayout m_bannerContainer = null;
    /**
     * Set when a show request finds a loaded banner and cleared by hideAdAndLoadNext; if a load
     * finishes while it is true, the new banner is shown at once.
     */
    private Boolean mIsBannerOnShow = false;
    /**
     * Set when the banner is dismissed; show calls within 40000 ms of it return early.
     */
    private long closeTime = 0;
    private MMBannerAd m_bannerAd;
    /**
     * Stops a second load while one is pending; it is cleared only in the two load callbacks.
     */
    private boolean loading = false;
    /**
     * Time of the last showAdAndRefresh call that got past the 1500 ms check.
     */
    private long callTime = 0;
    private String m_codeId;

    public static BannerManager getInstance() {
        if (m_instance == null) {
            m_instance = new BannerManager();
        }
        return m_instance;
    }

    @Override
    public void init(final Activity activity, final FrameLayout frameLayout, String codeId) {
        m_activity = activity;
        // m_codeId holds the resolved id, so the loadAd call below finds it equal, and the banner
        // object is created there only because m_banner is still null.
        m_codeId = AdHelper.getCodeId("banner", codeId);

        View bannerLayout = LayoutInflater.from(m_activity).inflate(R.layout.activity_banner, null);
        frameLayout.addView(bannerLayout);

        // The container is looked up through the activity, so this only works after the inflated
        // layout has been added to the frame above.
        m_bannerContainer = m_activity.findViewById(R.id.banner_container);

        mIsBannerOnShow = false;

        m_bannerContainer.setVisibility(View.GONE);

        // These window flags let the activity show over the lock screen and turn the screen on.
        m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);


        AQuery query = new AQuery(bannerLayout);
        // Tapping the ysxy view opens the privacy policy over the same frame, on the UI thread.
        m_activity.findViewById(R.id.ysxy).setClickable(true);
        query.id(R.id.ysxy).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "点击用户隐私协议");
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdHelper.showPrivacyPolicy(m_activity, frameLayout, true);
                    }
                });
            }
        });

        loadAd(m_codeId);
    }

    @Override
    public void loadAd(String codeId) {
        // A call made while a load is pending returns without queueing, so the id it asked for is
        // dropped.
        if (loading) return;
        loading = true;

        String realCodeId = AdHelper.getCodeId("banner", codeId);
        Log.e(TAG, "加载Banner广告：" + realCodeId);

        // The MMAdBanner is made for one resolved code id, and made again when another id is
        // asked for.
        if (m_banner == null || !realCodeId.equals(m_codeId)) {
            m_codeId = realCodeId;
            m_banner = new MMAdBanner(m_activity.getApplication(), realCodeId);
        }

        // The old banner is destroyed and the container emptied before the new load, so the
        // container holds only the new ad's views.
        if (m_bannerAd != null) {
            m_bannerAd.destroy();
            m_bannerAd = null;
        }

        m_bannerContainer.removeAllViews();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;

        // Requests 640x320 images for a 600x90 banner view.
        adConfig.imageWidth = 640;
        adConfig.imageHeight = 320;
        adConfig.viewWidth = 600;
        adConfig.viewHeight = 90;

        adConfig.setBannerContainer(m_bannerContainer);
        adConfig.setBannerActivity(m_activity);


        m_banner.load(adConfig, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> ads) {
                loading = false;
                Log.e(TAG, "广告Banner加载完成");
                Log.e(TAG, ads != null ? "广告长度：" + ads.size() : "广告为空！");

                if (ads != null && ads.size() > 0) {
                    m_bannerAd = ads.get(0);

                    // A banner arriving while one is marked showing is shown at once. Only the
                    // 1500 ms gate on the script's calls is lifted for it; the dismissal gate holds.
                    if (mIsBannerOnShow) {
                        if (System.currentTimeMillis() - closeTime <= 40000L) {
                            Log.e(TAG, "插屏广告应该间隔30秒");
                        }
                        callTime = 0;
                        showAdAndRefresh("");
                    }
                }

                // Recorded on every success callback, even when the list is empty.
                YyManager.getYy(m_activity).addAction(11);
            }

            @Override
            public void onBannerAdLoadError(MMAdError error) {
                loading = false;

                Log.d(TAG, "广告加载失败：" + error.errorCode + "  " + error.errorMessage);
                YyManager.getYy(m_activity).addAction(12);
            }
        });

        // Recorded when the request is sent, before either callback runs.
        YyManager.getYy(m_activity).addAction(10);
    }

    @Override
    public void showAdAndRefresh(String codeId) {
        // Example: a call at t=10000 sets callTime; a call at 11000 returns, and one at 11600
        // passes. callTime is updated before the dismissal check, so a call blocked there still
        // restarts the 1500 ms window.
        if (System.currentTimeMillis() - callTime < 1500) {
            return;
        }
        callTime = System.currentTimeMillis();

        String realCodeId = AdHelper.getCodeId("banner", codeId);
        Log.e(TAG, "刷新Banner广告：" + realCodeId);

        // Example: after a dismissal at t=0, a call at 30000 returns here and one at 41000 goes
        // on.
        if (System.currentTimeMillis() - closeTime <= 40000L) {
            Log.e(TAG, "插屏广告应该间隔30秒");
            return;
        }

        // With no banner loaded, nothing happens and the show flag is left as it was, so the next
        // load will not show by itself unless the flag was already set.
        if (m_bannerAd != null) {
            mIsBannerOnShow = true;

            // An empty id shows the current banner. Any other id hides the container and loads for
            // that id; because the show flag is already true, a successful load calls
            // showAdAndRefresh("") and the new banner appears.
            if (realCodeId.equals("")) {
                m_bannerContainer.setVisibility(View.VISIBLE);
                m_bannerAd.show(new MMBannerAd.AdBannerActionListener() {
                    @Override
                    public void onAdShow() {
                        YyManager.getYy(m_activity).addAction(13);
                    }

                    @Override
                    public void onAdRenderFail(int i, String s) {

                    }

                    @Override
                    public void onAdClicked() {
                        YyManager.getYy(m_activity).addAction(14);
                    }

                    @Override
                    public void onAdDismissed() {
                        // A dismissal starts the 40000 ms gate checked by showAdAndRefresh.
                        closeTime = System.currentTimeMillis();
                        YyManager.getYy(m_activity).addAction(16);
                    }
                });
            } else {
                m_bannerContainer.setVisibility(View.GONE);
                loadAd(realCodeId);
            }
        }
    }

    @Override
    public void hideAdAndLoadNext(final String codeId) {
        // Does nothing before init has created the container.
        if (m_bannerContainer != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "隐藏Banner广告");
                    // Clearing the flag means the load started next completes without showing its
                    // banner.
                    mIsBannerOnShow = false;
                    m_bannerContainer.setVisibility(View.GONE);

                    loadAd(codeId);
                }
            });
        }
    }
}
