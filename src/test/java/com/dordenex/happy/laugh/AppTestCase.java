package com.dordenex.happy.laugh;

import static org.junit.Assert.fail;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.HttpUtils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the app's tests: the stub server (one per JVM, shared by all tests, so create what a test
 * needs instead of relying on untouched seed data) and a signed-in seed user, saved as the app saves
 * a sign-in. Seed users (stubs/data.json): alice 1001/alice123 (signed in by default), bob 1002/bob123,
 * carol 1003/carol123, dave 1004/dave123; alice follows bob and carol, bob follows alice and carol,
 * dave follows alice; alice's groups: 4001 "Friends" (bob), 4002 "Books" (carol).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Context ctx;

	protected static StubServer server() {
		return StubServer.start();
	}

	protected static Store store() {
		return server().store();
	}

	@Before
	public void signInAlice() {
		ctx = RuntimeEnvironment.getApplication();
		AppContext.setContext(ctx);
		signIn("alice");
	}

	/** Signs the seed user in: a token the server issued, the current uid and the user's users/show row. */
	protected UserEntity signIn(String screenName) {
		Store.User u = store().user(screenName);
		String uid = String.valueOf(u.id);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(store().issueToken(u.id));
		token.setExpiresTime(System.currentTimeMillis() + 157679999000L);
		token.setUid(uid);
		token.setUserName(screenName);
		AccessTokenKeeper.keepAccessToken(ctx, token, uid);
		AccessTokenKeeper.saveCurrentUid(ctx, uid);
		AppContext.getInstance().setUid(uid);
		AccessTokenKeeper.refreshAccessToken(ctx);
		UserEntity user = new Gson().fromJson(HttpUtils.doGet("https://api.weibo.com/2/users/show.json?access_token="
				+ token.getToken() + "&uid=" + uid), UserEntity.class);
		new UserTable(ctx).save(user);
		return user;
	}

	/** Pulls the list of a SwipeRefreshLayout down, as a user does to load what is new. */
	protected static void pullDown(View ptr) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(ptr)).onRefresh();
	}

	/** Idles the main looper until cond holds; fails with what after about 10 s. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
