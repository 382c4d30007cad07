package com.dordenex.happy.laugh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.utils.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: the stub server and the app from its launcher on a fresh install, signing
 * alice in on the sign-in page as a user would, then the rows that the home timeline shows.
 * Run with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTestCase {

	@Override
	public void signInAlice() {
		ctx = RuntimeEnvironment.getApplication();
		AppContext.setContext(ctx);
		signOut(ctx);
	}

	@Test
	public void start() {
		System.out.println("Stub server up for " + store().users.size() + " users; starting the app from SplashActivity");
		MainActivity main = firstStart("alice", "alice123");
		System.out.println("Signed in as " + new UserTable(main).get().getScreen_name() + "; home timeline:");
		for (String row : rows(main))
			System.out.println("  " + row);
	}

	/** Forgets every saved account, as on a fresh install. */
	static void signOut(Context ctx) {
		for (UserEntity user : new UserTable(ctx).getALL())
			new UserTable(ctx).clearTable(user.getId());
		ctx.getSharedPreferences("uid_pref", Context.MODE_PRIVATE).edit().clear().commit();
		AppContext.getInstance().setUid(null);
		AppContext.getInstance().setAccessToken(null);
	}

	/** Starts the launcher, signs in on the OAuth page and returns the main screen it opens. */
	static MainActivity firstStart(String user, String password) {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(OAuthActivity.class.getName(), next.getComponent().getClassName());
		OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, next).setup().get();
		WebView page = (WebView) oauth.findViewById(R.id.oauth_webview);
		String authorize = shadowOf(page).getLastLoadedUrl();
		// what the page's form sends when the user signs in; the server redirects with the code
		String query = authorize.substring(authorize.indexOf('?') + 1);
		String location = post(authorize.substring(0, authorize.indexOf('?')), query + "&userId=" + user + "&passwd=" + password)[0];
		shadowOf(page).getWebViewClient().onPageStarted(page, location, null);
		waitFor("the main screen", () -> shadowOf(oauth).peekNextStartedActivity() != null);
		return launch(shadowOf(oauth).getNextStartedActivity());
	}

	static MainActivity launch(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor("the home timeline", () -> !rows(main).isEmpty());
		return main;
	}

	/** The status texts of the home timeline's rows, top to bottom. */
	static List<String> rows(MainActivity main) {
		RecyclerView list = main.mHomeFragment.mRecylerView;
		RecyclerView.Adapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			View text = holder.itemView.findViewById(R.id.item_statuscontent);
			if (text != null)
				rows.add(((TextView) text).getText().toString());
		}
		return rows;
	}

	/** A form POST without following the redirect: {Location, Set-Cookie}. */
	static String[] post(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(302, c.getResponseCode());
			return new String[]{c.getHeaderField("Location"), c.getHeaderField("Set-Cookie")};
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
