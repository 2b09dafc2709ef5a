/*
 * Turns each SDK callback into a script call by pasting its argument string between parentheses
 * after the function name and running it with ConchJNI.RunJS. An empty argument gives a call like
 * onInteractionLoaded(), and a boolean gives onVideoCloseHandler(true) or
 * onVideoCloseHandler(false).
 */
package adapter;

import com.jaltelix.qysdk.ad.IAdapter;

import org.json.JSONObject;

import demo.MainActivity;
import layaair.game.browser.ConchJNI;

/**
 * Hands the SDK's results to the game script, each as a call of the script function of the same
 * name.
 */
public class Adapter implements IAdapter {
    @Override
    public Class<?> getMainActivity() {
        return MainActivity.class;
    }

    @Override
    public void onInteractionLoaded() {
        callScript("onInteractionLoaded", "");
    }

    @Override
    public void onInteractionError() {
        callScript("onInteractionError", "");
    }

    @Override
    public void onVideoLoadedHandler() {
        callScript("onVideoLoadedHandler", "");
    }

    @Override
    public void onVideoErrorHandler() {
        callScript("onVideoErrorHandler", "");
    }

    @Override
    public void onVideoCloseHandler(boolean rewarded) {
        callScript("onVideoCloseHandler", String.valueOf(rewarded));
    }

    @Override
    public void onWxLoginSuccess(String code) {
        // quote wraps the code in double quotes and escapes quotes and backslashes, so it reaches
        // the script as one string literal and can't end the call early.
        callScript("onWxLoginSuccess", JSONObject.quote(code));
    }

    @Override
    public void onWxLoginFailed() {
        callScript("onWxLoginFailed", "");
    }

    private static void callScript(String function, String args) {
        ConchJNI.RunJS(function + "(" + args + ")");
    }
}
