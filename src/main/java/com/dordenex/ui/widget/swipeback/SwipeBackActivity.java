package com.dordenex.ui.widget.swipeback;

import android.support.v7.app.AppCompatActivity;

/**
 * AppCompat base of the app's activities. The swipe-to-go-back gesture can be switched off, as
 * the transparent theme does.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private boolean mSwipeBackEnable = true;

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }
}
