// Stand-in for the microblog API server (local runs and tests): a small replacement answering on
// 127.0.0.1:80 and :443 for the service's host names (mapped here by stubs/hosts), with plain sign-in
// stand-ins (OAuth authorize/token and the m.weibo.cn cookie login) and drawn placeholder pictures.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] HOSTS = {"api.weibo.com", "upload.api.weibo.com", "rm.api.weibo.com", "m.weibo.cn",
            "api.weibo.cn", "ww3.sinaimg.cn", "wx3.sinaimg.cn", "api.map.baidu.com"};
    private static final Pattern IMAGE = Pattern.compile("/(thumbnail|thumb180|bmiddle|large|woriginal|avatar|cover|stream)/([^/]+?)(\\.\\w+)?");
    private static StubServer running;
    private final Store store;
    private final Api api;
    private final HttpServer http;
    private final HttpsServer https;

    /** Starts the server once per JVM (data from -Dstub.data, keystore from -Dstub.keystore) and returns it. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start: " + e, e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub API server on 127.0.0.1:80 and 127.0.0.1:443 for " + String.join(", ", HOSTS));
        Thread.currentThread().join();
    }

    private StubServer() throws Exception {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        store = Store.load(Paths.get(System.getProperty("stub.data", "stubs/data.json")));
        api = new Api(store);
        char[] password = "changeit".toCharArray();
        SSLContext ssl;
        // Robolectric puts Conscrypt first: the JDK's TLS set-up fails under it, so it is left out meanwhile,
        // and the server's handshakes keep to EC groups (Conscrypt's XDH key pairs don't fit the JDK's TLS).
        if (System.getProperty("jdk.tls.namedGroups") == null) System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1");
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore", "target/stub/stub.p12")))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
        }
        // Started from a daemon thread, so that the servers' own threads don't keep the JVM alive.
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** The in-memory store behind the server, for tests to set up and check. */
    public Store store() {
        return store;
    }

    public void stop() {
        synchronized (StubServer.class) {
            http.stop(0);
            https.stop(0);
            if (running == this) running = null;
        }
    }

    /** A request: method, host, path, the query and form (or multipart) parameters, uploaded files, cookie. */
    static final class Req {
        String method, host, path, cookie;
        final Map<String, List<String>> params = new HashMap<>();
        final List<byte[]> files = new ArrayList<>();

        String p(String k) {
            List<String> v = params.get(k);
            return v == null ? null : v.get(0);
        }

        String p(String k, String def) {
            String v = p(k);
            return v == null ? def : v;
        }

        List<String> all(String k) {
            return params.getOrDefault(k, List.of());
        }

        void add(String k, String v) {
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }

        void form(String raw) {
            if (raw == null) return;
            // Raw UTF-8 bytes in a query arrive as single chars; read them back as UTF-8 first.
            raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) add(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }

        void multipart(byte[] body, String type) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!name.find()) continue;
                String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (part.substring(0, h).contains("filename=")) files.add(data.getBytes(StandardCharsets.ISO_8859_1));
                else add(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A reply: status, content type, body and extra headers. */
    static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply of(int status, String type, byte[] body) {
            Reply r = new Reply();
            r.status = status;
            r.type = type;
            r.body = body;
            return r;
        }

        static Reply json(int status, Object json) {
            return of(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String type, String text) {
            return of(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply redirect(String location, String cookie) {
            Reply r = of(302, "text/plain", new byte[0]);
            r.headers.put("Location", location);
            if (cookie != null) r.headers.put("Set-Cookie", cookie + "; Path=/; Domain=.weibo.cn; HttpOnly");
            return r;
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void handle(HttpExchange ex) {
        Reply reply;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            r.cookie = cookies == null ? null : String.join("; ", cookies);
            r.form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) r.multipart(body, type);
            else if (body.length > 0) r.form(new String(body, StandardCharsets.ISO_8859_1));
            synchronized (store) {
                reply = route(r);
            }
        } catch (ApiError e) {
            reply = Reply.json(e.status, Api.m("error", e.getMessage(), "error_code", e.code, "request", r.path));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Api.m("error", "system error: " + e, "error_code", 10001, "request", r.path));
        }
        try (ex) {
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) ex.getResponseBody().write(reply.body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Reply route(Req r) throws Exception {
        String path = r.path;
        Matcher image = IMAGE.matcher(path);
        if (path.startsWith("/2/")) return Reply.json(200, api.api(r));
        if (path.startsWith("/oauth2/")) return oauth(r);
        if (path.equals("/login")) return login(r);
        if (image.matches()) return image(image.group(1), image.group(2));
        // The real map service returns a map image here, but this gives a flat 680×200 PNG whose
        // colour depends only on the center parameter.
        if (path.equals("/staticimage")) return png(680, 200, "map" + r.p("center"));
        if (path.equals("/geocoder/v2/")) return Reply.text(200, "text/javascript", api.geocode(r));
        if (path.equals("/soft/checkupdate.php")) return Reply.text(200, "text/plain", store.version + ";" + store.apk);
        if (path.equals("/index/feed") || path.equals("/page/pageJson") || path.equals("/container/getIndex")
                || path.startsWith("/attitudesDeal/")) return api.web(r);
        if (path.equals("/") && r.host.equals("m.weibo.cn")) {
            Long uid = store.uidOfCookie(r.cookie);
            return Reply.text(200, "text/html", uid == null ? "<a href=\"/login\">Log in</a>"
                    : "Logged in as " + esc(store.user(uid).screen_name));
        }
        throw new ApiError(404, 10014, "Request api not found!");
    }

    // ---- sign-in stand-ins

    private Reply oauth(Req r) {
        if (r.path.equals("/oauth2/access_token")) {
            if (!"authorization_code".equals(r.p("grant_type"))) throw new ApiError(400, 21323, "unsupported_grant_type");
            Long uid = store.codes.remove(Api.need(r, "code"));
            if (uid == null) throw new ApiError(400, 21325, "invalid_grant");
            return Reply.json(200, Api.m("access_token", store.issueToken(uid), "expires_in", 157679999L,
                    "remind_in", "157679999", "uid", "" + uid));
        }
        if (!r.path.equals("/oauth2/authorize")) throw new ApiError(404, 10014, "Request api not found!");
        String redirect = Api.need(r, "redirect_uri");
        Store.User u = r.method.equals("POST") ? store.login(r.p("userId", ""), r.p("passwd", "")) : null;
        if (u == null) {
            return Reply.text(r.method.equals("POST") ? 403 : 200, "text/html", page("/oauth2/authorize", "userId", "passwd",
                    r.method.equals("POST"), "client_id", r.p("client_id", ""), "redirect_uri", redirect,
                    "response_type", "code", "state", r.p("state", "")));
        }
        String code = Store.random();
        store.codes.put(code, u.id);
        String state = r.p("state", "");
        return Reply.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (state.isEmpty() ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)), null);
    }

    private Reply login(Req r) {
        String back = r.p("r", "https://m.weibo.cn/");
        Store.User u = r.method.equals("POST") ? store.login(r.p("username", ""), r.p("password", "")) : null;
        if (u == null) return Reply.text(r.method.equals("POST") ? 403 : 200, "text/html",
                page("/login", "username", "password", r.method.equals("POST"), "r", back));
        return Reply.redirect(back, store.issueCookie(u.id));
    }

    /** A tiny HTML sign-in form with a user and a password field and the given hidden fields. */
    private static String page(String action, String user, String password, boolean failed, String... hidden) {
        StringBuilder b = new StringBuilder("<html><body><form method=\"post\" action=\"" + action + "\">");
        if (failed) b.append("<p>Wrong user name or password</p>");
        for (int i = 0; i < hidden.length; i += 2)
            b.append("<input type=\"hidden\" name=\"").append(hidden[i]).append("\" value=\"").append(esc(hidden[i + 1])).append("\">");
        return b.append("<input name=\"").append(user).append("\"><input type=\"password\" name=\"").append(password)
                .append("\"><input type=\"submit\" value=\"Log in\"></form></body></html>").toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- pictures: uploaded ones as stored, the others drawn as one plain colour per name

    private Reply image(String size, String name) throws Exception {
        if (size.equals("stream")) // a video stand-in: an MP4 header without tracks
            return Reply.of(200, "video/mp4", new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        byte[] stored = store.pictures.get(name);
        if (stored != null) return Reply.of(200, (stored[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg", stored);
        switch (size) {
            case "avatar": return png(180, 180, name);
            case "cover": return png(640, 300, name);
            case "thumbnail": case "thumb180": return png(180, 180, name);
            case "bmiddle": return png(440, 330, name);
            default: return png(800, 600, name);
        }
    }

    private static Reply png(int w, int h, String key) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Reply.of(200, "image/png", out.toByteArray());
    }
}
