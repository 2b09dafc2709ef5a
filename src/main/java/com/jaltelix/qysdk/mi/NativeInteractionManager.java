/*
 * A single shared object loads one Xiaomi mediation feed ad at a time. On request it renders that
 * ad as an overlay view inside the host FrameLayout given to init. init must come first: it sets
 * up the image loader and the MMAdFeed, and loads made earlier return without doing anything. The
 * loaded ad waits in mAd until showAd renders it. When the shown view is clicked or closed, it is
 * removed and a new load begins. Load and render failures retry on one shared Timer.
 */
package com.jaltelix.qysdk.mi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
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
import com.jaltelix.qysdk.ad.INativeInteractionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows one feed ad at a time. It inflates one of interstitialLayouts and adds it to the host
 * FrameLayout. Successive shows are at least 30 seconds apart.
 */
public class NativeInteractionManager implements INativeInteractionManager {
    @SuppressLint("StaticFieldLeak")
    private static NativeInteractionManager m_instance;
    /**
     * Time in milliseconds when the last show began, not when it ended. Its starting value of 0
     * lets the first show pass the gap check, because the current time minus 0 is far above 30000.
     */
    private long closeTime = 0;
    private Activity m_activity;
    private FrameLayout mFrameLayout;
    private MMFeedAd mAd;
    private MMAdFeed mmAdFeed;
    private String m_codeId;
    /**
     * Created lazily at first use. It is shared by load-error retries, the delayed close-button
     * reveal and render-error retries.
     */
    private Timer mTimer;


    /**
     * Starts as the seven landscape layouts. The field is static, so the portrait replacement made
     * by layoutInit stays for every later show.
     */
    private static int[] interstitialLayouts = new int[]{
            R.layout.native_new_interstitial_layout_landscape, R.layout.native_new_interstitial_layout_landscape1,
            R.layout.native_new_interstitial_layout_landscape2, R.layout.native_new_interstitial_layout_landscape3,
            R.layout.native_new_interstitial_layout_landscape4, R.layout.native_new_interstitial_layout_landscape_right_bottom
            , R.layout.native_new_interstitial_layout_landscape_small};
    private static final String TAG = "NativeInteraction";

    public static NativeInteractionManager getInstance() {
        if (m_instance == null) {
            m_instance = new NativeInteractionManager();
        }
        return m_instance;
    }

    @Override
    public void init(Activity activity, FrameLayout frameLayout, String codeId) {
        m_activity = activity;
        // The id is resolved through AdHelper under the "native" key. That resolved id builds the
        // MMAdFeed and is what later reloads pass along.
        m_codeId = AdHelper.getCodeId("native",codeId);
        mFrameLayout = frameLayout;
        // ImageLoader must be initialised before showImage calls displayImage on it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(m_activity));
        mmAdFeed = new MMAdFeed(m_activity.getApplicationContext(), m_codeId);
        loadAd(m_codeId);
        // The layout list is read only in showAd, so setting it after the load has started is in
        // time for any show.
        layoutInit();
    }

    /**
     * Orientation is read once, when init runs. Rotating the device later does not change the
     * layout list.
     */
    private void layoutInit(){
        if (m_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            interstitialLayouts = new int[]{R.layout.native_new_interstitial_layout, R.layout.native_new_interstitial_layout1,
                    R.layout.native_new_interstitial_layout2, R.layout.native_new_interstitial_layout3,
                    R.layout.native_new_interstitial_layout4};
        }
    }


    @Override
    public void loadAd(String codeId) {
        // Storing the id here lets the timer retries and the reloads after click or close repeat
        // the same request.
        m_codeId = codeId;
        Log.e(TAG, "加载插屏广告:" + codeId);
        // Guards against calls made before init has created the feed loader.
        if (mmAdFeed == null) {
            Log.e(TAG, "未加载....广告未初始化");
            return;
        }
        AdHelper.getCodeId("native",codeId);
        YyManager.getYy(m_activity).addAction(30);
        MMAdConfig adConfig = new MMAdConfig();
        // Requests a single ad with a 240 by 240 image. Only that first ad is ever used.
        adConfig.imageWidth = 240;
        adConfig.imageHeight = 240;
        adConfig.adCount = 1;
        mmAdFeed.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> ads) {
                // A null or empty list goes through the error path with code -100, so it also
                // records action 32 and schedules a retry.
                if (ads == null || ads.size() == 0) onFeedAdLoadError(new MMAdError(-100));
                else {
                    // Replaces any earlier ad that was loaded but never shown.
                    mAd = ads.get(0);
                    Log.e(TAG, "插屏广告加载成功");
                    YyManager.getYy(m_activity).addAction(31);
                }

            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                Log.e(TAG, "插屏广告加载失败" + mmAdError.toString());
                YyManager.getYy(m_activity).addAction(32);
                // Retries after 2 s on the manager's timer, so this loadAd runs off the UI thread.
                // Every failure schedules another retry, and this repeats until a load succeeds.
                if (mTimer == null) mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                       loadAd(m_codeId);
                    }
                }, 2000);
            }
        });
    }

    @Override
        public void showAd(final int closeFlag) {
        // -1 tells the two-argument showAd to pick a layout at random.
        showAd(closeFlag, -1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void showAd(final int closeFlag,double layoutIndex) {
        Log.e(TAG, "展示插屏广告");
        // Example: if the last show began at 100000 ms, a call at 129000 gives 29000, which is at
        // most 30000, so it returns. A call at 130001 gives 30001 and goes on.
        if (System.currentTimeMillis() - closeTime <= 30000) {
            Log.e(TAG, "插屏广告应该间隔30秒");
            return;
        }
        // A missing or expired ad goes to the else branch, which reloads instead of showing
        // anything.
        if (mAd != null && !mAd.isExpired()) {
            // Stamped before any view work, so a show that fails later still blocks the next 30
            // seconds.
            closeTime = System.currentTimeMillis();
            LayoutInflater inflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // -1 picks a random index: Math.random()*5 lies in [0,5) and truncates to 0–4. Any
            // other value is truncated, so 2.7 becomes 2. It must stay below the length of
            // interstitialLayouts (7 landscape, 5 portrait) or inflate throws.
            int k = (int) (layoutIndex==-1?Math.random() * 5:layoutIndex) ;
            final View view = inflater.inflate(interstitialLayouts[k], null, false);
            AQuery aQuery = new AQuery(view);
            mFrameLayout.addView(view);
            // A closeFlag of 0 hides native_close. right_close_button is hidden in every case and
            // is revealed by the timer two seconds later.
            if (closeFlag == 0) {
                view.findViewById(R.id.native_close).setVisibility(View.INVISIBLE);
            }
            view.findViewById(R.id.right_close_button).setVisibility(View.INVISIBLE);
            RelativeLayout relativeLayout = view.findViewById(R.id.native_layout);
            // The native_layout container is the click area passed to registerView, and
            // clickExpectsDownload holds the native_but button.
            List<View> clickExpects = new ArrayList<>();
            clickExpects.add(relativeLayout);
            List<View> clickExpectsDownload = new ArrayList<>();
            clickExpectsDownload.add(view.findViewById(R.id.native_but));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);

            // Closing removes this overlay, records action 36 and starts the next load from the UI
            // thread.
            aQuery.id(R.id.right_close_button).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    mFrameLayout.removeView(view);
                    YyManager.getYy(m_activity).addAction(36);
                    m_activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAd(m_codeId);
                        }
                    });
                }
            });
            // The icon shows the first URL in the ad's image list, loaded through ImageLoader.
            showImage(mAd.getImageList().get(0).getUrl(), view.findViewById(R.id.native_icon));
            if (mAd.getAdLogo() != null) {
                ImageView adLogo = view.findViewById(R.id.native_ad);
                adLogo.setImageBitmap(mAd.getAdLogo());
            }
            // Falls back to fixed text when the ad gives no title, and to an empty string when it
            // gives no description.
            aQuery.id(R.id.apptitle).text(mAd.getTitle()==null?"更多精彩":mAd.getTitle());
            aQuery.id(R.id.appdesc).text(mAd.getDescription()==null?"":mAd.getDescription());

            // The call-to-action label falls back to fixed text when the ad's text is null or
            // empty.
            String button =mAd.getCTAText()==null|| "".equals(mAd.getCTAText())?"立即下载":mAd.getCTAText();
            aQuery.id(R.id.native_but).text(button);
            if (mTimer == null) mTimer = new Timer();
            // The task runs on the Timer's thread, so the view change is posted to the UI thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    m_activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.right_close_button).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }, 2000);
            // Hands the views to the SDK for impression and click tracking. Its callbacks record
            // actions and start reloads.
            mAd.registerView(m_activity, relativeLayout, relativeLayout, clickExpects, clickExpectsDownload,
                    params, new MMFeedAd.FeedAdInteractionListener() {

                        @Override
                        public void onAdShown(MMFeedAd mmFeedAd) {
                            YyManager.getYy(m_activity).addAction(33);
                        }

                        @Override
                        public void onAdClicked(MMFeedAd mmFeedAd) {
                            Log.e(TAG, "插屏广告点击");
                            // A click removes the overlay at once and loads a replacement, the
                            // same as the close button.
                            mFrameLayout.removeView(view);
                            YyManager.getYy(m_activity).addAction(34);
                            m_activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadAd(m_codeId);
                                }
                            });
                        }

                        @Override
                        public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                            Log.e(TAG, "插屏广告加载失败" + mmAdError.toString());
                            YyManager.getYy(m_activity).addAction(32);
                            // Retries after 3 seconds. Unlike the load-error retry, this one runs
                            // loadAd on the UI thread. The overlay stays in the frame.
                            if (mTimer == null) mTimer = new Timer();
                            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    m_activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadAd(m_codeId);
                                        }
                                    });

                                }
                            }, 3000);
                        }
                    }, null);

        } else {
            Log.e(TAG, "显示失败，插屏广告未加载成功！");
            // Nothing is shown on this call; the ad is only reloaded for a later showAd.
            loadAd(m_codeId);
        }
    }

    /**
     * Loads the image from the URL into the view through the ImageLoader that init set up.
     */
    private void showImage(String imgUrl, ImageView advImage) {
        ImageLoader.getInstance().displayImage(imgUrl, advImage);
    }
}
