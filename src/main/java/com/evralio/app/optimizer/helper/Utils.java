/*
 * Static wrappers with no state of their own. Each preference getter fetches the default
 * SharedPreferences for the context on every call and returns the default only when the key is
 * absent.
 */
package com.evralio.app.optimizer.helper;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's own preference and unit helper: reads the default SharedPreferences and turns dp and
 * sp into pixels.
 */
public class Utils {

    public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static int getPreferenceInt(Context context, String key, int defValue) {
        // If the key holds a value of another type, getInt throws ClassCastException rather than
        // returning defValue.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static String getPreferenceString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 1.5 gives 15.5, so 15, and 3 dp gives 5.0, so 5. Negative values round toward zero
        // instead.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity also carries the user's font scale, so text sizes follow that setting.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
