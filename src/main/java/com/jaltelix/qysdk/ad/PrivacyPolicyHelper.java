/*
 * Shows a consent overlay inside a given FrameLayout and remembers acceptance in the "data"
 * SharedPreferences under "privacyPolicy". Accepting removes the overlay, starts the SDK login and
 * stores the flag. Declining exits the SDK and ends the process. The text5 link opens WebActivity
 * with a policy page.
 */
package com.jaltelix.qysdk.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.androidquery.AQuery;
import com.caoque.cqsdk.R;

public class PrivacyPolicyHelper {
    /**
     * Shows the consent dialog unless it was accepted before; force shows it again.
     */
    public void show(final Context context,final FrameLayout frameLayout,Boolean force){
        final SharedPreferences settings = context.getSharedPreferences( "data",
                Context.MODE_PRIVATE);
        boolean privacyPolicy = settings.getBoolean("privacyPolicy",false);
        // Because of short-circuit evaluation, force is unboxed only when consent is already
        // stored.
        if (privacyPolicy && !force){
            return;
        }


        // Inflated without a parent so it can be added to the given container and later removed
        // from it.
        final View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sdkds_pager_gdpr_dialog_layout, null,false);
        frameLayout.addView(view);
        view.findViewById(R.id.service).setVisibility(View.GONE);
        AQuery aq = new AQuery(view);
        aq.id(R.id.dialog_yes).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout.removeView(view);
                AdHelper.getSDKHolder().login(context, new IADSDKHolder.ILoginListener() {
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onFail(int errorCode) {
                    }
                });
                // The flag is stored right after login is started, not in its callback, so consent
                // is kept even if login fails; apply writes it asynchronously.
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("privacyPolicy", true);
                editor.apply();
            }
        });

        aq.id(R.id.dialog_no).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout.removeView(view);
                AdHelper.getSDKHolder().exit(context);
                // Ends the whole process after the SDK exit call, so nothing after the decline
                // runs.
                System.exit(0);
            }
        });

        aq.id(R.id.text5).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationToPP(context, frameLayout);
            }
        });
    }

    private void navigationToPP(Context context, FrameLayout frameLayout){
        // WebActivity reads this "url" extra.
        Intent intent = new Intent(context,WebActivity.class);
        intent.putExtra("url","https://res.example//app/common/privacy.html?company=Example%20Company");
        context.startActivity(intent);
    }
}
