/*
 * Chooses the activity theme from stored preferences and colours pull-to-refresh spinners.
 * getCurrentTheme reads the shared SharedPreferencesUtil instance: night mode overrides
 * everything, otherwise theme type and icon type together pick one of four styles.
 */
package com.dordenex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dordenex.happy.laugh.R;

public class ThemeUtil {
	public static int CURRENT_THEME = R.style.Theme_White;
	public static int CURRENT_ICONTYPE = 0;
	public static int getCurrentTheme(Context context){
		int themeId = R.style.Theme_White;
		SharedPreferencesUtil settingUtil = SharedPreferencesUtil.newInstance(context);
		if(settingUtil.getNightMode()){
			return R.style.Theme_Dark;
		}
		
		// Type 0 picks the white or black style by icon type, type 1 the transparent pair, and any
		// other stored type falls through to Theme_White; for example type 1 with icon type 2
		// gives Theme_Transparent_Black.
		if(settingUtil.getThemeTypePreference() == 0){//渐变
			if(settingUtil.getThemeIconTypePreferance() == 0){//白色
				themeId = R.style.Theme_White;
			}else{
				themeId = R.style.Theme_Black;
			}
		}else if(settingUtil.getThemeTypePreference() == 1){//透明
			if(settingUtil.getThemeIconTypePreferance() == 0){//白色
				themeId = R.style.Theme_Transparent_White;
			}else{
				themeId = R.style.Theme_Transparent_Black;
			}
		}
		return themeId;
	}
	
	@SuppressLint("ResourceAsColor")
	public static void setSwipeRefreshStyle(Activity context,SwipeRefreshLayout mPullToRefreshLayout) {
		// 设置下拉进度的主题颜色
		mPullToRefreshLayout.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light);
		SharedPreferencesUtil setting = new SharedPreferencesUtil(context);
		if(setting.getNightMode()){
			// Only night mode changes the spinner background; otherwise the layout's default
			// background stays.
			mPullToRefreshLayout.setProgressBackgroundColor(R.color.dark_theme);
		}
	}

	/**
	 * The colour of a tab indicator: the theme's text colour, as the tabs of the detail screen use.
	 */
	public static int getIndicatorColor(Activity context) {
		return Utils.getCurrentTextColor(context);
	}
	
}
