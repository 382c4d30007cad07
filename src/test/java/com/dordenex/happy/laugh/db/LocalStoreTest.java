/*
 * Round-trips the app's locally stored data under Robolectric: the sign-in token and web cookies,
 * the signed-in user, a timeline page with its cursor and scroll position, drafts, and user
 * groups. Each test writes through table objects and calls restart() to drop the uid and token
 * cached in AppContext. It then reads back through new table objects, so matching values must have
 * come from storage rather than memory. signIn runs before each test and saves uid 1001, the
 * account every save and read here uses.
 */
package com.dordenex.happy.laugh.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dordenex.happy.laugh.db.entity.DraftEntity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.StatusesInfo;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.db.entity.UserGroupEntity;
import com.dordenex.happy.laugh.db.entity.UserGroupInfo;
import com.dordenex.utils.AppContext;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private Context ctx;
    private final Gson gson = new Gson();

    @Before
    public void signIn() {
        ctx = RuntimeEnvironment.getApplication();
        AppContext.setContext(ctx);
        // Uid 1001 is saved to storage here, so it can still be found after restart() clears the
        // copy in memory.
        AccessTokenKeeper.saveCurrentUid(ctx, "1001");
        restart();
    }

    /** What a new process has in memory: no cached token and no uid. */
    private void restart() {
        // Nulling both cached values means whatever the tests then read for the token or uid must
        // come from what was saved.
        AppContext.getInstance().setAccessToken(null);
        AppContext.getInstance().setUid(null);
    }

    private static Oauth2AccessToken token(String value) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken(value);
        // A fixed expiry and user name, both asserted unchanged after the reload.
        token.setExpiresTime(157679999L);
        token.setUserName("alice");
        return token;
    }

    @Test
    public void savedTokenUidAndUserComeBackAfterRestart() {
        AccessTokenKeeper.keepAccessToken(ctx, token("tok-1"), "1001");
        // The web cookies and user agent are written through the token table separately from
        // keepAccessToken.
        new AccessTokenTable(ctx).updateCookies("1001", "SUB=abc", "agent");
        new UserTable(ctx).save(gson.fromJson("{\"id\":1001,\"screen_name\":\"alice\",\"gender\":\"f\"}", UserEntity.class));
        // signing in again replaces the token and keeps the web cookies
        AccessTokenKeeper.keepAccessToken(ctx, token("tok-2"), "1001");
        restart();

        // The reload must give the second token with its expiry and user name, plus the cookies
        // saved between the two sign-ins, which the second keepAccessToken left in place.
        Oauth2AccessToken back = AccessTokenKeeper.readAccessToken(ctx);
        assertEquals("tok-2", back.getToken());
        assertEquals(157679999L, back.getExpiresTime());
        assertEquals("alice", back.getUserName());
        assertEquals("SUB=abc", back.getCookies());
        assertEquals("agent", back.getUserAgent());
        // The uid reads back as "1001" even though restart() set it to null in AppContext.
        assertEquals("1001", AppContext.getInstance().getUid());
        assertEquals("alice", new UserTable(ctx).get().getScreen_name());
    }

    @Test
    public void timelinePageKeepsOrderCursorAndPosition() {
        // A page shaped as the API sends it, newest first: status 30 carries a nested user, 20 a
        // retweeted status, and max_id 9 is the cursor for the next page.
        StatusesInfo page = gson.fromJson("{\"statuses\":["
                + "{\"id\":30,\"text\":\"third\",\"user\":{\"id\":7,\"screen_name\":\"bob\"}},"
                + "{\"id\":20,\"text\":\"second\",\"retweeted_status\":{\"id\":5,\"text\":\"orig\"}},"
                + "{\"id\":10,\"text\":\"first\"}],\"max_id\":9}", StatusesInfo.class);
        StatusTable st = new StatusTable(ctx);
        // Emptied first, so only this page's three rows are counted below.
        st.clearTable();
        st.saveAll(page.getStatuses());
        // The uid is read from AppContext after restart(), so it must give "1001" here for the
        // reads by "1001" below to find these rows.
        new StatusIdTable(ctx).save(AppContext.getInstance().getUid(), page.getMax_id());
        // Two positions are saved for the same uid, and the later one, 2, is what reads back, so a
        // save replaces rather than adds.
        new StatusPositionTable(ctx).save(4, AppContext.getInstance().getUid());
        new StatusPositionTable(ctx).save(2, AppContext.getInstance().getUid());
        restart();

        List<StatusEntity> back = new StatusTable(ctx).get();
        // The newest-first order, the nested user and the nested retweet must all survive the
        // store.
        assertEquals(3, back.size());
        assertEquals("30", back.get(0).getId());
        assertEquals("bob", back.get(0).getUser().getScreen_name());
        assertEquals("orig", back.get(1).getRetweeted_status().getText());
        assertEquals("first", back.get(2).getText());
        assertEquals(9L, new StatusIdTable(ctx).get("1001"));
        assertEquals(2, new StatusPositionTable(ctx).get("1001"));
    }

    @Test
    public void draftIsSavedListedAndDeleted() {
        DraftTable table = new DraftTable(ctx);
        // A draft with type 1 and comment id 42; only the content and cid are checked after
        // reading back through a new table object.
        DraftEntity draft = new DraftEntity();
        draft.setContent("hello");
        draft.setType(1);
        draft.setCid(42L);
        table.save(draft);

        List<DraftEntity> drafts = new DraftTable(ctx).get();
        assertEquals(1, drafts.size());
        assertEquals("hello", drafts.get(0).getContent());
        assertEquals(42L, drafts.get(0).getCid());
        // Deleting the entity that get() returned must remove it, leaving the table empty.
        new DraftTable(ctx).delete(drafts.get(0));
        assertTrue(new DraftTable(ctx).get().isEmpty());
    }

    @Test
    public void groupsReplaceTheStoredSetAndReadBack() {
        UserGroupTable table = new UserGroupTable(ctx);
        // A first set holding one group, "old"; the second saveAll replaces the stored set whole,
        // so only Friends and Work remain, in the order given.
        table.saveAll(gson.fromJson("{\"lists\":[{\"id\":1,\"idstr\":\"1\",\"name\":\"old\"}]}", UserGroupInfo.class).getLists());
        table.saveAll(gson.fromJson("{\"lists\":[{\"id\":2,\"idstr\":\"2\",\"name\":\"Friends\",\"member_count\":3},"
                + "{\"id\":3,\"idstr\":\"3\",\"name\":\"Work\"}]}", UserGroupInfo.class).getLists());

        List<UserGroupEntity> back = new UserGroupTable(ctx).get();
        assertEquals(2, back.size());
        assertEquals("Friends", back.get(0).getName());
        // The member count sent in the JSON survives the store.
        assertEquals(3, back.get(0).getMember_count());
        assertEquals("3", back.get(1).getIdstr());
    }
}
