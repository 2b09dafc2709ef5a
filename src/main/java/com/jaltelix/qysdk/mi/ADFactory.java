/*
 * Creates a new loader on each call for a known type name: three banner variants and three
 * interaction variants. An unknown name logs an error and returns null, so callers must check the
 * result before using it.
 */
package com.jaltelix.qysdk.mi;

import android.util.Log;

import com.jaltelix.qysdk.ad.loader.IAdLoader;
import com.jaltelix.qysdk.ad.loader.IAdLoaderFactory;
import com.jaltelix.qysdk.mi.banner.NativeBannerLoader;
import com.jaltelix.qysdk.mi.banner.SystemBannerLoader;
import com.jaltelix.qysdk.mi.banner.TemplateBannerLoader;
import com.jaltelix.qysdk.mi.interaction.NativeInteractionLoader;
import com.jaltelix.qysdk.mi.interaction.SystemInteractionLoader;
import com.jaltelix.qysdk.mi.interaction.TemplateInteractionLoader;

public class ADFactory implements IAdLoaderFactory {
    private static final String TAG = "BannerFactory";

    @Override
    public IAdLoader getLoader(String type) {
        // Names must match exactly, including case, and a null type throws NullPointerException
        // from the string switch.
        switch (type) {
            case "SystemBanner":
                return new SystemBannerLoader();
            case "NativeBanner":
                return new NativeBannerLoader();
            case "TemplateBanner":
                return new TemplateBannerLoader();
            case "SystemInteraction":
                return new SystemInteractionLoader();
            case "NativeInteraction":
                return new NativeInteractionLoader();
            case "TemplateInteraction":
                return new TemplateInteractionLoader();
        }
        Log.e(TAG, "配置错误，未找到对应类型的Loader：" + type);
        // Null is the only failure signal here; nothing is thrown for an unknown name.
        return null;
    }
}
