/*
 * A single shared object loads and plays Xiaomi mediation reward videos. It reports outcomes to
 * the adapter from AdHelper and action numbers to YyManager. init creates the MMAdRewardVideo and
 * starts a load, and the loaded ad is held in mAd. The flags _loaded, _playing, _rewarded and
 * loadAdNow carry state between showAd and the SDK callbacks. If showAd is called with nothing
 * loaded, it sets loadAdNow and starts a load. The load callback then plays the video at once
 * instead of announcing it to the adapter.
 */
package com.jaltelix.qysdk.mi;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.valnetec.sdkyy.YyManager;
import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.ad.IRewardVideoManager;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class RewardVideoManagers implements IRewardVideoManager {
    /**
     * setValue is the main-thread setter of LiveData, so the load and shown callbacks that call it
     * must arrive on the main thread.
     */
    private MutableLiveData<MMRewardVideoAd> mAd=new MutableLiveData<>();

    private static final String TAG = "RewardVideoManager";
    private static RewardVideoManagers m_instance;
    private Activity m_activity;
    private MMAdRewardVideo mAdRewardVideo;

    /**
     * Set only by a showAd that found nothing loaded. It makes the next successful load play
     * straight away.
     */
    private boolean loadAdNow = false;
    private boolean _loaded = false;
    private boolean _playing = false;
    private boolean _rewarded = false;
    /**
     * The resolved id from the last load, reused when showAd has to load on demand.
     */
    private String lastCodeId;

    public static RewardVideoManagers getInstance() {
        if (m_instance == null) {
            m_instance = new RewardVideoManagers();
        }
        return m_instance;
    }

    @Override
    public void init(Activity activity, String codeId) {
        // Must run before loadAd, which uses both mAdRewardVideo and m_activity.
        mAdRewardVideo = new MMAdRewardVideo(activity.getApplicationContext(), codeId);
        m_activity = activity;
        loadAd(codeId);
    }


    @Override
    public void loadAd(String codeId) {
        codeId = AdHelper.getCodeId("video",codeId);
        lastCodeId = codeId;
        Log.e(TAG, "加载RewardVideo广告：" + codeId);
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        // Sends a reward of five named units and a fixed user id with each request, and passes the
        // activity as the host of the video.
        adConfig.rewardCount = 5;
        adConfig.rewardName = "金币";
        adConfig.userId = "test1234";
        adConfig.setRewardVideoActivity(m_activity);
        mAdRewardVideo.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {

            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                if (ad != null) {
                    Log.e(TAG, "请求视频广告成功.");
                    mAd.setValue(ad);
                    _loaded = true;
                    // A pending show request plays the video right away. In that case
                    // onVideoLoadedHandler and action 21 are skipped for this load.
                    if (loadAdNow) {
                        showAd();
                    }else{
                        AdHelper.getAdapter().onVideoLoadedHandler();
                        YyManager.getYy(m_activity).addAction(21);
                    }
                } else {
                    // A null ad is treated as a load error with code -100.
                    onRewardVideoAdLoadError(new MMAdError(-100));
                }

            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                Log.e(TAG, "视频加载错误，code:" + mmAdError.errorCode + "错误信息=" + mmAdError.errorMessage);
                YyManager.getYy(m_activity).addAction(22);
                AdHelper.getAdapter().onVideoErrorHandler();
            }
        });
        // Action 20 is recorded after the request has been issued, before its callback.
        YyManager.getYy(m_activity).addAction(20);
    }

    @Override
    public void showAd() {
        Log.e(TAG, "播放视频广告." + _loaded);
        // Clears any pending request, so a later load only plays at once if showAd asks again.
        loadAdNow = false;
        // Calls made while a video is playing are ignored.
        if (_playing) return;
        if (_loaded) {
            // Reset for each play, so onAdClosed can tell whether this video gave a reward.
            _rewarded = false;
            mAd.getValue().setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {

                @Override
                public void onAdShown(MMRewardVideoAd ad) {
                    // The shown ad is dropped from mAd, while _loaded stays true until a close,
                    // reward or error clears it.
                    mAd.setValue(null);
                    YyManager.getYy(m_activity).addAction(23);
                    Log.e(TAG, "视频开始播放.");
                    _playing = true;
                }

                @Override
                public void onAdClicked(MMRewardVideoAd ad) {
                    _playing = false;
                    YyManager.getYy(m_activity).addAction(24);
                    Log.e(TAG, "视频广告被点击");
                }

                @Override
                public void onAdError(MMRewardVideoAd ad, MMAdError mmAdError) {
                    YyManager.getYy(m_activity).addAction(22);
                    // The failed video is spent: the next showAd loads another, and the game hears
                    // of the failure as of a failed load.
                    _loaded = false;
                    _playing = false;
                    AdHelper.getAdapter().onVideoErrorHandler();
                }

                @Override
                public void onAdVideoComplete(MMRewardVideoAd ad) {
                    _playing = false;

                }

                @Override
                public void onAdClosed(MMRewardVideoAd ad) {
                    // onAdReward reports true to the adapter; closing reports false only when no
                    // reward came first, so each video ends with one report. Both clear _loaded
                    // and _playing.
                    _loaded = false;
                    _playing = false;
                    Log.e(TAG, "视频广告被关闭");
                    YyManager.getYy(m_activity).addAction(26);
                    if (!_rewarded) AdHelper.getAdapter().onVideoCloseHandler(false);
                }

                @Override
                public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {
                    _rewarded = true;
                    _loaded = false;
                    _playing = false;
                    Log.e(TAG, "视频广告播放完成.");
                    Log.e(TAG, "给用户发放奖励.");
                    YyManager.getYy(m_activity).addAction(25);
                    AdHelper.getAdapter().onVideoCloseHandler(true);
                }

                @Override
                public void onAdVideoSkipped(MMRewardVideoAd ad) {
                    _playing = false;
                }
            });
            mAd.getValue().showAd(m_activity);
            // Set right after showing, so a second showAd returns early even before onAdShown
            // arrives.
            _playing = true;
        } else {
            Log.e(TAG, "显示失败，rewardVideo广告未加载成功！");
            // Marks the request so the load started below plays once it succeeds.
            loadAdNow = true;
            loadAd(lastCodeId);
        }
    }
}
