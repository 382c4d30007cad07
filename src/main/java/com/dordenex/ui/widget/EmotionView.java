/*
 * An emoji picker panel that takes the soft keyboard's place below an EditText. The constructor
 * inflates the layout and registers itself with AsyncTaskUtil.addTask. execute then loads the
 * emoji bitmaps, pairs each key with its SmileyMap value, and posts initEmotionPageView through
 * AppContext's handler, which builds pages of 28 in a ViewPager. setEditText must run before show
 * and before any emoji is tapped, because both use the EditText and activity it stores. show sizes
 * the panel to the keyboard height and hides the keyboard; hide switches the window back to resize
 * mode.
 */
package com.dordenex.ui.widget;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.Emotion;
import com.dordenex.happy.laugh.db.SmileyMap;
import com.dordenex.happy.laugh.ui.fragment.EmotionFragment;
import com.dordenex.ui.widget.swipeback.EmotionPageView;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.EmotionUtility;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EmotionView extends RelativeLayout implements BasicUIEvent{
	
	/**
	 * The fragment list is filled through addFragment before setAdapter. Titles are stored
	 * alongside the fragments, and initEmotionPageView passes empty strings for them.
	 */
	static class Adapter extends FragmentPagerAdapter {
	    private final List<Fragment> mFragments = new ArrayList<Fragment>();
	    private final List<String> mFragmentTitles = new ArrayList<String>();

	    public Adapter(FragmentManager fm) {
	        super(fm);
	    }

	    private void addFragment(Fragment fragment, String title) {
	        mFragments.add(fragment);
	        mFragmentTitles.add(title);
	    }

	    @Override
	    public Fragment getItem(int position) {
	        return mFragments.get(position);
	    }

	    @Override
	    public int getCount() {
	        return mFragments.size();
	    }
	    
	    @Override
	    public CharSequence getPageTitle(int position ) {
	        return mFragmentTitles.get(position);
	    }
	}
	/**
	 * Emoji keys in the insertion order of mEmotionsPic. execute appends to this list and never
	 * clears it.
	 */
	private List<String> keys = new ArrayList<String>();
	private List<Emotion> emotionList = new ArrayList<Emotion>();
	private EditText mEditText;
	private Activity activity;
	/**
	 * Set from outside through setKeyboardHeight. Zero means unknown, and show then asks
	 * EmotionUtility for the height.
	 */
	private int mKeyboardHeight;
	private int mPickerHeight;
	/**
	 * Attached to the caller's root layout, so showing or hiding this view animates along Y.
	 */
	private final LayoutTransition transitioner = new LayoutTransition();
	/**
	 * 表情分页
	 */
	private HackyViewPager mViewPager;
	private LinkedHashMap<String, Bitmap> mEmotionsPic = new LinkedHashMap<String, Bitmap>();//保存key与表情的图片资源
	public EmotionView(Context context) {
		this(context,null);
	}
	
	public EmotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.emotion_layout, this,true);
		mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
		AsyncTaskUtil.addTask(this, 0,null, false);
	}
	
	/**
	 * 设置输入框
	 * */
	public void setEditText(Activity activity,ViewGroup rootLayout,EditText paramEditText) {
		mEditText = paramEditText;
		this.activity = activity;
		// activity is assigned above because setupAnimations reads the screen height from it.
		rootLayout.setLayoutTransition(transitioner);
		setupAnimations(transitioner);
	}
	
	/**
	 * The animators read mPickerHeight now, at setEditText time, before show has set it, so they
	 * use whatever value it holds at that moment. Their targets are null because LayoutTransition
	 * targets each appearing or disappearing child itself.
	 */
	private void setupAnimations(LayoutTransition transition) {
		// Change appearing and disappearing animations to be on the y axis
		ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationY", new float[] {EmotionUtility.getScreenHeight(activity), (float) mPickerHeight}).setDuration(transition.getDuration(LayoutTransition.APPEARING));
		transition.setAnimator(LayoutTransition.APPEARING, animIn);
		ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "translationY", new float[] {(float) mPickerHeight,EmotionUtility.getScreenHeight(activity)}).setDuration(transition.getDuration(LayoutTransition.DISAPPEARING));
		transition.setAnimator(LayoutTransition.DISAPPEARING, animOut);
	}
	
	public void setKeyboardHeight(int keyboardHeight){
		this.mKeyboardHeight = keyboardHeight;
		// Also written to a static field in EmotionUtility, which all instances share.
		EmotionUtility.KEYBOARDHEIGHT = keyboardHeight;
	}
	
	public void show(Activity paramActivity,boolean isAnim){
		if(isAnim){
			transitioner.setDuration(200L);
		}else{
			transitioner.setDuration(0L);
		}
		// A stored keyboard height wins; otherwise EmotionUtility derives one from the activity.
		if(mKeyboardHeight != 0){
			mPickerHeight = mKeyboardHeight;
		}else{
			mPickerHeight = EmotionUtility.getKeyboardHeight(paramActivity);
		}
		EmotionUtility.hideSoftInput(mEditText);
		// The height is set on the existing layout params, so the view must already have params,
		// which means it must sit in a layout.
		getLayoutParams().height = mPickerHeight;
		setVisibility(View.VISIBLE);
		paramActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	public void hide(Activity paramActivity){
		setVisibility(View.GONE);
		paramActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void execute(int mes, Object obj) {
		getEmotionsPics();
		keys.addAll(mEmotionsPic.keySet());
		
		LinkedHashMap<String,String> map = SmileyMap.getInstance().get();
		for (String key : keys) {
			Emotion emotion = new Emotion(key,map.get(key));
			emotionList.add(emotion);
		}
		AppContext.getHandler().post(new Runnable() {
			@Override
			public void run() {
				initEmotionPageView();
			}
		});
	}
	
	private void initEmotionPageView(){
		// Example: 60 emotions give 60 % 28 = 4, so 60/28 + 1 = 3 pages, holding items 0-27, 28-55
		// and 56-59.
		int emotionSize = 28;
		int columnSize = 7;
		int pageSize = emotionList.size()%emotionSize == 0?emotionList.size()/emotionSize:(emotionList.size()/emotionSize+1);
		// The cast requires the hosting context to be a BasicActivity.
		Adapter adaper = new Adapter(((BasicActivity) getContext()).getSupportFragmentManager());
		for (int i = 0; i < pageSize; i++) {
			ArrayList<Emotion> emotionTempList = new ArrayList<Emotion>();
			// i*4*columnSize equals i*emotionSize (28), so page i starts where the previous page
			// ended.
			for(int j=i*4*columnSize;j<(i+1)*emotionSize && j<emotionList.size();j++){
				emotionTempList.add(emotionList.get(j));
			}
			EmotionFragment emotionFragment = EmotionFragment.newInstance(emotionTempList);
			emotionFragment.setOnEmotionItemClick(new EmotionPageView.OnEmotionItemClick() {
				
				@Override
				public void onItemClick(String emotion) {
					// Inserts the key at the selection start, rebuilds the image spans over the
					// whole text from mEmotionsPic, and places the cursor after the key. Example:
					// text "ab" with the cursor at 1 and key "[x]" becomes "a[x]b" with the cursor
					// at 4.
					String ori = mEditText.getText().toString();
                    int index = mEditText.getSelectionStart();
                    StringBuilder stringBuilder = new StringBuilder(ori);
                    stringBuilder.insert(index, emotion);
                    mEditText.setText(stringBuilder.toString());
                    SpannableString value = SpannableString.valueOf(mEditText.getText());
                    StatusTextUtil.addEmotions(value, mEmotionsPic);
                    mEditText.setText(value);
                    mEditText.setSelection(index + emotion.length());
				}
			});
			adaper.addFragment(emotionFragment, "");
		}
		mViewPager.setAdapter(adaper);
		// The indicator is filled with the theme color and outlined with the primary color derived
		// from it.
		CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.default_center_bottom_indicator);
		int defaultThemeColor = Utils.getCurrentThemeColor(getContext());
		circleIndicator.setFillColor(defaultThemeColor);
        circleIndicator.setStrokeColor(Utils.getPrimaryColor(getContext(),defaultThemeColor));
		circleIndicator.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
	}
	
	/**
	 * 获取表情图片
	 * */
	public synchronized LinkedHashMap<String, Bitmap> getEmotionsPics(){
		LinkedHashMap<String, Bitmap> result = null;
		if(mEmotionsPic != null && mEmotionsPic.size() > 0){
			result = mEmotionsPic;
		}
		else{
			AppContext.getEmotionsTask(64, mEmotionsPic);
			result = this.mEmotionsPic;
		}
		return result;
	}
}
