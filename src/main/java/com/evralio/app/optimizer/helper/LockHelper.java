/*
 * Static helpers for the keypad. They read the lock type and the circle-style switch from the
 * default preferences through Utils, shuffle the digit labels, and hand out fixed typefaces.
 */
package com.evralio.app.optimizer.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LockHelper {

    /** Lock type 1 is the PIN keypad. */
    public static int getLockType(Context context) {
        // Falls back to 1, the keypad, when the key was never stored.
        return Utils.getPreferenceInt(context, "key_lock_type", 1);
    }

    /** The digits 0..count-1 as strings, in random order. */
    public static String[] getShuffledDigits(int count) {
        // With count 10 each of "0" to "9" appears exactly once; count 0 yields an empty array,
        // and a negative count makes the array constructor throw.
        List<String> digits = new ArrayList<String>();
        for (int i = 0; i < count; ++i) {
            digits.add(Integer.toString(i));
        }
        // The shuffle draws on a default random source, so the order differs between calls and
        // cannot be repeated.
        Collections.shuffle(digits);
        return digits.toArray(new String[count]);
    }

    public static Typeface getTextTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getNumberTypeface(Context context) {
        // This one is created anew on each call, while the other two typefaces return shared
        // constants.
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getLetterTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static boolean isCircleStyleEnabled(Context context) {
        return Utils.getPreferenceBoolean(context, "key_circle_style", false);
    }

    /** The circle keypad needs a hardware layer for its cut-outs, from API 11 on. */
    public static boolean isCircleStyleAvailable(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
