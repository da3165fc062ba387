// Stand-in for the app's backend: a small HTTPS server on 127.0.0.1:10088 answering every /duoduo path
// the app calls from its own state (seed.json plus what the app sends). Started once per JVM by tests
// (StubServer.start()) or alone for trying with curl (main). Its public methods take and return only
// java.* types, because tests call it from Robolectric's sandbox.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final int PORT = 10088;
    private static StubServer instance;

    final Store store;
    private final boolean verbose;

    /** One request: path after /duoduo/, query/form/multipart fields, uploaded files, the auth header. */
    static final class Req {
        String method, path, auth;
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }
    }

    static final class Part {
        String name, filename, type;
        byte[] data;
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private StubServer(int apkVersion, boolean verbose) throws IOException, JSONException {
        this.store = new Store(apkVersion);
        this.verbose = verbose;
        HttpsServer http = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            t.setContextClassLoader(StubServer.class.getClassLoader());
            return t;
        }));
        if (verbose) {
            http.start();
        } else {
            // started from a daemon thread, so its dispatcher thread is a daemon too and never keeps a test JVM alive
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** TLS with the key in stubserver.p12, whose certificate names every host in stubs/hosts (the tests trust it). */
    private static SSLContext tls() throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(StubServer.class.getResourceAsStream("stubserver.p12"), "stubserver".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "stubserver".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            // sets up the JDK's TLS classes now, before Robolectric puts Conscrypt first among the JVM's providers
            tls.createSSLEngine();
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer(Integer.getInteger("stubserver.apkVersion", 1), false);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public static synchronized StubServer get() {
        return instance;
    }

    /** Runs the server alone: {@code java stubserver.StubServer [--apk-version N]}. */
    public static void main(String[] args) throws IOException, JSONException {
        int apk = Integer.getInteger("stubserver.apkVersion", 1);
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--apk-version")) apk = Integer.parseInt(args[i + 1]);
        synchronized (StubServer.class) {
            instance = new StubServer(apk, true);
        }
        System.out.println("stubserver: listening on 127.0.0.1:" + PORT + ", latest APK version " + apk);
    }

    // ---- read-only views and settings for tests (java.* types only)

    private interface Job<T> {
        T run() throws JSONException;
    }

    private <T> T locked(Job<T> job) {
        synchronized (store) {
            try {
                return job.run();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The latest APK version getLatestAPK announces (1 = the app's own versionCode: no update). */
    public void setApkVersion(int version) {
        locked(() -> store.apkVersion = version);
    }

    /** Puts the state back to the seed data (accounts, orders, messages ...) and the start's APK version; issued tokens and codes are dropped. */
    public void reset() {
        locked(() -> {
            store.tokens.clear();
            store.codes.clear();
            store.feedback.clear();
            store.couponFeedback.clear();
            store.applications.clear();
            store.down.clear();
            store.apkVersion = store.startApkVersion;
            store.load();
            return null;
        });
    }

    /** Answers the path (after /duoduo/, such as app/User/getFans) with HTTP 503, as a backend that is down, until the next reset. */
    public void setDown(String path) {
        locked(() -> store.down.add(path));
    }

    /** Adds goods (a JSON array of records as in seed.json's "goods") until the next reset. */
    public void addGoods(String records) {
        locked(() -> {
            for (JSONObject g : store.list(new JSONObject().put("goods", new JSONArray(records)), "goods")) {
                store.goods.add(g.put("videoId", g.optString("videoId")));
            }
            return null;
        });
    }

    /** The last SMS code sent to that mobile, or null. */
    public String lastCode(String mobile) {
        return locked(() -> store.codes.get(mobile));
    }

    /** That user's record as JSON text (role, passwd, money, favorites, zfb, taobao, openid, inviter ...), or null. */
    public String user(String mobile) {
        return locked(() -> {
            JSONObject u = store.byMobile(mobile);
            if (u == null) return null;
            JSONObject inviter = store.user(u.getString("inviter"));
            return new JSONObject(u.toString()).put("roleName", Store.ROLE_NAMES[Store.role(u)])
                    .put("inviterMobile", inviter == null ? "" : inviter.getString("mobile"))
                    .put("money", Store.money(store.cash(u))).put("settled", Store.money(store.settled(u)))
                    .put("fans", store.direct(u).size() + store.recommend(u).size()).put("team", store.team(u).size()).toString();
        });
    }

    /** Feedback sent from the feedback screen: {mobile, content, time, files: [{id, name, size, url}]}. */
    public List<String> feedback() {
        return locked(() -> texts(store.feedback, null, null));
    }

    /** Coupon feedback from the goods details dialog: {mobile, coupon_id, content, time}. */
    public List<String> couponFeedback() {
        return locked(() -> texts(store.couponFeedback, null, null));
    }

    /** All messages to that user, oldest first: {id, to, from, type, title, content, time, read}. */
    public List<String> messagesFor(String mobile) {
        return locked(() -> texts(store.messages, "to", store.byMobile(mobile)));
    }

    /** Withdrawals of that user, oldest first: {id, user, money, time, zh_type, tx_finance}. */
    public List<String> withdrawals(String mobile) {
        return locked(() -> texts(store.withdrawals, "user", store.byMobile(mobile)));
    }

    /** The records as text; with a key, only those whose key holds the user's id (none for an unknown user). */
    private static List<String> texts(List<JSONObject> l, String key, JSONObject user) throws JSONException {
        List<String> out = new ArrayList<>();
        for (JSONObject o : l) {
            if (key == null || user != null && o.getString(key).equals(user.getString("id"))) out.add(o.toString());
        }
        return out;
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = read(ex);
            if (r == null) {
                reply = Api.json(404, "no such path", new JSONObject());
            } else {
                synchronized (store) {
                    reply = store.down.contains(r.path) ? new Reply(503, "text/plain; charset=utf-8", new byte[0]) : r.path.startsWith("app/") || r.path.equals("login") ? Api.handle(store, r) : Pages.handle(store, r);
                }
            }
            if (verbose) System.out.println("stubserver: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/duoduo/")) return null;
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = path.substring("/duoduo/".length());
        r.auth = ex.getRequestHeaders().getFirst("auth");
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) type = "";
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        } else if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) multipart(body, m.group(1), r);
        }
        return r;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = header(head, "name=\"([^\"]*)\""), filename = header(head, "filename=\"([^\"]*)\"");
            if (filename == null) {
                r.p.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Part f = new Part();
                f.name = name;
                f.filename = filename;
                String t = header(head, "(?i)content-type:\\s*([^\\r\\n]+)");
                f.type = t == null ? "application/octet-stream" : t.trim();
                f.data = data;
                r.files.add(f);
            }
            pos = next + 2;
        }
    }

    private static String header(String head, String regex) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
