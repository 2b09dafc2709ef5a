/*
 * Initialises the ad SDK when the process starts, then watches activity lifecycle callbacks to
 * open a hot-start splash screen when the app comes back from the background. The callbacks share
 * a visible-activity counter, a cold-start flag, a MainActivity-reached flag, a background
 * timestamp and a splash guard, which isHotStart and customCondition read. For each activity,
 * onActivityStarted runs before onActivityResumed, so the first cold launch still sees isColdStart
 * as true and cannot qualify.
 */
package demo;

import adapter.Adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.mi.activity.SplashActivity;
import com.jaltelix.qysdk.mi.activity.SplashHotStartActivity;

public class MyApplication extends Application {
    /**
     * Cleared by the first onActivityResumed, which comes after the first onActivityStarted has
     * already checked it.
     */
    private boolean isColdStart = true;
    private int activityStartNum = 0;
    /**
     * Set when the started count falls to zero; it stays 0 until the app first goes to the
     * background.
     */
    private long leaveAppTime = 0L;
    private boolean hasJumpMainActivity = false;
    /**
     * Cleared when the splash is launched and set again only when a SplashHotStartActivity is
     * destroyed, so at most one hot splash opens at a time.
     */
    private boolean canShowHotSplashActivity = true;

    public long getLeaveAppTime() {
        return leaveAppTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SplashActivity.POSITION_ID = "YOUR_POSITION_ID";//闪屏广告位ID
        AdHelper.init();
        AdHelper.registerAdapter(new Adapter());
        AdHelper.getSDKHolder().init(this,"YOUR_APP_ID","YOUR_APP_KEY","YOUR_APP_SECRET","");
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Activity 生命周期回调
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            //灰色地带1 先执行 onActivityStarted
            activityStartNum++;
            if (!hasJumpMainActivity && activity instanceof MainActivity) {
                hasJumpMainActivity = true;
            }
            //如果热启动的条件都达到，就启动热启动闪屏页。
            if (isHotStart() && customCondition() && !(activity instanceof SplashHotStartActivity) && canShowHotSplashActivity) {
                Intent intent = new Intent(activity.getApplicationContext(), SplashHotStartActivity.class);
                activity.startActivity(intent);      //跳转闪屏页面，

                canShowHotSplashActivity = false;     //改变变量值，防止跳转后再次进入onActivityStarted，activityStartNum==0, 重新进入热启动闪屏页
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            //灰色地带2 后执行onActivityResumed

            if (isColdStart) {
                isColdStart = false;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityStartNum--;
            //如果没有activity显示，即app退后台后，记录退后台的时间
            if (activityStartNum == 0) {
                leaveAppTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof SplashHotStartActivity) {
                canShowHotSplashActivity = true;  //热启动闪屏页关闭后，允许再次显示
            }
        }
    };


    /**
     * 如果已经启动activity，且不是冷启动，即从后台恢复显示，则算热启动
     */
    public boolean isHotStart() {
        // A count of exactly 1 means this start brought the first activity back on screen; moving
        // between activities inside the app keeps the count above 1.
        return 1 == activityStartNum                  // 已经启动第一个activity
                && !isColdStart                       // 不是冷启动
                && hasJumpMainActivity;               // 已经跳转了MainActivity
    }

    /**
     * 自定义条件，判断是否启动热启动闪屏
     */
    private boolean customCondition() {
        SharedPreferences data = getSharedPreferences("data", MODE_PRIVATE);
        // Reads false when the key was never written, so no hot splash shows until this preference
        // is true.
        boolean isUserAgreedAgreement = data.getBoolean("privacyPolicy", false);
        if (!isUserAgreedAgreement) {
            return false;
        }
        // Example: left at 10000 ms and back at 10800 ms gives 800, which is not above 1000, so no
        // splash.
        return (System.currentTimeMillis() - getLeaveAppTime()) > 1000;
    }

}
