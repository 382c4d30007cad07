// Stand-in for the microblog API server (local runs and tests): answers the /2/ API calls, the web JSON
// calls of m.weibo.cn, the map geocoder and the update check from the in-memory Store.
package stubserver;

import stubserver.Store.Comment;
import stubserver.Store.Group;
import stubserver.Store.Link;
import stubserver.Store.Status;
import stubserver.Store.User;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class Api {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).withZone(ZONE);
    static final String IMG = "http://wx3.sinaimg.cn/", AVATAR = "http://ww3.sinaimg.cn/";
    final Store st;

    Api(Store st) {
        this.st = st;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> j = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static <T, R> List<R> map(List<T> l, java.util.function.Function<T, R> f) {
        return l.stream().map(f).collect(Collectors.toList());
    }

    // ---- JSON shapes (server-api.md §4)

    Map<String, Object> user(User u, long me, boolean web) {
        String avatar = AVATAR + "avatar/" + u.id + ".jpg", cover = AVATAR + "cover/" + u.id + ".jpg";
        int fans = st.followers(u.id).size();
        return m("id", u.id, "idstr", "" + u.id, "screen_name", u.screen_name, "name", u.screen_name,
                "location", u.location, "description", u.description, "gender", u.gender,
                "profile_image_url", avatar, "avatar_large", avatar, "avatar_hd", avatar, "profile_url", avatar,
                "cover_image", cover, "cover_image_phone", cover, "followers_count", fans,
                "friends_count", st.friends(u.id).size(), "statuses_count", st.statusesCount(u.id),
                "verified", u.verified, "verified_type", u.verified_type, "verified_reason", u.verified_reason,
                "following", st.follows(me, u.id), "follow_me", st.follows(u.id, me), "remark", "",
                "fansNum", web ? fans : null);
    }

    /** A picture's file name: an uploaded GIF is named .gif, as the service names it. */
    String file(String p) {
        byte[] b = st.pictures.get(p);
        return p + (b != null && b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' ? ".gif" : ".jpg");
    }

    Map<String, Object> status(Status s, long me, boolean web) {
        Map<String, Object> j = m("created_at", TIME.format(Instant.ofEpochMilli(s.created)), "id", s.id,
                "idstr", "" + s.id, "mid", "" + s.id, "text", s.text,
                "source", source(s.source),
                "favorited", st.favourite(me, s.id) != null, "liked", s.likers.contains(me),
                "user", user(st.user(s.uid), me, web), "reposts_count", st.repostsCount(s.id),
                "comments_count", st.commentsCount(s.id), "attitudes_count", s.likers.size(),
                "pic_urls", map(s.pics, p -> m("thumbnail_pic", IMG + "thumbnail/" + file(p))), "pic_ids", s.pics);
        if (!s.pics.isEmpty()) {
            String p = s.pics.get(0);
            j.putAll(m("thumbnail_pic", IMG + "thumbnail/" + file(p), "bmiddle_pic", IMG + "bmiddle/" + file(p),
                    "original_pic", IMG + "large/" + file(p)));
        }
        if (web && s.pics.size() > 1) j.put("pics", map(s.pics, p -> m("url", IMG + "large/" + file(p))));
        if (s.geo != null) j.put("geo", m("type", "Point", "coordinates", s.geo));
        Status r = s.retweet == 0 ? null : st.status(s.retweet);
        if (r != null) j.put("retweeted_status", status(r, me, web));
        return j;
    }

    Map<String, Object> comment(Comment c, long me, boolean withStatus) {
        Comment reply = c.reply == 0 ? null : st.comment(c.reply);
        return m("created_at", TIME.format(Instant.ofEpochMilli(c.created)), "id", c.id, "idstr", "" + c.id,
                "mid", "" + c.id, "text", c.text, "source", source(c.source), "user", user(st.user(c.uid), me, false),
                "like_counts", c.likers.size(), "liked", c.likers.contains(me),
                "status", withStatus ? status(st.status(c.sid), me, false) : null,
                "reply_comment", reply == null ? null : comment(reply, me, false));
    }

    static String source(String name) {
        return "<a href=\"http://m.weibo.cn\" rel=\"nofollow\">" + name + "</a>";
    }

    static Map<String, Object> group(Group g) {
        return m("id", g.id, "idstr", "" + g.id, "name", g.name, "description", g.description,
                "member_count", g.members.size(), "profile_image_url", AVATAR + "avatar/group" + g.id + ".jpg");
    }

    Map<String, Object> favorite(long[] f, long me) {
        return m("status", status(st.status(f[1]), me, false), "tags", List.of(),
                "favorited_time", TIME.format(Instant.ofEpochMilli(f[2])));
    }

    // ---- helpers

    static String need(Req r, String k) {
        String v = r.p(k);
        if (v == null || v.isEmpty()) throw new ApiError(400, 10016, "miss required parameter (" + k + ")");
        return v;
    }

    static long num(Req r, String k, long def) {
        String v = r.p(k);
        try {
            return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, 10008, "param error, see doc for more info (" + k + ")");
        }
    }

    static ApiError gone(String what) {
        return new ApiError(400, 20101, "target " + what + " does not exist");
    }

    /** One page of a newest-first list: max_id (inclusive, page ignored when given), since_id, page, count. */
    static <T> List<T> page(Req r, List<T> all, ToLongFunction<T> id, long max) {
        long since = num(r, "since_id", 0);
        int count = (int) Math.max(1, Math.min(200, num(r, "count", 20)));
        long skip = max > 0 ? 0 : (Math.max(1, num(r, "page", 1)) - 1) * count;
        return all.stream().filter(x -> (max <= 0 || id.applyAsLong(x) <= max) && id.applyAsLong(x) > since)
                .skip(skip).limit(count).collect(Collectors.toList());
    }

    boolean canSee(Status s, long me) {
        Group g = s.visible == 3 ? st.group(s.list_id) : null;
        return s.visible == 0 || s.uid == me || g != null && g.members.contains(me);
    }

    List<Status> visible(long me, Predicate<Status> f) {
        return st.statuses().stream().filter(s -> canSee(s, me) && f.test(s)).collect(Collectors.toList());
    }

    /** A status list; with cursor, "max_id" is the next page's inclusive bound (oldest id here - 1), 0 on an empty page. */
    Map<String, Object> statuses(Req r, long me, Predicate<Status> f, String key, boolean cursor) {
        List<Status> all = visible(me, f), p = page(r, all, s -> s.id, num(r, "max_id", 0));
        Map<String, Object> j = m(key, map(p, s -> status(s, me, false)), "total_number", all.size());
        if (cursor) j.put("max_id", p.isEmpty() ? 0 : p.get(p.size() - 1).id - 1);
        return j;
    }

    Map<String, Object> comments(Req r, long me, Predicate<Comment> f) {
        List<Comment> all = st.comments.stream().filter(f).sorted((a, b) -> Long.compare(b.id, a.id)).collect(Collectors.toList());
        return m("comments", map(page(r, all, c -> c.id, num(r, "max_id", 0)), c -> comment(c, me, true)), "total_number", all.size());
    }

    Map<String, Object> users(Req r, long me, List<Long> ids, int defCount) {
        int cursor = (int) num(r, "cursor", 0), count = (int) Math.max(1, num(r, "count", defCount));
        List<Long> p = ids.subList(Math.min(cursor, ids.size()), Math.min(cursor + count, ids.size()));
        return m("users", map(p, id -> user(st.user(id), me, false)),
                "next_cursor", cursor + count < ids.size() ? cursor + count : 0, "previous_cursor", 0, "total_number", ids.size());
    }

    User target(Req r, long me) {
        String name = r.p("screen_name");
        User u = name != null ? st.user(name) : st.user(num(r, "uid", me));
        if (u == null) throw new ApiError(400, 20003, "User does not exists!");
        return u;
    }

    Status statusParam(Req r, long me) {
        Status s = st.status(num(r, "id", 0));
        if (s == null || !canSee(s, me)) throw gone("weibo");
        return s;
    }

    Group myGroup(Req r, long me) {
        Group g = st.group(num(r, "list_id", 0));
        if (g == null || g.owner != me) throw gone("group");
        return g;
    }

    static double metres(double[] geo, double lat, double lon) {
        double dy = (geo[0] - lat) * 110540, dx = (geo[1] - lon) * 111320 * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** Topic counts from the #topic# marks of all public statuses, most used first. */
    List<Map.Entry<String, Integer>> topics() {
        Map<String, Integer> n = new HashMap<>();
        for (Status s : st.statuses)
            for (Matcher t = Pattern.compile("#([^#]+)#").matcher(s.text); t.find(); )
                if (s.visible == 0) n.merge(t.group(1), 1, Integer::sum);
        List<Map.Entry<String, Integer>> l = new ArrayList<>(n.entrySet());
        l.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        return l;
    }

    Comment addComment(long me, Status s, String text, long reply, boolean ori) {
        Comment c = st.addComment(me, s.id, text, reply);
        if (ori && s.retweet != 0 && st.status(s.retweet) != null) st.addComment(me, s.retweet, text, 0);
        return c;
    }

    // ---- the /2/ API (server-api.md §3, §5.3)

    Object api(Req r) {
        String path = r.path;
        if (path.equals("/2/comments/hot_timeline")) {
            Status s = statusParam(r, 0);
            List<Comment> all = st.comments(s.id);
            all.sort((a, b) -> b.likers.size() - a.likers.size());
            return m("comments", map(page(r, all, c -> c.id, 0), c -> comment(c, 0, true)), "total_number", all.size());
        }
        long me = st.uidOfToken(r.p("access_token"));
        User my = st.user(me);
        switch (path) {
            case "/2/statuses/friends_timeline.json":
                return statuses(r, me, s -> s.uid == me || st.follows(me, s.uid), "statuses", true);
            case "/2/statuses/bilateral_timeline.json":
                return statuses(r, me, s -> s.uid == me || st.follows(me, s.uid) && st.follows(s.uid, me), "statuses", true);
            case "/2/friendships/groups/timeline.json": {
                Group g = myGroup(r, me);
                return statuses(r, me, s -> g.members.contains(s.uid), "statuses", true);
            }
            case "/2/place/friends_timeline.json":
                return statuses(r, me, s -> s.geo != null && (s.uid == me || st.follows(me, s.uid)), "statuses", true);
            case "/2/statuses/user_timeline.json": {
                long uid = target(r, me).id, feature = num(r, "feature", 0);
                return statuses(r, me, s -> s.uid == uid && (feature == 0 || feature == 1 && s.retweet == 0
                        || feature == 2 && !s.pics.isEmpty()), "statuses", false);
            }
            case "/2/statuses/mentions.json":
                return statuses(r, me, s -> s.text.contains("@" + my.screen_name), "statuses", false);
            case "/2/search/topics.json": {
                String topic = "#" + need(r, "q") + "#";
                return statuses(r, me, s -> s.text.contains(topic), "statuses", false);
            }
            case "/2/place/nearby_timeline.json": {
                double lat = Double.parseDouble(need(r, "lat")), lon = Double.parseDouble(need(r, "long"));
                return statuses(r, me, s -> s.geo != null && metres(s.geo, lat, lon) <= num(r, "range", 2000), "statuses", false);
            }
            case "/2/statuses/repost_timeline.json": {
                long id = statusParam(r, me).id;
                return statuses(r, me, s -> s.retweet == id, "reposts", false);
            }
            case "/2/statuses/show.json":
                return status(statusParam(r, me), me, false);
            case "/2/statuses/update.json":
            case "/2/statuses/upload.json": {
                if (path.contains("upload") && r.files.isEmpty()) throw new ApiError(400, 10016, "miss required parameter (pic)");
                Status s = st.post(me, need(r, "status"), 0);
                double lat = Double.parseDouble(r.p("lat", "0")), lon = Double.parseDouble(r.p("long", "0"));
                if (lat != 0 || lon != 0) s.geo = new double[]{lat, lon};
                s.visible = (int) num(r, "visible", 0);
                s.list_id = num(r, "list_id", 0);
                for (byte[] pic : r.files) {
                    String id = "p" + s.id + "_" + s.pics.size();
                    st.pictures.put(id, pic);
                    s.pics.add(id);
                }
                return status(s, me, false);
            }
            case "/2/statuses/repost.json": {
                Status o = statusParam(r, me), root = o.retweet != 0 && st.status(o.retweet) != null ? st.status(o.retweet) : o;
                String text = r.p("status", "");
                Status s = st.post(me, text.isEmpty() ? "Repost" : text, root.id);
                long c = num(r, "is_comment", 0);
                if (c == 1 || c == 3) st.addComment(me, o.id, s.text, 0);
                if ((c == 2 || c == 3) && root != o) st.addComment(me, root.id, s.text, 0);
                return status(s, me, false);
            }
            case "/2/statuses/destroy.json": {
                Status s = statusParam(r, me);
                if (s.uid != me) throw new ApiError(403, 20112, "Not your own weibo!");
                Map<String, Object> j = status(s, me, false);
                st.statuses.remove(s);
                st.comments.removeIf(c -> c.sid == s.id);
                st.favorites.removeIf(f -> f[1] == s.id);
                return j;
            }
            case "/2/comments/show.json": {
                long id = statusParam(r, me).id;
                return comments(r, me, c -> c.sid == id);
            }
            case "/2/comments/to_me.json":
                return comments(r, me, c -> c.uid != me && toMe(c, me));
            case "/2/comments/by_me.json":
                return comments(r, me, c -> c.uid == me);
            case "/2/comments/mentions.json":
                return comments(r, me, c -> c.text.contains("@" + my.screen_name));
            case "/2/comments/timeline.json":
                return comments(r, me, c -> c.uid == me || toMe(c, me));
            case "/2/comments/create.json":
                return comment(addComment(me, statusParam(r, me), need(r, "comment"), 0, num(r, "comment_ori", 0) == 1), me, true);
            case "/2/comments/reply.json": {
                Status s = statusParam(r, me);
                Comment to = st.comment(num(r, "cid", 0));
                if (to == null || to.sid != s.id) throw gone("comment");
                String text = need(r, "comment");
                if (num(r, "without_mention", 0) == 0) text = "回复@" + st.user(to.uid).screen_name + ":" + text;
                return comment(addComment(me, s, text, to.id, num(r, "comment_ori", 0) == 1), me, true);
            }
            case "/2/comments/destroy.json": {
                Comment c = st.comment(num(r, "cid", 0));
                if (c == null) throw gone("comment");
                if (c.uid != me && st.status(c.sid).uid != me) throw new ApiError(403, 20206, "Not your own comment!");
                Map<String, Object> j = comment(c, me, true);
                st.comments.remove(c);
                return j;
            }
            case "/2/favorites.json": {
                List<long[]> all = map(st.favourites(me), sid -> st.favourite(me, sid));
                int count = (int) Math.max(1, num(r, "count", 20)), from = (int) (Math.max(1, num(r, "page", 1)) - 1) * count;
                List<long[]> p = all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()));
                return m("favorites", map(p, f -> favorite(f, me)), "total_number", all.size());
            }
            case "/2/favorites/create.json": {
                Status s = statusParam(r, me);
                if (st.favourite(me, s.id) != null) throw new ApiError(400, 20704, "You have already favorited this status!");
                long[] f = {me, s.id, System.currentTimeMillis()};
                st.favorites.add(f);
                return favorite(f, me);
            }
            case "/2/favorites/destroy.json": {
                long[] f = st.favourite(me, num(r, "id", 0));
                if (f == null) throw new ApiError(400, 20705, "This status has not been favorited!");
                st.favorites.remove(f);
                return favorite(f, me);
            }
            case "/2/users/show.json":
                return user(target(r, me), me, false);
            case "/2/friendships/friends.json":
                return users(r, me, st.friends(target(r, me).id), 50);
            case "/2/friendships/followers.json":
                return users(r, me, st.followers(target(r, me).id), 50);
            case "/2/friendships/create.json": {
                User u = target(r, me);
                if (u.id == me) throw new ApiError(400, 20504, "Can not follow yourself!");
                if (st.follows(me, u.id)) throw new ApiError(400, 20506, "Already followed!");
                st.follow(me, u.id);
                return user(u, me, false);
            }
            case "/2/friendships/destroy.json": {
                User u = target(r, me);
                if (!st.follows(me, u.id)) throw new ApiError(400, 20522, "Not followed!");
                st.unfollow(me, u.id);
                st.groups(me).forEach(g -> g.members.remove(u.id));
                return user(u, me, false);
            }
            case "/2/friendships/followers/destroy.json": {
                User u = target(r, me);
                if (!st.follows(u.id, me)) throw new ApiError(400, 20522, "Not a follower!");
                st.unfollow(u.id, me);
                return user(u, me, false);
            }
            case "/2/friendships/groups.json": {
                List<Group> l = st.groups(me);
                return m("lists", map(l, Api::group), "total_number", l.size());
            }
            case "/2/friendships/groups/create.json": {
                Group g = new Group();
                g.id = st.nextId();
                g.owner = me;
                g.name = need(r, "name");
                g.description = r.p("description", "");
                st.groups.add(g);
                return group(g);
            }
            case "/2/friendships/groups/update.json": {
                Group g = myGroup(r, me);
                g.name = r.p("name", g.name);
                g.description = r.p("description", g.description);
                return group(g);
            }
            case "/2/friendships/groups/destroy.json": {
                Group g = myGroup(r, me);
                st.groups.remove(g);
                return group(g);
            }
            case "/2/friendships/groups/order.json": {
                List<Group> mine = st.groups(me), sorted = new ArrayList<>();
                for (String id : need(r, "list_ids").split(","))
                    mine.stream().filter(g -> id.trim().equals("" + g.id) && !sorted.contains(g)).forEach(sorted::add);
                mine.stream().filter(g -> !sorted.contains(g)).forEach(sorted::add);
                st.groups.removeAll(mine);
                st.groups.addAll(sorted);
                return m("result", true);
            }
            case "/2/friendships/groups/members.json":
                return users(r, me, myGroup(r, me).members, 50);
            case "/2/friendships/groups/members/add.json":
            case "/2/friendships/groups/members/destroy.json": {
                Group g = myGroup(r, me);
                long uid = target(r, me).id;
                g.members.remove(uid);
                if (path.endsWith("add.json")) g.members.add(uid);
                return group(g);
            }
            case "/2/search/suggestions/at_users.json": {
                String q = need(r, "q").toLowerCase(Locale.ROOT);
                return st.friends(me).stream().map(st::user).filter(u -> u.screen_name.toLowerCase(Locale.ROOT).contains(q))
                        .limit(num(r, "count", 10)).map(u -> m("uid", u.id, "nickname", u.screen_name, "remark", ""))
                        .collect(Collectors.toList());
            }
            case "/2/trends/daily.json":
                // Unlike the service's daily trends, which come from activity across all its
                // users, these are counted only from the public statuses in this store, and delta
                // is always "0".
                return m("trends", m(LocalDate.now(ZONE) + " 00:00", map(topics(), t -> m("name", t.getKey(),
                        "query", t.getKey(), "amount", "" + t.getValue(), "delta", "0"))), "as_of", System.currentTimeMillis() / 1000);
            case "/2/place/nearby/users.json": {
                double lat = Double.parseDouble(need(r, "lat")), lon = Double.parseDouble(need(r, "long"));
                List<User> near = st.users.stream().filter(u -> u.id != me && u.geo != null
                        && metres(u.geo, lat, lon) <= num(r, "range", 2000)).collect(Collectors.toList());
                return m("users", map(near, u -> {
                    Map<String, Object> j = user(u, me, false);
                    j.put("distance", (int) metres(u.geo, lat, lon));
                    return j;
                }), "total_number", near.size());
            }
            case "/2/location/base/get_map_image.json":
                return m("map", List.of(m("image_url", "http://api.map.baidu.com/staticimage?center="
                        + need(r, "center_coordinate") + "&zoom=" + num(r, "zoom", 16))));
            case "/2/short_url/info.json":
            case "/2/short_url/expand.json":
                return m("urls", map(r.all("url_short"), this::shortUrl));
            case "/2/remind/unread_count.json": {
                Map<String, Integer> n = st.unread(me);
                return m("status", n.getOrDefault("status", 0), "follower", n.getOrDefault("follower", 0),
                        "cmt", n.getOrDefault("cmt", 0), "dm", n.getOrDefault("dm", 0),
                        "mention_status", n.getOrDefault("mention_status", 0), "mention_cmt", n.getOrDefault("mention_cmt", 0));
            }
            case "/2/remind/set_count.json":
                st.unread(me).remove(need(r, "type"));
                return m("result", true);
            default:
                throw new ApiError(404, 10014, "Request api not found!");
        }
    }

    boolean toMe(Comment c, long me) {
        Comment to = c.reply == 0 ? null : st.comment(c.reply);
        return st.status(c.sid).uid == me || to != null && to.uid == me;
    }

    Map<String, Object> shortUrl(String u) {
        Link l = st.links.stream().filter(x -> x.url_short.equals(u)).findFirst().orElse(null);
        Object a = l == null || l.type == null ? null : m("object_type", l.type, "object", m("display_name", l.name,
                "image", l.pic == null ? null : m("url", IMG + "thumbnail/" + l.pic + ".jpg"),
                "stream", l.type.equals("video") ? m("url", l.url_long) : null,
                "pic_ids", l.type.equals("collection") ? List.of(l.pic) : null));
        return m("url_short", u, "url_long", l == null ? u : l.url_long, "type", l != null && "video".equals(l.type) ? 1 : 0,
                "result", true, "annotations", a == null ? List.of() : List.of(a));
    }

    // ---- m.weibo.cn web JSON (cookie session), Baidu geocoder, update check

    Reply web(Req r) {
        Long uid = st.uidOfCookie(r.cookie);
        long me = uid == null ? 0 : uid;
        String c = r.p("containerid", "");
        if (r.path.startsWith("/attitudesDeal/")) {
            if (uid == null) return Reply.json(200, m("ok", -100, "msg", "请先登录"));
            Status s = st.status(num(r, "id", 0));
            boolean add = r.path.endsWith("/add");
            if (s == null || !canSee(s, me)) return Reply.json(400, m("ok", 0, "msg", "微博不存在"));
            if (add != s.likers.contains(me)) {
                if (add) s.likers.add(me);
                else s.likers.remove(me);
                return Reply.json(200, m("ok", 1, "msg", "succ"));
            }
            return Reply.json(400, m("ok", 0, "msg", add ? "已赞过" : "未赞过"));
        }
        if (r.path.equals("/page/pageJson") && c.startsWith("100103")) { // user search, no session needed
            String q = query(c.substring(6)).getOrDefault("q", "").toLowerCase(Locale.ROOT);
            List<User> found = st.users.stream().filter(u -> u.screen_name.toLowerCase(Locale.ROOT).contains(q)).collect(Collectors.toList());
            List<User> p = page(r, found, u -> u.id, 0);
            return Reply.json(200, m("cards", p.isEmpty() ? List.of() : List.of(m("card_group", map(p, u -> m("user", user(u, me, true)))))));
        }
        if (uid == null) return Reply.redirect("https://m.weibo.cn/login?r=https%3A%2F%2Fm.weibo.cn%2F", null);
        switch (r.path) {
            case "/index/feed": {
                List<Status> p = page(r, visible(me, s -> s.uid == me || st.follows(me, s.uid)), s -> s.id, num(r, "next_cursor", 0));
                return Reply.json(200, List.of(m("next_cursor", p.isEmpty() ? 0 : p.get(p.size() - 1).id - 1,
                        "card_group", map(p, s -> m("card_type", 9, "mblog", status(s, me, true))))));
            }
            case "/page/pageJson": { // hot: most liked first
                List<Status> hot = visible(me, s -> true);
                hot.sort((a, b) -> b.likers.size() - a.likers.size());
                return Reply.json(200, m("cards", map(page(r, hot, s -> s.id, 0), s -> m("card_group", List.of(m("mblog", status(s, me, true)))))));
            }
            case "/container/getIndex": {
                if (c.startsWith("106003"))
                    return Reply.json(200, m("cards", List.of(m("card_group", List.of(m("itemid", "hot_search",
                            "group", topics().stream().limit(10).map(t -> m("title_sub", t.getKey())).collect(Collectors.toList())))))));
                Map<String, String> q = query(c);
                String text = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                List<Status> found = visible(me, s -> s.text.toLowerCase(Locale.ROOT).contains(text));
                int count = 10, from = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * count;
                List<Status> p = found.subList(Math.min(Math.max(0, from), found.size()), Math.min(Math.max(0, from) + count, found.size()));
                return Reply.json(200, m("cards", List.of(m("card_group", map(p, s -> m("mblog", status(s, me, true)))))));
            }
            default:
                throw new ApiError(404, 10014, "Request api not found!");
        }
    }

    static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), kv.substring(i + 1));
        }
        return m;
    }

    /** Baidu's reverse geocoder: the nearest known place for location=lat,long. */
    String geocode(Req r) {
        String[] ll = need(r, "location").split(",");
        double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
        // Unlike Baidu's reverse geocoder, which resolves coordinates from its map data, this
        // gives the nearest place in the store's list, or the coordinates themselves as text when
        // the list is empty.
        String name = st.places.stream().min(Comparator.comparingDouble(p -> metres(new double[]{p.lat, p.lon}, lat, lon)))
                .map(p -> p.name).orElse(lat + "," + lon);
        String json = StubServer.GSON.toJson(m("status", 0, "result", m("location", m("lat", lat, "lng", lon), "formatted_address", name)));
        String cb = r.p("callback");
        return cb == null ? json : cb + "&&" + cb + "(" + json + ")";
    }
}
