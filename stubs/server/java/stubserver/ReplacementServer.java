// Stand-in for the app's server (the HTTPS API behind service.example, api.service.example,
// civic-app.example and api.example), which can't be had here. It answers the calls in
// shared/API.md from seed data (stubs/server/data) and what the requests bring; all state is kept
// in memory for the life of the JVM.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ReplacementServer {
    private static final String IMAGE_URL = "https://api.example/images/";
    private static final String PROBLEM_URL = "https://civic-app.example/problems/";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static ReplacementServer running;

    private final Path data;
    private final List<Map<String, Object>> places, categories, problems, services, comments, users;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean failing;

    /** A refusal in the form the app reads. */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String description) {
            super(description);
        }
    }

    /** Starts the server once per JVM on port 443 of the address that the hosts file gives the app's host names, and returns the running instance. */
    public static synchronized ReplacementServer start() {
        if (running == null) {
            try {
                ReplacementServer s = new ReplacementServer(Paths.get(System.getProperty("stubserver.data", "stubs/server/data")));
                s.listen();
                running = s;
            } catch (Exception e) {
                throw new IllegalStateException("the replacement server could not start", e);
            }
        }
        return running;
    }

    /** While failing, every request is answered with HTTP 503 and no body, as a server that is down. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** The confirmation code made last for that user, or null. */
    public synchronized String lastCode(String userId) {
        return codes.get(userId);
    }

    private ReplacementServer(Path data) throws IOException {
        this.data = data;
        places = load("places.json");
        categories = load("categories.json");
        problems = load("problems.json");
        services = load("services.json");
        comments = load("comments.json");
        users = load("users.json");
        for (Map<String, Object> p : problems) p.put("place_id", placeOf(p));
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(data.resolve("images"))) {
            for (Path f : dir) images.put(f.getFileName().toString(), Files.readAllBytes(f));
        }
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> load(String file) throws IOException {
        return (List<Map<String, Object>>) Json.parse(Files.readString(data.resolve(file)));
    }

    private void listen() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stubserver.keystore")))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Binds to the address service.example resolves to on this machine; the other host names
        // reach this one server only if they resolve to that same address.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("service.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        // Started from a daemon thread, the server's own threads are daemons too, so it never
        // keeps a test JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        // join returns once HttpsServer.start has returned, so the listener is running before
        // start() reports success.
        starter.join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (failing) {
                ex.sendResponseHeaders(503, -1);
                return;
            }
            String path = ex.getRequestURI().getPath();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> f = form(ex.getRequestURI().getRawQuery(), UTF_8);
            Map<String, byte[]> files = new LinkedHashMap<>();
            if (type.startsWith("multipart/")) multipart(body, type, f, files);
            else if (type.startsWith("application/x-www-form-urlencoded")) {
                Matcher cs = Pattern.compile("charset=([\\w-]+)").matcher(type);
                // The body is read as ISO-8859-1 so each byte stays one char and the %XX escapes
                // survive; URLDecoder then decodes them with the charset named in Content-Type, or
                // UTF-8.
                f.putAll(form(new String(body, ISO_8859_1), cs.find() ? Charset.forName(cs.group(1)) : UTF_8));
            }
            if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                String name = path.substring(8);
                send(ex, name.endsWith(".png") ? "image/png" : "image/jpeg", images.get(name));
            } else if (path.equals("/includes/ofert.php")) {
                send(ex, "text/html; charset=utf-8", Files.readAllBytes(data.resolve("ofert.html")));
            } else {
                Object reply;
                // Routing runs under the instance lock, so the lists and maps it changes see one
                // request at a time even though the executor handles exchanges on many threads.
                synchronized (this) {
                    try {
                        Map<String, Object> d = route(path, f, files, ex);
                        reply = d == null ? null : map("result", map("status", "true"), "data", d);
                    } catch (Refusal r) {
                        reply = map("result", map("status", "false", "error", map("description", r.getMessage())),
                                "description ", r.getMessage());
                    }
                }
                if (reply == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    send(ex, "application/json; charset=utf-8", Json.write(reply).getBytes(UTF_8));
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** The data of a successful answer, or null for an unknown path. */
    private Map<String, Object> route(String path, Map<String, String> f, Map<String, byte[]> files, HttpExchange ex) {
        switch (path) {
            case "/api/user/login": {
                Map<String, Object> u = find(users, "login", need(f, "login"));
                if (u == null || !u.get("password").equals(need(f, "password"))) throw new Refusal("Неверный логин или пароль");
                if (!Boolean.TRUE.equals(u.get("confirmed"))) throw new Refusal("Учётная запись не подтверждена");
                return map("user", signIn(u, ex));
            }
            case "/api/user/forgot_password": {
                Map<String, Object> u = find(users, "login", need(f, "login"));
                if (u == null) throw new Refusal("Пользователь с таким e-mail не найден");
                System.out.println("Replacement server: password reminder sent to " + u.get("email"));
                return map();
            }
            case "/api/user/registration": {
                String login = need(f, "login");
                if (find(users, "login", login) != null) throw new Refusal("Пользователь с таким e-mail уже зарегистрирован");
                Map<String, Object> u = map("id", nextId(users), "login", login, "email", need(f, "email"),
                        "password", need(f, "password"), "phone", need(f, "phone"), "name", need(f, "first_name"),
                        "last_name", need(f, "last_name"), "confirmed", false);
                users.add(u);
                newCode(u);
                return map("user_id", u.get("id"));
            }
            case "/api/user/confirm": {
                Map<String, Object> u = user(need(f, "user_id"));
                if (!need(f, "code").equals(codes.get(u.get("id")))) throw new Refusal("Неверный код подтверждения");
                u.put("confirmed", true);
                return map("user", signIn(u, ex));
            }
            case "/api/user/resend":
                newCode(user(need(f, "user_id")));
                return map();
            case "/api/user/profile": {
                String id = session(ex);
                List<Map<String, Object>> mine = problems.stream().filter(p -> id.equals(p.get("user_id"))).collect(Collectors.toList());
                Map<String, Object> statistic = statistic(mine);
                statistic.put("total", mine.size());
                return map("statistic", statistic);
            }
            case "/api/categories/list":
                return map("categories", categories.stream().map(c -> map("id", c.get("id"), "title", c.get("title"),
                        "parent_id", c.get("parent_id"))).collect(Collectors.toList()));
            case "/api/places/nearest":
                return map("places", nearest(number(f, "latitude"), number(f, "longitude")));
            case "/api/places/search": {
                String q = f.getOrDefault("query", "").trim().toLowerCase();
                return map("places", places.stream().filter(p -> !q.isEmpty()
                        && String.valueOf(p.get("name")).toLowerCase().contains(q)).collect(Collectors.toList()));
            }
            case "/api/problems/map": {
                double neLat = number(f, "ne_lat"), neLng = number(f, "ne_lng"), swLat = number(f, "sw_lat"), swLng = number(f, "sw_lng");
                List<Map<String, Object>> area = select(f, false);
                return map("problems", area.stream().filter(p -> typeOf(f).contains(p.get("state"))
                                && num(p.get("lat")) >= swLat && num(p.get("lat")) <= neLat
                                && num(p.get("lon")) >= swLng && num(p.get("lon")) <= neLng)
                                .map(this::brief).collect(Collectors.toList()),
                        "statistic", statistic(area));
            }
            case "/api/problems/list": {
                List<Map<String, Object>> rows = select(f, true);
                // Ids are compared as numbers, newest first: ids 9, 10 and 2 come out as 10, 9, 2.
                rows.sort(Comparator.comparing((Map<String, Object> p) -> Long.parseLong((String) p.get("id"))).reversed());
                return map("problems", page(rows, f).stream().map(this::brief).collect(Collectors.toList()));
            }
            case "/api/problems/get": {
                Map<String, Object> p = find(problems, "id", need(f, "id"));
                if (p == null) throw new Refusal("Проблема не найдена");
                Map<String, Object> full = brief(p);
                full.put("url", PROBLEM_URL + p.get("id"));
                full.put("address", p.get("address"));
                full.put("preview", p.get("description"));
                full.put("comments_count", comments.stream().filter(c -> p.get("id").equals(c.get("problem_id"))).count());
                return map("problem", full);
            }
            case "/api/problems/add":
                addProblem(session(ex), f, files);
                return map();
            case "/api/services/list": {
                String place = f.getOrDefault("place_id", "");
                List<Map<String, Object>> all = services.stream().filter(s -> place.isEmpty() || place.equals(s.get("place_id")))
                        .collect(Collectors.toList());
                List<Map<String, Object>> rows = f.containsKey("page") ? page(all, f) : all;
                return map("services", rows.stream().map(s -> map("title", s.get("title"), "address", s.get("address"),
                                "schedule", s.get("schedule"), "phone", s.get("phones") == null ? null : Json.write(s.get("phones")),
                                "lat", s.get("lat"), "lon", s.get("lon"))).collect(Collectors.toList()),
                        "total_services", all.size());
            }
            case "/api/comments/list": {
                String id = need(f, "problem_id");
                if (find(problems, "id", id) == null) throw new Refusal("Проблема не найдена");
                List<Map<String, Object>> rows = comments.stream().filter(c -> id.equals(c.get("problem_id"))).collect(Collectors.toList());
                return map("comments", page(rows, f).stream().map(c -> map("title", c.get("title"), "user", c.get("user"),
                        "date", c.get("date"), "images", wrapped("images", srcs(c.get("images"), IMAGE_URL)),
                        "video", wrapped("video", srcs(c.get("video"), "")))).collect(Collectors.toList()));
            }
            default:
                return null;
        }
    }

    private void addProblem(String userId, Map<String, String> f, Map<String, byte[]> files) {
        Map<String, Object> p = map("id", nextId(problems), "user_id", userId, "state", "open",
                "title", need(f, "title"), "description", need(f, "description"), "address", need(f, "address"),
                "lat", number(f, "latitude"), "lon", number(f, "longitude"), "category_id", need(f, "category_id"));
        // Anything but the exact text false counts as official, and then the three official_*
        // fields are required.
        boolean official = !"false".equals(need(f, "official_state"));
        p.put("official_state", official);
        if (official) {
            for (String k : new String[] {"official_name", "official_surname", "official_address"}) p.put(k, need(f, k));
        }
        List<Object> names = new ArrayList<>();
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            if (!e.getKey().matches("image\\d+")) continue;
            // Bytes 1 to 3 of a PNG file's signature spell PNG; any other upload is stored and
            // served as JPEG.
            boolean png = e.getValue().length > 3 && e.getValue()[1] == 'P' && e.getValue()[2] == 'N' && e.getValue()[3] == 'G';
            String name = "upload" + (images.size() + 1) + (png ? ".png" : ".jpg");
            images.put(name, e.getValue());
            names.add(name);
        }
        p.put("images", names);
        p.put("place_id", placeOf(p));
        problems.add(p);
    }

    /** Problems of the place_id (when given) under the category_ids filter, and of the type list when asked. */
    private List<Map<String, Object>> select(Map<String, String> f, boolean byType) {
        String place = f.getOrDefault("place_id", "");
        String ids = f.getOrDefault("category_ids", "all");
        Set<String> asked = split(ids), chosen = new HashSet<>();
        for (Map<String, Object> c : categories) {
            // A category counts when its own id or its parent's id was asked, so asking a parent
            // takes in its subcategories one level down.
            if (asked.contains(c.get("id")) || asked.contains(c.get("parent_id"))) chosen.add((String) c.get("id"));
        }
        return problems.stream().filter(p -> (place.isEmpty() || place.equals(p.get("place_id")))
                        && (ids.isEmpty() || ids.equals("all") || chosen.contains(p.get("category_id")))
                        && (!byType || typeOf(f).contains(p.get("state"))))
                .collect(Collectors.toList());
    }

    private static Set<String> typeOf(Map<String, String> f) {
        String type = f.getOrDefault("type", "all");
        return type.isEmpty() || type.equals("all") ? Set.of("open", "in_progress", "finished") : split(type);
    }

    private static Set<String> split(String list) {
        return Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }

    private static Map<String, Object> statistic(List<Map<String, Object>> rows) {
        Map<String, Object> s = map();
        for (String state : new String[] {"open", "in_progress", "finished"}) {
            s.put(state, rows.stream().filter(p -> state.equals(p.get("state"))).count());
        }
        return s;
    }

    private static <T> List<T> page(List<T> rows, Map<String, String> f) {
        int page = (int) number(f, "page", 1), size = (int) number(f, "page_size", 20);
        if (page < 1 || size < 1) throw new Refusal("Неверные параметры страницы");
        // With page 3 and page_size 20, from is 40 and rows 40 to 59 come back; a page past the
        // end gives an empty list rather than a refusal, and the long product keeps a huge page
        // number from overflowing.
        long from = (long) (page - 1) * size;
        return from >= rows.size() ? new ArrayList<>() : rows.subList((int) from, (int) Math.min(rows.size(), from + size));
    }

    private Map<String, Object> brief(Map<String, Object> p) {
        Map<String, Object> c = find(categories, "id", p.get("category_id"));
        return map("id", p.get("id"), "lat", p.get("lat"), "lon", p.get("lon"), "state", p.get("state"),
                "title", p.get("title"), "official_state", p.get("official_state"),
                "category", c == null ? null : map("id", c.get("id"), "title", c.get("title")),
                "images", srcs(p.get("images"), IMAGE_URL));
    }

    private static List<Object> srcs(Object names, String base) {
        List<Object> out = new ArrayList<>();
        for (Object n : (List<?>) names) out.add(map("src", base + n));
        return out;
    }

    /** A comment's images or video: [] when there are none, else {"key":[{src}...]}. */
    private static Object wrapped(String key, List<Object> srcs) {
        return srcs.isEmpty() ? srcs : map(key, srcs);
    }

    private List<Map<String, Object>> nearest(double lat, double lon) {
        List<Map<String, Object>> rows = new ArrayList<>(places);
        rows.sort(Comparator.comparingDouble(p -> {
            double dy = num(p.get("latitude")) - lat;
            // Longitude degrees are shrunk by the cosine of the latitude, so at 60 degrees one
            // degree east counts as half a degree north; the squared planar distance is enough for
            // ordering.
            double dx = (num(p.get("longitude")) - lon) * Math.cos(Math.toRadians(lat));
            return dx * dx + dy * dy;
        }));
        return rows;
    }

    /** The id of the place nearest to the problem. */
    private Object placeOf(Map<String, Object> problem) {
        return nearest(num(problem.get("lat")), num(problem.get("lon"))).get(0).get("id");
    }

    private Map<String, Object> signIn(Map<String, Object> u, HttpExchange ex) {
        // Two random longs in hex make the session token; sessions never expire and live only in
        // this JVM.
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, (String) u.get("id"));
        ex.getResponseHeaders().add("Set-Cookie", "sid=" + token + "; Path=/");
        return map("id", u.get("id"), "name", u.get("name"), "last_name", u.get("last_name"));
    }

    /** The id of the user whose session cookie the request carries. */
    private String session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv[0].equals("sid") && kv.length == 2 && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        }
        throw new Refusal("Необходимо войти в систему");
    }

    private void newCode(Map<String, Object> u) {
        // Four digits, zero-padded: 42 becomes 0042; a new code replaces the user's previous one.
        String code = String.format("%04d", random.nextInt(10000));
        codes.put((String) u.get("id"), code);
        System.out.println("Replacement server: confirmation code for user " + u.get("id") + " (" + u.get("login") + "): " + code);
    }

    private Map<String, Object> user(String id) {
        Map<String, Object> u = find(users, "id", id);
        if (u == null) throw new Refusal("Пользователь не найден");
        return u;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
        return rows.stream().filter(r -> value != null && value.equals(r.get(key))).findFirst().orElse(null);
    }

    private static String nextId(List<Map<String, Object>> rows) {
        // The highest numeric id plus one, or 1 for an empty list; ids stay strings in the rows.
        return String.valueOf(rows.stream().mapToLong(r -> Long.parseLong((String) r.get("id"))).max().orElse(0) + 1);
    }

    private static String need(Map<String, String> f, String key) {
        if (!f.containsKey(key)) throw new Refusal("Не заполнено поле " + key);
        return f.get(key);
    }

    private static double number(Map<String, String> f, String key) {
        try {
            return Double.parseDouble(need(f, key));
        } catch (NumberFormatException e) {
            throw new Refusal("Неверное значение поля " + key);
        }
    }

    private static double number(Map<String, String> f, String key, double otherwise) {
        return f.containsKey(key) ? number(f, key) : otherwise;
    }

    private static double num(Object o) {
        return ((Number) o).doubleValue();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static Map<String, String> form(String raw, Charset cs) {
        Map<String, String> f = new HashMap<>();
        if (raw == null || raw.isEmpty()) return f;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            f.put(URLDecoder.decode(kv[0], cs), kv.length > 1 ? URLDecoder.decode(kv[1], cs) : "");
        }
        return f;
    }

    /** Text parts go to f, parts with a file name to files. */
    private static void multipart(byte[] body, String type, Map<String, String> f, Map<String, byte[]> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) throw new Refusal("Неверный запрос");
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(ISO_8859_1);
        // The body gets a leading CRLF so the first boundary matches the same \r\n--boundary
        // delimiter as the rest; start then skips that delimiter and the line break after it.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        for (int at = indexOf(data, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length + 2, next = indexOf(data, delimiter, start);
            // The closing --boundary-- has no delimiter after it, so the loop stops there.
            if (next < 0) break;
            int split = indexOf(data, "\r\n\r\n".getBytes(ISO_8859_1), start);
            String head = new String(data, start, split - start, UTF_8);
            byte[] content = Arrays.copyOfRange(data, split + 4, next);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) files.put(name.group(1), content);
                else f.put(name.group(1), new String(content, UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int k = from; k <= data.length - part.length; k++) {
            for (int j = 0; j < part.length; j++) if (data[k + j] != part[j]) continue outer;
            return k;
        }
        return -1;
    }
}
