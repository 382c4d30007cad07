/*
 * Runs the authorization-code sign-in inside a WebView. authorize loads the service's authorize
 * page, and the WebViewClient sends each URL to onRedirect. On the redirect URI, onRedirect takes
 * the code and queues execute as a background task. execute trades the code for a token, fetches
 * the user, stores both and posts the uid to handler. handleMessage then either shows an error or
 * calls switchUser. The saved-account list is read from UserTable each time the view is built.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dordenex.happy.laugh.MainActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.ui.widget.adapter.OAuthUserListAdatper;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The accounts: lists the saved ones (tap to switch, the button to remove one) and signs a new one
 * in on the service's OAuth page; the code that the page's redirect carries is exchanged for a
 * token, saved with the uid and the user, and the main screen opens for that account.
 */
public class OAuthFragment extends BasicFragment implements BasicUIEvent {
	// The app's key, secret and redirect as the sign-in service knows them (here the stub server).
	public static final String APP_KEY = "happylaugh";
	private static final String APP_SECRET = "happylaugh-secret";
	public static final String REDIRECT_URI = "https://api.weibo.com/oauth2/default.html";
	/**
	 * This value serves as both the task code and the Message what; handleMessage does not check
	 * it.
	 */
	private final int get_token = 1;
	/**
	 * Built with this fragment as its callback, so results posted from execute's worker thread
	 * arrive on the looper of the thread that constructed the fragment.
	 */
	private Handler handler = new Handler(this);
	private WebView mWebView;
	private List<UserEntity> users;

	public static OAuthFragment newInstance() {
		return new OAuthFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_oauth, container, false);
		// Read from UserTable each time the view is created; an empty result makes the sign-in
		// page open at once further down.
		users = new UserTable(mainActivity).getALL();
		final OAuthUserListAdatper adapter = new OAuthUserListAdatper(mainActivity, users);
		ListView list = (ListView) view.findViewById(R.id.oauth_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tapped row's user id becomes the uid to switch to.
				switchUser(mainActivity, ((UserEntity) adapter.getItem(position)).getId());
			}
		});
		mWebView = (WebView) view.findViewById(R.id.oauth_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the redirect page itself.
				return onRedirect(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A redirect after the form's POST arrives here only.
				if (onRedirect(url))
					view.stopLoading();
			}
		});
		((Button) view.findViewById(R.id.oauth_add)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorize();
			}
		});
		// isReOauth in the host's intent forces the sign-in page even when accounts are saved.
		if (users.isEmpty() || mainActivity.getIntent().getBooleanExtra("isReOauth", false))
			authorize();
		return view;
	}

	private void authorize() {
		mWebView.setVisibility(View.VISIBLE);
		// response_type=code asks for an authorization code, not a token, and display=mobile asks
		// for the phone layout. The redirect URI is encoded because it sits inside a query value.
		mWebView.loadUrl("https://api.weibo.com/oauth2/authorize?client_id=" + APP_KEY + "&redirect_uri="
				+ Uri.encode(REDIRECT_URI) + "&response_type=code&display=mobile");
	}

	/** The sign-in page sends the browser to the redirect URI with the code. */
	private boolean onRedirect(String url) {
		// Any other URL returns false, so the WebView keeps moving through the sign-in pages as
		// usual.
		if (!url.startsWith(REDIRECT_URI))
			return false;
		String code = Uri.parse(url).getQueryParameter("code");
		// A redirect without a code is still taken over and its page not loaded, but it starts no
		// task.
		if (code != null)
			AsyncTaskUtil.addTask(this, this, get_token, code, true);
		return true;
	}

	@Override
	public void execute(int mes, Object obj) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("client_id", APP_KEY);
			params.put("client_secret", APP_SECRET);
			params.put("grant_type", "authorization_code");
			params.put("code", (String) obj);
			params.put("redirect_uri", REDIRECT_URI);
			// Posts the authorization-code grant fields. A reply that is not JSON, or lacks uid,
			// access_token or expires_in, throws and ends in the catch.
			JSONObject json = new JSONObject(HttpUtils.doPost("https://api.weibo.com/oauth2/access_token", params, null));
			String uid = json.getString("uid");
			Oauth2AccessToken token = new Oauth2AccessToken();
			token.setToken(json.getString("access_token"));
			// expires_in is in seconds, so it is scaled to milliseconds and added to now; for
			// example, 3600 gives an expiry one hour from the current time.
			token.setExpiresTime(System.currentTimeMillis() + json.getLong("expires_in") * 1000);
			token.setUid(uid);
			// Fetches the profile of the uid just returned, using the new token, and parses it by
			// field name into UserEntity.
			UserEntity user = new Gson().fromJson(HttpUtils.doGet("https://api.weibo.com/2/users/show.json?access_token="
					+ token.getToken() + "&uid=" + uid), UserEntity.class);
			token.setUserName(user.getScreen_name());
			// The token and the user row are stored before the message is posted, so by the time
			// handleMessage calls switchUser both are already saved.
			AccessTokenKeeper.keepAccessToken(mainActivity, token, uid);
			new UserTable(mainActivity).save(user);
			handler.sendMessage(Message.obtain(handler, get_token, uid));
		} catch (Exception e) {
			e.printStackTrace();
			// A null obj is the failure signal that handleMessage checks, whatever the exception
			// was.
			handler.sendMessage(Message.obtain(handler, get_token, null));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.obj == null)
			showMsg(getString(R.string.oauth_error));
		else
			switchUser(mainActivity, (String) msg.obj);
		// Returns true for every message, so each one counts as handled.
		return true;
	}

	/** Makes uid the current account and opens the main screen for it, closing the others. */
	public static void switchUser(Activity activity, String uid) {
		// The new uid is saved before the other AccessTokenKeeper calls and before the main screen
		// starts.
		AccessTokenKeeper.saveCurrentUid(activity, uid);
		AccessTokenKeeper.getCurrentUid(activity);
		AccessTokenKeeper.refreshAccessToken(activity);
		// NEW_TASK together with CLEAR_TASK drops every activity in the task, so back does not
		// return to the previous account's screens; finish ends this one as well.
		activity.startActivity(new Intent(activity, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		activity.finish();
	}
}
