/*
 * Shows a horizontal loading indicator: a circular progress bar in the current theme color,
 * followed by a text label that starts hidden. startLoad shows the bar and hides the label.
 * loadComplete hides the bar and shows the label with either a given message or the default
 * completion string. Both children are added with the same layout params, which give a 40px top
 * and bottom margin.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordenex.happy.laugh.R;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;

/**
 * 显示加载的View
 *
 */
public class CustomAnimationView extends LinearLayout{
	
	private TextView tv;
	private ProgressBarCircularIndeterminate progressBar;
	
	public CustomAnimationView(Context context) {
		super(context);
		addImageView();
	}
	
	public CustomAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addImageView();
	}
	
	public CustomAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addImageView();
	}

	/**
	 * Every constructor calls this, so both children exist before startLoad or loadComplete can
	 * touch them. The label starts GONE, so only the spinner shows at first.
	 */
	private void addImageView() {
		setOrientation(LinearLayout.HORIZONTAL);
        progressBar = new ProgressBarCircularIndeterminate(getContext());
        progressBar.setBackgroundColor(Utils.getCurrentThemeColor(getContext()));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = 40;
        lp.bottomMargin = 40;
        addView(progressBar, lp);
        
        tv =new TextView(getContext());
        tv.setText(getContext().getString(R.string.loading));
        tv.setGravity(Gravity.CENTER);
		new SharedPreferencesUtil(getContext());
		tv.setTextColor(Utils.getDefaultTextColor(getContext()));
        tv.setVisibility(View.GONE);
        addView(tv,lp);
	}
	
	/**
	 * 加载完成
	 */
	public void loadComplete(String naviValue){
		progressBar.setVisibility(View.GONE);
		tv.setVisibility(View.VISIBLE);
		// CustomOnScrollListener.setOnLoadComplete passes null here, which takes the else branch
		// and shows the load_complete text.
		if(StringUtil.isNotBlank(naviValue)){
			tv.setText(naviValue);
		}else{
			tv.setText(getContext().getString(R.string.load_complete));
		}
	}
	
	/**
	 * 开始加载
	 */
	public void startLoad(){
		// The whole view is made visible first, in case a caller hid it, and then the spinner and
		// label are swapped back to loading mode.
		setVisibility(VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		tv.setVisibility(View.GONE);
	}
}
