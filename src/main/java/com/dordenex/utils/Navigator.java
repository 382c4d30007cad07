package com.dordenex.utils;

import android.annotation.TargetApi;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;

import com.dordenex.happy.laugh.BasicActivity;

/**
 * Perform this run to activity navigation
 * Centraltize the navigation instances
 *
 */
public class Navigator {
    /**
     * Not read by any of the launch methods below, which all start the activity at once.
     */
    public static int ANIM_DURATION = 500;

    public static void launchDetail(Intent i, BasicActivity from) {
        // start the target activity
        from.startActivity(i);
    }

    /**
     * Starts the intent exactly as launchDetail does; no transition is built from the card view
     * here.
     */
    public static void launchSearch(Intent i, BasicActivity from, CardView cardView) {
        // start the target activity
        from.startActivity(i);
    }

    @TargetApi(21)
    public static void launchPicBrowser(Intent i, BasicActivity from, int currentPosition, View imgView) {
        // start the target activity
        from.startActivity(i);
    }
}
