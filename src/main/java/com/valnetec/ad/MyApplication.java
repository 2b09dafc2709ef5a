/*
 * Sets up the ad manager with a Mi ad factory when the application process starts, then registers
 * a reward-video callback once initialization has run.
 */
package com.valnetec.ad;

import android.app.Application;

import com.valnetec.ad.core.AdCoCoManager;
import com.valnetec.ad.mi.MiAdCoCoFactory;

public class MyApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        //初始化cocos
        AdCoCoManager.init(this, "YOUR_ADCOCO_APP_KEY", new MiAdCoCoFactory("YOUR_MI_APP_ID", "YOUR_MI_APP_KEY"));
        AdCoCoManager.registerRewardVideoCallBack(new JsRewardVideoCallBack());
    }
}
