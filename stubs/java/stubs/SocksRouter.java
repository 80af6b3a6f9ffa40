// Stands in for the network between the app and its servers: a SOCKS5 router (no auth, CONNECT)
// that joins each connection to the local stand-in for its host:port and refuses all else.
package stubs;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

public class SocksRouter extends Thread {
    final ServerSocket server;
    final Map<String, Integer> routes = new HashMap<>();

    SocksRouter() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    /** Joins connections to host:port (an IP literal or a name) to the loopback port. */
    public synchronized void route(String hostPort, int localPort) { routes.put(hostPort, localPort); }

    public void run() {
        while (true) {
            try {
                final Socket client = server.accept();
                new Thread(() -> serve(client)).start();
            } catch (IOException e) { return; }
        }
    }

    void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (in.read() != 5) { client.close(); return; }
            in.readFully(new byte[in.read()]);
            out.write(new byte[]{5, 0});
            byte[] head = new byte[4];
            in.readFully(head);
            String host;
            if (head[3] == 1) { byte[] a = new byte[4]; in.readFully(a); host = InetAddress.getByAddress(a).getHostAddress(); }
            else if (head[3] == 3) { byte[] a = new byte[in.read()]; in.readFully(a); host = new String(a, "US-ASCII"); }
            else { reply(out, 8); client.close(); return; }
            String dest = host + ":" + in.readUnsignedShort();
            Integer port;
            synchronized (this) { port = routes.get(dest); }
            if (head[1] != 1 || port == null) {
                System.err.println("[stubs] SOCKS refused: " + dest);
                reply(out, head[1] != 1 ? 7 : 2);
                client.close();
                return;
            }
            Socket target = new Socket(Proxy.NO_PROXY);
            target.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            reply(out, 0);
            AtomicInteger ends = new AtomicInteger();
            pipe(target.getInputStream(), out, client, target, ends);
            pipe(in, target.getOutputStream(), target, client, ends);
        } catch (IOException e) {
            try { client.close(); } catch (IOException ignored) { }
        }
    }

    static void reply(OutputStream out, int rep) throws IOException {
        out.write(new byte[]{5, (byte) rep, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
    }

    /** Copies in to the sink on a new thread, then shuts its writing side; both ends done: closes both. */
    static void pipe(InputStream in, OutputStream out, Socket sink, Socket other, AtomicInteger ends) {
        new Thread(() -> {
            byte[] b = new byte[8192];
            try {
                for (int n; (n = in.read(b)) > 0; ) { out.write(b, 0, n); out.flush(); }
                sink.shutdownOutput();
                if (ends.incrementAndGet() < 2) return;
            } catch (IOException e) { }
            try { sink.close(); other.close(); } catch (IOException ignored) { }
        }).start();
    }
}
