/*
 * Holds app start behind privacy consent and SDK login before the main activity is launched. A
 * "privacyPolicy" flag in the "data" preferences decides the path. When the flag is already set,
 * login runs on a new thread and success goes straight to startMain. Otherwise the consent view is
 * added over the activity. Accepting disables the yes button and logs in, storing the flag only
 * after a successful login, while refusing exits through the SDK holder and ends the process.
 * startMain initialises YyManager with the holder's IDs and starts the main activity, which it
 * finds by class name.
 */
package com.jaltelix.qysdk.mi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caoque.cqsdk.R;
import com.valnetec.sdkyy.YyManager;
import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.ad.IADSDKHolder;

/**
 * 启动页
 */
public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("privacyPolicy", false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AdHelper.getSDKHolder().login(StartActivity.this, new IADSDKHolder.ILoginListener() {
                        @Override
                        public void onSuccess() {
                            startMain();
                        }

                        @Override
                        public void onFail(int code) {

                        }
                    });
                }
            }).start();

        } else {
            // The consent UI is drawn into a new full-screen FrameLayout added on top of any
            // content, and showPrivacyPolicy fills it. The lookups below expect it to contain
            // dialog_yes and dialog_no.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setLayoutParams(layoutParams);
            addContentView(frameLayout, layoutParams);

            AdHelper.showPrivacyPolicy(this, frameLayout, true);

            frameLayout.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled before the login thread starts, so repeated taps
                    // cannot start overlapping logins. It is re-enabled only when a login fails.
                    frameLayout.findViewById(R.id.dialog_yes).setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AdHelper.getSDKHolder().login(StartActivity.this, new IADSDKHolder.ILoginListener() {
                                @Override
                                public void onSuccess() {
                                    // The flag is written only after login succeeds, so if the
                                    // first login fails or is interrupted, the consent view
                                    // appears again on the next launch.
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("privacyPolicy", true);
                                    editor.apply();
                                    startMain();
                                }

                                @Override
                                public void onFail(int code) {
                                    // The player may accept again to retry the login.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            frameLayout.findViewById(R.id.dialog_yes).setEnabled(true);
                                        }
                                    });
                                }
                            });
                        }
                    }).start();

                }
            });
            frameLayout.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdHelper.getSDKHolder().exit(StartActivity.this);
                    // The holder's exit runs first, then System.exit(0) ends the whole process
                    // rather than just this activity.
                    System.exit(0);
                }
            });
        }
    }

    public void startMain() {
        try {
            // Any exception here, including a class name that forName cannot find, is caught and
            // printed, which leaves this activity open.
            YyManager.init(getApplication(), AdHelper.getSDKHolder().getYyID(), AdHelper.getSDKHolder().getUmengKey());
            Intent mainIntent = new Intent(this, Class.forName("demo.MainActivity"));
            this.startActivity(mainIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
