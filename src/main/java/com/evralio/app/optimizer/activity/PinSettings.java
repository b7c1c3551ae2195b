/*
 * Holds the drawable for each keypad digit, read by index, so entry i must stay the background of
 * digit i. The tests find a key's digit by looking up its background's position here.
 */
package com.evralio.app.optimizer.activity;

import com.evralio.app.optimizer.keypad.lock.screen.R;

public class PinSettings {

    /** The keypad buttons' backgrounds, indexed by digit. */
    public static final int[] pinButtonBackgrounds = new int[]{
            R.drawable.pin_key_0, R.drawable.pin_key_1, R.drawable.pin_key_2, R.drawable.pin_key_3,
            R.drawable.pin_key_4, R.drawable.pin_key_5, R.drawable.pin_key_6, R.drawable.pin_key_7,
            R.drawable.pin_key_8, R.drawable.pin_key_9
    };
}
