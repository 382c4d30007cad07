/*
 * Binds Weibo status data into row views and handles liking a status. getCount, getItem and
 * getView return fixed values, while the protected helpers fill a WeiboViewHolder from a
 * StatusEntity: text, counts, source, name badge, avatar and picture grids. A like click flips the
 * entity's liked flag and count at once, sets isDoingLike, and queues a click_like task through
 * AsyncTaskUtil. execute then calls attitudealDeal, which posts to the add or delete endpoint and
 * reports through mHandler. handleMessage clears isDoingLike, and on error or a login failure it
 * undoes the optimistic flip; the login case also offers a login dialog.
 */
package com.dordenex.ui.widget.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.support.v7.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.LoginActivity;
import com.dordenex.happy.laugh.NewActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ReplyCommentActivity;
import com.dordenex.happy.laugh.db.StatusTable;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.ui.widget.StatusOnTouchListener;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.DateUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.TransitionHelper;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboListAdapter extends BaseAdapter implements Handler.Callback, BasicUIEvent {

	protected  final StatusOnTouchListener mOnTouchListener = new StatusOnTouchListener();
	/**
	 * Decoded once in the constructor and set on every cell whose URL looks like a GIF in
	 * setMutilImageView.
	 */
	protected  final Bitmap gif ;
	private BasicActivity mActivity;
	/**
	 * These codes serve both as the AsyncTaskUtil task id and as Handler message what values.
	 * click_like is also sent back as the success message.
	 */
	private final int click_like = 0x00010010;
	private final int like_error = 0x00010011;
	private final int like_oauth = 0x00010012;
	/**
	 * Guard shared by the click listener, execute, handleMessage and attitudealDeal. While it is
	 * true, further like clicks are ignored.
	 */
	private boolean isDoingLike;
	private Handler mHandler;
	public WeiboListAdapter(BasicActivity activity){
		mActivity = activity;
		gif = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
				R.drawable.load_gif);
		// Handler(Callback) binds to the looper of the constructing thread, so handleMessage runs
		// on that thread.
		mHandler = new Handler(this);

	}
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void execute(int what, Object obj) {
		// obj must be an Object[] of {Boolean isLike, StatusEntity}, where isLike is the liked
		// state from before the click. Any other shape is ignored.
		switch (what) {
			case click_like:
				if (obj != null){
					isDoingLike = true;
					Object[] objs = (Object[])obj;
					if (objs.length == 2){
						StatusEntity entity = (StatusEntity) objs[1];
						boolean isLike = (Boolean) objs[0];
						attitudealDeal(entity, isLike);
					}
				}
				break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message sent by attitudealDeal carries the StatusEntity as obj.
		StatusEntity entity = (StatusEntity) msg.obj;
		// Cleared for every message, including the click_like success message, which falls through
		// to default.
		isDoingLike = false;
		switch (msg.what) {
			// Undoes the optimistic toggle made in ClickLikeIconListener. Example: liked true with
			// count 6 (flipped from false, 5) goes back to false, 5.
			case like_error:
				if (entity.isLiked()){
					entity.setAttitudes_count(entity.getAttitudes_count() - 1);
					entity.setLiked(false);

				}else{
					entity.setAttitudes_count(entity.getAttitudes_count() + 1);
					entity.setLiked(true);
				}
				Context context = AppContext.getContext();
				if (context != null){
					((BasicActivity)context).showMsg(context.getString(R.string.op_error));
				}
				notifyDataSetChanged();
				break;
			case like_oauth:
				if (entity.isLiked()){
					entity.setAttitudes_count(entity.getAttitudes_count() - 1);
					entity.setLiked(false);

				}else{
					entity.setAttitudes_count(entity.getAttitudes_count() + 1);
					entity.setLiked(true);
				}
				notifyDataSetChanged();
				// Called after the revert, so the list already shows the restored state when the
				// login dialog opens.
				likeOauth();
				break;
			default:
				break;
		}
		return false;

	}

	/**
	 * Asks the user to log in again. Yes opens LoginActivity with the user name from the stored
	 * access token; No and cancel do nothing.
	 */
	private void likeOauth() {
		final Context likeContext = AppContext.getContext();
		if (likeContext != null) {
			// Wraps the context in the AppCompat light dialog theme, which the AppCompat
			// AlertDialog builder needs.
			ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(likeContext, R.style.Base_AlertDialog_AppCompat_Light);

			AlertDialog.Builder alert = new AlertDialog.Builder(contextThemeWrapper);
			alert.setMessage(likeContext.getString(R.string.login_getcookie));
			alert.setPositiveButton(likeContext.getString(R.string.confirm_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							Intent intent = new Intent(likeContext,
									LoginActivity.class);
							intent.putExtra("username",
									AccessTokenKeeper
											.readAccessToken(likeContext)
											.getUserName());
							likeContext.startActivity(intent);
						}
					});

			alert.setNegativeButton(likeContext.getString(R.string.confirm_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
						}
					});

			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			alert.show();
		}
	}


	protected void setForwardContent(WeiboViewHolder holder,
									 final StatusEntity entity) {
		// Uses the retweeted status's spannable as is. Unlike setStatusContent, it does not build
		// the spannable when it is missing.
		holder.tvForwardContent.setText(entity.getRetweeted_status()
				.getmSpannableString());
	}

	protected void setStatusContent(WeiboViewHolder holder,
									final StatusEntity entity) {
		// Builds the spannable once and caches it on the entity, so later binds reuse it.
		if (entity.getmSpannableString() == null) {
			StatusTextUtil.setStatusSpanable(entity);
		}
		holder.tvStatusContent.setText(entity.getmSpannableString());
	}

	protected void setCmtRepost(WeiboViewHolder holder,
								final StatusEntity entity) {

		int forwardCount = entity.getReposts_count();
		// A count of zero or less leaves the label blank instead of showing 0; the same rule
		// applies to comments and likes.
		if (forwardCount > 0) {
			holder.tvForward.setText(forwardCount + "");
		} else {
			holder.tvForward.setText("");
		}

		int commentCount = entity.getComments_count();
		if (commentCount > 0) {
			holder.tvComment.setText(commentCount + "");
		} else {
			holder.tvComment.setText("");
		}

		int voteCount = entity.getAttitudes_count();
		if (voteCount > 0) {
			holder.tvVote.setText(voteCount + "");
		} else {
			holder.tvVote.setText("");
		}

		// Only the filled icon's visibility changes; the empty icon is left as it is.
		if (entity.isLiked()){
			holder.ivLikeIcon.setVisibility(View.VISIBLE);
		}else{
			holder.ivLikeIcon.setVisibility(View.GONE);
		}

		holder.tvComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(AppContext.getContext(),
							ReplyCommentActivity.class);
					// A non-numeric id throws NumberFormatException, which the catch below
					// swallows, so nothing opens.
					intent.putExtra("id", Long.parseLong(entity.getId()));
					intent.putExtra("username", entity.getUser().getScreen_name());
					// For a repost, the reply is pre-filled with "@name:text" of this status.
					if (entity.getRetweeted_status() != null) {
						intent.putExtra("content",
								"@" + entity.getUser().getScreen_name() + ":"
										+ entity.getText());
					}
					AppContext.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		holder.tvForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content;
				Intent forwardIntent = new Intent(AppContext.getContext(),
						NewActivity.class);
				forwardIntent.putExtra("id",
						Long.parseLong(entity.getId()));
				// For a repost, the forward text starts with "//@name:text" so the chain of
				// earlier text is kept.
				if (entity.getRetweeted_status() != null) {
					content = "//@" + entity.getUser().getScreen_name() + ":"
							+ entity.getText();
					forwardIntent.putExtra("content", content);
				}
				AppContext.getContext().startActivity(forwardIntent);
			}
		});

		// A single listener is shared by both like icons and the count, so tapping any of them
		// toggles the like.
		ClickLikeIconListener clickLikeIconListener = new ClickLikeIconListener(entity, holder);

		holder.ivLikeEmptyIcon.setOnClickListener(clickLikeIconListener);
		holder.ivLikeIcon.setOnClickListener(clickLikeIconListener);
		holder.tvVote.setOnClickListener(clickLikeIconListener);
	}

	protected void setForwardCmtRepost(WeiboViewHolder holder,
									   StatusEntity entity) {
		String text = "";
		int forwardCount = entity.getReposts_count();
		int voteCount = entity.getAttitudes_count();
		int commentCount = entity.getComments_count();

		// Each non-zero count adds "N<label> | ". Example: 3 comments, 0 forwards and 2 likes give
		// "3<comment> | 2<like> | ". Cutting the last two characters leaves "3<comment> | 2<like>
		// ".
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
			holder.tvRepostComment.setText(text);
			holder.tvRepostComment.setVisibility(View.VISIBLE);
		} else {
			holder.tvRepostComment.setVisibility(View.GONE);
		}
	}

	protected void setSource(WeiboViewHolder holder, StatusEntity entity) {
		String time;
		// Prefers the numeric time when it is non-zero; otherwise it formats the created_at
		// string.
		if (entity.getTime() != 0) {
			time = DateUtil.getListTime(entity.getTime());
		} else {
			time = DateUtil.getCreateAt(entity.getCreated_at());
		}
		holder.tvSource.setText(time + "  " + entity.getSource());
		SharedPreferencesUtil spUtil = SharedPreferencesUtil
				.newInstance(AppContext.getContext());
		// The source icon is hidden when the theme type is 1 or night mode is on.
		if (spUtil.getThemeTypePreference() == 1 || spUtil.getNightMode()) {
			holder.ivSource.setVisibility(View.GONE);
		} else {
			int imgId = Utils.getSourceImg(entity.getSource());
			// getSourceImg returns -1 when a source has no icon.
			if (imgId != -1) {
				holder.ivSource.setImageDrawable(AppContext.getContext().getResources()
						.getDrawable(imgId));
				holder.ivSource.setVisibility(View.VISIBLE);
			} else {
				holder.ivSource.setVisibility(View.GONE);
			}
		}
	}

	protected void setUserName(WeiboViewHolder holder, StatusEntity entity) {
		if (StringUtil.isNotBlank(entity.getUser().getRemark())) {
			String name = entity.getUser().getScreen_name() + "("
					+ entity.getUser().getRemark() + ")";
			holder.tvUsername.setText(name);
		} else {
			holder.tvUsername.setText(entity.getUser().getScreen_name());
		}

		// The badge is chosen as follows. A verified user gets type 0 → vip, 10 → vgirl, any other
		// type except -1 → enterprise. An unverified user with type 200 or 220 → grassroot.
		// Otherwise the value stays 0, which removes the drawable.
		int avatarDrawable = 0;
		int verified_type = entity.getUser().getVerified_type();

		if (entity.getUser().isVerified()) {
			if (verified_type != -1) {
				if (verified_type == 0) {
					avatarDrawable = R.drawable.avatar_vip;
				} else if (verified_type == 10) {
					avatarDrawable = R.drawable.avatar_vgirl;
				} else {
					avatarDrawable = R.drawable.avatar_enterprise_vip;
				}
			}
		} else {
			if (verified_type == 220 || verified_type == 200) {
				avatarDrawable = R.drawable.avatar_grassroot;
			}
		}
		holder.tvUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, avatarDrawable, 0);
		holder.tvUsername.setCompoundDrawablePadding(5);
	}

	protected void setUserAvatar(WeiboViewHolder holder,
								 final StatusEntity entity) {

		String avatar = null;
		// The preference chooses between the large avatar and the profile image URL. A blank URL
		// leaves avatar null.
		if (SharedPreferencesUtil.newInstance(AppContext.getContext())
				.getListViewAvatarPreference()) {
			if (StringUtil.isNotBlank(entity.getUser().getAvatar_large())) {
				avatar = entity.getUser().getAvatar_large();
			}
		} else {
			if (StringUtil
					.isNotBlank(entity.getUser().getProfile_image_url())) {
				avatar = entity.getUser().getProfile_image_url();
			}
		}

		// A final copy is needed so the click listener can pass the chosen avatar URL to the user
		// screen.
		final String tmp = avatar;
		holder.ivUserAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.goToUserInfo(AppContext.getContext(), Long.parseLong(entity.getUser().getId()), entity.getUser().getScreen_name(), tmp);
			}
		});

		SharedPreferencesUtil.newInstance(AppContext.getContext())
				.getPhotoQuality();
		ImageDownloader.getInstance().displayUserAvatar(mActivity, avatar,
				holder.ivUserAvatar, 80);
	}

	protected void clearImageView(ImageView imageView) {
		if (imageView != null) {
			imageView.clearAnimation();
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * Every child of the grid is cast to StatusImageView, so the grid may hold only those.
	 */
	protected void clearMultiPics(GridLayout gridLayout) {
		if (gridLayout != null) {
			for (int i = 0; i < gridLayout.getChildCount(); i++) {
				StatusImageView iv = (StatusImageView) gridLayout.getChildAt(i);
				if (iv != null) {
					clearImageView(iv);
				}
			}
		}
	}

	protected void setStatusPic(WeiboViewHolder holder, final StatusEntity entity) {
		String photoQuality = SharedPreferencesUtil.newInstance(AppContext.getContext()).getPhotoQuality();
		// A preference value that is not a number makes parseInt throw here.
		int quality = Integer.parseInt(photoQuality);
		// quality 4 never loads pictures, quality 5 only on Wi-Fi
		if (quality != 4 && (Utils.isWiFiActive(AppContext.getContext()) || quality != 5)) {
			// Quality 1 loads middle-size images on Wi-Fi and thumbnails otherwise. Quality 2
			// loads thumbnails, and 3 always loads middle size. Quality 5 (reached only on Wi-Fi)
			// and other values fall to default and use thumbnails.
			boolean isThumbnail = true;
			switch (quality) {
				case 1:
					if (Utils.isWiFiActive(AppContext.getContext())) {
						isThumbnail = false;
					}
					break;
				case 2:
					break;
				case 3:
					isThumbnail = false;
					break;
				default:
					break;
			}
			// The thumbnail list decides whether pictures exist, even when the middle-size list is
			// the one shown.
			if (entity.getThumbnailpic_list() != null
					&& entity.getThumbnailpic_list().size() > 0) {

				if (!isThumbnail) {
					setMutilImageView(holder.statusImageGridLayout,
							entity.getBmiddle_pic_list(), entity.getLarge_pic_list());
				} else {
					setMutilImageView(holder.statusImageGridLayout,
							entity.getThumbnailpic_list(), entity.getLarge_pic_list());
				}
			} else {
				holder.statusImageGridLayout.setVisibility(View.GONE);
			}
		} else if (StringUtil.isNotBlank(entity.getThumbnail_pic())) {
			holder.ivNoPhotoStatus.setVisibility(View.VISIBLE);
		} else {
			holder.ivNoPhotoStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rules as setStatusPic, but it fills forwardImageGridLayout. It toggles the same
	 * ivNoPhotoStatus placeholder as the status's own pictures.
	 */
	protected void setForwarStatusPic(WeiboViewHolder holder, final StatusEntity entity) {
		String photoQuality = SharedPreferencesUtil.newInstance(AppContext.getContext()).getPhotoQuality();
		int quality = Integer.parseInt(photoQuality);
		// quality 4 never loads pictures, quality 5 only on Wi-Fi
		if (quality != 4 && (Utils.isWiFiActive(AppContext.getContext()) || quality != 5)) {
			boolean isThumbnail = true;
			switch (quality) {
				case 1:
					if (Utils.isWiFiActive(AppContext.getContext())) {
						isThumbnail = false;
					}
					break;
				case 2:
					break;
				case 3:
					isThumbnail = false;
					break;
				default:
					break;
			}
			if (entity.getThumbnailpic_list() != null
					&& entity.getThumbnailpic_list().size() > 0) {

				if (!isThumbnail) {
					setMutilImageView(holder.forwardImageGridLayout,
							entity.getBmiddle_pic_list(), entity.getLarge_pic_list());
				} else {
					setMutilImageView(holder.forwardImageGridLayout,
							entity.getThumbnailpic_list(), entity.getLarge_pic_list());
				}
			} else {
				holder.forwardImageGridLayout.setVisibility(View.GONE);
			}
		} else if (StringUtil.isNotBlank(entity.getThumbnail_pic())) {
			holder.ivNoPhotoStatus.setVisibility(View.VISIBLE);
		} else {
			holder.ivNoPhotoStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Expects a grid of 9 StatusImageView cells and at most 9 URLs; the cell at index i shows URL
	 * i. Cells past the last URL are hidden: GONE removes them from layout, and INVISIBLE keeps
	 * their space. Example: for size 4, cells 0-3 show, 4 and 5 are INVISIBLE, and 6-8 are GONE.
	 * An empty list matches no case, so the cells keep their earlier visibility.
	 */
	protected void setMutilImageView(GridLayout gridLayout,
									 ArrayList<String> urls, final ArrayList<String> largeUrls) {
		gridLayout.setVisibility(View.VISIBLE);
		int size = urls.size();

		for (int i = 0; i < size; i++) {
			final int position = i;
			StatusImageView iv = (StatusImageView) gridLayout.getChildAt(i);
			// GIF detection is a substring match on ".gif" anywhere in the URL.
			if (urls.get(i).contains(".gif")) {
				iv.setGifBitmap(gif);
			} else {
				iv.setIsGif(false);
			}

			iv.setVisibility(View.VISIBLE);
			ImageDownloader.getInstance().displayWeiboImage(mActivity, urls.get(i), iv);

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position indexes largeUrls, so the browser opens at the tapped picture's
					// large version.
					Utils.goToPicBrowser(AppContext.getContext(), largeUrls,
							position, v);
				}
			});
		}

		if (size < 9) {
			switch (size) {
				case 1:
					for (int i = 8; i > 0; i--) {
						((ImageView) gridLayout.getChildAt(i))
								.setVisibility(View.GONE);
					}
					break;
				case 2:
					for (int i = 8; i > 2; i--) {
						((ImageView) gridLayout.getChildAt(i))
								.setVisibility(View.GONE);
					}
					((ImageView) gridLayout.getChildAt(2))
							.setVisibility(View.INVISIBLE);
					break;
				case 3:
					for (int i = 8; i > 2; i--) {
						((ImageView) gridLayout.getChildAt(i))
								.setVisibility(View.GONE);
					}
					break;

				case 4:
					for (int i = 8; i > 5; i--) {
						((ImageView) gridLayout.getChildAt(i))
								.setVisibility(View.GONE);
					}
					((ImageView) gridLayout.getChildAt(5))
							.setVisibility(View.INVISIBLE);
					((ImageView) gridLayout.getChildAt(4))
							.setVisibility(View.INVISIBLE);
					break;

				case 5:
					for (int i = 8; i > 5; i--) {
						((ImageView) gridLayout.getChildAt(i))
								.setVisibility(View.GONE);
					}
					((ImageView) gridLayout.getChildAt(5))
							.setVisibility(View.INVISIBLE);
					break;
				case 6:
					for (int i = 8; i > 5; i--) {
						((ImageView) gridLayout.getChildAt(i))
								.setVisibility(View.GONE);
					}
					break;
				case 7:
					for (int i = 8; i > 6; i--) {
						((ImageView) gridLayout.getChildAt(i))
								.setVisibility(View.INVISIBLE);
					}
					break;
				case 8:
					((ImageView) gridLayout.getChildAt(8))
							.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * isLike is the state from before the click: false posts to add with attitude heart, true
	 * posts to delete. The request uses the stored cookie and user agent. A blank or unparsable
	 * response, or an unknown result, sends like_error. ok -100 or the login-required msg sends
	 * like_oauth. msg "succ" with ok 1 saves the entity and sends click_like.
	 */
	private void attitudealDeal(StatusEntity statusEntity, boolean isLike){

		try {

			String url;
			if (!isLike) {
				url = "https://m.weibo.cn/attitudesDeal/add";
			} else {
				url = "https://m.weibo.cn/attitudesDeal/delete";
			}

			HashMap<String,String> params = new HashMap<>();
			if (!isLike) {
				params.put("id", statusEntity.getId());
				params.put("attitude", "heart");
			} else {
				params.put("id", statusEntity.getId());
			}

			String cookie = AppContext
					.getInstance().getAccessToken().getCookies();
			String userAgent = AppContext
					.getInstance().getAccessToken().getUserAgent();
			String response = HttpUtils.doPost(url, params, cookie, userAgent,
					"https://m.weibo.cn/", null);
			if (StringUtil.isNotBlank(response)) {
				JSONObject obj = null;

				try {
					obj = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					// After a parse failure obj stays null, so the check below is skipped and only
					// this one error message is sent.
					mHandler.sendMessage(Message.obtain(mHandler, like_error, statusEntity));
				}

				if (obj != null) {
					int errorCode = obj.optInt("ok");
					String errorMsg = obj.optString("msg");
					if (errorCode == -100 || errorMsg.equals("请先登录")) {
						Message message = Message.obtain(mHandler, like_oauth, statusEntity);
						mHandler.sendMessage(message);
					} else if (errorMsg.equals("succ") && errorCode == 1) {
						// The entity saved here already holds the toggled liked state and count
						// from the click.
						StatusTable.updateWeibo(AppContext.getContext(), statusEntity);
						Message message = Message.obtain(mHandler, click_like, statusEntity);
						mHandler.sendMessage(message);
					} else {
						Message message = Message.obtain(mHandler, like_error, statusEntity);
						mHandler.sendMessage(message);
					}
				}
			} else {
				mHandler.sendMessage(Message.obtain(mHandler, like_error, statusEntity));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the guard is cleared directly and no message is sent, so the
			// optimistic toggle stays in place.
			isDoingLike = false;
		}

	}

	/**
	 * Holds the entity and holder of one row so a click can update both without rebinding.
	 */
	class ClickLikeIconListener implements View.OnClickListener {

		private StatusEntity entity;
		private WeiboViewHolder holder;

		public ClickLikeIconListener(StatusEntity entity, WeiboViewHolder holder){
			this.entity = entity;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (!isDoingLike) {
				// Read before the toggle, so attitudealDeal gets the old state and picks delete
				// when it was true.
				boolean isLike = entity.isLiked();
				if (entity.isLiked()) {
					entity.setAttitudes_count(entity.getAttitudes_count() - 1);
					entity.setLiked(false);
					holder.ivLikeIcon.setVisibility(View.GONE);
				} else {
					entity.setAttitudes_count(entity.getAttitudes_count() + 1);
					entity.setLiked(true);
					// The like transition runs only on API 21 and above; older versions just show
					// the icon.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						TransitionHelper.clickLikeTransition(holder.ivLikeIcon);
					}
					holder.ivLikeIcon.setVisibility(View.VISIBLE);
				}
				notifyDataSetChanged();
				Object[] obj = new Object[]{isLike, entity};
				// Set before queuing so a second tap is ignored until handleMessage or the
				// exception path clears it.
				isDoingLike = true;
				AsyncTaskUtil.addTask(WeiboListAdapter.this, (BasicActivity) AppContext.getContext(), click_like, obj, false);
			}
		}
	}

	/**
	 * Plain view references that the code inflating each row fills; the helpers above read them
	 * when binding a status.
	 */
	public static class WeiboViewHolder {

		StatusImageView ivUserAvatar;
		TextView tvUsername;
		TextView tvStatusTime;
		TextView tvSource;
		ImageView ivSource;
		TextView tvStatusContent;
		GridLayout statusImageGridLayout;
		ImageView ivNoPhotoStatus;
		View forwardLayout;
		TextView tvForwardContent;
		GridLayout forwardImageGridLayout;
		TextView tvComment;
		TextView tvForward;
		TextView tvVote;
		TextView tvRepostComment;
		View card;
		ImageButton ibMore;
		int position;
		ImageView ivLikeIcon;
		ImageView ivLikeEmptyIcon;
	}
}
