/*
 * Styles the window from saved preferences before and after creation. It picks a theme from night
 * mode (status-bar variants on KitKat and later), configures the action bar in the preferred theme
 * color, tints the status bar to match and pads the content frame by the system bar insets. Every
 * step reads spUtil, so it is created first.
 */
package com.dordenex.happy.laugh;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordenex.utils.SharedPreferencesUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BasicFragmentActivity extends FragmentActivity{

    public ActionBar actionBar;
    public SharedPreferencesUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Created before anything else because theme choice, action-bar color and status-bar tint
        // all read preferences through it.
        spUtil = new SharedPreferencesUtil(this);
        // setTheme runs before super.onCreate so the chosen theme is in place before any view is
        // created.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (spUtil.getNightMode()) {
                setTheme(R.style.Theme_dark_statusbar);
            } else {
                setTheme(R.style.Theme_light_statusbar_setting);
            }
        }else {
            if (spUtil.getNightMode()) {
                setTheme(R.style.Theme_dark);
            } else {
                setTheme(android.R.style.Theme_Holo_Light);
            }
        }

        super.onCreate(savedInstanceState);

        initActionBar();

        setupTransparentTints(this);
        FrameLayout content = (FrameLayout)findViewById(android.R.id.content);
        // With clipping off, children can still draw into the padding that setInsetsBottom adds
        // for the system bars.
        content.setClipToPadding(false);
        setInsetsBottom(content);

    }

    private void initActionBar(){

        // getActionBar returns null when the theme has no action bar, so all bar styling is
        // skipped in that case.
        actionBar = getActionBar();
        if(actionBar!=null){
            actionBar.setDisplayShowCustomEnabled(true);
            // A stored color of 0 counts as unset and falls back to dark gray #353535; only that
            // branch also sets the stacked background.
            if(spUtil.getThemeColorPreference()==0){
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#353535")));
                actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#353535")));
                actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#353535")));
            }else{
                actionBar.setBackgroundDrawable(new ColorDrawable(spUtil.getThemeColorPreference()));
                actionBar.setSplitBackgroundDrawable(new ColorDrawable(spUtil.getThemeColorPreference()));
            }
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);

            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        try {
            // Looks up the framework's internal action-bar title id by name; if no view matches,
            // the null title throws and the catch only logs it, leaving the title's default color.
            int actionBarTitleId = Resources.getSystem().getIdentifier(
                    "action_bar_title", "id", "android");
            TextView title = (TextView) findViewById(actionBarTitleId);
            title.setTextColor(getResources().getColor(R.color.white));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The up arrow enabled in initActionBar arrives as android.R.id.home and finishes the
     * activity; the method returns false for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch(item.getItemId()){

            case android.R.id.home:
                finish();
                break;
        }

        return false;
    }

    public void setupTransparentTints(Activity context){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            SystemBarTintManager tintManager = new SystemBarTintManager(context);
            tintManager.setStatusBarTintEnabled(true);

            // Uses the same 0-means-unset rule as initActionBar, so the status bar and action bar
            // show one color.
            int color = spUtil.getThemeColorPreference();
            if(color==0){
                color = Color.parseColor("#353535");
            }

            tintManager.setStatusBarTintColor(color);

        }

    }

    public void setInsetsBottom(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager insetsTint = new SystemBarTintManager(this);
            SystemBarTintManager.SystemBarConfig insets = insetsTint.getConfig();
            // The true argument adds the action bar height to the top padding; right and bottom
            // padding cover the navigation bar, and left stays 0.
            view.setPadding(0, insets.getPixelInsetTop(true), insets.getPixelInsetRight(), insets.getPixelInsetBottom());
        }
    }

}
