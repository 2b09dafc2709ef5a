/*
 * Singleton that shows native feed ads in custom layouts over a frame layout. init must run first:
 * it stores the activity and frame and sets up the image loader that showAd uses. loadAd fetches
 * one feed ad per resolved code id and caches it until it is shown or expires, retrying failures
 * on a timer with a growing delay. showAd inflates a layout, fills it from the cached ad,
 * registers it with the SDK and shows the close button after 2 s. Closing, clicking and hideAd
 * each remove the view and start a reload. closeTime limits shows to one every 36000 ms.
 */
package com.jaltelix.qysdk.mi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.caoque.cqsdk.R;
import com.valnetec.sdkyy.YyManager;
import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.ad.ICustomAdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CustomAdManager implements ICustomAdManager {
    private static final String TAG = "CustomAdManager";
    @SuppressLint("StaticFieldLeak")
    private static CustomAdManager mInstance;
    private Activity mActivity;
    private FrameLayout mFrameLayout;
    /**
     * The two built-in layouts, picked by showAd when layoutSet is small: -1 and 0 give the first,
     * 1 gives the second.
     */
    private static int[] mLayout = {R.layout.native_new_interstitial_layout_landscape_right_bottom, R.layout.native_new_interstitial_layout_landscape_small};

    /**
     * One feed loader per resolved code id, reused for every later load of that id.
     */
    private Map<String, MMAdFeed> mAdFeedMap = new HashMap<>();
    /**
     * Loaded ads that have not been shown yet; an entry is removed when its ad is shown or
     * clicked.
     */
    private Map<String, MMFeedAd> mAdMap = new HashMap<>();
    /**
     * The inflated view now in the frame, keyed by the id passed to showAd.
     */
    private Map<String, View> mViewMap = new HashMap<>();
    /**
     * Set on each show and close; showAd calls within 36000 ms of it return early.
     */
    private long closeTime = 0;
    private Timer mTimer;

    /**
     * Counts failed loads across all ids and no method here resets it, so each retry waits one
     * second longer than the last.
     */
    private long tryTimes = 0;

    public static CustomAdManager getInstance() {
        if (mInstance == null) {
            mInstance = new CustomAdManager();
        }
        return mInstance;
    }

    @Override
    public void init(Activity activity, FrameLayout frameLayout) {
        mActivity = activity;
        mFrameLayout = frameLayout;

        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(mActivity);
        // ImageLoader must be initialised before showImage calls displayImage, which is another
        // reason init must come before showAd.
        ImageLoader.getInstance().init(configuration);
    }

    @Override
    public void loadAd(final String codeId) {
        Log.e(TAG, "加载自定义广告。" + codeId);
        final String finalCodeId = AdHelper.getCodeId("native", codeId);
        // The feed loader is created only once per resolved id.
        MMAdFeed adFeed = mAdFeedMap.get(finalCodeId);
        if (adFeed == null) {
            adFeed = new MMAdFeed(mActivity.getApplicationContext(), finalCodeId);
            mAdFeedMap.put(finalCodeId, adFeed);
        }

        // A cached ad that is still valid ends the call; an expired one is replaced by a new load.
        if (mAdMap.get(finalCodeId) != null) {
            if (!mAdMap.get(finalCodeId).isExpired()) return;
        }

        YyManager.getYy(mActivity).addAction(30);


        MMAdConfig adConfig = new MMAdConfig();
        // 单位为像素px
        adConfig.imageWidth = 240;
        adConfig.imageHeight = 240;
        // 设置单次请求的广告个数
        adConfig.adCount = 1;

        adFeed.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                if (list == null || list.size() == 0) {
                    // An empty result goes through the error path, so it is retried like any other
                    // failure.
                    onFeedAdLoadError(new MMAdError(-100));
                    return;
                }

                // 请求成功 在这里记录我们的广告信息，等待合适的时机进行展示
                MMFeedAd ad = list.get(0);
                mAdMap.put(finalCodeId, ad);

                Log.e(TAG, "自定义广告加载成功， codeID:" + finalCodeId);
                YyManager.getYy(mActivity).addAction(31);
            }

            @Override
            public void onFeedAdLoadError(MMAdError error) {
                Log.e(TAG, "自定义广告加载失败" + error.toString());
                YyManager.getYy(mActivity).addAction(32);

                // The retry waits on the manager's timer and then runs on the UI thread, like
                // every other use of the maps.
                if (mTimer == null) mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(finalCodeId);
                            }
                        });
                    }
                }, tryTimes*1000+2000);
                tryTimes++;
            }
        });
    }

    @Override
    public void showAd(int closeSet, final double layoutSet, final String codeId) {
        Log.e(TAG, "展示自定义广告");
        // Example: after a close at t=0, a call at 20000 returns and one at 37000 goes on.
        if (System.currentTimeMillis() - closeTime <= 36000L) {
            Log.e(TAG, "自定义广告应该关闭后间隔30秒");
            return;
        }

        // Removing an old view for this id also restarts the gate, even when the show then fails
        // for lack of an ad.
        final View pView = mViewMap.get(codeId);
        if (pView != null) {
            closeTime = System.currentTimeMillis();
            mFrameLayout.removeView(pView);
        }

        final MMFeedAd ad = mAdMap.get(codeId);
        // A missing or expired ad starts a load and returns, so the caller must call showAd again
        // later.
        if (ad == null) {
            loadAd(codeId);

            Log.e(TAG, "显示失败，custom广告未加载成功！");

            return;
        }
        if (ad.isExpired()) {
            loadAd(codeId);

            Log.e(TAG, "显示失败，custom广告未加载成功！");

            return;
        }
        closeTime = System.currentTimeMillis();
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int layoutID;
        // A layoutSet above 20 is used directly as a layout resource id. Otherwise it is truncated
        // to an index into mLayout, with -1 mapped to 0; for example 1.0 picks the second layout.
        if (layoutSet > 20) {
            layoutID = (int) layoutSet;
        } else {
            int layoutIndex = layoutSet == -1 ? 0 : (int) layoutSet;
            layoutID = mLayout[layoutIndex];
        }

        final View view = layoutInflater.inflate(layoutID, null, false);
        mViewMap.put(codeId, view);
        mFrameLayout.addView(view);

        AQuery aQuery = new AQuery(view);

        // The privacy link is wired only when the chosen layout contains a ysxy view.
        if (aQuery.id(R.id.ysxy).getView() != null) {
            mActivity.findViewById(R.id.ysxy).setClickable(true);
            aQuery.id(R.id.ysxy).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e(TAG, "点击用户隐私协议");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdHelper.showPrivacyPolicy(mActivity, mFrameLayout, true);
                        }
                    });
                }
            });
        }

        // closeSet 0 hides native_close. right_close_button always starts hidden, and the timer
        // below shows it after 2000 ms.
        if (closeSet == 0) {
            view.findViewById(R.id.native_close).setVisibility(View.INVISIBLE);
        }
        view.findViewById(R.id.right_close_button).setVisibility(View.INVISIBLE);

        // 必选，广告的主体容器 例如，如果feed是大图，那么传入feed的原生图片容器
        RelativeLayout nativeLayout = view.findViewById(R.id.native_layout);
        List<View> creativeViewList = new ArrayList<View>();
        creativeViewList.add(nativeLayout);
        List<View> clickableViewList = new ArrayList<View>();
        clickableViewList.add(view.findViewById(R.id.native_but));
        // Zero-size layout params are passed to registerView.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(0, 0);

        // Closing removes the view, starts the 36000 ms gate, records the close and loads the next
        // ad for the same id.
        aQuery.id(R.id.right_close_button).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFrameLayout.removeView(view);
                mViewMap.remove(codeId);

                closeTime = System.currentTimeMillis();
                YyManager.getYy(mActivity).addAction(36);
                loadAd(codeId);
            }
        });

        /************************* 开始渲染广告 **************************/
        // 可选，渲染图标
        showImage(ad.getImageList().get(0).getUrl(), view.findViewById(R.id.native_icon));

        // 可选，渲染adLogo
        if (ad.getAdLogo() != null) {
            ImageView adLogoIV = view.findViewById(R.id.native_ad);
            adLogoIV.setImageBitmap(ad.getAdLogo());
        }

        // 可选，渲染广告标题
        aQuery.id(R.id.apptitle).text(ad.getTitle() != null ? ad.getTitle() : "");

        // 可选，渲染广告描述
        aQuery.id(R.id.appdesc).text(ad.getDescription() != null ? ad.getDescription() : "");

        // 可选，渲染CTA文本
        aQuery.id(R.id.native_but).text(ad.getCTAText());

        // The timer is shared with load retries; its task runs on the timer thread, so the
        // visibility change is posted to the UI thread.
        if (mTimer == null) mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.findViewById(R.id.right_close_button).setVisibility(View.VISIBLE);
                    }
                });

            }
        }, 2000);

        ad.registerView(mActivity, nativeLayout, nativeLayout, creativeViewList, clickableViewList, param, new MMFeedAd.FeedAdInteractionListener() {
            @Override
            public void onAdShown(MMFeedAd mmFeedAd) {
                YyManager.getYy(mActivity).addAction(33);

                // Once shown, the cached ad is dropped so the next show needs a new load; the view
                // stays until it is closed, clicked or hidden.
                mAdMap.remove(codeId);
            }

            @Override
            public void onAdClicked(MMFeedAd ad) {
                Log.e(TAG, "自定义广告点击");

                // A click removes the view and reloads, but it does not touch closeTime.
                mViewMap.remove(codeId);
                mFrameLayout.removeView(view);
                YyManager.getYy(mActivity).addAction(34);

                mAdMap.remove(codeId);

                loadAd(codeId);
            }

            @Override
            public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                Log.e(TAG, "自定义广告加载失败" + mmAdError.toString());
                YyManager.getYy(mActivity).addAction(32);
                // A render error starts a reload but leaves the view in the frame.
                loadAd(codeId);
            }
        }, null);
    }

    @Override
    public void hideAd(String codeId) {
        final View view = mViewMap.get(codeId);
        // Does nothing when no view is recorded for this id. Otherwise it reloads, and loadAd
        // returns early if a valid ad is already cached.
        if (view == null) return;

        mViewMap.remove(codeId);
        mFrameLayout.removeView(view);

        loadAd(codeId);
    }

    private void showImage(String imageUrl, ImageView view) {
        ImageLoader.getInstance().displayImage(imageUrl, view);
    }
}
