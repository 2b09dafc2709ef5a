/*
 * Same splash ad, but finishing returns to the activity beneath instead of launching another.
 */
package com.jaltelix.qysdk.mi.activity;

public class SplashHotStartActivity extends SplashActivity {

    @Override
    public void goMainActivity() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
