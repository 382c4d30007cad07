/*
 * Shows one Weibo status in a header (author, text, pictures, location map, reposted status and
 * counts) above a list that switches between the status's comments and its reposts, and handles
 * like, favorite, delete, share, copy, repost and reply actions. Each user action or lifecycle
 * step queues a task through AsyncTaskUtil under an int code. execute performs the blocking HTTP
 * call for that code and posts the same code to the handler, whose callback handleMessage updates
 * the views. statusEntity, the two lists, their counts and pages, and detail_type (the active tab)
 * are shared across these steps.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.LoginActivity;
import com.dordenex.happy.laugh.NewActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ReplyCommentActivity;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.StatusTable;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.db.entity.CommentsInfo;
import com.dordenex.happy.laugh.db.RepostStatusesInfo;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.ui.menu.OnMenuItemClickListener;
import com.dordenex.happy.laugh.ui.menu.RepostStatusMenuDialog;
import com.dordenex.happy.laugh.ui.menu.StatusCommentMenuDialog;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.CustomOnScrollListener;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.ui.widget.TextRelativeLayout;
import com.dordenex.ui.widget.adapter.StatusDetialListAdapter;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.DateUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.ThemeUtil;
import com.dordenex.utils.TransitionHelper;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示详细微博消息，适合转发微博的显示
 */
public class StatusDetailFragment extends BasicFragment implements Handler.Callback,
        View.OnClickListener, BasicFragment.MenuButtonClickListener,
        OnMenuItemClickListener, CustomOnScrollListener.onLoadListener, BasicUIEvent {
    /**
     * commentList holds the comments shown in the comment tab; commentMore only carries the latest
     * extra page from initComments until handleMessage appends it to commentList.
     */
    private List<CommentEntity> commentList, commentMore;
    /**
     * statusList holds the reposts shown in the repost tab; repostMore carries one extra page from
     * initRepostStatus until it is appended.
     */
    private List<StatusEntity> statusList, repostMore;
    /**
     * page and repostPage are the 1-based page numbers sent to the API, one per tab. commentCount
     * and repostCount are copied from the status in initUI and decide when paging stops.
     */
    private int page = 1, repostPage = 1, commentCount, repostCount;
    /**
     * These flags make initComments and initRepostStatus post a load_more result instead of a
     * fresh list. onload sets them to true and only refresh sets them back to false.
     */
    private boolean isLoadMore, isLoadMoreRepost;

    /**
     * Each tab label exists twice: the tvDetail* views sit in the list header, and the
     * tvListDetail* views sit in the activity layout and appear as a sticky bar once the header
     * scrolls away. Every update writes to both copies.
     */
    private TextView tvDetailComment, tvDetailRepost, tvDetailVote, tvListDetailComment, tvListDetailRepost, tvListDetailVote;
    private ImageView ivLikeIcon, ivLikeEmptyIcon, ivListLikeIcon, ivListLikeEmptyIcon;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private ListView listView;

    /**
     * Status id read from the fragment arguments; the status, comment and repost requests all use
     * it.
     */
    private long id;

    /**
     * Picture file written by the share task in execute and read back by the share case of
     * handleMessage.
     */
    private File saveFile;
    private SharedPreferencesUtil spUtil;
    private StatusDetialListAdapter adapter;
    private UserTable ut;
    private Handler handler;
    private StatusImageView ivUserAvatar, ivStatusImage, ivForwardImage;
    private GridLayout statusImageGridLayout, forwardImageGridLayout;
    private ImageView ivLocationImage;
    private CommentReceiver commentReceiver;
    /**
     * mIndicator is the tab indicator inside the header; mListIndicator is the sticky copy in the
     * activity layout, shown only while the header is off screen.
     */
    private TextRelativeLayout mIndicator, mListIndicator;
    private View headerView, rootView;

    /**
     * Set by refresh so that, once the status reloads, handleMessage also reloads the active tab's
     * list; initStatus clears it on failure.
     */
    private boolean isRefresh;
    /**
     * Guards onload so only one page-more request runs at a time; every list result and do_error
     * clear it.
     */
    private boolean isLoading;

    /**
     * These codes serve both as task ids passed to AsyncTaskUtil and received in execute, and as
     * Message.what values handled in handleMessage, so every code must stay distinct.
     */
    private final int init_status = 65552;
    private final int init_comments = 65553;
    private final int do_error = 65555;
    private final int load_more = 65556;
    /**
     * Request code for the reply screen opened from the comment menu item; onActivityResult uses
     * it to insert the new comment.
     */
    private final int relay_comment_request = 1234;

    private final int favorite_status = 65557;
    private final int unfavorite_status = 65558;
    private final int delete_status = 65572;
    private final int init_repost = 65573;
    private final int load_more_repost = 65574;
    private final int share = 65575;

    private final int attitudeal = 65560;
    private final int attitudeal_error = 65561;
    private final int attitudeal_oauth = 65568;

    private final int init_geo_address = 65569;
    private StatusEntity statusEntity;
    private StatusDetailActivity mainActivity;

    /**
     * Request code for the login screen opened by likeOauth; a successful result retries the like.
     */
    private final int login_request = 9;
    /**
     * True from the moment a like or unlike is started until its result or error is handled, so
     * repeated taps do not send overlapping requests.
     */
    private boolean isLikeDoing;

    /**
     * Besides choosing the list content, this value selects which list, count and page onload,
     * refresh, onMenuButtonClick and onMenuItemClick work on.
     */
    private int detail_type = 0;  // 0代表评论，1代表转发

    /**
     * True while the header is scrolled off and the sticky indicator is shown; attitudealClick
     * uses it to animate whichever like icon is visible.
     */
    private boolean mIsSticked;
    private CustomOnScrollListener onScrollListener;

    /**
     * Item whose popup menu was opened last; onMenuItemClick acts on currentComment in the comment
     * tab and currentStatus in the repost tab.
     */
    CommentEntity currentComment;
    StatusEntity currentStatus;

    /**
     * The arguments are expected to carry a long "id" and may carry a Serializable StatusEntity
     * under "status", which lets the header render before the network reply arrives.
     */
    public static StatusDetailFragment newInstance(Bundle args) {
        StatusDetailFragment fragment = new StatusDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a StatusDetailActivity, because its toolbar and its sticky indicator
        // views are used directly throughout.
        mainActivity = (StatusDetailActivity) getActivity();
        handler = new Handler(this);
        spUtil = new SharedPreferencesUtil(mainActivity);

        Bundle arg = getArguments();
        // A missing id yields 0, which would then be sent as the id in every request.
        id = arg.getLong("id", 0);
        try {
            if (arg.getSerializable("status") != null) {
                statusEntity = (StatusEntity) arg.getSerializable("status");
                // Text spans are prepared before initWidget renders the passed status, so links
                // show on first display.
                StatusTextUtil.setStatusSpanable(statusEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ut = new UserTable(mainActivity);
        // The receiver is registered on the activity for the comment_success action and stays
        // registered until onDestroy.
        commentReceiver = new CommentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("comment_success");
        mainActivity.registerReceiver(commentReceiver, filter);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.status_detail, container, false);
        initWidget(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner is started here because the status fetch below always runs, even when a
        // status came in the arguments.
        if (!mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(true);
        }
        // This request runs for every new view; its reply passes through handleMessage to initUI,
        // which re-renders the header with fresh server data.
        AsyncTaskUtil.addTask(this, this, init_status, null, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_status, menu);

        // setMenu reads the toolbar's menu rather than the menu parameter, so the favorite, delete
        // and view items are adjusted on the menu the activity toolbar displays.
        setMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Adjusts toolbar items to the current status: the view-original item appears only when the
     * status is itself a repost, favorite and unfavorite swap according to isFavorited, and delete
     * appears only when the author id equals the logged-in user's id. It is called again after
     * initUI and after each favorite change.
     */
    private void setMenu() {
        if (mainActivity.mToolbar.getMenu() != null) {
            Menu menu = mainActivity.mToolbar.getMenu();
            MenuItem viewItem = menu.findItem(R.id.menu_view);
            // The view and delete items are only ever made visible here and are not hidden when
            // their condition is false.
            if (statusEntity != null && statusEntity.getRetweeted_status() != null) {
                if (menu != null && viewItem != null) {
                    viewItem.setVisible(true);
                    viewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }

            boolean hasDelete = false;
            UserEntity currentEntity = ut.get();

            if (statusEntity != null) {
                if (statusEntity.getUser() != null && currentEntity != null) {
                    if (statusEntity.getUser().getId().equals(currentEntity.getId())) {
                        hasDelete = true;
                    }
                }
                // 收藏菜单
                MenuItem favoriteItem = menu.findItem(R.id.menu_favorite);
                MenuItem unFavoriteItem = menu.findItem(R.id.menu_unfavorite);
                if (statusEntity.isFavorited()) {
                    if (unFavoriteItem != null) {
                        menu.findItem(R.id.menu_unfavorite).setVisible(true);
                    }
                    if (favoriteItem != null) {
                        menu.findItem(R.id.menu_favorite).setVisible(false);
                    }
                } else {
                    if (unFavoriteItem != null) {
                        menu.findItem(R.id.menu_unfavorite).setVisible(false);
                    }
                    if (favoriteItem != null) {
                        menu.findItem(R.id.menu_favorite).setVisible(true);
                    }
                }

                if (hasDelete) {
                    MenuItem deleteItem = menu.findItem(R.id.menu_delete);
                    if (deleteItem != null) {
                        deleteItem.setVisible(true);
                    }
                }
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initWidget(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.detail_listview);
        // The custom scroll listener drives both the page-more callback onload and, through
        // onLoadScrollListener, the sticky-header behaviour.
        onScrollListener = new CustomOnScrollListener(mainActivity, listView, this);
        onScrollListener.setOnScrollListener(onLoadScrollListener);
        listView.setOnScrollListener(onScrollListener);

        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.status_detail_layout);
        mPullToRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        if (spUtil.getNightMode()) {
            mPullToRefreshLayout.setProgressBackgroundColor(R.color.dark_theme);
        }
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // These views are looked up in the activity layout, not in rootView, because the sticky
        // tab bar lives outside the list.
        mListIndicator = (TextRelativeLayout) mainActivity.findViewById(R.id.detail_list_indicator);
        mListIndicator.setIndicatorHeight(7);
        mListIndicator.setDividerColor(getResources().getColor(R.color.transparent));
        mListIndicator.setIndicatorColor(ThemeUtil.getIndicatorColor(mainActivity));
        mListIndicator.setUnderlineColor(getResources().getColor(R.color.transparent));
        mListIndicator.setTabPaddingLeftRight(18);

        tvListDetailComment = (TextView) mainActivity.findViewById(R.id.detail_list_comment);
        tvListDetailComment.setOnClickListener(this);
        tvListDetailRepost = (TextView) mainActivity.findViewById(R.id.detail_list_repost);
        tvListDetailRepost.setOnClickListener(this);
        tvListDetailVote = (TextView) mainActivity.findViewById(R.id.detail_list_vote);
        tvListDetailVote.setOnClickListener(this);
        ivListLikeIcon = (ImageView) mainActivity.findViewById(R.id.detail_list_vote_icon);
        ivListLikeIcon.setOnClickListener(this);
        ivListLikeEmptyIcon = (ImageView) mainActivity.findViewById(R.id.detail_list_vote_icon_empty);
        ivListLikeEmptyIcon.setOnClickListener(this);

        // Position 0 is the header view, so list positions are shifted down by one to get adapter
        // indexes; for example, a tap on position 3 opens the menu for adapter item 2. Taps on the
        // header are ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((position - 1) >= 0) {
                    try {
                        onMenuButtonClick(view, position - 1, id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The header is added before any adapter is set, which older platform versions require for
        // addHeaderView.
        headerView = LayoutInflater.from(mainActivity).inflate(R.layout.status_detail_header, null);
        listView.addHeaderView(headerView);

        mIndicator = (TextRelativeLayout) headerView.findViewById(R.id.detail_indicator);
        mIndicator.setIndicatorHeight(7);
        mIndicator.setDividerColor(getResources().getColor(R.color.transparent));
        mIndicator.setUnderlineColor(getResources().getColor(R.color.transparent));
        mIndicator.setShouldExpand(true);

        tvDetailComment = (TextView) headerView.findViewById(R.id.detail_comment);
        tvDetailComment.setOnClickListener(this);
        tvDetailRepost = (TextView) headerView.findViewById(R.id.detail_repost);
        tvDetailRepost.setOnClickListener(this);
        tvDetailVote = (TextView) headerView.findViewById(R.id.detail_vote);
        tvDetailVote.setOnClickListener(this);
        ivLikeIcon = (ImageView) headerView.findViewById(R.id.detail_vote_icon);
        ivLikeIcon.setOnClickListener(this);
        ivLikeEmptyIcon = (ImageView) headerView.findViewById(R.id.detail_vote_icon_empty);
        ivLikeEmptyIcon.setOnClickListener(this);

        // The comment tab starts highlighted because detail_type starts at 0.
        setIndicatorStyle(Utils.getCurrentTextColor(mainActivity));

        tvDetailComment.setTextColor(Utils.getCurrentTextColor(mainActivity));
        tvListDetailComment.setTextColor(Utils.getCurrentTextColor(mainActivity));
        if (statusEntity != null) {
            setListAdapter();
            initUI();
            if (detail_type == 0) {
                // The initial list request depends on detail_type, which is still 0 at this point
                // unless it was changed earlier.
                AsyncTaskUtil.addTask(this, this, init_comments, null, false);
            } else {
                AsyncTaskUtil.addTask(this, this, init_repost, null, false);
            }
        }
    }

    private void setIndicatorStyle(int indicatorColor) {
        mIndicator.setIndicatorColor(indicatorColor);
        mListIndicator.setIndicatorColor(indicatorColor);
    }

    /**
     * Resets all six tab labels to one colour; onClick then recolours only the active tab's two
     * labels.
     */
    private void setTextViewFontColor(int textViewFontColor) {
        tvDetailComment.setTextColor(textViewFontColor);
        tvDetailRepost.setTextColor(textViewFontColor);
        tvDetailVote.setTextColor(textViewFontColor);
        tvListDetailComment.setTextColor(textViewFontColor);
        tvListDetailRepost.setTextColor(textViewFontColor);
        tvListDetailVote.setTextColor(textViewFontColor);
    }

    /**
     * Fills the header from statusEntity and recalculates counts, load-more state and tab labels.
     * It is called once from initWidget when a status was passed in, and again after each
     * successful status fetch. Any exception stops the remaining steps, and is caught and printed.
     */
    private void initUI() {
        ivUserAvatar = (StatusImageView) headerView.findViewById(R.id.item_useravatar);
        final TextView tvUsername = (TextView) headerView.findViewById(R.id.item_username);

        TextView tvSource = (TextView) headerView.findViewById(R.id.item_source);
        ImageView ivSource = (ImageView) headerView.findViewById(R.id.item_source_img);
        TextView tvStatusContent = (TextView) headerView.findViewById(R.id.item_statuscontent);
        ivStatusImage = (StatusImageView) headerView.findViewById(R.id.item_statusimage);
        statusImageGridLayout = (GridLayout) headerView.findViewById(R.id.mutil_pic_gridlayout);
        ivLocationImage = (ImageView) headerView.findViewById(R.id.status_item_locate_view);
        TextView tvForwardComment = (TextView) headerView.findViewById(R.id.item_forward_comment);
        TextView tvForwardContent = (TextView) headerView.findViewById(R.id.item_forward_content);
        ivForwardImage = (StatusImageView) headerView.findViewById(R.id.item_forwardimage);
        View forwardLayout = headerView.findViewById(R.id.item_forward_layout);
        forwardImageGridLayout = (GridLayout) headerView.findViewById(R.id.forward_mutil_pic_gridlayout);
        StatusEntity statusEntity = this.statusEntity;
        try {
            if (statusEntity != null) {
                // Sends a like_action broadcast that carries only the id, unlike the broadcast
                // after a like change, which also carries like and count.
                Intent intent = new Intent();
                intent.putExtra("id", this.statusEntity.getId());
                intent.setAction("like_action");
                mainActivity.sendBroadcast(intent);

                commentCount = this.statusEntity.getComments_count();
                repostCount = this.statusEntity.getReposts_count();

                // Paging is enabled only when the active tab's total is at least 18; for example,
                // 12 comments on the comment tab turn page-more off.
                if (detail_type == 0) {
                    if (commentCount >= 18) {
                        onScrollListener.setOnLoadEnable(true);
                    } else {
                        onScrollListener.setOnLoadEnable(false);
                    }
                } else {
                    if (repostCount >= 18) {
                        onScrollListener.setOnLoadEnable(true);
                    } else {
                        onScrollListener.setOnLoadEnable(false);
                    }
                }

                ivUserAvatar.setImageDrawable(null);
                String avatarUrl = null;
                // The avatar preference chooses the large avatar or the profile image; when the
                // chosen URL is blank, avatarUrl stays null and that null is passed to the image
                // loader.
                if (spUtil.getListViewAvatarPreference()) {
                    if (StringUtil.isNotBlank(this.statusEntity.getUser()
                            .getAvatar_large())) {
                        avatarUrl = this.statusEntity.getUser().getAvatar_large();
                    }
                } else {
                    if (StringUtil.isNotBlank(this.statusEntity.getUser()
                            .getProfile_image_url())) {
                        avatarUrl = this.statusEntity.getUser().getProfile_image_url();
                    }
                }

                // The URL is copied into a final local so the click listener below can pass it to
                // the user-info screen.
                final String avatar = avatarUrl;
                ivUserAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.goToUserInfo(AppContext.getContext(), Long.parseLong(
                                        StatusDetailFragment.this.statusEntity.getUser().getId()),
                                StatusDetailFragment.this.statusEntity.getUser().getScreen_name(),
                                avatar);
                    }
                });

                ImageDownloader.getInstance().displayUserAvatar(this, avatarUrl, ivUserAvatar, 80);

                // A non-blank remark is appended in brackets, e.g. screen name Alice with remark
                // Bob shows as Alice(Bob).
                if (StringUtil.isNotBlank(this.statusEntity.getUser().getRemark())) {
                    String name = this.statusEntity.getUser().getScreen_name()
                            + "(" + this.statusEntity.getUser().getRemark() + ")";
                    tvUsername.setText(name);
                } else {
                    tvUsername.setText(this.statusEntity.getUser().getScreen_name());
                }

                // The badge drawn after the name depends on the verified flag and verified_type. A
                // verified user with type -1 gets no badge, and an unverified user gets one only
                // for the two listed types.
                int verified_type = this.statusEntity.getUser().getVerified_type();
                Drawable avatarDrawable = null;
                if (this.statusEntity.getUser().isVerified()) {
                    if (verified_type != -1) {
                        if (verified_type == 0) {
                            avatarDrawable = getResources().getDrawable(
                                    R.drawable.avatar_vip);// 个人认证
                        } else if (verified_type == 10) {
                            avatarDrawable = getResources().getDrawable(
                                    R.drawable.avatar_vgirl);// 微女郎
                        } else {
                            avatarDrawable = getResources().getDrawable(
                                    R.drawable.avatar_enterprise_vip);// 机构、企业、媒体
                        }
                    }
                } else {
                    if (verified_type == 220 || verified_type == 200) {
                        // 200初级达人,220中级达人
                        avatarDrawable = getResources().getDrawable(
                                R.drawable.avatar_grassroot);
                    }
                }

                // Passing a null drawable clears any badge left from an earlier render of this
                // header.
                tvUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, avatarDrawable, null);
                tvUsername.setCompoundDrawablePadding(5);

                String time;
                // A nonzero stored time is formatted with the list-time format; otherwise the
                // created_at string is converted.
                if (this.statusEntity.getTime() != 0) {
                    time = DateUtil.getListTime(this.statusEntity.getTime());
                } else {
                    time = DateUtil.getCreateAt(this.statusEntity.getCreated_at());
                }
                tvSource.setText(time + "  " + this.statusEntity.getSource());
                SharedPreferencesUtil spUtil = SharedPreferencesUtil
                        .newInstance(AppContext.getContext());
                // 夜间没有来源前的图标
                if (spUtil.getThemeTypePreference() == 1 || spUtil.getNightMode()) {
                    ivSource.setVisibility(View.GONE);
                } else {
                    int imgId = Utils.getSourceImg(this.statusEntity.getSource());
                    // getSourceImg returns -1 when it has no icon for the source, and the icon
                    // view is then hidden.
                    if (imgId != -1) {
                        ivSource.setImageDrawable(AppContext.getContext().getResources()
                                .getDrawable(imgId));
                        ivSource.setVisibility(View.VISIBLE);
                    } else {
                        ivSource.setVisibility(View.GONE);
                    }
                }

                tvStatusContent.setText(this.statusEntity.getText());
                StatusTextUtil.addLinks(tvStatusContent);
                StatusTextUtil.setTextSize(tvStatusContent, spUtil);

                try {
                    // The map request coordinate is built with the second element of the
                    // coordinates array first and the first element second.
                    if (this.statusEntity.getGeo() != null) {
                        if (this.statusEntity.getGeo().getCoordinates() != null) {
                            ivLocationImage.setVisibility(View.VISIBLE);
                            final String geoAddress = this.statusEntity.getGeo().getCoordinates()[1]
                                    + ","
                                    + this.statusEntity.getGeo().getCoordinates()[0];
                            // The map image is fetched separately; initGeoAddress loads the
                            // returned image into ivLocationImage.
                            AsyncTaskUtil.addTask(this, this, init_geo_address, geoAddress, false);
                        }
                    } else {
                        // The location view is hidden only when geo is null; when geo exists
                        // without coordinates its visibility is left as it was.
                        ivLocationImage.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setStatusPic(this.statusEntity);

                // For a repost, the forwarded block shows the original's author and text, its
                // pictures and a count summary, and tapping it opens a new detail screen for the
                // original status.
                if (this.statusEntity.getRetweeted_status() != null) {
                    forwardLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mainActivity,
                                    StatusDetailActivity.class);
                            intent.putExtra("id",
                                    Long.parseLong(StatusDetailFragment.this.statusEntity.getRetweeted_status().getId()));
                            intent.putExtra("status", StatusDetailFragment.this.statusEntity.getRetweeted_status());
                            startActivity(intent);
                        }
                    });
                    forwardLayout.setVisibility(View.VISIBLE);
                    if (this.statusEntity.getRetweeted_status().getUser() != null) {
                        // This line uses the local copy of statusEntity declared at the top of the
                        // method, which refers to the same object as the field.
                        tvForwardContent.setText("@" + statusEntity.getRetweeted_status().getUser().getScreen_name() + "：" + statusEntity.getRetweeted_status().getText());
                    } else {
                        tvForwardContent.setText(this.statusEntity.getRetweeted_status().getText());
                    }
                    StatusTextUtil.setTextSize(tvForwardContent, spUtil);
                    StatusTextUtil.addLinks(tvForwardContent);
                    setForwarStatusPic(this.statusEntity.getRetweeted_status());
                    setForwardCmtRepost(tvForwardComment,
                            this.statusEntity.getRetweeted_status());
                } else {
                    forwardLayout.setVisibility(View.GONE);
                }

                // 设置转发数，评论数，点赞数
                if (repostCount > 0) {
                    tvDetailRepost.setText(getString(R.string.forward_large) + " " + repostCount);
                    tvListDetailRepost.setText(getString(R.string.forward_large) + " " + repostCount);

                    tvDetailRepost.setVisibility(View.VISIBLE);
                    tvListDetailRepost.setVisibility(View.VISIBLE);

                    // When there are reposts but no comments, the repost tab is chosen through a
                    // simulated click, which goes through onClick's own refresh check.
                    if (commentCount < 1) {
                        tvDetailRepost.performClick();
                    }
                } else {
                    tvDetailRepost.setVisibility(View.GONE);
                    tvListDetailRepost.setVisibility(View.GONE);
                }

                if (commentCount > 0) {
                    tvDetailComment.setText(getString(R.string.comment_large) + " " + commentCount);
                    tvListDetailComment.setText(getString(R.string.comment_large) + " " + commentCount);

                    tvDetailComment.setVisibility(View.VISIBLE);
                    tvListDetailComment.setVisibility(View.VISIBLE);
                } else {
                    tvDetailComment.setVisibility(View.GONE);
                    tvListDetailComment.setVisibility(View.GONE);
                }

                tvDetailVote.setVisibility(View.VISIBLE);
                tvListDetailVote.setVisibility(View.VISIBLE);

                // The vote count text is written only when positive, so a zero count leaves
                // whatever text the labels already hold.
                if (this.statusEntity.getAttitudes_count() > 0) {
                    tvDetailVote.setText(this.statusEntity.getAttitudes_count() + "");
                    tvListDetailVote.setText(this.statusEntity.getAttitudes_count() + "");
                }

                if (this.statusEntity.isLiked()) {
                    ivLikeIcon.setVisibility(View.VISIBLE);
                    ivListLikeIcon.setVisibility(View.VISIBLE);
                } else {
                    ivLikeIcon.setVisibility(View.GONE);
                    ivListLikeIcon.setVisibility(View.GONE);
                }

                // Called again here because the favorite state and the author may have changed
                // since onCreateOptionsMenu.
                setMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-line summary of the forwarded status's counts, adding a "count label | " part
     * for each positive count in comment, repost, like order. The last two characters are then
     * removed, so 3 comments and 2 reposts give "3<comment> | 2<repost> " with a trailing space.
     * When all counts are zero the view is hidden.
     */
    private void setForwardCmtRepost(TextView tvRepostComment, StatusEntity entity) {
        int forwardCount = entity.getReposts_count();
        int voteCount = entity.getAttitudes_count();
        int commentCount = entity.getComments_count();

        String text = "";
        if (commentCount > 0) {
            text += commentCount + AppContext.getContext().getString(R.string.comment) + " | ";
        }
        if (forwardCount > 0) {
            text += forwardCount + AppContext.getContext().getString(R.string.forward) + " | ";
        }
        if (voteCount > 0) {
            text += voteCount + AppContext.getContext().getString(R.string.like) + " | ";
        }
        if (StringUtil.isNotBlank(text)) {
            text = text.substring(0, text.length() - 2);
            tvRepostComment.setText(text);
            tvRepostComment.setVisibility(View.VISIBLE);
        } else {
            tvRepostComment.setVisibility(View.GONE);
        }

    }

    /**
     * Handles toolbar actions on the shown status; every path returns false, and any exception,
     * such as a missing retweeted status for the view item, is caught and printed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.menu_view:
                    Intent statusDetilIntent = new Intent(mainActivity,
                            StatusDetailActivity.class);
                    statusDetilIntent.putExtra("id",
                            Long.parseLong(statusEntity.getRetweeted_status().getId()));
                    statusDetilIntent.putExtra("status", statusEntity.getRetweeted_status());
                    startActivity(statusDetilIntent);
                    break;
                case R.id.menu_copy:
                    if (statusEntity != null) {
                        ClipboardManager cm = (ClipboardManager) mainActivity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(statusEntity.getText());
                        showMsg(getString(R.string.copy_to));
                    }
                    break;
                case R.id.menu_delete:
                    // Delete and share pass true as the last task argument, unlike the list loads;
                    // AsyncTaskUtil's handling of that flag is defined in that class.
                    AsyncTaskUtil.addTask(this, this, delete_status, null, true);
                    break;
                case R.id.menu_share:
                    AsyncTaskUtil.addTask(this, this, share, null, true);
                    break;
                case R.id.menu_repost:
                    if (statusEntity != null) {
                        Intent forwardIntent = new Intent(mainActivity,
                                NewActivity.class);
                        forwardIntent.putExtra("id", Long.parseLong(statusEntity.getId()));

                        // A prefilled "//@author:text" is added only when the shown status is
                        // itself a repost, so reposting a repost keeps its text in the chain.
                        if (statusEntity.getRetweeted_status() != null) {
                            String content = "//@"
                                    + statusEntity.getUser().getScreen_name()
                                    + ":" + statusEntity.getText();
                            forwardIntent.putExtra("content", content);
                        }
                        startActivity(forwardIntent);
                    }
                    break;
                case R.id.menu_comment:
                    if (statusEntity != null) {
                        Intent intent = new Intent(mainActivity,
                                ReplyCommentActivity.class);
                        intent.putExtra("id", Long.parseLong(statusEntity.getId()));
                        intent.putExtra("username", statusEntity.getUser().getScreen_name());
                        if (statusEntity.getRetweeted_status() != null) {
                            intent.putExtra("content",
                                    "@"
                                            + statusEntity.getUser().getScreen_name() + ":"
                                            + statusEntity.getText());
                        }
                        // Started for a result so that onActivityResult can put the new comment at
                        // the top of the list.
                        startActivityForResult(intent, relay_comment_request);
                    }
                    break;
                case R.id.menu_favorite:
                    if (statusEntity != null) {
                        // Both favorite and unfavorite send the same favorite_status task;
                        // favorite() picks create or destroy from the status's current isFavorited
                        // flag.
                        AsyncTaskUtil.addTask(this, this, favorite_status, statusEntity.getId(), true);
                    }
                    break;
                case R.id.menu_unfavorite:
                    if (statusEntity != null) {
                        AsyncTaskUtil.addTask(this, this, favorite_status, statusEntity.getId(), true);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Fetches the status by id with the stored OAuth token. On a non-blank reply it replaces
     * statusEntity only if parsing gave a non-null entity, prepares spans, saves it to StatusTable
     * and posts init_status. A blank reply or any exception clears isRefresh and posts do_error.
     */
    private void initStatus() {
        try {
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mainActivity);
            String responseStr = HttpUtils.doGet(
                    "https://api.weibo.com/2/statuses/show.json?access_token="
                            + accessToken.getToken() + "&id=" + id, null);
            if (StringUtil.isNotBlank(responseStr)) {
                Gson gson = new Gson();
                StatusEntity response = gson.fromJson(responseStr, StatusEntity.class);
                if (response != null) {
                    statusEntity = response;
                }
                StatusTextUtil.setStatusSpanable(statusEntity);
                StatusTable.updateWeibo(mainActivity, statusEntity);
                handler.sendEmptyMessage(init_status);
            } else {
                isRefresh = false;
                handler.sendEmptyMessage(do_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isRefresh = false;
            handler.sendEmptyMessage(do_error);
        }
    }

    /**
     * Loads page `page` of comments, 20 per request. When isLoadMore is set the result goes into
     * commentMore and load_more is posted; otherwise the fresh list travels in the message for
     * init_comments. Spans are prepared on this worker path so handleMessage only copies lists.
     */
    private void initComments() {
        try {
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mainActivity);
            String responseStr = HttpUtils.doGet(
                    "https://api.weibo.com/2/comments/show.json?access_token="
                            + accessToken.getToken() + "&id=" + id + "&page=" + page + "&count=20",
                    null);
            if (StringUtil.isNotBlank(responseStr)) {
                Gson gson = new Gson();
                CommentsInfo response = gson.fromJson(responseStr, CommentsInfo.class);

                if (response != null) {
                    if (isLoadMore) {
                        commentMore = response.getComments();
                        for (CommentEntity entity : commentMore) {
                            StatusTextUtil.setCommemntSpanable(entity);
                        }
                        handler.sendEmptyMessage(load_more);
                    } else {
                        List<CommentEntity> commentList = response.getComments();
                        for (CommentEntity entity : commentList) {
                            StatusTextUtil.setCommemntSpanable(entity);
                        }
                        Message message = Message.obtain(handler, init_comments, commentList);
                        handler.sendMessage(message);
                    }
                }
            } else {
                handler.sendEmptyMessage(do_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(do_error);
        }
    }

    /**
     * Works like initComments for reposts, using repostPage and isLoadMoreRepost and posting
     * load_more_repost or init_repost.
     */
    private void initRepostStatus() {
        try {
            String responseStr = HttpUtils
                    .doGet("https://api.weibo.com/2/statuses/repost_timeline.json?access_token="
                            + AccessTokenKeeper.readAccessToken(mainActivity).getToken()
                            + "&page=" + repostPage + "&count=20" + "&id=" + id, null);
            if (StringUtil.isNotBlank(responseStr)) {
                Gson gson = new Gson();
                RepostStatusesInfo response = gson.fromJson(responseStr, RepostStatusesInfo.class);

                if (response != null) {
                    if (isLoadMoreRepost) {
                        repostMore = response.getStatuses();
                        for (StatusEntity entity : repostMore) {
                            StatusTextUtil.setStatusSpanable(entity);
                        }
                        handler.sendEmptyMessage(load_more_repost);
                    } else {
                        List<StatusEntity> statusList = response.getStatuses();
                        for (StatusEntity entity : statusList) {
                            StatusTextUtil.setStatusSpanable(entity);
                        }
                        Message message = Message.obtain(handler, init_repost, statusList);
                        handler.sendMessage(message);
                    }
                }
            } else {
                handler.sendEmptyMessage(do_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(do_error);
        }

    }

    // 点赞 & 取消点赞
    private void attitudealDeal(boolean isAdd) {
        try {
            String url;
            if (isAdd) {
                url = "https://m.weibo.cn/attitudesDeal/add";
            } else {
                url = "https://m.weibo.cn/attitudesDeal/delete";
            }

            HashMap<String, String> params = new HashMap<>();
            if (isAdd) {
                params.put("id", statusEntity.getId());
                params.put("attitude", "heart");
            } else {
                params.put("id", statusEntity.getId());
            }

            String cookie = AppContext.getInstance().getAccessToken().getCookies();
            String userAgent = AppContext.getInstance().getAccessToken().getUserAgent();
            String response = HttpUtils.doPost(url, params, cookie, userAgent, "https://m.weibo.cn/", null);

            if (StringUtil.isNotBlank(response)) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(attitudeal_error);
                }
                if (obj != null) {
                    int errorCode = obj.optInt("ok");
                    String errorMsg = obj.optString("msg");
                    // An ok value of -100 or the fixed login-prompt text is treated as an expired
                    // cookie and routed to likeOauth without an error toast.
                    if (errorCode == -100 || errorMsg.equals("请先登录")) {
                        handler.sendEmptyMessage(attitudeal_oauth);
                    } else {
                        if (errorMsg.equals("succ") && errorCode == 1) {
                            // The count is changed locally by one instead of being refetched; for
                            // example, 10 likes become 11 after a successful add and are saved to
                            // StatusTable.
                            if (isAdd) {
                                statusEntity.setLiked(true);
                                statusEntity.setAttitudes_count(statusEntity.getAttitudes_count() + 1);
                            } else {
                                statusEntity.setLiked(false);
                                statusEntity.setAttitudes_count(statusEntity.getAttitudes_count() - 1);
                            }
                            StatusTable.updateWeibo(mainActivity, statusEntity);
                            handler.sendEmptyMessage(attitudeal);
                        } else {
                            handler.sendEmptyMessage(attitudeal_error);
                        }
                    }
                }
            } else {
                handler.sendEmptyMessage(attitudeal_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(attitudeal_error);
        }
    }

    /**
     * Toggles the favorite for the id in obj. The endpoint is chosen by
     * statusEntity.isFavorited(), and a success message is posted only when the reply contains a
     * non-blank favorited_time. Otherwise nothing is posted, so the menu stays unchanged.
     */
    private void favorite(Object obj) {
        try {
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mainActivity);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("access_token", accessToken.getToken());
            paramsMap.put("id", obj.toString());
            if (!statusEntity.isFavorited()) {
                String result = HttpUtils.doPost(
                        "https://api.weibo.com/2/favorites/create.json", paramsMap, null);
                if (StringUtil.isNotBlank(result)) {
                    try {
                        if (StringUtil.isNotBlank(new JSONObject(result)
                                .optString("favorited_time"))) {
                            handler.sendEmptyMessage(favorite_status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String result = HttpUtils.doPost(
                        "https://api.weibo.com/2/favorites/destroy.json", paramsMap, null);
                if (StringUtil.isNotBlank(result)) {
                    try {
                        if (StringUtil.isNotBlank(new JSONObject(result)
                                .optString("favorited_time"))) {
                            handler.sendEmptyMessage(unfavorite_status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Task entry point called for each code queued with AsyncTaskUtil; it runs the blocking HTTP
     * helpers, which report back only through the handler.
     */
    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
            case init_status:
                initStatus();
                break;
            case init_comments:
                initComments();
                break;
            case favorite_status:
                if (obj != null) {
                    favorite(obj);
                }
                break;
            case attitudeal:
                // The like task is always queued with a Boolean argument by attitudealClick, which
                // is unboxed here: true adds the like, false removes it.
                boolean isAdd = (boolean) obj;
                attitudealDeal(isAdd);
                break;
            case delete_status:
                deleteStatus();
                break;
            case init_repost:
                initRepostStatus();
                break;
            case init_geo_address:
                if (obj != null) {
                    initGeoAddress((String) obj);
                }
                break;
            case share:
                if (statusEntity != null) {
                    // The original picture is saved to a file first, so the share intent built in
                    // handleMessage can attach it.
                    saveFile = Utils.savePhoto(mainActivity,
                            statusEntity.getOriginal_pic());
                    handler.sendEmptyMessage(share);
                }
                break;
        }
    }

    /**
     * Deletes the shown status with the OAuth token; only a reply that parses to a non-null
     * StatusEntity posts delete_status. Any other result posts nothing and the screen stays open.
     */
    private void deleteStatus() {
        try {
            HashMap<String, String> paramsMap2 = new HashMap<>();
            paramsMap2.put("access_token", AccessTokenKeeper.readAccessToken(mainActivity)
                    .getToken());
            paramsMap2.put("id", statusEntity.getId());

            String result = HttpUtils.doPost("https://api.weibo.com/2/statuses/destroy.json",
                    paramsMap2, null);
            if (StringUtil.isNotBlank(result)) {
                Gson gson = new Gson();
                StatusEntity entity = gson.fromJson(result, StatusEntity.class);
                if (entity != null) {
                    handler.sendEmptyMessage(delete_status);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread that created the handler in onCreate and applies each task result to the
     * views. Any exception is caught and printed, and the method returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case init_status:
                    initUI();
                    // On a pull-to-refresh the active tab's list is reloaded after the status,
                    // using the page already reset to 1 by refresh.
                    if (isRefresh) {
                        isRefresh = false;
                        if (detail_type == 0) {
                            AsyncTaskUtil.addTask(this, this, init_comments, null, false);
                        } else {
                            AsyncTaskUtil.addTask(this, this, init_repost, null, false);
                        }
                    }
                    break;
                case init_comments:
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<CommentEntity> tempCommentList = (List<CommentEntity>) msg.obj;

                        // The list is cleared and refilled in place rather than replaced, so an
                        // adapter that reads it through getCommentList sees the new content.
                        if (commentList == null) {
                            commentList = new ArrayList<>();
                        }
                        commentList.clear();
                        commentList.addAll(tempCommentList);
                    }
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                    // Paging stops once the loaded comments reach commentCount; for example, with
                    // 25 comments the first 20 keep it on and the next page of 5 turns it off.
                    if (commentList != null && commentList.size() >= commentCount) {
                        onScrollListener.setOnLoadEnable(false);
                        onScrollListener.setOnLoadComplete();
                    } else {
                        onScrollListener.setOnLoadEnable(true);
                    }
                    onScrollListener.setOnLoadComplete();
                    isLoading = false;
                    adapter.notifyDataSetChanged();
                    break;
                case load_more:
                    if (commentMore != null) {
                        // load_more assumes commentList already exists from an earlier
                        // init_comments.
                        commentList.addAll(commentMore);
                    }
                    adapter.notifyDataSetChanged();
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                    if (commentList.size() >= commentCount) {
                        onScrollListener.setOnLoadEnable(false);
                    } else {
                        onScrollListener.setOnLoadEnable(true);
                    }
                    onScrollListener.setOnLoadComplete();
                    isLoading = false;
                    break;
                case favorite_status:
                    showMsg(getString(R.string.op_success));
                    statusEntity.setFavorited(true);
                    setMenu(); // 设置收藏菜单
                    break;
                case unfavorite_status:
                    showMsg(getString(R.string.op_success));
                    statusEntity.setFavorited(false);
                    setMenu(); // 设置收藏菜单
                    break;
                // The like state in statusEntity is already updated by attitudealDeal; this
                // broadcast passes the new liked flag and count to other screens.
                case attitudeal:
                    isLikeDoing = false;
                    Intent intent = new Intent();
                    intent.putExtra("id", statusEntity.getId());
                    intent.putExtra("like", statusEntity.isLiked());
                    intent.putExtra("count", statusEntity.getAttitudes_count());
                    intent.setAction("like_action");
                    mainActivity.sendBroadcast(intent);
                    break;
                // Undoes the optimistic display from attitudealClick using the unchanged entity,
                // e.g. shown 11 goes back to 10 and the icon is hidden again. It then shows an
                // error and offers a login.
                case attitudeal_error:
                    isLikeDoing = false;
                    if (statusEntity.isLiked()) {
                        tvDetailVote.setText(statusEntity.getAttitudes_count() + "");
                        tvListDetailVote.setText(statusEntity.getAttitudes_count() + "");
                        ivLikeIcon.setVisibility(View.VISIBLE);
                        ivListLikeIcon.setVisibility(View.VISIBLE);
                    } else {
                        tvDetailVote.setText(statusEntity.getAttitudes_count() + "");
                        tvListDetailVote.setText(statusEntity.getAttitudes_count() + "");
                        ivLikeIcon.setVisibility(View.GONE);
                        ivListLikeIcon.setVisibility(View.GONE);
                    }
                    showMsg(getString(R.string.op_error));
                    likeOauth();
                    break;
                case attitudeal_oauth:
                    isLikeDoing = false;
                    likeOauth();
                    break;
                case delete_status:
                    showMsg(getString(R.string.op_success));
                    mainActivity.finish();
                    break;
                // Clears every loading indicator so a later refresh or page-more can start; the
                // page counter already advanced by onload is left as it is.
                case do_error:
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                    onScrollListener.setOnLoadComplete();
                    isLoading = false;
                    break;
                case init_repost:
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<StatusEntity> tempStatusList = (List<StatusEntity>) msg.obj;

                        if (statusList == null) {
                            statusList = new ArrayList<>();
                        }
                        statusList.clear();
                        statusList.addAll(tempStatusList);
                    }
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                    if (statusList != null && statusList.size() >= repostCount) {
                        onScrollListener.setOnLoadEnable(false);
                        onScrollListener.setOnLoadComplete();
                    } else {
                        onScrollListener.setOnLoadEnable(true);
                    }
                    onScrollListener.setOnLoadComplete();
                    isLoading = false;
                    adapter.notifyDataSetChanged();
                    break;
                case load_more_repost:
                    if (repostMore != null) {
                        statusList.addAll(repostMore);
                    }
                    adapter.notifyDataSetChanged();
                    if (statusList.size() >= repostCount) {
                        onScrollListener.setOnLoadEnable(false);
                    } else {
                        onScrollListener.setOnLoadEnable(true);
                    }
                    onScrollListener.setOnLoadComplete();
                    isLoading = false;
                    break;
                case share:
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // The picture is attached only if the save produced a file; the status text is
                    // included either way.
                    if (saveFile != null) {
                        Uri uri = Uri.fromFile(saveFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.smooth_share));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, statusEntity.getText());
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Asks whether to log in again to obtain the cookies that likes need; yes opens LoginActivity
     * with the stored username for a login_request result, and no or cancel do nothing.
     */
    private void likeOauth() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Base_AlertDialog_AppCompat_Light);
        AlertDialog.Builder alert = new AlertDialog.Builder(contextThemeWrapper);
        alert.setMessage(getString(R.string.login_getcookie));
        alert.setPositiveButton(getString(R.string.confirm_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(mainActivity, LoginActivity.class);
                        intent.putExtra("username", AccessTokenKeeper.readAccessToken(mainActivity).getUserName());
                        startActivityForResult(intent, login_request);
                    }
                });

        alert.setNegativeButton(getString(R.string.confirm_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        alert.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (commentReceiver != null) {
                // The reference is set to null after unregistering so a second call does not
                // unregister again.
                mainActivity.unregisterReceiver(commentReceiver);
                commentReceiver = null;
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the active tab from page 1 and refetches the status first; isRefresh then makes
     * handleMessage reload the list. For example, on comment page 3 a pull sets page to 1, and the
     * reply replaces the whole list.
     */
    private void refresh() {
        if (detail_type == 0) {
            isLoadMore = false;
            page = 1;
        } else {
            isLoadMoreRepost = false;
            repostPage = 1;
        }
        if (!mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(true);
        }
        isRefresh = true;
        AsyncTaskUtil.addTask(this, this, init_status, null, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A reply from the reply screen goes to the top of the comment list, and a fresh
            // adapter is set so the list redraws.
            if (requestCode == relay_comment_request) {
                try {
                    CommentEntity entity = (CommentEntity) data
                            .getSerializableExtra("comment");
                    if (entity != null) {
                        if (commentList == null) {
                            commentList = new ArrayList<>();
                        }
                        commentList.add(0, entity);
                        setListAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == login_request) {
                try {
                    attitudealClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Chooses picture size from the photo quality preference: 1 uses medium images on Wi-Fi and
     * thumbnails otherwise, 3 uses medium, and 2 or any other number uses thumbnails. The taps
     * always open the large image list. The grid is hidden when there are no thumbnails.
     */
    private void setStatusPic(StatusEntity entity) {
        String photoQuality = SharedPreferencesUtil
                .newInstance(mainActivity).getPhotoQuality();
        // The preference is stored as a string and parsed here; a non-numeric value throws, and
        // the exception ends the caller's header fill.
        int quality = Integer.parseInt(photoQuality);
        boolean isThumbnail;
        ivStatusImage.setVisibility(View.GONE);

        switch (quality) {
            case 1:// 自动(wifi下默认大图，非wifi小图)
                if (Utils.isWiFiActive(AppContext.getContext())) {
                    isThumbnail = false;
                } else {
                    isThumbnail = true;
                }
                break;
            case 2:// 小图
                isThumbnail = true;
                break;
            case 3:// 大图
                isThumbnail = false;
                break;
            default:
                isThumbnail = true;
                break;
        }

        if (entity.getThumbnailpic_list() != null
                && entity.getThumbnailpic_list().size() > 0) {
            if (!isThumbnail) {
                setMutilImageView(statusImageGridLayout,
                        entity.getBmiddle_pic_list(), entity.getLarge_pic_list());
            } else {
                setMutilImageView(statusImageGridLayout,
                        entity.getThumbnailpic_list(), entity.getLarge_pic_list());
            }
        } else {
            statusImageGridLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same picture selection as setStatusPic, applied to the forwarded status and its own grid.
     */
    private void setForwarStatusPic(StatusEntity entity) {
        SharedPreferencesUtil spUtil = SharedPreferencesUtil
                .newInstance(mainActivity);
        String photoQuality = spUtil.getPhotoQuality();
        int quality = Integer.parseInt(photoQuality);
        boolean isThumbnail;
        ivForwardImage.setVisibility(View.GONE);

        switch (quality) {
            case 1:// 自动(wifi下默认大图，非wifi小图)
                if (Utils.isWiFiActive(AppContext.getContext())) {
                    isThumbnail = false;
                } else {
                    isThumbnail = true;
                }
                break;
            case 2:// 小图
                isThumbnail = true;
                break;
            case 3:// 大图
                isThumbnail = false;
                break;
            default:
                isThumbnail = true;
                break;
        }

        if (entity.getThumbnailpic_list() != null
                && entity.getThumbnailpic_list().size() > 0) {
            if (!isThumbnail) {
                setMutilImageView(forwardImageGridLayout,
                        entity.getBmiddle_pic_list(), entity.getLarge_pic_list());
            } else {
                setMutilImageView(forwardImageGridLayout,
                        entity.getThumbnailpic_list(), entity.getLarge_pic_list());
            }
        } else {
            forwardImageGridLayout.setVisibility(View.GONE);
        }
    }

    // 显示前 size 张图片，隐藏九宫格中其余的格子
    private void setMutilImageView(GridLayout gridLayout, final ArrayList<String> urls, final ArrayList<String> largeUrls) {
        gridLayout.setVisibility(View.VISIBLE);
        int size = urls.size();
        for (int i = 0; i < size; i++) {
            StatusImageView iv = (StatusImageView) gridLayout.getChildAt(i);
            // A URL containing ".gif" marks the cell as animated.
            if (urls.get(i).contains(".gif")) {
                iv.setIsGif(true);
            } else {
                iv.setIsGif(false);
            }
            iv.setVisibility(View.VISIBLE);
            ImageDownloader.getInstance().displayWeiboImage(mainActivity, urls.get(i), iv);

            final int position = i;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.goToPicBrowser(AppContext.getContext(), largeUrls, position, v);
                }
            });
        }
        // With 9 pictures every cell is used and nothing is hidden.
        if (size < 9) {
            switch (size) {
                case 1:
                    for (int i = 8; i > 0; i--) {
                        ImageView iv = (ImageView) gridLayout.getChildAt(i);
                        iv.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    for (int i = 8; i > 2; i--) {
                        ImageView iv = (ImageView) gridLayout.getChildAt(i);
                        iv.setVisibility(View.GONE);
                    }
                    ImageView iv = (ImageView) gridLayout.getChildAt(2);
                    iv.setVisibility(View.GONE);
                    break;
                case 3:
                    for (int i = 8; i > 2; i--) {
                        iv = (ImageView) gridLayout.getChildAt(i);
                        iv.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    for (int i = 8; i > 5; i--) {
                        iv = (ImageView) gridLayout.getChildAt(i);
                        iv.setVisibility(View.GONE);
                    }
                    iv = (ImageView) gridLayout.getChildAt(5);
                    iv.setVisibility(View.INVISIBLE);
                    iv = (ImageView) gridLayout.getChildAt(4);
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    for (int i = 8; i > 5; i--) {
                        iv = (ImageView) gridLayout.getChildAt(i);
                        iv.setVisibility(View.GONE);
                    }
                    iv = (ImageView) gridLayout.getChildAt(5);
                    iv.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    for (int i = 8; i > 5; i--) {
                        iv = (ImageView) gridLayout.getChildAt(i);
                        iv.setVisibility(View.GONE);
                    }
                    break;
                case 7:
                    for (int i = 8; i > 6; i--) {
                        iv = (ImageView) gridLayout.getChildAt(i);
                        iv.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 8:
                    iv = (ImageView) gridLayout.getChildAt(8);
                    iv.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Requests a static map image for the coordinate string with the author's screen name as the
     * label, reads image_url from the first map entry, and loads it on the UI thread, since this
     * runs on the task path.
     */
    private void initGeoAddress(String coordinate) {
        try {
            String responseStr = HttpUtils.doGet(
                    "https://api.weibo.com/2/location/base/get_map_image.json?access_token="
                            + AccessTokenKeeper.readAccessToken(mainActivity).getToken()
                            + "&center_coordinate=" + coordinate
                            + "&size=680×200&zoom=16&names="
                            + statusEntity.getUser().getScreen_name(), null);
            if (StringUtil.isNotBlank(responseStr)) {
                String imageUrl = new JSONObject(responseStr).getJSONArray("map")
                        .getJSONObject(0).getString("image_url");
                mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (StringUtil.isNotBlank(imageUrl)) {
                            ivLocationImage.setImageDrawable(null);
                            ImageDownloader.getInstance().display(ivLocationImage, imageUrl);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the popup menu for a list item. In the comment tab it offers reply and copy for
     * currentComment; in the repost tab it offers view, copy and repost for currentStatus. Any
     * exception is caught and printed.
     */
    @Override
    public void onMenuItemClick(MenuItem item) {
        try {
            if (detail_type == 0) {
                CommentEntity entity = currentComment;
                switch (item.getItemId()) {
                    case R.id.menu_reply:
                        if (entity != null) {
                            try {
                                Intent intent = new Intent(
                                        mainActivity, ReplyCommentActivity.class);
                                // The reply targets the comment's parent status id, with cid set
                                // to the comment id and the text prefilled as "@name:text".
                                intent.putExtra("id",
                                        Long.parseLong(entity.getStatus().getId()));
                                intent.putExtra("cid", Long.parseLong(entity.getId()));
                                intent.putExtra("username", entity.getUser().getScreen_name());
                                intent.putExtra("content", "@" + entity.getUser().getScreen_name() + ":"
                                        + entity.getText());
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case R.id.menu_copy:
                        ClipboardManager cm = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(entity.getText());
                        mainActivity.showMsg(getString(R.string.copy_to));
                        break;
                }
            } else {
                StatusEntity entity = currentStatus;
                switch (item.getItemId()) {
                    case R.id.menu_view:
                        Intent intent = new Intent(mainActivity, StatusDetailActivity.class);
                        intent.putExtra("id", Long.parseLong(entity.getId()));
                        intent.putExtra("status", entity);
                        startActivity(intent);
                        break;
                    case R.id.menu_copy:
                        ClipboardManager cm = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(entity.getText());
                        mainActivity.showMsg(getString(R.string.copy_to));
                        break;
                    case R.id.menu_repost:
                        if (entity != null) {
                            Intent forwardIntent = new Intent(mainActivity, NewActivity.class);
                            forwardIntent.putExtra("id", Long.parseLong(entity.getId()));

                            if (entity.getRetweeted_status() != null) {
                                String content = "//@" + entity.getUser().getScreen_name() + ":" + entity.getText();
                                forwardIntent.putExtra("content", content);}
                            startActivity(forwardIntent);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // All tab and like taps are ignored while the refresh spinner shows, so a switch cannot
        // start a second load mid-refresh.
        if (!mPullToRefreshLayout.isRefreshing()) {
            if (v.getId() == R.id.detail_comment || v.getId() == R.id.detail_list_comment) {
                // Before switching, paging is set from the target list's state; for example, 20 of
                // 20 comments loaded turns paging off.
                if (commentList != null && commentList.size() >= commentCount) {
                    onScrollListener.setOnLoadEnable(false);
                } else {
                    onScrollListener.setOnLoadEnable(true);
                }

                detail_type = 0;
                mIndicator.setCurrentPosition(0);
                mListIndicator.setCurrentPosition(0);

                setTextViewFontColor(Utils.getColorByAttr(getContext(), R.attr.count_text_color));
                tvDetailComment.setTextColor(Utils.getCurrentTextColor(mainActivity));
                tvListDetailComment.setTextColor(Utils.getCurrentTextColor(mainActivity));

                setListAdapter();

                // The comment list is fetched only the first time, or when it is empty; otherwise
                // the cached list is shown again.
                if (commentList == null || commentList.isEmpty()) {
                    mPullToRefreshLayout.setRefreshing(true);
                    AsyncTaskUtil.addTask(this, this, init_comments, null, false);

                }
            } else if (v.getId() == R.id.detail_repost || v.getId() == R.id.detail_list_repost) {
                if (statusList != null && statusList.size() >= repostCount) {
                    onScrollListener.setOnLoadEnable(false);
                } else {
                    onScrollListener.setOnLoadEnable(true);
                }

                detail_type = 1;
                mIndicator.setCurrentPosition(1);
                mListIndicator.setCurrentPosition(1);

                setTextViewFontColor(Utils.getColorByAttr(getContext(), R.attr.count_text_color));
                tvDetailRepost.setTextColor(Utils.getCurrentTextColor(mainActivity));
                tvListDetailRepost.setTextColor(Utils.getCurrentTextColor(mainActivity));

                setListAdapter();

                if (statusList == null || statusList.isEmpty()) {
                    mPullToRefreshLayout.setRefreshing(true);
                    AsyncTaskUtil.addTask(this, this, init_repost, null, false);
                }
            } else if (v.getId() == R.id.detail_vote || v.getId() == R.id.detail_list_vote || v.getId() == R.id.detail_vote_icon || v.getId() == R.id.detail_list_vote_icon || v.getId() == R.id.detail_vote_icon_empty || v.getId() == R.id.detail_list_vote_icon_empty) {
                attitudealClick();
            }
        }
    }

    /**
     * Updates the count text and heart icon before the request (11 shown for 10 likes when adding,
     * 9 when removing), then queues the like task. The entity itself changes only in
     * attitudealDeal, and a failure restores the display.
     */
    private void attitudealClick() {
        if (!isLikeDoing) {
            isLikeDoing = true;
            if (statusEntity.isLiked()) {
                tvDetailVote.setText((statusEntity.getAttitudes_count() - 1) + "");
                tvListDetailVote.setText((statusEntity.getAttitudes_count() - 1) + "");
                ivLikeIcon.setVisibility(View.GONE);
                ivListLikeIcon.setVisibility(View.GONE);
                AsyncTaskUtil.addTask(this, this, attitudeal, false, false);
            } else {
                tvDetailVote.setText((statusEntity.getAttitudes_count() + 1) + "");
                tvListDetailVote.setText((statusEntity.getAttitudes_count() + 1) + "");

                // The click animation plays on whichever like icon is on screen, chosen by
                // mIsSticked, and only from Lollipop onward.
                if (mIsSticked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        TransitionHelper.clickLikeTransition(ivListLikeIcon);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        TransitionHelper.clickLikeTransition(ivLikeIcon);
                    }
                }

                ivLikeIcon.setVisibility(View.VISIBLE);
                ivListLikeIcon.setVisibility(View.VISIBLE);
                AsyncTaskUtil.addTask(this, this, attitudeal, true, false);
            }
        }
    }

    /**
     * A new adapter is created on each tab switch or comment insert; it receives this fragment and
     * reports menu-button taps through onMenuButtonClick.
     */
    private void setListAdapter() {
        adapter = new StatusDetialListAdapter(this);
        adapter.setMenuButtonClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Anchors the comment menu on the tapped ImageButton or, for a row tap, on the row's item_more
     * view; currentComment is set first so onMenuItemClick knows the target.
     */
    public void openCommentMenu(View view, CommentEntity status, int position) {
        if (view != null && status != null) {
            currentComment = status;
            StatusCommentMenuDialog dialog;
            if (view instanceof ImageButton) {
                dialog = new StatusCommentMenuDialog(this, view);
            } else {
                View view1 = view.findViewById(R.id.item_more);
                dialog = new StatusCommentMenuDialog(this, view1);
            }
            dialog.show();
        }
    }

    /**
     * Same anchoring as openCommentMenu, but for a repost, which the menu dialog also receives
     * directly.
     */
    public void openStatusMenu(View view, StatusEntity status, int position) {
        if (view != null && status != null) {
            currentStatus = status;
            RepostStatusMenuDialog dialog;
            if (view instanceof ImageButton) {
                dialog = new RepostStatusMenuDialog(this, currentStatus, view);
            } else {
                View view1 = view.findViewById(R.id.item_more);
                dialog = new RepostStatusMenuDialog(this, currentStatus, view1);
            }
            dialog.show();
        }
    }

    /**
     * The position is an adapter index; row clicks have already subtracted the header. detail_type
     * decides whether the item is cast to a comment or a repost.
     */
    @Override
    public void onMenuButtonClick(View button, int position, long id) {
        try {
            if (detail_type == 0) {
                CommentEntity status = (CommentEntity) adapter.getItem(position);
                if (status != null) {
                    openCommentMenu(button, status, position);
                }
            } else {
                StatusEntity status = (StatusEntity) adapter.getItem(position);
                if (status != null) {
                    openStatusMenu(button, status, position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the scroll listener near the list end; it advances the active tab's page and sets
     * its load-more flag, but only when the total is at least 18 and no load is running.
     */
    @Override
    public void onload() {
        if (detail_type == 0) {
            if (commentCount >= 18 && !isLoading) {
                page++;
                isLoadMore = true;
                isLoading = true;
                AsyncTaskUtil.addTask(this, this, init_comments, null, false);
            }
        } else {
            if (repostCount >= 18 && !isLoading) {
                repostPage++;
                isLoadMoreRepost = true;
                isLoading = true;
                AsyncTaskUtil.addTask(this, this, init_repost, null, false);
            }
        }
    }

    // 头部滑出屏幕后显示悬浮指示条并隐藏工具栏，滑回时恢复
    private AbsListView.OnScrollListener onLoadScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @SuppressLint("NewApi")
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (visibleItemCount != 0) {
                // The header counts as scrolled off once it is no longer the first visible child.
                boolean shouldStick = (view.getChildAt(0) != headerView);
                if (shouldStick && !mIsSticked) {
                    mIsSticked = true;
                    float toolbarHeight;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        toolbarHeight = mainActivity.mToolbar.getHeight();

                    } else {
                        toolbarHeight = mainActivity.mToolbar.getHeight();
                    }
                    // Any running toolbar animation is cancelled and the toolbar is reset to 0
                    // before sliding up by its height over 200 ms, so quick scrolls do not stack
                    // animations.
                    ViewPropertyAnimator.animate(mainActivity.mToolbar).cancel();
                    mListIndicator.setVisibility(View.VISIBLE);

                    mainActivity.mToolbar.setTranslationY(0);
                    ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator.animate(mainActivity.mToolbar).translationY(-toolbarHeight).setDuration(200);
                    viewPropertyAnimator.start();
                    if (spUtil.getThemeColorPreference() == 1) {
                        mListIndicator.setBackgroundColor(Color.WHITE);
                    }
                    // Scroll offsets are copied between the two indicators when they swap, so the
                    // visible tab strip does not jump.
                    mListIndicator.setScrollY(mIndicator.getScrollY());
                } else if (!shouldStick && mIsSticked) {
                    mIsSticked = false;
                    mIndicator.setScrollY(mListIndicator.getScrollY());

                    ViewPropertyAnimator.animate(mainActivity.mToolbar).cancel();
                    ViewPropertyAnimator.animate(mainActivity.mToolbar).translationY(0).setDuration(200).start();
                    mListIndicator.setVisibility(View.INVISIBLE);

                    // The toolbar background is restored by priority: night mode first, then theme
                    // type 1 (transparent), otherwise the saved theme colour.
                    if (spUtil.getNightMode()) {
                        mainActivity.mToolbar.setBackgroundColor(getResources().getColor(R.color.dark_theme));
                    } else {
                        if (spUtil.getThemeTypePreference() == 1) {
                            mainActivity.mToolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
                        } else {
                            mainActivity.mToolbar.setBackgroundColor(spUtil.getThemeColorPreference());
                        }
                    }
                }
            }
        }
    };

    /**
     * Public getters let the adapter and other callers read the active tab and the live lists; the
     * lists are returned directly, not copied.
     */
    public int getDetail_type() {
        return detail_type;
    }

    public List<CommentEntity> getCommentList() {
        return commentList;
    }

    public List<StatusEntity> getStatusList() {
        return statusList;
    }

    /**
     * Inserts a comment broadcast with the comment_success action at the top of the list with its
     * spans prepared, then sets a new adapter; an intent without a comment extra is ignored.
     */
    public class CommentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                CommentEntity entity = (CommentEntity) intent.getSerializableExtra("comment");
                if (entity != null) {
                    if (commentList == null) {
                        commentList = new ArrayList<>();
                    }
                    StatusTextUtil.setCommemntSpanable(entity);
                    commentList.add(0, entity);
                    setListAdapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
