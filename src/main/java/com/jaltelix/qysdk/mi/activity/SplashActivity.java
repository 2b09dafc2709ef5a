/*
 * Shows a full-screen splash ad inside the layout's splash container, then moves on through
 * goMainActivity. onCreate starts a combined load-and-show with the listener below. A load or
 * render failure hides the container and moves on at once, while a normal dismissal moves on
 * without hiding it. goMainActivity is the only exit path, and subclasses override it to change
 * where the splash leads. While the container is visible, the back key is swallowed.
 */
package com.jaltelix.qysdk.mi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.caoque.cqsdk.R;
import com.jaltelix.qysdk.ad.AdHelper;
import com.miui.zeus.mimo.sdk.SplashAd;

public class SplashActivity extends BaseActivity {
    /**
     * The value is read once in onCreate, so any change must happen before this activity is
     * created.
     */
    public static String POSITION_ID = "YOUR_SPLASH_POSITION_ID";
    private SplashAd mSplashAd;
    private ViewGroup mContainer;
    private static final String TAG = "VerticalSplash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG,"开屏广告");
        setContentView(R.layout.activity_splash);
        mContainer = findViewById(R.id.splash_container);
        mSplashAd = new SplashAd();
        mSplashAd.loadAndShow(mContainer, POSITION_ID, mSplashAdListener);
    }

    private SplashAd.SplashAdListener mSplashAdListener = new SplashAd.SplashAdListener() {
        @Override
        public void onAdLoaded() {
            Log.e(TAG,"onAdLoaded");
        }

        @Override
        public void onAdLoadFailed(int errorCode, String errorMessage) {
            Log.e(TAG,"onAdLoadFailed errorCode=" + errorCode + ",errorMessage=" + errorMessage);
            // Hiding the container first also frees the back key, since dispatchKeyEvent only
            // swallows it while the container is visible.
            dismissContainer();
            goMainActivity();
        }

        @Override
        public void onAdShow() {
            Log.e(TAG,"onAdShow");
        }

        @Override
        public void onAdRenderFailed() {
            Log.e(TAG,"onAdRenderFailed");
            dismissContainer();
            goMainActivity();
        }

        @Override
        public void onAdClick() {
            Log.e(TAG,"onAdClick");
        }

        @Override
        public void onAdDismissed() {
            Log.e(TAG,"onAdDismissed");
            goMainActivity();
        }
    };

    public void goMainActivity() {
        Intent intent = new Intent(this, AdHelper.getAdapter().getMainActivity());
        this.startActivity(intent);
        // The transition is set after startActivity and finish, so the fade replaces the default
        // animation for this switch.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void dismissContainer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed only while the ad container is visible, so the user cannot leave during
        // the ad. Once a failure has set the container to GONE, the key passes through normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mContainer.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy and the ad teardown share one try block, so an exception from either one
        // is only logged and does not propagate out of onDestroy.
        try {
            super.onDestroy();
            if (mSplashAd != null) {
                mSplashAd.destroy();
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy Exception:" + e.getMessage());
        }
    }
}
