/*
 * Stand-in for the action-report SDK (a reporting service, not rebuilt here): each reported action
 * number is logged under the tag "YyManager".
 */
package com.valnetec.sdkyy;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class YyManager {
    private static final String TAG = "YyManager";
    private static YyManager sInstance;

    public static void init(Application application, String yyID, String umengKey) {
        Log.i(TAG, "init " + yyID + " umeng=" + umengKey);
        getYy(application);
    }

    public static YyManager getYy(Context context) {
        if (sInstance == null) {
            sInstance = new YyManager();
        }
        return sInstance;
    }

    public void addAction(int action) {
        Log.i(TAG, "action " + action);
    }
}
