package com.evralio.app.optimizer;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralio.app.optimizer.activity.LockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, which stands in for the device: starts LockActivity and
 * prints the lock screen's views with their ids, texts and visibility. Run by
 * {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        LockActivity activity = Robolectric.setupActivity(LockActivity.class);
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewPager) {
            line.append(" page ").append(((ViewPager) view).getCurrentItem());
        }
        line.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.INVISIBLE ? " invisible" : " gone");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
