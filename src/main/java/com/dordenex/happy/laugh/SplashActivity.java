package com.dordenex.happy.laugh;

import android.content.Intent;
import android.os.Bundle;

import com.dordenex.utils.StringUtil;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * The launcher: with a saved, unexpired token it opens the main screen; without one, or when
 * started with isReOauth after the token expired, it opens the sign-in.
 */
public class SplashActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(this);
		boolean isReOauth = getIntent().getBooleanExtra("isReOauth", false);
		if (isReOauth || StringUtil.isBlank(token.getToken())
				|| token.getExpiresTime() < System.currentTimeMillis()) {
			startActivity(new Intent(this, OAuthActivity.class).putExtra("isReOauth", true));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
