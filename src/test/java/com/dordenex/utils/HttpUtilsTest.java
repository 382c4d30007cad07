/*
 * Exercises HttpUtils against the local stub server: a GET and a form POST with an access token,
 * an API error reply, and cookie-based calls to the mobile web endpoints. The requests use the
 * service's real addresses and are answered from the Store that StubServer.start() returns. That
 * lets each test issue tokens and cookies and check what a call changed. Failures reach
 * HandleCallback.onFail, whose arguments are kept in failCode and failBody.
 */
package com.dordenex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private Store store;
    /**
     * Stays 0 unless onFail runs, so asserting 0 shows a call did not fail.
     */
    private int failCode;
    private String failBody;
    private final HttpUtils.HandleCallback callback = new HttpUtils.HandleCallback() {
        @Override
        public void onFail(int code, String message) {
            failCode = code;
            failBody = message;
        }
    };

    @Before
    public void setUp() {
        // Each test starts the stub server and takes its store, which holds the users and statuses
        // the asserts name.
        store = StubServer.start().store();
    }

    @Test
    public void getReturnsTheServersBody() throws Exception {
        String body = HttpUtils.doGet("https://api.weibo.com/2/users/show.json?access_token="
                + store.issueToken(1001) + "&uid=1002", callback);
        assertEquals("bob", new JSONObject(body).getString("screen_name"));
        assertEquals(0, failCode);
    }

    @Test
    public void postSendsTheFormAndReturnsTheServersBody() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", store.issueToken(1001));
        // An ampersand and non-ASCII text check the form encoding; a slip would cut the status at
        // the ampersand or garble the stored text.
        params.put("status", "Tea & cake 你好");
        String body = HttpUtils.doPost("https://api.weibo.com/2/statuses/update.json", params, callback);
        long id = new JSONObject(body).getLong("id");
        assertEquals("Tea & cake 你好", store.status(id).text);
    }

    @Test
    public void errorReplyReachesOnFailWithItsStatusAndBody() throws Exception {
        // An unknown token: doGet returns null and passes the reply's status code and JSON body to
        // onFail.
        String body = HttpUtils.doGet("https://api.weibo.com/2/statuses/friends_timeline.json?access_token=bad", callback);
        assertNull(body);
        assertEquals(401, failCode);
        assertEquals(21332, new JSONObject(failBody).getInt("error_code"));
    }

    @Test
    public void cookieCallsSendTheCookieAndReportARedirectUnfollowed() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", "2006");
        params.put("attitude", "heart");
        // The like call sends the cookie issued for user 1004 with a user agent and referer;
        // afterwards the store must list 1004 among the status's likers.
        String body = HttpUtils.attitudealDeal("https://m.weibo.cn/attitudesDeal/add", params,
                store.issueCookie(1004), "TestAgent", "https://m.weibo.cn/", callback);
        assertEquals(1, new JSONObject(body).getInt("ok"));
        assertTrue(store.status(2006).likers.contains(1004L));

        // A cookie the store never issued gets a redirect to the login page; it is not followed,
        // so the body is null and onFail sees 302.
        body = HttpUtils.doGet("https://m.weibo.cn/index/feed?format=cards&next_cursor=0&page=1",
                "SUB=stale", "TestAgent", "https://m.weibo.cn/", callback);
        assertNull(body);
        assertEquals(302, failCode);
    }
}
