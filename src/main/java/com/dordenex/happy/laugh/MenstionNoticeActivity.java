/*
 * Shows Weibo posts that mention the user. It chooses a theme from preferences, sets a fixed title
 * and places one MenstionNoticeFragment in a ViewPager. It also keeps a Volley queue that lives
 * from onCreate to onDestroy.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dordenex.happy.laugh.ui.fragment.MenstionNoticeFragment;
import com.dordenex.ui.widget.adapter.ViewPagerFragmentAdater;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.Utils;

public class MenstionNoticeActivity extends BasicActivity{
	private ViewPager mViewpPager;
	
	/**
	 * Public, so fragments or other holders of this activity can enqueue on the queue that
	 * onDestroy stops.
	 */
	public RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        spUtil = new SharedPreferencesUtil(this);
        // Night mode takes precedence over the translucent background; isImmerse selects the
        // status-bar variant.
        if(Utils.isImmerse(this)){
            if (spUtil.getNightMode()) {
                setTheme(R.style.Theme_dark_statusbar);
            } else if(spUtil.getTranslateBackground()){
                setTheme(R.style.Theme_translate_statusbar);
            }else{
                setTheme(R.style.Theme_light_statusbar);
            }
        }else {
            if (spUtil.getNightMode()) {
                setTheme(R.style.Theme_dark);
            } else if(spUtil.getTranslateBackground()){
                setTheme(R.style.Theme_translate);
            }else{
                setTheme(R.style.Theme_light);
            }
        }
		
		layout = R.layout.activity_frame_content;
		super.onCreate(savedInstanceState);

		getSupportActionBar().show();
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setTitle("提到我的微博");
		
		// Unlike CommentNoticeActivity, the queue is built with the activity context itself.
		requestQueue = Volley.newRequestQueue(this);
		
		mViewpPager = (ViewPager)findViewById(R.id.viewpager);
		
		// A one-fragment adapter, so the pager shows a single page.
		ViewPagerFragmentAdater mAdapter = new ViewPagerFragmentAdater(getSupportFragmentManager());
		
		MenstionNoticeFragment fragment = MenstionNoticeFragment.newInstance();
		

		mAdapter.addFragment(fragment);

		mViewpPager.setAdapter(mAdapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with this activity, then stops the queue's dispatchers.
		requestQueue.cancelAll(this);
		requestQueue.stop();
	}
}
