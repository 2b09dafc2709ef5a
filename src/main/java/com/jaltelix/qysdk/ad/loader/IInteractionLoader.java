package com.jaltelix.qysdk.ad.loader;

import android.app.Activity;
import android.widget.FrameLayout;

import com.jaltelix.qysdk.ad.data.InteractionGroupData;

/**
 * 专用于全屏交互广告
 */
public interface IInteractionLoader extends IAdLoader {
    /**
     * Supplies the InteractionGroupData this full-screen loader works from.
     */
    void setHubData(InteractionGroupData data);

    /**
     * 给广告容器赋值
     * @param activity
     * @param parent
     */
    void setParentView(Activity activity, FrameLayout parent);

    /**
     * 全屏广告是否能展示
     */
    boolean canShow();

    /**
     * 显示全屏广告
     * @param mistakeTouch
     * @return
     */
    boolean show(boolean mistakeTouch);
}
