package com.jaltelix.qysdk.ad;

import android.content.Context;
import android.widget.FrameLayout;

import com.jaltelix.qysdk.mi.BannerManager;
import com.jaltelix.qysdk.mi.CustomAdManager;
import com.jaltelix.qysdk.mi.InteractionManager;
import com.jaltelix.qysdk.mi.NativeInteractionManager;
import com.jaltelix.qysdk.mi.RewardVideoManagers;
import com.jaltelix.qysdk.mi.SDKHolder;

/**
 * Entry to the store's SDK: hands out its holder and ad managers, the game's adapter and the
 * consent dialog. Enabled false turns every ad call of the game script into a no-op.
 */
public class AdHelper {
    public static boolean Enabled = true;

    private static IAdapter mAdapter;
    private static IADSDKHolder mSDKHolder;
    private static IBannerManager mBannerMgr;
    private static ICustomAdManager mCustomAdMgr;
    private static IRewardVideoManager mRewardVideoMgr;
    private static IInteractionManager mInteractionMgr;
    private static INativeInteractionManager mNativeInteractionMgr;

    /**
     * Binds the Mi flavor's holder and managers. MyApplication calls it before anything else.
     */
    public static void init() {
        mSDKHolder = SDKHolder.getInstance();
        mBannerMgr = BannerManager.getInstance();
        mCustomAdMgr = CustomAdManager.getInstance();
        mRewardVideoMgr = RewardVideoManagers.getInstance();
        mInteractionMgr = InteractionManager.getInstance();
        mNativeInteractionMgr = NativeInteractionManager.getInstance();
    }

    public static void registerAdapter(IAdapter adapter) {
        mAdapter = adapter;
    }

    public static IAdapter getAdapter() {
        return mAdapter;
    }

    public static IADSDKHolder getSDKHolder() {
        return mSDKHolder;
    }

    public static IBannerManager getBannerMgr() {
        return mBannerMgr;
    }

    public static ICustomAdManager getCustomAdMgr() {
        return mCustomAdMgr;
    }

    public static IRewardVideoManager getRewardVideoMgr() {
        return mRewardVideoMgr;
    }

    public static IInteractionManager getInteractionMgr() {
        return mInteractionMgr;
    }

    public static INativeInteractionManager getNativeInteractionMgr() {
        return mNativeInteractionMgr;
    }

    /**
     * Shows the consent dialog on frameLayout unless it was accepted before; force shows it again.
     */
    public static void showPrivacyPolicy(Context context, FrameLayout frameLayout, boolean force) {
        new PrivacyPolicyHelper().show(context, frameLayout, force);
    }

    /**
     * The code id to request for an ad type. The game script passes the store's own placement
     * ids, so they are used as given: an empty id stays empty, which the banner reads as "show the
     * cached banner".
     */
    public static String getCodeId(String type, String codeId) {
        return codeId;
    }
}
