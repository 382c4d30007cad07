package com.dordenex.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Synchronous HTTP calls of the app. Each returns the body of a 2xx reply, and otherwise null after
 * handing the status and the body (or -1 and the exception) to the callback, when there is one.
 * The cookie calls (m.weibo.cn) follow no redirect: a 302 there means the cookie has expired.
 */
public class HttpUtils {
	public static OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
	private static OkHttpClient cookieClient = client.newBuilder()
			.followRedirects(false).followSslRedirects(false).build();

	public interface HandleCallback {
		void onFail(int code, String message);
	}

	public static String doGet(String url) {
		return doGet(url, null);
	}

	public static String doGet(String url, HandleCallback callback) {
		return execute(client, new Request.Builder().url(url), callback);
	}

	public static String doGet(String url, String cookie, String userAgent, String referer,
			HandleCallback callback) {
		return execute(cookieClient, headers(new Request.Builder().url(url), cookie, userAgent, referer),
				callback);
	}

	public static String doPost(Context context, String url, Map<String, String> params) {
		return doPost(url, params, null);
	}

	public static String doPost(String url, Map<String, String> params, HandleCallback callback) {
		return execute(client, new Request.Builder().url(url).post(form(params)), callback);
	}

	public static String doPost(String url, Map<String, String> params, String cookie,
			String userAgent, String referer, HandleCallback callback) {
		return execute(cookieClient, headers(new Request.Builder().url(url).post(form(params)),
				cookie, userAgent, referer), callback);
	}

	public static String attitudealDeal(String url, Map<String, String> params, String cookie,
			String userAgent, String referer, HandleCallback callback) {
		return doPost(url, params, cookie, userAgent, referer, callback);
	}

	private static FormBody form(Map<String, String> params) {
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
		}
		return builder.build();
	}

	private static Request.Builder headers(Request.Builder builder, String cookie, String userAgent,
			String referer) {
		builder.header("X-Requested-With", "XMLHttpRequest");
		if (cookie != null)
			builder.header("Cookie", cookie);
		if (userAgent != null)
			builder.header("User-Agent", userAgent);
		if (referer != null)
			builder.header("Referer", referer);
		return builder;
	}

	private static String execute(OkHttpClient httpClient, Request.Builder request,
			HandleCallback callback) {
		try {
			Response response = httpClient.newCall(request.build()).execute();
			String body = response.body().string();
			if (response.isSuccessful())
				return body;
			if (callback != null)
				callback.onFail(response.code(), body);
		} catch (IOException e) {
			e.printStackTrace();
			if (callback != null)
				callback.onFail(-1, e.toString());
		}
		return null;
	}
}
