/*
 * Starts the lock screen by making a ManiView the whole content view. It passes this Activity as
 * the context because ManiView casts its context back to Activity to set a result and finish.
 */
package com.evralio.app.optimizer.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evralio.app.optimizer.ui.ManiView;

/** The launcher Activity: shows the lock screen. */
public class LockActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ManiView(this));
    }
}
