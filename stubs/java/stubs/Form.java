// Part of the stand-ins for the app's servers: reads a request's parameters (query, url-encoded or
// multipart body with text and file parts) and sends answers.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

public class Form {
    static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;
    /** Text parameters in the order sent (for signatures), and by name. */
    public final List<String[]> pairs = new ArrayList<>();
    public final Map<String, String> params = new HashMap<>();
    /** File parts by name: content and the file name given. */
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> fileNames = new HashMap<>();

    public Form(HttpExchange ex) throws IOException {
        urlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && m.find()) multipart(body, ("--" + m.group(1)).getBytes(UTF8));
        else urlEncoded(new String(body, UTF8));
    }

    void put(String name, String value) { pairs.add(new String[]{name, value}); params.put(name, value); }

    void urlEncoded(String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    void multipart(byte[] b, byte[] delim) {
        for (int i = find(b, delim, 0), next; i >= 0 && b.length > i + delim.length + 1 && b[i + delim.length] != '-'; i = next) {
            int start = i + delim.length + 2, head = find(b, "\r\n\r\n".getBytes(UTF8), start);
            if ((next = find(b, delim, start)) < 0 || head < 0) return;
            String h = new String(b, start, head - start, UTF8), name = attr(h, "name"), file = attr(h, "filename");
            byte[] data = Arrays.copyOfRange(b, head + 4, next - 2);
            if (file == null) put(name, new String(data, UTF8));
            else { files.put(name, data); fileNames.put(name, file); }
        }
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int find(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    public static void send(HttpExchange ex, String type, String body) throws IOException {
        send(ex, 200, type + ";charset=UTF-8", body.getBytes(UTF8));
    }
}
