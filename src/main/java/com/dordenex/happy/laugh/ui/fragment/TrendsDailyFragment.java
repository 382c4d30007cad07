/*
 * Shows a refreshable list of daily trending topics, each row showing a topic's query text and
 * opening a topic search for it when tapped. Loading is queued through AsyncTaskUtil to execute
 * and initTrends, which fetch and parse the daily trends JSON and post the parsed list to the
 * handler. handleMessage stores it in list and sets a new adapter. The inner adapter reads the
 * fragment's list field directly, so it always shows whatever handleMessage last stored.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.SearchTopicActivity;
import com.dordenex.happy.laugh.db.entity.TrendEntity;
import com.dordenex.ui.widget.DividerItemDecoration;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.ThemeUtil;
import com.dordenex.weibo.utils.AccessTokenKeeper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrendsDailyFragment extends BasicFragment implements Handler.Callback,BasicUIEvent {


    private BasicActivity mainActivity;
    private final int init_trends = 0x10010;
    private HotFixRecyclerView mRecylcerView;
    /**
     * Built with this fragment as its callback, so messages posted by initTrends reach
     * handleMessage on the thread that ran onCreate.
     */
    private Handler handler;
    private ThrendsRecyclerAdapter adapter;
    /**
     * Last successfully parsed trends; kept when a later load fails, and read directly by the
     * adapter.
     */
    private ArrayList<TrendEntity> list;
    private SwipeRefreshLayout mPullToRefreshLayout;

    public static TrendsDailyFragment newInstance(){
       return new TrendsDailyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(this);
        mainActivity = (BasicActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        mRecylcerView = (HotFixRecyclerView)rootView.findViewById(R.id.status_recyclerview);
        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        ThemeUtil.setSwipeRefreshStyle(mainActivity, mPullToRefreshLayout);
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TrendsDailyFragment.this.refresh();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecylcerView.setLayoutManager(layoutManager);
        mRecylcerView.addItemDecoration(new DividerItemDecoration(mainActivity,1));
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner is shown before the task is queued; pull-to-refresh takes the same two steps
        // through refresh.
        mPullToRefreshLayout.setRefreshing(true);
        AsyncTaskUtil.addTask(this,TrendsDailyFragment.this,init_trends,null,false);
    }


    @Override
    public void execute(int mes, Object obj) {
        switch (mes){
            case init_trends:
                initTrends();
                break;
        }
    }


    private void refresh(){
        mPullToRefreshLayout.setRefreshing(true);
        AsyncTaskUtil.addTask(this,TrendsDailyFragment.this,init_trends,null,false);
    }

    /**
     * Runs as the init_trends task. The "trends" object is keyed by name, and only the array under
     * the first name returned by names() is used. Fields missing from an entry become empty
     * strings through optString. A message is sent on every path, with a null obj when the
     * request, the parsing or any check fails.
     */
    private void initTrends(){
        ArrayList<TrendEntity> result = null;
        try{
            String responseStr = HttpUtils.doGet("https://api.weibo.com/2/trends/daily.json"
                    + "?access_token=" + AccessTokenKeeper
                    .readAccessToken(mainActivity).getToken(), null);
            if(StringUtil.isNotBlank(responseStr)){
                JSONObject trendsObj = new JSONObject(responseStr).getJSONObject("trends");
                JSONArray namesArray = trendsObj.names();
                if(namesArray != null && namesArray.length() > 0){
                    JSONArray trendsArray = trendsObj.getJSONArray(namesArray.get(0).toString());
                    if(trendsArray != null){
                        // A new list is built locally and handed to the UI thread with the
                        // message only after it has been fully rebuilt.
                        ArrayList<TrendEntity> parsed = new ArrayList<TrendEntity>();
                        for (int i = 0; i < trendsArray.length(); i++){
                            JSONObject obj = trendsArray.getJSONObject(i);
                            if(obj != null){
                                TrendEntity entity = new TrendEntity();
                                entity.setAmount(obj.optString("amount"));
                                entity.setDelta(obj.optString("delta"));
                                entity.setName(obj.optString("name"));
                                entity.setQuery(obj.optString("query"));
                                parsed.add(entity);
                            }
                        }
                        result = parsed;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        handler.sendMessage(handler.obtainMessage(init_trends, result));
    }

    @Override
    public boolean handleMessage(Message msg) {
        try{
            switch (msg.what){
                case init_trends:{
                    // A null result leaves the previous list in place, so a failed refresh keeps
                    // the rows already shown.
                    if(msg.obj != null){
                        list = (ArrayList<TrendEntity>) msg.obj;
                    }
                    // A new adapter is set only for a non-empty list; otherwise the current
                    // adapter, if any, is just notified.
                    if(list != null && !list.isEmpty()){

                        adapter = new ThrendsRecyclerAdapter();
                        mRecylcerView.setAdapter(adapter);
                    }else{
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if(mPullToRefreshLayout.isRefreshing()){
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                }
                break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returning false lets the Handler's own handleMessage run as well, which a plain Handler
        // leaves empty.
        return false;
    }

    /**
     * Row adapter over the outer list field; it is created only once list is non-empty, and list
     * is never set back to null, so getItemCount never reads null.
     */
    public class ThrendsRecyclerAdapter extends RecyclerView.Adapter<ThrendsRecyclerAdapter.ViewHolder>{


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mainActivity).inflate(R.layout.empty_listitem, parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.tv.setText(list.get(position).getQuery());
            // The tap passes the same query shown in the row as the "q" extra to
            // SearchTopicActivity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mainActivity, SearchTopicActivity.class);
                    intent.putExtra("q",list.get(position).getQuery());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder{

            TextView tv;
            public ViewHolder(View itemView) {
                super(itemView);
                tv = (TextView)itemView.findViewById(R.id.value);
            }
        }
    }
}
