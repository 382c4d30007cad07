/*
 * Shows another user's public profile with a collapsing cover header over three tabbed pages, and
 * offers follow, unfollow and group-management actions in the toolbar menu. onCreate queues the
 * init_user_info task through AsyncTaskUtil, which calls execute. execute reads the signed-in user
 * and their groups from the local tables, then fetches the profile from the Weibo API. Network
 * results come back as messages on mHandler, and handleMessage updates the profile view and
 * rebuilds the menu. The constants init_user_info, followe and cancel_followe serve as task ids,
 * message codes and, for followe, a menu item id, so a single value links each request to its UI
 * refresh.
 */
package com.dordenex.happy.laugh;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.db.UserGroupTable;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.db.entity.UserGroupEntity;
import com.dordenex.ui.widget.ParallaxFragmentPagerAdapter;
import com.dordenex.ui.widget.ScrollableHelper;
import com.dordenex.ui.widget.ScrollableLayout;
import com.dordenex.ui.widget.UserProfileView;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.HashMap;
import java.util.List;

public class UserProfileActivity extends BasicActivity implements Handler.Callback {
    private TabLayout mIndicator;
    private ParallaxFragmentPagerAdapter mAdapter;
    private ScrollableLayout mScrollLayout;

    private UserProfileView mUserProfileView;
    private Handler mHandler;
    private View mStatusView;

    /**
     * Profile being viewed, filled by getUserInfoDetail. Its following flag drives both the menu
     * label and whether a tap follows or unfollows.
     */
    private UserEntity entity;

    private final static int init_user_info = 0x10010;
    private final static int do_error = 0x10012;
    /**
     * Result of the last follow or unfollow request, set in execute and copied into entity by the
     * followe message.
     */
    private boolean following;
    private String username;
    private long uid;
    private final static int followe = 0x10014;
    private final static int cancel_followe = 0x10015;
    private final static int menu_group = 0x10021;
    /**
     * Signed-in user's groups from the local table. The list index matches selectGroupPosition and
     * choices.
     */
    private List<UserGroupEntity> groups;
    private final static int groups_add_member = 25;
    /**
     * Signed-in user, used to tell whether the profile shown is one's own.
     */
    private UserEntity myEntity;
    private final static int activity_requestCode = 111;
    private String mAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layout = R.layout.activity_userinfo;
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // When username is non-blank, it takes precedence over uid in getUserInfoDetail. uid
        // defaults to 0 when the extra is absent.
        username = getIntent().getStringExtra("username");
        uid = getIntent().getLongExtra("uid", 0);
        mAvatar = getIntent().getStringExtra("avatar");
        // The Handler is created on the UI thread with this activity as its callback, so
        // handleMessage runs there whatever thread posts to it.
        mHandler = new Handler(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets content draw behind the status bar. setSatusBar then places mStatusView in that
            // space and pushes the toolbar below it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        initWidget();
        setSatusBar();
        // Starts the load chain: execute(init_user_info), then getUserInfoDetail, then an
        // init_user_info or do_error message.
        AsyncTaskUtil.addTask(this, this, init_user_info, null, false);
    }

    private void initWidget() {

        mScrollLayout = (ScrollableLayout) findViewById(R.id.user_scrolllayout);
        mUserProfileView = (UserProfileView) findViewById(R.id.user_profile_view);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicator = (TabLayout) findViewById(R.id.indicator);

        // Three pages, each built from the same args bundle, so every tab receives the same
        // username and uid.
        mAdapter = new ParallaxFragmentPagerAdapter(
                getSupportFragmentManager(), 3);

        Bundle args = new Bundle();
        args.putString("username", username);
        args.putLong("uid", uid);
        mAdapter.addFragment(args, 0);
        mAdapter.addFragment(args, 1);
        mAdapter.addFragment(args, 2);

        mIndicator.setTabTextColors(Utils.getColorByAttr(this, R.attr.count_text_color), Utils.getCurrentTextColor(this));
        mIndicator.setSelectedTabIndicatorColor(Utils.getCurrentTextColor(this));
        updateTabStyle();

        mViewPager.setAdapter(mAdapter);
        mIndicator.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The scroll layout collapses the header based on a single inner scrollable, so it
                // is re-pointed at whichever page becomes current.
                mScrollLayout
                        .getHelper()
                        .setCurrentScrollableContainer(
                                (ScrollableHelper.ScrollableContainer) mAdapter.getItem(position));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        // onPageSelected does not fire for the first page, so page 0 is wired here by hand.
        mScrollLayout.getHelper().setCurrentScrollableContainer(
                (ScrollableHelper.ScrollableContainer) mAdapter.getItem(0));
        mScrollLayout
                .requestScrollableLayoutDisallowInterceptTouchEvent(false);

        mScrollLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                int currentHeaderHeight = mUserProfileView.getCoverImageHeight();
                // Clamps the scroll offset to the cover height and turns it into a fraction. For
                // example, a height of 400 and currentY 100 give 0.25, so alpha is 63. A negative
                // Y gives 0, and anything past 400 gives 255.
                float ratio = (float) Math.min(Math.max(currentY, 0), currentHeaderHeight)
                        / currentHeaderHeight;
                int mNewAlpha = (int) (ratio * 255);
                mToolbar.getBackground().setAlpha(mNewAlpha);
                // The status strip fades together with the toolbar only under theme type 0. With
                // other themes it keeps the alpha it was last given.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && spUtil.getThemeTypePreference() == 0) {
                    mStatusView.getBackground().setAlpha(mNewAlpha);
                }
            }
        });

        // The toolbar starts fully transparent, matching a scroll offset of zero.
        mToolbar.getBackground().setAlpha(0);
    }

    /**
     * Adds or removes a text shadow on tab labels, but only under theme type 1 outside night mode.
     * It walks the TabLayout's first child as the strip of tab views, then each tab's TextViews.
     * Labels with blank text are skipped.
     */
    private void updateTabStyle() {
        if (spUtil.getThemeTypePreference() != 1 || spUtil.getNightMode()) return;
        if (mIndicator.getChildCount() > 0 && mIndicator.getChildAt(0) != null) {
            LinearLayout tabViewContainer = (LinearLayout) mIndicator.getChildAt(0);
            int childCount = tabViewContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = tabViewContainer.getChildAt(i);
                if (childView != null && childView instanceof LinearLayout) {
                    LinearLayout tabView = (LinearLayout) childView;
                    for (int j = 0; j < tabView.getChildCount(); j++) {
                        View textView = tabView.getChildAt(j);
                        if (textView instanceof TextView) {
                            TextView tv = (TextView) textView;
                            if (StringUtil.isNotBlank(tv.getText().toString())) {
                                // Icon type 0 turns the shadow on; any other value turns it off.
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

    /**
     * These base-class hooks are emptied because this screen draws its own status strip in
     * setSatusBar.
     */
    @Override
    protected void initCustomStatusView() {

    }

    @Override
    protected void setStatusViewColor() {

    }

    @Override
    public void addStatusHeight() {
    }

    /**
     * Chooses the status strip colour and, from KitKat on, sizes it to the status bar height and
     * shifts the toolbar below it.
     */
    private void setSatusBar() {
        mStatusView = findViewById(R.id.statusView);

        int tintColor = spUtil.getThemeColorPreference();
        if (spUtil.getNightMode()) {
            tintColor = getResources().getColor(R.color.dark_theme);
        }
        // On KitKat exactly, the theme colour replaces the night-mode colour chosen just above. On
        // Lollipop and later, the chosen colour is passed through Utils.getPrimaryColor.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
            tintColor = spUtil.getThemeColorPreference();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tintColor = Utils.getPrimaryColor(this, tintColor);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mStatusView.getLayoutParams().height = mStatusHeight;
            mStatusView.setBackgroundColor(tintColor);
            mStatusView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Once attached, the strip starts transparent so it matches the toolbar's
                    // initial alpha of 0.
                    mStatusView.getBackground().setAlpha(0);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
            lp.topMargin = mStatusHeight;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case menu_group:
                Intent groupIntent = new Intent(UserProfileActivity.this, GroupManagerActivity.class);
                startActivityForResult(groupIntent, activity_requestCode);
                break;
            case followe:
                // Each follow tap clears any earlier group choice, so a group is added only when
                // the dialog is confirmed with a selection this time.
                selectGroupPosition = -1;
                // The group picker appears only when the user has groups and is not yet following.
                // Unfollowing, or following with no groups, goes straight to the request.
                if (null != choices && choices.length > 0 && !entity.isFollowing()) {
                    doSelectGroupAction();
                } else {
                    followSomeBody();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private Menu menu;

    @Override
    public void execute(int handleId, Object param) {
        switch (handleId) {
            case groups_add_member:
                groupsAddMember();
                break;
            case init_user_info:
                UserTable ut = new UserTable(this);
                myEntity = ut.get();
                UserGroupTable ugt = new UserGroupTable(this);
                groups = ugt.get();

                if (groups != null && !groups.isEmpty()) {
                    // Group names in list order, so a dialog index maps straight back to groups.
                    choices = new String[groups.size()];
                    for (int i = 0; i < groups.size(); i++) {
                        choices[i] = groups.get(i).getName();
                    }
                }
                getUserInfoDetail();
                break;
            case followe:
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("access_token", AccessTokenKeeper
                        .readAccessToken(this).getToken());
                paramsMap.put("uid", param.toString());

                String result = null;
                try {
                    result = HttpUtils.doPost(
                            "https://api.weibo.com/2/friendships/create.json",
                            paramsMap, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-blank response counts as success. The group-add task is queued only after
                // the follow itself succeeds.
                if (StringUtil.isNotBlank(result)) {
                    following = true;
                    AsyncTaskUtil.addTask(this, this, groups_add_member, null, false);
                    mHandler.sendEmptyMessage(followe);
                } else {
                    mHandler.sendEmptyMessage(do_error);
                }
                break;
            case cancel_followe:
                paramsMap = new HashMap<String, String>();
                paramsMap.put("access_token", AccessTokenKeeper
                        .readAccessToken(this).getToken());
                paramsMap.put("uid", param.toString());

                result = null;
                try {
                    result = HttpUtils.doPost(
                            "https://api.weibo.com/2/friendships/destroy.json",
                            paramsMap, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtil.isNotBlank(result)) {
                    following = false;
                    // Unfollow also posts followe, since that message just copies the following
                    // flag into entity and refreshes the menu.
                    mHandler.sendEmptyMessage(followe);
                } else {
                    mHandler.sendEmptyMessage(do_error);
                }
                break;
        }
    }

    /**
     * Fetches the profile by screen name, or by uid when the name is blank. It parses the JSON
     * into entity and posts init_user_info. A blank response, or any exception including a failed
     * parse or id conversion, posts do_error instead.
     */
    private void getUserInfoDetail() {
        Oauth2AccessToken accessToken = AccessTokenKeeper
                .readAccessToken(this);
        String url = "";
        if (StringUtil.isNotBlank(username)) {
            url = "https://api.weibo.com/2/users/show.json?access_token="
                    + accessToken.getToken() + "&screen_name=" + username;
        } else {
            url = "https://api.weibo.com/2/users/show.json?access_token="
                    + accessToken.getToken() + "&uid=" + uid;
        }

        try {
            String result = HttpUtils.doGet(url, null);
            if (StringUtil.isNotBlank(result)) {
                Gson gson = new Gson();
                entity = gson.fromJson(result, UserEntity.class);

                // IDs are compared as longs. When the profile is the signed-in user's own, the
                // fresh copy is saved to the local user table.
                if (Long.parseLong(entity.getId()) == Long.parseLong(myEntity.getId())) {
                    UserTable ut = new UserTable(this);
                    ut.save(entity);
                }
                mHandler.sendEmptyMessage(init_user_info);
            } else {
                mHandler.sendEmptyMessage(do_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(do_error);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case init_user_info:
                // entity can still be null here, for example when the response parsed to nothing,
                // so the view is left untouched.
                if (entity != null) {
                    mUserProfileView.initUserProfile(entity, username, mAvatar);
                    setMenu();
                }
                break;
            case do_error:
                showMsg(getString(R.string.op_error));
                break;
            case followe:
                // Applies the follow state from execute and re-labels the menu button to match.
                entity.setFollowing(following);
                setMenu();
                showMsg(getString(R.string.op_success));
                break;
        }
        // Returning false leaves the message to be handled further by the Handler, although
        // nothing is set up to use it.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // Keeps the menu so setMenu can rebuild it later, once the profile arrives or the follow
        // state changes.
        this.menu = m;
        setMenu();
        return super.onCreateOptionsMenu(m);
    }

    public void setMenu() {
        try {
            if (null != menu) {
                // The menu is cleared and rebuilt each time, so repeated calls never duplicate
                // items.
                menu.clear();
            }
            // The follow button appears only for someone other than the signed-in user, and only
            // after both users are loaded.
            if (null != entity && null != myEntity && !entity.getId().equals(myEntity.getId())) {
                String menuStr;
                // Labels: following plus follow_me shows the mutual label, following alone shows
                // the cancel label, and not following shows a follow label with an optional
                // followed-you prefix.
                if (entity.isFollowing()) {
                    if (entity.isFollow_me()) {
                        menuStr = getString(R.string.follow_eachother);
                    } else {
                        menuStr = getString(R.string.cancel_follow);
                    }
                } else {
                    String followme = "";
                    if (entity.isFollow_me()) {
                        followme = getString(R.string.follow_me);
                    }
                    // Gender "m" picks the "him" wording and "f" the "her" wording. Any other
                    // value gets the neutral wording.
                    if (entity.getGender().equals("m")) {
                        menuStr = followme + getString(R.string.follow_him);
                    } else if (entity.getGender().equals("f")) {
                        menuStr = followme + getString(R.string.follow_her);
                    } else {
                        menuStr = followme + getString(R.string.follow_ta);
                    }
                }
                menu.add(0, followe, 0, menuStr).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            // Group management is offered whenever a menu exists, including on one's own profile.
            if (null != menu) menu.add(0, menu_group, 1, getString(R.string.group_manager));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the group manager returns OK, the groups are reloaded and choices rebuilt. choices
        // is nulled first, so an emptied group list stops the picker from appearing.
        if (resultCode == RESULT_OK && requestCode == activity_requestCode) {
            UserGroupTable ugt = new UserGroupTable(this);
            groups = ugt.get();
            choices = null;

            if (groups != null && !groups.isEmpty()) {
                choices = new String[groups.size()];
                for (int i = 0; i < groups.size(); i++) {
                    choices[i] = groups.get(i).getName();
                }
            }
        }
    }

    /**
     * Adds the newly followed user to the group chosen in the picker. It does nothing when no
     * group was chosen or the index is past the current list. Only failures post a message;
     * success stays silent because the follow already reported success.
     */
    private void groupsAddMember() {
        try {
            Oauth2AccessToken accessToken = AccessTokenKeeper
                    .readAccessToken(this);
            if (selectGroupPosition == -1 || groups.size() <= selectGroupPosition) return;
            String groupId = groups.get(selectGroupPosition).getIdstr();
            if (StringUtil.isNotBlank(groupId)) {
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("access_token", accessToken.getToken());
                paramsMap.put("uid", entity.getId());
                paramsMap.put("list_id", groupId);
                String result = HttpUtils.doPost("https://api.weibo.com/2/friendships/groups/members/add.json",
                        paramsMap, null);
                if (StringUtil.isBlank(result)) {
                    mHandler.sendEmptyMessage(do_error);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(do_error);
        }
    }

    /**
     * Picker labels, or null when the user has no groups.
     */
    private String[] choices = null;
    /**
     * Index into groups picked in the dialog. -1 means no group.
     */
    private int selectGroupPosition = -1;

    /**
     * Toggles the follow state based on entity's current flag. The user id is passed as the task
     * parameter, which execute sends as the uid field.
     */
    private void followSomeBody() {
        if (entity != null && entity.isFollowing()) {
            AsyncTaskUtil.addTask(this, this, cancel_followe, entity.getId(), true);
        } else {
            assert entity != null;
            AsyncTaskUtil.addTask(this, this, followe, entity.getId(), true);
        }
    }

    /**
     * Single-choice group picker shown before following. Selecting a row only records the index.
     * Confirming starts the follow, and the group is added after the follow succeeds. Cancelling
     * clears the selection and follows no one.
     */
    private void doSelectGroupAction() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_group))
                .setSingleChoiceItems(choices, selectGroupPosition, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        selectGroupPosition = which;
                    }

                })
                .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        followSomeBody();
                    }
                })
                .setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Resets the selection so a later follow does not reuse a group picked in
                        // a dismissed dialog.
                        selectGroupPosition = -1;
                    }
                }).create().show();
    }
}
