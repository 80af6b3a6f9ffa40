// Stands in for the campus service at https://203.0.113.10:8000 (also .80:8000 and .20:8000, the same
// service and data): POST /service by "method", the old serviceuser/serviceindex paths, and /files/.
package stubs.campus;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;
import javax.crypto.*;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.*;
import stubs.Form;

/**
 * Answers {errno, errstr, info}. errno: 100 success; 101 bad or missing sign / oauth_signature;
 * 102 missing or bad parameter (also an RSA field that does not decrypt); 103 nothing found;
 * 104 already liked; 105 bad appkey; 106 bad userid/token; 107 wrong or stale SMS code;
 * 108 wrong password; 109 already registered or taken; 110 unknown method.
 */
public class Campus {
    /** The areas, one class each; to add one, write a class implementing Area and list it here. */
    static final Area[] AREAS = {new AccountArea(), new VersionArea(), new MzoneArea(), new NewsArea(), new HomeArea(), new UserCenterArea(), new ClubArea(), new MediaArea(), new ProfileArea(), new ShowpicArea()};
    public static final String FILES = "https://203.0.113.10:8000/files/";
    static final List<String> APPKEYS = Arrays.asList("YOUR_APP_KEY", "APP_KEY_PLACEHOLDER", "mzoneclub.ifeng");
    static final long CODE_TTL = 10 * 60 * 1000;
    static final Random RANDOM = new SecureRandom();
    public static final Gson GSON = new Gson();

    public interface Area { void register(Campus c); }
    public interface Handler { Object handle(Req q) throws Fail; }
    public static class Fail extends Exception {
        final int errno;
        public Fail(int errno, String errstr) { super(errstr); this.errno = errno; }
    }
    /** A handler's answer sent as it is, instead of the envelope (e.g. XML). */
    public static class Raw {
        final String type, body;
        public Raw(String type, String body) { this.type = type; this.body = body; }
    }

    /** The in-memory store, seeded from stubs/data/campus.json; sections are arrays of objects. */
    public final JsonObject store;
    final Map<String, Handler> handlers = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, Object[]> codes = new HashMap<>();
    final Map<String, String> outbox = new HashMap<>();
    final PrivateKey rsaKey;
    final HttpsServer server;

    public Campus() throws Exception {
        store = new JsonObject();
        reset();
        String pem = read("stubs/data/rsa_private_key.pem").replaceAll("-----[^-]+-----|\\s", "");
        rsaKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        for (Area a : AREAS) a.register(this);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls("stubs/data/campus.p12")));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Back to the seed: the store, files, codes and outbox as a fresh start has them. */
    public synchronized void reset() throws IOException {
        for (String k : new ArrayList<>(store.keySet())) store.remove(k);
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(read("stubs/data/campus.json")).getAsJsonObject().entrySet())
            store.add(e.getKey(), e.getValue());
        uploads.clear();
        codes.clear();
        outbox.clear();
    }

    /** A TLS context serving the key and certificate in a PKCS12 file of stubs/data (password changeit). */
    public static SSLContext tls(String p12) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS"); // Conscrypt under Robolectric (SunJSSE fails there)
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    static String read(String path) throws IOException { return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8); }

    public int port() { return server.getAddress().getPort(); }

    /** A handler for a "method" of POST /service, or for an old path such as "serviceindex/like". */
    public void register(String methodOrPath, Handler h) { handlers.put(methodOrPath, h); }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) { file(ex, path.substring(7)); return; }
            Form form = new Form(ex);
            boolean service = path.equals("/service");
            String key = service ? form.params.get("method") : path.substring(1);
            if (!service && !handlers.containsKey(key)) { Form.send(ex, 404, "text/plain", new byte[0]); return; }
            Req q = new Req(this, ex, form);
            Object info = null;
            int errno = 100;
            synchronized (this) {
                try {
                    checkSign(ex, form, service, path);
                    String appkey = form.params.get("appkey");
                    if ((service || appkey != null) && !APPKEYS.contains(appkey)) throw new Fail(105, "appkey错误");
                    Handler h = handlers.get(key);
                    if (h == null) throw new Fail(110, "未知方法" + key);
                    info = h.handle(q);
                } catch (Fail f) { errno = f.errno; q.msg = f.getMessage(); }
            }
            System.out.println("[stubs] campus " + key + " -> " + errno + " " + q.msg);
            if (info instanceof Raw) { Form.send(ex, ((Raw) info).type, ((Raw) info).body); return; }
            JsonObject env = obj("errno", errno, "errstr", q.msg);
            if (info != null) env.add("info", GSON.toJsonTree(info));
            Form.send(ex, "application/json", GSON.toJson(env));
        } catch (Exception e) {
            e.printStackTrace();
            Form.send(ex, 500, "text/plain", new byte[0]);
        }
    }

    /** sign header over the sorted name=value join; old paths: oauth_signature over url?join. */
    static void checkSign(HttpExchange ex, Form form, boolean service, String path) throws Fail {
        List<String[]> pairs = new ArrayList<>();
        for (String[] p : form.pairs) if (service || !p[0].equals("oauth_signature")) pairs.add(p);
        pairs.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        StringBuilder sb = new StringBuilder(service ? "" : "https://" + ex.getRequestHeaders().getFirst("Host") + path + "?");
        for (String[] p : pairs) sb.append(p == pairs.get(0) ? "" : "&").append(p[0]).append('=').append(p[1]);
        String sign = service ? ex.getRequestHeaders().getFirst("sign") : form.params.get("oauth_signature");
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec("HMAC_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            String want = Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
            if (sign != null && want.equals(sign.trim())) return;
        } catch (GeneralSecurityException e) { throw new IllegalStateException(e); }
        throw new Fail(101, "签名错误");
    }

    void file(HttpExchange ex, String name) throws IOException {
        byte[] b;
        synchronized (this) { b = uploads.get(name); }
        Path p = Paths.get("stubs/data/files", name);
        if (b == null && !name.contains("..") && Files.isRegularFile(p)) b = Files.readAllBytes(p);
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : name.endsWith(".png") ? "image/png"
                : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
        if (b == null) Form.send(ex, 404, "text/plain", new byte[0]);
        else Form.send(ex, 200, type, b);
    }

    /** Keeps an uploaded file and answers the URL that serves it. */
    public synchronized String saveFile(String name, byte[] data) {
        String key = "up/" + (uploads.size() + 1) + "_" + (name == null ? "file" : name.replaceAll("[^\\w.]", "_"));
        uploads.put(key, data);
        return FILES + key;
    }

    /** "Sends" a fresh code by SMS for a phone and a purpose (the type, or "op" for the operator). */
    public synchronized String sendCode(String phone, String kind) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone + "#" + kind, new Object[]{code, System.currentTimeMillis()});
        outbox.put(phone, code);
        System.out.println("[stubs] SMS to " + phone + ": " + code);
        return code;
    }

    /** True, and the code is used up, if it is the last one sent for phone and kind and not stale. */
    public synchronized boolean takeCode(String phone, String kind, String code) {
        Object[] c = codes.get(phone + "#" + kind);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() - (Long) c[1] > CODE_TTL) return false;
        codes.remove(phone + "#" + kind);
        return true;
    }

    public void checkCode(String phone, String type, String code) throws Fail {
        if (!takeCode(phone, type, code)) throw new Fail(107, "验证码错误或已过期");
    }

    /** The last code "sent by SMS" to the phone, or null. */
    public synchronized String outbox(String phone) { return outbox.get(phone); }

    public String rsa(String base64) throws Fail {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsaKey);
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) { throw new Fail(102, "加密参数错误"); }
    }

    public synchronized JsonArray list(String section) {
        JsonArray a = store.getAsJsonArray(section);
        if (a == null) store.add(section, a = new JsonArray());
        return a;
    }

    /** The first object of the section whose key has the value (compared as strings), or null. */
    public synchronized JsonObject find(String section, String key, String value) {
        for (JsonElement e : list(section)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (value != null && v != null && !v.isJsonNull() && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    public synchronized int nextId(String section, String key) {
        int max = 0;
        for (JsonElement e : list(section)) if (e.getAsJsonObject().has(key)) max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        return max + 1;
    }

    public static String token() { return new java.math.BigInteger(128, RANDOM).toString(16); }

    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** One request to a handler: its parameters and helpers; msg is the errstr of a success. */
    public static class Req {
        public final Campus c;
        public final HttpExchange ex;
        public final Form form;
        public String msg = "成功";

        Req(Campus c, HttpExchange ex, Form form) { this.c = c; this.ex = ex; this.form = form; }

        /** The parameter, or null when missing or empty. */
        public String opt(String name) {
            String v = form.params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        public String param(String name) throws Fail {
            String v = opt(name);
            if (v == null) throw new Fail(102, "缺少参数" + name);
            return v;
        }

        /** The RSA-encrypted parameter, decrypted. */
        public String rsa(String name) throws Fail { return c.rsa(param(name)); }

        /** The user that userid and token name, or 106. */
        public JsonObject user() throws Fail {
            JsonObject u = c.find("users", "userid", opt("userid"));
            if (u == null || !u.has("token") || !u.get("token").getAsString().equals(opt("token"))) throw new Fail(106, "请先登录");
            return u;
        }

        /** Keeps the uploaded file part and answers its URL, or 102 when it is missing. */
        public String file(String name) throws Fail {
            byte[] b = form.files.get(name);
            if (b == null) throw new Fail(102, "缺少文件" + name);
            return c.saveFile(form.fileNames.get(name), b);
        }
    }
}
