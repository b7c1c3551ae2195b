/*
 * Robolectric tests that drive the real LockActivity through its views. Each test writes
 * preferences, with the PIN 2580 unless overridden, starts the activity, then clicks keys or
 * dispatches touches. It then checks the dot drawables, the Cancel/Delete label, vibration, the
 * shake animation and whether the activity is finishing. Delayed steps run by advancing the main
 * looper's clock, so a 200 ms unlock can be checked to the millisecond. Circle-style tests draw
 * the PinView onto a bitmap canvas and use the recorded circles and texts to find each digit.
 */
package com.evralio.app.optimizer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.app.optimizer.activity.LockActivity;
import com.evralio.app.optimizer.activity.PinSettings;
import com.evralio.app.optimizer.helper.LockHelper;
import com.evralio.app.optimizer.keypad.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * KEYS[d] is the id of key slot d; unshuffled, slot d enters digit d, so tap maps a character
     * straight to a key.
     */
    private static final int[] KEYS = {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4,
            R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9};
    /**
     * One dot per entered digit, matching the four-digit codes used here.
     */
    private static final int[] DOTS = {R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4};

    /**
     * These fields are set by start, so every test calls it before touching them.
     */
    private LockActivity activity;
    private ManiView mani;
    private PinView pin;
    private TextView cancel;

    /** Starts the app with the PIN 2580 and the given preferences (key, value pairs). */
    private void start(Object... prefs) {
        // Writes to the same default preferences Utils reads, and uses commit so the values are
        // stored before the activity is created.
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // A later key_passwords pair in prefs replaces this, as the circle keypad test does.
        editor.putString("key_passwords", "2580");
        // prefs must alternate key and value; an odd count runs past the array, and a value that
        // is not a String, Boolean or Integer fails the Integer cast.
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
        // The ManiView is the single child of the content frame.
        mani = (ManiView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Reached as the parent of pin_tips, so pin_tips must stay a direct child of the PinView.
        pin = (PinView) activity.findViewById(R.id.pin_tips).getParent();
        cancel = activity.findViewById(R.id.cancel);
    }

    private void tap(String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns '7' into 7; any non-digit character would index outside KEYS.
            activity.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int dot(int i) {
        // The resource id that the dot's current drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(DOTS[i])).getDrawable()).getCreatedFromResId();
    }

    private void assertDots(int filled) {
        for (int i = 0; i < DOTS.length; ++i) {
            // The first filled dots must be pressed and the rest normal; filled 2 expects press,
            // press, normal, normal.
            assertEquals(i < filled ? R.drawable.pin_btn_press : R.drawable.pin_btn_normal, dot(i));
        }
    }

    @Test
    public void startShowsHomePageWithKeypadOnPageZero() {
        start();
        assertEquals(1, mani.getCurrentItem());
        // A scroll of one page width shows page 1 is really on screen, not just selected.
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

    @Test
    public void rightPinFillsDotsAndUnlocksAfter200ms() {
        start();
        // A blank spot beside the buttons is no key.
        assertFalse(touch(10, 10));
        assertDots(0);
        // Each tap fills one more dot and turns the label to Delete.
        for (int i = 0; i < 4; ++i) {
            tap("2580".substring(i, i + 1));
            assertDots(i + 1);
            assertEquals("Delete", cancel.getText().toString());
        }
        // The unlock is delayed: at 199 ms the activity still runs, and 1 ms later it finishes.
        idle(199);
        assertFalse(activity.isFinishing());
        idle(1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void successStateUnlocksWithResultOk() {
        start();
        // With both states set, the expected result is RESULT_OK, so the success state wins.
        pin.setSuccessState(true);
        pin.setFailureState(true);
        tap("2580");
        idle(200);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void callbackFollowsStateAndRunsOncePerSetPinCallback() {
        start();
        final List<String> calls = new ArrayList<String>();
        // This subclass only records calls, and its overrides keep the activity from finishing.
        ManiView recorder = new ManiView(activity) {
            @Override
            public void onUnlock() {
                calls.add("unlock");
            }

            @Override
            public void onUnlockSuccess() {
                calls.add("success");
            }

            @Override
            public void onUnlockFailure() {
                calls.add("failure");
            }
        };
        pin.setPinCallback(recorder);
        pin.setFailureState(true);
        tap("2580");
        idle(200);
        tap("0");
        idle(200);
        // Only one call is expected for the two entries, because a callback fires once until
        // setPinCallback is called again.
        assertEquals(Arrays.asList("failure"), calls);

        pin.setPinCallback(recorder);
        pin.setSuccessState(true);
        tap("0");
        idle(200);
        pin.setPinCallback(recorder);
        pin.setSuccessState(false);
        pin.setFailureState(false);
        tap("0");
        idle(200);
        // After each new registration, a single tap gives success with the success state set, and
        // the plain onUnlock once both states are cleared.
        assertEquals(Arrays.asList("failure", "success", "unlock"), calls);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongPinShakesVibratesAndResets() {
        start();
        tap("2581");
        // The shake is expected as an animation on pin_circle, and the vibration as 400 ms.
        assertNotNull(activity.findViewById(R.id.pin_circle).getAnimation());
        assertEquals(400, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals("Delete", cancel.getText().toString());

        // After 1000 ms the wrong entry is cleared and the label reads Cancel again, so the right
        // code then unlocks.
        idle(1000);
        assertDots(0);
        assertEquals("Cancel", cancel.getText().toString());
        tap("2580");
        idle(200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vibrationOffDoesNotVibrate() {
        start("key_vibration", false);
        tap("1111");
        assertFalse(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
        // With vibration switched off, the shake still runs.
        assertNotNull(activity.findViewById(R.id.pin_circle).getAnimation());
    }

    @Test
    public void deleteRemovesLastDigitAndCancelTurnsToHomePage() {
        start();
        tap("9");
        // With one digit entered the label acts as Delete, and removing that only digit restores
        // Cancel.
        cancel.performClick();
        assertDots(0);
        assertEquals("Cancel", cancel.getText().toString());

        // With nothing entered, Cancel turns the pager back to the home page.
        mani.setCurrentItem(0);
        cancel.performClick();
        assertEquals(1, mani.getCurrentItem());

        // Delete removes only the last digit: "29" becomes "2", and "580" then completes 2580.
        tap("29");
        cancel.performClick();
        assertDots(1);
        assertEquals("Delete", cancel.getText().toString());
        tap("580");
        idle(200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shuffledKeysShowAndEnterTheirDigit() {
        start("key_number", true);
        // slotOf[d] is the slot whose background is digit d's drawable; if slot 3 shows pin_key_7,
        // slotOf[7] is 3.
        int[] slotOf = new int[10];
        List<Integer> backgrounds = new ArrayList<Integer>();
        for (int i : PinSettings.pinButtonBackgrounds) {
            backgrounds.add(i);
        }
        for (int slot = 0; slot < KEYS.length; ++slot) {
            int background = shadowOf(activity.findViewById(KEYS[slot]).getBackground()).getCreatedFromResId();
            slotOf[backgrounds.indexOf(background)] = slot;
        }
        for (char digit : "2580".toCharArray()) {
            activity.findViewById(KEYS[slotOf[digit - '0']]).performClick();
        }
        idle(200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shuffledDigitsAreTheTenDigitsOnce() {
        String[] digits = LockHelper.getShuffledDigits(10);
        // Sorting makes the check independent of the random order.
        Arrays.sort(digits);
        assertArrayEquals(new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}, digits);
    }

    @Test
    public void textColorAndTypefaceStyleTipsAndLabel() {
        // The color is stored as an int preference, and both the tips and the label must take it.
        start("key_text_color", 0xFF00FF00);
        TextView tips = activity.findViewById(R.id.pin_tips);
        assertEquals(0xFF00FF00, tips.getCurrentTextColor());
        assertEquals(0xFF00FF00, cancel.getCurrentTextColor());
        assertSame(LockHelper.getTextTypeface(activity), tips.getTypeface());
    }

    @Test
    public void otherLockTypeSetsUpNoKeypad() {
        start("key_lock_type", 2);
        // With lock type 2 no listeners are set, so performClick returns false.
        assertFalse(activity.findViewById(R.id.pin2).performClick());
        assertFalse(cancel.performClick());
    }

    /** Draws the PIN page and returns what its canvas recorded. */
    private ShadowCanvas draw() {
        // The bitmap matches the laid-out PinView's size; the shadow records each draw call in
        // order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888));
        pin.draw(canvas);
        return shadowOf(canvas);
    }

    private boolean touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Returns whether ACTION_DOWN was consumed; the UP is sent either way, so every press
        // ends.
        boolean down = pin.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pin.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return down;
    }

    @Test
    public void circleKeypadEntersTheDigitDrawnInEachCircle() {
        for (boolean shuffled : new boolean[]{false, true}) {
            // The codes cover every digit and a repeated pair, each run with plain and shuffled
            // layouts.
            for (String code : new String[]{"0123", "4567", "8989"}) {
                start("key_passwords", code, "key_circle_style", true, "key_number", shuffled);
                // In circle style the button group is hidden, and the digits must be drawn on the
                // canvas.
                assertEquals(View.INVISIBLE, activity.findViewById(R.id.pin_btn_group).getVisibility());
                ShadowCanvas canvas = draw();
                assertEquals(10, canvas.getCirclePaintHistoryCount());
                float[][] centreOf = new float[10][];
                for (int t = 0; t < canvas.getTextHistoryCount(); ++t) {
                    ShadowCanvas.TextHistoryEvent label = canvas.getDrawnTextEvent(t);
                    // Only one-character texts are taken as digit labels.
                    if (label.text.length() > 1) {
                        continue;
                    }
                    ShadowCanvas.CirclePaintHistoryEvent nearest = null;
                    // A label's circle is the one with the same centre x and the nearest centre y.
                    for (int c = 0; c < 10; ++c) {
                        ShadowCanvas.CirclePaintHistoryEvent circle = canvas.getDrawnCircle(c);
                        if (circle.centerX == label.x && (nearest == null
                                || Math.abs(circle.centerY - label.y) < Math.abs(nearest.centerY - label.y))) {
                            nearest = circle;
                        }
                    }
                    centreOf[Integer.parseInt(label.text)] = new float[]{nearest.centerX, nearest.centerY};
                }
                for (char digit : code.toCharArray()) {
                    float[] centre = centreOf[digit - '0'];
                    // A touch at a digit's circle centre must be consumed, and so it enters that
                    // digit.
                    assertTrue(touch(centre[0], centre[1]));
                }
                idle(200);
                assertTrue(code, activity.isFinishing());
            }
        }
    }

    @Test
    public void circleKeypadHighlightsPressAndIgnoresGaps() {
        start("key_circle_style", true);
        ShadowCanvas canvas = draw();
        ShadowCanvas.CirclePaintHistoryEvent five = canvas.getDrawnCircle(5);
        // step is the spacing between the centres of circles 4 and 5 in draw order.
        float step = five.centerX - canvas.getDrawnCircle(4).centerX;

        // Between two columns, and between rows 1 and 4 of the left column.
        assertFalse(touch(five.centerX - step / 2, five.centerY));
        assertFalse(touch(five.centerX - step, five.centerY - step / 2));
        assertFalse(touch(five.centerX, five.centerY + step * 1.5f));
        assertDots(0);

        long now = SystemClock.uptimeMillis();
        pin.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, five.centerX, five.centerY, 0));
        canvas = draw();
        // While pressed, two extra circles are expected, and the twelfth is drawn at the pressed
        // key's centre.
        assertEquals(12, canvas.getCirclePaintHistoryCount());
        assertEquals(five.centerX, canvas.getDrawnCircle(11).centerX, 0f);
        assertEquals(five.centerY, canvas.getDrawnCircle(11).centerY, 0f);
        pin.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, five.centerX, five.centerY, 0));
        // Releasing the press enters the digit and fills one dot.
        assertDots(1);
    }

    @Test
    public void swipeToKeypadRaisesOverlayAndCutsOutCircles() {
        start("key_circle_style", true);
        assertEquals(10, draw().getCirclePaintHistoryCount());

        mani.beginFakeDrag();
        // A quarter-width drag toward page 0 gives position 0 and offset 0.75, so overlay alpha
        // 0.25, and still ten circles are drawn.
        mani.fakeDragBy(mani.getWidth() / 4f);
        assertEquals(10, draw().getCirclePaintHistoryCount());
        // The drag stops at page 0, so alpha reaches 1 and the count doubles to 20.
        mani.fakeDragBy(mani.getWidth());
        assertEquals(20, draw().getCirclePaintHistoryCount());
    }
}
