/*
 * Shows a user's profile header and paged status timeline. It lets the viewer follow or unfollow
 * that user, file a new friend into a group, and act on single statuses. Each network action is
 * queued with AsyncTaskUtil under an int code, runs in execute, and reports back by sending that
 * code or do_error to the Handler built in onCreate, whose handleMessage updates the views.
 * Loading starts in onActivityCreated with the profile request, and only after the profile arrives
 * does handleMessage queue the first timeline page; later pages come from the load-more callback
 * through loadMore. The fields page, feature, isLoading and isLoadMore are shared across these
 * steps and decide which request is sent and whether its result replaces or extends statusList.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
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
import com.dordenex.happy.laugh.UserInfoTransparentActivity;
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
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own handler callback, click listener, adapter menu-button listener, status-menu
 * listener, load-more listener and BasicUIEvent, so every callback lands in one of the switch
 * statements below, keyed by the int codes declared as fields.
 */
public class UserInfoTransparentFragment extends BasicFragment implements
		Handler.Callback, View.OnClickListener , BasicFragment.MenuButtonClickListener , OnMenuItemClickListener , CustomOnScrollListener.onLoadListener , BasicUIEvent{

	/**
	 * Built in initListView and rebuilt in initUserinfo; handleMessage calls setValues, remove and
	 * notifyDataSetChanged on it, so it must exist before any timeline message arrives.
	 */
	private StatusListAdapter adapter;
	/**
	 * Cast in onCreate, so the fragment only works inside UserInfoTransparentActivity, whose
	 * mToolbar and pinned tab views it drives.
	 */
	private UserInfoTransparentActivity mainActivity;
	/**
	 * Created in onCreate, so its messages are delivered on the thread that created the fragment;
	 * task code sends results here instead of touching views directly.
	 */
	private Handler handler;
	private SharedPreferencesUtil spUtil;

	private ListView mListView;
	private StatusImageView mAvatarImageView;
	/**
	 * Status picked by the last long press or menu button; the delete and share steps read it
	 * later, after the confirmation or task finishes.
	 */
	private StatusEntity currentStatus;
	/**
	 * Profile header added to the list; onScroll compares the first visible child against it to
	 * decide whether the tab strip is pinned.
	 */
	private View mContentHeader;
	private RefreshAnimationView mRrefreshView;
	/**
	 * Options menu captured in onCreateOptionsMenu; setMenu clears and refills it whenever the
	 * follow state changes.
	 */
	private Menu menu;

	/**
	 * mIndicator scrolls with the fragment layout, while mListIndicator comes from the activity
	 * layout as a pinned copy; every tab click moves both to the same position so the two strips
	 * agree.
	 */
	private TextRelativeLayout mIndicator, mListIndicator;
	private TextView tvUserName, tvAddress, tvSummary, tvFollower, tvFriend,
			tvStatus, tvVerifiedReason;
	/**
	 * Tab labels in the scrolling layout; the tvList trio below are their pinned twins in the
	 * activity, and each pair triggers the same request in onClick.
	 */
	private TextView tvAllStatus, tvOriginaStatus, tvPicStatus;
	private TextView tvListAllStatus, tvListOriginaStatus, tvListPicStatus;

	/**
	 * Current timeline; stays null until the first init_status result, which is why
	 * onActivityCreated uses it to decide whether loading is needed.
	 */
	private List<StatusEntity> statusList;
	/**
	 * Holds the next page between getUserInfoStatus and the load_more message, which appends it to
	 * statusList.
	 */
	private List<StatusEntity> moreList;
	/**
	 * Viewer's groups read from UserGroupTable; index-aligned with choices, so a dialog choice
	 * maps straight to groups.get(i).
	 */
	private List<UserGroupEntity> groups;
    /**
     * Viewer's own profile from UserTable; compared by id to hide the follow item on one's own
     * page and to decide when a fetched profile is saved back.
     */
    private UserEntity myEntity;
	private CustomOnScrollListener mScrollLlistener;

	/**
	 * Profile on show, filled by getUserInfoShow; null until then, so the click handlers test it
	 * before use.
	 */
	private UserEntity entity;

	/**
	 * True while the pinned tab strip is shown; onScroll acts only when this flips, so the toolbar
	 * animation runs once per change.
	 */
	public boolean mIsSticked;

	/**
	 * Either may identify the user: getUserInfoShow prefers username, getUserInfoStatus prefers a
	 * nonzero uid, and initUserinfo overwrites uid with the fetched id.
	 */
	private String username;
	private long uid;
	/**
	 * Page number for the timeline request, starting at 1; raised before a load-more and lowered
	 * again if that load fails.
	 */
	private int page = 1;
	/**
	 * Keeps loadMore from stacking requests; cleared on init_status, load_more and a failed
	 * load-more.
	 */
	private boolean isLoading;
	/**
	 * Tells getUserInfoStatus whether the response extends statusList (load_more) or replaces it
	 * (init_status).
	 */
	private boolean isLoadMore;
	/**
	 * Outcome of the last follow or unfollow call, written in execute and applied to entity in
	 * handleMessage.
	 */
	private boolean following;
	/**
	 * These codes serve as AsyncTaskUtil task codes, Handler message codes and, for followe, the
	 * options item id, so values in the same switch must differ.
	 */
	private final int init_user_info = 0x10010;
	private final int do_error = 0x10012;
	private final int followe = 0x10014;
	private final int cancel_followe = 0x10015;
	private final int init_status = 0x10016;
	private final int load_more = 0x10017;
	private final int groups_add_member = 0x19;
	/**
	 * Only a result with this request code and RESULT_OK makes onActivityResult reload the groups.
	 */
	private final int activity_requestCode = 0x6F;
	private final int menu_group = 0x10021;
    private final int favorite_status = 0x10020;
    private final int unfavorite_status = 0x10021;
	private final int menu_delete = 0x10024 ;
	private final int menu_share = 0x10025 ;

	/**
	 * Group names for the select dialog; null when there are no groups, which makes the follow
	 * action skip the dialog.
	 */
	private String[] choices = null;
	/**
	 * Timeline filter sent as the feature parameter: 0, 1 or 2, set by the tab pressed in onClick.
	 */
	private int feature = 0;
	/**
	 * Index chosen in the group dialog, or -1 for none; groupsAddMember adds the new friend to a
	 * group only when it is not -1.
	 */
	private int selectGroupPosition = -1;
	/**
	 * Avatar URL from the arguments, or from the fetched profile when none was passed;
	 * initUserinfo loads the image only if this is still blank.
	 */
	private String mAvatar ;
	/**
	 * Local copy of the shared status's picture, written by the menu_share task and read when the
	 * menu_share message builds the intent.
	 */
	private File saveFile;

	public UserInfoTransparentFragment() {
	}

	/**
	 * The arguments may carry username, uid and avatar, which onCreate reads.
	 */
	public static UserInfoTransparentFragment newInstance(Bundle args) {
		UserInfoTransparentFragment fragment = new UserInfoTransparentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (UserInfoTransparentActivity) getActivity();
		spUtil = SharedPreferencesUtil.newInstance(mainActivity);
		handler = new Handler(this);
		Bundle extras = getArguments();
        if(extras != null){
            username = extras.getString("username");
            // A missing uid reads as 0, which getUserInfoStatus treats as absent and falls back to
            // username.
            uid = extras.getLong("uid", 0l);
			mAvatar = extras.getString("avatar");
        }
		// If reading the local tables fails, the exception is only printed and myEntity, groups
		// and choices can stay null; setMenu then adds no follow item and following skips the
		// group dialog.
		try{
			UserTable ut = new UserTable( mainActivity);
			myEntity = ut.get();
			
			UserGroupTable ugt = new UserGroupTable( mainActivity);
			groups = ugt.get();
			if(groups != null && !groups.isEmpty()) {
				// choices[i] pairs with groups.get(i): groups A and B give choices [nameA, nameB],
				// and dialog index 1 means B.
				choices = new String[groups.size()];
				for (int i = 0; i < groups.size(); i++) {
					choices[i] = groups.get(i).getName();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Needed for onCreateOptionsMenu to be called, which is where setMenu first gets a menu.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_home_user, container,
				false);
		// initListView looks up the pinned tab views in the activity, so the host's layout must
		// already be set when this runs.
		initListView(view);
		mRrefreshView = (RefreshAnimationView) view.findViewById(R.id.userinfo_refresh_imageView);
		mRrefreshView
				.setColorSchemeResources(android.R.color.holo_blue_bright,
						android.R.color.holo_green_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_red_light);
		// Night mode gives the refresh spinner the dark theme background.
		if (spUtil.getNightMode()) {
			mRrefreshView.setProgressBackgroundColor(R.color.dark_theme);
		}
		return view;
	}

	private void initListView(View rootView) {

		// Inflated with no parent; it joins the list only through addHeaderView below.
		mContentHeader = LayoutInflater.from(mainActivity).inflate(
				R.layout.userinfo_transparent_contentheader, null);
		mAvatarImageView = (StatusImageView) mContentHeader.findViewById(R.id.useravatar);
		// Shows the avatar at once when the caller passed one; otherwise initUserinfo does it
		// after the profile arrives.
		if (StringUtil.isNotBlank(mAvatar)) {
			ImageDownloader.getInstance().displayUserAvatar(
					UserInfoTransparentFragment.this, mAvatar, mAvatarImageView,
					180);
		}
		mAvatarImageView.setOnClickListener(this);

		mListView = (ListView) rootView
				.findViewById(android.R.id.list);
		if (spUtil.getListItemMode().equals("3")) {
			// 分割线
			final int[] ATTRS = new int[] { android.R.attr.listDivider };
			final TypedArray a = mainActivity.obtainStyledAttributes(ATTRS);
			final Drawable mDivider = a.getDrawable(0);
			a.recycle();
            mListView.setDivider(mDivider);
        }
        // The custom listener gets this fragment as its load listener, so its onload calls reach
        // loadMore; onLoadScrollListener is chained to it for the sticky tab handling.
        mScrollLlistener = new CustomOnScrollListener(mainActivity, mListView,
                UserInfoTransparentFragment.this);
		mScrollLlistener.setOnScrollListener(onLoadScrollListener);
		mListView.setOnScrollListener(mScrollLlistener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted by two before indexing statusList; header rows give a
                // negative index whose exception is caught, so tapping them opens nothing.
                try{
                    Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
                    intent.putExtra("id", Long.parseLong(statusList.get(position-2).getId()));
                    intent.putExtra("status", (Serializable) statusList.get(position-2));
                    getActivity().startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Uses the same two-row offset as the click handler, and the status found
					// becomes currentStatus for the menu actions.
					currentStatus = adapter.getStatus(position-2);
					openMenu(view, currentStatus);
				}catch(Exception e){
					e.printStackTrace();
				}
				return true;
			}
		});
		mListView.addHeaderView(mContentHeader);
		mListView.setHeaderDividersEnabled(false);
		// The profile views and the first tab set are looked up in the fragment's own layout.
		tvUserName = (TextView) rootView.findViewById(R.id.username);
		tvAddress = (TextView) rootView.findViewById(R.id.address);
		tvFriend = (TextView) rootView.findViewById(R.id.friends_tv);
		tvFriend.setOnClickListener(this);
		tvFollower = (TextView) rootView.findViewById(R.id.followers_tv);
		tvFollower.setOnClickListener(this);
		tvStatus = (TextView) rootView.findViewById(R.id.status_tv);
		tvStatus.setOnClickListener(this);
		tvSummary = (TextView) rootView.findViewById(R.id.summary);
		tvVerifiedReason = (TextView) rootView.findViewById(R.id.verified_reason);

		mIndicator = (TextRelativeLayout) rootView.findViewById(R.id.user_indicator);
		mIndicator.setIndicatorHeight(7);
		mIndicator.setDividerColor(getResources()
				.getColor(R.color.transparent));
		mIndicator.setUnderlineColor(getResources().getColor(
				R.color.transparent));

		// The pinned tab strip comes from the activity layout and is only made visible by
		// onScroll.
		mListIndicator = (TextRelativeLayout) mainActivity.findViewById(R.id.userlist_indicator);
		mListIndicator.setIndicatorHeight(7);
		mListIndicator.setDividerColor(getResources()
				.getColor(R.color.transparent));
		mListIndicator
				.setIndicatorColor(ThemeUtil.getIndicatorColor(mainActivity));
		mListIndicator.setUnderlineColor(getResources().getColor(
				R.color.transparent));

		tvAllStatus = (TextView) rootView.findViewById(R.id.user_all_status);
		tvAllStatus.setOnClickListener(this);

		tvOriginaStatus = (TextView) rootView.findViewById(R.id.user_origina_status);
		tvOriginaStatus.setOnClickListener(this);

		tvPicStatus = (TextView) rootView.findViewById(R.id.user_pic_status);
		tvPicStatus.setOnClickListener(this);

		tvListAllStatus = (TextView) mainActivity.findViewById(R.id.userlist_all_status);
		tvListAllStatus.setOnClickListener(this);

		tvListOriginaStatus = (TextView) mainActivity.findViewById(R.id.userlist_origina_status);
		tvListOriginaStatus.setOnClickListener(this);

		tvListPicStatus = (TextView) mainActivity.findViewById(R.id.userlist_pic_status);
		tvListPicStatus.setOnClickListener(this);

		// All tabs first get count_text_color, then the all-status pair is highlighted, matching
		// the default feature 0.
		setIndicatorStyle(Utils.getCurrentTextColor(mainActivity));
		setTextViewFontColor(Utils.getColorByAttr(getActivity(),R.attr.count_text_color));
		tvAllStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));

		tvListAllStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));

		// statusList is still null here; the adapter is filled later through setValues.
		adapter = new StatusListAdapter(mainActivity, statusList);
		adapter.setMenuButtonClickListener(this);
		mListView.setAdapter(adapter);
	}

	private void setIndicatorStyle(int indicatorColor) {
		mIndicator.setIndicatorColor(indicatorColor);
		mListIndicator.setIndicatorColor(indicatorColor);
	}

	/**
	 * Resets all six tab labels to one color; callers then highlight only the active one.
	 */
	private void setTextViewFontColor(int textViewFontColor){
		tvAllStatus.setTextColor(textViewFontColor);
		tvOriginaStatus.setTextColor(textViewFontColor);
		tvPicStatus.setTextColor(textViewFontColor);

		tvListAllStatus.setTextColor(textViewFontColor);
		tvListOriginaStatus.setTextColor(textViewFontColor);
		tvListPicStatus.setTextColor(textViewFontColor);
	}

	/**
	 * Fills the header from entity and rebinds the adapter; does nothing once the fragment is no
	 * longer attached to an activity.
	 */
	private void initUserinfo() {
		if (getActivity() != null) {
			// From here on uid holds the fetched id, so timeline requests use uid even when the
			// fragment was opened by username.
			uid = Long.parseLong(entity.getId());
			// Rebuilds the menu now that entity decides the follow label.
			setMenu();
			// Avatar fallback order is avatar_large, then profile_url, used only when no avatar
			// came with the arguments.
			if(StringUtil.isBlank(mAvatar)) {
				if (StringUtil.isNotBlank(entity.getAvatar_large())) {
					mAvatar = entity.getAvatar_large();
				} else {
					mAvatar = entity.getProfile_url();
				}
				ImageDownloader.getInstance().displayUserAvatar(
						UserInfoTransparentFragment.this, mAvatar, mAvatarImageView,
						180);
			}
			if (StringUtil.isNotBlank(entity.getCover_image())) {
				entity.getCover_image();
			} else if (StringUtil.isNotBlank(entity.getCover_image_phone())) {
				entity.getCover_image_phone();
			}
			tvUserName.setText(entity.getScreen_name());
			Drawable drawable = null;
			if (mainActivity != null) {
				// Only "m" and "f" get an icon; any other value leaves the name without a
				// drawable.
				if (entity.getGender().equals("m")) {
					drawable = getResources().getDrawable(R.drawable.male);
				} else if (entity.getGender().equals("f")) {
					drawable = getResources().getDrawable(R.drawable.female);
				}
			}
			if(drawable != null) {
				tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawable, null);
			}
			tvAddress.setText(entity.getLocation());
			// A fixed suffix text is stripped from the description before it is rendered as HTML;
			// a blank description is set to a bold space rather than keeping older text.
			if(StringUtil.isNotBlank(entity.getDescription())){
				tvSummary.setText(Html.fromHtml(entity.getDescription().replace("-Weibo", "")));
			} else{
				tvSummary.setText(Html.fromHtml("<b> </b>"));
			}
			if(StringUtil.isNotBlank(entity.getVerified_reason())){
				tvVerifiedReason.setVisibility(View.VISIBLE);
				tvVerifiedReason.setText(entity.getVerified_reason().replace("-Weibo", ""));
			}else {
				tvVerifiedReason.setVisibility(View.GONE);
			}
			// Each count goes through getCountInfo, so each label is HTML with a colored number.
			tvFollower.setText(Html.fromHtml(getString(R.string.your_follower)
					+ " " + getCountInfo(entity.getFollowers_count())));
			tvFriend.setText(Html.fromHtml(getString(R.string.your_friend) + " "
					+ getCountInfo(entity.getFriends_count())));
			tvStatus.setText(Html.fromHtml(getString(R.string.your_weibo) + " "
					+ getCountInfo(entity.getStatuses_count())));
			// Rebinding here shows whatever statusList holds, which is null on the first load; the
			// init_status message fills it next.
			adapter = new StatusListAdapter(mainActivity, statusList);
			adapter.setMenuButtonClickListener(this);
			mListView.setAdapter(adapter);
		}
	}

	/**
	 * Wraps the count in a font tag colored with the current text color. Counts above 999999 are
	 * divided by 10000 with integer division and given a suffix: 1234567 gives 123 plus the
	 * suffix, while 999999 prints as is.
	 */
	private String getCountInfo(int count) {
		String count_str = count + "";
		String html = "<font color=" + Utils.getCurrentTextColor(mainActivity)
				+ ">";
		if (count > 999999) {
			count_str = count / 10000 + "万+";
		}
		html = html + count_str;
		html = html + "</font>";
		return html;
	}

	/**
	 * Asks for another page only when the adapter already holds at least 20 rows, the page size
	 * requested in getUserInfoStatus; with 15 rows the list counts as complete. page is raised
	 * before the request, e.g. from 1 to 2, and the do_error handler lowers it again on failure.
	 */
	private void loadMore() {
		if (adapter.getCount() >= 20 && !isLoading) {
			page = page + 1;
			isLoading = true;
			isLoadMore = true;
			AsyncTaskUtil.addTask(this, this, init_status, null, false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs the load only while no timeline is held; the spinner started here is stopped in
		// handleMessage by init_user_info or do_error.
		if (statusList == null) {
			isLoadMore = false;
			mRrefreshView.startLoad();
			AsyncTaskUtil.addTask(this, this, init_user_info, null, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		this.menu = menu;
		setMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case followe:
			// Each follow starts with no group chosen, so a cancelled or skipped dialog adds the
			// user to no group.
			selectGroupPosition = -1;
			// The group dialog appears only when following, not unfollowing, and only when groups
			// exist; its confirm button then calls followSomeBody.
			if (choices != null && choices.length>0 && !entity.isFollowing()) {
				doSelectGroupAction();
			}else{
				followSomeBody();
			}
			break;
		case menu_group:
			Intent groupIntent = new Intent(mainActivity, GroupManagerActivity.class);
			startActivity(groupIntent);
			break;
        default:
            break;
		}

		// Returns false for every item, so the selection is not reported as consumed here.
		return false;
	}

	/**
	 * Builds the users/show request, with the screen name taking priority over uid, parses the
	 * reply into entity and reports init_user_info or do_error.
	 */
	private void getUserInfoShow() {
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(mainActivity);
		String url;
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
				// When the fetched profile is the viewer's own, it is written to UserTable so the
				// cached copy matches.
				if(Long.parseLong(entity.getId()) == Long.parseLong(myEntity.getId())){
					UserTable ut = new UserTable(mainActivity);
					ut.save(entity);
				}
                handler.sendEmptyMessage(init_user_info);
			} else {
                handler.sendEmptyMessage(do_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
            handler.sendEmptyMessage(do_error);
		}
	}

	/**
	 * Requests 20 statuses for the current page and feature, with uid taking priority over
	 * username; the result replaces or extends the list depending on isLoadMore.
	 */
	private void getUserInfoStatus() {
		String url = null;
		if (uid != 0) {
			url = "https://api.weibo.com/2/statuses/user_timeline.json?access_token="
					+ AccessTokenKeeper.readAccessToken(mainActivity)
							.getToken() + "&page=" + page + "&count=20&uid="
					+ uid + "&feature="+feature;
		} else if (StringUtil.isNotBlank(username)) {
			url = "https://api.weibo.com/2/statuses/user_timeline.json?access_token="
					+ AccessTokenKeeper.readAccessToken(mainActivity)
							.getToken() + "&page=" + page
					+ "&count=20&screen_name=" + username + "&feature="+feature;
		}
		String responseStr = null;
		StatusesInfo response = null;
		try {
			responseStr = HttpUtils.doGet(url, null);
			if (StringUtil.isNotBlank(responseStr)) {
				Gson gson = new Gson();
				response = gson.fromJson(responseStr,
						StatusesInfo.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed or empty response is reported only for a load-more; do_error then carries
		// load_more in arg1 so page and isLoading are rolled back.
		if (response != null && response.getStatuses() != null) {
			if (isLoadMore) {
				moreList = response.getStatuses();
				for (StatusEntity entity : moreList) {
					// Spans are prepared before posting, so the handler only hands finished
					// entries to the adapter.
					StatusTextUtil.setStatusSpanable(entity);
				}
				handler.sendEmptyMessage(load_more);
			} else {
				statusList = response.getStatuses();
				for (StatusEntity entity : statusList) {
					StatusTextUtil.setStatusSpanable(entity);
				}
				handler.sendEmptyMessage(init_status);
			}
		} else if (isLoadMore) {
			handler.obtainMessage(do_error, load_more, 0).sendToTarget();
		}
	}

	/**
	 * Body of each queued task: mes is the code given to addTask and obj its payload. Results go
	 * to the handler; an exception caught at this level is only printed and no message is sent, so
	 * the UI stays as it was.
	 */
	@Override
	public void execute(int mes, Object obj) {
		try {
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(mainActivity);
			switch (mes) {
			case groups_add_member:
				groupsAddMember();
				break;
			case init_user_info:
				getUserInfoShow();
				break;
			case followe:
				// obj is the user id passed by followSomeBody.
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("access_token", accessToken.getToken());
				paramsMap.put("uid", obj.toString());
				String result = HttpUtils.doPost(
						"https://api.weibo.com/2/friendships/create.json", paramsMap, null);
				if (StringUtil.isNotBlank(result)) {
                    // A non-blank reply counts as success; group membership is queued only after
                    // the follow succeeds, using selectGroupPosition from the dialog.
                    following = true;
                    AsyncTaskUtil.addTask(this, this, groups_add_member, null, false);
                    handler.sendEmptyMessage(followe);
                }else{
                    handler.sendEmptyMessage(do_error);
                }
				break;
			case cancel_followe:
				HashMap<String, String> paramsMap2 = new HashMap<String, String>();
				paramsMap2.put("access_token", accessToken.getToken());
				paramsMap2.put("uid", obj.toString());
				String result2 = HttpUtils.doPost(
						"https://api.weibo.com/2/friendships/destroy.json", paramsMap2, null);
				if (StringUtil.isNotBlank(result2)) {
                    following = false;
                    handler.sendEmptyMessage(followe);
                }else{
                    handler.sendEmptyMessage(do_error);
                }
				break;
			case init_status:
				getUserInfoStatus();
				break;
            case favorite_status:
                final StatusEntity favStatus = (StatusEntity) obj;
                if(favStatus != null){
                    // Toggles the flag: an unfavorited status is favorited and a favorited one is
                    // unfavorited. Both menu items queue this same code, so the current flag
                    // decides.
                    boolean isFav = false;
                    if(!favStatus.isFavorited()){
                        isFav = true;
                    }
                    boolean isSuccess = StatusUtils.favorite(mainActivity, favStatus.getId(), isFav , null);
                    // A failed call sends no message, so the status keeps its old flag.
                    if(isSuccess){
                        if(isFav){
                            Message msg = Message.obtain(handler, favorite_status, favStatus);
                            handler.sendMessage(msg);
                        }else{
                            Message msg = Message.obtain(handler, unfavorite_status, favStatus);
                            handler.sendMessage(msg);
                        }
                    }
                }
                break;
			case menu_delete:
				final StatusEntity deleteStatus = (StatusEntity) obj;
				if (deleteStatus != null) {
					HashMap<String, String> paramsMap3 = new HashMap<String, String>();
					paramsMap3.put("access_token",
							AccessTokenKeeper.readAccessToken(mainActivity)
									.getToken());
					paramsMap3.put("id", deleteStatus.getId());
					result = HttpUtils.doPost(
							"https://api.weibo.com/2/statuses/destroy.json", paramsMap3, null);
					// Success needs a reply that parses to a StatusEntity; the row leaves the list
					// only when the menu_delete message is handled.
					if (StringUtil.isNotBlank(result)) {
						Gson gson = new Gson();
						StatusEntity entityResult = gson.fromJson(result,
								StatusEntity.class);
						if (entityResult != null) {
							Message msg = Message.obtain(handler, menu_delete,
									deleteStatus);
							handler.sendMessage(msg);
						}
					} else {
						handler.sendEmptyMessage(do_error);
					}
				}
				break;
			case menu_share:
				// Shares currentStatus rather than obj, which is null for this task; the picture
				// is saved first so the intent can attach it.
				if (currentStatus != null) {
					// Cleared so that a status without a picture does not reuse the previous file.
					saveFile = null;
					if (StringUtil.isNotBlank(currentStatus.getOriginal_pic())) {
						saveFile = Utils.savePhoto(mainActivity,
								currentStatus.getOriginal_pic());
					}
					Message msg = Message
							.obtain(handler, menu_share, currentStatus);
					handler.sendMessage(msg);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies task results to the views and always returns false; any exception is printed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
            case init_user_info:
				// The profile comes first, then the timeline is queued, so timeline requests run
				// with uid already set from the profile.
				if (entity != null) {
					initUserinfo();
					mRrefreshView.loadComplete();
					AsyncTaskUtil
							.addTask(this, this, init_status, null, false);
				}
				break;
            case do_error:
                mRrefreshView.loadComplete();
                // arg1 equals load_more only when a page request failed: page 3 failing returns
                // page to 2, so the next load-more asks for 3 again.
                if (msg.arg1 == load_more) {
                    page = page - 1;
                    isLoading = false;
                    mScrollLlistener.setOnLoadComplete();
                }
                showMsg(getString(R.string.op_error));
                break;
			case followe:
                // Applying the task's result to entity lets setMenu switch the follow label.
                entity.setFollowing(following);
                setMenu();
				showMsg(getString(R.string.op_success));
				break;
			case init_status:
				isLoading = false;
				if (adapter != null) {
					adapter.setValues(statusList);
				} else {
					adapter = new StatusListAdapter(mainActivity, statusList);
					adapter.setMenuButtonClickListener(this);
					mListView.setAdapter(adapter);
				}
				break;
			case load_more:
                // moreList is appended to statusList in place, and the adapter then gets the same
                // list.
                statusList.addAll(moreList);
                adapter.setValues(statusList);
                isLoading = false;
                mScrollLlistener.setOnLoadComplete();
				break;
            case favorite_status:
                if(msg.obj != null){
                    ((StatusEntity) msg.obj).setFavorited(true);
                    adapter.notifyDataSetChanged();
                    mainActivity.showMsg(getString(R.string.op_success));
                }
                break;
            case unfavorite_status:
                if(msg.obj != null){
                    ((StatusEntity) msg.obj).setFavorited(false);
                    adapter.notifyDataSetChanged();
                    mainActivity.showMsg(getString(R.string.op_success));
                }
                break;
			case menu_delete:
				if (msg.obj != null) {
					// The deleted status object itself, passed through the message, is what the
					// adapter removes.
					adapter.remove((StatusEntity) msg.obj);
					mainActivity.showMsg(getString(R.string.op_success));
				}
				break;
			case menu_share:
				if (currentStatus != null) {
					// Subject and text always carry the status; the picture stream is attached
					// only if the share task saved one.
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					if (saveFile != null) {
						Uri uri = Uri.fromFile(saveFile);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					}
					shareIntent.putExtra(Intent.EXTRA_SUBJECT,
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
	 * Single-choice dialog over choices: picking only records the index, confirm follows with it,
	 * and cancel resets it to -1.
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

	/**
	 * Adds entity to the chosen group after a follow. No request is made when nothing was chosen,
	 * the index is past the end of groups, or the group id is blank; only a blank reply or an
	 * exception reports do_error.
	 */
	private void groupsAddMember() {
		try {
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(mainActivity);
			if (selectGroupPosition != -1) {
				if (groups.size() > selectGroupPosition) {
					String groupId = groups.get(selectGroupPosition)
							.getIdstr();
					if (StringUtil.isNotBlank(groupId)) {
						HashMap<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("access_token", accessToken.getToken());
						paramsMap.put("uid", entity.getId());
						paramsMap.put("list_id", groupId);
						String result = HttpUtils.doPost("https://api.weibo.com/2/friendships/groups/members/add.json",
								paramsMap, null);
						if (StringUtil.isBlank(result)) {
							handler.sendEmptyMessage(do_error);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(do_error);
		}
	}

	/**
	 * entity.isFollowing picks unfollow or follow; both pass the user id as the task payload.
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
	 * Rebuilds the options menu from entity. It clears the menu, then adds one follow item only
	 * when both profiles are known and their ids differ. Following plus follows-me gives the
	 * mutual label, following alone gives the cancel label, and otherwise a follows-me prefix may
	 * come before the gendered follow text. The item id is followe, which onOptionsItemSelected
	 * matches.
	 */
	public void setMenu() {
		try {
			if (menu != null) {
				menu.clear();
			}

			if(entity != null && myEntity != null && !entity.getId().equals(myEntity.getId())) {
				String menuStr;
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
				menu.add(0, followe, 0, menuStr).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads groups and choices after an OK result with activity_requestCode; choices becomes
	 * null when no groups remain, so the follow dialog is then skipped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK
				&& requestCode == activity_requestCode) {
			UserGroupTable ugt = new UserGroupTable(mainActivity);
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
	 * Anchors the status menu on the tapped ImageButton, or on the row's item_more view for a
	 * long-pressed row; a null view or status does nothing.
	 */
	public void openMenu(View view , StatusEntity status){
		if(view == null || status == null) return;
		currentStatus = status;
		StatusMenuDialog dialog ;
		if(view instanceof ImageButton){
			dialog = new StatusMenuDialog(UserInfoTransparentFragment.this, currentStatus, view);
		}else {
			View view1 = view.findViewById(R.id.item_more);
			dialog = new StatusMenuDialog(UserInfoTransparentFragment.this, currentStatus, view1);
		}
		
		dialog.show();
	}

	/**
	 * Opens the status menu for the adapter row at postion, anchored to the tapped button.
	 */
	@Override
	public void onMenuButtonClick(View button,int postion,long id) {
		StatusEntity status = adapter.getStatus(postion);
		if(status != null){
			openMenu(button , status);
		}
	}

	/**
	 * Called when the confirmation shown by showChoseMes is accepted; only menu_delete is handled,
	 * queuing the delete of currentStatus.
	 */
	@Override
	public void sysMesPositiveButtonEvent(int what) {
		switch (what) {
		case menu_delete:
			AsyncTaskUtil.addTask(this, mainActivity, menu_delete,
					currentStatus,true);
			break;

		default:
			break;
		}
	}

	/**
	 * Load-more callback from CustomOnScrollListener; the checks on row count and isLoading are in
	 * loadMore.
	 */
	@Override
	public void onload() {
		loadMore();
	}

	/**
	 * Every action works on currentStatus, captured when the menu was opened.
	 */
	@Override
	public void onMenuItemClick(MenuItem menuItem) {
		StatusEntity statusEntity = currentStatus;
		switch (menuItem.getItemId()) {
		case R.id.menu_favorite:
			AsyncTaskUtil.addTask(this, mainActivity, favorite_status,
					statusEntity, true);
			break;
		case R.id.menu_unfavorite:
			AsyncTaskUtil.addTask(this, mainActivity, favorite_status,
					statusEntity, true);
			break;
		// For a repost, the editor gets "//@name:text" so the current text stays in the repost
		// chain; otherwise only the id is sent.
		case R.id.menu_repost:
			Intent forwardIntent = new Intent(getActivity(), NewActivity.class);
			forwardIntent.putExtra("id", Long.parseLong(statusEntity.getId()));
			if (statusEntity.getRetweeted_status() != null) {
				String content = "//@"
						+ statusEntity.getUser().getScreen_name() + ":"
						+ statusEntity.getText();
				forwardIntent.putExtra("content", content);
			}
			startActivity(forwardIntent);
			break;
		// For a repost, the reply editor is prefilled with "@name:text"; otherwise only the id and
		// author name are sent.
		case R.id.menu_comment:
			Intent intent = new Intent(getActivity(),
					ReplyCommentActivity.class);
			intent.putExtra("id", Long.parseLong(statusEntity.getId()));
			intent.putExtra("username", statusEntity.getUser().getScreen_name());
			if (statusEntity.getRetweeted_status() != null) {
				intent.putExtra("content", "@"
						+ statusEntity.getUser().getScreen_name() + ":"
						+ statusEntity.getText());
			}
			startActivity(intent);
			break;
		case R.id.menu_view:
			Intent statusDetilIntent = new Intent(getActivity(),
					StatusDetailActivity.class);
			statusDetilIntent.putExtra("id",
					Long.parseLong(statusEntity.getRetweeted_status().getId()));
			statusDetilIntent.putExtra("status", statusEntity.getRetweeted_status());
			startActivity(statusDetilIntent);
			break;
		// Asks for confirmation first; the delete itself runs from sysMesPositiveButtonEvent.
		case R.id.menu_delete:
			showChoseMes(getString(R.string.delete_status_confirm),
					menu_delete);
			break;
		case R.id.menu_copy:
			ClipboardManager cm = (ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(statusEntity.getText());
			((BasicActivity) getActivity()).showMsg(getString(R.string.copy_to));
			break;
		// The payload is null because the share task reads currentStatus.
		case R.id.menu_share:
			AsyncTaskUtil.addTask(this, mainActivity, menu_share, null,
					true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Pins the tab strip when the profile header scrolls out of view and unpins it when the header
	 * returns.
	 */
	private AbsListView.OnScrollListener onLoadScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Scroll events with no visible items are ignored.
			if (visibleItemCount != 0) {
				boolean mCanPullDown = false;
				// The header is the first child only while the top of the list is on screen; any
				// other first child means it has scrolled away.
				if (view.getChildAt(0) != mContentHeader) {
					mCanPullDown = true;
				}
				// Acts only on a change of state; mIsSticked keeps repeated scroll events from
				// restarting the animations.
				if (mCanPullDown && !mIsSticked) {
					mIsSticked = true;
					float h = 0;
					if (Build.VERSION.SDK_INT >= 19) {
						h = mainActivity.mToolbar.getHeight();
					} else {
						h = mainActivity.mToolbar.getHeight();
					}
					// Cancels any running toolbar animation, resets it to 0, then slides it up by
					// its own height over 200 ms: a 56-pixel toolbar ends at -56.
					ViewPropertyAnimator.animate(mainActivity.mToolbar).cancel();
					mListIndicator.setVisibility(View.VISIBLE);
					mainActivity.mToolbar.setTranslationY(0);
					ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator
							.animate(mainActivity.mToolbar).translationY(-h)
							.setDuration(200);
					viewPropertyAnimator.start();
					if (spUtil.getThemeColorPreference() == 1) {
						mListIndicator.setBackgroundColor(Color.WHITE);
					}
					// Copies the scroll offset so the pinned strip lines up with the one it
					// replaces; the opposite branch copies it back.
					mListIndicator.setScrollY(mIndicator.getScrollY());
				} else if (!mCanPullDown && mIsSticked) {
					mIsSticked = false;
					mIndicator.setScrollY(mListIndicator.getScrollY());
					ViewPropertyAnimator.animate(mainActivity.mToolbar).cancel();
					ViewPropertyAnimator.animate(mainActivity.mToolbar)
							.translationY(0).setDuration(200).start();
					mListIndicator.setVisibility(View.INVISIBLE);
					// Restores the toolbar background: the dark theme color in night mode,
					// transparent for theme type 1, else the stored theme color.
					if (spUtil.getNightMode()) {
						mainActivity.mToolbar
								.setBackgroundColor(getResources().getColor(
										R.color.dark_theme));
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
	 * The header counters open friend (type 2), follower (type 1) or status lists for this user,
	 * and only once the profile has loaded; the name passed is username, or the fetched screen
	 * name when username is blank.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friends_tv:
			if (entity != null) {
				Intent intent = new Intent(getActivity(),
						FriendFollowerActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("uid", uid);
				intent.putExtra("username",
						StringUtil.isBlank(username) ? entity.getScreen_name()
								: username);
				startActivity(intent);
			}
			break;
		case R.id.followers_tv:
			if (entity != null) {
				Intent intent = new Intent(getActivity(),
						FriendFollowerActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("uid", uid);
				intent.putExtra("username",
						StringUtil.isBlank(username) ? entity.getScreen_name()
								: username);
				startActivity(intent);
			}
			break;
		case R.id.status_tv:
			if (entity != null) {
				Intent intent = new Intent(getActivity(),
						StatusListActivity.class);
				intent.putExtra("uid", entity == null ? uid : Long.parseLong(entity
						.getId()));
				intent.putExtra("username",
						StringUtil.isBlank(username) ? entity.getScreen_name()
								: username);
				startActivity(intent);
			}
			break;
		// Uses avatar_hd, falling back to avatar_large, and opens it as a one-picture browser.
		case R.id.useravatar:
			if(entity != null){
				String avatar = entity.getAvatar_hd();
				if(StringUtil.isBlank(avatar)){
					avatar = entity.getAvatar_large();
				}
				ArrayList<String> largeUrls = new ArrayList<String>();
				largeUrls.add(avatar);
				Utils.goToPicBrowser(AppContext.getContext(), largeUrls, 0, v);
			}
			break;
		// Each of the six tabs sets feature (pic 2, original 1, all 0), highlights only its own
		// label, moves both indicators to that index, and reloads from page 1 as a replacement
		// rather than an append.
		case R.id.user_pic_status:
			feature = 2;
			setTextViewFontColor(Utils.getColorByAttr(getActivity(),R.attr.count_text_color));
			tvPicStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));
			mIndicator.setCurrentPosition(2);
			mListIndicator.setCurrentPosition(2);
			page = 1;
			isLoadMore = false;
			AsyncTaskUtil.addTask(this, this, init_status, null,true);
            break;
		case R.id.user_origina_status:
			feature = 1;
			setTextViewFontColor(Utils.getColorByAttr(getActivity(),R.attr.count_text_color));
			tvOriginaStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));
			mIndicator.setCurrentPosition(1);
			mListIndicator.setCurrentPosition(1);
			page = 1;
			isLoadMore = false;
			AsyncTaskUtil.addTask(this, this, init_status, null,true);
            break;
		case R.id.user_all_status:
			feature = 0;
			setTextViewFontColor(Utils.getColorByAttr(getActivity(),R.attr.count_text_color));
			tvAllStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));
			mIndicator.setCurrentPosition(0);
			mListIndicator.setCurrentPosition(0);
			page = 1;
			isLoadMore = false;
			AsyncTaskUtil.addTask(this, this, init_status, null,true);
            break;
		case R.id.userlist_pic_status:
			feature = 2;
			setTextViewFontColor(Utils.getColorByAttr(getActivity(),R.attr.count_text_color));
			tvListPicStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));
			mIndicator.setCurrentPosition(2);
			mListIndicator.setCurrentPosition(2);
			page = 1;
			isLoadMore = false;
			AsyncTaskUtil.addTask(this, this, init_status, null,true);
            break;
		case R.id.userlist_origina_status:
			feature = 1;
			setTextViewFontColor(Utils.getColorByAttr(getActivity(),R.attr.count_text_color));
			tvListOriginaStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));
			mIndicator.setCurrentPosition(1);
			mListIndicator.setCurrentPosition(1);
			page = 1;
			isLoadMore = false;
			AsyncTaskUtil.addTask(this, this, init_status, null,true);
            break;
		case R.id.userlist_all_status:
			feature = 0;
			setTextViewFontColor(Utils.getColorByAttr(getActivity(),R.attr.count_text_color));
			tvListAllStatus.setTextColor(Utils.getCurrentTextColor(mainActivity));
			mIndicator.setCurrentPosition(0);
			mListIndicator.setCurrentPosition(0);
			page = 1;
			isLoadMore = false;
			AsyncTaskUtil.addTask(this, this, init_status, null,true);
            break;
        default:
            break;
        }
	}
}
