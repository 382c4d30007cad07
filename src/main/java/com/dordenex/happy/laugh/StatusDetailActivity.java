/*
 * Shows one status in full, with its comments and reposts in two swipeable tabs, and lets the user
 * favorite, like, delete, share, repost and comment on it. onCreate draws any status passed in the
 * intent, then refresh queues init_status; execute runs initStatus, which loads the status from
 * the local table and the network and hands it back through the handler to initUI. Most network
 * actions take the same path: a code is queued with AsyncTaskUtil, execute runs the matching
 * method, and that method posts a result code that handleMessage applies to the views.
 * statusEntity and mIsCache are shared by the background methods and the handler, and they decide
 * what initUI binds and what the menu shows.
 */
package com.dordenex.happy.laugh;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.text.ClipboardManager;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.db.StatusTable;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.ui.fragment.StatusDetailCommentFragment;
import com.dordenex.happy.laugh.ui.fragment.StatusDetailRepostFragment;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.ScrollableHelper;
import com.dordenex.ui.widget.ScrollableLayout;
import com.dordenex.ui.widget.ShareDialog;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.DateUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.utils.permission.PermissionListener;
import com.dordenex.utils.permission.PermissionUtils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusDetailActivity extends BasicActivity implements Handler.Callback, View.OnClickListener {
    /**
     * These codes serve two purposes. As a task code passed to AsyncTaskUtil.addTask, a code is
     * dispatched in execute. As a handler message, it is dispatched in handleMessage. init_status,
     * favorite_status, attitudeal, share and delete_status are used both ways: first to start the
     * work, then to report its result on the handler.
     */
    private final int init_status = 65552;
    private final int do_error = 65555;
    private final int favorite_status = 65557;
    private final int unfavorite_status = 65558;
    private final int delete_status = 65572;

    private final int share = 65575;
    private final int attitudeal = 65560;
    private final int attitudeal_error = 65561;
    private final int attitudeal_oauth = 65568;
    private final int init_geo_address = 65569;
    /**
     * Request code passed to startActivityForResult when likeOauth opens LoginActivity.
     */
    private final int login_request = 9;
    private ImageView ivLikeIcon;

    /**
     * Written by initStatus and attitudealDeal and read by the handler and the menu code, so
     * replacing it changes what every later redraw shows.
     */
    private StatusEntity statusEntity;
    private UserTable ut;
    private Handler handler;
    /**
     * True once statusEntity has its spans prepared for display. initUI binds views only when this
     * is set, and initStatus then merges counts into the entity instead of replacing it.
     */
    private boolean mIsCache;
    private ScrollableLayout mScrollLayout;
    private TabLayout mTabLayout;
    private StatusDetailCommentFragment mCommentFragment;
    private StatusDetailRepostFragment mRepostFragment;
    /**
     * Status id from the intent, 0 when absent. Both fragments and the network request are keyed
     * by it.
     */
    private long id;
    /**
     * Set while a like request is outstanding, so repeated taps cannot queue a second request.
     */
    private boolean isLikeDoing;
    private PermissionUtils mPermissionUtils;
    private String shareText;
    /**
     * Long text passed in the intent when no status entity was passed. initStatus copies it onto
     * the entity it loads.
     */
    private String mLongText;
    private TextView tvForwardComment;
    private TextView tvDetailVote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout field is assigned before super.onCreate.
        layout = R.layout.activity_statusdetail;
        super.onCreate(savedInstanceState);
        mPermissionUtils = new PermissionUtils(this);
        ut = new UserTable(this);
        handler = new Handler(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        spUtil = SharedPreferencesUtil.newInstance(this);
        // Picks the picture size from the quality setting. For example, quality 1 on Wi-Fi gives
        // isThumbnail false, so middle-sized pictures are shown; off Wi-Fi it gives thumbnails. 2
        // forces thumbnails and 3 forces middle size. Any other value keeps the static field's
        // current value.
        String photoQuality = spUtil.getPhotoQuality();
        int quality = Integer.parseInt(photoQuality);
        boolean isWifiActive = Utils.isWiFiActive(this);
        switch (quality) {
            case 1:
                isThumbnail = !isWifiActive;
                break;
            case 2:
                isThumbnail = true;
                break;
            case 3:
                isThumbnail = false;
                break;
            default:
                break;
        }
        // The id must be read before initWidget, because both tab fragments are created with it.
        id = getIntent().getLongExtra("id", 0);

        initWidget();

        try {
            // A status passed in the intent is drawn at once, before any network work. If there is
            // none, only a long text is kept for initStatus to attach later.
            if (getIntent().getSerializableExtra("status") != null) {
                statusEntity = (StatusEntity) getIntent().getSerializableExtra("status");
                StatusTextUtil.setStatusSpanable(statusEntity);
                mIsCache = true;
                initUI();
            }else if (getIntent().getStringExtra("long_text") != null){
                mLongText=getIntent().getStringExtra("long_text");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always runs, so an entity drawn from the intent still gets fresh counts from the
        // network.
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_status, menu);
        // The menu is inflated after initUI may already have run, so setMenu runs here too to
        // apply the favorite, view and delete visibility.
        setMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // When statusEntity is null, the copy, repost, comment and favorite cases return false
        // without calling super. Every other path ends in super.onOptionsItemSelected.
        boolean handled = false;
        try {
            switch (item.getItemId()) {
                case R.id.menu_view:
                    // Opens another detail screen for the reposted original, passing both its id
                    // and its entity so that screen can draw at once. setMenu shows this item only
                    // for reposts, and a null original throws inside the try and is only logged.
                    Intent statusDetilIntent = new Intent(StatusDetailActivity.this,
                            StatusDetailActivity.class);
                    statusDetilIntent.putExtra("id",
                            Long.parseLong(statusEntity.getRetweeted_status().getId()));
                    statusDetilIntent.putExtra("status",
                            statusEntity.getRetweeted_status());
                    startActivity(statusDetilIntent);
                    break;
                case R.id.menu_copy:
                    if (statusEntity != null) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(statusEntity.getText());
                        showMsg(getString(R.string.copy_to));
                    } else {
                        return handled;
                    }
                    break;
                case R.id.menu_delete:
                    // Deletion runs in the background. On success deleteStatus posts
                    // delete_status, and the handler then closes this screen.
                    AsyncTaskUtil.addTask(StatusDetailActivity.this, StatusDetailActivity.this,
                            delete_status, null, true);
                    break;
                case R.id.menu_share:
                    // The share sheet opens only after write-storage permission is granted,
                    // because the share path may save a file to attach. On denial nothing happens
                    // apart from what PermissionUtils does with the messages set here.
                    mPermissionUtils.setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            ShareDialog shareDialog = new ShareDialog(StatusDetailActivity.this);
                            shareDialog.setOnItemClickListener(new ShareDialog.BottomSheetDialogOnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // Position 5 only copies a link built from the author id and
                                    // the status id. Every other position is queued as the share
                                    // task, with the position as its argument, and execute then
                                    // branches on it.
                                    if (position == 5) {
                                        String weiboUrl = "http://m.weibo.cn/" + statusEntity
                                                .getUser().getId() + "/" + statusEntity.getId();
                                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        cm.setText(weiboUrl);
                                        showMsg(getString(R.string.copy_to));
                                        return;
                                    }
                                    AsyncTaskUtil.addTask(StatusDetailActivity.this, share, position, true);
                                }
                            });
                            shareDialog.show();
                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                        }
                    }).setDeniedMessage(R.string.permission_camera_Denied)
                            .setGotoSettingButtonText(R.string.fragment_setting)
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).check();
                    break;
                case R.id.menu_repost:
                    if (statusEntity != null) {
                        Intent forwardIntent = new Intent(StatusDetailActivity.this, NewActivity.class);
                        forwardIntent.putExtra("id",
                                Long.parseLong(statusEntity.getId()));
                        // When this status is itself a repost, its author and text are prefilled
                        // after "//@", so the new repost keeps the chain of earlier comments.
                        if (statusEntity.getRetweeted_status() != null) {
                            String content = "//@" + statusEntity.getUser().getScreen_name() + ":" + statusEntity
                                    .getText();
                            forwardIntent.putExtra("content",
                                    content);
                        }
                        startActivity(forwardIntent);
                    } else {
                        return handled;
                    }
                    break;
                case R.id.menu_comment:
                    if (statusEntity != null) {
                        Intent intent = new Intent(StatusDetailActivity.this,
                                ReplyCommentActivity.class);
                        intent.putExtra("id",
                                Long.parseLong(statusEntity.getId()));
                        intent.putExtra("username", statusEntity.getUser().getScreen_name());
                        // For reposts the reply screen gets the author and text as "@name:text".
                        // For original statuses only the id and username are passed.
                        if (statusEntity.getRetweeted_status() != null) {
                            intent.putExtra("content", "@" + statusEntity.getUser().getScreen_name() + ":" + statusEntity.getText());
                        }
                        startActivity(intent);
                    } else {
                        return handled;
                    }
                    break;
                case R.id.menu_favorite:
                    if (statusEntity != null) {
                        // Both favorite items queue the same favorite_status task. favorite()
                        // chooses create or destroy from isFavorited at run time, not from which
                        // item was tapped.
                        AsyncTaskUtil.addTask(this, this, favorite_status,
                                statusEntity.getId(), true);
                    } else {
                        return handled;
                    }
                    break;
                case R.id.menu_unfavorite:
                    if (statusEntity != null) {
                        AsyncTaskUtil.addTask(this, this, favorite_status,
                                statusEntity.getId(), true);
                    } else {
                        return handled;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        handled = super.onOptionsItemSelected(item);

        return handled;
    }

    private void initWidget() {
        // Builds the two-tab pager below the status header and ties the ScrollableLayout to
        // whichever list is on screen.
        mScrollLayout = (ScrollableLayout) findViewById(R.id.statusdetail_scrollablelayout);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.indicator);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // 设置选项卡上的文字颜色
        mTabLayout.setTabTextColors(Utils.getColorByAttr(this, R.attr.count_text_color),
                Utils.getCurrentTextColor(this));
        // 设置选中指示器的颜色
        mTabLayout.setSelectedTabIndicatorColor(Utils.getCurrentTextColor(this));
        // Styling runs before setupWithViewPager, so it only reaches tab views that already exist
        // in the TabLayout at this point.
        updateTabStyle();
        // Page order matters: index 0 is comments and index 1 is reposts. onPageSelected and the
        // getTabAt calls in initUI and setCommentCountOnTab rely on that order.
        final Adapter mAdapter = new Adapter(getSupportFragmentManager());
        mCommentFragment = StatusDetailCommentFragment.newInstance(id);
        mAdapter.addFragment(mCommentFragment,getString(R.string.comment_large));
        mRepostFragment = StatusDetailRepostFragment.newInstance(id);
        mAdapter.addFragment(mRepostFragment, getString(R.string.forward_large));
        mViewPager.setAdapter(mAdapter);
        // After a recreation the fragment manager already holds the pages; keep references to
        // the instances the pager actually shows.
        mAdapter.startUpdate(mViewPager);
        mCommentFragment = (StatusDetailCommentFragment) mAdapter.instantiateItem(mViewPager, 0);
        mRepostFragment = (StatusDetailRepostFragment) mAdapter.instantiateItem(mViewPager, 1);
        mAdapter.finishUpdate(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // ScrollableLayout needs to know which list scrolls, so the header collapse
                // follows the visible tab. Position 0 maps to comments and any other position to
                // reposts.
                mScrollLayout.getHelper().setCurrentScrollableContainer(position == 0 ? mCommentFragment : mRepostFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The comment tab is the one shown first, so it is registered before any page change
        // happens.
        mScrollLayout.getHelper().setCurrentScrollableContainer(mCommentFragment);
        mScrollLayout.requestScrollableLayoutDisallowInterceptTouchEvent(true);
    }

    private void updateTabStyle() {//TabLayout动态修改样式
        // Only theme type 1 outside night mode gets tab text shadows. Shadows are on when the icon
        // type is 0 and off otherwise, and blank tab texts are skipped.
        if (spUtil.getThemeTypePreference() == 1 &&
                (!spUtil.getNightMode())) {
            if (mTabLayout.getChildCount() > 0 && mTabLayout.getChildAt(0) != null) {
                // Child 0 of the TabLayout is taken as the container that holds one LinearLayout
                // per tab. The text views are found by walking each tab's children.
                LinearLayout tabViewContainer = (LinearLayout) mTabLayout.getChildAt(0);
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
    }

    @SuppressWarnings("deprecation")
    private void initUI() {
        // The whole block of view lookups and binding runs only when mIsCache is set. The code
        // after it uses tvDetailVote, ivLikeIcon and ivLocationImage, which are assigned inside
        // this block.
        if (statusEntity != null) {
            if (mIsCache) {
                // Rebinding may change the favorite state or reveal a repost, so the menu is
                // updated on every redraw.
                setMenu();
                StatusImageView ivUserAvatar = (StatusImageView) findViewById(R.id.item_useravatar);
                TextView tvUsername = (TextView) findViewById(R.id.item_username);
                TextView tvSource = (TextView) findViewById(R.id.item_source);
                ImageView ivSource = (ImageView) findViewById(R.id.item_source_img);
                TextView tvStatusContent = (TextView) findViewById(R.id.item_statuscontent);
                ivStatusImage = (StatusImageView) findViewById(R.id.item_statusimage);
                statusImageGridLayout = (GridLayout) findViewById(R.id.mutil_pic_gridlayout);
                ivLocationImage = (TextView) findViewById(R.id.status_item_locate_view);
                tvForwardComment = (TextView) findViewById(R.id.item_forward_comment);

                TextView tvForwardContent = (TextView) findViewById(R.id.item_forward_content);
                ivForwardImage = (StatusImageView) findViewById(R.id.item_forwardimage);


                View forwardLayout = findViewById(R.id.item_forward_layout);
                forwardImageGridLayout = (GridLayout) findViewById(R.id.forward_mutil_pic_gridlayout);

                // Thumbnails get a fixed width of 160dp. Middle-sized pictures instead get a fixed
                // height: 240dp for the status and 220dp for the reposted one.
                if (isThumbnail) {
                    ivStatusImage.getLayoutParams().width = Utils.dip2px(160);
                    ivForwardImage.getLayoutParams().width = Utils.dip2px(160);
                } else {
                    ivStatusImage.getLayoutParams().height = Utils.dip2px(240);
                    ivForwardImage.getLayoutParams().height = Utils.dip2px(220);
                }

                tvDetailVote = (TextView) findViewById(R.id.detail_vote);
                tvDetailVote.setOnClickListener(this);
                ivLikeIcon = (ImageView) findViewById(R.id.detail_vote_icon);
                ivLikeIcon.setOnClickListener(this);
                ImageView ivLikeEmptyIcon = (ImageView) findViewById(R.id.detail_vote_icon_empty);
                ivLikeEmptyIcon.setOnClickListener(this);

                // The themed like icons replace the defaults only when the flag and night mode are
                // both on.
                if (AppContext.isHalloween) {
                    SharedPreferencesUtil spUtil = SharedPreferencesUtil.newInstance(AppContext.getContext());
                    if (spUtil.getNightMode()) {
                        ivLikeIcon.setImageResource(R.drawable.ic_like_full_halloween);
                        ivLikeEmptyIcon.setImageResource(R.drawable.ic_like_empty_halloween);
                    }
                }

                // The old avatar is cleared first so a redraw never shows a stale picture while
                // the new one loads.
                ivUserAvatar.setImageDrawable(null);
                String avatarUrl = null;
                // The preference picks the large avatar URL or the profile image URL. A blank
                // value leaves avatarUrl null, and that null is both loaded and passed to the
                // profile screen on tap.
                if (this.spUtil.getListViewAvatarPreference()) {
                    if (StringUtil.isNotBlank(statusEntity.getUser().getAvatar_large())) {
                        avatarUrl = statusEntity.getUser().getAvatar_large();
                    }
                } else {
                    if (StringUtil.isNotBlank(statusEntity.getUser().getProfile_image_url())) {
                        avatarUrl = statusEntity.getUser().getProfile_image_url();
                    }
                }
                final String avatar = avatarUrl;
                ivUserAvatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (statusEntity.getUser() != null) {
                            Utils.goToUserInfo(StatusDetailActivity.this,
                                    Long.parseLong(statusEntity
                                            .getUser().getId()), statusEntity.getUser()
                                            .getScreen_name(), avatar);
                        }
                    }

                });
                ImageDownloader.getInstance().displayUserAvatar(this, avatarUrl, ivUserAvatar, 80);
                // A non-blank remark is shown in parentheses after the screen name.
                if (StringUtil.isNotBlank(statusEntity.getUser().getRemark())) {
                    String name = statusEntity.getUser().getScreen_name() + "(" + statusEntity.getUser().getRemark() + ")";
                    tvUsername.setText(name);
                } else {
                    tvUsername.setText(statusEntity.getUser().getScreen_name());
                }

                // The badge is chosen from the verified flag and type. Verified with type 0 gives
                // avatar_vip, with type 10 avatar_vgirl, and with any other type except -1
                // avatar_enterprise_vip. Unverified with type 200 or 220 gives avatar_grassroot.
                // Every other case leaves the drawable null, which clears any badge from an
                // earlier bind.
                int verified_type = statusEntity.getUser().getVerified_type();
                Drawable avatarDrawable = null;
                if (statusEntity.getUser().isVerified()) {
                    if (verified_type != -1) {
                        if (verified_type == 0) {
                            avatarDrawable = getResources().getDrawable(R.drawable.avatar_vip);
                        } else if (verified_type == 10) {
                            avatarDrawable = getResources().getDrawable(R.drawable.avatar_vgirl);
                        } else {
                            avatarDrawable = getResources().getDrawable(R.drawable.avatar_enterprise_vip);
                        }
                    }
                } else {
                    if (verified_type == 220 || verified_type == 200) {
                        avatarDrawable = getResources().getDrawable(R.drawable.avatar_grassroot);
                    }
                }
                tvUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, avatarDrawable, null);

                tvUsername.setCompoundDrawablePadding(5);// 设置图片和text之间的间距
                String time = "";
                // A nonzero stored time is formatted as a list time. Otherwise the created_at
                // string is parsed, so entities without a stored time still show a date.
                if (statusEntity.getTime() != 0) {
                    time = DateUtil.getListTime(statusEntity.getTime());
                } else {
                    time = DateUtil.getCreateAt(statusEntity.getCreated_at());
                }
                tvSource.setText(time + "  " + statusEntity.getSource());
                SharedPreferencesUtil spUtil = SharedPreferencesUtil.newInstance(AppContext.getContext());

                // The client icon is hidden under theme type 1 and in night mode. Otherwise it is
                // shown only when Utils.getSourceImg finds one, which it signals with any value
                // other than -1.
                if ((spUtil.getThemeTypePreference() == 1)
                        || (spUtil.getNightMode())) {
                    ivSource.setVisibility(View.GONE);
                } else {
                    int imgId = Utils.getSourceImg(statusEntity.getSource());
                    if (imgId != -1) {
                        ivSource.setImageDrawable(getResources().getDrawable(imgId));
                        ivSource.setVisibility(View.VISIBLE);
                    } else {
                        ivSource.setVisibility(View.GONE);
                    }
                }

                StatusTextUtil.setTextSize(tvStatusContent, spUtil);
                // Long text takes priority when present, so a status opened with its full text is
                // not cut back to the short version.
                if (StringUtil.isNotBlank(statusEntity.getLongText())) {
                    tvStatusContent.setText(statusEntity.getLongText());
                } else {
                    tvStatusContent.setText(statusEntity.getText());
                }

                StatusTextUtil.addLinks(tvStatusContent);
                setStatusPic(statusEntity);

                // The reposted original gets its own block, prefixed with "@name：" when its user
                // is known. Without a repost the block is hidden so no stale content remains.
                if (statusEntity.getRetweeted_status() != null) {
                    forwardLayout.setVisibility(View.VISIBLE);
                    StatusTextUtil.setTextSize(tvForwardContent, spUtil);
                    if (statusEntity.getRetweeted_status().getUser() != null) {
                        tvForwardContent.setText("@" + statusEntity.getRetweeted_status()
                                .getUser().getScreen_name() + "：" + statusEntity.getRetweeted_status()
                                .getText());
                    } else {
                        tvForwardContent
                                .setText(statusEntity.getRetweeted_status().getText());
                    }
                    StatusTextUtil.addLinks(tvForwardContent);
                    setForwarStatusPic(statusEntity.getRetweeted_status());
                } else {
                    forwardLayout.setVisibility(View.GONE);
                }

            }
            // Broadcasts like_action with only the status id. The like result handler sends the
            // same action with like and count added.
            Intent intent = new Intent();
            intent.putExtra("id", statusEntity.getId());
            intent.setAction("like_action");
            sendBroadcast(intent);
            tvDetailVote.setVisibility(View.VISIBLE);
            // A zero count leaves whatever text the vote view already has.
            if (statusEntity.getAttitudes_count() > 0) {
                tvDetailVote.setText(""+statusEntity.getAttitudes_count());
            }

            if (statusEntity.isLiked()) {
                ivLikeIcon.setVisibility(View.VISIBLE);
            } else {
                ivLikeIcon.setVisibility(View.GONE);
            }

            try {
                //带有地理位置的修改地址文字
                if (statusEntity.getGeo() != null) {
                    if (statusEntity.getGeo().getCoordinates() != null) {
                        ivLocationImage.setVisibility(View.VISIBLE);
                        String geoAddress = statusEntity.getGeo()
                                .getCoordinates()[0] + "," + statusEntity.getGeo()
                                .getCoordinates()[1];
                        AsyncTaskUtil.addTask(StatusDetailActivity.this, this, init_geo_address,
                                geoAddress, false);
                    }
                } else {
                    ivLocationImage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A tab title gets a count only when the count is above zero. The matching fragment
            // gets the same number.
            int commentCount = statusEntity.getComments_count();
            int repostCount = statusEntity.getReposts_count();
            if (repostCount > 0) {
                mTabLayout.getTabAt(1).setText(getString(R.string.forward_large) + " " + repostCount);
                if (mRepostFragment != null) {
                    mRepostFragment.setRepostCount(repostCount);
                }
            }
            if (commentCount > 0) {
                mTabLayout.getTabAt(0).setText(getString(R.string.comment_large) + " " + commentCount);
                if (mCommentFragment != null) {
                    mCommentFragment.setCommentCount(commentCount);
                }
            }

            // The reposted original's counts appear under its block via setForwardCmtRepost.
            if (statusEntity.getRetweeted_status() != null) {
                setForwardCmtRepost(tvForwardComment, statusEntity.getRetweeted_status());
            }
        }
    }

    public void setCommentCountOnTab(int commentCount) {
        // Unlike initUI, this writes the count even when it is zero.
        mTabLayout.getTabAt(0).setText( getString(R.string.comment_large) + " " + commentCount);
    }

    /**
     * Shows the resolved address text for the status location; it is filled by initGeoAddress on
     * the UI thread.
     */
    private TextView ivLocationImage;

    private void setMenu() {
        // mToolbar's menu is used here, so this works whether it is called from
        // onCreateOptionsMenu or later from initUI or the handler.
        if (mToolbar.getMenu() != null) {
            Menu menu = mToolbar.getMenu();
            MenuItem viewItem = menu.findItem(R.id.menu_view);
            if (statusEntity != null && statusEntity.getRetweeted_status() != null) {
                if (viewItem != null) {
                    viewItem.setVisible(true);
                    viewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
            // The delete item is shown only when the author's id equals the stored current user's
            // id. Nothing here ever hides it again.
            boolean hasDelete = false;
            UserEntity currentEntity = ut.get();
            if (statusEntity != null) {
                if (statusEntity.getUser() != null && currentEntity != null) {
                    if (statusEntity.getUser().getId().equals(currentEntity.getId())) {
                        hasDelete = true;
                    }
                }
                MenuItem favoriteItem = menu.findItem(R.id.menu_favorite);
                MenuItem unFavoriteItem = menu.findItem(R.id.menu_unfavorite);
                // Exactly one of the two favorite items is visible, matching isFavorited. The
                // favorite handlers call this method again after flipping that flag.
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

    /**
     * Builds a line such as "3<comment> | 5<like>" from the nonzero counts. For comments 3,
     * reposts 0 and likes 5, the text becomes "3c | 5l | ", and cutting the last two characters
     * leaves "3c | 5l ". With all counts zero the view is hidden.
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

    private StatusImageView ivStatusImage;
    private GridLayout statusImageGridLayout;
    private GridLayout forwardImageGridLayout;

    private StatusImageView ivForwardImage;
    /**
     * Static, so the value is shared by every instance of this screen. It is set in onCreate and
     * read by setSingleImageView.
     */
    private static boolean isThumbnail = true;

    private void setStatusPic(StatusEntity entity) {
        setSingleImageView(entity, statusImageGridLayout, ivStatusImage);
    }

    private void setForwarStatusPic(StatusEntity entity) {
        setSingleImageView(entity, forwardImageGridLayout, ivForwardImage);
    }

    /**
     * No pictures hides both the single view and the grid. More than one picture fills the grid
     * with thumbnail or middle URLs depending on isThumbnail, while the large list is always used
     * for browsing. A single picture goes to the single view.
     */
    private void setSingleImageView(StatusEntity entity, GridLayout gridLayout, StatusImageView imageView) {
        if (entity.getThumbnailpic_list() != null && !entity.getThumbnailpic_list().isEmpty()) {
            if (entity.getThumbnailpic_list().size() > 1) {
                imageView.setVisibility(View.GONE);
                if (!isThumbnail) {
                    setMutilImageView(gridLayout, entity.getBmiddle_pic_list(),
                            entity.getLarge_pic_list());
                } else {
                    setMutilImageView(gridLayout, entity.getThumbnailpic_list(),
                            entity.getLarge_pic_list());
                }
            } else {
                String picUrl;
                if (!isThumbnail) {
                    picUrl = entity.getBmiddle_pic_list().get(0);
                } else {
                    picUrl = entity.getThumbnailpic_list().get(0);
                }
                //清除图片标签
                imageView.clearTagText();
                // A video is marked by "video_url=" inside the URL. The part before the marker is
                // the preview picture that gets loaded. For "a.jpgvideo_url=b", "a.jpg" is loaded.
                if (picUrl.contains(".gif")) {
                    imageView.setGif(true);
                } else if (picUrl.contains("video_url=")) {
                    imageView.setVideo(true);
                    picUrl = picUrl.substring(0, picUrl.indexOf("video_url="));
                } else {
                    imageView.setGif(false);
                    imageView.setVideo(false);
                }
                gridLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                ImageDownloader.getInstance().displayWeiboImage(this, picUrl, imageView);

                // Tapping the single picture either plays the video, using the URL text after
                // "video_url=" in the large URL, or opens the browser at index 0 with a one-item
                // list.
                final String largeUrl = entity.getLarge_pic_list().get(0);
                final ArrayList<String> largeUrls = new ArrayList<String>();
                largeUrls.add(largeUrl);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (largeUrl.contains("video_url")) {
                            String videoUrl = largeUrl.substring(largeUrl.indexOf("video_url=")
                                    + "video_url=".length(), largeUrl.length());
                            Utils.convertVideoUrlsAndPlay(StatusDetailActivity.this, videoUrl);
                        } else {
                            Utils.goToPicBrowser(AppContext.getContext(), largeUrls, 0, v);
                        }
                    }
                });

            }
        } else {
            gridLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the grid to have at least as many children as there are URLs, and its hiding switch
     * handles up to nine. Each shown child opens the browser at its own index in largeUrls.
     */
    private void setMutilImageView(GridLayout gridLayout, final ArrayList<String> urls,
                                   final ArrayList<String> largeUrls) {
        gridLayout.setVisibility(View.VISIBLE);

        final int size = urls.size();
        for (int i = 0; i < size; i++) {
            final int position = i;
            StatusImageView iv = (StatusImageView) gridLayout.getChildAt(i);
            iv.setOriginalSize(50, 50);
            iv.clearTagText();
            if (urls.get(i).contains(".gif")) {
                iv.setGif(true);
            } else {
                iv.setGif(false);
            }
            iv.setVisibility(View.VISIBLE);
            ImageDownloader.getInstance().displayWeiboImage(this, urls.get(i), iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Utils.goToPicBrowser(AppContext.getContext(), largeUrls, position, v);

                }
            });
        }
        // Children past the picture count are hidden. GONE drops them from the layout, while
        // INVISIBLE keeps their cell empty so the rows stay aligned. For four pictures, children 4
        // and 5 keep their space and 6 to 8 are removed. Nine pictures need no hiding.
        if (size < 9) {
            switch (size) {
                case 1:
                    for (int i = 8; i > 0; i--) {
                        ImageView pic = (ImageView) gridLayout.getChildAt(i);
                        pic.setVisibility(View.GONE);
                    }
                    break;
                case 2: {
                    for (int i = 8; i > 2; i--) {
                        ImageView pic = (ImageView) gridLayout.getChildAt(i);
                        pic.setVisibility(View.GONE);
                    }
                    ImageView pic = (ImageView) gridLayout.getChildAt(2);
                    pic.setVisibility(View.GONE);
                    break;
                }
                case 3:
                    for (int i = 8; i > 2; i--) {
                        ImageView pic = (ImageView) gridLayout.getChildAt(i);
                        pic.setVisibility(View.GONE);
                    }
                    break;
                case 4: {
                    for (int i = 8; i > 5; i--) {
                        ImageView pic = (ImageView) gridLayout.getChildAt(i);
                        pic.setVisibility(View.GONE);
                    }
                    ImageView pic = (ImageView) gridLayout.getChildAt(5);
                    pic.setVisibility(View.INVISIBLE);
                    ImageView pic1 = (ImageView) gridLayout.getChildAt(4);
                    pic1.setVisibility(View.INVISIBLE);
                    break;
                }
                case 5: {
                    for (int i = 8; i > 5; i--) {
                        ImageView pic = (ImageView) gridLayout.getChildAt(i);
                        pic.setVisibility(View.GONE);
                    }
                    ImageView pic = (ImageView) gridLayout.getChildAt(5);
                    pic.setVisibility(View.INVISIBLE);
                    break;
                }
                case 6:
                    for (int i = 8; i > 5; i--) {
                        ImageView pic = (ImageView) gridLayout.getChildAt(i);
                        pic.setVisibility(View.GONE);
                    }
                    break;
                case 7:
                    for (int i = 8; i > 6; i--) {
                        ImageView pic = (ImageView) gridLayout.getChildAt(i);
                        pic.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 8: {
                    ImageView pic = (ImageView) gridLayout.getChildAt(8);
                    pic.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Queries a reverse geocoding service for the coordinate. The reply is wrapped in a
     * renderReverse callback, so the text after the wrapper up to the last character (its closing
     * parenthesis) is parsed as JSON. The formatted address, or the unknown-address string when it
     * is blank, is written on the UI thread.
     */
    private void initGeoAddress(String coordinate) {
        try {
            String responseStr = HttpUtils
                    .doGet("http://api.map.baidu.com/geocoder/v2/?callback=renderReverse&output=json&pois=0&ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE&location="
                            + coordinate, null);
            if (StringUtil.isNotBlank(responseStr)) {
                String renderStr = "renderReverse&&renderReverse(";
                if (responseStr.contains(renderStr)) {
                    responseStr = responseStr.substring(responseStr.indexOf(renderStr) + renderStr.length(),
                            responseStr.length() - 1);
                }
                JSONObject json = new JSONObject(responseStr);
                final String address = json.optJSONObject("result")
                        .optString("formatted_address");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isNotBlank(address)) {
                            ivLocationImage.setText(address);
                        } else {
                            ivLocationImage.setText(AppContext.getContext().getString(R.string.unkown_address));
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three steps: read the local table unless a status was already drawn; if long text came in
     * the intent and the table has the status, draw it at once. Then fetch from the network. If an entity was already drawn, only
     * the comment, repost and like counts are merged, keeping the prepared text. Otherwise the
     * response replaces it, and its short URLs and spans are prepared.
     */
    private void initStatus() {
        try {
            StatusTable st = new StatusTable(StatusDetailActivity.this);
            // An entity already prepared from the intent is kept. Otherwise the local table is
            // read by id, and the read may return null.
            if (!mIsCache) {
                statusEntity = st.getWeibo(String.valueOf(id));
            }
            if (statusEntity != null && StringUtil.isNotBlank(mLongText)){
                statusEntity.setLongText(mLongText);
                StatusTextUtil.setStatusSpanable(statusEntity);
                mIsCache = true;
                // With long text and a table hit, the status is drawn immediately from local data
                // while the network request below is still pending.
                handler.sendEmptyMessage(init_status);
            }
            Oauth2AccessToken accessToken = AccessTokenKeeper
                    .readAccessToken(StatusDetailActivity.this);

            // The request needs the stored access token. An exception anywhere in this method
            // reaches the catch, which posts do_error.
            String responseStr = HttpUtils
                    .doGet("https://api.weibo.com/2/statuses/show.json?access_token="
                            + accessToken.getToken() + "&id=" + id, null);
            if (StringUtil.isNotBlank(responseStr)) {
                Gson gson = new Gson();
                StatusEntity response = gson.fromJson(responseStr, StatusEntity.class);
                if (response != null) {
                    // Merging only the counts keeps the spans and converted short URLs already
                    // prepared on the drawn entity. The reposted original's counts are merged the
                    // same way.
                    if (mIsCache && statusEntity != null) {
                        statusEntity.setComments_count(response.getComments_count());
                        statusEntity.setReposts_count(response.getReposts_count());
                        statusEntity.setAttitudes_count(response.getAttitudes_count());
                        if (statusEntity.getRetweeted_status() != null) {
                            statusEntity.getRetweeted_status().setComments_count(response.getRetweeted_status()
                                    .getComments_count());
                            statusEntity.getRetweeted_status().setReposts_count(response.getRetweeted_status()
                                    .getReposts_count());
                            statusEntity.getRetweeted_status().setAttitudes_count(response.getRetweeted_status()
                                    .getAttitudes_count());
                        }
                    } else {
                        statusEntity = response;
                        // A new entity from the network takes the long text from the intent, or
                        // null when none came. Short URLs are then converted before spans are
                        // built, so the spans use the converted text.
                        statusEntity.setLongText(mLongText);
                        ArrayList<StatusEntity> list = new ArrayList<>();
                        list.add(statusEntity);
                        StatusTextUtil.convertShortUrls(this,list);
                        StatusTextUtil.setStatusSpanable(statusEntity);
                    }
                    mIsCache = true;
                }
                // 更新数据库
                StatusTable.updateWeibo(StatusDetailActivity.this, statusEntity);
                // Triggers initUI on the handler. This runs for any non-blank response, even when
                // it parsed to null.
                handler.sendEmptyMessage(init_status);
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(do_error);
        }
    }

    /**
     * 执行点赞操作
     */
    private void attitudealDeal(boolean isAdd) {
        try {
            String url;
            if (isAdd) {
                url = "https://m.weibo.cn/attitudesDeal/add";
            } else {
                url = "https://m.weibo.cn/attitudesDeal/delete";
            }

            HashMap<String, String> params = new HashMap<String, String>();
            if (isAdd) {
                params.put("id", statusEntity.getId());
                params.put("attitude", "heart");
            } else {
                params.put("id", statusEntity.getId());
            }

            Oauth2AccessToken accessToken = AccessTokenKeeper
                    .readAccessToken(StatusDetailActivity.this);
            String cookie = accessToken.getCookies();
            String userAgent = accessToken.getUserAgent();

            // A 302 failure is taken to mean the session needs logging in, so attitudeal_oauth is
            // posted and the handler shows the login prompt.
            String response = HttpUtils.attitudealDeal(url, params, cookie, userAgent,
                    "https://m.weibo.cn/", new HttpUtils.HandleCallback() {
                        @Override
                        public void onFail(int code, String message) {
                            if (code == 302) {
                                handler.sendEmptyMessage(attitudeal_oauth);
                            }
                        }
                    });

            if (StringUtil.isNotBlank(response)) {
                JSONObject obj = null;
                try {
                    // A reply that is not JSON is shown as-is through attitudeal_error, which also
                    // resets the like view.
                    obj = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = Message.obtain(handler, attitudeal_error, response);
                    handler.sendMessage(message);
                }
                if (obj != null) {
                    int errorCode = obj.optInt("ok");
                    String errorMsg = obj.optString("msg");
                    // An ok of -100 or the login message asks for login. Only ok 1 together with
                    // msg "succ" counts as success, and anything else is reported with its msg
                    // text.
                    if (errorCode == -100 || errorMsg.equals("请先登录")) {
                        handler.sendEmptyMessage(attitudeal_oauth);
                    } else if (errorMsg.equals("succ") && errorCode == 1) {
                        // The entity changes only on success. Until then it holds the pre-click
                        // state that restoreLikeView and the error handler redraw from. For
                        // example, 10 likes not yet liked becomes liked with 11.
                        if (isAdd) {
                            statusEntity.setLiked(true);
                            statusEntity.setAttitudes_count(statusEntity.getAttitudes_count() + 1);
                        } else {
                            statusEntity.setLiked(false);
                            statusEntity.setAttitudes_count(statusEntity.getAttitudes_count() - 1);
                        }
                        // 更新数据库
                        StatusTable.updateWeibo(this, statusEntity);
                        handler.sendEmptyMessage(attitudeal);
                    } else {
                        Message message = Message.obtain(handler, attitudeal_error, errorMsg);
                        handler.sendMessage(message);
                    }
                }
            } else {
                // Every path clears isLikeDoing: here through a posted rollback, or through the
                // handler for the attitudeal, attitudeal_error and attitudeal_oauth codes.
                restoreLikeView();
            }
        } catch (Exception e) {
            restoreLikeView();
            e.printStackTrace();
        }
    }

    /**
     * Posts to the handler so the redraw happens on the handler's thread even when called from the
     * background task. It redraws from statusEntity, so an optimistic 11 shown on tap goes back to
     * 10 if the entity was left at 10.
     */
    private void restoreLikeView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                isLikeDoing = false;
                tvDetailVote.setText("" + statusEntity.getAttitudes_count());
                ivLikeIcon.setVisibility(statusEntity.isLiked() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * obj is the status id queued from the menu. The current isFavorited flag picks create or
     * destroy. In both cases success is recognised by a non-blank favorited_time in the reply, and
     * failure posts nothing.
     */
    private void favorite(Object obj) {
        try {
            Oauth2AccessToken accessToken = AccessTokenKeeper
                    .readAccessToken(StatusDetailActivity.this);
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("access_token", accessToken.getToken());
            paramsMap.put("id", obj.toString());
            if (!statusEntity.isFavorited()) {
                String result = HttpUtils.doPost(
                        "https://api.weibo.com/2/favorites/create.json", paramsMap, null);
                if (StringUtil.isNotBlank(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String msg = json.optString("favorited_time");
                        if (StringUtil.isNotBlank(msg)) {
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
                        JSONObject json = new JSONObject(result);
                        String msg = json.optString("favorited_time");
                        if (StringUtil.isNotBlank(msg)) {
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

    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
            case init_status:
                initStatus();
                break;
            case favorite_status:
                if (obj != null) {
                    favorite(obj);
                }
                break;
            case attitudeal:
                boolean isAdd = (Boolean) obj;
                attitudealDeal(isAdd);
                break;
            case share:
                // saveFile is reset so a failed or non-file share never attaches an earlier
                // picture. Type 4 builds the text and optional file, then lets the handler open
                // the chooser. Other types are passed to Utils.shareToWeixin.
                saveFile = null;
                if (obj != null) {
                    int objType = (Integer) obj;
                    if (objType == 4) {
                        Object[] shareResult = Utils.shareToOther(this, statusEntity);
                        shareText = (String) shareResult[0];
                        if (shareResult[1] != null) {
                            saveFile = (File) shareResult[1];
                        }
                        handler.sendEmptyMessage(share);
                    } else {
                        Utils.shareToWeixin(this, statusEntity, objType);
                    }
                }
                break;
            case init_geo_address:
                if (obj != null) {
                    initGeoAddress((String) obj);
                }
                break;
            case delete_status:
                deleteStatus();
                break;
        }
    }

    private void refresh() {
        AsyncTaskUtil.addTask(StatusDetailActivity.this, this, init_status, null, false);
    }

    /**
     * Any reply that parses to an entity counts as success and closes the screen through
     * delete_status. An empty or failing reply does nothing visible.
     */
    private void deleteStatus() {
        try {
            HashMap<String, String> paramsMap2 = new HashMap<String, String>();
            paramsMap2.put("access_token", AccessTokenKeeper.readAccessToken(
                    StatusDetailActivity.this).getToken());
            paramsMap2.put("id", statusEntity.getId());
            String result = HttpUtils.doPost(
                    "https://api.weibo.com/2/statuses/destroy.json", paramsMap2, null);
            if (StringUtil.isNotBlank(result)) {
                Gson gson = new Gson();
                StatusEntity entity = gson
                        .fromJson(result, StatusEntity.class);
                if (entity != null) {
                    handler.sendEmptyMessage(delete_status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case init_status:
                    initUI();
                    break;
                case do_error:
                    // The Snackbar's retry action queues init_status again through refresh.
                    Snackbar.make(findViewById(R.id.root), getString(R.string.get_error), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refresh();
                                }
                            }).show();
                    break;
                case favorite_status:
                    showMsg(getString(R.string.op_success));
                    // The favorite state is flipped locally, without a reload, and the menu is
                    // updated to match.
                    statusEntity.setFavorited(true);
                    setMenu();
                    break;
                case unfavorite_status:
                    showMsg(getString(R.string.op_success));
                    statusEntity.setFavorited(false);
                    setMenu();
                    break;
                case attitudeal:
                    // Sends the confirmed like state and count in like_action, so receivers can
                    // update their copy of this status.
                    isLikeDoing = false;
                    Intent intent = new Intent();
                    intent.putExtra("id", statusEntity.getId());
                    intent.putExtra("like", statusEntity.isLiked());
                    intent.putExtra("count", statusEntity.getAttitudes_count());
                    intent.setAction("like_action");
                    sendBroadcast(intent);
                    break;
                case attitudeal_error:
                    isLikeDoing = false;
                    // Redraws the pre-click count and icon from the entity, which the failed
                    // request left unchanged, then shows the error text.
                    if (statusEntity.isLiked()) {
                        tvDetailVote.setText(""+statusEntity.getAttitudes_count());
                        ivLikeIcon.setVisibility(View.VISIBLE);
                    } else {
                        tvDetailVote.setText(""+statusEntity.getAttitudes_count());
                        ivLikeIcon.setVisibility(View.GONE);
                    }
                    showMsg((String) msg.obj);
                    break;
                case attitudeal_oauth:
                    isLikeDoing = false;
                    restoreLikeView();
                    likeOauth();
                    break;
                case delete_status:
                    showMsg(getString(R.string.op_success));
                    finish();
                    break;
                case share:
                    // Shares the text built by Utils.shareToOther, plus the saved file as a stream
                    // when one was made, through a chooser.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // 设置分享类型
                    shareIntent.setType("image/*");
                    // 设置要分享的内容
                    if (saveFile != null) {
                        Uri uri = Uri.fromFile(saveFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.smooth_share));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 设置分享列表的标题，并且每次都显示分享列表
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * 新浪微博鉴权
     */
    private void likeOauth() {
        // Asks the user to log in again so a new session can be obtained for likes. Confirming
        // opens LoginActivity with the stored username for a result, and cancelling does nothing.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this,
                R.style.Base_AlertDialog_AppCompat_Light);

        AlertDialog.Builder alert = new AlertDialog.Builder(contextThemeWrapper);
        alert.setMessage(getString(R.string.login_getcookie));

        //确定
        alert.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(StatusDetailActivity.this, LoginActivity.class);
                intent.putExtra("username", AccessTokenKeeper.readAccessToken(StatusDetailActivity.this).getUserName());
                startActivityForResult(intent, login_request);
            }
        });

        //取消
        alert.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        alert.show();
    }

    private File saveFile;

    @Override
    public void onClick(View v) {
        // All three like views lead to the same toggle. Which one is visible depends on the liked
        // state set in initUI and restoreLikeView.
        switch (v.getId()) {
            case R.id.detail_vote:
            case R.id.detail_vote_icon: {
                attitudealClick();
            }
            break;
            case R.id.detail_vote_icon_empty: {
                attitudealClick();
            }
            break;
        }
    }

    /**
     * Shows the new like state and count at once, then sends it; a failed request puts them back.
     */
    private void attitudealClick() {
        // Taps are ignored while a request is pending or before a status is loaded. For 10 likes
        // not yet liked, 11 is shown with the filled icon and isAdd true is queued. The entity
        // itself stays at 10 until success.
        if (!isLikeDoing && statusEntity != null) {
            isLikeDoing = true;
            boolean isAdd = !statusEntity.isLiked();
            tvDetailVote.setText("" + (statusEntity.getAttitudes_count() + (isAdd ? 1 : -1)));
            ivLikeIcon.setVisibility(isAdd ? View.VISIBLE : View.GONE);
            AsyncTaskUtil.addTask(this, this, attitudeal, isAdd, false);
        }
    }


    /**
     * Holds pages and titles in two parallel lists, so a page's index is both its tab position and
     * its title index. Pages must be added before the adapter is set on the pager.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fragmentManager) {
            super(fragmentManager);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the permission helper after the base class has torn down.
        mPermissionUtils.onDestory();
    }
}
