/*
 * Checks ads end to end on a Robolectric MainActivity by calling JSBridge and the managers as the
 * script would. Each test then reads four outcomes: the view tree, the script calls logged under
 * ConchJNI, the messages logged per manager tag and the YyManager action counts. Most tests store
 * consent, start the activity and call initAdv, which adds a layer over the engine view. Later ads
 * are appended to that layer, so the helpers inspect its newest child. Waits use real sleeps past
 * the 1.5 s gate, polling through waitFor, or advance to move the looper clock.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caoque.cqsdk.R;
import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.ad.INativeInteractionManager;
import com.jaltelix.qysdk.ad.data.InteractionLoaderData;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;

import java.util.List;

/**
 * The ads as the game script drives them through JSBridge. The stand-ins fail a load only for
 * an empty code id. The managers' time gates read the wall clock, so the 1.5 s one is waited for
 * and the 30 to 40 s ones are checked from the blocking side.
 */
public class AdsTest extends AppTest {
    /**
     * Set by startAds or startMain at the start of each test; layer and lastAdView read it.
     */
    private MainActivity main;

    /**
     * Consent is written before the activity starts, so initAdv finds it and adds no consent
     * dialog.
     */
    private void startAds(String bannerId, String videoId, String interactionId) {
        consent();
        main = startMain();
        JSBridge.initAdv("s1", bannerId, videoId, interactionId);
    }

    /** The newest layer initAdv put over the content. */
    private ViewGroup layer() {
        // Takes content's last child, which is initAdv's layer only while nothing has been added
        // to content after it.
        ViewGroup content = main.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Ads are appended to the layer, so its last child is the one most recently shown.
     */
    private View lastAdView() {
        return layer().getChildAt(layer().getChildCount() - 1);
    }

    private static String text(View ad, int id) {
        // Throws if id is missing from ad or names a view that isn't a TextView.
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    private static int count(List<String> messages, String message) {
        // Counts exact matches, each duplicate separately: two successful loads of c1 give 2.
        return (int) messages.stream().filter(message::equals).count();
    }

    private static int countViews(View view, int id) {
        // Counts view itself and every descendant with the id, depth first; a layer holding one
        // consent dialog gives 1 for dialog_yes.
        int n = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += countViews(((ViewGroup) view).getChildAt(i), id);
            }
        }
        return n;
    }

    private static void waitForCloseButton(View ad) throws InterruptedException {
        // The close button must start INVISIBLE; waitFor then idles the looper every 20 ms for up
        // to 10 s until it turns VISIBLE.
        View close = ad.findViewById(R.id.right_close_button);
        assertEquals(View.INVISIBLE, close.getVisibility());
        waitFor("the close button", () -> close.getVisibility() == View.VISIBLE);
    }

    /**
     * Without stored consent, initAdv shows the dialog on its layer, keeps the banner container
     * gone and starts the video and interstitial loads. Accepting removes the dialog, and the ysxy
     * control brings it back.
     */
    @Test
    public void initAdvPutsTheConsentDialogAndEveryManagerOnANewLayer() {
        main = startMain();
        JSBridge.initAdv("s1", "b1", "v1", "i1");
        ViewGroup content = main.findViewById(android.R.id.content);
        assertEquals("engine view and ad layer", 2, content.getChildCount());
        assertEquals(1, countViews(layer(), R.id.dialog_yes));
        assertEquals(View.GONE, main.findViewById(R.id.banner_container).getVisibility());
        assertTrue(scriptCalls().containsAll(List.of("onVideoLoadedHandler()", "onInteractionLoaded()")));
        assertTrue(logs("NativeInteraction").contains("插屏广告加载成功"));
        assertEquals(1, actionCount(11));

        layer().findViewById(R.id.dialog_yes).performClick();
        assertEquals(0, countViews(layer(), R.id.dialog_yes));
        main.findViewById(R.id.ysxy).performClick();
        assertEquals("ysxy shows the dialog again", 1, countViews(layer(), R.id.dialog_yes));
    }

    @Test
    public void initAdvSkipsTheDialogOnceConsented() {
        startAds("b1", "v1", "i1");
        assertEquals(0, countViews(layer(), R.id.dialog_yes));
    }

    /**
     * Enabled is cleared before initAdv, so no layer is added and no manager logs or calls the
     * script; endProcess sets it back to true for the next test.
     */
    @Test
    public void adCallsDoNothingWhileAdsAreDisabled() {
        main = startMain();
        AdHelper.Enabled = false;
        JSBridge.initAdv("s1", "b1", "v1", "i1");
        JSBridge.refreshBannerAdv("b1");
        JSBridge.showBannerAdv();
        JSBridge.hideBannerAdv("b1");
        JSBridge.loadRewardVideoAdv("v1");
        JSBridge.showRewardVideoAdv();
        JSBridge.loadInteractionAdv("i1");
        JSBridge.showInteractionAdv(1);
        JSBridge.showInteractionAdv(1, 2);
        JSBridge.loadCustomAdv("c1");
        JSBridge.showCustomAdv(1, 0, "c1");
        JSBridge.hideCustomAdv("c1");
        assertEquals(1, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount());
        assertTrue(scriptCalls().isEmpty());
        assertTrue(logs("BannerManager").isEmpty());
        assertTrue(logs("RewardVideoManager").isEmpty());
        assertTrue(logs("InteractionManager").isEmpty());
    }

    /**
     * Walks the banner's gates in order: a hide loads the next banner, a show within 1.5 s of the
     * last one is ignored, and a show 1.6 s after a dismissal still adds nothing.
     */
    @Test
    public void bannerShowsHidesRefreshesAndHoldsItsGates() throws InterruptedException {
        startAds("b1", "v1", "i1");
        ViewGroup container = main.findViewById(R.id.banner_container);
        JSBridge.showBannerAdv();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertEquals(1, actionCount(13));

        JSBridge.hideBannerAdv("b1");
        assertEquals(View.GONE, container.getVisibility());
        assertEquals("loads the next", 2, actionCount(11));
        JSBridge.showBannerAdv();
        assertEquals("within 1.5 s of the last show", View.GONE, container.getVisibility());

        // Sleeps 1.6 s, just past the 1.5 s show gate, so the refresh can show.
        Thread.sleep(1600);
        JSBridge.refreshBannerAdv("b2");
        assertEquals("the new id's banner shows as it arrives", View.VISIBLE, container.getVisibility());
        assertEquals("广告 b2", ((TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(2, actionCount(13));

        ((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("dismissed", 0, container.getChildCount());
        assertEquals(1, actionCount(16));
        // Clears the 1.5 s gate again, so the blocked show below can only be due to the dismissal.
        Thread.sleep(1600);
        JSBridge.showBannerAdv();
        assertEquals("within 40 s of the dismissal", 0, container.getChildCount());
        assertEquals(2, actionCount(13));
    }

    /**
     * An empty code id makes the load fail (action 12), and show then neither makes the container
     * visible nor adds a banner.
     */
    @Test
    public void bannerThatFailedToReloadIsNotShown() {
        startAds("b1", "v1", "i1");
        ViewGroup container = main.findViewById(R.id.banner_container);
        JSBridge.hideBannerAdv("");
        assertEquals(1, actionCount(12));
        JSBridge.showBannerAdv();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertEquals(0, actionCount(13));
    }

    /**
     * initAdv loads the video once; the first show plays it, and a second show during playback
     * adds no play.
     */
    @Test
    public void rewardVideoPlaysToItsRewardAndAShowBeforeTheLoadPlaysOnLoad() {
        startAds("b1", "v1", "i1");
        assertEquals(1, actionCount(21));
        JSBridge.showRewardVideoAdv();
        JSBridge.showRewardVideoAdv();
        assertEquals("a second show while playing does nothing", 1, actionCount(23));
        // idle runs the queued playback to its end, so the close report with the reward has
        // arrived.
        idle();
        List<String> calls = scriptCalls();
        assertEquals("one report, with the reward", "onVideoCloseHandler(true)", calls.get(calls.size() - 1));
        assertEquals(0, count(calls, "onVideoCloseHandler(false)"));
        assertEquals(1, actionCount(25));
        assertEquals(1, actionCount(26));

        // This show comes before the next load finishes; the video plays once it arrives, and the
        // script gets no second onVideoLoadedHandler.
        JSBridge.showRewardVideoAdv();
        assertEquals("played as soon as it loaded", 2, actionCount(23));
        assertEquals("not announced to the script", 1, count(scriptCalls(), "onVideoLoadedHandler()"));
        idle();
        assertEquals(2, count(scriptCalls(), "onVideoCloseHandler(true)"));
    }

    /**
     * With an empty video id the first script call is the error, and a show with nothing loaded
     * loads again and fails again.
     */
    @Test
    public void rewardVideoLoadErrorReachesTheScript() {
        startAds("b1", "", "i1");
        assertEquals(List.of("onVideoErrorHandler()"), scriptCalls().subList(0, 1));
        JSBridge.showRewardVideoAdv();
        assertEquals("a show without a video loads again", 2, count(scriptCalls(), "onVideoErrorHandler()"));
        assertEquals(2, actionCount(22));
    }

    /**
     * After an interstitial has been shown and closed, a second show with nothing loaded only logs
     * a render failure until loadInteractionAdv succeeds again; an empty id then ends in
     * onInteractionError.
     */
    @Test
    public void interstitialShowsBothWaysAndReportsItsEvents() {
        startAds("b1", "v1", "i1");
        JSBridge.showInteractionAdv(1.0);
        idle();
        assertTrue(logs("InteractionManager").containsAll(List.of("onAdShow", "onAdClosed")));
        assertEquals("onInteractionError()", scriptCalls().get(scriptCalls().size() - 1));
        assertTrue(logs("YyManager").containsAll(List.of("action 30", "action 31", "action 33", "action 36")));

        JSBridge.showInteractionAdv(1.0, 2.0);
        assertTrue("nothing loaded", logs("InteractionManager").contains("onRenderFail：-2,no ad loaded"));
        JSBridge.loadInteractionAdv("i1");
        assertEquals(2, count(scriptCalls(), "onInteractionLoaded()"));
        JSBridge.showInteractionAdv(1.0, 2.0);
        assertEquals(2, count(logs("InteractionManager"), "onAdShow"));

        JSBridge.loadInteractionAdv("");
        assertEquals("onInteractionError()", scriptCalls().get(scriptCalls().size() - 1));
        assertTrue(logs("YyManager").contains("action 32"));
    }

    /**
     * With closeSet 1.0 and layoutSet 0.0 the ad shows its title, description, button, image and
     * native_close. The right close button appears later, closing loads the next ad, and a show
     * right after the close adds nothing.
     */
    @Test
    public void customAdShowsItsCreativesAndClosesAfterTwoSeconds() throws InterruptedException {
        startAds("b1", "v1", "i1");
        JSBridge.loadCustomAdv("c1");
        assertTrue(logs("CustomAdManager").contains("自定义广告加载成功， codeID:c1"));
        JSBridge.showCustomAdv(1.0, 0.0, "c1");
        View ad = lastAdView();
        assertEquals("广告 c1", text(ad, R.id.apptitle));
        assertEquals("本地占位广告", text(ad, R.id.appdesc));
        assertEquals("查看", text(ad, R.id.native_but));
        assertNotNull(((ImageView) ad.findViewById(R.id.native_ad)).getDrawable());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.native_close).getVisibility());

        waitForCloseButton(ad);
        ad.findViewById(R.id.right_close_button).performClick();
        assertNull(ad.getParent());
        assertEquals("loads the next", 2, count(logs("CustomAdManager"), "自定义广告加载成功， codeID:c1"));

        int views = layer().getChildCount();
        JSBridge.showCustomAdv(1.0, 0.0, "c1");
        assertEquals("within 36 s of the close", views, layer().getChildCount());
    }

    /**
     * A layoutSet equal to a layout resource id selects that layout; closeSet 0.0 hides
     * native_close, and clicking native_but removes the ad and loads again.
     */
    @Test
    public void customAdClickReportsAndRemovesIt() {
        startAds("b1", "v1", "i1");
        JSBridge.loadCustomAdv("c1");
        JSBridge.showCustomAdv(0.0, R.layout.native_new_interstitial_layout, "c1");
        View ad = lastAdView();
        assertEquals("a layout id is used as given", R.id.native_icon, ad.findViewById(R.id.native_icon).getId());
        assertNull(ad.findViewById(R.id.ysxy));
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.native_close).getVisibility());

        ad.findViewById(R.id.native_but).performClick();
        assertNull(ad.getParent());
        assertTrue(logs("CustomAdManager").contains("自定义广告点击"));
        assertEquals(2, count(logs("CustomAdManager"), "加载自定义广告。c1"));
    }

    /**
     * layoutSet 1.0 gives a layout that contains ysxy, unlike the layout-id case above.
     */
    @Test
    public void hideCustomAdvRemovesTheAdAndLoadsTheNext() {
        startAds("b1", "v1", "i1");
        JSBridge.loadCustomAdv("c1");
        JSBridge.showCustomAdv(1.0, 1.0, "c1");
        View ad = lastAdView();
        assertNotNull(ad.findViewById(R.id.ysxy));
        JSBridge.hideCustomAdv("c1");
        assertNull(ad.getParent());
        assertEquals(2, count(logs("CustomAdManager"), "加载自定义广告。c1"));
    }

    /**
     * A load while a fresh ad is held is skipped. Once the clock passes MMFeedAd.EXPIRE_MILLIS, a
     * show drops the expired ad and loads another, and the next show displays it.
     */
    @Test
    public void customAdIsLoadedAgainOnlyOnceItExpires() {
        startAds("b1", "v1", "i1");
        JSBridge.loadCustomAdv("c1");
        JSBridge.loadCustomAdv("c1");
        assertEquals("a fresh ad is kept", 1, count(logs("CustomAdManager"), "自定义广告加载成功， codeID:c1"));

        advance(MMFeedAd.EXPIRE_MILLIS);
        int views = layer().getChildCount();
        JSBridge.showCustomAdv(1.0, 0.0, "c1");
        assertEquals("an expired ad is not shown", views, layer().getChildCount());
        assertEquals("but loaded again", 2, count(logs("CustomAdManager"), "自定义广告加载成功， codeID:c1"));
        JSBridge.showCustomAdv(1.0, 0.0, "c1");
        assertEquals(views + 1, layer().getChildCount());
    }

    /**
     * A level JSON with only type and position, at index 0, reads styleType as the string "0".
     */
    @Test
    public void interstitialLevelWithoutAStyleHasTheDefaultStyleType() throws JSONException {
        JSONObject level = new JSONObject().put("type", "NativeInteraction").put("position", "i1");
        assertEquals("0", new InteractionLoaderData(level, 0).styleType());
    }

    /**
     * The failed empty-id load is tried again later, so waitFor polls for up to 10 s until a
     * second load message is logged.
     */
    @Test
    public void customAdLoadErrorIsRetried() throws InterruptedException {
        startAds("b1", "v1", "i1");
        JSBridge.loadCustomAdv("");
        assertEquals(1, count(logs("CustomAdManager"), "加载自定义广告。"));
        waitFor("a retry", () -> count(logs("CustomAdManager"), "加载自定义广告。") == 2);
    }

    /**
     * Calls the manager directly: showAd(1) shows native_close, the right close button appears
     * later, closing loads again, and showAd(1, 0) right after adds no view.
     */
    @Test
    public void nativeInteractionShowsClosesAndHoldsItsGate() throws InterruptedException {
        startAds("b1", "v1", "i1");
        INativeInteractionManager ads = AdHelper.getNativeInteractionMgr();
        ads.showAd(1);
        View ad = lastAdView();
        assertEquals("广告 i1", text(ad, R.id.apptitle));
        assertEquals("查看", text(ad, R.id.native_but));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.native_close).getVisibility());

        waitForCloseButton(ad);
        ad.findViewById(R.id.right_close_button).performClick();
        assertNull(ad.getParent());
        assertEquals("loads again", 2, count(logs("NativeInteraction"), "插屏广告加载成功"));

        int views = layer().getChildCount();
        ads.showAd(1, 0);
        assertEquals("within 30 s of the last show", views, layer().getChildCount());
    }

    /**
     * showAd(0, 4) leaves native_close invisible; a click on native_layout removes the ad, logs
     * the click and loads again.
     */
    @Test
    public void nativeInteractionClickRemovesTheAd() {
        startAds("b1", "v1", "i1");
        AdHelper.getNativeInteractionMgr().showAd(0, 4);
        View ad = lastAdView();
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.native_close).getVisibility());
        ad.findViewById(R.id.native_layout).performClick();
        assertNull(ad.getParent());
        assertTrue(logs("NativeInteraction").contains("插屏广告点击"));
        assertEquals(2, count(logs("NativeInteraction"), "插屏广告加载成功"));
    }

    /**
     * Load messages are counted first because initAdv has already tried the empty id; a show then
     * adds no view, logs the failure and tries exactly one more load.
     */
    @Test
    public void nativeInteractionShowWithNothingLoadedLoads() {
        startAds("b1", "v1", "");
        int views = layer().getChildCount();
        int loads = count(logs("NativeInteraction"), "加载插屏广告:");
        AdHelper.getNativeInteractionMgr().showAd(1);
        assertEquals(views, layer().getChildCount());
        assertTrue(logs("NativeInteraction").contains("显示失败，插屏广告未加载成功！"));
        assertEquals(loads + 1, count(logs("NativeInteraction"), "加载插屏广告:"));
    }
}
