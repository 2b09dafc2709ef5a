/*
 * Banner loader contract that adds binding to an activity and its RelativeLayout container, plus a
 * refresh that returns a boolean.
 */
package com.jaltelix.qysdk.ad.loader;

import android.app.Activity;
import android.widget.RelativeLayout;

public interface IBannerLoader extends IAdLoader {

    /**
     * 给广告容器赋值
     * @param activity
     * @param parent
     */
    void setParentView(Activity activity, RelativeLayout parent);

    /**
     * 刷新广告
     */
    boolean refresh();
}
