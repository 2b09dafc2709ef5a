/*
 * Builds a dialog whose vertical, centered layout holds a tips text over a percent text, with
 * setters that change those views or the layout background directly. The constructor applies its
 * defaults before setContentView, so a script call can override them before or after showSplash.
 * showSplash and dismissSplash only wrap Dialog's show and dismiss.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-screen loading screen over the engine until the game script hides it. The script sets its
 * colours, tips and percent through JSBridge.
 */
public class SplashDialog extends Dialog {
    private final LinearLayout mLayout;
    private final TextView mTipsView;
    private final TextView mPercentView;

    public SplashDialog(Context context) {
        // This theme gives a black, title-less, full-screen window.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.CENTER);
        mTipsView = new TextView(context);
        mTipsView.setGravity(Gravity.CENTER);
        mPercentView = new TextView(context);
        mPercentView.setGravity(Gravity.CENTER);
        mLayout.addView(mTipsView);
        mLayout.addView(mPercentView);
        setBackgroundColor(Color.BLACK);
        setFontColor(Color.WHITE);
        setContentView(mLayout);
        // Only the game script ends the loading screen.
        setCancelable(false);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        dismiss();
    }

    public void setFontColor(int color) {
        mTipsView.setTextColor(color);
        mPercentView.setTextColor(color);
    }

    public void setTips(String[] tips) {
        // Each tip goes on its own line; an empty array clears the text.
        mTipsView.setText(TextUtils.join("\n", tips));
    }

    public void setBackgroundColor(int color) {
        mLayout.setBackgroundColor(color);
    }

    public void setPercent(int percent) {
        // No range check: 42 shows 42%, and 150 would show 150%.
        mPercentView.setText(percent + "%");
    }

    public void showTextInfo(boolean isShow) {
        // INVISIBLE keeps both views' space, so the layout does not shift when they are shown
        // again.
        int visibility = isShow ? View.VISIBLE : View.INVISIBLE;
        mTipsView.setVisibility(visibility);
        mPercentView.setVisibility(visibility);
    }
}
