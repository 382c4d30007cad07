/*
 * Runs a post search inside a custom app-bar search field over a SearchWeiboFragment. A "q" extra
 * both prefills the field and becomes the fragment's "q" argument when the fragment is created.
 * Later queries come from the keyboard's search action, which hides the keyboard and calls
 * searchWeibo on that same fragment. Activity results are forwarded to the fragment before the
 * base handling.
 */
package com.dordenex.happy.laugh;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenex.happy.laugh.ui.fragment.SearchWeiboFragment;
import com.dordenex.utils.EmotionUtility;
import com.dordenex.utils.StringUtil;

public class SearchActivity extends BasicActivity {

    private EditText mSearchEdit;
    private ImageView mDeleteView;
    private String q;
    private SearchWeiboFragment mSearchWeiboFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layout = R.layout.activity_search;
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.search));
        }
        // The stock toolbar is hidden; the layout's back icon and search field take its place.
        mToolbar.setBackgroundColor(Color.TRANSPARENT);
        mToolbar.setVisibility(View.GONE);
        q = getIntent().getStringExtra("q");
        AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mSearchEdit = (EditText) findViewById(R.id.edit_text_search);
        ImageView mBackView = (ImageView) findViewById(R.id.image_search_back);
        mDeleteView = (ImageView) findViewById(R.id.clearSearch);
        mDeleteView.setVisibility(View.GONE);
        if (spUtil.getNightMode()) {
            mAppBarLayout.setBackgroundColor(getResources().getColor(R.color.dark_theme));
        } else
            mAppBarLayout.setBackgroundColor(spUtil.getThemeColorPreference());
        // setElevation needs API 21; 0 removes the app bar's shadow.
        if (Build.VERSION.SDK_INT >= 21)
            mAppBarLayout.setElevation(0f);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field holds text.
                if (s.length() > 0)
                    mDeleteView.setVisibility(View.VISIBLE);
                else
                    mDeleteView.setVisibility(View.GONE);
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every search action is consumed by returning true, even when the trimmed text is
                // empty and nothing is searched; other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mSearchEdit.getText().toString().trim().length() > 0) {
                        q = mSearchEdit.getText().toString().trim();
                        if (StringUtil.isNotBlank(q)) {
                            EmotionUtility.hideSoftInput(mSearchEdit);
                            // The fragment is created only at the end of onCreate, so this guard
                            // covers an action that arrives before it exists.
                            if (null != mSearchWeiboFragment)
                                mSearchWeiboFragment.searchWeibo(q);
                        } else
                            showMsg(getString(R.string.input_keyword_tips));
                    }
                    return true;
                }
                return false;
            }
        });

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEdit.setText("");
            }
        });
        // The watcher is already attached here, so a prefilled query also shows the clear icon.
        if (StringUtil.isNotBlank(q))
            mSearchEdit.setText(q);

        Bundle args = new Bundle();
        args.putString("q", q);
        mSearchWeiboFragment = SearchWeiboFragment.newInstance(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.search_weibo_layout, mSearchWeiboFragment, SearchWeiboFragment.class.getName());
        fragmentTransaction.commit();
        // Runs the commit now so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Left empty, so this screen adds nothing for the status bar height.
     */
    @Override
    public void addStatusHeight() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    /**
     * Replaces the field text, toggling the clear icon through the watcher, but starts no search.
     */
    public void setText(String q) {
        mSearchEdit.setText(q);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment receives the result first, then the base class.
        if (null != mSearchWeiboFragment)
            mSearchWeiboFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
