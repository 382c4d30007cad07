/*
 * Lists comment notices. The noticeId intent extra picks the action-bar title and is forwarded to
 * a single CommentNoticeFragment shown in a ViewPager. The activity owns a Volley request queue
 * for its lifetime, created in onCreate and stopped in onDestroy.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dordenex.happy.laugh.ui.fragment.CommentNoticeFragment;
import com.dordenex.ui.widget.adapter.ViewPagerFragmentAdater;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.Utils;

public class CommentNoticeActivity extends BasicActivity {

    private ViewPager mViewpPager;
    private int noticeId;

    /**
     * Public, so code that holds this activity can post requests to the same queue that onDestroy
     * shuts down.
     */
    public RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        spUtil = new SharedPreferencesUtil(this);
        // Night mode wins over the translucent background; isImmerse picks the status-bar variant
        // of each theme.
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

        // A missing extra falls back to 1048850, so such an intent gets the same title as an
        // explicit 1048850.
        noticeId = getIntent().getIntExtra("noticeId", 1048850);

        // Only the two recognized ids set a title; any other value keeps the title the theme
        // provides.
        if(noticeId==1048850){
            getSupportActionBar().setTitle("收到的评论");
        }else if(noticeId==1048849){
            getSupportActionBar().setTitle("@我的评论");
        }

        // Built on the application context, so the queue holds no reference to this activity.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        mViewpPager = (ViewPager)findViewById(R.id.viewpager);

        ViewPagerFragmentAdater mAdapter = new ViewPagerFragmentAdater(getSupportFragmentManager());

        // noticeId travels to the fragment in its arguments Bundle under the same "noticeId" key.
        Bundle args = new Bundle();
        args.putInt("noticeId", noticeId);
        CommentNoticeFragment fragment = CommentNoticeFragment.newInstance(args);

        mAdapter.addFragment(fragment);

        mViewpPager.setAdapter(mAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only requests tagged with this activity, then stops the queue's dispatcher
        // threads so no further requests are processed.
        requestQueue.cancelAll(this);
        requestQueue.stop();
    }

}
