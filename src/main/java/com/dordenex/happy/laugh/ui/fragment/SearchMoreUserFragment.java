/*
 * Searches Weibo users for the query passed in the fragment arguments under "q" and lists them,
 * adding pages as the list scrolls to its end. searchUser resets to page 1 and queues execute,
 * while onload raises page and queues it again in append mode. execute requests the m.weibo.cn
 * pageJson endpoint, collects a UserEntity from every entry of each card's card_group into
 * moreList, and posts init_status or load_more. handleMessage then replaces statusList with
 * moreList or appends it on the main thread. Tapping a row opens that user's profile.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.SearchMoreUserActivity;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.ui.widget.CustomOnScrollListener;
import com.dordenex.ui.widget.adapter.FriendListAdatper;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMoreUserFragment extends BasicFragment implements Handler.Callback, CustomOnScrollListener.onLoadListener, BasicUIEvent {

    private ListView listView;
    private FriendListAdatper adapter;
    private Handler handler;
    /**
     * The list shown by the adapter. It is refilled in place and never reassigned once created.
     */
    private List<UserEntity> statusList;
    /**
     * Reused as a buffer: execute clears and fills it, and handleMessage copies it into statusList
     * before the next execute clears it again.
     */
    private List<UserEntity> moreList;
    private boolean isLoadMore;
    /**
     * Starts at 1. loadMore raises it and failed page requests lower it again.
     */
    private int page = 1;
    private CustomOnScrollListener onScrollListener;
    private SearchMoreUserActivity mainActivity;
    private static final int init_status = 65552;
    private static final int load_more = 65553;
    /**
     * Kept so later pages reuse the query given to searchUser.
     */
    private String q;


    public SearchMoreUserFragment() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * args must hold the query under "q". onActivityCreated reads it from there.
     */
    public static SearchMoreUserFragment newInstance(Bundle args) {
        SearchMoreUserFragment fragment = new SearchMoreUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(this);
        mainActivity = (SearchMoreUserActivity) getActivity();
        spUtil = new SharedPreferencesUtil(mainActivity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home2, container, false);
        listView = (ListView) rootView.findViewById(R.id.fragment_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The user id is stored as a string and parsed to long here. A parse failure
                    // is caught and the tap does nothing.
                    Utils.goToUserInfo(getActivity(), Long.parseLong(statusList.get(position).getId()), statusList.get(position).getScreen_name(), statusList.get(position).getAvatar_large());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // CustomOnScrollListener calls onload when the list reaches its end, and setOnLoadComplete
        // in handleMessage ends that request.
        onScrollListener = new CustomOnScrollListener(mainActivity, listView, this);
        listView.setOnScrollListener(onScrollListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searchUser(getArguments().getString("q"));
    }

    /**
     * Resets paging and replace mode before queuing, so the first message of a new query replaces
     * the list instead of adding to it.
     */
    public void searchUser(String query) {
        q = query;
        page = 1;
        isLoadMore = false;
        // A blank query queues nothing and leaves the current list as it is.
        if (StringUtil.isNotBlank(query)) {
            AsyncTaskUtil.addTask(this, this, init_status, null, true);
        }
    }


    public void execute(int mes, Object obj) {

        switch (mes) {
            case init_status:
                try {
                    // Both modes fill moreList. handleMessage replaces or appends statusList with
                    // it on the UI thread.
                    if (moreList == null)
                        moreList = new ArrayList<>();
                    moreList.clear();
                    // The type and query are URL-encoded and appended to the containerid value,
                    // while page is a separate parameter.
                    String responseStr = HttpUtils.doGet("http://m.weibo.cn/page/pageJson?containerid=100103" + URLEncoder.encode("type=3&q=" + q, "UTF-8") + "&page=" + page, null)
                            ;
                    if (StringUtil.isNotBlank(responseStr)) {
                        JSONArray card = new JSONObject(responseStr).optJSONArray("cards");
                        // A missing or empty "cards" array still sends a message, with moreList
                        // empty.
                        if (card != null && card.length() > 0) {
                            for (int i = 0; i < card.length(); i++) {
                                JSONObject cardJSONObject = card.getJSONObject(i);
                                if (cardJSONObject != null) {
                                    JSONArray cardGroup = cardJSONObject.optJSONArray("card_group");
                                    if (cardGroup != null && cardGroup.length() > 0) {
                                        for (int j = 0; j < cardGroup.length(); j++) {
                                            JSONObject object = cardGroup.getJSONObject(j);
                                            if (object != null) {
                                                JSONObject cardObj = object.optJSONObject("user");
                                                // Each non-null entry of card_group adds one entity,
                                                // built by StatusUtils.getUser from its "user"
                                                // object.
                                                UserEntity entity = StatusUtils.getUser(cardObj);
                                                moreList.add(entity);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        if (isLoadMore) {
                            handler.sendEmptyMessage(load_more);
                        } else {
                            handler.sendEmptyMessage(init_status);
                        }
                    } else if (isLoadMore) {
                        // In append mode a blank reply rolls page back and still sends load_more
                        // with an empty moreList, so the scroll listener is released.
                        page = page - 1;
                        handler.sendEmptyMessage(load_more);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // moreList is cleared because cards parsed before the error must not be
                    // appended. In replace mode an error sends nothing.
                    if (isLoadMore) {
                        page = page - 1;
                        moreList.clear();
                        handler.sendEmptyMessage(load_more);
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case init_status:
                    if (statusList == null)
                        statusList = new ArrayList<>();
                    // Cleared and refilled instead of replaced, so an adapter created earlier
                    // keeps the same list object.
                    statusList.clear();
                    statusList.addAll(moreList);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // The adapter is created only on the first non-empty result. Later results
                        // refresh it through notifyDataSetChanged.
                        if (statusList != null && !statusList.isEmpty()) {
                            adapter = new FriendListAdatper(mainActivity, statusList);
                            listView.setAdapter(adapter);
                        }
                    }
                    break;
                case load_more:
                    statusList.addAll(moreList);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Always called, even when moreList is empty, so the scroll listener can ask
                    // for another page later.
                    onScrollListener.setOnLoadComplete();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Unlike searchUser, this does not check q: it raises page and queues the same task in append
     * mode.
     */
    private void loadMore() {
        isLoadMore = true;
        page = page + 1;
        AsyncTaskUtil.addTask(this, this, init_status, null, false);
    }

    public void onload() {
        loadMore();
    }


}
