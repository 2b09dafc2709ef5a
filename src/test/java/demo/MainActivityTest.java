/*
 * Drives MainActivity under Robolectric through the game engine start behind the splash dialog and
 * the no-network dialog with its retry through the settings screen. It also covers the update
 * check, the back-key exit and the script bridge calls that restyle the splash, vibrate and report
 * device info. Engine activity is read from the entries under the GameEngine tag. Dialogs, started
 * intents and system services are inspected and set through Robolectric shadows.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import layaair.game.config.config;

public class MainActivityTest extends AppTest {
    @Test
    public void engineStartsBehindTheSplashAndFollowsTheActivity() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.mSplashDialog.isShowing());
        // The first GameEngine entry is the init call, and its text must carry thread mode 3,
        // localize=true and the stand-alone game URL.
        String init = logs("GameEngine").get(0);
        assertTrue(init, init.startsWith("init threadMode=3") && init.contains("localize=true")
                && init.contains("gameUrl=http://stand.alone.version/index.js"));
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // The check compares classes for equality, so the content's first child must be a plain
        // View and not a subclass.
        assertEquals(View.class, content.getChildAt(0).getClass());

        game.pause().stop().destroy();
        // After teardown the entries follow the init in exactly this order, with no entry for
        // stop.
        assertEquals(List.of(init, "onResume", "onPause", "onDestroy"), logs("GameEngine"));
    }

    @Test
    public void withoutNetworkTheSettingsDialogRetriesTheWholeCheck() {
        // A null active network makes the activity find no connection and show its dialog instead
        // of starting the engine.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接失败，请检查网络或与开发商联系", shadowOf(dialog).getTitle().toString());
        // Pausing and resuming while the dialog is up must not start the engine.
        game.pause().resume();
        assertTrue("the engine has not started", logs("GameEngine").isEmpty());

        // The positive button opens wireless settings for a result, using AR_CHECK_UPDATE as the
        // request code the activity handles when it returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        assertEquals(MainActivity.AR_CHECK_UPDATE, settings.requestCode);

        // With Wi-Fi connected again, delivering that result reruns the whole check, and this time
        // the engine initialises.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(game.get()).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(logs("GameEngine").get(0).startsWith("init"));
    }

    @Test
    public void refusingNetworkSettingsClosesTheGame() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // The negative button finishes the activity, and the engine stays unstarted through the
        // full teardown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(game.get().isFinishing());
        game.pause().stop().destroy();
        assertTrue("the engine never started", logs("GameEngine").isEmpty());
    }

    @Test
    public void updateCheckHandsOverToTheUpdater() {
        MainActivity main = startMain();
        // Loads a config with IsHandleUpdateAPK=1 before the check, so the check hands over to the
        // updater.
        config.GetInstance().init(new ByteArrayInputStream("IsHandleUpdateAPK=1".getBytes(StandardCharsets.UTF_8)));
        List<Integer> results = new ArrayList<>();
        // The callback is not called synchronously; only after idle runs the queued main-looper
        // work does it receive AR_CHECK_UPDATE, exactly once.
        main.checkApkUpdate(main, results::add);
        assertTrue("the updater answers later", results.isEmpty());
        idle();
        assertEquals(List.of(MainActivity.AR_CHECK_UPDATE), results);
    }

    @Test
    public void backOnTheTopGameScreenRunsTheSdkExit() {
        MainActivity main = startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no running task naming MainActivity as its top activity, back does not reach the
        // exit, and trapExit yields null.
        assertNull("not the top activity", trapExit(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)));

        // Registering a task whose top activity is MainActivity makes the same key exit with
        // status 0 and finish the activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(main, MainActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        assertEquals(Integer.valueOf(0), trapExit(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void scriptDrivesTheSplash() throws JSONException {
        startMain();
        SplashDialog splash = MainActivity.mSplashDialog;
        // Each bridge call changes the splash, and idle runs any work they queued on the main
        // looper before the views are read.
        JSBridge.setFontColor("#FF0000");
        JSBridge.setTips(new JSONArray("[\"tip one\", \"tip two\"]"));
        JSBridge.bgColor("#112233");
        JSBridge.loading(57.9);
        idle();
        List<TextView> texts = new ArrayList<>();
        collectTextViews(splash.getWindow().getDecorView(), texts);
        // In view-tree order, the splash's first TextView holds the tips and the second the
        // percentage.
        TextView tips = texts.get(0);
        TextView percent = texts.get(1);
        assertEquals("tip one\ntip two", tips.getText().toString());
        // loading(57.9) shows 57%, so the fraction is truncated, not rounded.
        assertEquals("57%", percent.getText().toString());
        // setFontColor colours both text views, while bgColor goes to the background of the tips
        // view's parent.
        assertEquals(Color.RED, tips.getCurrentTextColor());
        assertEquals(Color.RED, percent.getCurrentTextColor());
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) ((View) tips.getParent()).getBackground()).getColor());

        // showTextInfo(false) makes both texts INVISIBLE, keeping their layout space, and true
        // makes them visible again.
        JSBridge.showTextInfo(false);
        idle();
        assertEquals(View.INVISIBLE, tips.getVisibility());
        assertEquals(View.INVISIBLE, percent.getVisibility());
        JSBridge.showTextInfo(true);
        idle();
        assertEquals(View.VISIBLE, percent.getVisibility());

        JSBridge.hideSplash();
        idle();
        assertFalse(splash.isShowing());
    }

    /**
     * Unlike the walker in LaunchTest, this collects every TextView whether or not it is visible,
     * and it does not look inside a TextView.
     */
    private static void collectTextViews(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTextViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void scriptVibratesAndReadsTheDevice() throws JSONException {
        MainActivity main = startMain();
        // vibrate(200.7) lasts 200 ms, so the fraction is dropped.
        JSBridge.vibrate(200.7);
        assertEquals(200, shadowOf(MainActivity.vibrator).getMilliseconds());

        // getSysInfo returns a JSON string whose screen size must equal the display's real
        // metrics, the full display size.
        JSONObject info = new JSONObject(JSBridge.getSysInfo());
        DisplayMetrics screen = new DisplayMetrics();
        main.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals("Android " + Build.VERSION.RELEASE, info.getString("system"));
        assertEquals(screen.widthPixels, info.getInt("screenWidth"));
        assertEquals(screen.heightPixels, info.getInt("screenHeight"));
    }
}
