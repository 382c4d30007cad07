package com.actionbarsherlock.app;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for ActionBarSherlock's SherlockFragmentActivity (the library's resources clash with
 * appcompat's): the support library's action-bar activity.
 */
public class SherlockFragmentActivity extends AppCompatActivity {
}
