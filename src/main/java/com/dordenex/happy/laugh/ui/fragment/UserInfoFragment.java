/*
 * Shows one user's profile (avatar, cover, counts, bio) above a paged list of that user's
 * statuses, and handles follow, group, favorite, delete and share actions. Network work goes
 * through AsyncTaskUtil.addTask into execute, which posts a message code to handler; handleMessage
 * then updates views, so the same int constants serve as task codes, message codes and sometimes
 * menu ids. Loading runs in a fixed order: onActivityCreated queues the user lookup, its
 * INIT_USER_INFO message fills the header and sets uid, and only then is the first status page
 * queued. State such as page, feature, isLoading, isLoadMore, entity and currentStatus is shared
 * between the background steps and the message handler.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.FriendFollowerActivity;
import com.dordenex.happy.laugh.GroupManagerActivity;
import com.dordenex.happy.laugh.NewActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ReplyCommentActivity;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.StatusListActivity;
import com.dordenex.happy.laugh.UserInfoActivity;
import com.dordenex.happy.laugh.db.UserGroupTable;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.StatusesInfo;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.db.entity.UserGroupEntity;
import com.dordenex.happy.laugh.ui.menu.OnMenuItemClickListener;
import com.dordenex.happy.laugh.ui.menu.StatusMenuDialog;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.CustomOnScrollListener;
import com.dordenex.ui.widget.RefreshAnimationView;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.ui.widget.TextRelativeLayout;
import com.dordenex.ui.widget.adapter.StatusListAdapter;
import com.dordenex.ui.widget.fadingactionbar.FadingActionBarHelper;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StatusUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.ThemeUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that is both the work source (BasicUIEvent.execute) and the result sink
 * (Handler.Callback) for its own background tasks, plus the click, menu and load-more listener for
 * its views.
 */
public class UserInfoFragment extends BasicFragment implements Handler.Callback, View.OnClickListener,
        BasicFragment.MenuButtonClickListener, OnMenuItemClickListener,
        CustomOnScrollListener.onLoadListener, BasicUIEvent {

    /**
     * List header row holding the in-list tab indicator; its top and height drive the sticky-tab
     * test in onScroll.
     */
    private View mContentHeader;
    private StatusImageView mCoverImage;
    private StatusImageView mAvatarImageView;

    private RefreshAnimationView mRrefreshView;

    /**
     * Profile text views filled by initUserinfo; tvFriend, tvFollower and tvStatus also open the
     * friend, follower and status-list screens.
     */
    private TextView tvUserName, tvAddress, tvFriend, tvFollower, tvStatus,
            tvSummary, tvVerifiedReason;

    /**
     * Created in onCreate, so messages are handled on the thread that created the fragment rather
     * than the task's thread.
     */
    private Handler handler;
    private UserInfoActivity mainActivity;
    private StatusListAdapter adapter;
    /**
     * Status the last long-press, menu button or action-menu targeted; the share, delete and
     * favorite steps read it after the menu closes.
     */
    private StatusEntity currentStatus;

    /**
     * Username, uid and mAvatar come from the fragment arguments; uid is overwritten from the
     * fetched profile once it arrives.
     */
    private String username;
    private long uid;
    /**
     * One-based page of the timeline request; loadMore increments it and a failed load-more
     * decrements it again.
     */
    private int page = 1;
    /**
     * Chooses whether getUserInfoStatus replaces statusList (false) or fills moreList for
     * appending (true).
     */
    private boolean isLoadMore;
    private String mAvatar;

    /**
     * Set while a load-more request is in flight so scrolling cannot start a second one.
     */
    private boolean isLoading;
    /**
     * mIndicator sits inside the list header and scrolls away; mListIndicator is the pinned copy
     * in the activity layout shown once the header scrolls past. Both are kept on the same tab.
     */
    private TextRelativeLayout mIndicator;
    private TextView tvAllStatus, tvOriginaStatus, tvPicStatus;
    private TextRelativeLayout mListIndicator;
    private TextView tvListAllStatus, tvListOriginaStatus, tvListPicStatus;

    private ListView mListView;

    private SharedPreferencesUtil spUtil;
    /**
     * statusList is the whole list shown by the adapter; moreList holds only the last fetched
     * extra page until LOAD_MORE appends it.
     */
    private List<StatusEntity> statusList, moreList;
    /**
     * entity is the profile being viewed; myEntity is the signed-in user read from UserTable, used
     * to tell one's own profile apart.
     */
    private UserEntity entity, myEntity;
    /**
     * Codes shared by execute cases, handler messages and, for FOLLOWE, the options-menu item id.
     */
    private static final int INIT_USER_INFO = 0x00010010;
    private static final int DO_ERROR = 0x00010012;
    private static final int FOLLOWE = 0x00010014, CANCEL_FOLLOWE = 0x00010015;
    private static final int INIT_STATUS = 0x00010016, LOAD_MORE = 0x00010017;
    private static final int menu_group = 0x00010021;
    private static final int favorite_status = 0x00010020, unfavorite_status = 0x00010021;
    private static final int menu_delete = 0x00010024, menu_share = 0x00010025;

    private CustomOnScrollListener mScrollLlistener;

    private FadingActionBarHelper mFadingHelper;

    /**
     * Arguments bundle may carry "username", "uid" (long) and "avatar"; onCreate reads them.
     */
    public static UserInfoFragment newInstance(Bundle args) {
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Host must be a UserInfoActivity, otherwise this cast throws.
        mainActivity = (UserInfoActivity) getActivity();
        spUtil = SharedPreferencesUtil.newInstance(mainActivity);
        handler = new Handler(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            username = bundle.getString("username");
            // A uid of 0 means none was given; the status request then falls back to the username.
            uid = bundle.getLong("uid", 0);
            mAvatar = bundle.getString("avatar");
        }
        try {
            // Loads the signed-in user and the user's groups; choices[i] is the name of
            // groups.get(i), and groupsAddMember relies on that shared index. Any exception leaves
            // myEntity, groups or choices null.
            UserTable ut = new UserTable(mainActivity);
            myEntity = ut.get();
            UserGroupTable ugt = new UserGroupTable(mainActivity);
            groups = ugt.get();
            if (groups != null && !groups.isEmpty()) {
                choices = new String[groups.size()];
                for (int i = 0; i < groups.size(); i++) {
                    choices[i] = groups.get(i).getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Lets onCreateOptionsMenu run so the follow button can be built.
        setHasOptionsMenu(true);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Effective bar color: dark theme color in night mode; half-transparent (dark variant for
        // icon type 0) for theme type 1 in day mode; otherwise the saved theme color. The
        // transparent value set for type 1 is always replaced by the next block.
        int color = spUtil.getThemeColorPreference();
        if (spUtil.getNightMode()) {
            color = getResources().getColor(R.color.dark_theme);
        } else if (spUtil.getThemeTypePreference() == 1) {
            color = getResources().getColor(R.color.transparent);
        }
        if (spUtil.getThemeTypePreference() == 1 && !spUtil.getNightMode()) {
            if (spUtil.getThemeIconTypePreferance() == 0) {
                color = getResources().getColor(R.color.half_transparent_dark);
            } else {
                color = getResources().getColor(R.color.half_transparent);
            }
        }
        // The helper builds a parallax cover header, an avatar overlay on top of it and the list
        // content, and fades the action bar background as the list scrolls.
        mFadingHelper = (FadingActionBarHelper) new FadingActionBarHelper()
                .parallax(true)
                .actionBarBackground(new ColorDrawable(color))
                .headerLayout(R.layout.userinfo_coverheader)
                .contentLayout(R.layout.fragment_home_user)
                .headerOverlayLayout(R.layout.userinfo_avatar);
        mFadingHelper.initActionBar(getActivity());
        View view = mFadingHelper.createView(inflater);
        // Must run after createView because it looks up views inside the created hierarchy and
        // needs mFadingHelper for the list background.
        initListView(view);
        mRrefreshView = (RefreshAnimationView) view
                .findViewById(R.id.userinfo_refresh_imageView);
        mRrefreshView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        if (spUtil.getNightMode()) {
            mRrefreshView.setProgressBackgroundColor(R.color.dark_theme);
        }
        return view;
    }

    /**
     * Wires the list, header views, tab indicators and click handlers, then attaches an adapter
     * over statusList, which is still null on first creation.
     */
    private void initListView(View rootView) {
        mContentHeader = LayoutInflater.from(mainActivity).inflate(
                R.layout.userinfo_contentheader, null);
        mAvatarImageView = (StatusImageView) rootView
                .findViewById(R.id.useravatar);
        // The avatar passed in arguments is shown at once; otherwise initUserinfo loads one after
        // the profile arrives.
        if(StringUtil.isNotBlank(mAvatar)) {
            ImageDownloader.getInstance().displayUserAvatar(this,
                    mAvatar, mAvatarImageView, 180);
        }
        mAvatarImageView.setOnClickListener(this);
        mListView = (ListView) rootView.findViewById(android.R.id.list);

        // List item mode "3" uses the theme's standard list divider and a card-colored background
        // behind the list.
        if (spUtil.getListItemMode().equals("3")) {
            int[] ATTRS = new int[]{
                    android.R.attr.listDivider
            };

            TypedArray a = mainActivity.obtainStyledAttributes(ATTRS);
            Drawable mDivider = a.getDrawable(0);
            a.recycle();

            mListView.setDivider(mDivider);
            mFadingHelper.getListViewBackgroundView().setBackgroundColor(
                    Utils.getColor(R.attr.cardItemBackgroundColor));
        }

        // The custom listener handles load-more at the list end (calling onload) and forwards
        // scroll events to onLoadScrollListener for the sticky tabs.
        mScrollLlistener = new CustomOnScrollListener(mainActivity, mListView, this);
        mScrollLlistener.setOnScrollListener(onLoadScrollListener);
        mFadingHelper.setOnScrollListener(mScrollLlistener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
                    // Positions are shifted by 2 to skip the rows ahead of the first status, the
                    // content header added below being one of them; a tap on those rows gives a
                    // negative index and is swallowed by the catch.
                    intent.putExtra("id", Long.parseLong(statusList.get(position - 2).getId()));
                    intent.putExtra("status", (Serializable) statusList.get(position - 2));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Same two-row offset as the tap handler; the long-press opens the action menu
                    // anchored on the row's more button.
                    currentStatus = (StatusEntity) adapter.getStatus(position - 2);
                    openMenu(view, currentStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });


        mCoverImage = (StatusImageView) rootView
                .findViewById(R.id.image_cover);
        // In the translucent theme during the day the cover stays blank so the theme background
        // shows through; initUserinfo also skips the cover image in that case.
        if (spUtil.getThemeTypePreference() == 1 && !spUtil.getNightMode()) {
            mCoverImage.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            mCoverImage.setImageResource(R.drawable.userinfo_header);
        }
        // Added before setAdapter below, which older ListView versions require for header views.
        mListView.addHeaderView(mContentHeader);
        mListView.setHeaderDividersEnabled(false);
        tvUserName = (TextView) rootView.findViewById(R.id.username);
        tvAddress = (TextView) rootView.findViewById(R.id.address);
        tvFriend = (TextView) rootView.findViewById(R.id.friends_tv);
        tvFriend.setOnClickListener(this);
        tvFollower = (TextView) rootView.findViewById(R.id.followers_tv);
        tvFollower.setOnClickListener(this);
        tvStatus = (TextView) rootView.findViewById(R.id.status_tv);
        tvStatus.setOnClickListener(this);
        tvSummary = (TextView) rootView.findViewById(R.id.summary);
        tvVerifiedReason = (TextView) rootView
                .findViewById(R.id.verified_reason);
        mIndicator = (TextRelativeLayout) rootView
                .findViewById(R.id.user_indicator);
        mIndicator.setIndicatorHeight(7);
        mIndicator.setDividerColor(getResources().getColor(
                R.color.transparent));
        mIndicator.setUnderlineColor(getResources().getColor(
                R.color.transparent));
        // The pinned indicator and its three tab labels live in the activity layout, so they are
        // found through mainActivity, not the fragment view.
        mListIndicator = (TextRelativeLayout) mainActivity
                .findViewById(R.id.userlist_indicator);
        mListIndicator.setIndicatorHeight(7);
        mListIndicator.setDividerColor(getResources().getColor(
                R.color.transparent));
        mListIndicator.setIndicatorColor(ThemeUtil.getIndicatorColor(mainActivity));
        mListIndicator.setUnderlineColor(getResources().getColor(
                R.color.transparent));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mListIndicator.getLayoutParams();
        // From API 19 the layout extends under the status bar, so the pinned tabs are pushed down
        // by status bar plus action bar height to sit just below the bar.
        if (Build.VERSION.SDK_INT >= 19) {
            lp.topMargin = Utils.getStatusBarHeight(mainActivity) + Utils.getActionbarHeight(mainActivity);
        }
        mListIndicator.setLayoutParams(lp);

        tvAllStatus = (TextView) rootView.findViewById(R.id.user_all_status);
        tvAllStatus.setOnClickListener(this);
        tvOriginaStatus = (TextView) rootView
                .findViewById(R.id.user_origina_status);
        tvOriginaStatus.setOnClickListener(this);
        tvPicStatus = (TextView) rootView.findViewById(R.id.user_pic_status);
        tvPicStatus.setOnClickListener(this);
        tvListAllStatus = (TextView) mainActivity
                .findViewById(R.id.userlist_all_status);
        tvListAllStatus.setOnClickListener(this);
        tvListOriginaStatus = (TextView) mainActivity
                .findViewById(R.id.userlist_origina_status);
        tvListOriginaStatus.setOnClickListener(this);
        tvListPicStatus = (TextView) mainActivity
                .findViewById(R.id.userlist_pic_status);
        tvListPicStatus.setOnClickListener(this);

        // Start state highlights the "all" tab in both indicators; every other label gets the
        // count text color.
        setIndicatorStyle(Utils.getCurrentTextColor(mainActivity));
        setTextViewFontColor(Utils.getColorByAttr(getActivity(), R.attr.count_text_color));
        tvAllStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));
        tvListAllStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));

        adapter = new StatusListAdapter(mainActivity, statusList);
        adapter.setMenuButtonClickListener(this);
        mListView.setAdapter(adapter);
    }

    /**
     * Sets the selection line color on both indicators; in the translucent day theme the pinned
     * one also gets the same half-transparent backdrop as the action bar so it stays readable over
     * content.
     */
    private void setIndicatorStyle(int indicatorColor) {
        mIndicator.setIndicatorColor(indicatorColor);
        mListIndicator.setIndicatorColor(indicatorColor);
        if (spUtil.getThemeTypePreference() == 1 && !spUtil.getNightMode()) {
            int color;
            if (spUtil.getThemeIconTypePreferance() == 0) {
                color = getResources().getColor(R.color.half_transparent_dark);
            } else {
                color = getResources().getColor(R.color.half_transparent);
            }
            mListIndicator.setBackgroundColor(color);
        }
    }

    /**
     * Resets all six tab labels to one color; callers then recolor the selected tab's label.
     */
    private void setTextViewFontColor(int textViewFontColor) {
        tvAllStatus.setTextColor(textViewFontColor);
        tvOriginaStatus.setTextColor(textViewFontColor);
        tvPicStatus.setTextColor(textViewFontColor);

        tvListAllStatus.setTextColor(textViewFontColor);
        tvListOriginaStatus.setTextColor(textViewFontColor);
        tvListPicStatus.setTextColor(textViewFontColor);
    }

    /**
     * Fills the header from entity on the UI thread; the getActivity check skips everything if the
     * fragment was detached while the profile was loading.
     */
    private void initUserinfo() {
        if (getActivity() != null) {
            // From here on uid holds the profile's numeric id, so status requests use the uid form
            // even when the screen was opened by username.
            uid = Long.parseLong(entity.getId());
            setMenu();
            // Fallback order for the avatar: argument value, then avatar_large, then profile_url.
            if (StringUtil.isBlank(mAvatar)) {
                if (StringUtil.isNotBlank(entity.getAvatar_large())) {
                    mAvatar = entity.getAvatar_large();
                } else {
                    mAvatar = entity.getProfile_url();
                }
                ImageDownloader.getInstance().displayUserAvatar(this,
                        mAvatar, mAvatarImageView, 180);
            }
            // Cover source order: cover_image, then cover_image_phone; with neither, the bundled
            // header drawable is used.
            String cover_iamge = null;
            if (StringUtil.isNotBlank(entity.getCover_image())) {
                cover_iamge = entity.getCover_image();
            } else if (StringUtil.isNotBlank(entity.getCover_image_phone())) {
                cover_iamge = entity.getCover_image_phone();
            }
            if (spUtil.getThemeTypePreference() != 1 || spUtil.getNightMode()) {
                if (StringUtil.isNotBlank(cover_iamge)) {
                    ImageDownloader.getInstance().display(mCoverImage, cover_iamge);
                } else {
                    mCoverImage.setImageResource(R.drawable.userinfo_header);
                }
            }

            tvUserName.setText(entity.getScreen_name());
            Drawable drawable = null;
            if (mainActivity != null) {
                // Gender "m" or "f" adds a symbol to the right of the name; any other value leaves
                // none.
                if (entity.getGender().equals("m")) {
                    drawable = getResources().getDrawable(R.drawable.male);
                } else if (entity.getGender().equals("f")) {
                    drawable = getResources().getDrawable(R.drawable.female);
                }
            }
            if (drawable != null) {
                tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        drawable, null);
            }
            tvAddress.setText(entity.getLocation());

            if (StringUtil.isNotBlank(entity.getDescription())) {
                // Removes every "-Weibo" occurrence from the bio before rendering it as HTML; an
                // empty bio shows a single bold space.
                tvSummary.setText(Html.fromHtml(entity.getDescription().replace("-Weibo", "")));
            } else {
                tvSummary.setText(Html.fromHtml("<b> </b>"));
            }

            if (StringUtil.isNotBlank(entity.getVerified_reason())) {
                tvVerifiedReason.setVisibility(View.VISIBLE);
                tvVerifiedReason.setText(entity.getVerified_reason().replace("-Weibo", ""));
            } else {
                tvVerifiedReason.setVisibility(View.GONE);
            }
            // Counts are labelled strings with a colored number built by getCountInfo and rendered
            // through Html.fromHtml.
            tvFollower.setText(Html.fromHtml(getString(R.string.your_follower)
                    + " " + getCountInfo(entity.getFollowers_count())));
            tvFriend.setText(Html.fromHtml(getString(R.string.your_friend) + " "
                    + getCountInfo(entity.getFriends_count())));
            tvStatus.setText(Html.fromHtml(getString(R.string.your_weibo) + " "
                    + getCountInfo(entity.getStatuses_count())));
            mCoverImage.setVisibility(View.VISIBLE);
            // A new adapter is attached with the current statusList, which replaces whatever list
            // was shown before the profile loaded.
            adapter = new StatusListAdapter(mainActivity, statusList);
            adapter.setMenuButtonClickListener(this);
            mListView.setAdapter(adapter);
        }
    }

    /**
     * Builds a font tag in the current text color around the count. Counts above 999999 are shown
     * as count / 10000 plus the suffix: 1234567 gives "123" and the suffix, while 999999 stays as
     * written.
     */
    private String getCountInfo(int count) {
        String countStr = count + "";
        String html = "<font color=" + Utils.getCurrentTextColor(mainActivity) + ">";
        if (count > 999999) {
            countStr = count / 10000 + "万+";
        }
        html += countStr;
        html += "</font>";
        return html;
    }

    private void loadMore() {
        // More is only fetched once at least a full page of 20 items is loaded, and not while a
        // fetch is still running. isLoading is cleared when the LOAD_MORE message or a failed
        // load-more is handled.
        if (adapter.getCount() >= 20 && !isLoading) {
            // The increment is undone by the DO_ERROR handler if this page fails.
            page++;
            isLoading = true;
            isLoadMore = true;
            AsyncTaskUtil.addTask(this, this, INIT_STATUS, null, false);
        }
    }

    /**
     * Initial load runs only while statusList is null, so a view re-created on the same fragment
     * instance keeps its list instead of reloading.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (statusList == null) {
            isLoadMore = false;
            mRrefreshView.startLoad();
            AsyncTaskUtil.addTask(this, this, INIT_USER_INFO, null, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mFadingHelper.updateStatusbar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private String[] choices = null;
    private List<UserGroupEntity> groups;
    /**
     * Timeline filter sent as the feature parameter: 0, 1 and 2 are set by the all, original and
     * picture tabs.
     */
    private int feature = 0;
    /**
     * Kept so setMenu can rebuild the follow button after the follow state changes.
     */
    private Menu menu;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        setMenu();
    }

    // 关注某人
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the follow button: if there are no groups or the user is already followed, act at
        // once (unfollow or plain follow); otherwise ask for a group first. selectGroupPosition is
        // reset so an earlier choice is not reused.
        switch (item.getItemId()) {
            case FOLLOWE:
                selectGroupPosition = -1;
                if (choices == null || choices.length <= 0 || entity.isFollowing()) {
                    followSomeBody();
                } else {
                    doSelectGroupAction();
                }
                break;
            case menu_group:
                Intent groupIntent = new Intent(mainActivity,
                        GroupManagerActivity.class);
                startActivity(groupIntent);
                break;
        }
        // Returning false lets other handlers see the item as well.
        return false;
    }

    /**
     * Runs in the background. Looks the user up by screen name when one was given, else by uid,
     * with the stored access token.
     */
    private void getUserInfoShow() {
        String url = null;
        Oauth2AccessToken accessToken = AccessTokenKeeper
                .readAccessToken(mainActivity);
        if (StringUtil.isNotBlank(username)) {
            url = "https://api.weibo.com/2/users/show.json" + "?access_token="
                    + accessToken.getToken() + "&screen_name=" + username;
        } else {
            url = "https://api.weibo.com/2/users/show.json" + "?access_token="
                    + accessToken.getToken() + "&uid=" + uid;
        }
        String result = null;
        try {
            result = HttpUtils.doGet(url, null);
            if (StringUtil.isNotBlank(result)) {
                Gson gson = new Gson();
                entity = gson.fromJson(result, UserEntity.class);

                // When the profile is the signed-in user's own, the fresh copy is written back to
                // UserTable. Any exception here, such as a non-numeric id, reports DO_ERROR.
                if (Long.parseLong(entity.getId()) == Long.parseLong(myEntity.getId())) {
                    UserTable ut = new UserTable(mainActivity);
                    ut.save(entity);
                }
                handler.sendEmptyMessage(INIT_USER_INFO);
            } else {
                handler.sendEmptyMessage(DO_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(DO_ERROR);
        }
    }

    /**
     * Runs in the background. Requests page page of 20 statuses for the current feature filter, by
     * uid when known and by screen name otherwise.
     */
    private void getUserInfoStatus() {
        String url = null;
        if (uid != 0) {
            url = "https://api.weibo.com/2/statuses/user_timeline.json"
                    + "?access_token="
                    + AccessTokenKeeper.readAccessToken(mainActivity)
                    .getToken() + "&page=" + page + "&count=" + 20 + "&uid="
                    + uid + "&feature=" + feature;
        } else if (StringUtil.isNotBlank(username)) {
            url = "https://api.weibo.com/2/statuses/user_timeline.json"
                    + "?access_token="
                    + AccessTokenKeeper.readAccessToken(mainActivity)
                    .getToken() + "&page=" + page + "&count=" + 20
                    + "&screen_name=" + username + "&feature=" + feature;
        }
        String responseStr = null;
        try {
            responseStr = HttpUtils.doGet(url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty or unparsable response keeps the list's current contents; a failed load-more
        // is reported so paging can continue.
        if (StringUtil.isNotBlank(responseStr)) {
            Gson gson = new Gson();
            StatusesInfo response = null;
            try {
                response = gson.fromJson(responseStr,
                        StatusesInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response != null && response.getStatuses() != null) {
                if (isLoadMore) {
                    moreList = response.getStatuses();
                    // Each status's text is turned into spannable form here, off the UI thread,
                    // before the handler shows it.
                    for (StatusEntity entity : moreList) {
                        StatusTextUtil.setStatusSpanable(entity);
                    }
                    handler.sendEmptyMessage(LOAD_MORE);
                    return;
                } else {
                    statusList = response.getStatuses();
                    for (StatusEntity entity : statusList) {
                        StatusTextUtil.setStatusSpanable(entity);
                    }
                    handler.sendEmptyMessage(INIT_STATUS);
                    return;
                }
            }
        }
        // Only a failed load-more reports an error, tagged with arg1 = LOAD_MORE so the handler
        // can roll back the page and reopen loading; a failed first page posts nothing.
        if (isLoadMore) {
            handler.sendMessage(Message.obtain(handler, DO_ERROR, LOAD_MORE, 0));
        }

    }

    /**
     * Background step for every task code queued through AsyncTaskUtil.addTask; each case does its
     * network call and reports through handler. Exceptions are printed and swallowed, so a
     * throwing case posts nothing.
     */
    @Override
    public void execute(int mes, Object obj) {
        try {
            String url = null;
            Oauth2AccessToken accessToken = AccessTokenKeeper
                    .readAccessToken(mainActivity);
            switch (mes) {
                case INIT_USER_INFO:
                    getUserInfoShow();
                    break;
                case FOLLOWE:
                    url = "https://api.weibo.com/2/friendships/create.json";
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("access_token", accessToken.getToken());
                    // obj is the viewed user's id string, passed by followSomeBody.
                    paramsMap.put("uid", obj.toString());
                    String result = null;
                    result = HttpUtils.doPost(url, paramsMap, null);

                    if (StringUtil.isNotBlank(result)) {
                        // Stored in a field because the FOLLOWE message carries no payload;
                        // handleMessage reads it to update entity.
                        following = true;
                        // 添加到分组
                        AsyncTaskUtil.addTask(this, this, groups_add_member, null, false);
                        handler.sendEmptyMessage(FOLLOWE);
                    } else {
                        handler.sendEmptyMessage(DO_ERROR);
                    }
                    break;
                case CANCEL_FOLLOWE:
                    url = "https://api.weibo.com/2/friendships/destroy.json";
                    HashMap<String, String> unfollowParams = new HashMap<String, String>();
                    unfollowParams.put("access_token", accessToken.getToken());
                    unfollowParams.put("uid", obj.toString());
                    String unfollowResult = null;
                    unfollowResult = HttpUtils.doPost(url, unfollowParams, null);

                    if (StringUtil.isNotBlank(unfollowResult)) {
                        following = false;
                        // Unfollow reports with the same FOLLOWE message, the field telling which
                        // way the state changed.
                        handler.sendEmptyMessage(FOLLOWE);
                    } else {
                        handler.sendEmptyMessage(DO_ERROR);
                    }
                    break;
                case INIT_STATUS:
                    getUserInfoStatus();
                    break;
                // 添加到群组
                case groups_add_member:
                    groupsAddMember();
                    break;
                case favorite_status:
                    final StatusEntity favStatus = (StatusEntity) obj;
                    if (favStatus != null) {
                        // Toggles: a favorited status is unfavorited and the other way round, so
                        // both menu items reach this one case. A failed call posts no message.
                        boolean isFav = favStatus.isFavorited() ? false : true;
                        boolean isSuccess = StatusUtils.favorite(mainActivity, favStatus.getId(), isFav, null);
                        if (isSuccess) {
                            Message msg;
                            if (isFav) {
                                msg = Message.obtain(handler, favorite_status, favStatus);
                                handler.sendMessage(msg);
                            } else {
                                msg = Message.obtain(handler, unfavorite_status, favStatus);
                                handler.sendMessage(msg);
                            }
                        }
                    }
                    break;
                case menu_delete:
                    final StatusEntity deleteStatus = (StatusEntity) obj;
                    if (deleteStatus != null) {
                        url = "https://api.weibo.com/2/statuses/destroy.json";
                        HashMap<String, String> deleteParams = new HashMap<String, String>();
                        accessToken = AccessTokenKeeper
                                .readAccessToken(mainActivity);
                        deleteParams.put("access_token", accessToken.getToken());
                        deleteParams.put("id", deleteStatus.getId());
                        String result1 = null;
                        result1 = HttpUtils.doPost(url, deleteParams, null);

                        if (StringUtil.isNotBlank(result1)) {
                            Gson gson = new Gson();
                            StatusEntity entityResult = gson.fromJson(result1,
                                    StatusEntity.class);
                            if (entityResult != null) {
                                // The message carries the original object, not the parsed reply,
                                // so adapter.remove matches the instance in the list.
                                Message msg = Message.obtain(handler, menu_delete, deleteStatus);
                                handler.sendMessage(msg);
                            }
                        } else {
                            handler.sendEmptyMessage(DO_ERROR);
                        }
                    }
                    break;
                case menu_share:
                    if (currentStatus != null) {
                        // Cleared first so a status without an original picture is shared as text
                        // only, not with the previous picture.
                        saveFile = null;
                        if (StringUtil.isNotBlank(currentStatus.getOriginal_pic())) {
                            saveFile = Utils.savePhoto(mainActivity, currentStatus.getOriginal_pic());
                        }
                        Message msg = Message.obtain(handler, menu_share, currentStatus);
                        handler.sendMessage(msg);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * following is written by the follow tasks and read by the FOLLOWE message; saveFile is
     * written by the share task and read by the menu_share message.
     */
    private boolean following;
    private File saveFile;

    @Override
    public boolean handleMessage(Message msg1) {
        try {
            switch (msg1.what) {
                case INIT_USER_INFO:
                    if (entity != null) {
                        initUserinfo();
                        mRrefreshView.loadComplete();
                        // The status load waits for this point because initUserinfo has just set
                        // uid, which the timeline request prefers.
                        AsyncTaskUtil.addTask(this, this, INIT_STATUS, null, false);
                    }
                    break;
                case DO_ERROR:
                    mRrefreshView.loadComplete();
                    if (msg1.arg1 == LOAD_MORE) {
                        // Undoes the page++ from loadMore so the next scroll retries the same
                        // page, and reopens loading.
                        page--;
                        isLoading = false;
                        mScrollLlistener.setOnLoadComplete();
                    }
                    showMsg(getString(R.string.op_error));
                    break;
                case FOLLOWE:
                    // Applies the follow state set by the background step and rebuilds the button
                    // text to match.
                    entity.setFollowing(following);
                    setMenu();
                    showMsg(getString(R.string.op_success));
                    break;
                case INIT_STATUS:
                    // Replaces the whole list with the first page fetched for the current filter.
                    isLoading = false;
                    if (adapter != null) {
                        adapter.setValues(statusList);
                    } else {
                        adapter = new StatusListAdapter(mainActivity,
                                statusList);
                        adapter.setMenuButtonClickListener(this);
                        mListView.setAdapter(adapter);
                    }
                    break;
                case LOAD_MORE:
                    // Appends the extra page to the list the adapter already shows, then clears
                    // isLoading and tells the scroll listener loading is done.
                    statusList.addAll(moreList);
                    adapter.setValues(statusList);
                    isLoading = false;
                    mScrollLlistener.setOnLoadComplete();
                    break;
                case favorite_status:
                    if (msg1.obj != null) {
                        ((StatusEntity) msg1.obj).setFavorited(true);
                        adapter.notifyDataSetChanged();
                        mainActivity.showMsg(getString(R.string.op_success));
                    }
                    break;
                case unfavorite_status:
                    if (msg1.obj != null) {
                        ((StatusEntity) msg1.obj).setFavorited(false);
                        adapter.notifyDataSetChanged();
                        mainActivity.showMsg(getString(R.string.op_success));
                    }
                    break;
                case menu_delete:
                    if (msg1.obj != null) {
                        adapter.remove((StatusEntity) msg1.obj);
                        mainActivity.showMsg(getString(R.string.op_success));
                    }
                    break;
                case menu_share:
                    // Sends currentStatus text with the saved picture when there is one; the
                    // chooser lets the user pick the target app.
                    if (currentStatus != null) {
                        Intent shareIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        if (saveFile != null) {
                            Uri uri = Uri.fromFile(saveFile);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        shareIntent
                                .putExtra(Intent.EXTRA_SUBJECT,
                                        getString(R.string.smooth_share));
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                currentStatus.getText());
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(shareIntent,
                                getString(R.string.share_to)));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Index into groups and choices picked in the dialog; -1 means none, and groupsAddMember then
     * skips adding the user to a group.
     */
    private int selectGroupPosition = -1;

    /**
     * Single-choice group dialog: tapping a row only records it, "yes" follows (and the follow
     * task later adds to the chosen group), "no" clears the choice and does not follow.
     */
    private void doSelectGroupAction() {
        new AlertDialog.Builder(mainActivity)
                .setTitle(getString(R.string.select_group))
                .setSingleChoiceItems(choices, selectGroupPosition,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                selectGroupPosition = which;
                            }
                        })
                .setPositiveButton(getString(R.string.confirm_yes),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                followSomeBody();
                            }
                        })
                .setNegativeButton(getString(R.string.confirm_no),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                selectGroupPosition = -1;
                            }
                        }).create().show();
    }

    private static final int groups_add_member = 0x00000019;

    /**
     * Background step run after a successful follow. Adds the viewed user to the chosen group when
     * the index is in range and the group has an id; an empty reply or an exception reports
     * DO_ERROR.
     */
    private void groupsAddMember() {
        try {
            String url;
            Oauth2AccessToken accessToken = AccessTokenKeeper
                    .readAccessToken(mainActivity);
            if (selectGroupPosition != -1
                    && groups.size() > selectGroupPosition) {
                String groupId = groups.get(selectGroupPosition).getIdstr();
                if (StringUtil.isNotBlank(groupId)) {
                    url = "https://api.weibo.com/2/friendships/groups/members/add.json";
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("access_token", accessToken.getToken());
                    paramsMap.put("uid", entity.getId());
                    paramsMap.put("list_id", groupId);
                    String result = HttpUtils.doPost(url, paramsMap, null);
                    if (StringUtil.isBlank(result)) {
                        handler.sendEmptyMessage(DO_ERROR);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(DO_ERROR);
        }
    }

    private static final int activity_requestCode = 111;

    /**
     * Queues unfollow when entity is followed, otherwise follow, passing the user id as the task
     * object.
     */
    private void followSomeBody() {
        if (entity != null && entity.isFollowing()) {
            AsyncTaskUtil.addTask(this, this, CANCEL_FOLLOWE,
                    entity.getId(), true);
        } else {
            assert entity != null;
            AsyncTaskUtil.addTask(this, this, FOLLOWE, entity.getId(), true);
        }
    }

    /**
     * Rebuilds the options menu: the follow button appears only when both profiles are known and
     * differ, so one's own profile shows none. Before the profile loads, only the clear runs.
     */
    public void setMenu() {
        String menuStr;
        try {
            if (menu != null) {
                menu.clear();
            }
            // Label rules: followed and follows back gives the mutual text; followed only gives
            // the unfollow text; not followed gives the follow text by gender ("m", "f" or other),
            // with the follows-you text put in front when the user follows back.
            if (entity != null && myEntity != null && !entity.getId().equals(myEntity.getId())) {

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
                    if (entity.getGender().equals("m")) {
                        menuStr = followme + getString(R.string.follow_him);
                    } else if (entity.getGender().equals("f")) {
                        menuStr = followme + getString(R.string.follow_her);
                    } else {
                        menuStr = followme + getString(R.string.follow_ta);
                    }
                }
                menu.add(Menu.NONE, FOLLOWE, Menu.NONE, menuStr).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The menu button from the adapter is an ImageButton and is used as the anchor itself; for a
     * long-pressed row the anchor is the row's more view.
     */
    public void openMenu(View view, StatusEntity status) {
        if (view != null && status != null) {
            currentStatus = status;
            StatusMenuDialog dialog;
            if (view instanceof ImageButton) {
                dialog = new StatusMenuDialog(this, currentStatus, view);
            } else {
                View itemMoreView = view.findViewById(R.id.item_more);
                dialog = new StatusMenuDialog(this, currentStatus, itemMoreView);
            }
            dialog.show();
        }
    }

    /**
     * On RESULT_OK for request 111 the groups are re-read and choices rebuilt in the same order,
     * or left null when there are none.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case activity_requestCode:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        UserGroupTable ugt = new UserGroupTable(mainActivity);
                        groups = ugt.get();
                        choices = null;
                        if (groups != null && !groups.isEmpty()) {
                            choices = new String[groups.size()];
                            for (int i = 0; i < groups.size(); i++) {
                                choices[i] = groups.get(i).getName();
                            }
                        }
                        break;
                }
        }
    }

    @Override
    public void onMenuButtonClick(View button, int position, long id) {
        // The adapter gives a position with no header offset, unlike the list's item listeners.
        StatusEntity status = (StatusEntity) adapter.getStatus(position);
        if (status != null) {
            openMenu(button, status);
        }
    }

    @Override
    public void sysMesPositiveButtonEvent(int what) {
        switch (what) {
            case menu_delete:
                AsyncTaskUtil.addTask(this, mainActivity, menu_delete, currentStatus, true);
                break;
        }
    }


    @Override
    public void onload() {
        loadMore();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        ArrayList<String> largeUrls;
        switch (v.getId()) {
            // Opens the picture browser on the HD avatar, falling back to the large one; nothing
            // happens before the profile loads.
            case R.id.useravatar:
                if (entity != null) {
                    String avatar = entity.getAvatar_hd();
                    if (StringUtil.isBlank(avatar)) {
                        avatar = entity.getAvatar_large();
                    }
                    largeUrls = new ArrayList<>();
                    largeUrls.add(avatar);
                    Utils.goToPicBrowser(AppContext.getContext(), largeUrls, 0, v);
                }
                break;
            // All six tab handlers work the same way: set the feature filter, go back to page 1 in
            // replace mode, highlight the chosen label, move both indicators to the same index and
            // reload the list.
            case R.id.userlist_all_status:
                feature = 0;
                page = 1;
                isLoadMore = false;
                setTextViewFontColor(Utils.getColorByAttr(getActivity(), R.attr.count_text_color));
                tvListAllStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));
                mIndicator.setCurrentPosition(0);
                mListIndicator.setCurrentPosition(0);
                AsyncTaskUtil.addTask(this, this, INIT_STATUS, null, true);
                break;
            case R.id.userlist_origina_status:
                feature = 1;
                page = 1;
                isLoadMore = false;
                setTextViewFontColor(Utils.getColorByAttr(getActivity(), R.attr.count_text_color));
                tvListOriginaStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));
                mIndicator.setCurrentPosition(1);
                mListIndicator.setCurrentPosition(1);
                AsyncTaskUtil.addTask(this, this, INIT_STATUS, null, true);
                break;
            case R.id.userlist_pic_status:
                feature = 2;
                page = 1;
                isLoadMore = false;
                setTextViewFontColor(Utils.getColorByAttr(getActivity(), R.attr.count_text_color));
                tvListPicStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));
                mIndicator.setCurrentPosition(2);
                mListIndicator.setCurrentPosition(2);
                AsyncTaskUtil.addTask(this, this, INIT_STATUS, null, true);
                break;

            case R.id.followers_tv:
                if (entity != null) {
                    intent = new Intent(getActivity(), FriendFollowerActivity.class);
                    // Type 1 opens the follower list and type 2 the friend list, for uid and the
                    // argument username or else the profile's screen name.
                    intent.putExtra("type", 1);
                    intent.putExtra("uid", uid);
                    intent.putExtra("username",
                            StringUtil.isBlank(username) ? entity.getScreen_name() : username);
                    startActivity(intent);
                }
                break;
            case R.id.friends_tv:
                if (entity != null) {
                    intent = new Intent(getActivity(), FriendFollowerActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("uid", uid);
                    intent.putExtra("username",
                            StringUtil.isBlank(username) ? entity.getScreen_name() : username);
                    startActivity(intent);
                }
                break;
            case R.id.status_tv:
                if (entity != null) {
                    intent = new Intent(getActivity(), StatusListActivity.class);
                    intent.putExtra("uid", entity == null ? uid : Long.parseLong(entity.getId()));
                    intent.putExtra("username",
                            StringUtil.isBlank(username) ? entity.getScreen_name() : username);
                    startActivity(intent);
                }
                break;
            case R.id.user_all_status:
                feature = 0;
                page = 1;
                isLoadMore = false;
                setTextViewFontColor(Utils.getColorByAttr(getActivity(), R.attr.count_text_color));
                tvAllStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));
                mIndicator.setCurrentPosition(0);
                mListIndicator.setCurrentPosition(0);
                AsyncTaskUtil.addTask(this, this, INIT_STATUS, null, true);
                break;
            case R.id.user_origina_status:
                feature = 1;
                page = 1;
                isLoadMore = false;
                setTextViewFontColor(Utils.getColorByAttr(getActivity(), R.attr.count_text_color));
                tvOriginaStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));
                mIndicator.setCurrentPosition(1);
                mListIndicator.setCurrentPosition(1);
                AsyncTaskUtil.addTask(this, this, INIT_STATUS, null, true);
                break;
            case R.id.user_pic_status:
                feature = 2;
                page = 1;
                isLoadMore = false;
                setTextViewFontColor(Utils.getColorByAttr(getActivity(), R.attr.count_text_color));
                tvPicStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));
                mIndicator.setCurrentPosition(2);
                mListIndicator.setCurrentPosition(2);
                AsyncTaskUtil.addTask(this, this, INIT_STATUS, null, true);
                break;
            default:
                break;
        }
    }

    /**
     * Actions from the status menu, all applied to currentStatus captured when the menu opened.
     */
    @Override
    public void onMenuItemClick(MenuItem item) {

        StatusEntity statusEntity = currentStatus;
        switch (item.getItemId()) {
            case R.id.menu_view:
                Intent statusDetilIntent = new Intent(getActivity(),
                        StatusDetailActivity.class);
                // "View" opens the status this one reposts, not the status itself.
                statusDetilIntent.putExtra("id",
                        Long.parseLong(statusEntity.getRetweeted_status().getId()));
                statusDetilIntent.putExtra("status", statusEntity.getRetweeted_status());
                startActivity(statusDetilIntent);
                break;
            case R.id.menu_copy:
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(statusEntity.getText());
                ((BasicActivity) getActivity()).showMsg(getString(R.string.copy_to));
                break;
            case R.id.menu_delete:
                showChoseMes(getString(R.string.delete_status_confirm), menu_delete);
                break;
            case R.id.menu_share:
                // Share passes no object; the task reads currentStatus and saves its original
                // picture before the share intent is built.
                AsyncTaskUtil.addTask(this, mainActivity, menu_share, null, true);
                break;
            case R.id.menu_repost:
                Intent forwardIntent = new Intent(getActivity(), NewActivity.class);
                forwardIntent.putExtra("id", Long.parseLong(statusEntity.getId()));
                // For a repost of a repost the editor is prefilled with "//@name:text" so the
                // current status's text stays in the chain.
                if (statusEntity.getRetweeted_status() != null) {
                    String content = "//@"
                            + statusEntity.getUser().getScreen_name() + ":"
                            + statusEntity.getText();
                    forwardIntent.putExtra("content", content);
                }
                startActivity(forwardIntent);
                break;
            case R.id.menu_comment:
                Intent intent = new Intent(getActivity(), ReplyCommentActivity.class);
                intent.putExtra("id",
                        Long.parseLong(statusEntity.getId()));
                intent.putExtra("username", statusEntity.getUser().getScreen_name());
                if (statusEntity.getRetweeted_status() != null) {
                    // For a repost the comment starts as "@name:text" of the current status.
                    intent.putExtra("content", "@"
                            + statusEntity.getUser().getScreen_name() + ":"
                            + statusEntity.getText());
                }
                startActivity(intent);
                break;
            case R.id.menu_favorite:
                AsyncTaskUtil.addTask(this, mainActivity, favorite_status, currentStatus, true);
                break;
            case R.id.menu_unfavorite:
                // Same task as favorite; execute decides the direction from the status's current
                // favorited flag.
                AsyncTaskUtil.addTask(this, mainActivity, favorite_status, currentStatus, true);
                break;
            default:
                break;
        }
    }

    /**
     * True while the pinned indicator is shown; lets onScroll swap the two indicators only when
     * the state changes.
     */
    public boolean mIsSticked;
    private AbsListView.OnScrollListener onLoadScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        // Swaps the in-header tab indicator for the pinned one once the header scrolls past it
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Sticks once the first visible child is a status card, or once the header's top has
            // scrolled so far up that less than two tab heights of it remain. With a 600 px header
            // and 50 px tabs, delta is 500, so top -510 gives -10 and the tabs stick.
            if (visibleItemCount != 0) {
                boolean shouldStick = false;
                if (view.getChildAt(0) instanceof CardView) {
                    shouldStick = true;
                } else {
                    int top;
                    if (Build.VERSION.SDK_INT >= 19) {
                        // From API 19 the list starts under the status bar, so its height is taken
                        // off the header top first.
                        top = mContentHeader.getTop() - Utils.getStatusBarHeight(mainActivity);
                    } else {
                        top = mContentHeader.getTop();
                    }
                    int tabsHeight = mIndicator.getMeasuredHeight();
                    int headerViewHeight = mContentHeader.getMeasuredHeight();
                    int delta = headerViewHeight - tabsHeight * 2;
                    if (delta + top < 0) {
                        shouldStick = true;
                    }
                }
                if (shouldStick && !mIsSticked) {
                    mIsSticked = true;
                    // The scroll offset is copied across so the indicator that takes over looks
                    // the same.
                    mListIndicator.setScrollY(mIndicator.getScrollY());
                    mListIndicator.setVisibility(View.VISIBLE);
                    mIndicator.setVisibility(View.INVISIBLE);
                } else if (!shouldStick && mIsSticked) {
                    mIsSticked = false;
                    mIndicator.setScrollY(mListIndicator.getScrollY());
                    mListIndicator.setVisibility(View.INVISIBLE);
                    mIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
    };

}
