package com.dordenex.happy.laugh;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordenex.happy.laugh.db.AccessTokenTable;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.StringUtil;
import com.dordenex.weibo.utils.AccessTokenKeeper;

/**
 * The web login for the m.weibo.cn features: once the login page has sent the browser back to
 * m.weibo.cn with a session, its cookies and the browser's user agent are saved for the current
 * account and RESULT_OK goes back to the caller.
 */
public class LoginActivity extends BasicActivity {
	private static final String HOME = "https://m.weibo.cn/";
	public WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_login;
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.login_title));
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				String cookies = CookieManager.getInstance().getCookie(HOME);
				if (url.startsWith(HOME) && !url.startsWith(HOME + "login") && StringUtil.isNotBlank(cookies)) {
					view.stopLoading();
					new AccessTokenTable(LoginActivity.this).updateCookies(AppContext.getInstance().getUid(),
							cookies, view.getSettings().getUserAgentString());
					AccessTokenKeeper.refreshAccessToken(LoginActivity.this);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		mWebView.loadUrl(HOME + "login?r=" + Uri.encode(HOME));
	}
}
