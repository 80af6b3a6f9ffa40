// Starts the stand-ins for the app's servers (campus service, operator WAP server) in this JVM, and
// the SOCKS5 router that socksProxyHost/socksProxyPort point every socket at.
package stubs;

import stubs.campus.Campus;
import stubs.operator.Operator;

public class StandIns {
    static SocksRouter router;
    static Campus campus;
    static Operator operator;
    static Object application;

    /** Starts everything once (per class loader: a Robolectric sandbox has its own), and points the proxy here. */
    public static synchronized void start() {
        try {
            if (router == null) {
                if (System.getProperty("javax.net.ssl.trustStore") == null) {
                    System.setProperty("javax.net.ssl.trustStore", "stubs/data/trust.p12");
                    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
                }
                router = new SocksRouter();
                campus = new Campus();
                operator = new Operator(campus);
                for (String ip : new String[]{"10", "80", "20"}) router.route("203.0.113." + ip + ":8000", campus.port());
                for (String host : Operator.HOSTS) {
                    router.route(host + ":80", operator.httpPort());
                    router.route(host + ":443", operator.httpsPort());
                }
                router.start();
            }
            // Each test runs in a new Application under Robolectric, and starts from the seed.
            Object app = org.robolectric.RuntimeEnvironment.getApplication();
            if (app != application) {
                application = app;
                campus.reset();
                operator.reset();
            }
            System.setProperty("socksProxyHost", "127.0.0.1");
            System.setProperty("socksProxyPort", String.valueOf(router.server.getLocalPort()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Campus campus() { start(); return campus; }

    public static Operator operator() { start(); return operator; }
}
