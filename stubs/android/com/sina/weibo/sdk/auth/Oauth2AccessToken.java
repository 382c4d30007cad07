package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the sign-in SDK's token class, which can't be had here: a plain holder of the
 * values the app stores for a signed-in account (token, expiry, uid and the web login's cookies,
 * user agent and user name).
 */
public class Oauth2AccessToken {

	private String token;
	private long expiresTime;
	private String refreshToken;
	private String uid;
	private String phoneNum;
	private String cookies;
	private String userAgent;
	private String userName;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getCookies() {
		return cookies;
	}

	public void setCookies(String cookies) {
		this.cookies = cookies;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
