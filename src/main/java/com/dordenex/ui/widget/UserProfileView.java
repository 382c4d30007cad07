/*
 * Inflates the user header layout and, when initUserProfile is given a user entity, fills in the
 * cover, avatar, name with gender icon, location, description, verification reason and three
 * counts. Avatar touches open the large picture browser. The friend, follower and status views
 * start list activities for the user's id. getCountInfo renders each count as colored HTML. The
 * context must be a BasicActivity, because the avatar loader casts it.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.FriendFollowerActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.StatusListActivity;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;

import java.util.ArrayList;

/**
 * 用户头像信息简要显示
 */
public class UserProfileView extends FrameLayout {

    //封面图
    private StatusImageView mCoverImageView;

    /**
     * All constructors end in the three-argument one, so every creation path inflates the layout.
     */
    public UserProfileView(Context context) {
        this(context, null);
    }

    public UserProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating into this attaches the children, so the findViewById lookups below and in
        // initUserProfile work.
        LayoutInflater.from(context).inflate(R.layout.userinfo_content, this);

        mCoverImageView = (StatusImageView) findViewById(R.id.image_cover);
    }

    public void initUserProfile(final UserEntity entity, final String username, String avatar) {
        // The entity id must be numeric; otherwise parseLong throws and nothing below runs.
        final long uid = Long.parseLong(entity.getId());

        StatusImageView mAvatarImageView = (StatusImageView) findViewById(R.id.useravatar);

        //默认设为背景图
        mCoverImageView.setImageResource(R.drawable.userinfo_header);

        //用户头像
        mAvatarImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers the high-resolution avatar and falls back to the large one, shown as a
                // one-image list at index 0.
                String avatar = entity.getAvatar_hd();
                if (StringUtil.isBlank(avatar))//使用自带高清图
                    avatar = entity.getAvatar_large();
                ArrayList<String> largeUrls = new ArrayList<>();
                largeUrls.add(avatar);
                // 浏览大图
                Utils.goToPicBrowser(AppContext.getContext(), largeUrls, 0, v);
            }
        });

        // Avatar source order is the passed avatar, then avatar_large, then profile_url; e.g. a
        // blank argument and a blank large avatar leave profile_url.
        String mAvatar = avatar;
        if (StringUtil.isBlank(mAvatar)) {
            if (StringUtil.isNotBlank(entity.getAvatar_large()))
                mAvatar = entity.getAvatar_large();
            else
                mAvatar = entity.getProfile_url();
        }
        // Throws ClassCastException if the view's context is not a BasicActivity.
        ImageDownloader.getInstance().displayUserAvatar((BasicActivity) getContext(), mAvatar, mAvatarImageView, 180);

        mAvatarImageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // ACTION_UP opens the browser with the same high-resolution-then-large
                        // choice; returning true for every event consumes the whole gesture.
                        String avatar = entity.getAvatar_hd();
                        if (StringUtil.isBlank(avatar))//使用自带高清图
                            avatar = entity.getAvatar_large();
                        ArrayList<String> largeUrls = new ArrayList<>();
                        largeUrls.add(avatar);
                        // 浏览大图
                        Utils.goToPicBrowser(AppContext.getContext(), largeUrls, 0, v);
                        break;
                    default:
                        break;
                }
                return true;   //此处返回true就消费了消息
            }
        });

        //背景图（封面图）
        String cover_iamge = null;
        // Cover source order is cover_image, then cover_image_phone, else the default header
        // drawable.
        if (StringUtil.isNotBlank(entity.getCover_image())) {//优先使用大图
            cover_iamge = entity.getCover_image();
        } else if (StringUtil.isNotBlank(entity.getCover_image_phone()))
            cover_iamge = entity.getCover_image_phone();

        if (StringUtil.isNotBlank(cover_iamge)) {
            ImageDownloader.getInstance().display(mCoverImageView, cover_iamge);
        } else {
            mCoverImageView.setImageResource(R.drawable.userinfo_header);
        }

        TextView tvUserName = (TextView) findViewById(R.id.username);

        //所在地
        TextView tvAddress = (TextView) findViewById(R.id.address);

        //关注
        TextView tvFriend = (TextView) findViewById(R.id.friends_tv);
        tvFriend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),
                        FriendFollowerActivity.class);
                // The friends view passes type 2 and the followers view type 1 to the same
                // activity.
                intent.putExtra("type", 2);
                intent.putExtra("uid", uid);
                // A blank username argument falls back to the entity's screen name; the follower
                // and status views do the same.
                intent.putExtra(
                        "username",
                        StringUtil.isBlank(username) ? entity.getScreen_name() : username);
                getContext().startActivity(intent);
            }
        });

        //粉丝
        TextView tvFollower = (TextView) findViewById(R.id.followers_tv);
        tvFollower.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),
                        FriendFollowerActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("uid", uid);
                intent.putExtra(
                        "username",
                        StringUtil.isBlank(username) ? entity.getScreen_name() : username);
                getContext().startActivity(intent);
            }
        });

        //个人描述
        TextView tvSummary = (TextView) findViewById(R.id.summary);

        //微博
        TextView tvStatus = (TextView) findViewById(R.id.status_tv);
        tvStatus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),
                        StatusListActivity.class);
                // Parses the id again; the value equals uid above.
                intent.putExtra("uid", Long.parseLong(entity.getId()));
                intent.putExtra(
                        "username",
                        StringUtil.isBlank(username) ? entity.getScreen_name() : username);
                getContext().startActivity(intent);
            }
        });

        //微博认证
        TextView tvVerifiedReason = (TextView) findViewById(R.id.verified_reason);

        //初始化控件
        tvUserName.setText(entity.getScreen_name());

        //设置性别图标
        int drawable = 0;
        // getGender must not be null. Only "m" or "f" picks an icon, and the 0 left otherwise
        // shows no drawable.
        if (entity.getGender().equals("m")) {//男
            drawable = R.drawable.male;
        } else if (entity.getGender().equals("f")) {//女
            drawable = R.drawable.female;
        }
        tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);

        //初始化所在地
        tvAddress.setText(entity.getLocation());

        // 设置个人描述信息
        if (StringUtil.isNotBlank(entity.getDescription())) {
            // The description is parsed as HTML after every "-Weibo" is removed; the verification
            // reason below gets the same removal.
            tvSummary.setText(Html.fromHtml(entity.getDescription().replace("-Weibo", "")));
        } else {
            // A blank description sets a single bold space, so text from an earlier call is
            // replaced.
            tvSummary.setText(Html.fromHtml("<b> </b>"));
        }

        //微博认证信息
        if (StringUtil.isNotBlank(entity.getVerified_reason())) {
            // The reason view is shown only when there is text and is hidden with GONE otherwise.
            tvVerifiedReason.setVisibility(VISIBLE);
            tvVerifiedReason.setText(entity.getVerified_reason().replace("-Weibo", ""));
        } else {
            tvVerifiedReason.setVisibility(GONE);
        }

        //基本信息
        tvFollower.setText(Html.fromHtml(getContext().getString(
                R.string.your_follower)
                + " " + getCountInfo(entity.getFollowers_count())));
        // Each label joins a string resource, a space and the colored count from getCountInfo,
        // then parses it as HTML.
        tvFriend.setText(Html.fromHtml(getContext().getString(
                R.string.your_friend)
                + " " + getCountInfo(entity.getFriends_count())));
        tvStatus.setText(Html
                .fromHtml(getContext().getString(R.string.your_weibo) + " " +
                        getCountInfo(entity.getStatuses_count())));
        mCoverImageView.setVisibility(View.VISIBLE);
    }

    /**
     * 格式化统计数据
     * <p>超过百万用"万+"显示</p>
     *
     * @param count 数量
     * @return 带颜色的 html 文本
     */
    private String getCountInfo(int count) {
        // Counts above 999,999 are shown in units of ten thousand with integer division, e.g.
        // 1,234,567 becomes "123万+", while 999,999 stays "999999". The theme color is inserted as
        // is into the font tag.
        String countStr = "" + count;
        String html = "<font color=" + Utils.getCurrentTextColor(getContext()) + ">";
        if (count > 999999) {//超过百万
            countStr = count / 10000 + "万+";
        }
        html += countStr;
        html += "</font>";
        return html;
    }

    public int getCoverImageHeight() {
        // Returns 0 until the view has been measured in a layout pass.
        return mCoverImageView.getMeasuredHeight();
    }
}
