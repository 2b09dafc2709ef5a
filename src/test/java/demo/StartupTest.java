/*
 * Covers the app's start. It checks what the Application sets up for the ad SDK and the consent
 * dialog in StartActivity with its accept, decline and policy-link paths. It follows the splash ad
 * that leads to MainActivity and the hot splash shown when the game comes back from the
 * background. Consent is the boolean privacyPolicy in the "data" shared preferences; sign-in
 * without the dialog and the hot splash both depend on it. Background waits are real sleeps, while
 * the splash ad's timing is advanced through the scheduler.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.caoque.cqsdk.R;
import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.ad.WebActivity;
import com.jaltelix.qysdk.mi.SDKHolder;
import com.jaltelix.qysdk.mi.activity.SplashActivity;
import com.jaltelix.qysdk.mi.activity.SplashHotStartActivity;
import com.jaltelix.qysdk.mi.activity.StartActivity;
import com.miui.zeus.mimo.sdk.SplashAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartupTest extends AppTest {
    /**
     * Reads the stored consent flag, which is false when it was never written.
     */
    private static boolean consentStored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .getBoolean("privacyPolicy", false);
    }

    @Test
    public void appStartSetsUpTheSdk() {
        // Before any activity starts, the Application has installed SDKHolder and made
        // MainActivity the game screen, with the position id and app id values in use.
        assertTrue(AdHelper.getSDKHolder() instanceof SDKHolder);
        assertEquals(MainActivity.class, AdHelper.getAdapter().getMainActivity());
        assertEquals("YOUR_POSITION_ID", SplashActivity.POSITION_ID);
        assertTrue(logs("MiCommplatform").get(0).contains("YOUR_APP_ID"));
    }

    @Test
    public void acceptSignsInStoresConsentAndOpensTheGame() throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View yes = start.findViewById(R.id.dialog_yes);
        // The accept button disables itself right away, so a second tap cannot start another
        // sign-in while the first one runs.
        yes.performClick();
        assertFalse(yes.isEnabled());

        // Sign-in completes off the test thread, so the test waits until the activity finishes
        // before reading consent and the started intent.
        waitFor("the game screen", start::isFinishing);
        assertTrue(consentStored());
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Once consent is accepted, YyManager is initialised with the app secret and an empty
        // umeng value.
        assertTrue(logs("YyManager").contains("init YOUR_APP_SECRET umeng="));
    }

    @Test
    public void failedSignInLetsThePlayerAcceptAgain() throws InterruptedException {
        // With no network the sign-in fails and the button is enabled again, while nothing is
        // stored and the activity stays open.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View yes = start.findViewById(R.id.dialog_yes);
        yes.performClick();
        waitFor("同意 enabled again", yes::isEnabled);
        assertTrue(logs("MiCommplatform").contains("login failed: no network"));
        assertFalse(consentStored());
        assertFalse(start.isFinishing());
    }

    @Test
    public void declineEndsTheSdkAndTheProcess() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Tapping decline exits the process with status 0, which trapExit catches and returns.
        assertEquals(Integer.valueOf(0), trapExit(() -> start.findViewById(R.id.dialog_no).performClick()));
        assertTrue(logs("MiCommplatform").contains("exit confirmed"));
        assertFalse(consentStored());
    }

    @Test
    public void laterLaunchSignsInWithoutTheDialog() throws InterruptedException {
        // With consent already stored, StartActivity shows no dialog, so dialog_yes is absent and
        // sign-in starts at once.
        consent();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(start.findViewById(R.id.dialog_yes));
        waitFor("the game screen", start::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void policyLinkOpensThePolicyPage() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // text5 is the policy link; it starts WebActivity with the page address in the "url"
        // extra, which the WebView then loads.
        start.findViewById(R.id.text5).performClick();
        Intent page = nextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("url"),
                shadowOf((WebView) web.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        // Without a url extra, the WebView loads the empty string.
        WebActivity blank = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals("", shadowOf((WebView) blank.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }

    @Test
    public void splashShowsTheAdThenOpensTheGame() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View container = splash.findViewById(R.id.splash_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, ((android.view.ViewGroup) container).getChildCount());
        // The back key is consumed while the ad shows, and the splash stays open.
        assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        // Advancing the scheduler by the ad's show time ends the ad, which finishes the splash and
        // opens the game.
        advance(SplashAd.SHOW_MILLIS);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashLoadFailureHidesTheContainerAndOpensTheGame() {
        // An empty position id makes the ad load fail, so the container is hidden and the game
        // opens right away.
        SplashActivity.POSITION_ID = "";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.splash_container).getVisibility());
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hotStartSplashOnlyFinishes() {
        // The hot-start splash only finishes when the ad ends; it starts no activity, so
        // nextStartedActivity returns null.
        SplashHotStartActivity splash = Robolectric.buildActivity(SplashHotStartActivity.class).setup().get();
        advance(SplashAd.SHOW_MILLIS);
        assertTrue(splash.isFinishing());
        assertNull(nextStartedActivity());
    }

    /**
     * Drains the started intents and returns true at the first one that targets
     * SplashHotStartActivity; intents after a match stay queued.
     */
    private static boolean hotSplashStarted() {
        Intent next;
        while ((next = nextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(SplashHotStartActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The app's own clock is the wall clock, so this waits for real. */
    private static void backgroundFor(ActivityController<?> game, long millis) throws InterruptedException {
        // Pause and stop send the activity to the background, and restart then resume bring it
        // back, where the hot splash check runs.
        game.pause().stop();
        Thread.sleep(millis);
        game.restart().resume();
    }

    @Test
    public void returningAfterASecondInTheBackgroundShowsTheHotSplashOnce() throws InterruptedException {
        consent();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // The first launch is a cold start and must not show the hot splash.
        assertFalse("cold start", hotSplashStarted());

        // A return with no wait is under a second and shows nothing, while a return after 1200 ms
        // starts the hot splash.
        backgroundFor(game, 0);
        assertFalse("back within a second", hotSplashStarted());

        backgroundFor(game, 1200);
        assertTrue(hotSplashStarted());

        // The hot splash started before still counts as open, so the next return after 1200 ms
        // starts no second one.
        backgroundFor(game, 1200);
        assertFalse("one is still open", hotSplashStarted());
    }

    @Test
    public void noHotSplashBeforeTheGameScreenOpened() throws InterruptedException {
        consent();
        // Backgrounding the cold-start splash before MainActivity ever opened starts no hot
        // splash.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        backgroundFor(splash, 1200);
        assertFalse(hotSplashStarted());
    }

    @Test
    public void noHotSplashWithoutConsent() throws InterruptedException {
        // Without stored consent, even the game screen coming back after 1200 ms shows no hot
        // splash.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        backgroundFor(game, 1200);
        assertFalse(hotSplashStarted());
    }
}
