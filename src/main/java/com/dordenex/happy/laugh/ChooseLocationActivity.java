/*
 * Screen for picking a location. It chooses a theme from night mode, the translucent-background
 * preference and immersive support, then sets a fixed action-bar title and shows a single
 * ChooseLocationFragment inside a ViewPager.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dordenex.happy.laugh.ui.fragment.ChooseLocationFragment;
import com.dordenex.ui.widget.adapter.ViewPagerFragmentAdater;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.Utils;

public class ChooseLocationActivity extends BasicActivity {

    private ViewPager mViewpPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        spUtil = new SharedPreferencesUtil(this);
        // Night mode wins over the translucent background; isImmerse only switches between the
        // status-bar and plain variants of each theme.
        if(Utils.isImmerse(this)){
            if (spUtil.getNightMode()) {
                setTheme(R.style.Theme_dark_statusbar);
            } else if(spUtil.getTranslateBackground()){
                setTheme(R.style.Theme_translate_statusbar);
            }else{
                setTheme(R.style.Theme_light_statusbar);
            }
        }else {
            if (spUtil.getNightMode()) {
                setTheme(R.style.Theme_dark);
            } else if(spUtil.getTranslateBackground()){
                setTheme(R.style.Theme_translate);
            }else{
                setTheme(R.style.Theme_light);
            }
        }

        layout = R.layout.activity_frame_content;
        // Theme and layout are both assigned before this call, since setTheme must precede view
        // creation.
        super.onCreate(savedInstanceState);

        // actionBar is used only after super.onCreate has set the content view.
        actionBar.show();
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setTitle("选择地点");

        mViewpPager = (ViewPager)findViewById(R.id.viewpager);

        // The pager gets an adapter holding exactly one fragment, so it never pages.
        ViewPagerFragmentAdater mAdapter = new ViewPagerFragmentAdater(getSupportFragmentManager());

        ChooseLocationFragment fragment = ChooseLocationFragment.newInstance();

        mAdapter.addFragment(fragment);

        mViewpPager.setAdapter(mAdapter);

    }

}
