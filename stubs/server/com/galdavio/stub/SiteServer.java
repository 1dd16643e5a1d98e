// Stand-in for the site's WordPress JSON API (api/get_category_index/, get_category_posts,
// get_posts, get_search_results, get_post, get_page, respond/submit_comment) and its uploads.
// The app reaches it as Java's HTTP proxy (http.proxyHost/http.proxyPort), so it answers any host.
// Every answer is computed from stubs/data/site.json and the request; image URLs named in the
// data are answered with stubs/data/upload.png.
package com.galdavio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class SiteServer implements HttpHandler {

    private static SiteServer instance;

    private final List<String> requests = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private final List<Map<String, String>> comments = new ArrayList<>();
    private final Map<Integer, JSONObject> categories = new LinkedHashMap<>();
    private final List<JSONObject> posts = new ArrayList<>(); // newest first
    private final Map<Integer, JSONObject> pages = new HashMap<>();
    private final Set<String> images = new HashSet<>();
    private byte[] png;
    private int nextCommentId;

    /** The one server of this JVM, started on first call. */
    public static synchronized SiteServer get() {
        if (instance == null) {
            SiteServer s = new SiteServer();
            s.reset();
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1",
                        Integer.getInteger("http.proxyPort", 18089)), 0);
                http.createContext("/", s);
                // Started from a daemon thread, so its dispatcher thread is a daemon too.
                Thread t = new Thread(http::start);
                t.setDaemon(true);
                t.start();
                t.join();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            instance = s;
        }
        return instance;
    }

    /** Reloads the data file; drops received comments, failures and the request log. */
    public synchronized void reset() {
        requests.clear();
        failures.clear();
        comments.clear();
        categories.clear();
        posts.clear();
        pages.clear();
        images.clear();
        try {
            JSONObject site = new JSONObject(new String(read("/site.json"), StandardCharsets.UTF_8));
            png = read("/upload.png");
            JSONArray a = site.getJSONArray("categories");
            for (int i = 0; i < a.length(); i++) {
                categories.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
            }
            a = site.getJSONArray("pages");
            for (int i = 0; i < a.length(); i++) {
                pages.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
            }
            a = site.getJSONArray("posts");
            for (int i = 0; i < a.length(); i++) {
                JSONObject p = a.getJSONObject(i);
                posts.add(p);
                if (p.has("image")) {
                    images.add(URI.create(p.getString("image")).getPath());
                }
                JSONArray cs = p.optJSONArray("comments");
                for (int j = 0; cs != null && j < cs.length(); j++) {
                    nextCommentId = Math.max(nextCommentId, cs.getJSONObject(j).getInt("id"));
                }
            }
            nextCommentId++;
            posts.sort(Comparator.comparing((JSONObject p) -> p.optString("date"))
                    .thenComparing(p -> p.optInt("id")).reversed());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stubs/data/site.json", e);
        }
    }

    /** From now on, requests whose path+query contains part answer HTTP 500. */
    public synchronized void fail(String part) {
        failures.add(part);
    }

    public synchronized void clearFailures() {
        failures.clear();
    }

    /** Path+query (decoded) of the requests received since reset, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Comments received by submit_comment: post_id, name, email, content, parent. */
    public synchronized List<Map<String, String>> comments() {
        return new ArrayList<>(comments);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath() == null ? "/" : uri.getPath();
        // The JDK server reads the request line as ISO-8859-1; a client's raw UTF-8 bytes come back
        // this way. (It also cuts the line at a raw space, so an unencoded space ends the query.)
        String raw = uri.getRawQuery() == null ? null
                : new String(uri.getRawQuery().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        String at = path + (raw == null ? "" : "?" + decode(raw));
        requests.add(at);
        // A form body (a POST's) carries parameters as the query does; it is not in the log.
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        try {
            JSONObject answer = null;
            if (failures.stream().anyMatch(at::contains)) {
                code = 500;
                answer = error("Internal Server Error");
            } else if (images.contains(path)) {
                type = "image/png";
            } else {
                answer = path.startsWith("/api/")
                        ? answer(path.substring(5).replaceAll("/+$", ""),
                        query(form.isEmpty() ? raw : raw == null ? form : raw + "&" + form)) : null;
                if (answer == null) {
                    code = 404;
                    answer = error("Not found.");
                }
            }
            body = answer == null ? png : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            code = 500;
            type = "text/plain; charset=UTF-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private JSONObject answer(String method, Map<String, String> q) throws JSONException {
        int page = Math.max(1, number(q.get("page"), 1));
        switch (method) {
            case "get_category_index": {
                JSONArray a = new JSONArray();
                for (JSONObject c : categories.values()) {
                    a.put(category(c));
                }
                return new JSONObject().put("status", "ok").put("count", a.length()).put("categories", a);
            }
            case "get_category_posts": {
                int id = number(q.get("id"), -1);
                if (!categories.containsKey(id)) {
                    return error("Not found.");
                }
                return paged(p -> inCategory(p, id), 10, page).put("category", category(categories.get(id)));
            }
            case "get_posts":
                return paged(p -> true, Math.max(1, number(q.get("count"), 10)), page);
            case "get_search_results": {
                String s = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                return paged(p -> p.optString("title").toLowerCase(Locale.ROOT).contains(s)
                        || p.optString("content").toLowerCase(Locale.ROOT).contains(s), 10, page);
            }
            case "get_post": {
                JSONObject p = post(number(q.get("id"), -1));
                return p == null ? error("Not found.")
                        : new JSONObject().put("status", "ok").put("post", post(p).put("comments", approved(p)));
            }
            case "get_page": {
                JSONObject p = pages.get(number(q.get("id"), -1));
                return p == null ? error("Not found.") : new JSONObject().put("status", "ok").put("page",
                        new JSONObject().put("id", p.getInt("id")).put("type", "page").put("status", "publish")
                                .put("title", p.getString("title")).put("content", p.getString("content"))
                                .put("date", p.getString("date")));
            }
            case "respond/submit_comment": {
                Map<String, String> c = new LinkedHashMap<>();
                for (String k : new String[]{"post_id", "name", "email", "content", "parent"}) {
                    if (q.getOrDefault(k, "").trim().isEmpty()) {
                        return error("Missing " + k + ".");
                    }
                    c.put(k, q.get(k));
                }
                if (post(number(c.get("post_id"), -1)) == null) {
                    return error("Post not found.");
                }
                // A received comment is only kept in this list and is never added to its post's
                // comments, so get_post and comment_count never show it and the answer always says
                // pending. WordPress, by contrast, stores a submitted comment and later lists it
                // once it is approved.
                comments.add(c);
                return new JSONObject().put("status", "pending").put("id", nextCommentId++)
                        .put("name", c.get("name")).put("content", c.get("content"))
                        .put("parent", number(c.get("parent"), 0))
                        .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            }
            default:
                return null;
        }
    }

    /** One page of the posts that match, newest first, in the API's list shape. */
    private JSONObject paged(Predicate<JSONObject> match, int per, int page) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject p : posts) {
            if (match.test(p)) {
                all.add(p);
            }
        }
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) {
            a.put(post(all.get(i)));
        }
        return new JSONObject().put("status", "ok").put("count", a.length()).put("count_total", all.size())
                .put("pages", (all.size() + per - 1) / per).put("posts", a);
    }

    private JSONObject post(JSONObject p) throws JSONException {
        JSONArray cs = new JSONArray();
        JSONArray ids = p.getJSONArray("categories");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject c = categories.get(ids.getInt(i));
            cs.put(new JSONObject().put("id", c.getInt("id")).put("title", c.getString("title"))
                    .put("parent", c.optInt("parent")));
        }
        JSONObject o = new JSONObject().put("id", p.getInt("id")).put("type", "post")
                .put("url", "http://content.example/?p=" + p.getInt("id")).put("status", "publish")
                .put("title", p.getString("title")).put("content", p.getString("content"))
                .put("date", p.getString("date")).put("categories", cs)
                .put("comment_count", approved(p).length());
        if (p.has("image")) {
            o.put("thumbnail", p.getString("image")).put("thumbnail_images",
                    new JSONObject().put("full", new JSONObject().put("url", p.getString("image"))));
        }
        return o;
    }

    private JSONObject post(int id) {
        for (JSONObject p : posts) {
            if (p.optInt("id") == id) {
                return p;
            }
        }
        return null;
    }

    /** The post's comments that are not held for moderation. */
    private JSONArray approved(JSONObject p) throws JSONException {
        JSONArray a = new JSONArray();
        JSONArray cs = p.optJSONArray("comments");
        for (int i = 0; cs != null && i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            if (!c.has("status") || c.getString("status").equals("approved")) {
                a.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                        .put("date", c.getString("date")).put("content", c.getString("content"))
                        .put("parent", c.getInt("parent")));
            }
        }
        return a;
    }

    private JSONObject category(JSONObject c) throws JSONException {
        int count = 0;
        for (JSONObject p : posts) {
            count += inCategory(p, c.getInt("id")) ? 1 : 0;
        }
        // The slug is made here by lowercasing the title and turning each space into a hyphen, so
        // punctuation stays in it. WordPress keeps a slug of its own for each category and strips
        // punctuation from it.
        return new JSONObject().put("id", c.getInt("id"))
                .put("slug", c.getString("title").toLowerCase(Locale.ROOT).replace(' ', '-'))
                .put("title", c.getString("title")).put("parent", c.optInt("parent")).put("post_count", count);
    }

    private static boolean inCategory(JSONObject p, int id) {
        JSONArray ids = p.optJSONArray("categories");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("error", message);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            q.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = SiteServer.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("missing " + resource);
            }
            return in.readAllBytes();
        }
    }
}
