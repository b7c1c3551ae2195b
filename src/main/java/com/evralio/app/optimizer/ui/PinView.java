/*
 * Implements a four-digit PIN keypad for a lock screen in one of two modes chosen in
 * onFinishInflate from stored preferences: a layout of Button views wired to onClick, or a circle
 * style in which the view draws its own ten-key grid over a dimmed overlay and hit-tests touches
 * in onTouchEvent. Both paths append digits to inputBuffer and fill one dot per digit. Once all
 * four dots are filled, the buffer is compared with the stored password. A match posts
 * unlockRunnable to the ManiView callback; a mismatch shakes the dots, vibrates, and the entry is
 * cleared when the shake ends.
 */
package com.evralio.app.optimizer.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.app.optimizer.activity.PinSettings;
import com.evralio.app.optimizer.helper.LockHelper;
import com.evralio.app.optimizer.helper.Utils;
import com.evralio.app.optimizer.keypad.lock.screen.R;

import java.util.ArrayList;

public class PinView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {

    /**
     * Holds the four entry indicators in the order of dotIds, so index inputCount - 1 is always
     * the dot for the last digit typed.
     */
    private ArrayList<ImageView> dots = new ArrayList<>();

    private StringBuffer inputBuffer = new StringBuffer();

    private TextView cancelButton;

    /**
     * Counts the digits in inputBuffer, capped at dotIds.length (4). Appends stop at the cap, so
     * once the count reaches 4 each further press only repeats the comparison.
     */
    private int inputCount;

    /**
     * Read from preferences at inflate time and compared by exact string equality, so the entry
     * matches only if the stored value is exactly the four typed characters.
     */
    private String password;

    /**
     * Maps grid slot to label: digits[i] is the label drawn and hit-tested at slot i. In the fixed
     * order the label equals the index. In numberMode the order comes from
     * LockHelper.getShuffledDigits(10), so slot and label differ.
     */
    private String[] digits;

    private boolean numberMode;

    private Vibrator vibrator;

    private Animation shakeAnimation;

    private LinearLayout circleLayout;

    private ManiView pinCallback;

    private boolean successState;
    private boolean failureState;

    private Context context;
    private boolean useCircleLayout;

    private Paint clearPaint  = new Paint ();
    private Paint bitmapPaint  = new Paint ();

    private Bitmap overlayBitmap;

    private Rect srcRect ;
    private Rect dstRect;

    /**
     * Drives both the overlay paint alpha and whether the ring-shaped holes are cut; below 0.5 the
     * rings are drawn on an uncut overlay.
     */
    private float overlayAlpha;

    private int circleColor = 0x55ffffff;
    /**
     * Starts equal to circleColor, so a pressed circle is filled with the same translucent colour
     * as the outlines.
     */
    private int highlightColor = circleColor;

    private int centerX;
    private int centerY;

    private boolean pressed = false;
    private String pressedKey = null;

    private Paint circlePaint;

    private Paint numberPaint;
    private Paint letterPaint = new Paint ();

    private int strokeWidth = 3;

    private int numberHeight;
    private boolean lettersEnabled;
    private int letterHeight;
    private float numberOffset;
    private float letterGap;
    private float letterOffset;

    /**
     * Filled in place on each draw of a pressed key, so dispatchDraw allocates no array per frame.
     */
    private int[] pressedCenter = new int[2];

    /**
     * DST_OUT removes destination pixels where the paint draws. Strokes drawn with it therefore
     * punch transparent rings, or a disc for a pressed key, through the overlay bitmap drawn
     * before them.
     */
    private PorterDuffXfermode clearMode = new PorterDuffXfermode (PorterDuff.Mode.DST_OUT);

    /**
     * Defaults give stepDistance = 115 * 2 + 60 = 290 px between circle centres. Circle mode
     * replaces radius and stepDistance with dp-based sizes.
     */
    private int radius = 115;
    private int spacing = 60;
    private int stepDistance = radius * 2 + spacing;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate ();

        // The keypad is set up only when the lock type equals 1. Otherwise digits, cancelButton
        // and the paints stay null and useCircleLayout stays false, so dispatchDraw and
        // onTouchEvent do no keypad work.
        if (LockHelper.getLockType(context) == 1) {

            numberMode = Utils.getPreferenceBoolean (context, "key_number", false);

            if (numberMode) {
                digits = LockHelper.getShuffledDigits(10);
            } else {
                digits = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
            }

            TextView tips = findViewById(R.id.pin_tips);
            tips.setTypeface(LockHelper.getTextTypeface(context));

            cancelButton = findViewById(R.id.cancel);
            cancelButton.setTypeface(LockHelper.getTextTypeface(context));
            cancelButton.setOnClickListener(this);

            circleLayout = findViewById(R.id.pin_circle);

            int textColor = Utils.getPreferenceInt(context, "key_text_color", Color.WHITE);
            tips.setTextColor(textColor);
            cancelButton.setTextColor(textColor);

            for (int i = 0; i < dotIds.length; ++i) {
                ImageView dot = findViewById(dotIds[i]);
                dot.setImageResource(R.drawable.pin_btn_normal);
                dots.add(dot);
            }

            // Circle mode needs both checks to pass. It hides the button group and lets this view
            // draw and hit-test the keys itself.
            useCircleLayout = LockHelper.isCircleStyleEnabled(context) && LockHelper.isCircleStyleAvailable(context);
            if (useCircleLayout) {

                if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                    // The hardware layer gives the view its own offscreen buffer, so the DST_OUT
                    // strokes in dispatchDraw cut holes only in what this view drew, not in the
                    // window behind it.
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }

                findViewById(R.id.pin_btn_group).setVisibility(View.INVISIBLE);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) circleLayout.getLayoutParams();
                lp.bottomMargin = Utils.dip2px(context, 20f);
                circleLayout.setLayoutParams(lp);

                float circleSize = Utils.dip2px(context, 75f);
                int margin = Utils.dip2px(context, 18f);

                // Example: if dip2px returns 150 for 75 dp and 36 for 18 dp, radius is 75 and
                // stepDistance is 75 * 2 + 36 = 186 px.
                radius = (int) (circleSize / 2f);
                stepDistance = radius * 2 + margin;

                // Densities not listed in the switch keep this width of 2 px.
                strokeWidth = 2;

                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                switch (dm.densityDpi) {
                    case DisplayMetrics.DENSITY_HIGH:
                        strokeWidth = 3;
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        strokeWidth = 4;
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        strokeWidth = 5;
                        break;
                    case DisplayMetrics.DENSITY_XXXHIGH:
                        strokeWidth = 7;
                        break;
                    default:
                        break;
                }

                clearPaint = new Paint ();
                clearPaint.setStyle(Paint.Style.STROKE);
                clearPaint.setStrokeWidth(strokeWidth);
                clearPaint.setAntiAlias(true);

                circlePaint = new Paint ();
                circlePaint.setColor (circleColor);
                circlePaint.setStyle (Paint.Style.STROKE);
                circlePaint.setStrokeWidth(strokeWidth);
                circlePaint.setAntiAlias(true);

                numberPaint = new Paint ();
                numberPaint.setAntiAlias(true);
                numberPaint.setSubpixelText(true);
                numberPaint.setStyle (Paint.Style.FILL_AND_STROKE);
                numberPaint.setTextAlign(Paint.Align.CENTER);
                numberPaint.setColor (Color.WHITE);
                numberPaint.setTextSize(Utils.sp2px(context, 33f));
                numberPaint.setTypeface(LockHelper.getNumberTypeface(context));

                letterPaint.setTypeface(LockHelper.getLetterTypeface(context));

                Paint.FontMetrics dim = numberPaint.getFontMetrics();
                // The cast applies before the division, so this is integer division. Example: a
                // font height of 88.3 px ceils to 89 and gives 89 / 4 = 22 px, the shift that
                // drops a label's baseline so the digit sits near the circle centre.
                numberHeight = (int) Math.ceil(dim.bottom - dim.top) / 4;

                lettersEnabled = true;

                letterPaint.setAntiAlias(true);
                letterPaint.setSubpixelText(true);
                letterPaint.setStyle (Paint.Style.FILL_AND_STROKE);
                letterPaint.setTextAlign(Paint.Align.CENTER);
                letterPaint.setColor (Color.WHITE);
                letterPaint.setTextSize(Utils.sp2px(context, 10f));
                Paint.FontMetrics letterDim = letterPaint.getFontMetrics();
                letterGap = Utils.dip2px(context, 10f);
                letterHeight = (int) Math.ceil(letterDim.bottom - letterDim.top) / 4;

                numberOffset = Utils.dip2px(context, 5f) ;
                // Places the letter row below the digit baseline by twice the quarter letter
                // height plus a 10 dp gap.
                letterOffset = letterHeight * 2 + letterGap;
                
            } else {
                // Button i gets the background for the number it enters: digits[i] in numberMode,
                // i otherwise. onClick sends the same value for that button, so the face shown and
                // the digit entered agree.
                for (int i = 0; i < numberButtonIds.length; ++i) {
                    Button pinBtn = findViewById(numberButtonIds[i]);
                    int number;
                    if (numberMode) {
                        number = Integer.valueOf(digits[i]);
                    } else {
                        number = i;
                    }
                    pinBtn.setBackgroundResource(PinSettings.pinButtonBackgrounds[number]);
                    pinBtn.setOnClickListener(this);
                }
            }

            password = Utils.getPreferenceString(context, "key_passwords", "");
        }

        if (Utils.getPreferenceBoolean (context, "key_vibration", true)) {
            vibrator = (Vibrator) context.getSystemService (Context.VIBRATOR_SERVICE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A view that is not laid out yet (0 by 0) skips this. onAttachedToWindow calls it again
        // with the current size.
        if (useCircleLayout && w > 0 && h > 0) {

            if (overlayBitmap == null) {
                // A single black pixel is enough: dispatchDraw stretches it from srcRect to
                // dstRect, covering the whole view in black at the alpha set by setOverlayAlpha.
                overlayBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
                overlayBitmap.eraseColor (Color.BLACK);
                srcRect = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());
            }

            // Centre of the middle row (keys 4, 5, 6 in the fixed order). The grid reaches one
            // step above and two steps below it, so the keypad is not vertically centred on the
            // view.
            centerX = getWidth() / 2 ;
            centerY = getHeight() / 2 ;
            dstRect = new Rect(0, 0, getWidth(), getHeight());
        }

    }

    private final int[] numberButtonIds = new int[]{
            R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4,
            R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9
    };

    private final int[] dotIds = new int[]{
            R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4
    };

    /**
     * Example: 0.5 gives a paint alpha of (int) 127.5 = 127. Values of 0.5 and above also turn on
     * the cut rings in dispatchDraw.
     */
    public final void setOverlayAlpha(float overlayAlpha) {
        this.overlayAlpha = overlayAlpha;
        
        bitmapPaint.setAlpha( (int) (255 * overlayAlpha));
        
        invalidate();
    }

    /**
     * A failing draw is logged and skipped, so one bad circle does not stop the rest of the frame.
     */
    private static void drawDot(float cx, float cy, float radius, Paint paint, Canvas canvas) {
        try {
            canvas.drawCircle(cx, cy, radius, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (useCircleLayout) {

            // Draw background behind circles
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                canvas.drawBitmap(overlayBitmap, srcRect, dstRect, bitmapPaint);
            }

            // Draw empty circles on top of background to create "holes"
            if (overlayAlpha >= 0.5f) {
                clearPaint.setXfermode(clearMode);
                drawDot (centerX + stepDistance, centerY - stepDistance, radius, clearPaint, canvas);
                drawDot (centerX - stepDistance, centerY - stepDistance, radius, clearPaint, canvas);
                drawDot (centerX, centerY - stepDistance, radius, clearPaint, canvas);
                drawDot (centerX - stepDistance, centerY, radius, clearPaint, canvas);
                drawDot (centerX, centerY, radius, clearPaint, canvas);
                drawDot (centerX + stepDistance, centerY, radius, clearPaint, canvas);
                drawDot (centerX, centerY + stepDistance, radius, clearPaint, canvas);
                drawDot (centerX - stepDistance, centerY + stepDistance, radius, clearPaint, canvas);
                drawDot (centerX + stepDistance, centerY + stepDistance, radius, clearPaint, canvas);
                drawDot ( centerX, centerY + stepDistance * 2, radius, clearPaint, canvas);
                clearPaint.setXfermode(null);
            }

            // Draw circles
            drawDot ( centerX, centerY + stepDistance * 2, radius, circlePaint, canvas);
            drawDot (centerX - stepDistance, centerY - stepDistance, radius, circlePaint, canvas);
            drawDot (centerX, centerY - stepDistance, radius, circlePaint, canvas);
            drawDot (centerX + stepDistance, centerY - stepDistance, radius, circlePaint, canvas);
            drawDot (centerX - stepDistance, centerY, radius, circlePaint, canvas);
            drawDot (centerX, centerY, radius, circlePaint, canvas);
            drawDot (centerX + stepDistance, centerY, radius, circlePaint, canvas);
            drawDot (centerX - stepDistance, centerY + stepDistance, radius, circlePaint, canvas);
            drawDot (centerX, centerY + stepDistance, radius, circlePaint, canvas);
            drawDot (centerX + stepDistance, centerY + stepDistance, radius, circlePaint, canvas);

            // Draw highlight if a circle is currently pressed
            if (pressedKey != null && pressed) {
                // In the fixed order the label equals the slot index. In numberMode the loop below
                // finds the slot whose label matches, so the highlight lands where the pressed
                // label is drawn.
                int key = Integer.valueOf(pressedKey);
                if (numberMode) {
                    for (int i = 0; i < digits.length; ++i) {
                        if (pressedKey.equals(digits[i])) {
                            key = i;
                            break;
                        }
                    }
                }

                switch (key) {
                    case 0: 
                    	pressedCenter[0] = centerX;
                        pressedCenter[1] = centerY + stepDistance * 2;
                    	break;
                    case 1: 
                    	pressedCenter[0] = centerX - stepDistance;
                        pressedCenter[1] = centerY - stepDistance;
                    	break;
                    case 2: 
                    	pressedCenter[0] = centerX;
                        pressedCenter[1] = centerY - stepDistance;
                    	break;
                    case 3: 
                    	pressedCenter[0] = centerX + stepDistance;
                        pressedCenter[1] = centerY - stepDistance;
                    	break;
                    case 4: 
                    	pressedCenter[0] = centerX - stepDistance;
                        pressedCenter[1] = centerY;
                    	break;
                    case 5: 
                    	pressedCenter[0] = centerX;
                        pressedCenter[1] = centerY;
                    	break;
                    case 6: 
                    	pressedCenter[0] = centerX + stepDistance;
                        pressedCenter[1] = centerY;
                    	break;
                    case 7: 
                    	pressedCenter[0] = centerX - stepDistance;
                        pressedCenter[1] = centerY + stepDistance;
                    	break;
                    case 8: 
                    	pressedCenter[0] = centerX;
                        pressedCenter[1] = centerY + stepDistance;
                    	break;
                    case 9: 
                    	pressedCenter[0] = centerX + stepDistance;
                        pressedCenter[1] = centerY + stepDistance;
                    	break;
                }


                // Clears a filled disc first, so the highlight fill is not blended over the dark
                // overlay. The styles and colour are then restored to the outline settings the
                // next frame expects.
                clearPaint.setXfermode(clearMode);
                clearPaint.setStyle (Paint.Style.FILL_AND_STROKE);
                drawDot (pressedCenter[0], pressedCenter[1], radius, clearPaint, canvas);
                clearPaint.setXfermode(null);
                circlePaint.setStyle (Paint.Style.FILL_AND_STROKE);
                circlePaint.setColor (highlightColor);
                drawDot (pressedCenter[0], pressedCenter[1], radius, circlePaint, canvas);
                clearPaint.setStyle (Paint.Style.STROKE);
                circlePaint.setStyle (Paint.Style.STROKE);
                circlePaint.setColor (circleColor);
            }

            // Draw number and letter labels

            drawLabel(canvas, digits[0], centerX, centerY + numberHeight + stepDistance * 2 - numberOffset,  letterPaint);
            drawLabel(canvas, digits[1], centerX - stepDistance, centerY + numberHeight - stepDistance - numberOffset , letterPaint);
             drawLabel(canvas, digits[2], centerX, centerY + numberHeight - stepDistance - numberOffset, letterPaint);
              drawLabel(canvas, digits[3], centerX + stepDistance, centerY + numberHeight - stepDistance - numberOffset, letterPaint);
               drawLabel(canvas, digits[4], centerX - stepDistance, centerY + numberHeight - numberOffset , letterPaint);
                drawLabel(canvas, digits[5], centerX, centerY + numberHeight - numberOffset , letterPaint);
                drawLabel(canvas, digits[6], centerX + stepDistance,  centerY + numberHeight - numberOffset, letterPaint);
                 drawLabel(canvas, digits[7], centerX - stepDistance, centerY + numberHeight + stepDistance - numberOffset , letterPaint);
                  drawLabel(canvas, digits[8], centerX, centerY + numberHeight + stepDistance - numberOffset , letterPaint);
                   drawLabel(canvas, digits[9], centerX + stepDistance, centerY + numberHeight + stepDistance - numberOffset , letterPaint);

            
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Recycle old bitmap
        if (overlayBitmap != null) {
            // dispatchDraw skips a null or recycled bitmap. A new one is made on the next size
            // change or attach.
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A view attached again at its old size gets no onSizeChanged, so the overlay is made
        // here.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }

    /**
     * Labels 2 to 9 get a letter row under them. Labels 0 and 1 have none and are moved down by
     * numberOffset to sit lower in their circle. Example: label 7 draws keyLetters[5], "PQRS". A
     * non-numeric label throws in valueOf and is only logged.
     */
    private void drawLabel (Canvas canvas, String label, float x, float y, Paint paint) {
        
        try {
            int number = Integer.valueOf (label);

            canvas.drawText (label, x, y + (number > 1 ? 0 : numberOffset), numberPaint);

            if (lettersEnabled && number > 1) {
                canvas.drawText (keyLetters[number - 2], x, y + letterOffset, paint);
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    private static String[] keyLetters = new String[]{"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};

    @Override
    public boolean onTouchEvent (MotionEvent event) {

        try {
            final float x = event.getX ();
            final float y = event.getY ();

            // Bounding box of the whole grid. Example with centre (540, 960), radius 75 and step
            // 186: left 279, right 801, top 699, bottom 1407.
            int left = centerX - stepDistance - radius;
            int right = centerX + stepDistance + radius;
            int top = centerY - stepDistance - radius;
            int bottom = centerY + 2 * stepDistance + radius;

            switch (event.getAction ()) {
                case MotionEvent.ACTION_DOWN:

                    if (useCircleLayout && x > left && x < right && y > top && y < bottom) {

                        // Hit test for the keypad that circle mode draws. Touches in the gaps between
                        // circles leave pressedKey null, so the event is not consumed and no digit is
                        // entered.
                        if (x >= centerX - radius && x <= centerX + radius) {
                            if (y <= centerY - stepDistance + radius) {
                                pressedKey = digits[2];
                            } else if (y >= centerY + 2 * stepDistance - radius) {
                                pressedKey = digits[0];
                            } else if (y >= centerY - radius && y <= centerY + radius) {
                                pressedKey = digits[5];
                            } else if (y >= centerY + stepDistance - radius && y <= centerY + stepDistance + radius) {
                                pressedKey = digits[8];
                            }
                        } else if (x <= left + radius * 2 || x >= right - radius * 2) {
                            boolean isLeft = x <= left + radius * 2;

                            if (y <= top + radius * 2) {
                                pressedKey = isLeft ? digits[1] : digits[3];
                            } else if (y >= centerY + stepDistance - radius && y <= centerY + stepDistance + radius) {
                                pressedKey =  isLeft ? digits[7] : digits[9];
                            } else if (y >= centerY - radius && y <= centerY + radius) {
                                pressedKey = isLeft ? digits[4] : digits[6];
                            }
                        }

                        if (pressedKey != null) {
                            pressed = true;

                            invalidate ();

                            // Consuming DOWN only when a key was hit makes the matching UP or
                            // CANCEL come back to this view. A missed DOWN goes to the superclass
                            // instead.
                            return true;
                        }
                    }

                    break;

                case MotionEvent.ACTION_UP:

                // UP and CANCEL share this branch, but only UP enters the digit pressed on
                // ACTION_DOWN.
                case MotionEvent.ACTION_CANCEL:

                    if (pressed) {
                        pressed = false;

                        // A cancelled gesture, such as a swipe the parent pager takes over, only
                        // drops the highlight.
                        if (event.getAction () == MotionEvent.ACTION_CANCEL) {
                            pressedKey = null;
                            invalidate ();
                            return true;
                        }

                        // Same entry logic as the private onClick, run here because circle mode
                        // has no Button listeners.
                        if (inputCount < dotIds.length) {
                            cancelButton.setText("Delete");
                            inputBuffer.append(pressedKey);
                            inputCount++;
                        }

                        // Compare only once all dots are filled. A mismatch starts the shake, and
                        // the buffer is cleared when it ends. A match fires unlockRunnable after
                        // 200 ms. removeCallbacks keeps a second match from queuing it twice.
                        if (inputCount >= dotIds.length) {
                            if (!inputBuffer.toString().equals(password)) {
                                showWrongPassword();
                            } else {
                                removeCallbacks(unlockRunnable);
                                postDelayed (unlockRunnable, 200 );
                            }
                        }

                        // Fills the dot for the newest digit. After a mismatch the dots stay
                        // filled until onAnimationEnd resets them.
                        if (inputCount > 0) {
                            dots.get(inputCount - 1).setImageResource(R.drawable.pin_btn_press);
                        }
                        
                        invalidate ();

                        // Cleared so the next DOWN starts with no key. A DOWN that misses every
                        // circle then leaves nothing to highlight or enter.
                        pressedKey = null;

                        return true;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Events this view did not consume, or that threw and were logged, go to the default
        // LinearLayout handling.
        return super.onTouchEvent (event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pin0:
                // Button pinN always enters digits[N] in numberMode. This matches the background
                // chosen for that button in onFinishInflate.
                onClick(numberMode ? digits[0] : Integer.toString(0));
                break;
            case R.id.pin1:
                onClick(numberMode ? digits[1] : Integer.toString(1));
                break;
            case R.id.pin2:
                onClick(numberMode ? digits[2] : Integer.toString(2));
                break;
            case R.id.pin3:
                onClick(numberMode ? digits[3] : Integer.toString(3));
                break;
            case R.id.pin4:
                onClick(numberMode ? digits[4] : Integer.toString(4));
                break;
            case R.id.pin5:
                onClick(numberMode ? digits[5] : Integer.toString(5));
                break;
            case R.id.pin6:
                onClick(numberMode ? digits[6] : Integer.toString(6));
                break;
            case R.id.pin7:
                onClick(numberMode ? digits[7] : Integer.toString(7));
                break;
            case R.id.pin8:
                onClick(numberMode ? digits[8] : Integer.toString(8));
                break;
            case R.id.pin9:
                onClick(numberMode ? digits[9] : Integer.toString(9));
                break;
            case R.id.cancel:
                // With nothing entered, the button does not delete anything. It turns the parent
                // ViewPager to page 1.
                if (inputCount == 0) {
                    ViewParent parent = getParent ();
                    if (parent instanceof ViewPager) {
                        ((ViewPager) parent).setCurrentItem (1);
                    }
                } else {

                    // Removes the last character and empties its dot, keeping inputCount,
                    // inputBuffer length and filled dots in step.
                    inputBuffer.deleteCharAt (inputBuffer.length () - 1);
                    dots.get (inputCount - 1).setImageResource (R.drawable.pin_btn_normal);
                    inputCount--;
                    if (inputCount == 0) {
                        cancelButton.setText (R.string.button_cancel);
                    }
                }
                break;
            default:
                // Any other view id that reaches this listener enters "0".
                onClick("0");
                break;
        }
    }

    /**
     * Entry path for Button mode, mirroring the ACTION_UP branch of onTouchEvent. The order
     * matters: append, then compare at four digits, then fill the dot.
     */
    private void onClick (String clicked) {

        if (inputCount < dotIds.length) {
            inputBuffer.append(clicked);
            inputCount++;
        }

        if (inputCount >= dotIds.length) {
            if (!inputBuffer.toString().equals(password)) {
                showWrongPassword();
            } else {
                removeCallbacks(unlockRunnable);
                postDelayed (unlockRunnable, 200 );
            }
        }

        if (inputCount > 0) {
            dots.get(inputCount - 1).setImageResource(R.drawable.pin_btn_press);
            cancelButton.setText("Delete");
        }
    }

    /**
     * Calls exactly one callback, in priority order: success state, then failure state, then plain
     * unlock. It then drops the reference, so a later run does nothing until setPinCallback is
     * called again.
     */
    private Runnable unlockRunnable = new Runnable () {
        @Override
        public void run() {
            if (pinCallback != null) {
                if (successState) {
                    pinCallback.onUnlockSuccess();
                } else if (failureState) {
                    pinCallback.onUnlockFailure();
                } else {
                    pinCallback.onUnlock();
                }
                pinCallback = null;
            }
        }
    };

    public final void setSuccessState(boolean success) {
        this.successState = success;
    }

    public final void setFailureState(boolean failure) {
        this.failureState = failure;
    }

    /**
     * The shake is loaded once and then reused. It restarts only after it has ended, so a mismatch
     * during a running shake only vibrates. The vibration lasts 400 ms and happens only when the
     * vibration preference enabled the vibrator.
     */
    private void showWrongPassword () {

        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
            shakeAnimation.setAnimationListener (this);
            circleLayout.startAnimation(shakeAnimation);
        } else {
            if (shakeAnimation.hasEnded()) {
                circleLayout.startAnimation(shakeAnimation);
            }
        }

        if (vibrator != null) {
            vibrator.vibrate(400);
        }
    }

    @Override
    public void onAnimationStart (Animation animation) {
    }

    /**
     * The shake's end is the only place a wrong entry is cleared. Until then inputCount stays at
     * 4, so each further press repeats the failed comparison.
     */
    @Override
    public void onAnimationEnd (Animation animation) {
        inputCount = 0;
        inputBuffer.delete (0, inputBuffer.length ());
        for (ImageView view : dots) {
            view.setImageResource (R.drawable.pin_btn_normal);
        }
        cancelButton.setText (R.string.button_cancel);
    }

    @Override
    public void onAnimationRepeat (Animation animation) {
    }

    public final void setPinCallback(ManiView managerCallback) {
        this.pinCallback = managerCallback;
    }

    /**
     * The context is kept because onFinishInflate, which runs after construction, needs it for
     * preferences, typefaces and system services.
     */
    public PinView (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PinView (Context context) {
        super(context);
        this.context = context;
    }
}
