/*
 * Lets the user pick a theme color, FAB color, icon style, theme type (plain or wallpaper) and
 * wallpaper overlay strength, and shows each choice live on a mock action bar, FAB and sample
 * post. The pending choices live in five int fields. They come from the saved instance state or,
 * on first creation, from SharedPreferencesUtil, and they go back into the bundle on save. Each
 * picker (the color dialogs, the single-choice dialogs and the seek bar) sets its field and then
 * reruns some of the changePreview methods, which read the shared fields and the night-mode flag,
 * so a field must be set before those methods run. Nothing is stored until the done action is
 * confirmed; the values are then written to preferences and the activity finishes.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordenex.happy.laugh.ChooseThemeActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.ui.widget.colordialog.ColorPickerDialog;
import com.dordenex.ui.widget.colordialog.ColorPickerSwatch;
import com.dordenex.ui.widget.colordialog.ColorStateDrawable;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.ThemeUtil;
import com.dordenex.utils.Utils;

public class ChooseThemeFragment extends BasicFragment {

    private CardView mThemeContentCardView, mThemeRootCardView, mThemeActionbarCardView;
    private FloatingActionButton mFab;
    private TextView mWeiboDemoAuthorNameTextView, mWeiboTimeAndSourceTextView,
            mWeiboDemoContentTextView, mWeiboZanCountTextView,
            mWeiboCommentCountTextView, mWeiboForwardCountTextView,
            mActionbarTitleTextView, mIconStyleSelectResultTextView,
            mThemeTypeSelectResultTextView, mIconStyleTitle;
    private ImageView mNotiImageView, mSearchIconImageView, mMenuIconImageView, mWallpaper, mSourceImageView,
            mWeiboCommentCountImageView, mWeiboForwardCountImageView,
            mThemeColorSelectResultImageView, mFabColorSelectResultImageView;
    private View mTransparentView, mTransparentHR;
    private StatusImageView mWeiboDemoAvatarImageView;
    private RelativeLayout mThemeColorSelectLinearLayout,
            mFabColorSelectLinearLayout;
    private LinearLayout mTitleStyleSelectLinearLayout, mIconStyleSelectLinearLayout, mThemeTypeSelectLinearLayout;

    /**
     * Host activity, cast in onCreate. The fragment must be attached to a ChooseThemeActivity, or
     * the cast throws ClassCastException.
     */
    private ChooseThemeActivity mainActivity;
    /**
     * Labels from theme_style_array and theme_type_array. They serve as the dialog items and as
     * the text of the result rows, so every stored index must lie within their lengths.
     */
    private String[] styles, themeTypes;
    private IconStyleSelectListener mIconStyleSelectListener;
    private TitleStyleSelectListener mTitleStyleSelectListener;
    private ThemeColorSelectListener mThemeColorSelectListener;
    private FabColorSelectListener mFabColorSelectListene;
    private SeekBar mTransparentSeekBar;
    private LinearLayout mTransparentLinearLayout;
    /**
     * Pending choices. mThemeColorIndex and mFabColorIndex hold color ints, because the picker
     * callbacks store the selected color in them. The next two select entries of styles and
     * themeTypes. mTransparentProgress is the seek bar value, from 0 to 70.
     */
    private int mThemeColorIndex = 0 , mFabColorIndex = 0, mIconStyleIndex = 0,  mThemeTypeIndex = 0,
            mTransparentProgress = 0;

    public static ChooseThemeFragment newInstance() {
        ChooseThemeFragment fragment = new ChooseThemeFragment();
        return fragment;
    }

    /**
     * Current account row from UserTable. When it is null, the sample post keeps its layout text
     * and no avatar or badge is loaded.
     */
    private UserEntity user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (ChooseThemeActivity) getActivity();
        // Assigned before any preview method runs, since every one of them checks the night-mode
        // flag through spUtil.
        spUtil = new SharedPreferencesUtil(mainActivity);
        themeTypes = getResources().getStringArray(R.array.theme_type_array);
        styles = getResources().getStringArray(R.array.theme_style_array);

        // A restored bundle takes priority over preferences, so an unconfirmed choice survives
        // recreation. The keys must match those written in onSaveInstanceState.
        if(savedInstanceState != null) {
            mThemeColorIndex = savedInstanceState.getInt("mThemeColorIndex");
            mFabColorIndex = savedInstanceState.getInt("mFabColorIndex");
            mIconStyleIndex = savedInstanceState.getInt("mIconStyleIndex");
            mThemeTypeIndex = savedInstanceState.getInt("mThemeTypeIndex");
            mTransparentProgress = savedInstanceState.getInt("mTransparentProgress");
        } else {
            mThemeColorIndex = spUtil.getThemeColorPreference();
            mFabColorIndex = spUtil.getFabColorPreference();
            mIconStyleIndex = spUtil.getThemeIconTypePreferance();
            mThemeTypeIndex = spUtil.getThemeTypePreference();
            mTransparentProgress = spUtil.getThemeTransparencyPreferance();
        }

        UserTable ut = new UserTable(mainActivity);
        user = ut.get();
        // Without this call onCreateOptionsMenu is never invoked and the done action does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's XML layout params are not resolved
        // against container.
        final View rootView = inflater.inflate(R.layout.fragment_theme_choose,
                null);
        mThemeContentCardView = (CardView) rootView.findViewById(R.id.cv_theme_content_layout);
        mThemeRootCardView = (CardView) rootView.findViewById(R.id.cv_theme_root);
        mWallpaper = (ImageView) rootView.findViewById(R.id.wallpaper);
        mThemeActionbarCardView = (CardView) rootView.findViewById(R.id.cv_theme_actionbar_card);
        mFab = (FloatingActionButton) rootView.findViewById(R.id.floating_action_button_demo);
        mThemeColorSelectLinearLayout  = (RelativeLayout) rootView
                .findViewById(R.id.ll_theme_settings_color);
        mFabColorSelectLinearLayout  = (RelativeLayout) rootView
                .findViewById(R.id.ll_fab_settings_color);

        mTitleStyleSelectLinearLayout  = (LinearLayout) rootView
                .findViewById(R.id.ll_theme_settings_title);
        mIconStyleSelectLinearLayout  = (LinearLayout) rootView
                .findViewById(R.id.ll_theme_settings_icon);
        mThemeTypeSelectLinearLayout  = (LinearLayout) rootView
                .findViewById(R.id.ll_theme_settings_type);
        // On API 19 and below the theme type row is hidden, leaving mThemeTypeIndex at its
        // restored or stored value with no way to change it here.
        if(Build.VERSION.SDK_INT <= 19)
            mThemeTypeSelectLinearLayout.setVisibility(View.GONE);
        mActionbarTitleTextView = (TextView) rootView.findViewById(R.id.tv_theme_actionbar_title);
        mWeiboDemoAuthorNameTextView = (TextView) rootView.findViewById(R.id.tv_theme_demo_author);
        mWeiboTimeAndSourceTextView = (TextView) rootView.findViewById(R.id.tv_theme_demo_occasion);
        mWeiboDemoContentTextView = (TextView) rootView.findViewById(R.id.tv_theme_demo_content);
        mWeiboZanCountTextView = (TextView) rootView
                .findViewById(R.id.tv_demo_like);
        mWeiboCommentCountTextView = (TextView) rootView
                .findViewById(R.id.tv_demo_comment_num);
        mWeiboForwardCountTextView = (TextView) rootView
                .findViewById(R.id.tv_demo_reply_num);
        mWeiboCommentCountImageView = (ImageView) rootView
                .findViewById(R.id.iv_demo_comment_num);
        mWeiboForwardCountImageView = (ImageView) rootView
                .findViewById(R.id.iv_demo_reply_num);
        mThemeColorSelectResultImageView = (ImageView) rootView
                .findViewById(R.id.tv_theme_settings_color_result);
        mFabColorSelectResultImageView = (ImageView) rootView
                .findViewById(R.id.tv_fab_settings_color_result);
        mIconStyleSelectResultTextView = (TextView) rootView
                .findViewById(R.id.tv_theme_settings_icon_result);
        mThemeTypeSelectResultTextView = (TextView) rootView
                .findViewById(R.id.tv_theme_settings_type_result);
        mMenuIconImageView = (ImageView) rootView.findViewById(R.id.iv_theme_actionbar_menu);
        mNotiImageView = (ImageView) rootView.findViewById(R.id.iv_theme_actionbar_noti);
        mSearchIconImageView = (ImageView) rootView.findViewById(R.id.iv_theme_actionbar_search);
        mWeiboDemoAvatarImageView = (StatusImageView) rootView.findViewById(R.id.iv_theme_demo_avatar);
        mSourceImageView = (ImageView) rootView.findViewById(R.id.item_source_img);
        mTransparentView = rootView.findViewById(R.id.transparent);
        mTransparentSeekBar = (SeekBar)  rootView.findViewById(R.id.sb_transparent);
        mTransparentHR = rootView.findViewById(R.id.v_transparent);
        mTransparentLinearLayout = (LinearLayout) rootView.findViewById(R.id.ll_theme_settings_transparent);
        mIconStyleTitle = (TextView) rootView.findViewById(R.id.tv_theme_settings_icon_title);
        mThemeColorSelectListener = new ThemeColorSelectListener();
        mFabColorSelectListene = new FabColorSelectListener();
        mTitleStyleSelectListener = new TitleStyleSelectListener();
        mIconStyleSelectListener = new IconStyleSelectListener();
        mThemeColorSelectLinearLayout.setOnClickListener(mThemeColorSelectListener);
        mFabColorSelectLinearLayout.setOnClickListener(mFabColorSelectListene);
        mTitleStyleSelectLinearLayout.setOnClickListener(mTitleStyleSelectListener);
        mIconStyleSelectLinearLayout.setOnClickListener(mIconStyleSelectListener);

        // The new index is stored before the previews run because each of them branches on
        // mThemeTypeIndex. All five previews are rerun since type 1 changes the action bar, FAB,
        // title, icons and text. changePreviewIconStyle runs last, so its FAB icon (the shadowed
        // one in wallpaper mode) is the one left showing.
        mThemeTypeSelectLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mainActivity)
                        .setTitle(getString(R.string.theme_type_title))
                        .setSingleChoiceItems(themeTypes, mThemeTypeIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mThemeTypeIndex = which;
                                changePreviewThemeColor(mThemeColorIndex);
                                changePreviewFabColor(mFabColorIndex);
                                changePreviewThemeBackground(which);
                                changePreviewTitleStyle(mIconStyleIndex);
                                changePreviewIconStyle(mIconStyleIndex);
                                mThemeTypeSelectResultTextView.setText(themeTypes[which]);
                            }
                        }).create().show();
            }
        });

        // Caps the overlay at 70, so the alpha set below never exceeds 0.7; for example, progress
        // 35 gives setAlpha(0.35f).
        mTransparentSeekBar.setMax(70);
        mTransparentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               mTransparentProgress = progress;
                // The overlay's color is chosen in changePreviewThemeBackground; here only its
                // alpha follows the seek bar. In plain mode the row holding the seek bar is
                // hidden.
                mTransparentView.setAlpha(mTransparentProgress / 100F);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Initial preview from the restored fields. changePreviewFabColor runs after
        // changePreviewIconStyle here, so the FAB ends with the unshadowed ic_create_light or
        // ic_create_dark icon, or the gray one at night, even in wallpaper mode.
        changePreviewThemeColor(mThemeColorIndex);
        changePreviewTitleStyle(mIconStyleIndex);
        changePreviewIconStyle(mIconStyleIndex);
        changePreviewThemeBackground(mThemeTypeIndex);
        changePreviewFabColor(mFabColorIndex);
        // The theme color field is compared against two resource colors. When it equals
        // miui6_white or dark_theme, the icon-style row is disabled.
        if(mThemeColorIndex == getResources().getColor(R.color.miui6_white) || mThemeColorIndex ==
                getResources().getColor(R.color.dark_theme))
            mIconStyleSelectLinearLayout.setEnabled(false);

        // Each result row gets its own array holding a fresh swatch drawable, which
        // ColorStateDrawable pairs with the current color.
        Drawable[] fabColorDrawable = {getContext().getResources().getDrawable(R.drawable.calendar_color_picker_swatch)};
        Drawable[] themeColorDrawable = {getContext().getResources().getDrawable(R.drawable.calendar_color_picker_swatch)};
        mThemeColorSelectResultImageView.setImageDrawable(new
                ColorStateDrawable(themeColorDrawable,
                mThemeColorIndex));
        mFabColorSelectResultImageView.setImageDrawable(new
                ColorStateDrawable(fabColorDrawable,
                mFabColorIndex));
        // A stored index outside the resource arrays throws ArrayIndexOutOfBoundsException here.
        mIconStyleSelectResultTextView.setText(styles[mIconStyleIndex]);
        mThemeTypeSelectResultTextView.setText(themeTypes[mThemeTypeIndex]);
        // Setting the progress calls onProgressChanged when the value differs from the current
        // one, which sets the overlay alpha. A value above 70 is clamped to the seek bar's max.
        mTransparentSeekBar.setProgress(mTransparentProgress);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys mirror those read in onCreate. A key left out would read back as 0 after
        // recreation, not as the stored preference.
        super.onSaveInstanceState(outState);
        outState.putInt("mThemeColorIndex",
                mThemeColorIndex);
        outState.putInt("mFabColorIndex",
                mFabColorIndex);
        outState.putInt("mIconStyleIndex",
                mIconStyleIndex);
        outState.putInt("mThemeTypeIndex",
                mThemeTypeIndex);
        outState.putInt("mTransparentProgress",
                mTransparentProgress);
    }

    /**
     * Theme color picker callback. It stores the picked color, recolors the action bar and sample
     * text, reapplies the background for the current type, and redraws the result swatch.
     */
    ColorPickerSwatch.OnColorSelectedListener colorcalendarListener = new ColorPickerSwatch.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color) {
            mThemeColorIndex = color;
            changePreviewThemeColor(color);
            changePreviewThemeBackground(mThemeTypeIndex);
            Drawable[] colorDrawable = {getContext().getResources().getDrawable(R.drawable.calendar_color_picker_swatch)};
            mThemeColorSelectResultImageView.setImageDrawable(new
                    ColorStateDrawable(colorDrawable,
                    color));
        }
    };

    /**
     * FAB color picker callback. It stores the color, redraws the swatch and recolors the FAB. In
     * wallpaper mode changePreviewFabColor replaces the picked color with a half-transparent one,
     * so the stored value only shows in plain mode.
     */
    ColorPickerSwatch.OnColorSelectedListener fabColorcalendarListener = new ColorPickerSwatch.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color) {
            mFabColorIndex = color;
            mFabColorSelectResultImageView.setImageDrawable(new ColorDrawable(color));
            Drawable[] colorDrawable = {getContext().getResources().getDrawable(R.drawable.calendar_color_picker_swatch)};
            mFabColorSelectResultImageView.setImageDrawable(new ColorStateDrawable(colorDrawable, mFabColorIndex));
            changePreviewFabColor(color);
            changePreviewThemeBackground(mThemeTypeIndex);

        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // In wallpaper mode the preview image is refreshed from mainActivity.getWallpaper() each
        // time the fragment resumes. Night mode skips this, matching changePreviewThemeBackground,
        // which does nothing at night.
        if (mThemeTypeIndex == 1 && !spUtil.getNightMode())
            mWallpaper.setImageDrawable(mainActivity.getWallpaper());
    }

    /**
     * Colors the mock action bar, rebuilds the sample post text and fills the author row. The
     * argument becomes transparent in wallpaper mode and dark_theme at night; night wins because
     * it is checked second.
     */
    private void changePreviewThemeColor(int color) {
        // Wallpaper theme type uses a transparent action bar
        if (mThemeTypeIndex == 1)
            color = getActivity().getResources().getColor(R.color.transparent);
        if(spUtil.getNightMode())
            color = getActivity().getResources().getColor(R.color.dark_theme);
        // Below Lollipop the card's background drawable is tinted with a MULTIPLY color filter and
        // the card is invalidated. From Lollipop on, the color is set directly.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable d = mThemeActionbarCardView.getBackground();
            d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            mThemeActionbarCardView.invalidate();
        } else {
            mThemeActionbarCardView.setBackgroundColor(color);
        }
        // The sample text joins three strings and is styled by StatusTextUtil. Its color is one
        // that Utils derives from the stored theme and FAB color fields, not from the overridden
        // local color.
        mWeiboDemoContentTextView.setText(StatusTextUtil.convertStringToSpannableByTheme(
                getString(R.string.share_title) + getString(R.string.share_content)
                        + getString(R.string.download_url),
                Utils.getTextColor(getActivity(), mThemeColorIndex, mFabColorIndex)));
        if(user != null) {
            mWeiboDemoAuthorNameTextView.setText(user.getScreen_name());
            int verified_type = user.getVerified_type();
            Drawable avatarDrawable = null;
            // Verified users get avatar_vip for type 0, avatar_vgirl for 10, and
            // avatar_enterprise_vip for any other type except -1. Unverified users get
            // avatar_grassroot only for 200 or 220. In every other case the drawable stays null,
            // which clears the badge.
            if (user.isVerified()) {
                if (verified_type != -1) {
                    if (verified_type == 0)
                        avatarDrawable = getResources()
                                .getDrawable(
                                        R.drawable.avatar_vip);
                    else if (verified_type == 10)
                        avatarDrawable = getResources()
                                .getDrawable(
                                        R.drawable.avatar_vgirl);
                    else
                        avatarDrawable = getResources()
                                .getDrawable(
                                        R.drawable.avatar_enterprise_vip);
                }
            } else {
                if (verified_type == 220 || verified_type == 200)
                    avatarDrawable = getResources()
                            .getDrawable(
                                    R.drawable.avatar_grassroot);
            }

            // The badge sits at the right end of the author name; null in that slot removes any
            // previous badge.
            mWeiboDemoAuthorNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, avatarDrawable, null);
            ImageDownloader.getInstance().displayUserAvatar(this,
                    user.getAvatar_large(), mWeiboDemoAvatarImageView, 80);
        }
    }

    /**
     * Sets the FAB tint, icon and ripple. Wallpaper mode swaps the color for half_transparent_dark
     * (icon style 0) or half_transparent (other styles), and night mode then overrides it with
     * dark_theme and the gray icon. Example: wallpaper type, style 1, day mode gives tint
     * half_transparent with ic_create_dark.
     */
    public void changePreviewFabColor(int color) {
        if (mThemeTypeIndex == 1)
            if(mIconStyleIndex == 0)
                color = getResources().getColor(R.color.half_transparent_dark);
            else
                color = getResources().getColor(R.color.half_transparent);
        if(spUtil.getNightMode()) {
            color = getActivity().getResources().getColor(R.color.dark_theme);
            mFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_create_gray));
        } else if(mIconStyleIndex == 0)
            mFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_create_light));
        else
            mFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_create_dark));
        // The tint uses the final color after both overrides, and the ripple is whatever
        // Utils.getPrimaryColor returns for that same color.
        mFab.setBackgroundTintList(ColorStateList.valueOf(color));
        mFab.setRippleColor(Utils.getPrimaryColor(mainActivity,
                color));
    }

    /**
     * Acts only in day mode; at night the background views keep their previous state. Position 0
     * is plain: no wallpaper, a light root card and white content card, transparency controls
     * hidden and overlay alpha 0. Any other position shows the activity's wallpaper through a
     * transparent content card, with the overlay visible.
     */
    public void changePreviewThemeBackground(int position) {
        if(!spUtil.getNightMode()) {
            if (position == 0) {
                mWallpaper.setImageDrawable(null);
                mTransparentView.setBackgroundColor(getResources().getColor(R.color.transparent));
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Drawable d = mThemeRootCardView.getBackground();
                    d.setColorFilter(getResources().getColor(R.color.background_light), PorterDuff.Mode.MULTIPLY);
                    mThemeRootCardView.invalidate();
                    d = mThemeContentCardView.getBackground();
                    d.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    mThemeContentCardView.invalidate();
                } else {
                    mThemeRootCardView.setBackgroundColor(getResources().getColor(R.color.background_light));
                    mThemeContentCardView.setBackgroundColor(getResources().getColor(R.color.white));
                }
                mTransparentLinearLayout.setVisibility(View.GONE);
                mTransparentHR.setVisibility(View.GONE);
                // Only the alpha drops to 0. mTransparentProgress keeps its value, so switching
                // back to wallpaper restores the previous overlay strength.
                mTransparentView.setAlpha(0f);
                mIconStyleTitle.setText(getResources().getString(R.string.icon_style_title));
            } else {
                // The root card background is not touched in this branch, so it keeps the color
                // set earlier.
                mWallpaper.setImageDrawable(mainActivity.getWallpaper());
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Drawable d = mThemeContentCardView.getBackground();
                    d.setColorFilter(getResources().getColor(R.color.transparent), PorterDuff.Mode.MULTIPLY);
                    mThemeContentCardView.invalidate();
                } else {
                    mThemeContentCardView.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
                mTransparentLinearLayout.setVisibility(View.VISIBLE);
                mTransparentHR.setVisibility(View.VISIBLE);
                // The overlay color follows the icon style: md_title_light behind style-0 icons,
                // white behind the others, both at progress/100 alpha.
                if(mIconStyleIndex == 0) {
                    mTransparentView.setBackgroundColor(getResources().getColor(R.color.md_title_light));
                    mTransparentView.setAlpha(mTransparentProgress / 100F);
                } else {
                    mTransparentView.setBackgroundColor(getResources().getColor(R.color.white));
                    mTransparentView.setAlpha(mTransparentProgress / 100F);
                }
                // In wallpaper mode the icon style also drives text colors, so the row title
                // switches to the icon-and-text label.
                mIconStyleTitle.setText(getResources().getString(R.string.icon_and_text_style_title));
            }
        }
    }

    /**
     * Night mode gives comment_gray with the shadow argument null. Wallpaper mode gives white with
     * shadow true for icon style 0, otherwise half_transparent_dark with false. Plain mode passes
     * null and picks white for style 0, otherwise dark. The wallpaper branch reads mIconStyleIndex
     * instead of the argument; every caller passes a value equal to it.
     */
    public void changePreviewTitleStyle(int style) {
        if(spUtil.getNightMode()) {
            Utils.setTextViewShadow(mActionbarTitleTextView, null);
            mActionbarTitleTextView.setTextColor(getResources().getColor(R.color.comment_gray));
        } else if(mThemeTypeIndex == 1) {
            if(mIconStyleIndex == 0) {
                mActionbarTitleTextView.setTextColor(getResources().getColor(R.color.white));
                Utils.setTextViewShadow(mActionbarTitleTextView, true);
            } else {
                mActionbarTitleTextView.setTextColor(getResources().getColor(R.color.half_transparent_dark));
                Utils.setTextViewShadow(mActionbarTitleTextView, false);
            }

        } else {
            Utils.setTextViewShadow(mActionbarTitleTextView, null);
            if (style == 0)
                mActionbarTitleTextView.setTextColor(getResources().getColor(R.color.white));
            else
                mActionbarTitleTextView.setTextColor(getResources().getColor(R.color.dark));

        }



    }

    /**
     * Night mode only swaps in the gray action-bar and FAB icons and hides the source image;
     * sample text colors are left as they were. Wallpaper mode and plain mode also restyle the
     * sample post's text, shadows and counter icons.
     */
    public void changePreviewIconStyle(int style) {
        if(spUtil.getNightMode()) {
            mMenuIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_gray));
            mNotiImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications_gray));
            mSearchIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_gray));
            mFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_create_gray));
            mSourceImageView.setVisibility(View.GONE);
        } else if (mThemeTypeIndex == 1) {
            // White text with shadow and the white-shadow counter icons for style 0;
            // half_transparent_dark text without shadow and dark counter icons otherwise.
            if (style == 0) {
                mWeiboDemoAuthorNameTextView.setTextColor(getResources().getColor(R.color.white));
                mWeiboDemoContentTextView.setTextColor(getResources().getColor(R.color.white));
                mWeiboTimeAndSourceTextView.setTextColor(getResources().getColor(R.color.white));
                mWeiboZanCountTextView.setTextColor(getResources().getColor(R.color.white));
                mWeiboCommentCountTextView.setTextColor(getResources().getColor(R.color.white));
                mWeiboForwardCountTextView.setTextColor(getResources().getColor(R.color.white));
                Utils.setTextViewShadow(mWeiboDemoAuthorNameTextView, true);
                Utils.setTextViewShadow(mWeiboDemoContentTextView, true);
                Utils.setTextViewShadow(mWeiboTimeAndSourceTextView, true);
                Utils.setTextViewShadow(mWeiboZanCountTextView, true);
                Utils.setTextViewShadow(mWeiboCommentCountTextView, true);
                Utils.setTextViewShadow(mWeiboForwardCountTextView, true);
                mWeiboCommentCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_item_comment_white_shadow));
                mWeiboForwardCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_item_forward_white_shadow));
            } else {
                mWeiboDemoAuthorNameTextView.setTextColor(getResources().getColor(R.color.half_transparent_dark));
                mWeiboDemoContentTextView.setTextColor(getResources().getColor(R.color.half_transparent_dark));
                mWeiboTimeAndSourceTextView.setTextColor(getResources().getColor(R.color.half_transparent_dark));
                mWeiboZanCountTextView.setTextColor(getResources().getColor(R.color.half_transparent_dark));
                mWeiboCommentCountTextView.setTextColor(getResources().getColor(R.color.half_transparent_dark));
                mWeiboForwardCountTextView.setTextColor(getResources().getColor(R.color.half_transparent_dark));
                Utils.setTextViewShadow(mWeiboDemoAuthorNameTextView, false);
                Utils.setTextViewShadow(mWeiboDemoContentTextView, false);
                Utils.setTextViewShadow(mWeiboTimeAndSourceTextView, false);
                Utils.setTextViewShadow(mWeiboZanCountTextView, false);
                Utils.setTextViewShadow(mWeiboCommentCountTextView, false);
                Utils.setTextViewShadow(mWeiboForwardCountTextView, false);
                mWeiboCommentCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_item_comment_dark));
                mWeiboForwardCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_item_forward_dark));
            }

            // Action-bar and FAB icons are chosen separately from the text: style 0 takes the
            // shadowed light set, other styles the plain dark set.
            if(style == 0) {
                mMenuIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_light_shadow));
                mNotiImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications_light_shadow));
                mSearchIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_light_shadow));
                mFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_create_light_shadow));
            } else {
                mMenuIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_dark));
                mNotiImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications_dark));
                mSearchIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_dark));
                mFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_create_dark));
            }
            mSourceImageView.setVisibility(View.GONE);
        } else {
            // Plain mode ignores the style for the text: black name and content, count_text_grey
            // elsewhere, shadows cleared with null, grey counter icons and the source image shown.
            mWeiboDemoAuthorNameTextView.setTextColor(getResources().getColor(R.color.black));
            mWeiboDemoContentTextView.setTextColor(getResources().getColor(R.color.black));
            mWeiboTimeAndSourceTextView.setTextColor(getResources().getColor(R.color.count_text_grey));
            mWeiboZanCountTextView.setTextColor(getResources().getColor(R.color.count_text_grey));
            mWeiboCommentCountTextView.setTextColor(getResources().getColor(R.color.count_text_grey));
            mWeiboForwardCountTextView.setTextColor(getResources().getColor(R.color.count_text_grey));
            mSourceImageView.setVisibility(View.VISIBLE);
            Utils.setTextViewShadow(mWeiboDemoAuthorNameTextView, null);
            Utils.setTextViewShadow(mWeiboDemoContentTextView, null);
            Utils.setTextViewShadow(mWeiboTimeAndSourceTextView, null);
            Utils.setTextViewShadow(mWeiboZanCountTextView, null);
            Utils.setTextViewShadow(mWeiboCommentCountTextView, null);
            Utils.setTextViewShadow(mWeiboForwardCountTextView, null);
            mWeiboCommentCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_item_comment_grey));
            mWeiboForwardCountImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_item_forward_grey));
            // Only the action-bar and FAB icons follow the style here, light for style 0 and dark
            // otherwise, without shadow variants.
            if(style == 0) {
                mMenuIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_light));
                mNotiImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications_light));
                mSearchIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_light));
                mFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_create_light));
            } else {
                mMenuIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_dark));
                mNotiImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_notifications_dark));
                mSearchIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_dark));
                mFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_create_dark));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.theme_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
          // The done item from theme_menu is forced to always show as an action rather than in the
          // overflow.
          menu.findItem(R.id.action_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void sysMesPositiveButtonEvent(int what) {
        super.sysMesPositiveButtonEvent(what);
        spUtil.setThemeColorPreferance(mThemeColorIndex);
        spUtil.setFabColorPreferance(mFabColorIndex);
        spUtil.setThemeIconTypePreferance(mIconStyleIndex);
        spUtil.setThemeTypePreferance(mThemeTypeIndex);
        spUtil.setThemeTransparencyPreferance(mTransparentProgress);
        ThemeUtil.CURRENT_THEME = ThemeUtil.getCurrentTheme(mainActivity);
        ThemeUtil.CURRENT_ICONTYPE = mIconStyleIndex;
        getActivity().finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_done:
                // Asks for confirmation with code 0 before anything is stored. Other items return
                // false so they are handled elsewhere.
                showChoseMes(getString(R.string.choose_theme_confirm), 0);
                return true;
            default:
                return false;
        }
    }

    public class TitleStyleSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }

    }

    /**
     * The index is set before the previews because they read mIconStyleIndex. The FAB is redone
     * because in wallpaper mode its tint and icon depend on the style, and the background is
     * redone because the overlay color does too. Since changePreviewFabColor follows
     * changePreviewIconStyle, the FAB ends with the unshadowed icon.
     */
    public class IconStyleSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(mainActivity)
                    .setTitle(getString(R.string.icon_style_title))
                    .setSingleChoiceItems(styles, mIconStyleIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mIconStyleIndex = which;
                            changePreviewIconStyle(which);
                            changePreviewTitleStyle(which);
                            changePreviewFabColor(mFabColorIndex);
                            changePreviewThemeBackground(mThemeTypeIndex);
                            mIconStyleSelectResultTextView.setText(styles[which]);
                        }
                    }).create().show();
        }

    }

    /**
     * Opens a ColorPickerDialog over the Utils.colorChoice palette, passing the current theme
     * color, under the child fragment manager. The selection arrives in colorcalendarListener.
     */
    public class ThemeColorSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ColorPickerDialog colorcalendar =
                    ColorPickerDialog.newInstance(R.string.choose_theme,
                            Utils.colorChoice(mainActivity), mThemeColorIndex,
                            5, Utils.isScreenLandscape(mainActivity) ? 1 : 2);
            colorcalendar.setOnColorSelectedListener(colorcalendarListener);
            colorcalendar.show(getChildFragmentManager(), "Cal");
        }

    }

    /**
     * Same picker for the FAB color, reporting to fabColorcalendarListener. Both dialogs use the
     * tag "Cal".
     */
    public class FabColorSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ColorPickerDialog colorcalendar =
                    ColorPickerDialog.newInstance(R.string.choose_fab_color,
                            Utils.colorChoice(mainActivity), mFabColorIndex,
                            5, Utils.isScreenLandscape(mainActivity) ? 1 : 2);
            colorcalendar.setOnColorSelectedListener(fabColorcalendarListener);
            colorcalendar.show(getChildFragmentManager(), "Cal");
        }

    }

}
