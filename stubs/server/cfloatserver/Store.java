// Stand-in for the database behind cFloat's measurement server: the in-memory state of a small working
// replacement for tests and local runs, loaded from a plain, line-based field-data file (format in README).
package cfloatserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Users, systems (one per gateway), sensors, measures, notifications. Callers lock on the Store. */
final class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class User {
        int id;
        String email, password, name;
        final List<Sys> systems = new ArrayList<>();
        final List<String> tokens = new ArrayList<>();
    }

    /** A gateway as reported by the device, plus the account settings once someone owns it. */
    static final class Sys {
        String id;
        int type;                                   // 1 pool (buoy + gateway), 2 home (gateway only)
        String lan = "", gwFw = "", buoyFw = "";
        boolean charging, charged, active, online, joins = true, replies = true;
        String wifiSsid;
        User owner;
        String name = "", lat = "NA", lon = "NA", offset = "0", area = "0", gal = "0";
        int salt;
        final List<Sensor> sensors = new ArrayList<>();
    }

    static final class Sensor {
        String id;
        Sys sys;
        int type, origin;                           // origin 1 buoy, 2 gateway
        final List<Measure> measures = new ArrayList<>();
    }

    record Measure(int id, LocalDateTime time, double value) {}

    static final class SensorType {
        int id, visible = 1;
        String name = "", unit = "", code = "";
        double[] limits = {0, 100, 0, 100, -9999, 9999, -9999, 9999}; // imperial, metric, yellow, red (min,max)
    }

    static final class Notif {
        int id;
        User user;
        Sys sys;
        String sensorId;
        int typeId;
        boolean below;
        double threshold;                            // storage units: degrees C for temperature types
    }

    final Map<Integer, SensorType> types = new LinkedHashMap<>();
    final Map<Integer, String[]> firmware = new LinkedHashMap<>();   // eqType -> {version, file}
    final Map<String, Sys> systems = new LinkedHashMap<>();
    final Map<String, Sensor> sensors = new LinkedHashMap<>();
    final List<User> users = new ArrayList<>();
    final List<Notif> notifs = new ArrayList<>();
    final List<String> resets = new ArrayList<>();
    final List<String> down = new ArrayList<>();                   // services (s=) answering 503
    final List<CFloatServer.GatewayFrame> frames = new ArrayList<>();
    private int nextUserId = 1, nextNotifId = 1;

    // ---------------------------------------------------------------- queries and updates

    User userByEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    User userById(String id) {
        for (User u : users) if (String.valueOf(u.id).equals(id == null ? null : id.trim())) return u;
        return null;
    }

    Sys system(String id) { return id == null ? null : systems.get(id.trim()); }

    /** The system, if the user (given by numeric id) owns it. */
    Sys owned(String userId, String systemId) {
        User u = userById(userId);
        Sys s = system(systemId);
        return u != null && s != null && s.owner == u ? s : null;
    }

    User addUser(String email, String password, String name, Integer id) {
        User u = new User();
        u.id = id != null ? id : nextUserId;
        if (userById(String.valueOf(u.id)) != null) throw new IllegalArgumentException("duplicate user id " + u.id);
        nextUserId = Math.max(nextUserId, u.id + 1);
        u.email = email; u.password = password; u.name = name;
        users.add(u);
        return u;
    }

    void attach(Sys s, User u) {
        if (s.owner != null) s.owner.systems.remove(s);
        s.owner = u;
        u.systems.add(s);
    }

    Notif addNotif(User u, Sys s, Sensor sensor, boolean below, double threshold) {
        Notif n = new Notif();
        n.id = nextNotifId++; n.user = u; n.sys = s; n.sensorId = sensor.id; n.typeId = sensor.type;
        n.below = below; n.threshold = threshold;
        notifs.add(n);
        return n;
    }

    int addMeasure(Sensor sensor, LocalDateTime time, double value) {
        int id = 0;
        for (Sensor x : sensor.sys.sensors) for (Measure m : x.measures) id = Math.max(id, m.id());
        sensor.measures.add(new Measure(id + 1, time, value));
        return id + 1;
    }

    // ---------------------------------------------------------------- data file

    static Store load(Path file) throws IOException {
        Store st = new Store();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                st.loadLine(line.split("\\s+"), now);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(file + ":" + (i + 1) + ": " + e.getMessage() + " in: " + line, e);
            }
        }
        return st;
    }

    private void loadLine(String[] t, LocalDateTime now) {
        Map<String, String> o = options(t, 2);
        switch (t[0]) {
            case "sensortype" -> {
                SensorType ty = new SensorType();
                ty.id = Integer.parseInt(t[1]);
                ty.name = words(t, 2);
                ty.unit = o.getOrDefault("unit", "");
                ty.code = o.getOrDefault("code", "");
                ty.visible = Integer.parseInt(o.getOrDefault("visible", "1"));
                String[] keys = {"imperial", "metric", "yellow", "red"};
                for (int k = 0; k < 4; k++) {
                    if (!o.containsKey(keys[k])) continue;
                    String[] r = o.get(keys[k]).split("\\.\\.");
                    ty.limits[2 * k] = Double.parseDouble(r[0]);
                    ty.limits[2 * k + 1] = Double.parseDouble(r[1]);
                }
                types.put(ty.id, ty);
            }
            case "firmware" -> {
                int eq = switch (t[1]) { case "gateway" -> 1; case "buoy" -> 2; default -> Integer.parseInt(t[1]); };
                firmware.put(eq, new String[] {t[2], t.length > 3 ? t[3] : ""});
            }
            case "gateway" -> {
                Sys s = new Sys();
                s.id = String.valueOf(Integer.parseInt(t[1]));   // the app parses DB system ids as int
                if (systems.containsKey(s.id)) throw new IllegalArgumentException("duplicate gateway");
                s.type = Integer.parseInt(need(o, "type"));
                s.lan = o.getOrDefault("lan", "");
                s.gwFw = o.getOrDefault("gwfw", "");
                s.buoyFw = o.getOrDefault("buoyfw", "");
                String battery = o.getOrDefault("battery", "none");
                s.charging = battery.equals("charging");
                s.charged = battery.equals("charged");
                s.active = flag(o.getOrDefault("active", "0"));
                s.online = flag(o.getOrDefault("online", "0"));
                s.joins = flag(o.getOrDefault("joins", "1"));
                s.replies = flag(o.getOrDefault("replies", "1"));
                systems.put(s.id, s);
            }
            case "sensor" -> {
                Sensor x = new Sensor();
                x.sys = system(t[1]);
                if (x.sys == null) throw new IllegalArgumentException("unknown gateway " + t[1]);
                x.id = t[2];
                if (sensors.containsKey(x.id)) throw new IllegalArgumentException("duplicate sensor");
                x.type = Integer.parseInt(need(o, "type"));
                x.origin = Integer.parseInt(need(o, "origin"));
                x.sys.sensors.add(x);
                sensors.put(x.id, x);
            }
            case "measure" -> {
                Sensor x = sensors.get(t[1]);
                if (x == null) throw new IllegalArgumentException("unknown sensor " + t[1]);
                int id = Integer.parseInt(t[2]);
                for (Sensor y : x.sys.sensors)
                    for (Measure m : y.measures)
                        if (m.id() == id) throw new IllegalArgumentException("measure id used twice in system");
                boolean absolute = t.length == 6;
                LocalDateTime at = absolute ? LocalDateTime.parse(t[3] + " " + t[4], TIME) : relative(t[3], now);
                x.measures.add(new Measure(id, at, Double.parseDouble(t[absolute ? 5 : 4])));
            }
            case "user" -> {
                if (userByEmail(t[1]) != null) throw new IllegalArgumentException("duplicate user");
                addUser(t[1], t[2], words(t, 3), o.containsKey("id") ? Integer.parseInt(o.get("id")) : null);
            }
            case "owns" -> {
                User u = userByEmail(t[1]);
                Sys s = system(t[2]);
                if (u == null || s == null) throw new IllegalArgumentException("unknown user or gateway");
                attach(s, u);
                s.name = words(t, 3);
                s.area = o.getOrDefault("area", s.area);
                s.gal = o.getOrDefault("gal", s.gal);
                s.salt = flag(o.getOrDefault("salt", "0")) ? 1 : 0;
                s.lat = o.getOrDefault("lat", s.lat);
                s.lon = o.getOrDefault("lon", s.lon);
                s.offset = o.getOrDefault("offset", s.offset);
            }
            case "down" -> down.addAll(List.of(t).subList(1, t.length));
            default -> throw new IllegalArgumentException("unknown line kind " + t[0]);
        }
    }

    private static final Pattern REL = Pattern.compile("(\\d+)([dhms])");

    /** "now", or a signed offset such as -2h, -30m, -3d, -1d12h, +10m. */
    static LocalDateTime relative(String s, LocalDateTime now) {
        if (s.equals("now")) return now;
        if (!s.matches("[+-](\\d+[dhms])+")) throw new DateTimeParseException("bad time (want yyyy-MM-dd HH:mm:ss, now or -2h)", s, 0);
        Duration d = Duration.ZERO;
        Matcher m = REL.matcher(s);
        while (m.find()) {
            long n = Long.parseLong(m.group(1));
            d = d.plus(switch (m.group(2)) {
                case "d" -> Duration.ofDays(n);
                case "h" -> Duration.ofHours(n);
                case "m" -> Duration.ofMinutes(n);
                default -> Duration.ofSeconds(n);
            });
        }
        return s.startsWith("-") ? now.minus(d) : now.plus(d);
    }

    private static Map<String, String> options(String[] t, int from) {
        Map<String, String> o = new LinkedHashMap<>();
        for (int i = from; i < t.length; i++) {
            int eq = t[i].indexOf('=');
            if (eq > 0) o.put(t[i].substring(0, eq), t[i].substring(eq + 1));
        }
        return o;
    }

    /** The tokens from index {@code from} that are not key=value options, joined by spaces (a name). */
    private static String words(String[] t, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < t.length; i++)
            if (t[i].indexOf('=') <= 0) sb.append(sb.length() > 0 ? " " : "").append(t[i]);
        return sb.toString();
    }

    private static String need(Map<String, String> o, String key) {
        if (!o.containsKey(key)) throw new IllegalArgumentException("missing " + key + "=");
        return o.get(key);
    }

    private static boolean flag(String v) { return v.equals("1") || v.equals("yes") || v.equals("true"); }
}
