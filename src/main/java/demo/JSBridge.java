/*
 * Provides static entry points through which the game drives the splash screen, vibration, ads and
 * WeChat features. The splash calls post runnables to a main-looper handler. The ad calls return
 * early when AdHelper.Enabled is false and otherwise run on the main activity's UI thread. The
 * WeChat, vibration and system-info calls run directly on the caller's thread. Everything depends
 * on mMainActivity and MainActivity's static splash and vibrator, which MainActivity.onCreate
 * assigns. initAdv is the call that creates the shared overlay layout and initializes each ad
 * manager.
 */
package demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.utils.GlobalUtils;
import com.jaltelix.qysdk.wx.WXHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class JSBridge
{
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * these methods.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Assigned by MainActivity.onCreate and null before that, so the methods that dereference it
     * need that onCreate to have run.
     */
    public static Activity mMainActivity = null;
    /**
     * Created by initAdv and handed to the banner, custom and native interaction managers as their
     * container.
     */
    private static FrameLayout mFrameLayout = null;

    public static void hideSplash(){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.dismissSplash();
            }
        });
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". An unrecognised string
     * throws IllegalArgumentException inside the posted runnable, on the main thread, not in the
     * caller.
     */
    public static void setFontColor(final String color){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.setFontColor(Color.parseColor(color));
            }
        });
    }

    /**
     * The array is read when the runnable runs, not when this method is called. A JSONException
     * there is printed, and the splash tips stay unchanged.
     */
    public static void setTips(final JSONArray tips){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] tempTips=new String[tips.length()];
                    for (int i=0;i<tips.length();++i) {
                        tempTips[i]=tips.getString(i);
                    }
                    MainActivity.mSplashDialog.setTips(tempTips);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void bgColor(final String color){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
            }
        });
    }

    /**
     * The cast truncates toward zero, so 57.9 shows as 57.
     */
    public static void loading(final double percent){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
               MainActivity.mSplashDialog.setPercent((int)percent);
            }
        });
    }

    public static void showTextInfo(final boolean isShow) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.showTextInfo(isShow);
            }
        });
    }

    /**
     * Runs on the caller's thread. The duration is truncated to whole milliseconds, so 15.7
     * vibrates for 15 ms.
     */
    public static void vibrate(double time) {
        Log.e("NativeBridge", "vibrate");
        MainActivity.vibrator.vibrate((int) time);
    }

    public static String getSysInfo() {
        Log.e("NativeBridge", "getSysInfo");
        return GlobalUtils.getSysInfo(mMainActivity);
    }

    /**
     * When ads are disabled it returns after logging, so no overlay is created and the managers
     * are never initialized.
     */
    public static void initAdv(String splashCodeId, final String bannerCodeId, final String videoCodeId, final String interactionCodeId) {
        Log.e("NativeBridge", "预加载广告 splash codeId: " + splashCodeId + ", banner codeId: " + bannerCodeId + ", video codeId: " + videoCodeId + ", interaction codeId: " + interactionCodeId);

        if (!AdHelper.Enabled) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // FILL_PARENT makes the overlay cover the whole window in both directions.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                mFrameLayout = new FrameLayout(mMainActivity);
                mFrameLayout.setLayoutParams(params);
                // addContentView stacks the overlay above the existing content instead of
                // replacing it, so ads draw over the game view.
                mMainActivity.addContentView(mFrameLayout, params);

                // The privacy-policy view is attached to the overlay before any ad manager is
                // initialized.
                AdHelper.showPrivacyPolicy(mMainActivity, mFrameLayout, false);

                // The same interaction code ID goes to both the interstitial manager and the
                // native interaction manager.
                AdHelper.getBannerMgr().init(mMainActivity, mFrameLayout, bannerCodeId);
                AdHelper.getCustomAdMgr().init(mMainActivity, mFrameLayout);
                AdHelper.getRewardVideoMgr().init(mMainActivity, videoCodeId);
                AdHelper.getInteractionMgr().init(mMainActivity, interactionCodeId);
                AdHelper.getNativeInteractionMgr().init(mMainActivity, mFrameLayout, interactionCodeId);
            }
        });
    }

    public static void refreshBannerAdv(final String codeId) {
        Log.e("NativeBridge", "refreshBannerAdv codeId " + codeId);

        if (!AdHelper.Enabled) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.getBannerMgr().showAdAndRefresh(codeId);
            }
        });
    }

    public static void showBannerAdv() {
        Log.e("NativeBridge", "showBannerAdv");

        if (!AdHelper.Enabled) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.getBannerMgr().showAdAndRefresh("");
            }
        });
    }

    public static void hideBannerAdv(final String codeId) {
        Log.e("NativeBridge", "hideBannerAdv codeId " + codeId);

        if (!AdHelper.Enabled) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.getBannerMgr().hideAdAndLoadNext(codeId);
            }
        });
    }

    public static void loadRewardVideoAdv(final String codeId) {
        Log.e("NativeBridge", "loadRewardVideoAdv codeId " + codeId);

        if (!AdHelper.Enabled) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.getRewardVideoMgr().loadAd(codeId);
            }
        });
    }

    public static void showRewardVideoAdv() {
        Log.e("NativeBridge", "showRewardVideoAdv");

        if (!AdHelper.Enabled) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.getRewardVideoMgr().showAd();
            }
        });
    }

    public static void loadInteractionAdv(final String codeId) {
        Log.e("NativeBridge", "loadInteractionAdv codeId " + codeId);

        if (!AdHelper.Enabled) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.getInteractionMgr().loadAd(codeId);
            }
        });
    }

    public static void showInteractionAdv(double duration) {
        Log.e("NativeBridge", "showInteractionAdv");

        if (!AdHelper.Enabled) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.getInteractionMgr().showAd();
            }
        });
    }

    /**
     * Callable with either one or two numeric arguments; both overloads make the same showAd call.
     */
    public static void showInteractionAdv(double codeId1, double codeId2) {
        Log.e("NativeBridge", "showInteractionAdv");

        if (!AdHelper.Enabled) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.getInteractionMgr().showAd();
            }
        });
    }

    /** CustomAdv */

    public static void loadCustomAdv(final String codeId) {
        Log.e("NativeBridge", "loadCustomAdv codeId " + codeId);

        if (!AdHelper.Enabled) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.getCustomAdMgr().loadAd(codeId);
            }
        });
    }

    /**
     * showInduceBtn is truncated to int before being passed, while adName is passed on as a
     * double.
     */
    public static void showCustomAdv(double showInduceBtn, double adName, final String codeId) {
        Log.e("NativeBridge", "showCustomAdv");

        if (!AdHelper.Enabled) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.getCustomAdMgr().showAd((int)showInduceBtn, adName, codeId);
            }
        });
    }

    public static void hideCustomAdv(final String codeId) {
        Log.e("NativeBridge", "hideCustomAdv");

        if (!AdHelper.Enabled) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.getCustomAdMgr().hideAd(codeId);
            }
        });
    }

    /**
     * Unlike the other ad calls it ignores AdHelper.Enabled and runs on the caller's thread.
     */
    public static void jumpToGameCenter() {
        Log.e("NativeBridge", "jumpToGameCenter");

        AdHelper.getSDKHolder().jumpToGameCenter();
    }

    /** wx api entry points */
    public static void initWX(String wxAppID) {
        Log.e("NativeBridge", "initWX wxAppID " + wxAppID);
        WXHelper.init(mMainActivity, wxAppID, "");
    }

    public static boolean isWXAppInstalled() {
        Log.e("NativeBridge", "isWXAppInstalled");
        return WXHelper.isWXAppInstalled();
    }

    /**
     * The login result comes back through WXEntryActivity.onResp, which passes the code to
     * WXHelper.
     */
    public static void reqLoginToWX() {
        Log.e("NativeBridge", "reqLoginToWX");
        WXHelper.login();
    }

    public static void reqShareTextToWX(String scene, String shareText) {
        Log.e("NativeBridge", "reqShareTextToWX sceneType " + scene + ", text: " + shareText);
        WXHelper.shareText(scene, shareText);
    }

    public static void reqShareImageToWX(String scene, String shareImg64) {
        Log.e("NativeBridge", "reqShareImageToWX sceneType " + scene + ", imgPath: " + shareImg64);
        WXHelper.shareImage(scene, shareImg64);
    }

    public static void reqShareWebToWX(String scene, String webTitle, String webDsc, String webUrl) {
        Log.e("NativeBridge", "reqShareWebToWX sceneType " + scene + ", title: " + webTitle + ", desc: " + webDsc + ", link: " + webUrl);
        WXHelper.shareWeb(scene, webTitle, webDsc, webUrl);
    }
}
