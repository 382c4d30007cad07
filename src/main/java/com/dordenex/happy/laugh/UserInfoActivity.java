/*
 * Shows one user-info fragment under a toolbar, with the content drawn behind the status bar.
 * onCreate sets the layout resource, runs the base setup, and sizes a spacer view to the status
 * bar. It then attaches the fragment, or reuses the one found under its class-name tag, so a
 * recreated activity does not stack a second copy. Tapping the up arrow finishes the activity.
 */
package com.dordenex.happy.laugh;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.dordenex.happy.laugh.ui.fragment.UserInfoFragment;
import com.dordenex.utils.Utils;

public class UserInfoActivity extends BasicActivity {

    UserInfoFragment mUserFragment;
    public View mStatusView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The field is set before super.onCreate runs, so any use of it during base setup already
        // sees this layout.
        this.layout = R.layout.activity_userinfo_content;
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because it looks up views and the toolbar, which exist only
        // once the content is in place.
        setSatusBar();


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
        // On API 19 and above, these flags let the layout extend under the status bar. setSatusBar
        // makes room for it with the spacer height and the toolbar's top margin.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // The tag is the fragment's class name, so after recreation the fragment manager's
        // restored copy is found and reused.
        if (getSupportFragmentManager().findFragmentByTag(UserInfoFragment.class.getName()) == null) {
            mUserFragment = UserInfoFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, mUserFragment, UserInfoFragment.class.getName())
                    .commit();
            // Forces the commit to run now, so the fragment is attached by the time onCreate
            // returns.
            getSupportFragmentManager().executePendingTransactions();
        } else {
            mUserFragment = (UserInfoFragment) getSupportFragmentManager()
                    .findFragmentByTag(UserInfoFragment.class.getName());
        }
    }

    private void setSatusBar() {
        mStatusView = findViewById(R.id.statusView);
        // Starts from the inherited mStatusHeight. On API 19 and above this is replaced by the
        // measured status bar height.
        mStatusView.getLayoutParams().height = mStatusHeight;
        if (Build.VERSION.SDK_INT >= 19) {
            mStatusView.getLayoutParams().height = Utils.getStatusBarHeight(this);
            mStatusView.setBackgroundColor(Color.TRANSPARENT);
            // The cast requires the toolbar's parent to be a FrameLayout; any other parent throws
            // ClassCastException.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
            lp.topMargin = Utils.getStatusBarHeight(this);
        }
    }

    /**
     * Overridden with no body; status view setup here is done only by setSatusBar.
     */
    @Override
    protected void initCustomStatusView() {

    }

    @Override
    public void addStatusHeight() {

    }

    @Override
    protected void setStatusViewColor() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns false even when the home item was handled and the activity finished.
        return false;
    }


}
