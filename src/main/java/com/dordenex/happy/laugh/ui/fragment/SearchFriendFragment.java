/*
 * Lets the user pick someone to mention and returns "@nickname " to the calling activity. On start
 * it loads locally stored mention users from AtUserTable and keeps a copy in searchResults. Each
 * change or submit of the SearchView text queues a search: a non-blank query asks the Weibo
 * at_users suggestion API, and a blank one falls back to that stored copy. execute does the
 * loading, and handleMessage puts the result in friends and the ListView on the main thread. A
 * tapped row is saved back to AtUserTable before the activity finishes.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.SearchFriendActivity;
import com.dordenex.happy.laugh.db.AtUserTable;
import com.dordenex.happy.laugh.db.entity.AtUserEntity;
import com.dordenex.ui.widget.adapter.SearchFriendListAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索好友
 */
public class SearchFriendFragment extends BasicFragment implements Handler.Callback, BasicUIEvent {

    /**
     * Built in onCreate on the main thread, so handleMessage may set the ListView adapter.
     */
    private Handler handler;
    private ListView listView;
    /**
     * The list currently shown. Item clicks index into it, so it must be the same list given to
     * the adapter.
     */
    private List<AtUserEntity> friends;
    /**
     * Copy of the stored users taken in initFriends, shown again whenever the query becomes blank.
     */
    private List<AtUserEntity> searchResults;
    private SearchFriendActivity mainActivity;
    private SearchView searchView;
    private static final int search_friend = 65552;
    /**
     * Used both as the task code that loads stored users and as the message that shows a list.
     * search_friend is only a task code.
     */
    private static final int init_friend = 65553;


    public SearchFriendFragment() {
        super();
    }

    public static SearchFriendFragment newInstance() {
        SearchFriendFragment fragment = new SearchFriendFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (SearchFriendActivity) getActivity();
        spUtil = new SharedPreferencesUtil(mainActivity);
        handler = new Handler(this);
        // Needed so onCreateOptionsMenu is called and the SearchView is added.
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.search_friend, container, false);
        listView = (ListView) rootView.findViewById(R.id.fragment_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                setOnItemClick(position);
            }
        });
        return rootView;
    }

    public void setOnItemClick(int position) {
        try {
            AtUserTable att = new AtUserTable(mainActivity);
            // Stores the picked user so it appears among the locally stored users next time.
            att.save(friends.get(position));
            Intent intent = mainActivity.getIntent();
            // The mention text is "@", the nickname and a trailing space, e.g. "@alice " for
            // nickname alice.
            intent.putExtra("friend", "@" + friends.get(position).getNickname() + " ");
            // Returns the activity's own launching intent with the extra added, then finishes, so
            // the caller gets the result in its activity-result callback.
            mainActivity.setResult(mainActivity.RESULT_OK, intent);
            mainActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AsyncTaskUtil.addTask(this, this, init_friend, null, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem item = menu.add(getString(R.string.search));
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = new SearchView(mainActivity);
        item.setActionView(searchView);
        searchView.setIconifiedByDefault(true);
        // Expanded at once so the search field is open when the screen appears.
        item.expandActionView();
        item.setIcon(Utils.getDrawableByAttr(mainActivity,
                R.attr.search));
        setupSearchView();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) mainActivity
                .getSystemService(Context.SEARCH_SERVICE);

        // SearchableInfo is set only when the search service is available. The query listener
        // below works either way.
        if (searchManager != null) {
            SearchableInfo info = searchManager.getSearchableInfo(mainActivity
                    .getComponentName());
            searchView.setSearchableInfo(info);
        }
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) {
                AsyncTaskUtil.addTask(SearchFriendFragment.this, mainActivity,
                        search_friend, newText, false);
                // Returning false leaves the SearchView's default handling in place after the task
                // is queued.
                return false;
            }

            // Every text change queues its own search, so typing one letter at a time starts one
            // request per change.
            @Override
            public boolean onQueryTextChange(String newText) {
                AsyncTaskUtil.addTask(SearchFriendFragment.this, mainActivity,
                        search_friend, newText, false);
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
    }

    private void searchUser(String q) {
        List<AtUserEntity> shown = null;
        try {
            // A blank query makes no request and restores the stored users from searchResults.
            if (StringUtil.isNotBlank(q)) {
                Oauth2AccessToken accessToken = AccessTokenKeeper
                        .readAccessToken(mainActivity);
                String result = HttpUtils
                        .doGet("https://api.weibo.com/2/search/suggestions/at_users.json?q="
                                        + URLEncoder.encode(q, "UTF-8")
                                        + "&count=100&type=0&range=2&access_token="
                                        + accessToken.getToken(), null
                        );
                if (StringUtil.isNotBlank(result)) {
                    JSONArray array = new JSONArray(result);
                    if (array.length() > 0) {
                        // Results go through a HashSet, so the shown order need not match the
                        // order of the response.
                        Set<AtUserEntity> results = new HashSet<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            AtUserEntity entity = new AtUserEntity();
                            entity.setUid(json.optString("uid"));
                            entity.setNickname(json.optString("nickname"));
                            entity.setRemark(json.optString("remark"));
                            results.add(entity);
                        }
                        // shown is set only when the response has at least one entry. A blank
                        // reply, an empty array or any exception leaves it null.
                        shown = new ArrayList<>(results);
                    }
                }
            } else {
                shown = new ArrayList<>(searchResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent in every case. A null shown makes handleMessage keep the current list.
        handler.sendMessage(handler.obtainMessage(init_friend, shown));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    mainActivity.finish();
                    return true;
                // Returns false after starting the search request, so the selection is not
                // consumed here.
                case R.id.menu_search:
                    mainActivity.onSearchRequested();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
            case search_friend:
                // obj is the query text passed by the SearchView listener.
                searchUser(obj.toString());
                break;
            case init_friend:
                initFriends();
                break;
        }
    }

    private void initFriends() {
        try {
            // att.get() may yield null. It is replaced with an empty list so later use of friends
            // does not fail.
            friends = new ArrayList<>();
            AtUserTable att = new AtUserTable(mainActivity);
            friends = att.get();
            if (friends == null) {
                friends = new ArrayList<>();
            }
            // Stored before the message is sent, so a blank query right after start can show these
            // users again.
            searchResults = new ArrayList<>(friends);
            // Nothing is sent for an empty table, so the list stays empty until a search returns
            // results.
            if (friends != null && !friends.isEmpty()) {
                handler.sendEmptyMessage(init_friend);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case init_friend:
                // The startup message has no obj and keeps the friends set by initFriends. Search
                // messages replace friends with their result.
                if (msg.obj != null) {
                    friends = (List<AtUserEntity>) msg.obj;
                }
                // An empty result keeps the previous adapter, so the rows on screen do not change.
                if (friends != null && !friends.isEmpty()) {
                    SearchFriendListAdapter adapter = new SearchFriendListAdapter(this,
                            friends);
                    listView.setAdapter(adapter);
                }
                break;
        }
        return false;
    }

}
