/*
 * A two-page ViewPager that is the lock screen, with the inflated PinView on page 0 and a centred
 * home text on page 1, which is shown first. Both pages are built once and kept in an array, and
 * the adapter only attaches and detaches them. The PinView gets this view as its callback and
 * reports through the onUnlock methods, which set the Activity result and finish it. While
 * swiping, the scroll offset drives the keypad's overlay alpha.
 */
package com.evralio.app.optimizer.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralio.app.optimizer.keypad.lock.screen.R;

/**
 * The lock screen's main view: page 0 is the PIN keypad, page 1 the home page it opens on.
 */
public class ManiView extends ViewPager {

    private final PinView pinView;
    private final View[] pages;

    public ManiView(Context context) {
        super(context);
        // Not attached here; the adapter adds it when page 0 is instantiated, and passing this as
        // parent still resolves its layout params.
        pinView = (PinView) LayoutInflater.from(context).inflate(R.layout.pin_view, this, false);
        pinView.setPinCallback(this);

        TextView home = new TextView(context);
        home.setGravity(Gravity.CENTER);
        home.setText(R.string.home_text);
        pages = new View[]{pinView, home};

        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Called after setAdapter so the page exists; the keypad then sits one swipe to the left.
        setCurrentItem(1);
    }

    /** The keypad's overlay follows the swipe: 1 with page 0 full on screen, 0 on page 1. */
    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        // Example: halfway between the pages, position is 0 and offset is 0.5, so alpha is 0.5;
        // with page 1 fully shown, position is 1, so alpha is 0.
        pinView.setOverlayAlpha(position == 0 ? 1f - offset : 0f);
    }

    public void onUnlock() {
        ((Activity) getContext()).finish();
    }

    public void onUnlockSuccess() {
        ((Activity) getContext()).setResult(Activity.RESULT_OK);
        // The result is set before finishing so it is delivered with the finish.
        onUnlock();
    }

    public void onUnlockFailure() {
        ((Activity) getContext()).setResult(Activity.RESULT_CANCELED);
        onUnlock();
    }
}
