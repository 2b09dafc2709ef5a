/*
 * Stand-in for the Xiaomi ad mediation SDK (an ad service, not rebuilt here): a loaded banner. It
 * shows as a plain strip in the request's container; a tap on the strip is a click, its close
 * button dismisses it.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MMBannerAd {
    private final String mCodeId;
    private final ViewGroup mContainer;
    private View mView;

    MMBannerAd(String codeId, ViewGroup container) {
        mCodeId = codeId;
        mContainer = container;
    }

    public void show(final AdBannerActionListener listener) {
        Context context = mContainer.getContext();
        final LinearLayout strip = new LinearLayout(context);
        strip.setBackgroundColor(Color.rgb(0xFF, 0xF5, 0x9D));
        TextView text = new TextView(context);
        text.setText("广告 " + mCodeId);
        text.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainer.removeView(strip);
                listener.onAdDismissed();
            }
        });
        strip.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        strip.addView(close);
        mContainer.addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mView = strip;
        listener.onAdShow();
    }

    public void destroy() {
        if (mView != null) {
            mContainer.removeView(mView);
            mView = null;
        }
    }

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdRenderFail(int code, String message);

        void onAdClicked();

        void onAdDismissed();
    }
}
