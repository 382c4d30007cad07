// Stand-in for the microblog API server (local runs and tests): its in-memory store of users, statuses,
// comments, favourites, follows, groups, likes, unread counts, tokens and web sessions, seeded from stubs/data.json.
package stubserver;

import com.google.gson.Gson;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.stream.Collectors;

public class Store {
    public static class User {
        public long id;
        public String screen_name, password, description = "", location = "", gender = "n", verified_reason = "";
        public boolean verified;
        public int verified_type = -1;
        public double[] geo; // last known {lat, long}, for nearby users
    }

    public static class Status {
        public long id, uid, retweet, list_id, created;
        public int ago, visible; // ago: minutes before start (seed data only)
        public String text, source = "Android";
        public List<String> pics = new ArrayList<>();
        public double[] geo; // {lat, long}
        public Set<Long> likers = new LinkedHashSet<>();
    }

    public static class Comment {
        public long id, sid, uid, reply, created;
        public int ago;
        public String text, source = "Android";
        public Set<Long> likers = new LinkedHashSet<>();
    }

    public static class Group {
        public long id, owner;
        public String name, description = "";
        public List<Long> members = new ArrayList<>();
    }

    /** A short URL; type is null, "video", "collection" or "place"; name is the place or video name. */
    public static class Link {
        public String url_short, url_long, type, name, pic;
    }

    public static class Place {
        public String name;
        public double lat, lon;
    }

    public List<User> users = new ArrayList<>();
    public List<Status> statuses = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<long[]> follows = new ArrayList<>();   // {follower, followed}
    public List<long[]> favorites = new ArrayList<>(); // {uid, status id, time}
    public List<Link> links = new ArrayList<>();
    public List<Place> places = new ArrayList<>();
    public int version = 1;
    public String apk = "http://m.weibo.cn/app.apk";
    public final Map<String, long[]> tokens = new HashMap<>(); // token -> {uid, expiry time}
    public final Map<String, Long> sessions = new HashMap<>(), codes = new HashMap<>();
    public final Map<Long, Map<String, Integer>> unread = new HashMap<>();
    public final Map<String, byte[]> pictures = new HashMap<>();
    private long seq;
    private static final SecureRandom RANDOM = new SecureRandom();

    static Store load(Path file) throws Exception {
        Store s;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(in, Store.class);
        }
        long now = System.currentTimeMillis();
        for (Status x : s.statuses) {
            x.created = now - x.ago * 60000L;
            s.seq = Math.max(s.seq, x.id);
        }
        for (Comment c : s.comments) {
            c.created = now - c.ago * 60000L;
            s.seq = Math.max(s.seq, c.id);
        }
        for (Group g : s.groups) s.seq = Math.max(s.seq, g.id);
        s.statuses.sort(Comparator.comparingLong(x -> x.id));
        s.comments.sort(Comparator.comparingLong(x -> x.id));
        return s;
    }

    synchronized long nextId() {
        return ++seq;
    }

    public synchronized User user(long id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    public synchronized User user(String screenName) {
        return users.stream().filter(u -> u.screen_name.equals(screenName)).findFirst().orElse(null);
    }

    public synchronized Status status(long id) {
        return statuses.stream().filter(x -> x.id == id).findFirst().orElse(null);
    }

    public synchronized Comment comment(long id) {
        return comments.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    public synchronized Group group(long id) {
        return groups.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    /** All statuses, newest first. */
    public synchronized List<Status> statuses() {
        List<Status> l = new ArrayList<>(statuses);
        Collections.reverse(l);
        return l;
    }

    /** Comments on a status, newest first. */
    public synchronized List<Comment> comments(long sid) {
        List<Comment> l = comments.stream().filter(c -> c.sid == sid).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    public synchronized List<Group> groups(long owner) {
        return groups.stream().filter(g -> g.owner == owner).collect(Collectors.toList());
    }

    public synchronized boolean follows(long from, long to) {
        return follows.stream().anyMatch(f -> f[0] == from && f[1] == to);
    }

    public synchronized void follow(long from, long to) {
        if (!follows(from, to)) {
            follows.add(new long[]{from, to});
            bump(to, "follower");
        }
    }

    public synchronized void unfollow(long from, long to) {
        follows.removeIf(f -> f[0] == from && f[1] == to);
    }

    /** Ids of the users that uid follows (friends) or that follow uid (followers), in follow order. */
    public synchronized List<Long> friends(long uid) {
        return follows.stream().filter(f -> f[0] == uid).map(f -> f[1]).collect(Collectors.toList());
    }

    public synchronized List<Long> followers(long uid) {
        return follows.stream().filter(f -> f[1] == uid).map(f -> f[0]).collect(Collectors.toList());
    }

    /** Ids of the statuses uid has favourited, newest favourite first. */
    public synchronized List<Long> favourites(long uid) {
        List<Long> l = favorites.stream().filter(f -> f[0] == uid).map(f -> f[1]).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    public synchronized long[] favourite(long uid, long sid) {
        return favorites.stream().filter(f -> f[0] == uid && f[1] == sid).findFirst().orElse(null);
    }

    /** Adds a status by uid (retweet = reposted status id or 0) and counts it as unread for followers and mentions. */
    public synchronized Status post(long uid, String text, long retweet) {
        Status s = new Status();
        s.id = nextId();
        s.uid = uid;
        s.text = text;
        s.retweet = retweet;
        s.created = System.currentTimeMillis();
        statuses.add(s);
        followers(uid).forEach(f -> bump(f, "status"));
        mentioned(text).forEach(u -> bump(u, "mention_status"));
        return s;
    }

    /** Adds a comment by uid on status sid (reply = replied comment id or 0). */
    public synchronized Comment addComment(long uid, long sid, String text, long reply) {
        Comment c = new Comment();
        c.id = nextId();
        c.uid = uid;
        c.sid = sid;
        c.text = text;
        c.reply = reply;
        c.created = System.currentTimeMillis();
        comments.add(c);
        Set<Long> to = new HashSet<>();
        to.add(status(sid).uid);
        if (reply != 0) to.add(comment(reply).uid);
        to.remove(uid);
        to.forEach(u -> bump(u, "cmt"));
        mentioned(text).forEach(u -> bump(u, "mention_cmt"));
        return c;
    }

    private List<Long> mentioned(String text) {
        return users.stream().filter(u -> text.contains("@" + u.screen_name)).map(u -> u.id).collect(Collectors.toList());
    }

    public synchronized int repostsCount(long sid) {
        return (int) statuses.stream().filter(x -> x.retweet == sid).count();
    }

    public synchronized int commentsCount(long sid) {
        return (int) comments.stream().filter(c -> c.sid == sid).count();
    }

    public synchronized int statusesCount(long uid) {
        return (int) statuses.stream().filter(x -> x.uid == uid).count();
    }

    public synchronized Map<String, Integer> unread(long uid) {
        return unread.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    public synchronized void bump(long uid, String type) {
        unread(uid).merge(type, 1, Integer::sum);
    }

    public synchronized String issueToken(long uid) {
        String t = "2.00" + random();
        tokens.put(t, new long[]{uid, System.currentTimeMillis() + 157679999000L});
        return t;
    }

    public synchronized void expireToken(long uid) {
        tokens.values().stream().filter(t -> t[0] == uid).forEach(t -> t[1] = 0);
    }

    /** The user of a token; an unknown or expired token is an API error. */
    public synchronized long uidOfToken(String token) {
        long[] t = token == null ? null : tokens.get(token);
        if (t == null) throw new ApiError(401, 21332, "invalid_access_token");
        if (t[1] < System.currentTimeMillis()) throw new ApiError(400, 21327, "expired_token");
        return t[0];
    }

    /** A web session for uid, as the Cookie header value the web login sets. */
    public synchronized String issueCookie(long uid) {
        String sub = random();
        sessions.put(sub, uid);
        return "SUB=" + sub;
    }

    /** The user of a Cookie header, or null without a valid session. */
    public synchronized Long uidOfCookie(String cookie) {
        if (cookie == null) return null;
        for (String c : cookie.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("SUB") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
        }
        return null;
    }

    /** The user whose login name (screen name or id) and password match, or null. */
    public synchronized User login(String name, String password) {
        return users.stream().filter(u -> (u.screen_name.equals(name) || String.valueOf(u.id).equals(name))
                && u.password.equals(password)).findFirst().orElse(null);
    }

    static String random() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }
}
