// Stand-in for the SDK's own server (union user, policy, cross-promotion list, upgrade check,
// e-mail reward login/token/submit/finish, start report, remote config, short links) and for the
// attribution server behind app.tracking.api.SingularSdk (tracker events). State is kept in
// memory; the cross-promo list, app versions, reward info and remote config come from
// data.properties. Run from the project root: java stubs/server/BackendServer.java 8765 [data file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every request goes through one handler that merges query-string and form-body fields into one
 * map, where the query value wins on a duplicate key because parse keeps the first value it sees;
 * the handler then builds a JSON or plain-text reply by path, and an unknown path gets a 404. The
 * reward calls must come in order: login issues a one-use accessKey, token trades that key for a
 * bearer token, and submit and finish find the user from the Authorization header, with any
 * leading "JWT " stripped, through that token. Reward status per uuid starts at 0, becomes 1 on
 * submit and is never lowered there because it is merged with max, and becomes 2 on finish, which
 * needs an email bound first. Cross-promo entries are read as promo.1, promo.2 and so on until the
 * first missing number, and the entry whose package matches the caller is skipped.
 */
public class BackendServer {
    static final Properties data = new Properties();
    static final Map<String, String> openIds = new HashMap<>(), uuids = new HashMap<>(), keys = new HashMap<>(),
            tokens = new HashMap<>(), emails = new HashMap<>(), links = new HashMap<>();
    static final Map<String, Integer> status = new HashMap<>();
    static final Set<String> accepted = new HashSet<>();
    static final List<Map<String, String>> reports = new ArrayList<>(), events = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        try (Reader r = Files.newBufferedReader(Path.of(args.length > 1 ? args[1] : "stubs/server/data.properties"))) {
            data.load(r);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        System.out.println("BackendServer listening on http://127.0.0.1:" + args[0]);
    }

    static void handle(HttpExchange ex) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        Map<String, String> f = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), f);
        parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), f);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = auth == null ? null : tokens.get(auth.replaceFirst("^JWT ", ""));
        String pkg = f.getOrDefault("packageName", f.get("package_name"));
        String[] type = {"application/json"};
        String out = switch (ex.getRequestURI().getPath()) {
            case "/api/union_user" -> {
                String id = f.getOrDefault("user_id", "");
                if (id.isEmpty()) yield "{\"code\":1,\"data\":{\"msg\":\"user_id is empty\"}}";
                String open = openIds.computeIfAbsent(f.get("user_type") + "/" + id, k -> newId());
                yield ok("{\"open_id\":" + q(open) + ",\"name\":" + q(f.get("user_name")) + ",\"avatar\":" + q(f.get("user_avatar")) + "}");
            }
            case "/api/policy" -> {
                String u = f.get("user_type") + "/" + f.get("user_id");
                if ("yes".equals(f.get("accept"))) accepted.add(u);
                yield ok("{\"is_show\":" + (accepted.contains(u) ? 0 : 1) + "}");
            }
            case "/api/crossing" -> {
                StringJoiner list = new StringJoiner(",", "[", "]");
                for (int i = 1; data.containsKey("promo." + i + ".package_name"); i++)
                    if (!data.getProperty("promo." + i + ".package_name").equals(pkg))
                        list.add(obj("promo." + i + ".", false, "package_name", "video_url", "video_pic", "title", "message", "jump_url"));
                String d = obj("crossing.", true, "width", "height", "pos_x", "pos_y", "pad_percent", "show_interval");
                yield ok(d.substring(0, d.length() - 1) + ",\"list\":" + list + "}");
            }
            case "/api/check_upgrade" -> {
                type[0] = "text/plain";
                int v;
                try {
                    v = Integer.parseInt(f.get("versionCode"));
                } catch (NumberFormatException e) {
                    yield "";
                }
                yield v < num("min." + pkg) ? "force" : v < num("latest." + pkg) ? "tips" : "";
            }
            case "/api/login" -> {
                String uuid = uuids.computeIfAbsent(f.getOrDefault("thirdUuid", ""), k -> newId());
                String key = newId();
                keys.put(key, uuid);
                StringBuilder a = new StringBuilder("{");
                for (String n : new String[]{"appName", "itemPic", "rewardTitle", "rewardDesc"})
                    a.append(q(n)).append(':').append(q(data.getProperty(n + "." + pkg, data.getProperty(n, "")))).append(',');
                a.append("\"rewardStatus\":").append(status.getOrDefault(uuid, 0)).append('}');
                yield ok("{\"uuid\":" + q(uuid) + ",\"accessKey\":" + q(key) + ",\"appInfo\":" + a + "}");
            }
            case "/api/token" -> {
                String uuid = keys.remove(f.getOrDefault("accessKey", ""));
                if (uuid == null) yield err("unknown accessKey");
                String t = newId();
                tokens.put(t, uuid);
                yield ok("{\"token\":" + q(t) + "}");
            }
            case "/api/email/submit" -> {
                String e = f.getOrDefault("email", "");
                if (user == null) yield err("invalid token");
                if (!e.contains("@")) yield err("invalid email address");
                emails.put(user, e);
                status.merge(user, 1, Math::max);
                yield "{\"code\":0}";
            }
            case "/api/email/finish" -> {
                if (user == null) yield err("invalid token");
                if (!emails.containsKey(user)) yield err("no email bound");
                status.put(user, 2);
                yield "{\"code\":0}";
            }
            case "/api/report" -> {
                reports.add(f);
                yield "{\"code\":0}";
            }
            case "/api/remote_config" -> {
                StringJoiner j = new StringJoiner(",", "{", "}");
                for (String k : new TreeSet<>(data.stringPropertyNames()))
                    if (k.startsWith("config.")) j.add(q(k.substring(7)) + ":" + val(data.getProperty(k)));
                yield ok(j.toString());
            }
            case "/api/short_link" -> {
                String id = newId().substring(0, 8);
                links.put(id, f.get("link"));
                yield ok("{\"shortLink\":" + q(f.getOrDefault("prefix", "") + "/" + id) + "}");
            }
            case "/singular/event" -> {
                if (f.getOrDefault("n", "").isEmpty()) yield "{\"status\":\"error\"}";
                events.add(f);
                yield "{\"status\":\"ok\"}";
            }
            default -> null;
        };
        byte[] b = out == null ? "not found".getBytes(UTF_8) : out.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type[0] + "; charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : 200, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static void parse(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String p : s.split("&")) {
            int i = p.indexOf('=');
            m.putIfAbsent(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
        }
    }

    static String obj(String prefix, boolean raw, String... names) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (String n : names) {
            String s = data.getProperty(prefix + n, "");
            j.add(q(n) + ":" + (raw ? val(s) : q(s)));
        }
        return j.toString();
    }

    static int num(String key) {
        return Integer.parseInt(data.getProperty(key, "0"));
    }

    static String val(String s) {
        return s.matches("-?\\d+(\\.\\d+)?|true|false") ? s : q(s);
    }

    static String q(String s) {
        if (s == null) return "\"\"";
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    static String ok(String data) {
        return "{\"code\":0,\"data\":" + data + "}";
    }

    static String err(String msg) {
        return "{\"code\":1,\"errMsg\":" + q(msg) + "}";
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }
}
