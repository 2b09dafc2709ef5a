/*
 * Static helpers that read device and app facts from Android services and encode bitmaps; each
 * call works only on its arguments and returns its answer directly.
 */
package com.jaltelix.qysdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class GlobalUtils {
    /**
     * The device's facts for the game script, as a JSON object string.
     */
    public static String getSysInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the whole display with system bars included, so screenWidth and
        // screenHeight are the physical pixel size rather than the app window's.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        JSONObject info = new JSONObject();
        // Keys are put in order, so if one put throws, the keys already written stay in the
        // returned string and the rest are missing.
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("system", "Android " + Build.VERSION.RELEASE);
            info.put("sdkInt", Build.VERSION.SDK_INT);
            info.put("screenWidth", metrics.widthPixels);
            info.put("screenHeight", metrics.heightPixels);
            info.put("pixelRatio", metrics.density);
            info.put("appName", getAppName(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * Whether the foreground task's top activity is the class of that name.
     */
    public static boolean isTopActivity(String className, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the front one; since API 21 the system limits this list to
        // the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // An empty list or a task with no top activity gives false instead of throwing.
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The bitmap as PNG bytes. needRecycle frees the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress, when the bytes are already in output; the caller must
        // not draw the bitmap afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
