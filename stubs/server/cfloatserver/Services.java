// Stand-in for cFloat's measurement server: the HTTPS services the app calls (dispatched on s=), each answer
// computed from the in-memory Store in exactly the line layout the app's parsers read.
package cfloatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Services implements HttpHandler {
    static final String MAIN = "/cFloatMeasurementServer/main", CREATE = "/processUserRequest/main", RESET = "/processReset/main";

    private final Store st;

    Services(Store store) { this.st = store; }

    private record Reply(int status, List<String> lines) {}

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try (ex) {
            // query first, then the form body (the app's bodies start with '&'); like servlet getParameter()
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            parse(body, p);
            // the app's only body is "&password=<value>", raw in 5010: keep any '&' or '=' inside it
            int at = body.indexOf("password=");
            if (at >= 0) p.put("password", body.substring(at + 9));
            Reply r;
            try {
                synchronized (st) { r = dispatch(ex.getRequestURI().getPath(), p.getOrDefault("s", ""), p, ex); }
            } catch (RuntimeException e) {
                r = new Reply(500, List.of("NOK"));
                System.err.println("cfloat server: " + e);
            }
            byte[] out = (String.join("\n", r.lines()) + "\n").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(r.status(), out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.putIfAbsent(k, v);
        }
    }

    private static Reply ok(String... lines) { return new Reply(200, List.of(lines)); }

    private static Reply ok(List<String> lines) { return new Reply(200, lines); }

    private Reply dispatch(String path, String s, Map<String, String> p, HttpExchange ex) {
        String wantPath = s.equals("5010") ? CREATE : s.equals("8210") ? RESET : MAIN;
        if (!path.equals(wantPath)) return new Reply(404, List.of("NOK"));
        if (st.down.contains(s)) return new Reply(503, List.of("NOK"));
        return switch (s) {
            case "1013" -> ok(st.userByEmail(dec(p.get("user"))) != null ? "NOK" : "OK");
            case "5010" -> createAccount(p);
            case "8210" -> resetPassword(p);
            case "1021" -> login(p, host(ex));
            case "1030" -> sensorTypes(p);
            case "1019" -> saveToken(p);
            case "1009" -> firmware(p);
            case "1024" -> {
                Store.Sys sys = st.system(dec(p.get("systemID")));    // password deliberately not checked
                yield ok(sys != null && sys.online ? "OK" : "NOK");
            }
            case "1026" -> addSystem(p);
            case "1022" -> recoveryLogin(p, host(ex));
            case "1020" -> {
                Store.Sys sys = st.owned(p.get("user"), dec(p.get("systemID")));
                yield sys == null ? ok("NOK", "0", "0") : ok("OK", bit(sys.charging), bit(sys.charged));
            }
            case "1032" -> measures(p);
            case "1028" -> systemInfo(p);
            case "1031" -> updateSettings(p);
            case "1006" -> addNotification(p);
            case "1029" -> changeNotification(p);
            case "1008" -> deleteNotification(p);
            default -> new Reply(404, List.of("NOK"));
        };
    }

    // ------------------------------------------------------------------ accounts

    private Reply createAccount(Map<String, String> p) {                   // s=5010, all values raw
        String email = dec(p.get("user")), password = dec(p.get("password"));
        Store.Sys sys = st.system(dec(p.get("systemID")));
        if (email.isEmpty() || password.isEmpty() || st.userByEmail(email) != null) return ok("NOK");
        if (sys == null || !sys.online || sys.owner != null) return ok("NOK");
        Store.User u = st.addUser(email, password, dec(p.get("name")), null);
        setUp(sys, u, p);
        return ok("OK");
    }

    private Reply addSystem(Map<String, String> p) {                       // s=1026, password not checked
        Store.User u = st.userById(p.get("user"));
        Store.Sys sys = st.system(dec(p.get("systemID")));
        if (u == null || sys == null || !sys.online || (sys.owner != null && sys.owner != u)) return ok("NOK");
        setUp(sys, u, p);
        return ok("OK");
    }

    private void setUp(Store.Sys sys, Store.User u, Map<String, String> p) {
        if (sys.owner != u) st.attach(sys, u);
        sys.name = dec(p.get("systemName"));                                 // percent-encoded, spaces as %20
        sys.lat = orDefault(dec(p.get("lat")), "NA");
        sys.lon = orDefault(dec(p.get("lon")), "NA");
        sys.offset = orDefault(dec(p.get("offset")).trim(), "0");
        sys.area = orDefault(dec(p.get("area")), "0");
        sys.gal = orDefault(dec(p.get("gal")), "0");
        sys.salt = "1".equals(p.get("poolType")) ? 1 : 0;
    }

    private Reply resetPassword(Map<String, String> p) {                   // s=8210
        Store.User u = st.userByEmail(dec(p.get("user")));
        if (u == null) return ok("NOK");
        st.resets.add(u.email);
        return ok("OK");
    }

    /** The user whose e-mail (in any of the forms the app sends it, server notes 1.4) and password match; the
     *  password is read as a servlet reads a form value ('+' is a space, %XX an escape). */
    private Store.User signIn(Map<String, String> p) {
        for (String email : forms(p.get("user"))) {
            Store.User u = st.userByEmail(email);
            if (u != null && form(p.get("password")).equals(u.password)) return u;
        }
        return null;
    }

    private Reply login(Map<String, String> p, String host) {              // s=1021
        Store.User u = signIn(p);
        if (u == null) return ok("-1");
        List<String> l = new ArrayList<>(List.of(String.valueOf(u.id), "1", host, String.valueOf(st.types.size())));
        for (Store.SensorType t : st.types.values()) l.addAll(List.of(String.valueOf(t.id), t.name, t.unit, String.valueOf(t.visible)));
        l.add(String.valueOf(u.systems.size()));
        for (Store.Sys s : u.systems) {
            l.addAll(List.of(s.name, s.id, String.valueOf(s.sensors.size())));
            for (Store.Sensor x : s.sensors) l.addAll(List.of(x.id, String.valueOf(x.type), String.valueOf(x.origin)));
        }
        for (Store.Sys s : u.systems) l.addAll(List.of(s.id, bit(s.active)));
        for (Store.Sys s : u.systems) l.addAll(List.of(s.id, String.valueOf(s.type), s.area, s.gal, String.valueOf(s.salt)));
        for (Store.Sys s : u.systems) l.addAll(List.of(s.id, s.lat, s.lon));
        return ok(l);
    }

    private Reply recoveryLogin(Map<String, String> p, String host) {      // s=1022
        Store.User u = signIn(p);
        if (u == null) return ok("-1");
        List<String> l = new ArrayList<>(List.of(String.valueOf(u.id), "1", host, String.valueOf(u.systems.size())));
        for (Store.Sys s : u.systems) l.addAll(List.of(s.name, s.id));
        for (Store.Sys s : u.systems) l.addAll(List.of(s.id, String.valueOf(s.type)));
        return ok(l);
    }

    private Reply saveToken(Map<String, String> p) {                       // s=1019
        Store.User u = st.userById(p.get("userID"));
        if (u == null) return ok("NOK");
        String token = dec(p.get("token"));
        if (!token.isEmpty() && !token.equals("null") && !u.tokens.contains(token)) u.tokens.add(token);
        return ok("OK");
    }

    // ------------------------------------------------------------------ catalogue, firmware, monitoring

    private Reply sensorTypes(Map<String, String> p) {                     // s=1030
        if (st.userById(p.get("userID")) == null) return ok("NOK");
        List<String> l = new ArrayList<>(List.of("OK", String.valueOf(st.types.size())));
        for (Store.SensorType t : st.types.values()) {
            l.addAll(List.of(String.valueOf(t.id), t.name, t.unit, t.code, String.valueOf(t.visible)));
            for (double v : t.limits) l.add(num(v));
        }
        return ok(l);
    }

    private Reply firmware(Map<String, String> p) {                        // s=1009
        Store.Sys sys = st.owned(p.get("user"), dec(p.get("systemID")));
        int eq = "1".equals(p.get("eqType")) ? 1 : "2".equals(p.get("eqType")) ? 2 : 0;
        if (sys == null || eq == 0) return ok("NOK", "-");
        String current = eq == 1 ? sys.gwFw : sys.buoyFw;
        String[] latest = st.firmware.get(eq);
        if (current.isEmpty() || (eq == 2 && sys.type == 2)) return ok("NOK", "-");   // no buoy
        if (latest == null) return ok("NOK", current);
        return compareVersions(latest[0], current) > 0 ? ok(latest[0], current, "UPDATE", latest[1]) : ok(latest[0], current, "OK");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String u = i < x.length ? x[i] : "0", v = i < y.length ? y[i] : "0";
            int c = u.matches("\\d+") && v.matches("\\d+") ? Long.compare(Long.parseLong(u), Long.parseLong(v)) : u.compareTo(v);
            if (c != 0) return c;
        }
        return 0;
    }

    private Reply measures(Map<String, String> p) {                        // s=1032: only measures with id > lastMeasureID
        Store.Sys sys = st.system(dec(p.get("systemID")));
        int last;
        try { last = Integer.parseInt(dec(p.get("lastMeasureID")).trim()); } catch (NumberFormatException e) { last = -1; }
        if (sys == null) return ok("0", "0");
        List<String> blocks = new ArrayList<>();
        int rows = 0, count = 0;
        for (Store.Sensor x : sys.sensors) {
            List<Store.Measure> fresh = new ArrayList<>();
            for (Store.Measure m : x.measures) if (m.id() > last) fresh.add(m);
            if (fresh.isEmpty()) continue;
            fresh.sort(Comparator.comparingInt(Store.Measure::id));
            blocks.addAll(List.of(x.id, String.valueOf(fresh.size())));
            for (Store.Measure m : fresh) blocks.addAll(List.of(m.time().format(Store.TIME), num(m.value()), String.valueOf(m.id())));
            rows += fresh.size();
            count++;
        }
        List<String> l = new ArrayList<>(List.of(String.valueOf(rows), String.valueOf(count)));
        l.addAll(blocks);
        return ok(l);
    }

    // ------------------------------------------------------------------ settings and notifications

    private Reply systemInfo(Map<String, String> p) {                      // s=1028
        Store.Sys sys = st.owned(p.get("user"), dec(p.get("systemID")));
        if (sys == null) return new Reply(404, List.of("NOK"));
        List<Store.Notif> mine = new ArrayList<>();
        for (Store.Notif n : st.notifs) if (n.sys == sys && n.user == sys.owner) mine.add(n);
        List<String> l = new ArrayList<>(List.of(orDefault(sys.lan, "-"), orDefault(sys.gwFw, "-"), orDefault(sys.buoyFw, "-"), String.valueOf(mine.size())));
        for (Store.Notif n : mine) l.addAll(List.of(String.valueOf(n.id), n.sensorId, bit(n.below), num(n.threshold), String.valueOf(n.typeId)));
        return ok(l);
    }

    private Reply updateSettings(Map<String, String> p) {                  // s=1031
        Store.Sys sys = st.owned(p.get("user"), dec(p.get("systemID")));
        if (sys == null) return ok("NOK");
        if ("1".equals(p.get("type"))) {
            String pt = dec(p.get("poolType"));
            if (!pt.equals("0") && !pt.equals("1")) return ok("NOK");
            sys.salt = Integer.parseInt(pt);
        } else if ("0".equals(p.get("type"))) {
            sys.area = orDefault(dec(p.get("surfaceArea")), sys.area);
            sys.gal = orDefault(dec(p.get("gal")), sys.gal);
        } else return ok("NOK");
        return ok("OK");
    }

    private static boolean isTemperature(int type) { return type == 2 || type == 5 || type == 6; }

    /** 1006/1029 send temperatures in degrees F (the app adds 32 in metric, server notes 7.2); store degrees C. */
    private static double stored(int type, double sent) { return isTemperature(type) ? (sent - 32) / 1.8 : sent; }

    private Reply addNotification(Map<String, String> p) {                 // s=1006
        Store.Sys sys = st.owned(p.get("user"), dec(p.get("systemID")));
        Store.Sensor x = st.sensors.get(dec(p.get("sensorID")));
        Double t = decimal(p.get("threshold"));
        if (sys == null || x == null || x.sys != sys || t == null) return ok("NOK");
        Store.Notif n = st.addNotif(sys.owner, sys, x, "1".equals(p.get("bigger")), stored(x.type, t));
        return ok("OK", String.valueOf(n.id));
    }

    private Reply changeNotification(Map<String, String> p) {              // s=1029 (no user, no system)
        Double t = decimal(p.get("threshold"));
        for (Store.Notif n : st.notifs) {
            if (!String.valueOf(n.id).equals(p.get("notDBID")) || t == null) continue;
            n.below = "1".equals(p.get("bigger"));
            n.threshold = stored(n.typeId, t);
            return ok("OK");
        }
        return ok("NOK");
    }

    private Reply deleteNotification(Map<String, String> p) {              // s=1008: user=DF, no ids; match closest
        Double held = decimal(p.get("threshold"));
        boolean below = "true".equals(p.get("bigger")) || "1".equals(p.get("bigger"));
        String token = dec(p.get("token"));
        boolean tokenKnown = st.users.stream().anyMatch(u -> u.tokens.contains(token));
        Store.Notif best = null;
        double bestDist = Double.MAX_VALUE;
        for (Store.Notif n : st.notifs) {
            if (!n.sensorId.equals(dec(p.get("sensorID"))) || !String.valueOf(n.typeId).equals(p.get("sensorTypeID")) || n.below != below) continue;
            if (tokenKnown && !n.user.tokens.contains(token)) continue;
            // the app holds degrees F (read back from 1028) or the dial value (C or F) for temperatures
            double d = held == null ? 0 : Math.abs(n.threshold - held);
            if (held != null && isTemperature(n.typeId)) d = Math.min(d, Math.abs(n.threshold - (held - 32) / 1.8));
            if (d < bestDist) { best = n; bestDist = d; }
        }
        if (best == null) return ok("NOK");
        st.notifs.remove(best);
        return ok("OK");
    }

    // ------------------------------------------------------------------ helpers

    /** Lenient percent-decoding that keeps '+' (the app sends several values raw); bad escapes stay as sent. */
    static String dec(String raw) {
        if (raw == null) return "";
        try { return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return raw; }
    }

    /** Form decoding ('+' is a space): how a servlet would read the raw values of 1021 and 5010. */
    static String form(String raw) {
        if (raw == null) return "";
        try { return URLDecoder.decode(raw, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return raw; }
    }

    private static List<String> forms(String raw) { return raw == null ? List.of() : List.of(dec(raw), form(raw), raw); }

    private static Double decimal(String raw) {
        try { return Double.parseDouble(dec(raw).trim().replace(',', '.')); } catch (NumberFormatException e) { return null; }
    }

    static String num(double v) {
        String s = java.math.BigDecimal.valueOf(Math.round(v * 10000) / 10000.0).stripTrailingZeros().toPlainString();
        return s.contains(".") ? s : s + ".0";
    }

    private static String bit(boolean b) { return b ? "1" : "0"; }

    private static String orDefault(String v, String d) { return v == null || v.isEmpty() ? d : v; }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null ? "localhost" : h.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
    }
}
