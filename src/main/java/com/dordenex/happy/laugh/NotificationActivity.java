/*
 * Shows a three-page tabbed screen of comments, mentions and direct messages, and colors its tab
 * strip, app bar and floating button from values read through spUtil. onCreate runs initTab,
 * initFragments, setupWithViewPager and updateTabStyle in that order, because the tab views that
 * the styling walks exist only after the pager is attached. The unread counts are written last, so
 * the page titles that setupWithViewPager copies into the tabs do not overwrite them. An optional
 * "noticeId" extra picks the starting page. mCurrentItem, set by the page listener, is shared with
 * onOffsetChanged, so the floating button reacts to scrolling only on the message page.
 */
package com.dordenex.happy.laugh;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordenex.happy.laugh.ui.fragment.CommentFragment;
import com.dordenex.happy.laugh.ui.fragment.DmFragment;
import com.dordenex.happy.laugh.ui.fragment.MentionsFragment;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: NotificationActivity
 * @Description: 通知公告
 */
public class NotificationActivity extends BasicActivity implements AppBarLayout.OnOffsetChangedListener {

    private TabLayout mTabLayout;
    private MentionsFragment mMentionFragment;
    private DmFragment mDmFragment;
    private FloatingActionButton mFab;
    private AppBarLayout mBarLayout;
    /**
     * Index of the page last reported by onPageSelected; it starts at 0, and onOffsetChanged acts
     * only when it is 2.
     */
    private int mCurrentItem;
    /**
     * Item id given to the single options-menu entry and matched again in onOptionsItemSelected.
     */
    private final int menu_setting = 65553;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        layout = R.layout.activity_viewpagertabfragment;
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.menu_notice));

        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mFab = (FloatingActionButton) findViewById(R.id.refresh_action_button);
        // The stored color is the default. Theme type 1 replaces it with a half-transparent shade
        // chosen by the icon type, and night mode, checked last, overrides both; for example,
        // night mode together with theme type 1 ends at dark_theme.
        int fabColor = spUtil.getFabColorPreference();
        if (spUtil.getThemeTypePreference() == 1) {
            if (spUtil.getThemeIconTypePreferance() == 0) {
                fabColor = getResources().getColor(R.color.half_transparent_dark);
            } else {
                fabColor = getResources().getColor(R.color.half_transparent);
            }
        }
        if (spUtil.getNightMode()) {
            fabColor = getResources().getColor(R.color.dark_theme);
        }
        mFab.setBackgroundTintList(ColorStateList.valueOf(fabColor));
        mFab.setRippleColor(Utils.getPrimaryColor(this, fabColor));
        mTabLayout = (TabLayout) findViewById(R.id.indicator);
        mBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mBarLayout.addOnOffsetChangedListener(this);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button passes a fixed address to Utils.goToBrowseIntent; onPageSelected
                // shows it only on page 2.
                Utils.goToBrowseIntent(NotificationActivity.this, "http://m.weibo.cn");
            }
        });

        if (mViewPager != null) {
            initTab();
            initFragments(mViewPager);
            mTabLayout.setupWithViewPager(mViewPager);
            updateTabStyle();

            // noticeId selects the start page: one value opens comments, two values open the
            // mentions page with inner selection 0 or 1 handed to MentionsFragment, and one opens
            // messages; 0 or any other value leaves page 0.
            if (getIntent().getExtras() != null) {
                int noticeId = getIntent().getExtras().getInt("noticeId", 0);
                if (noticeId == 1048850) {
                    mViewPager.setCurrentItem(0);
                } else if (noticeId == 1048851) {
                    mMentionFragment.setSelectedPosition(0);
                    mViewPager.setCurrentItem(1);
                } else if (noticeId == 1048849) {
                    mMentionFragment.setSelectedPosition(1);
                    mViewPager.setCurrentItem(1);
                } else if (noticeId == 1048854) {
                    mViewPager.setCurrentItem(2);
                }
            }
        }

        // Rewrites the first two tab titles with unread counts, so it needs the tabs that
        // setupWithViewPager created.
        udpateBadgeView();

    }

    /**
     * Night mode uses gray text and indicator on the dark background. Otherwise icon type 0 picks
     * white and other values pick dark; theme type 1 then makes both the app bar and the tabs
     * transparent, while other theme types paint both with the stored theme color.
     */
    private void initTab() {
        if (spUtil.getNightMode()) {
            mTabLayout.setTabTextColors(getResources().getColor(R.color.comment_gray), getResources().getColor(R.color.comment_gray));
            mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.comment_gray));
            mTabLayout.setBackgroundColor(getResources().getColor(R.color.dark_theme));
        } else {
            if (spUtil.getThemeIconTypePreferance() == 0) {
                mTabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
                mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
                mTabLayout.setBackgroundColor(spUtil.getThemeColorPreference());
            } else {
                mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.dark));
                mTabLayout.setTabTextColors(getResources().getColor(R.color.dark), getResources().getColor(R.color.dark));
                mTabLayout.setBackgroundColor(spUtil.getThemeColorPreference());
            }
            if (spUtil.getThemeTypePreference() == 1) {
                mBarLayout.setBackgroundColor(Color.TRANSPARENT);
                mTabLayout.setBackgroundColor(Color.parseColor("#00000000"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                }
            } else {
                mBarLayout.setBackgroundColor(spUtil.getThemeColorPreference());
                mTabLayout.setBackgroundColor(spUtil.getThemeColorPreference());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears the menu first so repeated calls do not stack duplicate entries.
        if (menu != null) {
            menu.clear();
            menu.add(0, menu_setting, 0, getString(R.string.setting_notice_center))
                    .setIcon(Utils.getDrawableByAttr(this, R.attr.item_notification_settings))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings entry is handled; false is returned in every case.
        switch (item.getItemId()) {
            case menu_setting:
                Intent notiSettingIntent = new Intent(this, NoticeCenterActivity.class);
                startActivity(notiSettingIntent);
                break;
        }
        return false;
    }

    /**
     * Pages are added in a fixed order that the rest of the class depends on: 0 comments, 1
     * mentions, 2 messages. The noticeId jumps, the page-2 checks and the tab indexes in the count
     * setters all rely on it.
     */
    private void initFragments(ViewPager viewPager) {
        Adapter mAdapter = new Adapter(getSupportFragmentManager());
        CommentFragment mCommentFragment = CommentFragment.newInstance();
        mAdapter.addFragment(mCommentFragment, getString(R.string.comment));
        mMentionFragment = MentionsFragment.newInstance();
        mAdapter.addFragment(mMentionFragment, getString(R.string.attention));
        mDmFragment = DmFragment.newInstance();
        mAdapter.addFragment(mDmFragment, getString(R.string.noti_type_dm));
        viewPager.setAdapter(mAdapter);
        // After a recreation the fragment manager already holds the pages; keep references to
        // the instances the pager actually shows.
        mAdapter.startUpdate(viewPager);
        // instantiateItem returns the fragment the manager already holds for that position, or
        // else calls getItem; the casts rely on the add order above.
        mMentionFragment = (MentionsFragment) mAdapter.instantiateItem(viewPager, 1);
        mDmFragment = (DmFragment) mAdapter.instantiateItem(viewPager, 2);
        mAdapter.finishUpdate(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remembers the page for onOffsetChanged and toggles the floating button, which is
                // visible only on page 2.
                mCurrentItem = position;
                if (mFab != null)
                    if (position == 2)
                        mFab.setVisibility(View.VISIBLE);
                    else
                        mFab.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 3 covers all the other pages of the three, so no page is torn down while
        // swiping.
        viewPager.setOffscreenPageLimit(3);

    }

    /**
     * Adds text shadows only for theme type 1 outside night mode, the case where initTab made the
     * tab strip transparent. It treats TabLayout's first child as the container of tab views, then
     * walks each tab's children. On every TextView with non-blank text it turns the shadow on for
     * icon type 0 and off otherwise.
     */
    private void updateTabStyle() {
        if (spUtil.getThemeTypePreference() == 1 && !spUtil.getNightMode()
                && mTabLayout.getChildCount() > 0 && mTabLayout.getChildAt(0) != null) {
            LinearLayout tabViewContainer = (LinearLayout) mTabLayout.getChildAt(0);
            int childCount = tabViewContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View textView = null;
                View childView = tabViewContainer.getChildAt(i);
                if (childView != null && childView instanceof LinearLayout) {
                    LinearLayout tabView = (LinearLayout) childView;
                    for (int j = 0; j < tabView.getChildCount(); j++) {
                        textView = tabView.getChildAt(j);
                        if (textView instanceof TextView) {
                            TextView tv = (TextView) textView;
                            if (StringUtil.isNotBlank(tv.getText().toString())) {
                                if (spUtil.getThemeIconTypePreferance() == 0) {
                                    Utils.setTextViewShadow(tv, true);
                                } else {
                                    Utils.setTextViewShadow(tv, false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void udpateBadgeView() {
        setCommnetCount();
        setMentionStatusCount();
    }

    /**
     * The mentions badge sums two counts from AppContext. Zero leaves the plain label, 1 to 99
     * append the number, and more append 99+; for example, 2 plus 1 gives the label plus 3. When
     * the second count is positive, it is also passed to mMentionFragment.
     */
    public void setMentionStatusCount() {
        int count = AppContext.getInstance().getMentionCount(this) + AppContext.getInstance().getMenttionCmtCount(this);
        {
            if (count == 0) {
                mTabLayout.getTabAt(1).setText(getString(R.string.attention));
            } else if (count > 99) {
                mTabLayout.getTabAt(1).setText(getString(R.string.attention) + " 99+");
            } else {
                mTabLayout.getTabAt(1).setText(getString(R.string.attention) + " " + count);
            }
        }
        if (AppContext.getInstance().getMenttionCmtCount(this) > 0 && mMentionFragment != null)
            mMentionFragment.refreshAdapter(AppContext.getInstance().getMenttionCmtCount(this));
    }

    /**
     * Same rule for the comments tab at index 0 with a single count: 0 gives the plain label, 42
     * gives the label plus 42, and 100 gives the label plus 99+.
     */
    public void setCommnetCount() {
        int count = AppContext.getInstance().getCommentCount(this);
        {
            if (count == 0) {
                mTabLayout.getTabAt(0).setText(getString(R.string.comment));
            } else if (count > 99) {
                mTabLayout.getTabAt(0).setText(getString(R.string.comment) + " 99+");
            } else {
                mTabLayout.getTabAt(0).setText(getString(R.string.comment) + " " + count);
            }
        }
    }

    /**
     * Acts only while page 2 is current: a negative offset, meaning the app bar has scrolled up,
     * hides the button, and offset 0 shows it again.
     */
    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
        if (mDmFragment != null && mCurrentItem == 2) {
            if (verticalOffset < 0)
                mFab.hide();
            else
                mFab.show();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addFragment, so index i of each
     * belongs to page i. A position outside the list size throws from the list.
     */
    static class Adapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragments = new ArrayList<>();

        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

    }
}
