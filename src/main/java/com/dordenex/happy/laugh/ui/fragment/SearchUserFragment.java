/*
 * Searches users by keyword and shows up to four matches as avatar-and-name slots, plus a fifth
 * image that opens a full user list for the same keyword. searchUser() stores the query and queues
 * the init_status task; execute() fetches one page of mobile search JSON, collects the "user"
 * object of each entry in every card's "card_group" into a list, and posts that list to a handler
 * on the main looper. handleMessage() then fills and shows or hides the slots according to how
 * many users came back, or shows the empty view when none did. Clicking an avatar opens that
 * user's profile by the displayed screen name.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.SearchActivity;
import com.dordenex.happy.laugh.SearchMoreUserActivity;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.StatusImageView;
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

public class SearchUserFragment extends BasicFragment implements
        android.os.Handler.Callback, View.OnClickListener, BasicUIEvent {
    private SearchActivity mainActivity;
    private StatusImageView mAvatar1;
    private StatusImageView mAvatar2;
    private StatusImageView mAvatar3;
    private StatusImageView mAvatar4;
    private ImageView mAvatar5;
    private TextView mName1;
    private TextView mName2;
    private TextView mName3;
    private TextView mName4;
    private TextView mName5;
    private TextView mEmptyView;
    private View mSearchItemLayout;
    /**
     * Holds the result list of the latest search; each search replaces it with a fresh list rather
     * than adding to it.
     */
    private List<UserEntity> statusList;
    // Bound to the main thread before onCreate, since the adapter may start a search earlier.
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Kept after the search so the fifth avatar can pass the same keyword on to the full user
     * list.
     */
    private String q;
    private final int init_status = 0x00010010;

    /**
     * Takes no arguments; the query arrives later through searchUser().
     */
    public static SearchUserFragment newInstance() {
        SearchUserFragment fragment = new SearchUserFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (SearchActivity) getActivity();
        // The inherited preferences helper is created here because onCreateView reads the theme
        // and list mode from it.
        spUtil = new SharedPreferencesUtil(mainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mRootView;
        // Layout choice in order: theme type 1 outside night mode gives the list layout; otherwise
        // mode "2" or a tablet gives the normal layout, mode "1" the no-padding one, anything else
        // the list layout. Mode "1" on a tablet therefore still gets the normal layout, as the
        // tablet test comes first.
        String listItemMode = spUtil.getListItemMode();
        if (spUtil.getThemeTypePreference() == 1 && !spUtil.getNightMode())
            mRootView = inflater.inflate(R.layout.search_user_list, container,
                    false);
        else if (listItemMode.equals("2") || Utils.isTableLayout(mainActivity)) {
            mRootView = inflater.inflate(R.layout.search_user_normal, container,
                    false);
        } else if (listItemMode.equals("1")) {
            mRootView = inflater.inflate(R.layout.search_user_nopadding,
                    container, false);
        } else {
            mRootView = inflater.inflate(R.layout.search_user_list, container,
                    false);
        }
        // Each of the three layouts must contain all five avatar and name ids, since the found
        // views are used without null checks.
        mAvatar1 = (StatusImageView) mRootView
                .findViewById(R.id.search_useravatar1);
        mAvatar1.setOnClickListener(this);
        mAvatar2 = (StatusImageView) mRootView
                .findViewById(R.id.search_useravatar2);
        mAvatar2.setOnClickListener(this);
        mAvatar3 = (StatusImageView) mRootView
                .findViewById(R.id.search_useravatar3);
        mAvatar3.setOnClickListener(this);
        mAvatar4 = (StatusImageView) mRootView
                .findViewById(R.id.search_useravatar4);
        mAvatar4.setOnClickListener(this);
        mAvatar5 = (ImageView) mRootView.findViewById(R.id.search_useravatar5);
        mAvatar5.setOnClickListener(this);
        mName1 = (TextView) mRootView.findViewById(R.id.search_username1);
        mName2 = (TextView) mRootView.findViewById(R.id.search_username2);
        mName3 = (TextView) mRootView.findViewById(R.id.search_username3);
        mName4 = (TextView) mRootView.findViewById(R.id.search_username4);
        mName5 = (TextView) mRootView.findViewById(R.id.search_username5);
        mEmptyView = (TextView) mRootView.findViewById(R.id.search_empty_view);
        mSearchItemLayout = mRootView
                .findViewById(R.id.serach_user_item_layout);
        return mRootView;
    }

    /**
     * q is overwritten even when the text is blank, but only non-blank text starts a request;
     * blank text just shows the input tip.
     */
    public void searchUser(String text) {
        q = text;
        if (StringUtil.isNotBlank(text)) {
            AsyncTaskUtil.addTask(this, this, init_status, null, false);
        } else {
            showMsg(getString(R.string.input_keyword_tips));
        }
    }

    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
            case init_status:
                try {
                    // A new list is built for every search so results do not pile up across
                    // searches.
                    List<UserEntity> list = new ArrayList<UserEntity>();
                    String responseStr;
                    responseStr = HttpUtils
                            .doGet("http://m.weibo.cn/page/pageJson?containerid=100103"
                                    + URLEncoder.encode("type=3&q=" + q,
                                            "UTF-8") + "&page=1", null);
                    // A blank response posts nothing, so the slots keep showing the previous
                    // search's result.
                    if (StringUtil.isNotBlank(responseStr)) {
                        JSONArray card = new JSONObject(responseStr)
                                .optJSONArray("cards");
                        if (card != null && card.length() > 0) {
                            for (int i = 0; i < card.length(); i++) {
                                JSONObject cardJSONObject = card.getJSONObject(i);
                                if (cardJSONObject != null) {
                                    JSONArray cardGroup = cardJSONObject
                                            .optJSONArray("card_group");
                                    if (cardGroup != null
                                            && cardGroup.length() > 0) {
                                        // Every non-null entry of every card group adds one user,
                                        // so the list can hold far more users than the four slots
                                        // show.
                                        for (int j = 0; j < cardGroup.length(); j++) {
                                            JSONObject object = cardGroup
                                                    .getJSONObject(j);
                                            if (object == null) {
                                                continue;
                                            }
                                            JSONObject cardObj = object
                                                    .optJSONObject("user");
                                            UserEntity entity = StatusUtils
                                                    .getUser(cardObj);
                                            list.add(entity);
                                        }
                                    }
                                }
                            }
                        }
                        // The list travels as the message object; the handler is bound to the main
                        // looper, so the view updates in handleMessage run there.
                        handler.obtainMessage(init_status, list).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case init_status:
                    // The object is cast back to the list built in execute, the only sender of
                    // this code.
                    statusList = (List<UserEntity>) msg.obj;
                    mEmptyView.setVisibility(View.GONE);
                    mSearchItemLayout.setVisibility(View.VISIBLE);
                    // Avatars and names hidden by an earlier, smaller result are shown again
                    mAvatar2.setVisibility(View.VISIBLE);
                    mAvatar3.setVisibility(View.VISIBLE);
                    mAvatar4.setVisibility(View.VISIBLE);
                    mName2.setVisibility(View.VISIBLE);
                    mName3.setVisibility(View.VISIBLE);
                    mName4.setVisibility(View.VISIBLE);
                    // Four or more users fill all four slots and reveal the fifth "more" entry; a
                    // result of 10 shows users 0 to 3, and the rest are reached only through the
                    // fifth avatar.
                    if (statusList.size() >= 4) {
                        ImageDownloader.getInstance().displayUserAvatar(this,
                                statusList.get(0)
                                        .getAvatar_large(), mAvatar1, 80);
                        mName1.setText(statusList.get(0).getScreen_name());
                        ImageDownloader.getInstance().displayUserAvatar(this,
                                statusList.get(1)
                                        .getAvatar_large(), mAvatar2, 80);
                        mName2.setText(statusList.get(1).getScreen_name());
                        ImageDownloader.getInstance().displayUserAvatar(this,
                                statusList.get(2)
                                        .getAvatar_large(), mAvatar3, 80);
                        mName3.setText(statusList.get(2).getScreen_name());
                        ImageDownloader.getInstance().displayUserAvatar(this,
                                statusList.get(3)
                                        .getAvatar_large(), mAvatar4, 80);
                        mName4.setText(statusList.get(3).getScreen_name());
                        mAvatar5.setVisibility(View.VISIBLE);
                        mName5.setVisibility(View.VISIBLE);
                    } else if (statusList.size() == 3) {
                        ImageDownloader.getInstance().displayUserAvatar(this,
                                statusList.get(0)
                                        .getAvatar_large(), mAvatar1, 80);
                        mName1.setText(statusList.get(0).getScreen_name());
                        ImageDownloader.getInstance().displayUserAvatar(this,
                                statusList.get(1)
                                        .getAvatar_large(), mAvatar2, 80);
                        mName2.setText(statusList.get(1).getScreen_name());
                        ImageDownloader.getInstance().displayUserAvatar(this,
                                statusList.get(2)
                                        .getAvatar_large(), mAvatar3, 80);
                        mName3.setText(statusList.get(2).getScreen_name());
                        mAvatar5.setVisibility(View.GONE);
                        mName5.setVisibility(View.GONE);
                        mAvatar4.setVisibility(View.GONE);
                        mName4.setVisibility(View.GONE);
                    } else if (statusList.size() == 2) {
                        ImageDownloader.getInstance().displayUserAvatar(this,
                                statusList.get(0)
                                        .getAvatar_large(), mAvatar1, 80);
                        mName1.setText(statusList.get(0).getScreen_name());
                        ImageDownloader.getInstance().displayUserAvatar(this,
                                statusList.get(1)
                                        .getAvatar_large(), mAvatar2, 80);
                        mName2.setText(statusList.get(1).getScreen_name());
                        mAvatar5.setVisibility(View.GONE);
                        mName5.setVisibility(View.GONE);
                        mAvatar3.setVisibility(View.GONE);
                        mAvatar4.setVisibility(View.GONE);
                        mName3.setVisibility(View.GONE);
                        mName4.setVisibility(View.GONE);
                    } else if (statusList.size() == 1) {
                        ImageDownloader.getInstance().displayUserAvatar(this,
                                statusList.get(0)
                                        .getAvatar_large(), mAvatar1, 80);
                        mName1.setText(statusList.get(0).getScreen_name());
                        mAvatar5.setVisibility(View.GONE);
                        mName5.setVisibility(View.GONE);
                        mAvatar2.setVisibility(View.GONE);
                        mAvatar3.setVisibility(View.GONE);
                        mAvatar4.setVisibility(View.GONE);
                        mName2.setVisibility(View.GONE);
                        mName3.setVisibility(View.GONE);
                        mName4.setVisibility(View.GONE);
                    } else {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mSearchItemLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false marks the message as not consumed by this callback.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_useravatar1:
                // The profile is looked up by the screen name shown in the slot, with 0 passed as
                // the second argument, so the click target depends on the name text set by the
                // last search.
                Utils.goToUserInfo(getActivity(), 0, mName1.getText()
                        .toString(), null);
                break;
            case R.id.search_useravatar2:
                Utils.goToUserInfo(getActivity(), 0, mName2.getText()
                        .toString(), null);
                break;
            case R.id.search_useravatar3:
                Utils.goToUserInfo(getActivity(), 0, mName3.getText()
                        .toString(), null);
                break;
            case R.id.search_useravatar4:
                Utils.goToUserInfo(getActivity(), 0, mName4.getText()
                        .toString(), null);
                break;
            case R.id.search_useravatar5:
                // Opens the full user list with the stored query rather than any text currently
                // typed.
                Intent intent = new Intent(mainActivity, SearchMoreUserActivity.class);
                intent.putExtra("q", q);
                startActivity(intent);
                break;

            default:
                break;
        }

    }
}
