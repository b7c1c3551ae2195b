package com.evralio.app.optimizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.app.optimizer.activity.LockActivity;
import com.evralio.app.optimizer.activity.PinSettings;
import com.evralio.app.optimizer.keypad.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private static final int[] KEYS = {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4,
            R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9};
    private static final int[] DOTS = {R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4};

    private LockActivity activity;
    private ManiView mani;
    private PinView pin;
    private TextView cancel;

    /** Starts the app with the PIN 2580 and the given preferences (key, value pairs). */
    private void start(Object... prefs) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        editor.putString("key_passwords", "2580");
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1] instanceof String) {
                editor.putString((String) prefs[i], (String) prefs[i + 1]);
            } else if (prefs[i + 1] instanceof Boolean) {
                editor.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
            } else {
                editor.putInt((String) prefs[i], (Integer) prefs[i + 1]);
            }
        }
        editor.commit();
        activity = Robolectric.setupActivity(LockActivity.class);
        mani = (ManiView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        pin = (PinView) activity.findViewById(R.id.pin_tips).getParent();
        cancel = activity.findViewById(R.id.cancel);
    }

    private int dot(int i) {
        return shadowOf(((ImageView) activity.findViewById(DOTS[i])).getDrawable()).getCreatedFromResId();
    }

    private void assertDots(int filled) {
        for (int i = 0; i < DOTS.length; ++i) {
            assertEquals(i < filled ? R.drawable.pin_btn_press : R.drawable.pin_btn_normal, dot(i));
        }
    }

    @Test
    public void startShowsHomePageWithKeypadOnPageZero() {
        start();
        assertEquals(1, mani.getCurrentItem());
        assertEquals(mani.getWidth(), mani.getScrollX());
        assertSame(mani, pin.getParent());
        assertEquals(0, pin.getLeft());
        assertDots(0);
        for (int i = 0; i < KEYS.length; ++i) {
            assertEquals(PinSettings.pinButtonBackgrounds[i],
                    shadowOf(activity.findViewById(KEYS[i]).getBackground()).getCreatedFromResId());
        }
        assertEquals("Cancel", cancel.getText().toString());
    }
}
