/*
 * Builds and submits a short post from one screen: a new status, a repost when the intent's "id"
 * extra (or a restored draft) is nonzero, text and images shared from other apps, a prefilled
 * feedback or share message, or a reopened draft. onCreate loads the user's groups on a background
 * thread, wires the widgets in initWidget, then applies shared data, draft data and repost mode in
 * that order, each later step overwriting the text of the earlier one. Photos live in the pic
 * list, which initPicture keeps ending in one empty-path placeholder while there are fewer than
 * nine entries. Location, visibility and group choices arrive through handleMessage,
 * onActivityResult and the options menu and are held in fields that send and saveToDraft both
 * read. send packs them into a SendEntity for SendService and finishes without waiting for the
 * upload.
 */
package com.dordenex.happy.laugh;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordenex.happy.laugh.db.DraftTable;
import com.dordenex.happy.laugh.db.UserGroupTable;
import com.dordenex.happy.laugh.db.entity.DraftEntity;
import com.dordenex.happy.laugh.db.entity.MutilPhotoEntity;
import com.dordenex.happy.laugh.db.entity.SendEntity;
import com.dordenex.happy.laugh.db.entity.UserGroupEntity;
import com.dordenex.ui.widget.EmotionView;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.adapter.PhotoRecyclerAdapter;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.EmotionUtility;
import com.dordenex.utils.KeyboardChangeListener;
import com.dordenex.utils.LocationUtil;
import com.dordenex.utils.PhotoItem;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.utils.permission.PermissionListener;
import com.dordenex.utils.permission.PermissionUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发微博
 */
public class NewActivity extends BasicActivity implements Handler.Callback{
    private EditText contentEdit;
    private ImageButton chooseAddress, chooseFriend, choosePhoto, chooseEmotion, chooseTrend;

    private AlertDialog dialog;

    private RelativeLayout container;

    private CheckBox cbOther; // 评论原微博
    private DraftEntity draftEntity;

    private TextView tvAddressContent, tvTextCount;
    private LocationUtil locationUtil;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; each
     * picker flow needs its own value so its result is routed to the right branch.
     */
    private final int activity_result_camara = 101;
    private final int activity_result_pick = 102;
    private final int activity_reuslt_choose_friend = 104;
    private final int activity_result_choose_location = 105;
    private final int activity_result_choose_multi_photo = 106;
    /**
     * save_draft and menu_long serve both as menu item ids and as the type code passed to
     * showChoseMes and echoed back to the sysMes callbacks. Group submenu items use their list
     * index as id, so these values must stay clear of 0..groups.size()-1.
     */
    private final int save_draft = 65555;
    private final int menu_long = 65556;
    private final int menu_all = 65557;
    private final int menu_group = 65560;
    /**
     * Message code that handleMessage answers by showing the photo-source dialog again, or by
     * building it when none exists yet.
     */
    private final int CHOOSE_IMAGE_DIALOG = 107;
    /**
     * "0.0" is the no-location value: tapping the address label or picking a place without
     * coordinates resets both fields to it. It is not blank, so send still puts lat and long into
     * the parameters.
     */
    private String lat = "0.0", lon = "0.0";
    private String address;
    /**
     * visible is sent as the "visible" parameter: 0 after "all people visible" is chosen and 3
     * after the group submenu is opened. textColor is the theme colour restored on the counter
     * once the count drops back within maxLength.
     */
    private int visible = 0, textColor;
    /**
     * Index into groups of the chosen submenu item, taken from the item id. It stays -1 until a
     * group is picked, and then send omits list_id.
     */
    private int groupsItem = -1;
    /**
     * Nonzero means repost of that post id; it comes from the "id" extra or from a draft's weiboId
     * and switches the screen, the menu and send into repost mode.
     */
    private long id;
    /**
     * MediaStore row created just before the camera is launched; the camera writes into it and
     * onActivityResult resolves it to a file path.
     */
    private Uri imageFileUri = null;
    /**
     * Set when the ACTION_OPEN_DOCUMENT picker is missing and the ACTION_PICK fallback was
     * launched, so the result is resolved with the pre-KitKat path lookup even on newer devices.
     */
    private boolean isPickFromApiBelow18;
    /**
     * Filled by the background thread started in onCreate; while it is still null, setMenu leaves
     * the group submenu out.
     */
    private List<UserGroupEntity> groups;
    /**
     * Limit compared against Utils.getStringLength of the text, both in the counter colour and in
     * send, which refuses to post above it.
     */
    private int maxLength = 140;
    private int textCount;
    /**
     * Horizontal photo strip inside mPhotoLayout; initPicture hides the layout when there is
     * nothing to show.
     */
    private HotFixRecyclerView preView;
    private LinearLayout mPhotoLayout;
    /**
     * Ordered photo list shared by the strip, the pickers, send and saveToDraft; an entry with an
     * empty path is the trailing placeholder managed by initPicture.
     */
    private ArrayList<PhotoItem> pic;
    private LinearLayoutManager mLayoutManager;
    private EmotionView emotionView;
    /**
     * Static and reassigned by each new instance; it is the handler handed to LocationUtil, whose
     * results come back through handleMessage.
     */
    public static Handler mHandler;
    private PermissionUtils mPermissionUtils;
    private PhotoRecyclerAdapter mAdapter;

    /**
     * Kept from onCreateOptionsMenu so setMenu can clear and rebuild the same menu.
     */
    private Menu menu;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        layout = R.layout.activity_new_card;
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // Created with this activity as its callback, so every message sent to it, including
        // location results, is handled by handleMessage on the main thread.
        mHandler = new Handler(NewActivity.this);
        id = getIntent().getLongExtra("id", 0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
        setTitle(getString(R.string.newweibo));

        textColor = Utils.getColorByAttr(this, R.attr.text_color);

        // 获取分组信息
        new Thread() {
            public void run() {
                try {
                    UserGroupTable userGroupTable = new UserGroupTable(NewActivity.this);
                    groups = userGroupTable.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // Must run before shareAction, initDraft and the repost block, which all write into
        // contentEdit, pic and the buttons that are looked up here.
        initWidget();

        shareAction();

        // 草稿信息
        if (getIntent().getSerializableExtra("draft") != null) {
            draftEntity = (DraftEntity) getIntent().getSerializableExtra("draft");
            if (draftEntity != null) {
                initDraft();
            }
        }

        // Repost mode hides the topic, location and photo buttons and the strip, shows the "also
        // comment" checkbox, and keeps any passed-in text with the cursor at the start.
        if (id != 0) {// 转发
            if (getIntent().getStringExtra("content") != null) {
				contentEdit.setText(getIntent().getStringExtra("content"));
				
				Utils.setEditSelection(contentEdit, 0);
			}
            chooseTrend.setVisibility(View.GONE);
            chooseAddress.setVisibility(View.GONE);
            choosePhoto.setVisibility(View.GONE);
            preView.setVisibility(View.GONE);
            cbOther.setVisibility(View.VISIBLE);
            cbOther.setText(getString(R.string.new_other_comment));
            setTitle(getString(R.string.repostweibo));
        } else {
            cbOther.setVisibility(View.GONE);
            // The share and feedback prefills only apply to new posts, never to reposts.
            share();
        }

        // Created after initWidget; the location button's listener only reaches it at click time,
        // so the order still works.
        locationUtil = new LocationUtil(this, mHandler);

        mPermissionUtils = new PermissionUtils(this);
	}

    /**
     * Colours the status bar. Theme type 1 makes it transparent. Otherwise KitKat gets a tinted
     * bar from SystemBarTintManager, and Lollipop and later get the primary colour. On MIUI,
     * content is instead rewrapped in a FrameLayout under a coloured view of the status-bar
     * height.
     */
    @Override
    protected void initCustomStatusView() {
        int mStatusColor = spUtil.getThemeColorPreference();
        // Night mode overrides the chosen theme colour with the dark theme colour before any
        // branch uses it.
        if (spUtil.getNightMode()) {
            mStatusColor = getResources().getColor(R.color.dark_theme);
        }
        if (spUtil.getThemeTypePreference() == 1) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                SystemBarTintManager mTintManager = new SystemBarTintManager(this);
                mTintManager.setStatusBarTintEnabled(true);
                mTintManager.setStatusBarTintColor(0);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            }
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                SystemBarTintManager mTintManager = new SystemBarTintManager(this);
                mTintManager.setStatusBarTintEnabled(true);
                mTintManager.setStatusBarTintColor(mStatusColor);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Utils.isMIUI(this)) {
                    // Lets the layout extend under the status bar; the strip view added below then
                    // fills that area with the chosen colour.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
                    ViewGroup parent = (ViewGroup) content.getParent();
                    // The content view is detached and re-added inside a new FrameLayout, keeping
                    // its layout params, with its padding cleared and the status strip stacked on
                    // top at Gravity.TOP.
                    parent.removeView(content);
                    FrameLayout newContentLayout = new FrameLayout(this);
                    ViewGroup.LayoutParams contentParams = content.getLayoutParams();
                    content.setPadding(0,0,0,0);
                    newContentLayout.addView(content, contentParams);
                    View statusView = new View(this);
                    statusView.setId(R.id.statusView);
                    if (spUtil.getNightMode()) {
                        mStatusColor = getResources().getColor(R.color.dark_theme);
                    }
                    if (spUtil.getThemeTypePreference() == 1) {
                        statusView.setBackgroundColor(Color.TRANSPARENT);
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        statusView.setBackgroundColor(mStatusColor);
                    } else {
                        statusView.setBackgroundColor(Utils.getPrimaryColor(this, mStatusColor));
                    }
                    FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mStatusHeight);
                    statusParams.gravity = Gravity.TOP;
                    newContentLayout.addView(statusView, statusParams);
                    FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    parent.addView(newContentLayout, contentLayoutParams);
                } else {
                    getWindow().setStatusBarColor(Utils.getPrimaryColor(this, mStatusColor));
                }
            }
        }
    }

    /**
     * 分享
     */
    private void share() {
        try {
            if (getIntent().getBooleanExtra("share", false)) {
                setTitle(getString(R.string.share_friend));

                String share = getString(R.string.share_title) + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + getString(R.string.share_content) + getString(R.string.download_url);
                contentEdit.setText(share);
            } else if (getIntent().getBooleanExtra("feedback", false)) { // 反馈
                setTitle(getString(R.string.setting_feedback));
                try {
                    contentEdit.setText("#Smooth" + getString(R.string.setting_feedback) + "# @maker_one @maker_two " + android.os.Build.MODEL + ";" + android.os.Build.VERSION.RELEASE + ";" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chooseAddress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取分享过来的数据
     */
    private void shareAction() {
        try {
            if (getIntent().getAction() != null && (getIntent().getAction().equals(android.content.Intent.ACTION_SEND) ||
                    getIntent().getAction().equals(android.content.Intent.ACTION_SEND_MULTIPLE))) {
                getSupportActionBar().setTitle(getString(R.string.share_friend));

                if (Build.VERSION.SDK_INT >= 16) {
                    ClipData clipData = getIntent().getClipData();
                    if (clipData != null) {
                        try {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                if (item.getText() != null) {
                                    if (StringUtil.isNotBlank(item.getText().toString()))
                                        contentEdit.append(item.getText());
                                }
                                if (item.getUri() != null) {
                                    if (pic == null) pic = new ArrayList<PhotoItem>();
                                    String picUrl = Utils.getPicPathFromUri(item.getUri(), NewActivity.this);
                                    if (StringUtil.isNotBlank(picUrl)) {
                                        PhotoItem photoItem = new PhotoItem(picUrl, 1);
                                        pic.add(photoItem);
                                    }
                                    // An image with no accompanying text gets the default
                                    // share-photos caption, so the post is not empty when send
                                    // checks it.
                                    if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                                        contentEdit.setText(getString(R.string.share_photos));
                                        Utils.setEditSelection(contentEdit, contentEdit.getText().toString().length());
                                    }
                                    // Called after each image so the placeholder is moved back to
                                    // the end every time, not only once at the end of the loop.
                                    initPicture(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    String intentTitle = getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
                    if ("text/plain".equals(getIntent().getType())) {
                        if (!TextUtils.isEmpty(intentTitle)) {
                            contentEdit.setText(intentTitle);
                            Utils.setEditSelection(contentEdit, contentEdit.getText().toString().length());
                        }
                    } else if (getIntent().getType().startsWith("image/")) {
                        if (!TextUtils.isEmpty(intentTitle)) {
                            contentEdit.setText(intentTitle);
                            contentEdit.setSelection(contentEdit.getText().toString().length());
                        }
                        Uri imageUri = (Uri) getIntent().getParcelableExtra(android.content.Intent.EXTRA_STREAM);
                        if (imageUri != null) {
                            if (pic == null) pic = new ArrayList<PhotoItem>();
                            String picUrl = Utils.getPicPathFromUri(imageUri, NewActivity.this);
                            if (StringUtil.isNotBlank(picUrl)) {
                                PhotoItem photoItem = new PhotoItem(picUrl, 1);
                                pic.add(photoItem);
                            }
                            if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                                contentEdit.setText("分享照片");
                                Utils.setEditSelection(contentEdit, contentEdit.getText().toString().length());
                            }
                            initPicture(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化草稿数据
     */
    private void initDraft() {
        contentEdit.setText(draftEntity.getContent());
        initEmotionValue();
        if (StringUtil.isNotBlank(draftEntity.getAddress())) {
            tvAddressContent.setVisibility(View.VISIBLE);
            address = draftEntity.getAddress();
            tvAddressContent.setText(address);
        }
        if (draftEntity.getWeiboId() != 0)
            id = draftEntity.getWeiboId();
        lat = draftEntity.getLat();
        lon = draftEntity.getLon();
        if (draftEntity.getPic() != null && !draftEntity.getPic().isEmpty()) {
            if (pic == null)
                pic = new ArrayList<PhotoItem>();

            for (MutilPhotoEntity entity : draftEntity.getPic()) {
                // The stored selected flag is passed on as the PhotoItem's second argument;
                // saveToDraft always stores 1 there.
                pic.add(new PhotoItem(entity.getPhotoPath(), entity.isSelected()));
            }
            initPicture(false);
        }
        DraftTable draftTable = new DraftTable(this);
        draftTable.delete(draftEntity);
    }

    /**
     * 解析微博内容中的表情
     */
    private void initEmotionValue() {
        SpannableString spanStr = SpannableString.valueOf(contentEdit.getText());
        StatusTextUtil.addEmotions(spanStr);
        contentEdit.setText(spanStr);
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        contentEdit = (EditText) findViewById(R.id.new_edit);

        chooseAddress = (ImageButton) findViewById(R.id.new_locate);
        chooseFriend = (ImageButton) findViewById(R.id.new_friend);
        choosePhoto = (ImageButton) findViewById(R.id.new_take_photo);
        preView = (HotFixRecyclerView) findViewById(R.id.photos_recyclerview);
        mPhotoLayout = (LinearLayout) findViewById(R.id.photos_layout);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        preView.setLayoutManager(mLayoutManager);
        tvTextCount = (TextView) findViewById(R.id.text_count);

        chooseEmotion = (ImageButton) findViewById(R.id.new_emotion);
        chooseTrend = (ImageButton) findViewById(R.id.new_trend);


        tvAddressContent = (TextView) findViewById(R.id.item_address_content);
        tvAddressContent.setVisibility(View.GONE);

        cbOther = (CheckBox) findViewById(R.id.new_other);
        emotionView = (EmotionView) findViewById(R.id.emotionView);
        // Links the emotion panel to the editor so chosen emotions are inserted into contentEdit.
        emotionView.setEditText(this, (RelativeLayout) findViewById(R.id.new_layout), contentEdit);

        container = (RelativeLayout) findViewById(R.id.container);

        // Theme type 1 gives the bottom send bar a half-transparent background, matching the
        // transparent status bar set in initCustomStatusView.
        if (spUtil.getThemeTypePreference() == 1) {
            findViewById(R.id.send_layout).setBackgroundColor(getResources().getColor(R.color.half_transparent));
        }

        ImageButton sendBtn = (ImageButton) findViewById(R.id.new_send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send();

            }
        });

        // Recounts on every edit with Utils.getStringLength rather than String.length and shows
        // "count / 140". Over the limit the counter turns red; send makes the same comparison
        // against the cached textCount.
        contentEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = contentEdit.getText();

                textCount = Utils.getStringLength(editable.toString());
                tvTextCount.setText(textCount + " / " + maxLength);
                if (textCount > maxLength) {
                    tvTextCount.setTextColor(Color.RED);
                } else {
                    tvTextCount.setTextColor(textColor);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping the editor while the emotion panel is open swaps the panel for the soft
        // keyboard.
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEmotion(true);
            }
        });

        chooseAddress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Locating starts only after the location permissions are granted. The label shows
                // a "locating" text until the result message reaches handleMessage, and a denial
                // leaves the label untouched.
                mPermissionUtils.setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        tvAddressContent.setVisibility(View.VISIBLE);
                        tvAddressContent.setText(getString(R.string.locating));
                        locationUtil.startLocate();
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                    }
                }).setDeniedMessage(R.string.permission_location_Denied)
                        .setGotoSettingButtonText(R.string.fragment_setting)
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION).check();
            }
        });

        // A long press picks one of the nearby places instead; the choice comes back to onActivityResult.
        chooseAddress.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                startActivityForResult(new Intent(NewActivity.this, ChooseLocationActivity.class), activity_result_choose_location);
                return true;
            }
        });

        choosePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPermissionUtils.setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Nine entries count as full only when the last one is a real photo. For
                        // example, nine photos show the limit message, while eight photos plus the
                        // placeholder (also size 9) still open the picker.
                        if (pic != null) {
                            if (pic.size() == 9 && !"".equals(pic.get(pic.size() - 1).getPhotoPath()))
                                showMsg(getString(R.string.photo_max_num));
                            else
                                doPickPhotoAction();
                        } else {
                            doPickPhotoAction();
                        }
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                    }
                }).setDeniedMessage(R.string.permission_camera_Denied)
                        .setGotoSettingButtonText(R.string.fragment_setting)
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).check();
            }
        });


        // The keyboard is hidden before the friend search opens; the picked name comes back to the
        // request-code branch in onActivityResult and is inserted at the cursor.
        chooseFriend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideEmotion(false);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                Intent intent = new Intent(NewActivity.this, SearchFriendActivity.class);
                startActivityForResult(intent, activity_reuslt_choose_friend);


            }
        });

        // Toggles the emotion panel and passes whether the keyboard is currently up, so
        // showEmotion can take its place.
        chooseEmotion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (emotionView.isShown()) {
                    hideEmotion(true);
                } else {
                    showEmotion(EmotionUtility.isKeyBoardShow(NewActivity.this));
                }
            }
        });

        // Appends an empty topic pair and puts the cursor between the two marks. For example, "hi"
        // becomes "hi##" with the cursor at 3.
        chooseTrend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String ori = contentEdit.getText().toString();
                String newStr = "##";
                contentEdit.setText(ori+newStr);
                Utils.setEditSelection(contentEdit, contentEdit.getText().toString().length() - 1);
            }
        });

        // Seeds the cached count for text that exists before any change fires the watcher; empty
        // text gives 0.
        textCount = Utils.getStringLength(contentEdit.getText().toString());

        // Tapping the shown address drops the location, back to the "0.0" coordinates and a null
        // address.
        tvAddressContent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 取消位置
                lat = "0.0";
                lon = "0.0";
                address = null;
                tvAddressContent.setVisibility(View.GONE);
            }
        });


        //监听键盘状态
        KeyboardChangeListener listener = new KeyboardChangeListener(this);
        listener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {

            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                if (isShow && emotionView != null && keyboardHeight != 0) {
                    emotionView.setKeyboardHeight(keyboardHeight);
                }
            }
        });

    }

    /**
     * 初始化九宫格
     */
    public void initPicture(boolean isAfterReduce) {
        if (pic == null || pic.isEmpty()) {
            mPhotoLayout.setVisibility(View.GONE);
        } else {
            mPhotoLayout.setVisibility(View.VISIBLE);
            mLayoutManager = new LinearLayoutManager(this);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            preView.setLayoutManager(mLayoutManager);
            if (pic.size() > 2 && "".equals(pic.get(pic.size() - 2).getPhotoPath()))
                pic.remove(pic.size() - 2);
            if (pic.size() < 9 && !"".equals(pic.get(pic.size() - 1).getPhotoPath()))
                pic.add(new PhotoItem("", 1));
            if (pic.size() == 1 && "".equals(pic.get(pic.size() - 1).getPhotoPath())) {
                pic.remove(0);
                mPhotoLayout.setVisibility(View.GONE);
            }
            // A new adapter is built on every call instead of notifying the old one, so the strip
            // always reflects the list after the edits above.
            mAdapter = new PhotoRecyclerAdapter(this, pic);
            preView.setAdapter(mAdapter);
            // After a removal the strip scrolls back to the start; after an addition it scrolls to
            // the newest item.
            if (isAfterReduce) {
                scrollMyListViewToLeft();
            } else {
                scrollMyListViewToRight();
            }
        }
    }

    // 向右滚动最后一条显示出来
    private void scrollMyListViewToRight() {
        // Posted to the view so the scroll runs after the new adapter has laid out its items; an
        // empty adapter is skipped.
        if (mAdapter != null && (mAdapter.getItemCount() - 1) >= 0) {
            preView.post(new Runnable() {
                @Override
                public void run() {
                    // Select the last row so it will scroll into view...
                    preView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                }
            });
        }
    }

    // 向左滚动
    private void scrollMyListViewToLeft(){
        preView.post(new Runnable() {
            @Override
            public void run() {
                preView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Positive-button callback for the dialog opened by showChoseMes, with the type code that was
     * passed there. save_draft saves and closes. menu_long saves, opens the long-post screen and
     * closes this one.
     */
    public void sysMesPositiveButtonEvent(int type) {
        if (type == save_draft) {
            saveToDraft();
            finish();
        } else if (type == menu_long) {
            saveToDraft();
            Intent intent = new Intent(this, NewLongWeiboActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Negative-button callback for the same dialog: the text is discarded, and for menu_long the
     * long-post screen still opens.
     */
    public void sysMesNegativeButtonEvent(int type){
        if (type == save_draft){
            finish();
        }else if (type == menu_long){
            Intent intent = new Intent(this, NewLongWeiboActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        setMenu();
        return true;
    }

    /**
     * Only new posts get menu items: a long-post entry, "all people visible", and, once groups has
     * loaded, a group submenu whose item ids are the group indexes that setSubMenu stores.
     */
    private void setMenu(){
        menu.clear();
        if (id == 0) {
            menu.add(0, menu_long, 0, getString(R.string.long_weibo)).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, menu_all, 0, getString(R.string.all_people_visible)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            if (groups != null) {
                SubMenu subMenu = menu.addSubMenu(0, menu_group, 0, getString(R.string.group_visible));
                for (int i = 0; i < groups.size(); i++) {
                    subMenu.add(0, i, 0, groups.get(i).getName());
                }
            }
        }
    }

    /**
     * Leaving through the home button or switching to a long post asks about saving a draft only
     * when the trimmed text is not blank. Any id not listed here is treated as a group submenu
     * item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (StringUtil.isNotBlank(contentEdit.getText().toString().trim())) {
                    showChoseMes(getString(R.string.save_draf_confirm), save_draft);
                } else {
                    finish();
                }
                break;
            case menu_long:
                if (StringUtil.isNotBlank(contentEdit.getText().toString().trim())) {
                    showChoseMes(getString(R.string.save_draf_confirm), menu_long);
                } else {
                    Intent intent = new Intent(this, NewLongWeiboActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case menu_all: // 全部可见
                visible = 0;
                setTitle(getString(R.string.newweibo));
                break;
            // Opening the group submenu already sets visibility to 3, before any group is picked;
            // with no pick, send leaves out list_id.
            case menu_group: // 设置分组可见
                visible = 3;
                break;
            default:
                setSubMenu(item);
                break;
        }
        return false;
    }

    /**
     * Shows the picked group name in the title and stores the item id as the index into groups
     * that send later uses for list_id.
     */
    private void setSubMenu(MenuItem item){
        try {
            setTitle(getString(R.string.newweibo) + "-" + item.getTitle());
            groupsItem = item.getItemId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发微博，交给SendService上传
     */
    private void send() {
        if (textCount > maxLength) {
            showMsg(getString(R.string.text_tips3));
        } else if (contentEdit.getText().toString().trim().equals("") && id == 0) {
            showMsg(getString(R.string.text_tips4));
        } else {

            // Photo posts go to the upload endpoint with every path in pic in list order, plus
            // status, coordinates, visibility, the optional group list_id and the address.
            if (id == 0 && pic != null && !pic.isEmpty()) { // 上传带图片微博
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("status", contentEdit.getText().toString().trim());
                if (StringUtil.isNotBlank(lat)) {
                    params.put("lat", lat);
                }
                if (StringUtil.isNotBlank(lon)) {
                    params.put("long", lon);
                }

                params.put("visible", String.valueOf(visible));
                // list_id is only added when visibility is 3 and a group index has been stored.
                if (visible == 3 && groupsItem != -1) {
                    params.put("list_id", groups.get(groupsItem).getId());
                }

                ArrayList<String> picUrl = new ArrayList<>();
                for (PhotoItem item : pic){
                    picUrl.add(item.getPhotoPath());
                }

                SendEntity sendEntity = new SendEntity();
                sendEntity.setPic(picUrl);
                sendEntity.setParamsMap(params);
                sendEntity.setUrl("https://upload.api.weibo.com/2/statuses/upload.json");
                sendEntity.setAddress(address);

                // The service performs the upload. The activity closes right away, so any failure
                // is reported elsewhere.
                Intent sendServiceIntent = new Intent(NewActivity.this, SendService.class);
                sendServiceIntent.putExtra("send", sendEntity);
                startService(sendServiceIntent);
                finish();
            } else if (id != 0) { // 转发微博
                String status = contentEdit.getText().toString().trim();
                if (status.equals("")) {
                    status = getString(R.string.repostweibo);
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(id));
                params.put("status", status);
                params.put("is_comment", cbOther.isChecked() ? "1" : "0");

                SendEntity sendEntity = new SendEntity();
                sendEntity.setParamsMap(params);
                sendEntity.setUrl("https://api.weibo.com/2/statuses/repost.json");

                Intent sendServiceIntent = new Intent(NewActivity.this, SendService.class);
                sendServiceIntent.putExtra("send", sendEntity);
                startService(sendServiceIntent);
                finish();
            } else { // 上传纯文字微博
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("status", contentEdit.getText().toString().trim());
                if (StringUtil.isNotBlank(lat)) {
                    params.put("lat", lat);
                }
                if (StringUtil.isNotBlank(lon)) {
                    params.put("long", lon);
                }

                params.put("visible", String.valueOf(visible));
                if (visible == 3 && groupsItem != -1) {
                    params.put("list_id", groups.get(groupsItem).getId());
                }

                SendEntity sendEntity = new SendEntity();
                sendEntity.setParamsMap(params);
                sendEntity.setUrl("https://api.weibo.com/2/statuses/update.json");
                sendEntity.setAddress(address);

                Intent sendServiceIntent = new Intent(NewActivity.this, SendService.class);
                sendServiceIntent.putExtra("send", sendEntity);
                startService(sendServiceIntent);
                finish();
            }
        }


    }

    /**
     * Dispatches the messages posted to mHandler: a location result, a send-success notice, a
     * save-draft request, and CHOOSE_IMAGE_DIALOG. Other codes are ignored, and false is always
     * returned.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 16781329: // 获取地址
                // The location message carries a Bundle with "lat", "lon" and "address". Without a
                // Bundle, the previous values stay and are shown instead.
                if (msg.obj != null) {
                    Bundle bundle = (Bundle) msg.obj;
                    lat = bundle.getString("lat");
                    lon = bundle.getString("lon");
                    address = bundle.getString("address");
                }

                tvAddressContent.setVisibility(View.VISIBLE);

                if (StringUtil.isNotBlank(address)) {
                    tvAddressContent.setText(address);
                } else {
                    tvAddressContent.setText(getString(R.string.unkown_address));
                }

                // Locating stops after the first result, so each tap on the location button yields
                // one fix.
                locationUtil.stopLocate();
                break;
            case 16781330: // 发送成功
                showMsg(getString(R.string.op_success));
                finish();
                break;
            case 16781331: // 保存草稿
                saveToDraft();
                showMsg(getString(R.string.save_to_draf));
                break;
            case CHOOSE_IMAGE_DIALOG:
                if (dialog == null) {
                    doPickPhotoAction();
                } else {
                    dialog.show();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 选择图片方式
     */
    private void doPickPhotoAction() {

        isPickFromApiBelow18 = false;

        final String[] choices;

        choices = new String[4];
        choices[0] = getString(R.string.expand_edit_take_photo); // 拍照
        choices[1] = getString(R.string.expand_edit_lasttake); // 上一次拍照
        choices[2] = getString(R.string.expand_edit_choose_photo); // 从相册中选取
        choices[3] = getString(R.string.expand_edit_mutil_photo); // 多图选取

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }

        ContextThemeWrapper newContext = new ContextThemeWrapper(this, R.style.Base_AlertDialog_AppCompat_Light);
        final ListAdapter adapter = new ArrayAdapter<String>(newContext, android.R.layout.simple_list_item_1, choices);

        final AlertDialog.Builder alert = new AlertDialog.Builder(newContext);

        alert.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = null;
                switch (which) {
                    case 0:
                        // camera
                        imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new ContentValues());
                        if (imageFileUri != null) {
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                            startActivityForResult(intent, activity_result_camara);
                        }
                        break;
                    case 1:
                        String[] projection = {MediaStore.Images.ImageColumns._ID,
                                MediaStore.Images.ImageColumns.DATA,
                                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                                MediaStore.Images.ImageColumns.DATE_TAKEN,
                                MediaStore.Images.ImageColumns.MIME_TYPE};
                        // Reads the newest image by DATE_TAKEN; index 1 of the projection is the
                        // DATA column, that is, the file path.
                        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
                        if (cursor.moveToFirst()) {
                            String path = cursor.getString(1);
                            if (!TextUtils.isEmpty(path)) {
                                if (pic == null) pic = new ArrayList<PhotoItem>();
                                PhotoItem photoItem = new PhotoItem(path, 1);
                                pic.add(photoItem);
                                initPicture(false);
                                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                                    contentEdit.setText(getString(R.string.share_photos));
                                    Utils.setEditSelection(contentEdit, contentEdit.getText().toString().length());
                                }
                                // The break is inside the success branch; with no rows or an empty
                                // path, control continues into case 2.
                                break;
                            }
                        }
                        // 没有上一次拍照的图片时，改为从相册中选取
                    case 2:

                        intent = new Intent();

                        // KitKat and later use the document picker, limited to openable images;
                        // older versions use ACTION_PICK on the media store.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // api 19
                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                        } else {
                            intent.setAction(Intent.ACTION_PICK);
                            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }

                        try {
                            startActivityForResult(intent, activity_result_pick);
                        } catch (ActivityNotFoundException e) {
                            // When no document picker exists, the flag makes onActivityResult
                            // resolve the returned URI with the older lookup that matches
                            // ACTION_PICK.
                            isPickFromApiBelow18 = true;
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_PICK);
                            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, activity_result_pick);
                        }
                        break;

                    case 3: // 从相册中选取多张图片
                        Intent mutilIntent = new Intent(NewActivity.this, ChoosePhotoActivity.class);
                        // The placeholder is removed before the list is sent to the multi-picker;
                        // the returned list then replaces pic completely.
                        if (pic != null && !pic.isEmpty()){
                            if ("".equals(pic.get(pic.size() - 1).getPhotoPath()))
                                pic.remove(pic.size() - 1);

                            mutilIntent.putParcelableArrayListExtra("multi_photos", pic);
                        }
                        startActivityForResult(mutilIntent, activity_result_choose_multi_photo);
                        break;

                    default:
                        break;
                }
            }
        });

        dialog = alert.create();
        dialog.show();
    }

    /**
     * Handles only RESULT_OK; cancelled pickers change nothing. Each branch merges its result into
     * the text, pic or location fields, and the photo branches add the default caption when the
     * text is empty.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) { // 判断是否选择图片 resultCode : RESULT_OK ,RESULT_CANCEL
            if (requestCode == activity_result_camara) { // 拍照
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    contentEdit.setText(getString(R.string.share_photos));
                    Utils.setEditSelection(contentEdit, contentEdit.getText().toString().length());
                }
                if (pic == null) pic = new ArrayList<PhotoItem>();
                String picUrl = Utils.getPicPathFromUri(imageFileUri, NewActivity.this);
                if (StringUtil.isNotBlank(picUrl)) {
                    PhotoItem photoItem = new PhotoItem(picUrl, 1);
                    pic.add(photoItem);
                }
                initPicture(false);
            } else if (requestCode == activity_result_pick) { // 本地相册图片
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    contentEdit.setText(getString(R.string.share_photos));
                    Utils.setEditSelection(contentEdit, contentEdit.getText().toString().length());
                }
                // This local URI shadows the camera field; for the pick request the picture comes
                // from the returned intent.
                Uri imageFileUri = data.getData();

                // 获取图片的本地路径
                String picUrl;
                if (Build.VERSION.SDK_INT >= 19) {
                    if (isPickFromApiBelow18) {
                        picUrl = Utils.getRealPathFromURI_API11to18(this, imageFileUri);
                    } else {
                        picUrl = Utils.getRealPathFromURI_API19(this, imageFileUri);
                    }
                } else {
                    picUrl = Utils.getRealPathFromURI_API11to18(this, imageFileUri);
                }

                if (pic == null) pic = new ArrayList<PhotoItem>();
                if (StringUtil.isNotBlank(picUrl)) {
                    PhotoItem photoItem = new PhotoItem(picUrl, 1);
                    pic.add(photoItem);
                }
                initPicture(false);
            } else if (requestCode == activity_reuslt_choose_friend) { // @好友
                if (data != null) {
                    String friend = data.getStringExtra("friend");
                    if (StringUtil.isNotBlank(friend)) {
                        String ori = contentEdit.getText().toString();
                        // The friend text is inserted at the cursor, the emotion spans are
                        // rebuilt, and the cursor is placed after the insert. For example, "hello"
                        // with the cursor at 5 and friend "@Tom" gives "hello@Tom" with the cursor
                        // at 9.
                        int index = contentEdit.getSelectionStart(); //获取光标所在位置
                        StringBuilder stringBuilder = new StringBuilder(ori);
                        stringBuilder.insert(index, friend);
                        contentEdit.setText(stringBuilder.toString());
                        initEmotionValue();
                        Utils.setEditSelection(contentEdit, index + friend.length());
                    }
                }
            } else if (requestCode == activity_result_choose_location) { // 选取地址
                if (data != null) {
                    address = data.getStringExtra("address");
                    lat = data.getStringExtra("lat");
                    lon = data.getStringExtra("lon");
                    tvAddressContent.setVisibility(View.VISIBLE);
                    if (StringUtil.isNotBlank(address)) {
                        tvAddressContent.setText(address);
                    } else {
                        tvAddressContent.setText(getString(R.string.unkown_address));
                    }

                    // A place with blank coordinates is dropped entirely: the "0.0" values are
                    // restored, the address is cleared and the label hidden again.
                    if (StringUtil.isBlank(lat) || StringUtil.isBlank(lon)) {
                        lat = "0.0";
                        lon = "0.0";
                        address = null;
                        tvAddressContent.setVisibility(View.GONE);
                    }
                }
            } else if (requestCode == activity_result_choose_multi_photo){ // 多图选取
                if (data != null){
                    if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                        contentEdit.setText(getString(R.string.share_photos));
                        Utils.setEditSelection(contentEdit, contentEdit.getText().toString().length());
                    }
                    pic = data.getParcelableArrayListExtra("multi_photos");
                    initPicture(false);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases the permission helper and deletes the shared upload/upload.jpeg file under the SD
     * path if it exists; any failure is only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mPermissionUtils.onDestory();

            File uploadFileDir = new File(AppContext.getSDPath(), "upload");
            File uploadFile = new File(uploadFileDir, "upload.jpeg");
            if (uploadFile.exists()) {
                uploadFile.delete();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重写该方法.当调用一次返回键后,隐藏表情
     */
    @Override
    public void onBackPressed() {
        if (emotionView.isShown()) {
            hideEmotion(false);
        } else {
            unlockContainerHeightDelayed();
            if (StringUtil.isNotBlank(contentEdit.getText().toString().trim())) {
                showChoseMes(getString(R.string.save_draf_confirm), save_draft);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * 保存草稿
     */
    private void saveToDraft() {
        // Saves the trimmed text, address, coordinates, repost id and every photo path, each
        // marked selected 1, as a post draft of type 0. initDraft restores these same fields.
        // Errors are only printed, so a failed save still lets the caller finish.
        try {
            DraftEntity entity = new DraftEntity();
            entity.setContent(contentEdit.getText().toString().trim());
            entity.setAddress(address);
            entity.setLat(lat);
            entity.setLon(lon);
            if (pic != null && !pic.isEmpty()) {
                ArrayList<MutilPhotoEntity> pics = new ArrayList<>();
                MutilPhotoEntity photoEntity;
                for (PhotoItem item : pic) {
                    photoEntity = new MutilPhotoEntity();
                    photoEntity.setPhotoPath(item.getPhotoPath());
                    photoEntity.setSelected(1);
                    pics.add(photoEntity);
                }

                entity.setPic(pics);
            }

            entity.setWeiboId(id);
            entity.setType(0); // 保存为微博草稿
            DraftTable table = new DraftTable(this);
            table.save(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {// 停止时隐藏表情和软键盘
        // The emotion panel and soft keyboard are both hidden whenever the screen loses focus, so
        // neither is left open on return.
        super.onPause();
        hideEmotion(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The button icon switches to the keyboard symbol, and the container height is fixed to the
     * current app content height while the panel shows.
     */
    private void showEmotion(boolean isShowKeyboard) {
        chooseEmotion.setImageResource(R.drawable.ic_keyboard_drak);
        emotionView.show(this, isShowKeyboard);
        lockContainerHeight(EmotionUtility.getAppContentHeight(this));
    }

    /**
     * Restores the emotion icon and, only when the panel is open, hides it. When the keyboard is
     * to come back, the container is first set to end at the panel's top edge before the keyboard
     * opens; either way the height is then reset to the full app height.
     */
    public void hideEmotion(boolean isShowKeyboard) {
        chooseEmotion.setImageResource(R.drawable.ic_emoticon_dark);
        if (emotionView.isShown()) {
            if (isShowKeyboard) {// when clicked EditText will do this
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                params.height = emotionView.getTop();
                emotionView.hide(this);
                EmotionUtility.showKeyBoard(contentEdit);
                unlockContainerHeightDelayed();
            } else {// when onBackPressed() will do this
                emotionView.hide(this);
                unlockContainerHeightDelayed();
            }
        }
    }

    /**
     * Only changes the height in the existing layout params; it takes effect at the container's
     * next layout pass.
     */
    private void lockContainerHeight(int paramInt) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.height = paramInt;
    }

    /**
     * Despite its name, this takes effect with no delay: it sets the container height to the full
     * app height from EmotionUtility.getAppHeight.
     */
    public void unlockContainerHeightDelayed() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.height = EmotionUtility.getAppHeight(this);
    }
}
