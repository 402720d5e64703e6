// Stand-in for cFloat's measurement server: a small working replacement for tests and local runs. It serves the
// app's HTTPS services and runs the gateway stand-in (TCP, port 1336 by default), both on one in-memory state
// loaded from a field-data file (format in the README).
package cfloatserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CFloatServer implements AutoCloseable {

    /** One frame the gateway stand-in received; fields that the frame type does not carry are null (type -1: unreadable). */
    public record GatewayFrame(String raw, int type, String systemId, String ssid, String password, String user, String reply) {}

    /** What the server holds for a system (gateway); owner and account settings are null/defaults while unowned. */
    public record SystemSettings(String systemId, int type, boolean online, String ownerEmail, String name,
                                 String latitude, String longitude, String offset, String poolArea,
                                 String waterVolume, int poolType, String wifiSsid) {}

    /** A threshold notification; threshold in storage units (degrees C for temperature types 2, 5, 6). */
    public record Notification(int id, String systemId, String sensorId, int sensorTypeId, boolean below, double threshold) {}

    private final Store store;
    private final HttpsServer https;
    private final ExecutorService pool;
    private final GatewayStandIn gateway;

    private CFloatServer(Store store, HttpsServer https, ExecutorService pool, GatewayStandIn gateway) {
        this.store = store; this.https = https; this.pool = pool; this.gateway = gateway;
    }

    /** Loads the data file and starts HTTPS and the gateway stand-in on 127.0.0.1 (port 0 = any free port). */
    public static CFloatServer start(Path dataFile, int httpsPort, int gatewayPort, Path keystore, String storePass) throws IOException {
        Store store = Store.load(dataFile);
        SSLContext tls;
        try {
            KeyStore ks = KeyStore.getInstance(keystore.toFile(), storePass.toCharArray());   // PKCS12 or JKS
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, storePass.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot use keystore " + keystore + ": " + e.getMessage(), e);
        }
        GatewayStandIn gateway = new GatewayStandIn(store, gatewayPort);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 0);
        } catch (IOException e) {
            gateway.close();
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", new Services(store));
        ExecutorService pool = Executors.newFixedThreadPool(4);
        https.setExecutor(pool);
        https.start();
        return new CFloatServer(store, https, pool, gateway);
    }

    public int httpsPort() { return https.getAddress().getPort(); }

    public int gatewayPort() { return gateway.port(); }

    /** The value for the app's mainServer + ":" + portNumber, e.g. https://localhost:8443. */
    public String baseUrl() { return "https://localhost:" + httpsPort(); }

    public void stop() {
        https.stop(0);
        pool.shutdownNow();
        try { gateway.close(); } catch (IOException ignored) { }
    }

    @Override
    public void close() { stop(); }

    // ------------------------------------------------------------------ read-only views for tests

    public List<GatewayFrame> gatewayFrames() {
        synchronized (store) { return List.copyOf(store.frames); }
    }

    public GatewayFrame lastGatewayFrame() {
        synchronized (store) { return store.frames.isEmpty() ? null : store.frames.get(store.frames.size() - 1); }
    }

    /** Null for an unknown system id. */
    public SystemSettings systemSettings(String systemId) {
        synchronized (store) {
            Store.Sys s = store.system(systemId);
            if (s == null) return null;
            return new SystemSettings(s.id, s.type, s.online, s.owner == null ? null : s.owner.email, s.name,
                    s.lat, s.lon, s.offset, s.area, s.gal, s.salt, s.wifiSsid);
        }
    }

    /** The user's numeric id, or -1 when no account has this e-mail. */
    public int userId(String email) {
        synchronized (store) { Store.User u = store.userByEmail(email); return u == null ? -1 : u.id; }
    }

    public List<Notification> notifications(String email) {
        synchronized (store) {
            List<Notification> out = new ArrayList<>();
            for (Store.Notif n : store.notifs)
                if (n.user.email.equalsIgnoreCase(email))
                    out.add(new Notification(n.id, n.sys.id, n.sensorId, n.typeId, n.below, n.threshold));
            return out;
        }
    }

    public List<String> pushTokens(String email) {
        synchronized (store) { Store.User u = store.userByEmail(email); return u == null ? List.of() : List.copyOf(u.tokens); }
    }

    /** From now on these services (s= codes), and no others, answer 503 Service Unavailable, as services under
     *  maintenance do; no codes bring every service back. */
    public void servicesDown(String... services) {
        synchronized (store) { store.down.clear(); store.down.addAll(List.of(services)); }
    }

    /** E-mails for which s=8210 started a password reset, in order. */
    public List<String> passwordResets() {
        synchronized (store) { return List.copyOf(store.resets); }
    }

    /** A new measure reported by the field; returns its id (the system's highest measure id + 1). */
    public int addMeasure(String sensorId, LocalDateTime time, double value) {
        synchronized (store) {
            Store.Sensor x = store.sensors.get(sensorId);
            if (x == null) throw new IllegalArgumentException("unknown sensor " + sensorId);
            return store.addMeasure(x, time, value);
        }
    }

    // ------------------------------------------------------------------ command line

    /** Args: dataFile [httpsPort=8443] [gatewayPort=1336] [keystore=target/cfloat-server.p12] [storePass=changeit]. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args[0].startsWith("-")) {
            System.err.println("usage: java cfloatserver.CFloatServer <field-data.txt> [httpsPort=8443] [gatewayPort=1336]"
                    + " [keystore=target/cfloat-server.p12] [storePass=changeit]");
            System.exit(2);
        }
        CFloatServer server = start(Path.of(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 8443,
                args.length > 2 ? Integer.parseInt(args[2]) : 1336,
                Path.of(args.length > 3 ? args[3] : "target/cfloat-server.p12"),
                args.length > 4 ? args[4] : "changeit");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("cFloat server stand-in: " + server.baseUrl() + " (paths " + Services.MAIN + ", "
                + Services.CREATE + ", " + Services.RESET + "); gateway stand-in on 127.0.0.1:" + server.gatewayPort()
                + ". Ctrl-C stops.");
        Thread.currentThread().join();
    }
}
