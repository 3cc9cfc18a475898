// Stand-in server for the app's backend (the /wy-api/ calls of every host) and for Qiniu form uploads; runs on this machine.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class StandInServer {
    public interface Handler {
        Object handle(JsonObject form, Call call) throws Exception;
    }

    public static class Fail extends RuntimeException {
        public final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public class Call {
        public final JsonObject form;
        public final String path;

        Call(JsonObject form, String path) {
            this.form = form;
            this.path = path;
        }

        public JsonObject user() {
            String token = str(form, "token");
            Integer id = token == null ? null : sessions.get(token);
            return id == null ? null : find("users", "userId", String.valueOf(id));
        }

        public JsonObject requireUser() {
            JsonObject u = user();
            if (u == null) throw fail(808, "登录失效，请重新登录");
            return u;
        }
    }

    private static class Route {
        String[] params;
        Handler handler;
    }

    static final Charset UTF8 = Charset.forName("UTF-8"), ISO = Charset.forName("ISO-8859-1");
    static final String JSON = "application/json;charset=utf-8";
    static final String[] AREAS = {"HomeArea", "MessageArea", "RepairArea", "PropertyArea", "HostingArea"};
    public final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    public long smsTtl = 5 * 60 * 1000;
    /** Count of /wy-api/ calls answered, for tests. */
    public volatile int apiCalls;
    private final JsonObject data;
    private final Properties keys = new Properties();
    private final PrivateKey privateKey;
    private final Map<String, List<Route>> routes = new HashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Set<String> uploadTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int ids = 10000;
    private HttpServer http;
    private ExecutorService executor;

    StandInServer() throws Exception {
        keys.load(new ByteArrayInputStream(resource("keypair.properties")));
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys.getProperty("privateKey"))));
        data = JsonParser.parseString(new String(resource("seed.json"), UTF8)).getAsJsonObject();
        new AccountArea().register(this);
        for (String name : AREAS) {
            try {
                ((Area) Class.forName("standin." + name).getDeclaredConstructor().newInstance()).register(this);
            } catch (ClassNotFoundException e) {
                log(name + " not present, skipped");
            }
        }
    }

    public static StandInServer start(int port) throws IOException {
        try {
            StandInServer s = new StandInServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.http.createContext("/", s::serve);
            s.executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            });
            s.http.setExecutor(s.executor);
            s.http.start();
            log("listening on " + s.address());
            return s;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String publicKey() {
        return keys.getProperty("publicKey");
    }

    public String setting() {
        return address() + ";" + publicKey();
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).setting());
    }

    // ---- helpers for the areas ----

    public synchronized void route(String path, Handler handler) {
        route(path, "", handler);
    }

    /** params: comma-separated names that must all be in the form; among matches the route naming most params wins. */
    public synchronized void route(String path, String params, Handler handler) {
        Route r = new Route();
        r.params = params.isEmpty() ? new String[0] : params.split(",");
        r.handler = handler;
        routes.computeIfAbsent(path, k -> new ArrayList<>()).add(r);
    }

    public static Fail fail(int code, String msg) {
        return new Fail(code, msg);
    }

    /** A named seed section as an array (created empty if absent). */
    public synchronized JsonArray list(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonArray()) data.add(name, e = new JsonArray());
        return e.getAsJsonArray();
    }

    /** A named seed section as an object (created empty if absent). */
    public synchronized JsonObject map(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonObject()) data.add(name, e = new JsonObject());
        return e.getAsJsonObject();
    }

    /** First record of a section whose field, read as text, equals value; or null. */
    public synchronized JsonObject find(String section, String field, String value) {
        for (JsonElement e : list(section)) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && value.equals(str(o, field))) return o;
        }
        return null;
    }

    public synchronized int nextId() {
        return ++ids;
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public String nowText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now()));
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int num(JsonObject o, String key, int def) {
        try {
            return (int) Double.parseDouble(str(o, key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** PageHelper-style page {total,pageNum,pageSize,size,...,list} of the records (pageNum from 1). */
    public static JsonObject page(JsonArray all, int pageNum, int pageSize) {
        int num = Math.max(pageNum, 1), size = Math.max(pageSize, 1), from = (num - 1) * size;
        int to = Math.min(all.size(), from + size), pages = (all.size() + size - 1) / size;
        JsonArray l = new JsonArray();
        for (int i = from; i < to; i++) l.add(all.get(i));
        JsonObject p = new JsonObject();
        p.addProperty("total", all.size());
        p.addProperty("pageNum", num);
        p.addProperty("pageSize", size);
        p.addProperty("size", l.size());
        p.addProperty("startRow", l.size() == 0 ? 0 : from + 1);
        p.addProperty("endRow", to);
        p.addProperty("pages", pages);
        p.addProperty("prePage", num - 1);
        p.addProperty("nextPage", num < pages ? num + 1 : 0);
        p.addProperty("hasPreviousPage", num > 1);
        p.addProperty("hasNextPage", num < pages);
        p.addProperty("firstPage", 1);
        p.addProperty("lastPage", pages);
        p.add("list", l);
        return p;
    }

    /** Issues a login token for the user. */
    public String newToken(JsonObject user) {
        String token = hex(16);
        sessions.put(token, num(user, "userId", 0));
        return token;
    }

    public void endSession(String token) {
        if (token != null) sessions.remove(token);
    }

    /** Rooms the user owns (room.userId) or rents (a roomTenantVos entry with the user's mobile). */
    public synchronized JsonArray roomsOf(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("rooms")) {
            JsonObject r = e.getAsJsonObject();
            boolean mine = String.valueOf(str(r, "userId")).equals(str(user, "userId"));
            if (r.get("roomTenantVos") instanceof JsonArray)
                for (JsonElement t : r.getAsJsonArray("roomTenantVos"))
                    mine |= str(user, "mobile") != null && str(user, "mobile").equals(str(t.getAsJsonObject(), "tmPhone"));
            if (mine) out.add(r);
        }
        return out;
    }

    public synchronized String sendSms(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "|" + type, new String[]{code, String.valueOf(now() + smsTtl)});
        lastSms.put(mobile, code);
        log("SMS code for " + mobile + " (type " + type + "): " + code);
        return code;
    }

    /** Fails with 5003 (wrong/none) or 5004 (expired); consume drops the code once it passed. */
    public synchronized void checkSms(String mobile, String type, String code, boolean consume) {
        String[] s = smsCodes.get(mobile + "|" + type);
        if (s == null || !s[0].equals(code)) throw fail(5003, "验证码错误");
        if (now() > Long.parseLong(s[1])) throw fail(5004, "验证码已过期");
        if (consume) smsCodes.remove(mobile + "|" + type);
    }

    public synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** A Qiniu-shaped upload token (accessKey:sign:base64(policy)) this server accepts for uploads. */
    public String uploadToken() {
        String policy = "{\"scope\":\"standin\",\"deadline\":" + (now() / 1000 + 3600) + "}";
        // Qiniu puts the URL-safe Base64 HMAC-SHA1 of the encoded policy in the middle part,
        // signed with the secret key, but this token carries random hex there, so it cannot be
        // verified by signature.
        String token = "standin:" + hex(10) + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(UTF8));
        uploadTokens.add(token);
        return token;
    }

    public String fileUrl(String key) {
        try {
            return address() + "/files/" + URLEncoder.encode(key, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Comma-joined upload keys to comma-joined URLs (URLs stay as they are, empty entries dropped). */
    public String fileUrls(String keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys == null ? new String[0] : keys.split(","))
            if (!k.trim().isEmpty()) b.append(b.length() > 0 ? "," : "").append(k.startsWith("http") ? k : fileUrl(k.trim()));
        return b.toString();
    }

    public byte[] file(String key) {
        return files.get(key);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/wy-api/")) {
                api(ex, path.substring(8));
            } else if (path.startsWith("/files/")) {
                byte[] b = files.get(path.substring(7));
                reply(ex, b == null ? 404 : 200, path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", b == null ? new byte[0] : b);
            } else if ("POST".equals(ex.getRequestMethod())) {
                upload(ex);
            } else {
                reply(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        apiCalls++;
        JsonObject env = new JsonObject();
        try {
            JsonObject form = decrypt(query(ex.getRequestURI().getRawQuery()).get("form"));
            Object out;
            synchronized (this) {
                out = dispatch(path, form);
            }
            env.addProperty("code", 0);
            env.addProperty("msg", "成功");
            env.add("data", out instanceof JsonElement ? (JsonElement) out : gson.toJsonTree(out));
        } catch (Fail f) {
            env.addProperty("code", f.code);
            env.addProperty("msg", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            env.addProperty("code", 400);
            env.addProperty("msg", "服务异常");
        }
        log(ex.getRequestMethod() + " /wy-api/" + path + " -> " + env.get("code") + " " + env.get("msg"));
        byte[] body;
        synchronized (this) {
            body = gson.toJson(env).getBytes(UTF8);
        }
        reply(ex, 200, JSON, body);
    }

    private Object dispatch(String path, JsonObject form) throws Exception {
        Route best = null;
        for (Route r : routes.getOrDefault(path, Collections.<Route>emptyList())) {
            boolean all = true;
            for (String p : r.params) all &= form.has(p);
            if (all && (best == null || r.params.length > best.params.length)) best = r;
        }
        if (best == null) throw fail(404, "接口不存在: " + path);
        return best.handler.handle(form, new Call(form, path));
    }

    /** Base64 of 128-byte RSA/ECB/PKCS1Padding blocks → UTF-8 JSON. */
    public JsonObject decrypt(String form) throws Exception {
        if (form == null) return new JsonObject();
        byte[] enc = Base64.getMimeDecoder().decode(form.replace(' ', '+'));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i + 128 <= enc.length; i += 128) {
            out.write(cipher.doFinal(enc, i, 128));
        }
        return JsonParser.parseString(new String(out.toByteArray(), UTF8)).getAsJsonObject();
    }

    /** Qiniu-style form upload: multipart fields token, key, file → {"key","hash"}; 401 for a token not issued here. */
    private void upload(HttpExchange ex) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        Map<String, byte[]> parts = m.find() ? multipart(read(ex.getRequestBody()), m.group(1)) : new HashMap<String, byte[]>();
        JsonObject r = new JsonObject();
        byte[] token = parts.get("token"), body = parts.get("file");
        // The only check is that the exact token string was issued by uploadToken. Qiniu also
        // verifies the signature and refuses a token whose policy deadline has passed; the
        // one-hour deadline written into the policy is never read here, so tokens never expire.
        if (token == null || body == null || !uploadTokens.contains(new String(token, UTF8))) {
            r.addProperty("error", "bad token");
            log("upload refused");
            reply(ex, 401, JSON, gson.toJson(r).getBytes(UTF8));
            return;
        }
        StringBuilder hash = new StringBuilder();
        // The hash is lowercase hex SHA-1 over the whole body. Qiniu returns its etag instead, a
        // URL-safe Base64 string built from SHA-1 (block-wise for large files), so returned hashes
        // differ in form and value.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) hash.append(String.format("%02x", b));
        // Without a key field the stored key is that hex digest, whereas Qiniu names the file by
        // its etag hash. A client that later builds a URL from the returned key still gets a
        // working /files/ URL here.
        String key = parts.containsKey("key") ? new String(parts.get("key"), UTF8) : hash.toString();
        files.put(key, body);
        r.addProperty("key", key);
        r.addProperty("hash", hash.toString());
        log("upload " + key + " (" + body.length + " bytes)");
        reply(ex, 200, JSON, gson.toJson(r).getBytes(UTF8));
    }

    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(ISO), gap = "\r\n\r\n".getBytes(ISO);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (int pos = indexOf(body, delim, 0), next; pos >= 0; pos = next) {
            next = indexOf(body, delim, pos + delim.length);
            int head = indexOf(body, gap, pos);
            if (next < 0 || head < 0 || head > next) break;
            Matcher m = name.matcher(new String(body, pos, head - pos, ISO));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, head + 4, next - 2));
        }
        return parts;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", "standin" + System.nanoTime());
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** From the class path (standin/NAME) or else from stubs/server/standin/NAME under the working directory. */
    static byte[] resource(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        return read(in != null ? in : new FileInputStream(new File("stubs/server/standin", name)));
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
    }
}
