/*
 * Binds Weibo status entities into card-style RecyclerView rows: author name and badge, avatar,
 * text, source and time, counts, a single image or a nine-cell image grid, and an address looked
 * up from coordinates. Display choices come from the photo-quality preference and the Wi-Fi state,
 * both read once when the adapter is built. Liking goes through execute, which sends the request
 * with attitudealDeal. Its outcome is posted as a Message to mHandler, and handleMessage then
 * updates the shared entity, refreshes the list and may prompt for login. Address lookups run
 * through MyAsyncTask and write back to the row only if the row still shows the same entity.
 */
package com.dordenex.ui.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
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
import com.dordenex.happy.laugh.ui.fragment.BasicFragment;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.ui.widget.StatusOnTouchListener;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.DateUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.MyAsyncTask;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the Handler.Callback for its own mHandler, so the like request's outcome
 * arrives in handleMessage. BasicUIEvent gives execute as the entry point for starting a like.
 */
public class WeiboRecyclerAdapter extends RecyclerView.Adapter implements Handler.Callback,BasicUIEvent {
    private BasicActivity mActivity;
    private Handler mHandler;
    //点赞的状态，是否请求中
    private boolean isDoingLike;
    final StatusOnTouchListener mOnTouchListener = new StatusOnTouchListener();
    public boolean isThumbnail=true;
    LikeListener likeListener;
    protected BasicFragment.MenuButtonClickListener mListener;
    //网络状态，是否是wifi
    private boolean isWifiActive;

    //画质，1=WiFi下大图，2=缩略图，3=大图，4=不显示图片，5=仅WiFi下显示图片
    private int quality;

    /**
     * Message codes shared by execute and mHandler; they must stay distinct because handleMessage
     * switches on them. click_like is both the execute code that starts a like and the message
     * sent after a successful one.
     */
    private final int click_like=0x00010010;
    private final int like_error=0x00010011;
    private final int like_oauth=0x00010012;

    public void setMenuButtonClickListener(BasicFragment.MenuButtonClickListener listener) {
        mListener = listener;
    }

    public void setLikeListener(LikeListener likeListener){
        this.likeListener=likeListener;
    }

    public interface LikeListener{
        void doLiked(StatusEntity entity);
    }

    /**
     * Reads the quality preference and the Wi-Fi state once, so a later change to either is not
     * seen by an existing adapter. With a null activity, quality stays 0 and isWifiActive stays
     * false, so images are still shown, as thumbnails.
     */
    WeiboRecyclerAdapter(BasicActivity activity) {
        mActivity=activity;
        if(mActivity!=null){
            String q=SharedPreferencesUtil.newInstance(mActivity)
                    .getPhotoQuality();
            // The preference must hold an integer string; anything else throws
            // NumberFormatException from the constructor.
            quality=Integer.parseInt(q);
            isWifiActive=Utils.isWiFiActive(mActivity);
            // Only 1, 2 and 3 change isThumbnail. For 4, 5 or any other value it keeps its default
            // of true; for example, quality 5 on Wi-Fi still loads thumbnails.
            switch (quality) {
                case 1:
                    if(isWifiActive)
                        isThumbnail=false;
                    else
                        isThumbnail=true;
                    break;
                case 2:
                    isThumbnail=true;
                    break;
                case 3:
                    isThumbnail=false;
                    break;
            }
        }
        // A Handler built without a Looper binds to the constructing thread's Looper, so the
        // adapter must be created on a thread that has one, normally the main thread. Like results
        // posted from the request then run there.
        mHandler=new Handler(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Only click_like is handled. The payload must be an Object[] of exactly two elements, a
     * Boolean isLike at index 0 and the StatusEntity at index 1; any other length is ignored.
     */
    @Override
    public void execute(int what, Object obj) {
        switch (what){
            case click_like:
                if(obj!=null){
                    // Set before the request starts and cleared in handleMessage or in
                    // attitudealDeal's catch block.
                    isDoingLike=true;
                    Object[] content=(Object[])obj;
                    if(content.length==2){
                        final StatusEntity entity=(StatusEntity)content[1];
                        final boolean isLike=(boolean)content[0];
                        attitudealDeal(entity,isLike);
                    }
                }
                break;
        }
    }

    /**
     * Both handled cases undo one like step on the entity and then offer a login dialog. An entity
     * liked with 5 attitudes becomes unliked with 4, and an unliked one with 5 becomes liked with
     * 6.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            // Cleared for every message, including the click_like sent after a successful request,
            // which has no case below and so does nothing else.
            isDoingLike = false;
            switch (msg.what){
                case like_error:
                    // like_error carries {entity, message text}; like_oauth carries the bare
                    // entity.
                    Object[] vals=(Object[])msg.obj;
                    StatusEntity entity=(StatusEntity)vals[0];
                    if(entity.isLiked()){
                        entity.setAttitudes_count(entity.getAttitudes_count()-1);
                        entity.setLiked(false);
                    }else{
                        entity.setAttitudes_count(entity.getAttitudes_count()+1);
                        entity.setLiked(true);
                    }
                    Context context=AppContext.getContext();
                    // The app context is cast to BasicActivity to show the text. A
                    // ClassCastException lands in the catch below and skips notifyDataSetChanged
                    // and the dialog.
                    if(context!=null)
                        ((BasicActivity)context).showMsg((String)vals[1]);
                    // Refreshes every row so the changed count and like icon are redrawn from the
                    // entity.
                    notifyDataSetChanged();
                    likeOauth();
                    break;
                case like_oauth:
                    entity=(StatusEntity)msg.obj;
                    if(entity.isLiked()){
                        entity.setAttitudes_count(entity.getAttitudes_count()-1);
                        entity.setLiked(false);
                    }else{
                        entity.setAttitudes_count(entity.getAttitudes_count()+1);
                        entity.setLiked(true);
                    }
                    notifyDataSetChanged();
                    likeOauth();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Returning false lets the Handler's own handleMessage also run; a plain Handler does
        // nothing there.
        return false;
    }

    /**
     * Shows a yes/no dialog built on the AppCompat light alert style. Yes opens LoginActivity with
     * the stored token's user name as the "username" extra. No and cancel only close the dialog.
     */
    private void likeOauth(){
        final Context context=AppContext.getContext();
        if(context!=null){
            ContextThemeWrapper contextThemeWrapper=new ContextThemeWrapper(context, R.style.Base_AlertDialog_AppCompat_Light);
            AlertDialog.Builder alert = new AlertDialog.Builder(contextThemeWrapper);
            alert.setMessage(context.getString(R.string.login_getcookie));
            alert.setPositiveButton(context.getString(R.string.confirm_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            Intent intent=new Intent(context,LoginActivity.class);
                            // The stored token is read only when the button is pressed, so it
                            // holds whatever was saved at that moment.
                            Oauth2AccessToken token= AccessTokenKeeper.readAccessToken(context);
                            String username=token.getUserName();
                            intent.putExtra("username",username);
                            context.startActivity(intent);
                        }
                    });
            alert.setNegativeButton(context.getString(R.string.confirm_no),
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

    /**
     * Unlike setStatusContent, this does not build the span when it is missing. If the retweeted
     * entity's span is null, the view shows empty text.
     */
    void setForwardContent(WeiboViewHolder holder, final StatusEntity entity){
        // 设置字体大小
        StatusTextUtil.setTextSize(holder.tvForwardContent,SharedPreferencesUtil.newInstance(mActivity));
        holder.tvForwardContent.setText(entity.getRetweeted_status().getmSpannableString());
    }

    void setStatusContent(WeiboViewHolder holder, final StatusEntity entity){
        // 设置字体大小
        StatusTextUtil.setTextSize(holder.tvStatusContent,SharedPreferencesUtil.newInstance(mActivity));
        // The span is built once and cached on the entity, so a rebound row reuses it.
        if(entity.getmSpannableString()==null){
            StatusTextUtil.setStatusSpanable(entity);
        }
        holder.tvStatusContent.setText(entity.getmSpannableString());
    }

    /**
     * Fills the repost, comment and like counts and wires their click targets. Views are recycled,
     * so every branch sets a value, either a count or an empty string, to clear what a previous
     * status left.
     */
    void setCmtRepost(final WeiboViewHolder holder ,final StatusEntity entity){
        int forwardCount=entity.getReposts_count();
        // A count of 0 or less shows no number instead of "0".
        if(forwardCount>0){
            holder.tvForward.setText(forwardCount+"");
        }else{
            holder.tvForward.setText("");
        }

        int commentCount=entity.getComments_count();
        if(commentCount>0){
            holder.tvComment.setText(commentCount+"");
        }else{
            holder.tvComment.setText("");
        }

        int voteCount=entity.getAttitudes_count();
        if(voteCount>0){
            holder.tvVote.setText(voteCount+"");
        }else{
            holder.tvVote.setText("");
        }
        // Only the filled like icon is toggled here; the empty icon's visibility is not changed.
        if(entity.isLiked()){
            holder.ivLikeIcon.setVisibility(View.VISIBLE);
        }else{
            holder.ivLikeIcon.setVisibility(View.GONE);
        }
        // Long.parseLong needs a numeric id. A NumberFormatException, or a null user, is caught
        // and printed, so the tap does nothing.
        holder.tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent=new Intent(AppContext.getContext(), ReplyCommentActivity.class);
                    intent.putExtra("id", Long.parseLong(entity.getId()));
                    intent.putExtra("username",entity.getUser().getScreen_name());
                    // For a repost, the comment screen gets this status's own text, prefixed with
                    // "@name:", as its content extra.
                    if(entity.getRetweeted_status()!=null){
                        intent.putExtra("content","@"+entity.getUser().getScreen_name()+":"+entity.getText());
                    }
                    AppContext.getContext().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        holder.tvForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler has no try block, so a non-numeric id or a null user throws from
                // the click.
                Intent intent=new Intent(AppContext.getContext(), NewActivity.class);
                intent.putExtra("id", Long.parseLong(entity.getId()));
                if(entity.getRetweeted_status()!=null){
                    // The "//@name:text" prefix is added only when this status is itself a repost,
                    // keeping the quoted chain in the new post.
                    String content="//@"+entity.getUser().getScreen_name()
                            +":"+entity.getText();
                    intent.putExtra("content",content);
                }
                AppContext.getContext().startActivity(intent);
            }
        });
        // One listener instance is shared by the filled icon, the empty icon and the count text,
        // so all three react the same way.
        ClickLikeIconListener clickLikeIconListener=new ClickLikeIconListener(entity,holder);
        holder.ivLikeEmptyIcon.setOnClickListener(clickLikeIconListener);
        holder.ivLikeIcon.setOnClickListener(clickLikeIconListener);
        holder.tvVote.setOnClickListener(clickLikeIconListener);
    }

    /**
     * Builds a single summary line from whichever counts are positive, joined with " | ". With 3
     * comments, 0 reposts and 2 likes it becomes "3<comment> | 2<like> | ".
     */
    void setForwardCmtRepost(final WeiboViewHolder holder,StatusEntity entity){
        int forwardCount=entity.getReposts_count();
        int voteCount=entity.getAttitudes_count();
        int commentCount=entity.getComments_count();

        String repostCommentStr="";
        if(commentCount>0){
            repostCommentStr+=commentCount+AppContext.getContext().getString(R.string.comment)+" | ";
        }
        if(forwardCount>0){
            repostCommentStr+=forwardCount+AppContext.getContext().getString(R.string.forward)+" | ";
        }
        if(voteCount>0){
            repostCommentStr+=voteCount+AppContext.getContext().getString(R.string.like)+" | ";
        }

        if(StringUtil.isNotBlank(repostCommentStr)){
            // Dropping the last two characters removes the trailing "| " but keeps the space
            // before it, so the example above ends in "2<like> ".
            repostCommentStr=repostCommentStr.substring(0,repostCommentStr.length()-2);
            holder.tvRepostComment.setText(repostCommentStr);
            holder.tvRepostComment.setVisibility(View.VISIBLE);
        }else{
            holder.tvRepostComment.setVisibility(View.GONE);
        }
    }

    /**
     * Writes "time  source" into tvSource and then chooses the source icon.
     */
    void setSource(WeiboViewHolder holder,StatusEntity entity){
        String statusTime;
        // A stored time of 0 means the list time is not set, so the time is formatted from the
        // created_at string instead.
        if(entity.getTime()!=0){
            statusTime=DateUtil.getListTime(entity.getTime());
        }else{
            statusTime=DateUtil.getCreateAt(entity.getCreated_at());
        }
        holder.tvSource.setText(statusTime+"  "+entity.getSource());

        SharedPreferencesUtil spUtil=SharedPreferencesUtil.newInstance(AppContext.getContext());
        // Theme type 1 or night mode always hides the source icon, whatever the source is.
        if(spUtil.getThemeTypePreference()==1||spUtil.getNightMode()){
            holder.ivSource.setVisibility(View.GONE);
        }else{
            int imgId=Utils.getSourceImg(entity.getSource());
            // Utils.getSourceImg returns -1 when it has no icon for the source, and the icon is
            // then hidden.
            if(imgId!=-1){
                holder.ivSource.setImageDrawable(AppContext.getContext().getResources().getDrawable(imgId));
                holder.ivSource.setVisibility(View.VISIBLE);
            }else{
                holder.ivSource.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the screen name, followed by the remark in parentheses when there is one, then sets
     * the badge on the right of the name. With a null user, the text and badge from the previous
     * binding are left as they were.
     */
    protected void setUserName(WeiboViewHolder holder,StatusEntity entity){
        if(entity.getUser()!=null) {
            if(StringUtil.isNotBlank(entity.getUser().getRemark())){
                String name=entity.getUser()
                        .getScreen_name()+"("+entity.getUser()
                        .getRemark()+")";
                holder.tvUsername.setText(name);
            }else{
                holder.tvUsername.setText(entity.getUser()
                        .getScreen_name());
            }

            //type,0-普通认证; 200-普通达人;220-知名达人 10-微女郎 -1-微博橙V
            int type = entity.getUser().getVerified_type();
            int resId = 0;
            // Verified users get: type 0, the VIP badge; type 10, the girl badge; any other type
            // except -1, the enterprise badge. Verified with -1 gets none. Unverified users get
            // the grassroot badge only for types 200 and 220.
            if (entity.getUser().isVerified()) {
                if(type!=-1){
                    if (type == 0) {
                        resId = R.drawable.avatar_vip;
                    }else if(type == 10){
                        resId = R.drawable.avatar_vgirl;
                    }else{
                        resId = R.drawable.avatar_enterprise_vip;
                    }
                }
            } else if (type == 220 || type == 200) {
                resId = R.drawable.avatar_grassroot;
            }
            // resId 0 sets no drawable, so a recycled row loses any badge from a previous user.
            holder.tvUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            holder.tvUsername.setCompoundDrawablePadding(5);
        }
    }

    /**
     * The avatar preference chooses the large avatar URL or the profile image URL. A blank URL
     * leaves url null and is passed to the loader and the click handler as null.
     */
    void setUserAvatar(WeiboViewHolder holder,final StatusEntity entity){
        if(entity.getUser()!=null){
            String url =null;
            if (SharedPreferencesUtil.newInstance(AppContext.getContext()).getListViewAvatarPreference()) {
                if (StringUtil.isNotBlank(entity.getUser().getAvatar_large())) {
                    url = entity.getUser().getAvatar_large();
                }
            } else {
                if (StringUtil.isNotBlank(entity.getUser().getProfile_image_url())) {
                    url = entity.getUser().getProfile_image_url();
                }
            }
            // A final copy is needed so the click listener can pass the same URL to the user-info
            // screen.
            final String avatar=url;
            holder.ivUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到微博之主信息
                    Utils.goToUserInfo(AppContext.getContext(),Long
                            .parseLong(entity.getUser().getId()),entity.getUser().getScreen_name(),avatar);
                }
            });
            // The user id must parse as a long when the avatar is tapped.
            ImageDownloader.getInstance().displayUserAvatar(mActivity, url, holder.ivUserAvatar, 80);
        }
    }

    /**
     * Used when a row is recycled, so a stale image or running animation does not show before the
     * new load finishes.
     */
    private void clearImageView(final ImageView imageView) {
        if (imageView != null) {
            //清除ImageView的动画和图片
            imageView.clearAnimation();
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Every child of the grid is cast to StatusImageView, so the grid must hold only those views.
     */
    void clearMultiPics(GridLayout gridLayout){
        if (gridLayout != null) {
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                StatusImageView iv = (StatusImageView) gridLayout.getChildAt(i);
                if (iv != null) {
                    clearImageView(iv);
                }
            }
        }
    }

    /**
     * Images are loaded unless quality is 4, or quality is 5 without Wi-Fi. In those cases only
     * the no-photo marker is shown, and only when the status has a thumbnail.
     */
    void setStatusPic(WeiboViewHolder holder,StatusEntity entity){
        if ( !(quality == 4 || (!isWifiActive && quality == 5))) {
            setSingleImageView(entity, holder.statusImageGridLayout, holder.ivStatusImage);
        } else {
            if(StringUtil.isNotBlank(entity.getThumbnail_pic())){
                holder.ivNoPhotoStatus.setVisibility(View.VISIBLE);
            }else{
                holder.ivNoPhotoStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule as setStatusPic for the retweeted entity. The marker it toggles is the row's
     * single ivNoPhotoStatus, shared with the original status.
     */
    void setForwarStatusPic(WeiboViewHolder holder,StatusEntity entity){
        if ( !(quality == 4 || (!isWifiActive && quality == 5))) {
            setSingleImageView(entity, holder.forwardImageGridLayout, holder.ivForwardImage);
        }else{
            if(StringUtil.isNotBlank(entity.getThumbnail_pic())){
                holder.ivNoPhotoStatus.setVisibility(View.VISIBLE);
            }else{
                holder.ivNoPhotoStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the grid for two or more pictures, the single image view for one, or hides both for
     * none. The middle and large lists must have at least as many entries as the thumbnail list,
     * since they are read at the same indexes.
     */
    private void setSingleImageView(final StatusEntity entity,final GridLayout gridLayout,final StatusImageView imageView){
        if(entity.getThumbnailpic_list()==null||entity.getThumbnailpic_list().isEmpty()){
            gridLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            return;
        }
        // With more than one picture, the grid gets middle-size URLs in large-image mode or
        // thumbnail URLs otherwise. The large list is always what the browser opens.
        if(entity.getThumbnailpic_list().size()>1){
            //多图时显示mutilPicLayout,并隐藏imageView
            imageView.setVisibility(View.GONE);
            if(!isThumbnail)
                setMutilImageView(gridLayout, entity.getBmiddle_pic_list(), entity.getLarge_pic_list());
            else
                setMutilImageView(gridLayout, entity.getThumbnailpic_list(), entity.getLarge_pic_list());
        }else{
            String imgUrl="";
            if(!isThumbnail)
                imgUrl=entity.getBmiddle_pic_list().get(0);
            else
                imgUrl = entity.getThumbnailpic_list().get(0);

            // Tag text is cleared first so a recycled view does not keep the previous picture's
            // label.
            imageView.clearTagText();
            if(imgUrl.contains(".gif")){
                imageView.setGif(true);
            }else if(imgUrl.contains("video_url=")){
                imageView.setVideo(true);
                // Everything from "video_url=" onward is cut off, so the loader gets only the
                // image part before the marker.
                imgUrl=imgUrl.substring(0,imgUrl.indexOf("video_url="));
            }else{
                imageView.setGif(false);
                imageView.setVideo(false);
            }
            //单图时显示ImageView,并隐藏mutilPicLayout
            gridLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            ImageDownloader.getInstance().displayWeiboImage(mActivity, imgUrl, imageView);
            // The full-size entry at index 0 decides the tap action: play a video or open the
            // picture browser at position 0.
            final String largeUrl=entity.getLarge_pic_list().get(0);
            final ArrayList<String> largeUrls=new ArrayList<String>();
            largeUrls.add(largeUrl);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(largeUrl.contains("video_url")){
                        // The offset 10 is the length of "video_url=", so videoStr is everything
                        // after the marker.
                        String videoStr=largeUrl.substring(largeUrl.indexOf("video_url=")+10,largeUrl.length());
                        Utils.convertVideoUrlsAndPlay(mActivity,videoStr);
                    }else
                        Utils.goToPicBrowser(AppContext.getContext(), largeUrls, 0, v);
                }
            });
        }
    }

    /**
     * Shows the first size cells of a nine-cell grid and then hides or blanks the rest by count.
     * Each cell opens the picture browser at its own index in largeUrls.
     */
    private void setMutilImageView(final GridLayout gridLayout, 
            ArrayList<String> urls, final ArrayList<String> largeUrls) {
        
        gridLayout.setVisibility(View.VISIBLE);
        int size = urls.size();

        for (int i = 0; i < size; i++) {
            final int position=i;
            // The grid must have at least size children, and at least nine for the hiding below;
            // getChildAt returns null past the end.
            StatusImageView iv=(StatusImageView)gridLayout.getChildAt(i);
            //先设置默认尺寸
            iv.setOriginalSize(50,50);

            iv.clearTagText();
            if(urls.get(i).contains(".gif")){
                iv.setGif(true);
            }else{
                iv.setGif(false);
            }
            // Cells are made visible here because a previous binding may have hidden them; the
            // switch below then hides cells from index size upward.
            iv.setVisibility(View.VISIBLE);

            ImageDownloader.getInstance().displayWeiboImage(mActivity, urls.get(i),iv);                

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.goToPicBrowser(AppContext.getContext(), largeUrls,position, v);
                }
            });
        }

        // 图片九宫格布局的排版
        if(size<9){
            // GONE removes a cell from the layout, while INVISIBLE keeps its space empty. For 9 or
            // more pictures nothing is hidden.
            switch (size) {
            case 1:
                for (int i = 8; i >0; i--) {
                    ((ImageView)gridLayout.getChildAt(i)).setVisibility(View.GONE);
                }
                break;
            case 2:
                // Two pictures: cells 2 through 8 are gone, leaving only cells 0 and 1.
                for (int i = 8; i >2; i--) {
                    ((ImageView)gridLayout.getChildAt(i)).setVisibility(View.GONE);
                }
                ((ImageView)gridLayout.getChildAt(2)).setVisibility(View.GONE);
                break;
            case 3:
                for (int i = 8; i >2; i--) {
                    ((ImageView)gridLayout.getChildAt(i)).setVisibility(View.GONE);
                }
                break;
            case 4:
                // Four pictures: cells 6 to 8 are gone, and 4 and 5 keep their space while empty,
                // so the fourth picture sits alone at index 3.
                for (int i = 8; i >5; i--) {
                    ((ImageView)gridLayout.getChildAt(i)).setVisibility(View.GONE);
                }
                ((ImageView)gridLayout.getChildAt(5)).setVisibility(View.INVISIBLE);
                ((ImageView)gridLayout.getChildAt(4)).setVisibility(View.INVISIBLE);
                break;
            case 5:
                for (int i = 8; i >5; i--) {
                    ((ImageView)gridLayout.getChildAt(i)).setVisibility(View.GONE);
                }
                ((ImageView)gridLayout.getChildAt(5)).setVisibility(View.INVISIBLE);
                break;
            case 6:
                for (int i = 8; i >5; i--) {
                    ((ImageView)gridLayout.getChildAt(i)).setVisibility(View.GONE);
                }
                break;
            case 7:
                // Seven pictures: cells 7 and 8 stay in the layout as blanks rather than being
                // removed.
                for (int i = 8; i >6; i--) {
                    ((ImageView)gridLayout.getChildAt(i)).setVisibility(View.INVISIBLE);
                }
                break;
            case 8:
                ((ImageView)gridLayout.getChildAt(8)).setVisibility(View.INVISIBLE);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Shows the stored address if there is one; otherwise it resolves the coordinates in the
     * background. With a geo object but neither address nor coordinates, the view's visibility is
     * left as it was.
     */
    void setGeoInfo(WeiboViewHolder holder,final StatusEntity entity){
        // The entity is stored as the view's tag so the background lookup can tell whether the row
        // has since been bound to a different status.
        holder.tvLocation.setTag(entity);
        if (entity.getGeo() != null) {
            if(StringUtil.isNotBlank(entity.getAddress())){
                holder.tvLocation.setText(entity.getAddress());
                holder.tvLocation.setVisibility(View.VISIBLE);
            }else if (entity.getGeo().getCoordinates() != null) {
                holder.tvLocation.setVisibility(View.VISIBLE);
                // The view is shown before the lookup finishes, with whatever text it already
                // held.
                MyAsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        initGeoAddress(holder.tvLocation,entity);
                    }
                });
            }
        } else {
            holder.tvLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Runs off the UI path. It sends a blocking request to the Baidu reverse-geocoding service
     * with the coordinate pair, unwraps the JSONP reply, caches the formatted address on the
     * entity and posts the text to the view.
     */
    private void initGeoAddress(final TextView tvAddress,final StatusEntity entity){
        // Coordinates are sent in array order, element 0 then element 1, separated by a comma.
        String conordinate=entity.getGeo().getCoordinates()[0]+","+
                entity.getGeo().getCoordinates()[1];
        String assessKey="YOUR_BAIDU_MAP_AK";
        String sign="YOUR_BAIDU_MAP_MCODE";
        String url="http://api.map.baidu.com/geocoder/v2/?callback=renderReverse&" +
                "output=json&pois=0&ak="+assessKey+"&mcode="+sign
                +"&location="+conordinate;
        String responseStr=null;
        try {
            // A failed request leaves responseStr null, so nothing below runs and the view keeps
            // its current text.
            responseStr=HttpUtils.doGet(url,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(StringUtil.isNotBlank(responseStr)){
            try{
                //renderReverse&&renderReverse({
                String renderStr="renderReverse&&renderReverse(";
                // The reply is JSONP. Removing the wrapper prefix and the final character turns
                // "renderReverse&&renderReverse({...})" into "{...}" for the JSONObject parser.
                if(responseStr.contains(renderStr)){
                    responseStr=responseStr.substring(responseStr.indexOf(renderStr)+renderStr.length(),responseStr.length()-1);
                }
                JSONObject jsonObject=new JSONObject(responseStr);
                JSONObject resultObj=jsonObject.optJSONObject("result");
                // A missing result object gives an empty address, which is shown as the
                // unknown-address string below.
                final String address=resultObj!=null?resultObj.optString("formatted_address"):"";
                // Caching the address, even when empty, on the entity means later bindings of this
                // status take the stored-address branch and skip the request.
                entity.setAddress(address);
                ((Activity)AppContext.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the row was recycled for another status while the request ran, the
                        // result is dropped so it is not written onto the wrong status.
                        if(tvAddress.getTag()!=entity){
                            return;
                        }
                        if(StringUtil.isNotBlank(address)){
                            tvAddress.setText(address);
                        }else{
                            tvAddress.setText(AppContext.getContext().getString(R.string.unkown_address));
                        }
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a blocking like or unlike request using the cookie and user agent stored with the
     * access token. The result is reported only through mHandler: like_oauth when a login is
     * needed, like_error with a message, or click_like on success.
     */
    private void attitudealDeal(final StatusEntity statusEntity,final boolean isLike){
        try{
            //赞赞赞
            String url =null;
            // isLike is the state before the tap: true sends the delete request, and false sends
            // the add request with the heart attitude.
            if(!isLike){
                url="https://m.weibo.cn/attitudesDeal/add";
            }else{
                url="https://m.weibo.cn/attitudesDeal/delete";
            }
            HashMap<String,String> params=new HashMap<String,String>();
            if(!isLike){
                params.put("id", statusEntity.getId());
                params.put("st","337c38");
                params.put("attitude","heart");
            }else{
                params.put("st", "337c38");
                params.put("id", statusEntity.getId());
            }
            Oauth2AccessToken accessToken=AccessTokenKeeper.readAccessToken(mActivity);
            String cookie=accessToken.getCookies();
            String ua=accessToken.getUserAgent();
            // The callback only acts on HTTP 302, which the code treats as a redirect to login and
            // reports as like_oauth.
            String responseStr=HttpUtils.attitudealDeal(url, params, cookie, ua, "https://m.weibo.cn/", new HttpUtils.HandleCallback() {
                @Override
                public void onFail(int responseCode, String response) {
                    if(responseCode==302){
                        //302重定向
                        Message msg= Message.obtain(mHandler,like_oauth,statusEntity);
                        mHandler.sendMessage(msg);
                    }
                }
            });
            if(StringUtil.isNotBlank(responseStr)){
                JSONObject obj=null;
                try{
                    obj=new JSONObject(responseStr);
                }catch (JSONException e){
                    e.printStackTrace();
                    Object[] args={statusEntity,responseStr};
                    Message msg1 =Message.obtain(mHandler, like_error,args);
                    mHandler.sendMessage(msg1);
                }
                if(obj!=null) {
                    // Login is required when ok is -100 or the message is the "please log in
                    // first" text. Success needs both the "succ" message and ok equal to 1;
                    // anything else is reported as an error.
                    int ok=obj.optInt("ok");
                    String resultMsg=obj.optString("msg");
                    //-100 未登录
                    if(ok==-100||resultMsg.equals("请先登录")){
                        Message msg1=Message.obtain(mHandler,like_oauth,statusEntity);
                        mHandler.sendMessage(msg1);
                    }else if(resultMsg.equals("succ")&&ok==1){
                        //缓存到数据库中去
                        StatusTable.updateWeibo(AppContext.getContext(),statusEntity);

                        Message msg1 =Message.obtain(mHandler, click_like,statusEntity);
                        mHandler.sendMessage(msg1);
                    }else{
                        Object [] args={statusEntity,resultMsg};
                        Message msg1 =Message.obtain(mHandler, like_error,args);
                        mHandler.sendMessage(msg1);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // An exception anywhere, such as a missing stored token, ends the like attempt with no
            // message posted, so the flag is cleared here.
            isDoingLike=false;
        }
    }

    /**
     * Holds the entity and holder it was built for. A tap only shows the vote-error message
     * through the activity; it does not send a request.
     */
    private class ClickLikeIconListener implements View.OnClickListener{
        private StatusEntity entity;
        private WeiboViewHolder holder;
        ClickLikeIconListener(StatusEntity entity,WeiboViewHolder holder){
            this.entity=entity;
            this.holder=holder;
        }

        @Override
        public void onClick(View v) {
            mActivity.showMsg(mActivity.getString(R.string.vote_error));
        }
    }

    /**
     * Looks up every row view once, when the holder is created. Image sizes are fixed from
     * isThumbnail as it is at that moment, so holders built after the flag changes are sized
     * differently.
     */
    class WeiboViewHolder extends RecyclerView.ViewHolder {
        int position;
        View card;
        StatusImageView ivUserAvatar;
        TextView tvUsername;
        TextView tvStatusTime;
        TextView tvSource;
        ImageView ivSource;
        TextView tvStatusContent;
        StatusImageView ivStatusImage;
        GridLayout statusImageGridLayout;
        ImageView ivNoPhotoStatus;
        TextView tvLocation;

        TextView tvForwardContent;
        StatusImageView ivForwardImage;
        View forwardLayout;
        GridLayout forwardImageGridLayout;

        TextView tvForward;
        TextView tvComment;
        TextView tvRepostComment;
        TextView tvVote;
        ImageButton ibMore;
        ImageView ivLikeIcon;
        ImageView ivLikeEmptyIcon;

        WeiboViewHolder(View itemView) {
            super(itemView);

            card=itemView.findViewById(R.id.status_item_content);
            //微博主
            ivUserAvatar = (StatusImageView) itemView.findViewById(R.id.item_useravatar);
            tvUsername = (TextView) itemView.findViewById(R.id.item_username);
            tvStatusTime = (TextView) itemView.findViewById(R.id.item_statustime);
            tvSource = (TextView) itemView.findViewById(R.id.item_source);
            ivSource = (ImageView) itemView.findViewById(R.id.item_source_img);

            tvStatusContent = (TextView) itemView.findViewById(R.id.item_statuscontent);
            ivStatusImage = (StatusImageView) itemView.findViewById(R.id.item_statusimage);
            statusImageGridLayout = (GridLayout) itemView.findViewById(R.id.mutil_pic_gridlayout);

            ivNoPhotoStatus = (ImageView) itemView.findViewById(R.id.item_image_nophoto);

            tvLocation = (TextView) itemView.findViewById(R.id.item_locate_view);
            
            // 转发微博
            tvForwardContent = (TextView) itemView.findViewById(R.id.item_forward_content);

            ivForwardImage = (StatusImageView) itemView.findViewById(R.id.item_forwardimage);
            forwardLayout = itemView.findViewById(R.id.item_forward_layout);
            forwardImageGridLayout = (GridLayout) itemView.findViewById(R.id.forward_mutil_pic_gridlayout);

            // 评论转发赞
            tvForward = (TextView) itemView.findViewById(R.id.item_forward);
            tvComment = (TextView) itemView.findViewById(R.id.item_comment);
            tvRepostComment = (TextView) itemView.findViewById(R.id.item_forward_comment);

            tvVote = (TextView) itemView.findViewById(R.id.item_vote);
            ibMore = (ImageButton) itemView.findViewById(R.id.item_more);
            ivLikeIcon = (ImageView) itemView.findViewById(R.id.item_vote_icon);
            ivLikeEmptyIcon=(ImageView)itemView.findViewById(R.id.item_vote_icon_empty);
            // The Halloween like icons are used only when the Halloween flag and night mode are
            // both on.
            if(AppContext.isHalloween&&SharedPreferencesUtil.newInstance(AppContext.getContext())
                    .getNightMode()){
                ivLikeIcon.setImageResource(R.drawable.ic_like_full_halloween);
                ivLikeEmptyIcon.setImageResource(R.drawable.ic_like_empty_halloween);
            }
            // Thumbnail mode fixes the single-image width at 160dp; otherwise the height is fixed,
            // at 240dp for the status image and 220dp for the forwarded image.
            if(isThumbnail){
                ivStatusImage.getLayoutParams().width= Utils.dip2px(160);
                ivForwardImage.getLayoutParams().width= Utils.dip2px(160);
            }else{
                ivStatusImage.getLayoutParams().height= Utils.dip2px(240);
                ivForwardImage.getLayoutParams().height= Utils.dip2px(220);
            }
        }
    }
}
