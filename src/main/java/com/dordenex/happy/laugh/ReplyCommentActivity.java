/*
 * Composes either a comment on a post or a reply to an existing comment. It reuses the new-post
 * layout, hiding the location and photo buttons. onCreate fills its state from one of two sources:
 * a DraftEntity passed in by the caller, loaded through initDraft, or the cid, id, username and
 * content extras. A non-zero cid selects a reply; otherwise a non-zero id selects a plain comment.
 * send() packs the trimmed text, and an optional repost text, into a SendEntity, hands it to
 * SendService and finishes. Leaving with non-blank text asks whether to save a draft, and the
 * emotion panel and soft keyboard take turns by switching the container's layout height.
 */
package com.dordenex.happy.laugh;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordenex.happy.laugh.db.DraftTable;
import com.dordenex.happy.laugh.db.entity.DraftEntity;
import com.dordenex.happy.laugh.db.entity.SendEntity;
import com.dordenex.ui.widget.EmotionView;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.EmotionUtility;
import com.dordenex.utils.KeyboardChangeListener;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

/**
 * reply comment.
 * 回复评论
 *
 */
public class ReplyCommentActivity extends BasicActivity implements BasicUIEvent {

    /**
     * Request code given to showChoseMes for the save-draft question; sysMesPositiveButtonEvent
     * and sysMesNegativeButtonEvent act only when they receive this value.
     */
    private final int save_draft = 65555;

    /**
     * Request code for the friend picker; onActivityResult inserts the returned name only for this
     * code and RESULT_OK.
     */
    private final int activity_reuslt_choose_friend = 104;
    private RelativeLayout container;
    // remaining text count.
    private TextView tvTextCount;
    /**
     * Length of the current text as measured by Utils.getStringLength, refreshed by the text
     * watcher and read by send() to refuse over-long text.
     */
    private int textCount;
    /**
     * Theme text color from R.attr.text_color, put back on the counter whenever the text fits
     * within the limit again.
     */
    private int textColor;
    /**
     * Limit shown by the counter and used to decide whether a plain comment's repost can carry the
     * target text.
     */
    private int maxLength = 140;

    private EditText contentEdit;
    private CheckBox cbOther;

    private EmotionView emotionView;
    /**
     * Id of the comment being replied to; 0 means no reply target, and then id decides whether a
     * plain comment is sent.
     */
    private long cid;
    /**
     * Id of the post, sent as the id parameter in both request kinds and stored in drafts as the
     * weibo id.
     */
    private long id;
    /**
     * Target text supplied through the intent; shown as the hint for replies and appended after
     * "//" in built repost texts. Stays null when the screen opens from a draft.
     */
    private String content;
    /**
     * Repost text attached to the request or draft; once set, for example by a draft, send()
     * reuses it for replies instead of rebuilding it.
     */
    private String repostContent;
    private String username;
    private DraftEntity draftEntity;
    private ImageButton chooseEmotion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because the findViewById calls right after it expect this
        // layout to be in place.
        layout = R.layout.activity_new_card;
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
        contentEdit = (EditText) findViewById(R.id.new_edit);
        ImageButton chooseAddress = (ImageButton) findViewById(R.id.new_locate);
        ImageButton chooseFriend = (ImageButton) findViewById(R.id.new_friend);
        ImageButton choosePhoto = (ImageButton) findViewById(R.id.new_take_photo);
        tvTextCount = (TextView) findViewById(R.id.text_count);
        chooseEmotion = (ImageButton) findViewById(R.id.new_emotion);
        ((TextView)findViewById(R.id.item_address_content)).setVisibility(View.GONE);
        cbOther = (CheckBox) findViewById(R.id.new_other);
        cbOther.setVisibility(View.VISIBLE);
        cbOther.setText(getString(R.string.new_other_forward));
        // text color
        int[] attrs = new int[] {R.attr.text_color};
        TypedArray ta = obtainStyledAttributes(attrs);
        // The literal 430 is only the fallback when the theme does not define the attribute.
        textColor = ta.getColor(0, 430);
        ta.recycle();

        ImageButton sendBtn = (ImageButton) findViewById(R.id.new_send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        emotionView = (EmotionView) findViewById(R.id.emotionView);
        emotionView.setEditText(this, (RelativeLayout) findViewById(R.id.new_layout), contentEdit);
        container = (RelativeLayout) findViewById(R.id.container);

        chooseAddress.setVisibility(View.GONE);
        choosePhoto.setVisibility(View.GONE);

        // Theme type 1 gives the send bar a half-transparent background, the same type that
        // initCustomStatusView makes fully transparent.
        if(spUtil.getThemeTypePreference() == 1){
            findViewById(R.id.send_layout).setBackgroundColor(getResources().getColor(R.color.half_transparent));
        }
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Recounted from the whole text on every change. With maxLength 140, a count of
                // 150 shows text_tips1 + "10" + text_tips2 in red, while a count of 100 shows "40"
                // in the theme color.
                Editable editable = contentEdit.getText();
                textCount = Utils.getStringLength(editable.toString());
                if (textCount > maxLength) {
                    tvTextCount.setText(getString(R.string.text_tips1)+(textCount - maxLength)+getString(R.string.text_tips2));
                    tvTextCount.setTextColor(Color.RED);
                } else {
                    tvTextCount.setText(""+(maxLength-textCount));
                    tvTextCount.setTextColor(textColor);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // click edit text
        // 单击编辑框
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field closes an open emotion panel and brings the keyboard back.
                hideEmotion(true);
            }
        });

        chooseFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReplyCommentActivity.this, SearchFriendActivity.class);
                // The picked name comes back through onActivityResult and is inserted at the
                // cursor.
                startActivityForResult(intent, activity_reuslt_choose_friend);
            }
        });
        chooseEmotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示、隐藏表情
                if (emotionView.isShown()) {
                    hideEmotion(true);
                } else {
                    showEmotion(EmotionUtility.isKeyBoardShow(ReplyCommentActivity.this));
                }
            }
        });

        // 表情面板与键盘高度同步
        KeyboardChangeListener keyboardChangeListener = new KeyboardChangeListener(this);
        keyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                // Hide events and zero heights are skipped so the panel keeps the last real
                // keyboard height.
                if (isShow && emotionView != null && 0 != keyboardHeight){
                    emotionView.setKeyboardHeight(keyboardHeight);
                }
            }
        });
        // load data from draft.
        // 草稿
        if(getIntent().getSerializableExtra("draft") != null){
            // A draft extra wins over the plain extras: cid, id and repost come from the draft,
            // and username and content are never set on this path.
            draftEntity = (DraftEntity) getIntent().getSerializableExtra("draft");
            if(draftEntity != null){
                initDraft();
            }
        }else{
            // Missing extras fall back to 0 or null, which the title logic below and send() treat
            // as no target.
            cid = getIntent().getExtras().getLong("cid");
            id = getIntent().getExtras().getLong("id");
            username = getIntent().getExtras().getString("username");
            content = getIntent().getExtras().getString("content");
        }

        // With both cid and id at 0 the default title stays; a reply also gets "item_reply +
        // content" as the hint when content is not blank.
        if(cid==0){
            if(id!=0){
                setTitle(getString(R.string.comment_weibo));
            }
        }else{
            setTitle(getString(R.string.reply_weibo));
            if(StringUtil.isNotBlank(content)){
                contentEdit.setHint(getString(R.string.item_reply)+content);
            }
        }
    }

    @Override
    protected void initCustomStatusView() {
        // Night mode replaces the theme color with dark_theme before any branch below uses it.
        int colorPrimary = spUtil.getThemeColorPreference();
        if (spUtil.getNightMode())
            colorPrimary = getResources().getColor(R.color.dark_theme);
        // Theme type 1 makes the status bar transparent; other types tint it with the primary
        // color, through SystemBarTintManager on KitKat or the window on API 21 and later.
        if(spUtil.getThemeTypePreference() == 1){
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintColor(Color.TRANSPARENT);
            }else if(android.os.Build.VERSION.SDK_INT >= 21){
                getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            }
        } else{
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintColor(colorPrimary);
            } else if(android.os.Build.VERSION.SDK_INT >= 21){
                if(Utils.isMIUI(this)){
                    // On MIUI the window is laid out fullscreen under the status bar. The content
                    // view is moved into a new FrameLayout, and a status-bar-height view added at
                    // its top carries the color instead.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
                    ViewGroup contentParent = (ViewGroup) content.getParent();
                    // The content view must leave its old parent before newContentLayout can take
                    // it, since a view can have only one parent.
                    contentParent.removeView(content);
                    FrameLayout newContentLayout = new FrameLayout(this);
                    ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();
                    content.setPadding(0,0,0,0);
                    newContentLayout.addView(content,contentLayoutParams);
                    View statusView = new View(this);
                    statusView.setId(R.id.statusView);
                    if(spUtil.getNightMode()){
                        colorPrimary = getResources().getColor(R.color.dark_theme);
                    }
                    if(spUtil.getThemeTypePreference() == 1){
                        statusView.setBackgroundColor(Color.TRANSPARENT);
                    }else{
                        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
                            statusView.setBackgroundColor(colorPrimary);
                        } else {
                            statusView.setBackgroundColor(Utils.getPrimaryColor(this, colorPrimary));
                        }
                    }
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mStatusHeight);
                    layoutParams.gravity = Gravity.TOP;
                    newContentLayout.addView(statusView,layoutParams);
                    FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    contentParent.addView(newContentLayout,fullLayoutParams);
                }else{
                    getWindow().setStatusBarColor(Utils.getPrimaryColor(this, colorPrimary));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the panel without raising the keyboard and keeps the soft input hidden while the
        // screen is away.
        hideEmotion(false);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // 初始化表情
    private void initEmotionValue() {
        // Rewraps the current text as a SpannableString, lets StatusTextUtil.addEmotions process
        // it, and writes it back. It runs after each programmatic setText so that loaded or
        // inserted text is handled like typed text.
        SpannableString value = SpannableString.valueOf(contentEdit.getText());
        StatusTextUtil.addEmotions(value);
        contentEdit.setText(value);
    }

    /**
     * load data from draft entity
     * 从草稿或其他地方加载数据
     */
    private void initDraft(){
        // Setting the text fires the watcher, so textCount and the counter are correct before any
        // send.
        contentEdit.setText(draftEntity.getContent());
        // init emotion
        // 初始化表情
        initEmotionValue();

        // Only non-zero draft ids overwrite the fields.
        if(draftEntity.getWeiboId()!=0){
            id = draftEntity.getWeiboId();
        }
        if(draftEntity.getCid() != 0){
            cid = draftEntity.getCid();
        }
        // A stored repost text ticks the checkbox and is later sent unchanged for replies.
        if(StringUtil.isNotBlank(draftEntity.getRepost())){
            repostContent = draftEntity.getRepost();
            cbOther.setChecked(true);
        }
        // delete
        DraftTable dt = new DraftTable(this);
        // The draft row is deleted as soon as it is loaded; leaving again with text offers to save
        // a fresh one.
        dt.delete(draftEntity);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same rule as back: blank text closes at once, otherwise the save-draft question
                // decides.
                if(StringUtil.isNotBlank(contentEdit.getText().toString().trim())){
                    showChoseMes(getString(R.string.save_draf_confirm),save_draft);
                }else{
                    finish();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * send comment.
     * 发送评论
     */
    private void send() {
        // Refuses counts over 140 and text that trims to empty, each with its own message; only
        // valid text closes the input, builds the request and leaves.
        if(textCount > 140){
            showMsg(getString(R.string.text_tips3));
        }
        else if(contentEdit.getText().toString().trim().equals("")){
            showMsg(getString(R.string.text_tips4));
        }
        else{
            hideEmotion(false);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            SendEntity sendEntity = new SendEntity();
            if(cid!=0){
                // reply comment
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                // Reply request: without_mention is fixed at "0" and comment_ori mirrors the
                // checkbox.
                paramsMap.put("id", String.valueOf(id));
                paramsMap.put("cid", String.valueOf(cid));
                paramsMap.put("comment", contentEdit.getText().toString().trim());
                paramsMap.put("without_mention", "0");
                paramsMap.put("comment_ori", cbOther.isChecked() ? "1" : "0");
                sendEntity.setParamsMap(paramsMap);
                sendEntity.setUrl("https://api.weibo.com/2/comments/reply.json");
                // A repost is attached when the box is ticked or a draft supplied one, even if the
                // box was unticked later.
                if(cbOther.isChecked()||StringUtil.isNotBlank(repostContent)){
                    if(StringUtil.isBlank(repostContent)){
                        // Format: item_reply + "@" + username + ":" + text + "//" + content, e.g.
                        // item_reply + "@bob:ok//hi" for username "bob", text "ok" and content
                        // "hi". Without a username only the user's text is reposted.
                        if(StringUtil.isNotBlank(username)){
                            repostContent = getString(R.string.item_reply)+"@"+username+":"+contentEdit.getText().toString().trim()+"//"+content;
                        }else{
                            repostContent = contentEdit.getText().toString().trim();
                        }
                    }
                    sendEntity.setRepost(repostContent);
                }
            }else{
                if(id!=0){
                    // comment
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    // Plain comment request, sent only when id is non-zero.
                    paramsMap.put("id", String.valueOf(id));
                    paramsMap.put("comment",contentEdit.getText().toString().trim());
                    paramsMap.put("comment_ori",cbOther.isChecked()?"1":"0");
                    sendEntity.setParamsMap(paramsMap);
                    sendEntity.setUrl("https://api.weibo.com/2/comments/create.json");
                    if(cbOther.isChecked()){
                        if(StringUtil.isNotBlank(content)){
                            // Text "ok" with content "hi" gives "ok//hi"; if that measures over
                            // maxLength, only "ok" is reposted.
                            repostContent = contentEdit.getText().toString().trim()+"//"+content;
                            if(Utils.getStringLength(repostContent) > maxLength){
                                repostContent = contentEdit.getText().toString().trim();
                            }
                        }else{
                            repostContent = contentEdit.getText().toString().trim();
                        }
                        sendEntity.setRepost(repostContent);
                    }
                }
            }
            // The entity travels to SendService as the "send" extra, and the service does the
            // sending after this screen has finished.
            Intent intent = new Intent(ReplyCommentActivity.this, SendService.class);
            intent.putExtra("send", sendEntity);
            startService(intent);
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == activity_reuslt_choose_friend && data != null) {
                // Inserts at the cursor: "hi " with the cursor at 3 and friend "@bob " becomes "hi
                // @bob ", and the cursor moves to 3 + 5 = 8, just past the insertion.
                String friend = data.getStringExtra("friend");
                if (StringUtil.isNotBlank(friend)){
                    String ori = contentEdit.getText().toString();
                    int index =contentEdit.getSelectionStart();
                    StringBuilder stringBuilder = new StringBuilder(ori);
                    stringBuilder.insert(index,friend);
                    contentEdit.setText(stringBuilder.toString());
                    initEmotionValue();
                    contentEdit.setSelection(index+friend.length() );
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A back press with the panel open only closes the panel; the next one asks about the
        // draft if text remains.
        if (emotionView.isShown()) {
            hideEmotion(false);
        } else {
            unlockContainerHeightDelayed();
            if(StringUtil.isNotBlank(contentEdit.getText().toString().trim())){
                showChoseMes(getString(R.string.save_draf_confirm),save_draft);
            }else{
                super.onBackPressed();
            }
        }
    }

    /**
     * save to draft.
     * 保存为草稿
     */
    private void saveToDraft(){
        // Any exception while saving is printed and swallowed, so the positive button still
        // finishes the screen.
        try {
            DraftEntity draft = new DraftEntity();
            draft.setContent(contentEdit.getText().toString().trim());
            draft.setWeiboId(id);
            draft.setCid(cid);
            draft.setType(1);
            if(cbOther.isChecked()){
                // A reply repost is rebuilt from the current text when the username is known, and
                // a repost loaded from a draft is kept; otherwise the user's text is stored.
                if(cid == 0){
                    // For plain comments the stored repost is simply the current text.
                    repostContent = contentEdit.getText().toString().trim();
                }else if(StringUtil.isNotBlank(username)){
                    repostContent = getString(R.string.item_reply)+"@"+username+":"+contentEdit.getText().toString().trim()+"//"+content;
                }else if(StringUtil.isBlank(repostContent)){
                    repostContent = contentEdit.getText().toString().trim();
                }
                draft.setRepost(repostContent);
            }
            DraftTable dt = new DraftTable(this);
            dt.save(draft);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sysMesPositiveButtonEvent(int what) {
        // Both buttons close the screen for this question; only the positive one saves first.
        if (what==save_draft) {
            saveToDraft();
            finish();
        }
    }

    @Override
    public void sysMesNegativeButtonEvent(int what) {
        if (what==save_draft) {
            finish();
        }
    }

    //显示表情面板 and 隐藏键盘
    private void showEmotion(boolean showAnimation) {
        // Swaps the icon to the keyboard, shows the panel and sets the container height to
        // EmotionUtility.getAppContentHeight.
        chooseEmotion.setImageResource(R.drawable.ic_keyboard_drak);
        emotionView.show(this, showAnimation);
        lockContainerHeight(EmotionUtility.getAppContentHeight(this));
    }

    //隐藏表情面板 and 显示键盘
    public void hideEmotion(boolean showKeyBoard) {
        // The icon is always reset, but the panel steps run only while the panel is shown. With
        // showKeyBoard, the container height is set to the panel's top, the panel hides before the
        // keyboard is requested, and then the height is reset.
        chooseEmotion.setImageResource(R.drawable.ic_emoticon_dark);
        if (emotionView.isShown()) {
            if (showKeyBoard) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                layoutParams.height = emotionView.getTop();
                //先隐藏表情，才能正常显示软键盘
                emotionView.hide(this);
                EmotionUtility.showKeyBoard(contentEdit);
                unlockContainerHeightDelayed();
            } else {
                emotionView.hide(this);
                unlockContainerHeightDelayed();
            }
        }
    }


    private void lockContainerHeight(int paramInt) {
        // Changes the container's LayoutParams height in place without calling requestLayout, so
        // the new height is picked up at the next layout pass.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.height = paramInt;
    }

    public void unlockContainerHeightDelayed() {
        // Sets the container height to EmotionUtility.getAppHeight straight away; onBackPressed
        // also calls it before the draft question.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.height = EmotionUtility.getAppHeight(this);
    }
}
