/*
 * Loads one native feed ad through the mediation SDK and renders it as a banner, built from a
 * local layout, inside the container given to setParentView; setParentView must be called before
 * load. load requests a single ad and keeps it in m_feedAd. On failure or an empty result it
 * reports the failure and retries on a timer. show inflates the layout chosen by the load data's
 * style type, fills it from the ad and registers its views with the SDK. Hiding, closing, clicking
 * and a render error each call load again so that another ad is ready. destroy stops the retries.
 */
package com.jaltelix.qysdk.mi.banner;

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
import com.jaltelix.qysdk.ad.data.BannerLoaderData;
import com.jaltelix.qysdk.ad.loader.BaseAdLoader;
import com.jaltelix.qysdk.ad.loader.IAdLoader;
import com.jaltelix.qysdk.ad.loader.IBannerLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NativeBannerLoader extends BaseAdLoader implements IBannerLoader {
    private static final String TAG = "NativeBannerLoader";
    public static final String TYPE = "NativeBanner";
    /**
     * Maps a style type name to its layout. It is shared by all instances and filled in
     * setParentView, so it is empty until that method runs.
     */
    private static Map<String, Integer> STYLE = new HashMap<>();

    private Activity m_activity = null;
    private RelativeLayout m_bannerContainer = null;
    private View m_view;

    private MMAdFeed m_adFeed;
    private MMFeedAd m_feedAd;
    /**
     * True while a request is outstanding. load returns early while it is set, so a second call
     * during a request, including one from refresh, does nothing.
     */
    private boolean m_loading = false;
    private Timer m_timer;

    public NativeBannerLoader() {
        super(NativeBannerLoader.TYPE);
    }

    @Override
    public void setParentView(Activity activity, RelativeLayout bannerContainer) {
        // Only the first call takes effect; later calls with another activity or container are
        // ignored.
        if (m_activity != null) return;
        m_activity = activity;
        m_bannerContainer = bannerContainer;

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));

        STYLE.put("normal", R.layout.native_banner);
        STYLE.put("litter", R.layout.native_litter_banner);
    }

    @Override
    public void load(final boolean showNow) {
        if (m_loading) return;
        super.load(showNow);
        if (m_adFeed == null) {
            m_adFeed = new MMAdFeed(m_activity.getApplicationContext(), m_codeId);
        }

        // The previous ad is destroyed before the request and dropped, so nothing shows it until a
        // new one arrives.
        if (m_feedAd != null) {
            m_feedAd.destroy();
            m_feedAd = null;
        }
        // The flag is set after the early-return check and cleared in both listener callbacks, so
        // at most one request from this loader is outstanding at a time.
        m_loading = true;

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageWidth = 240;
        adConfig.imageHeight = 240;
        // Requests 240 by 240 images and a single ad, which is why only index 0 of the result is
        // used.
        adConfig.adCount = 1;
        m_adFeed.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                m_loading = false;
                if (list == null || list.size() == 0) {
                    // A null or empty list is treated as a load error with code -100, so it gets
                    // the same failure report and retry as a real error.
                    onFeedAdLoadError(new MMAdError(-100));
                    return;
                }
                m_feedAd = list.get(0);
                onDo(IAdLoader.ACTION.LOAD);
                if (showNow) show();
            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                m_loading = false;
                onFail(IAdLoader.ACTION.LOAD, mmAdError.errorCode, mmAdError.errorMessage);
                // Retries every 2000 ms until a load succeeds or the loader is destroyed. Each
                // retry runs on the loader's timer thread.
                if (m_timer == null) m_timer = new Timer();
                m_timer.schedule(new TimerTask() {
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
        if (m_view != null) {
            // Removes only the banner inflated earlier, leaving any other children of the
            // container in place.
            m_bannerContainer.removeView(m_view);
        }
        m_bannerContainer.setVisibility(View.VISIBLE);
        // An expired ad is treated like a missing one: the method falls through to load(false) and
        // returns false.
        if (m_feedAd != null && !m_feedAd.isExpired()) {
            LayoutInflater layoutInflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layout = R.layout.native_banner;
            try {
                // If the style type is not a key in STYLE, get returns null and unboxing it
                // throws, which the catch absorbs, so the normal layout is kept. For example,
                // "litter" gives native_litter_banner, while an unknown name gives native_banner.
                layout = STYLE.get(((BannerLoaderData) m_loadData).styleType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (("" + layout).equals("")) {
                Log.e(TYPE, "未找到对应的原生banner样式" + ((BannerLoaderData) m_loadData).styleType());
                return false;
            }
            m_view = layoutInflater.inflate(layout, null, false);
            m_bannerContainer.addView(m_view);
            updateStyle(m_bannerContainer, m_view);
            // Both layouts are expected to hold native_close and right_close_button. Only the
            // right-hand button is shown and wired to close the banner.
            m_view.findViewById(R.id.native_close).setVisibility(View.INVISIBLE);
            m_view.findViewById(R.id.right_close_button).setVisibility(View.VISIBLE);

            AQuery query = new AQuery(m_view);
            RelativeLayout nativeLayout = m_view.findViewById(R.id.native_layout);
            List<View> clickable = new ArrayList<>();
            clickable.add(nativeLayout);
            List<View> creative = new ArrayList<>();
            creative.add(m_view.findViewById(R.id.native_but));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
            query.id(R.id.right_close_button).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing reports CLOSE and then hides, and hide itself requests the next ad.
                    onDo(IAdLoader.ACTION.CLOSE);
                    hide();
                }
            });

            // Only the first image is used. It is shown in native_icon through the image loader
            // initialised in setParentView.
            MMAdImage image = m_feedAd.getImageList().get(0);
            String url = image.getUrl();
            showImage(url, m_view.findViewById(R.id.native_icon));
            if (m_feedAd.getAdLogo() != null) {
                ((ImageView) m_view.findViewById(R.id.native_ad)).setImageBitmap(m_feedAd.getAdLogo());
            }

            String title = m_feedAd.getTitle();
            // The text falls back from title to description to a fixed default, and the chosen
            // text fills both the title and description views.
            if (title == null) {
                title = m_feedAd.getDescription();
            }
            if (title == null) {
                title = "好魔性啊，来尝试下？";
            }
            query.id(R.id.apptitle).text(title);
            query.id(R.id.appdesc).text(title);
            String button = m_feedAd.getCTAText();

            // The call-to-action text falls back to a fixed label when the ad provides none.
            query.id(R.id.native_but).text(button != null ? m_feedAd.getCTAText() : "立即下载");
            // Registers nativeLayout as the clickable area and native_but as the creative view, so
            // the SDK reports impressions, errors and clicks to the listener below.
            m_feedAd.registerView(m_activity, nativeLayout, nativeLayout, clickable, creative, layoutParams
                    , new MMFeedAd.FeedAdInteractionListener() {
                        @Override
                        public void onAdShown(MMFeedAd mmFeedAd) {
                            onDo(IAdLoader.ACTION.SHOW);
                        }

                        @Override
                        public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                            Log.e(TAG, "自定义广告加载失败" + mmAdError.toString());
                            onFail(IAdLoader.ACTION.SHOW, mmAdError.errorCode, mmAdError.errorMessage);
                            // A render error reloads without showing, so the new ad waits for the
                            // next show call.
                            NativeBannerLoader.this.load(false);
                        }

                        @Override
                        public void onAdClicked(MMFeedAd mmFeedAd) {
                            Log.e(TAG, "自定义广告点击");
                            onDo(IAdLoader.ACTION.CLICK);
                            // Clicking hides the banner, which removes it and starts loading the
                            // next ad.
                            hide();
                        }
                    }, null);
            super.show();
            return true;
        }
        // With no usable ad, a load starts without auto-show, so the caller must call show again
        // later.
        load(false);
        Log.e(TAG, "显示失败，广告未加载成功！");
        return false;
    }

    @Override
    public void hide() {
        super.hide();
        m_bannerContainer.removeAllViews();
        m_bannerContainer.setVisibility(View.INVISIBLE);
        // Starts loading the next ad right after hiding, so a later show has one ready.
        load(false);
    }

    @Override
    public void destroy() {
        if (m_feedAd != null) {
            m_feedAd.destroy();
        }
        if (m_timer != null) {
            // Cancelling stops any pending retry, and clearing the field lets a later load failure
            // create a new timer.
            m_timer.cancel();
            m_timer = null;
        }
        super.destroy();
    }

    private void showImage(String imageUrl, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageUrl, imageView);
    }

    @Override
    public boolean refresh() {
        // load(true) shows the ad as soon as it arrives. If a request is already outstanding, the
        // call does nothing but this method still returns true.
        load(true);
        return true;
    }
}
