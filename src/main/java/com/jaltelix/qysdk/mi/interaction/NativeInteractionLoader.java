/*
 * Shows a native feed ad as a custom interstitial, inflated from app layouts into a FrameLayout.
 * setParentView must run first; it picks the layout table from the activity's orientation and
 * initialises the shared image loader. load destroys any held ad, requests one 240 by 240 ad and
 * retries every 2 s on failure, calling show(false) on success when showNow is set. show inflates
 * the layout selected by the loader data's style type, fills text, icon and logo, registers click
 * areas with the SDK and wires the close button to hide. hide removes the view, drops the ad and
 * preloads the next one.
 */
package com.jaltelix.qysdk.mi.interaction;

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
import com.jaltelix.qysdk.ad.data.InteractionGroupData;
import com.jaltelix.qysdk.ad.data.InteractionLoaderData;
import com.jaltelix.qysdk.ad.loader.BaseAdLoader;
import com.jaltelix.qysdk.ad.loader.IAdLoader;
import com.jaltelix.qysdk.ad.loader.IInteractionLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class NativeInteractionLoader extends BaseAdLoader implements IInteractionLoader {
    static private final String TAG = "NativeInteractionLoader";
    static public final String TYPE = "NativeInteraction";

    private Activity m_activity = null;
    private FrameLayout m_adRoot = null;
    /**
     * The ad ready to show; null makes canShow false and makes show start a load instead.
     */
    private MMFeedAd m_feedAd;
    private MMAdFeed m_adFeed;
    /**
     * Read only when show gets mistakeTouch true, so setHubData must have run before such a call.
     */
    private InteractionGroupData m_groupData;
    private boolean m_loading = false;
    /**
     * The view currently added to m_adRoot; it is removed before each new inflate and in hide.
     */
    private View m_view;
    private Timer m_timer;
    /**
     * Indexed by the style type from the loader data; this default landscape table has seven
     * entries, and the portrait one has five.
     */
    private int[] interstitialLayouts = {
        R.layout.native_new_interstitial_layout_landscape,
        R.layout.native_new_interstitial_layout_landscape1,
        R.layout.native_new_interstitial_layout_landscape2,
        R.layout.native_new_interstitial_layout_landscape3,
        R.layout.native_new_interstitial_layout_landscape4,
        R.layout.native_new_interstitial_layout_landscape_right_bottom,
        R.layout.native_new_interstitial_layout_landscape_small
    };

    /**
     * Replaces this loader's table with the five portrait layouts. It runs only on the first
     * setParentView, so the orientation of that activity decides the table.
     */
    private void layoutInit () {
        if (m_activity.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        interstitialLayouts = new int[] {
                R.layout.native_new_interstitial_layout,
                R.layout.native_new_interstitial_layout1,
                R.layout.native_new_interstitial_layout2,
                R.layout.native_new_interstitial_layout3,
                R.layout.native_new_interstitial_layout4
        };
    }

    public NativeInteractionLoader() {
        super(TYPE);
    }

    @Override
    public boolean canShow() {
        return m_feedAd != null;
    }

    @Override
    public void setHubData(InteractionGroupData data) {
        m_groupData = data;
    }

    @Override
    public void setParentView(Activity activity, FrameLayout parent) {
        if (m_activity != null) return;
        m_activity = activity;
        m_adRoot = parent;
        layoutInit();
        // Initialises the global image-loader singleton that showImage uses; the guard above makes
        // this run once per loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(m_activity));
    }

    @Override
    public void load(final boolean showNow) {
        if (m_loading) return;
        super.load(showNow);
        if (m_adFeed == null) m_adFeed = new MMAdFeed(m_activity.getApplicationContext(), m_codeId);
        // The previous ad is destroyed before the new request and dropped, so canShow() is false
        // until a new ad arrives.
        if (m_feedAd != null) {
            m_feedAd.destroy();
            m_feedAd = null;
        }
        m_loading = true;
        // 构造信息流加载参数 MMAdConfig，并设置参数
        final MMAdConfig adConfig = new MMAdConfig();
        // One ad with a square 240 by 240 image is requested.
        adConfig.imageWidth = 240;
        adConfig.imageHeight = 240;
        adConfig.adCount = 1;
        m_adFeed.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> ads) {
                m_loading = false;
                // A null or empty result goes through the error callback as code -100, so it is
                // reported and retried like a real failure.
                if (ads == null || ads.size() == 0) {
                    onFeedAdLoadError(new MMAdError(-100));
                    return;
                }

                m_feedAd = ads.get(0);
                onDo(ACTION.LOAD);
                if (showNow) show(false);
            }

            @Override
            public void onFeedAdLoadError(MMAdError error) {
                m_loading = false;
                // The report joins the external error code and the message with " -- ".
                onFail(ACTION.LOAD, error.errorCode, error.externalErrorCode + " -- " + error.errorMessage);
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
        // With no ad, a load without showNow starts and false is returned; show must be called
        // again after the ad arrives.
        if (m_feedAd == null) {
            load(false);
            return false;
        }
        // Removing the previous view keeps repeated show calls from stacking layouts in the root.
        if (m_view != null) {
            m_adRoot.removeView(m_view);
        }
        // Only expiry is left to check here; an expired ad goes to the else branch, whose load
        // destroys it before requesting a new one unless a load is already running.
        if (m_feedAd != null && !m_feedAd.isExpired()) {
            LayoutInflater inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // styleType must parse as an int or this throws NumberFormatException. Out-of-range
            // values fall back to index 0; for example, 6 in portrait uses interstitialLayouts[0].
            int layoutId = Integer.parseInt(getData().styleType());
            m_view = inflater.inflate(
                    layoutId >= 0 && layoutId < interstitialLayouts.length ? interstitialLayouts[layoutId] : interstitialLayouts[0],
                    null, false
            );
            m_adRoot.addView(m_view);
            this.updateStyle(m_adRoot, m_view);
            // The layout's own native_close is hidden, and right_close_button serves as the close
            // control.
            m_view.findViewById(R.id.native_close).setVisibility(View.INVISIBLE);
            m_view.findViewById(R.id.right_close_button).setVisibility(View.VISIBLE);
            final AQuery q = new AQuery(m_view);
            final RelativeLayout layout = m_view.findViewById(R.id.native_layout);

            // The native layout is always an ad click area; the close button and the whole view
            // are added only when the caller asks for mistake touches and the group data allows
            // them.
            List<View> clickable = new ArrayList<>();
            clickable.add(layout);
            if (mistakeTouch && m_groupData.mistakeTouchAble()) {
                clickable.add(m_view.findViewById(R.id.right_close_button));
                clickable.add(m_view);
            }
            List<View> downLoadViewList = new ArrayList<>();
            // native_but is handed to the SDK as the download view.
            downLoadViewList.add(m_view.findViewById(R.id.native_but));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
            // Closing reports CLOSE and then calls hide, which drops this ad and preloads the next
            // one.
            q.id(R.id.right_close_button).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDo(ACTION.CLOSE);
                    hide();
                }
            });
            // The first image in the ad's image list becomes the icon, so an ad with an empty
            // image list makes this throw.
            showImage(m_feedAd.getImageList().get(0).getUrl(), m_view.findViewById(R.id.native_icon));
            // 设置广告logo图片
            if (m_feedAd.getAdLogo() != null) {
                ((ImageView) m_view.findViewById(R.id.native_ad)).setImageBitmap(m_feedAd.getAdLogo());
            }
            // The title is preferred, then the description, then the fixed fallback text; the
            // chosen string fills both the title and the description views.
            String desc = m_feedAd.getTitle();
            if (desc == null) {
                desc = m_feedAd.getDescription();
            }
            if (desc == null) {
                desc = "好魔性啊，来尝试下？";
            }
            q.id(R.id.apptitle).text(desc);
            q.id(R.id.appdesc).text(desc);
            String buttonText = m_feedAd.getCTAText();
            // A missing call-to-action text falls back to a fixed label.
            q.id(R.id.native_but).text(buttonText == null ? "立即下载" : m_feedAd.getCTAText());
            // After 2000 ms the close button is set visible again; TimerTask runs on the timer
            // thread, so the change is posted with runOnUiThread, and it acts on whichever view
            // m_view holds by then.
            if (m_timer == null) m_timer = new Timer();
            m_timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    m_activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_view.findViewById(R.id.right_close_button).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }, 2000);
            // The native layout is passed in both view positions, together with the click and
            // download lists built above; the callbacks turn impressions, clicks and errors into
            // onDo and onFail reports.
            m_feedAd.registerView(m_activity, layout, layout, clickable, downLoadViewList, layoutParams, new MMFeedAd.FeedAdInteractionListener() {
                @Override
                public void onAdShown(MMFeedAd adData) {
                    onDo(ACTION.SHOW);
                }

                @Override
                public void onAdClicked(MMFeedAd adData) {
                    Log.e(TAG, "自定义广告点击");
                    // The click is reported, then hide removes the view and preloads, then CLOSE
                    // is reported, so every click ends the interstitial.
                    onDo(ACTION.CLICK);
                    hide();
                    onDo(ACTION.CLOSE);
                }

                @Override
                public void onAdError(MMFeedAd ad, MMAdError error) {
                    Log.e(TAG, "自定义广告加载失败" + error.toString());
                    // A show error is reported, then a load without showNow replaces the ad,
                    // destroying the current one unless a load is already running.
                    onFail(ACTION.SHOW, error.errorCode, error.errorMessage);
                    load(false);
                }
            }, null);
            // super.show runs only once the view is built and registered; the early-return paths
            // never reach it.
            super.show();
            return true;
        } else {
            load(false);
            Log.e(TAG, "显示失败，广告未加载成功！");
            return false;
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (m_adRoot != null) {
            m_adRoot.removeView(m_view);
        }
        // Dropping the ad makes canShow false until the next load succeeds.
        m_feedAd = null;
        load(false);
    }

    @Override
    public void destroy() {
        if (m_feedAd != null) m_feedAd.destroy();
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        super.destroy();
    }

    private void showImage(String url, ImageView image) {
        ImageLoader.getInstance().displayImage(url, image);
    }

    @Override
    public InteractionLoaderData getData() {
        // m_loadData must hold an InteractionLoaderData, or this cast throws ClassCastException.
        return (InteractionLoaderData) m_loadData;
    }
}
