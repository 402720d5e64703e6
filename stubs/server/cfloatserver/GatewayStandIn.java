// Stand-in for the cFloat gateway device's TCP port 1336 (a plain stand-in for tests and local runs): reads one
// "::<type>:...:***" frame per connection, answers one line and updates the shared Store like the device would.
package cfloatserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

final class GatewayStandIn implements Runnable {
    private static final int MAX_FRAME = 4096, READ_TIMEOUT_MS = 10_000;

    private final Store st;
    private final ServerSocket server;

    GatewayStandIn(Store store, int port) throws IOException {
        this.st = store;
        this.server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this, "cfloat-gateway-stand-in");
        t.setDaemon(true);
        t.start();
    }

    int port() { return server.getLocalPort(); }

    void close() throws IOException { server.close(); }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "cfloat-gateway-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) System.err.println("gateway stand-in: " + e);
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(READ_TIMEOUT_MS);
            String raw = readFrame(s.getInputStream());
            String reply = answer(raw);
            if (reply == null) return;                 // closes without a line
            OutputStream out = s.getOutputStream();
            out.write((reply + "\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        } catch (IOException e) {
            System.err.println("gateway stand-in: " + e);
        }
    }

    /** Bytes (8-bit, as the app's writeBytes sends them) up to the ":***" that really ends the frame. */
    private static String readFrame(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        try {
            int b;
            while ((b = in.read()) != -1 && sb.length() < MAX_FRAME) {
                sb.append((char) b);
                if (sb.length() >= 8 && sb.toString().endsWith(":***") && complete(sb.toString())) break;
            }
        } catch (SocketTimeoutException e) {
            // answer what arrived (NOK) rather than leave the app waiting
        }
        return sb.toString();
    }

    private static boolean complete(String f) {
        if (!f.startsWith("::7:")) return true;
        try { return parse7(f) != null; } catch (IllegalArgumentException e) { return true; }
    }

    /** {ssid, password, sysIdSize, systemId, user}, or null while the length-prefixed fields are incomplete. */
    static String[] parse7(String f) {
        int[] pos = {4};
        String ssid = counted(f, pos);
        if (ssid == null) return null;
        String pass = counted(f, pos);
        if (pass == null) return null;
        if (!f.endsWith(":***") || pos[0] > f.length() - 4) return null;
        String[] rest = f.substring(pos[0], f.length() - 4).split(":", 3);   // sysIdSize, systemId, user
        if (rest.length < 3) throw new IllegalArgumentException("too few fields");
        return new String[] {ssid, pass, rest[0], rest[1], rest[2]};
    }

    private static String counted(String f, int[] pos) {
        int colon = f.indexOf(':', pos[0]);
        if (colon < 0) return null;
        int len = Integer.parseInt(f.substring(pos[0], colon));               // NumberFormatException: malformed
        if (colon + 1 + len + 1 > f.length()) return null;
        if (f.charAt(colon + 1 + len) != ':') throw new IllegalArgumentException("length does not match");
        pos[0] = colon + 1 + len + 1;
        return f.substring(colon + 1, colon + 1 + len);
    }

    private String answer(String raw) {
        synchronized (st) {
            int type = -1;
            String id = null, ssid = null, pass = null, user = null, reply = "NOK";
            try {
                if (!raw.startsWith("::") || !raw.endsWith(":***")) throw new IllegalArgumentException("not a frame");
                type = Integer.parseInt(raw.substring(2, raw.indexOf(':', 2)));
                if (type == 7) {                       // home Wi-Fi + identity: the gateway joins and calls the cloud
                    String[] f = parse7(raw);
                    if (f == null) throw new IllegalArgumentException("incomplete");
                    ssid = f[0]; pass = f[1]; id = f[3]; user = f[4];
                    Store.Sys sys = st.system(id);
                    if (sys != null && !sys.replies) reply = null;
                    else if (sys != null) {
                        sys.wifiSsid = ssid;
                        if (sys.joins) sys.online = true;
                        reply = "OK";
                    }
                } else if (type == 6) {                // motion-detection sound test: ::6:<system DB id>:***
                    id = raw.substring(4, raw.length() - 4);
                    if (st.system(id) != null) reply = "OK";
                }
            } catch (RuntimeException e) {
                reply = "NOK";
            }
            st.frames.add(new CFloatServer.GatewayFrame(raw, type, id, ssid, pass, user, reply));
            return reply;
        }
    }
}
