/*
 * Wraps the app's default SharedPreferences in typed getters and setters, each bound to one fixed
 * key and a default that is returned when the key was never written. Callers normally get the
 * process-wide instance through newInstance, which builds it from the first Context passed and
 * returns that same object afterwards. The public constructor can still make more instances, but
 * all of them read the same default preference file. A second, separate file named noti_pref is
 * cached in a static field by getSharedPreferences. Setters write with apply(), so later getters
 * see the new value at once while the disk write happens in the background.
 */
package com.dordenex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Preferences Utils
 *
 * SharedPreferences 封装类
 */
public class SharedPreferencesUtil {
	/**
	 * The app's default preference file; every instance getter and setter reads or writes this one
	 * object.
	 */
	private SharedPreferences settingSharedPreferences;
	
	/**
	 * Lazily created shared instance; it stays null until newInstance is first called.
	 */
	public static SharedPreferencesUtil mSharedPrefrencesUtil;

    /**
     * Cached handle to the noti_pref file, filled on the first getSharedPreferences call and
     * reused afterwards.
     */
    public static SharedPreferences notiSharePreferences;

    /**
     * Returns the cached instance and creates it only on the first call, so later calls ignore
     * their context argument.
     */
    public static SharedPreferencesUtil newInstance(final Context context) {
        if (mSharedPrefrencesUtil == null) {
            mSharedPrefrencesUtil = new SharedPreferencesUtil(context);
        }
        return mSharedPrefrencesUtil;
    }
	
	public SharedPreferencesUtil(Context mContext) {
		settingSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	/**
	 * Opens the noti_pref file once with the given mode flags and keeps it statically; later calls
	 * return that handle whatever context they pass.
	 */
	public static SharedPreferences getSharedPreferences(Context mContext){
		if (notiSharePreferences==null) {
			notiSharePreferences=mContext.getSharedPreferences("noti_pref", 32768);
		}
		return notiSharePreferences;
	}
	/******************************************************************************************************************
	 **************************************** 系统首选项----基本设置 ***************************************************
	 ******************************************************************************************************************/ 
	public String getListViewTextSizePreference(){
		// Text size is stored as a string, not an int, and "4" comes back when nothing was saved.
		return settingSharedPreferences.getString("pref_textsize_key", "4");
	}
	public void setListviewTextSizePreference(String str){
		// apply() updates the in-memory value immediately and writes to disk asynchronously, so a
		// following get already sees the new value.
		settingSharedPreferences.edit().putString("pref_textsize_key", str).apply();
	}
	
	public int getThemeTypePreference(){
		// On API 19 (KitKat) and below the stored theme type is ignored and 0 is returned, so
		// ThemeUtil picks the non-transparent styles there; for example a stored 1 on API 19 still
		// yields 0.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return settingSharedPreferences.getInt("pref_theme_type_key", 0);
        } else {
            return 0;
        }
	}
	public void setThemeTypePreferance(int str){
		settingSharedPreferences.edit().putInt("pref_theme_type_key", str).apply();
	}
	
	public int getThemeColorPreference(){
		// 0 is the default for each theme int key in this class: colour, FAB colour, icon type and
		// transparency.
		return settingSharedPreferences.getInt("pref_theme_color_key", 0);
	}
	public void setThemeColorPreferance(int str){
		settingSharedPreferences.edit().putInt("pref_theme_color_key", str).apply();
	}
	public int getFabColorPreference(){
		return settingSharedPreferences.getInt("pref_fab_color_key", 0);
	}
	public void setFabColorPreferance(int str){
		settingSharedPreferences.edit().putInt("pref_fab_color_key", str).apply();
	}
	public int getThemeIconTypePreferance(){
		return settingSharedPreferences.getInt("pref_theme_icon_type_key", 0);
	}
	public void setThemeIconTypePreferance(int str){
		settingSharedPreferences.edit().putInt("pref_theme_icon_type_key", str).apply();
	}
	
	public int getThemeTransparencyPreferance(){
		return settingSharedPreferences.getInt("pref_theme_transparency_key", 0);
	}
	public void setThemeTransparencyPreferance(int str){
		settingSharedPreferences.edit().putInt("pref_theme_transparency_key", str).apply();
	}
	public boolean getNotiRemindPreference(){
		// Notification switches default to true, so notifications stay on until the user turns
		// them off.
		return settingSharedPreferences.getBoolean("pref_notiremind_key", true);
	}
	public boolean getNotiRemindAtTimePreference(){
		return settingSharedPreferences.getBoolean("pref_notremindattime_key", true);
	}
	public String getNotiTimePreference(){
		return settingSharedPreferences.getString("pref_notitime_key", "1");
	}
	public boolean getNotiVibratePreference(){
		return settingSharedPreferences.getBoolean("pref_notice_vibrate_key", true);
	}
	public boolean getNotiRingPreference(){
		return settingSharedPreferences.getBoolean("pref_notice_ring_key", true);
	}
	public boolean getNotiLedPreference(){
		return settingSharedPreferences.getBoolean("pref_notice_led_key", true);
	}
	public boolean getAutoUpdatePreference(){
		return settingSharedPreferences.getBoolean("pref_autoupdate_key", true);
	}
	public boolean getListViewAvatarPreference(){
		return settingSharedPreferences.getBoolean("pref_listview_avatar_key", true);
	}
	public boolean getRefreshHomePreference(){
		// The four refresh switches default to false, unlike the notification and most list-view
		// switches.
		return settingSharedPreferences.getBoolean("pref_listview_refresh_home_key", false);
	}
	public boolean getRefreshCommentePreference(){
		return settingSharedPreferences.getBoolean("pref_listview_refresh_comment_key", false);
	}
	public boolean getRefreshMentionCmtPreference(){
		return settingSharedPreferences.getBoolean("pref_listview_refresh_mentioncmt_key", false);
	}
	public boolean getRefreshFavoritePreference(){
		return settingSharedPreferences.getBoolean("pref_listview_refresh_favorite_key", false);
	}
	public boolean getListViewanimationPreference(){
		return settingSharedPreferences.getBoolean("pref_listview_animation_key", true);
	}
	public boolean getListViewSound(){
		return settingSharedPreferences.getBoolean("pref_listview_sound_key", false);
	}
	public boolean getListViewFast(){
		return settingSharedPreferences.getBoolean("pref_listview_fast_key", false);
	}
	public boolean getTranslateBackground(){
		return settingSharedPreferences.getBoolean("pref_translate_background_key", false);
	}
	
	/**
	 * Night mode defaults to false; ThemeUtil checks it before any other theme setting.
	 */
	public boolean getNightMode(){
		return settingSharedPreferences.getBoolean("pref_night_mode", false);
	}
	
	public void setNightMode(boolean str){
		settingSharedPreferences.edit().putBoolean("pref_night_mode", str).apply();
	}

	//高级设置
	public boolean getUploadSuceess(){
		return settingSharedPreferences.getBoolean("pref_upload_onservice_success_key", true);
	}
	public boolean getHomeBottom(){
		return settingSharedPreferences.getBoolean("pref_home_bottom_key", true);
	}
	public boolean getImageClickFinish(){
		return settingSharedPreferences.getBoolean("pref_image_click_finish_key", true);
	}

	public boolean getNotiTypeFollower(){
		return settingSharedPreferences.getBoolean("pref_notice_type_follower_key", true);
	}
	public boolean getNotiTypeComment(){
		return settingSharedPreferences.getBoolean("pref_notice_type_comment_key", true);
	}
	public boolean getNotiTypeMention(){
		return settingSharedPreferences.getBoolean("pref_notice_type_mention_key", true);
	}
	public boolean getNotiTypeCmtMention(){
		return settingSharedPreferences.getBoolean("pref_notice_type_cmtmention_key", true);
	}
	public boolean getNotiTypeDm(){
		return settingSharedPreferences.getBoolean("pref_notice_type_dm_key", true);
	}
	public boolean getSettingTable(){
		return settingSharedPreferences.getBoolean("pref_table_key", false);
	}
	public boolean getBrowerWeb(){
		return settingSharedPreferences.getBoolean("pref_browerweb_key", true);
	}
	public String getHomeBottmType(){
		// Several list and display choices are stored as strings such as "2" or "1" rather than
		// ints, so callers must compare or parse them as strings.
		return settingSharedPreferences.getString("pref_home_bottom_type_key", "2");
	}
	 
    public boolean getScreenSwitch(){
		return settingSharedPreferences.getBoolean("pref_screen_switch_key", false);
	}
    public String getOverflowType(){
		 return settingSharedPreferences.getString("pref_overflow_key", "2");
	}
    public String getLanguage(){
    	return settingSharedPreferences.getString("pref_language_key", "1");
    }
    public String getListItemMode(){
    	return settingSharedPreferences.getString("pref_listitem_mode_key", "1");
    }
    public String getPhotoQuality(){
    	return settingSharedPreferences.getString("pref_photo_quality_key", "1");
    }
    public String getGestureDirectionPreference(){
		return settingSharedPreferences.getString("pref_gesture_key", "1");
	}
    public boolean getUseGesture(){
		return settingSharedPreferences.getBoolean("pref_usegesture_key", true);
	}
    public boolean isOauthErrorNoti(){
		// Defaults to false and is the only flag after the advanced-settings heading that has a
		// setter, so code can raise and clear it at runtime.
		return settingSharedPreferences.getBoolean("pref_oautherrornoti_key", false);
	}
    public void setOauthErrorNoti(boolean state){
		settingSharedPreferences.edit().putBoolean("pref_oautherrornoti_key", state).apply();
	}
}
