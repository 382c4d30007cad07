/*
 * Hosts OAuthFragment in the content container, under an action bar that shows an up arrow and the
 * title user_oauth.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.OAuthFragment;
import com.dordenex.utils.Utils;

/**
 * @ClassName: OAuthActivity
 * @Description: 第三方授权
 */
public class OAuthActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layout = R.layout.activity_fragment_content;
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(Utils.getDrawableByAttr(this, R.attr.homeAsUpIndicator));
        }

        setTitle(getString(R.string.user_oauth));

        // The tag lookup stops a second fragment from being added when the manager has restored
        // one after recreation; executePendingTransactions attaches the new one before onCreate
        // returns.
        if (getSupportFragmentManager().findFragmentByTag(OAuthFragment.class.getName()) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, OAuthFragment.newInstance(), OAuthFragment.class.getName())
                    .commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }
}
