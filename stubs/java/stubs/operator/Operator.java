// Stands in for the operator's WAP server: wap.cq.10086.cn (http and https), wap.operator.example and
// session.example: SMS-code log-in, sessions, plan balance, bill and the data-plan page.
package stubs.operator;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.util.*;
import stubs.Form;
import stubs.campus.Campus;

/**
 * Answers JSON with "code": "100" success; "0" wrong code or number, unknown agreement, or unknown or
 * expired session (Session_App header or parameter); "1" not a subscriber, or a parameter missing.
 * Subscribers, their plans and bills: section "subscribers" of the campus seed.
 */
public class Operator {
    public static final String[] HOSTS = {"wap.cq.10086.cn", "wap.operator.example", "session.example"};
    static final long SESSION_TTL = 30 * 60 * 1000;
    final Campus campus;
    final HttpServer http;
    final HttpsServer https;
    /** agreement_app → phone; session_app → {phone, expiry millis}. */
    public final Map<String, String> agreements = new HashMap<>();
    public final Map<String, Object[]> sessions = new HashMap<>();

    public Operator(Campus campus) throws Exception {
        this.campus = campus;
        InetSocketAddress any = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        http = HttpServer.create(any, 0);
        https = HttpsServer.create(any, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(Campus.tls("stubs/data/operator.p12")));
        for (HttpServer s : new HttpServer[]{http, https}) { s.createContext("/", this::handle); s.start(); }
    }

    /** Back to a fresh start: no agreements or sessions. */
    public void reset() {
        synchronized (campus) {
            agreements.clear();
            sessions.clear();
        }
    }

    public int httpPort() { return http.getAddress().getPort(); }
    public int httpsPort() { return https.getAddress().getPort(); }

    void handle(HttpExchange ex) throws IOException {
        try {
            Form form = new Form(ex);
            String path = ex.getRequestURI().getPath(), listener = form.params.get("listener");
            String session = ex.getRequestHeaders().getFirst("Session_App");
            if (session == null) session = form.params.containsKey("session_app") ? form.params.get("session_app") : form.params.get("Session_App");
            JsonObject answer = new JsonObject();
            String html = null;
            synchronized (campus) {
                JsonObject sub = subscriber(session);
                if (path.equals("/pagehandler.jsp") && "sendRandomPwd".equals(listener)) {
                    String phone = form.params.get("telno_app");
                    boolean known = campus.find("subscribers", "phone", phone) != null;
                    if (known) campus.sendCode(phone, "op");
                    answer.addProperty("code", known ? "100" : "1");
                } else if (path.equals("/pagehandler.jsp") && "bandingSerialNumber".equals(listener)) {
                    String phone = form.params.get("telno_app"), agreement = Campus.token();
                    if (phone != null && campus.takeCode(phone, "op", form.params.get("randcode_app"))) {
                        agreements.put(agreement, phone);
                        answer.addProperty("agreement_app", agreement);
                        answer.addProperty("session_app", newSession(phone));
                        answer.addProperty("code", "100");
                    } else answer.addProperty("code", "0");
                } else if (path.equals("/sessionhandler.jsp") && "getSessionId".equals(listener)) {
                    String phone = agreements.get(form.params.get("agreement_app"));
                    if (phone != null) answer.addProperty("session_app", newSession(phone));
                    answer.addProperty("code", phone != null ? "100" : "0");
                } else if (path.equals("/services/inquiry/remaining.jsp") && sub != null) {
                    JsonArray rows = new JsonArray();
                    for (JsonElement e : sub.getAsJsonArray("plans")) {
                        JsonObject p = e.getAsJsonObject(), r = new JsonObject();
                        for (Map.Entry<String, JsonElement> m : p.entrySet()) r.addProperty(m.getKey(), m.getValue().getAsString());
                        r.addProperty("REMAIN", String.valueOf(p.get("TOTAL").getAsLong() - p.get("USED").getAsLong()));
                        rows.add(r);
                    }
                    answer.addProperty("code", "100");
                    answer.add("pac_info", rows);
                } else if (path.equals("/services/inquiry/billInquiry.jsp") && sub != null) {
                    String month = form.params.get("month");
                    answer.addProperty("code", month != null ? "100" : "1");
                    if (month != null) answer.add("data", bill(sub.getAsJsonArray("bill"), month));
                } else if (path.equals("/app") && sub != null) {
                    StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>流量购买</title></head><body><h3>流量购买</h3><p>")
                            .append(sub.get("phone").getAsString()).append("</p>");
                    for (JsonElement e : sub.getAsJsonArray("plans")) {
                        JsonObject p = e.getAsJsonObject();
                        if (p.get("TYPE").getAsString().startsWith("4"))
                            sb.append("<p>").append(p.get("PRIV_NAME").getAsString()).append(" 剩余")
                                    .append((p.get("TOTAL").getAsLong() - p.get("USED").getAsLong()) >> 20).append("MB</p>");
                    }
                    html = sb.append("</body></html>").toString();
                } else if (path.equals("/app")) {
                    ex.getResponseHeaders().set("Location", "https://wap.cq.10086.cn/pagehandler.jsp?listener=initPage&code=0");
                    Form.send(ex, 302, "text/html", new byte[0]);
                    return;
                } else if (path.startsWith("/services/") || path.endsWith(".jsp")) answer.addProperty("code", "0");
                else { Form.send(ex, 404, "text/plain", new byte[0]); return; }
            }
            System.out.println("[stubs] operator " + path + " " + (listener == null ? "" : listener) + " -> " + (html != null ? "page" : answer.get("code")));
            if (html != null) Form.send(ex, "text/html", html);
            else Form.send(ex, "application/json", answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Form.send(ex, 500, "text/plain", new byte[0]);
        }
    }

    String newSession(String phone) {
        String s = Campus.token();
        sessions.put(s, new Object[]{phone, System.currentTimeMillis() + SESSION_TTL});
        return s;
    }

    /** The subscriber of a live session, or null. */
    JsonObject subscriber(String session) {
        Object[] s = session == null ? null : sessions.get(session);
        return s == null || (Long) s[1] < System.currentTimeMillis() ? null : campus.find("subscribers", "phone", (String) s[0]);
    }

    /** The bill lines for the month; fees in fen as strings, a top line's fee the sum of its "n.m" lines. */
    static JsonArray bill(JsonArray lines, String month) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : lines) {
            String no = e.getAsJsonObject().get("billitemnno").getAsString();
            long fee = 0;
            for (JsonElement l : lines) {
                JsonObject o = l.getAsJsonObject();
                String n = o.get("billitemnno").getAsString();
                if (o.has("fee") && (n.equals(no) || n.startsWith(no + "."))) fee += o.get("fee").getAsLong();
            }
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("month", month);
            r.addProperty("fee", String.valueOf(fee));
            rows.add(r);
        }
        return rows;
    }
}
