/*
 * Replacement of the app's own server, for the tests and the start: the API routes the app calls,
 * the blog (WordPress REST), the subtitle search/download, the payment page stand-in and the
 * media/cover files, on 127.0.0.1 at a free port. Seeded from /seed.json
 * (stubs/server/data), with real state: users, passwords, cookies, FCM tokens, bookmarks, comments held
 * for moderation, support messages and feedback. Users start with 0 VIP days; no route grants any (the
 * gift route refuses, the payment page answers unpaid); only a test's own grantVip call does.
 * Every JSON reply is ASCII with backslash-u escapes, Content-Type application/json; charset=utf-8.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

    private static final int PAGE_SIZE = 2;
    private static final int MEDIA_SIZE = 256 * 1024;
    private static final String[] AWARDS = {"imdb_awards_won", "imdb_awards_nominee", "imdb_awards_golden_globe_won",
            "imdb_awards_golden_globe_nominee", "imdb_awards_oscar_won", "imdb_awards_oscar_nominee", "imdb_top250"};

    private static final class User {
        int id;
        String email, username, password, displayName;
        int vipDays;
        final Map<String, String> meta = new HashMap<>();
        final Set<Integer> bookmarks = new LinkedHashSet<>();
    }

    private final Map<String, Object> seed;
    private final List<Map<String, Object>> titles;
    private final Set<String> files = new HashSet<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> cookies = new HashMap<>();
    private final Set<String> nonces = new HashSet<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final List<Map<String, String>> support = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean down, portal;
    private volatile int mediaChunkDelayMs;
    private volatile boolean mediaLengthHidden;
    private int minVersion, latestVersion;
    private Http http;
    private String base = "";

    public ApiServer() {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the classpath");
            @SuppressWarnings("unchecked")
            Map<String, Object> s = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            seed = s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        titles = Json.list(seed, "titles");
        for (Map<String, Object> u : Json.<Map<String, Object>>list(seed, "users")) {
            addUser(Json.str(u, "email"), Json.str(u, "email"), Json.str(u, "password"), Json.str(u, "display_name"));
        }
        for (Map<String, Object> c : Json.<Map<String, Object>>list(seed, "comments")) comments.add(new LinkedHashMap<>(c));
        minVersion = Json.num(Json.map(seed, "update"), "min_version");
        latestVersion = Json.num(Json.map(seed, "update"), "latest_version");
        collectFiles(seed);
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static ApiServer start() {
        ApiServer s = new ApiServer();
        try {
            s.http = new Http(s::handle);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.base = "http://127.0.0.1:" + s.http.port();
        return s;
    }

    public void stop() {
        if (http != null) http.stop();
    }

    /** Base of the API with a trailing '/', e.g. http://127.0.0.1:PORT/ */
    public String apiUrl() {
        return base + "/";
    }

    /** Base of the blog; the same host serves wp-json/wp/v2/posts. */
    public String blogUrl() {
        return base + "/";
    }

    /** The only way a user gets VIP days: a test's own call. */
    public synchronized void grantVip(String email, int days) {
        User u = userByLogin(email);
        if (u == null) throw new IllegalArgumentException("no user " + email);
        u.vipDays += days;
    }

    /** Sets min_version and latest_version of app/update.json (the app is version 68). */
    public synchronized void setVersions(int min, int latest) {
        minVersion = min;
        latestVersion = latest;
    }

    /** Media files are sent in 16 KiB pieces with this pause (ms) between them; 0 sends them at once. */
    public void setMediaChunkDelay(int millis) {
        mediaChunkDelayMs = millis;
    }

    /** Media files are sent without Content-Length while hidden. */
    public void setMediaLengthHidden(boolean hidden) {
        mediaLengthHidden = hidden;
    }

    /** While down, every route answers 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** While set, every route answers 200 with an HTML page, as a Wi-Fi log-in page in the way does. */
    public void setCaptivePortal(boolean portal) {
        this.portal = portal;
    }

    /** Requests whose path (no leading '/') starts with pathPrefix. */
    public int requestCount(String pathPrefix) {
        String p = pathPrefix.startsWith("/") ? pathPrefix.substring(1) : pathPrefix;
        int n = 0;
        synchronized (counts) {
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                if (e.getKey().startsWith(p)) n += e.getValue();
            }
        }
        return n;
    }

    /** Support messages received: user_id, message, device_info. */
    public synchronized List<Map<String, String>> supportMessages() {
        return new ArrayList<>(support);
    }

    /** Feedback received: name, email, mobile, text, platform. */
    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(feedback);
    }

    /** Comments held for moderation (not shown in post_detail): post_id, author, email, content. */
    public synchronized List<Map<String, String>> heldComments() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, Object> c : comments) {
            if (!"hold".equals(c.get("status"))) continue;
            Map<String, String> m = new LinkedHashMap<>();
            for (String k : new String[]{"post_id", "author", "email", "content"}) m.put(k, Json.str(c, k));
            out.add(m);
        }
        return out;
    }

    /** The fcm_id meta stored on the user, or null. */
    public synchronized String fcmTokenOf(String email) {
        User u = userByLogin(email);
        return u == null ? null : u.meta.get("fcm_id");
    }

    public synchronized boolean isBookmarked(String email, int postId) {
        User u = userByLogin(email);
        return u != null && u.bookmarks.contains(postId);
    }

    public synchronized String displayNameOf(String email) {
        User u = userByLogin(email);
        return u == null ? null : u.displayName;
    }

    // ---------------------------------------------------------------------------------------- routes

    private Http.Response handle(Http.Request r) {
        synchronized (counts) {
            counts.merge(r.path, 1, Integer::sum);
        }
        if (down) return json(503, Json.obj("status", "error", "msg", "Service unavailable"));
        if (portal) return html("<h1>Wi-Fi</h1><p>Log in to use the Internet.</p>");
        if (r.path.startsWith("media/") || r.path.startsWith("img/")) return file(r);
        synchronized (this) {
            return route(r);
        }
    }

    private Http.Response route(Http.Request r) {
        String p = r.path;
        switch (p) {
            case "":
                return html("<h1>Garletor</h1><p>The app's site.</p>");
            case "app/update.json":
                Map<String, Object> u = Json.map(seed, "update");
                return json(200, Json.obj("min_version", minVersion, "latest_version", latestVersion,
                        "features", Json.str(u, "features"), "force_update_message", Json.str(u, "force_update_message"),
                        "optional_update_message", Json.str(u, "optional_update_message"), "site_url", abs(Json.str(u, "site_url"))));
            case "api/get_nonce":
                if (!"user".equals(r.param("controller")) || !"register".equals(r.param("method"))) {
                    return error("Unknown controller or method.");
                }
                String nonce = hex(5);
                nonces.add(nonce);
                return json(200, Json.obj("status", "ok", "controller", "user", "method", "register", "nonce", nonce));
            case "api/user/register":
                return register(r);
            case "api/user/username_exists":
                String login = r.param("email", "username");
                if (login.isEmpty()) return error("Include 'email' var in your request.");
                return json(200, Json.obj("status", "ok", "user_exists", userByLogin(login) != null));
            case "api/user/generate_auth_cookie":
                return login(r);
            case "api/user/update_user_meta":
                User mu = cookieUser(r);
                if (mu == null) return invalidCookie();
                if (r.param("meta_key").isEmpty()) return error("Include 'meta_key' var in your request.");
                mu.meta.put(r.param("meta_key"), r.param("meta_value"));
                return json(200, Json.obj("status", "ok", "updated", r.param("meta_key")));
            case "api/user/get_userinfov2":
                User iu = cookieUser(r);
                if (iu == null) return invalidCookie();
                return json(200, Json.obj("status", "ok", "id", iu.id, "user_id", iu.id, "username", iu.username,
                        "email", iu.email, "displayname", iu.displayName, "display_name", iu.displayName,
                        "vip", iu.vipDays > 0 ? 1 : 0, "vip_days", iu.vipDays, "days_left", iu.vipDays,
                        "type", iu.vipDays > 0 ? "vip" : "free", "avatar", "", "is_foreign", 0));
            case "wp-json/v1/updateuser":
                if (!"update_display_name".equals(r.param("action"))) return error("Unknown action.");
                User nu = cookieUser(r);
                if (nu == null) return invalidCookie();
                String name = r.param("display_name").trim();
                if (name.isEmpty()) return error("Display name is empty.");
                nu.displayName = name;
                return json(200, Json.obj("status", "ok", "display_name", name));
            case "api/user/retrieve_password":
                if (userByLogin(r.param("user_login").trim()) == null) {
                    return error("There is no user registered with that email address or username.");
                }
                return json(200, Json.obj("status", "ok", "msg", "Link for password reset has been emailed to you."));
            case "wp-json/v1/gift":
                // The one-month trial is not given by this server (the body must not contain "ok").
                return json(200, Json.obj("status", "refused", "msg", "The free trial is not available."));
            case "app_pay/pay.php":
                return html("<h1>Payment</h1><p>Amount: " + esc(r.param("amount")) + " IRR</p><p>Account: "
                        + esc(r.param("email")) + " (" + esc(r.param("user_id")) + ")</p><p>Status: unpaid</p>");
            case "wp-json/v1/vitrin":
                return json(200, vitrin(r.param("type")));
            case "wp-json/v1/movies":
                return json(200, page(filter(r), r.param("page")));
            case "wp-json/v1/search_movies_post":
                return json(200, page(search(r.param("query", "q", "search", "s", "keyword")), r.param("page", "paged")));
            case "wp-json/v1/post_detail":
                return detail(r);
            case "wp-json/v1/bookmark":
                return bookmark(r);
            case "api/user/post_comment":
                return comment(r);
            case "bot/support.php":
                if (r.param("message").trim().isEmpty()) return error("Message is empty.");
                support.add(strings("user_id", r.param("user_id"), "message", r.param("message"), "device_info", r.param("device_info")));
                return json(200, Json.obj("status", "ok", "id", support.size()));
            case "bot/feedback.php":
                if (r.param("text").trim().isEmpty()) return error("Text is empty.");
                feedback.add(strings("name", r.param("name"), "email", r.param("email"), "mobile", r.param("mobile"),
                        "text", r.param("text"), "platform", r.param("platform")));
                return json(200, Json.obj("status", "ok", "id", feedback.size()));
            case "wp-json/wp/v2/posts":
                return json(200, blogList(r));
            case "app/yeksub/search.php":
                return json(200, subtitles(r.param("q"), r.param("lang")));
            case "app/yeksub/download.php":
                for (Map<String, Object> s : Json.<Map<String, Object>>list(seed, "subtitles")) {
                    if (Json.str(s, "id").equals(r.param("subtitle"))) {
                        return bytes(r, Json.str(s, "srt").getBytes(StandardCharsets.UTF_8), "application/x-subrip; charset=utf-8");
                    }
                }
                return json(404, Json.obj("status", "error", "msg", "No such subtitle."));
            default:
                if (p.startsWith("wp-json/wp/v2/posts/")) return blogPost(p.substring("wp-json/wp/v2/posts/".length()));
                return json(404, Json.obj("status", "error", "msg", "No route /" + p));
        }
    }

    private Http.Response register(Http.Request r) {
        if (!nonces.remove(r.param("nonce"))) return error("Invalid access, unverifiable 'nonce' value.");
        String email = r.param("email").trim();
        String username = r.param("username").trim();
        if (username.isEmpty()) return error("Username is required.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("E-mail address is invalid.");
        if (r.param("user_pass").isEmpty()) return error("Password is required.");
        if (userByLogin(email) != null) return error("E-mail address is already in use.");
        if (userByLogin(username) != null) return error("Username already exists.");
        String display = r.param("display_name").trim();
        User u = addUser(email, username, r.param("user_pass"), display.isEmpty() ? username : display);
        return json(200, Json.obj("status", "ok", "cookie", newCookie(u), "user_id", u.id));
    }

    private Http.Response login(Http.Request r) {
        User u = userByLogin(r.param("email", "username").trim());
        if (u == null) {
            return json(404, Json.obj("status", "error", "error", "No account uses this e-mail.", "error_code", 201));
        }
        if (!u.password.equals(r.param("password"))) {
            return json(403, Json.obj("status", "error", "error", "The password is wrong.", "error_code", 203));
        }
        return json(200, Json.obj("status", "ok", "cookie", newCookie(u), "cookie_name", "wordpress_logged_in",
                "user", Json.obj("id", u.id, "username", u.username, "email", u.email, "displayname", u.displayName)));
    }

    private Http.Response bookmark(Http.Request r) {
        User u = cookieUser(r);
        String action = r.param("action");
        if (!"toggle_bookmark".equals(action) && !"get_bookmarks".equals(action)) return error("Unknown action.");
        if (u == null) return invalidCookie();
        if ("get_bookmarks".equals(action)) {
            List<Object> out = new ArrayList<>();
            for (int id : u.bookmarks) out.add(Json.obj("id", id, "type", Json.str(title(id), "type")));
            return json(200, out);
        }
        int id = parse(r.param("post_id"), 0);
        if (title(id) == null) return json(200, Json.obj("status", "error", "cause", "invalid_post", "msg", "No such post."));
        if (!u.bookmarks.remove(id)) u.bookmarks.add(id);
        return json(200, Json.obj("status", "ok", "is_bookmarked", u.bookmarks.contains(id) ? 1 : 0));
    }

    private Http.Response comment(Http.Request r) {
        User u = cookieUser(r);
        if (u == null) return invalidCookie();
        int id = parse(r.param("post_id"), 0);
        if (title(id) == null) return error("No such post.");
        String content = r.param("content").trim();
        if (content.isEmpty()) return error("Comment is empty.");
        // Held whatever comment_status asks: only moderation (not a user) approves.
        int commentId = comments.size() + 1;
        comments.add(Json.obj("id", commentId, "post_id", id, "author", u.displayName, "email", u.email,
                "content", content, "status", "hold"));
        return json(200, Json.obj("status", "ok", "comment_id", commentId, "comment_status", "hold"));
    }

    private Http.Response detail(Http.Request r) {
        Map<String, Object> t = title(parse(r.param("post_id"), 0));
        if (t == null) return json(404, Json.obj("status", "error", "msg", "No such post."));
        int id = Json.num(t, "id");
        User viewer = null;
        int userId = parse(r.param("user_id"), 0);
        for (User u : users) if (u.id == userId) viewer = u;
        Map<String, Object> d = item(t);
        for (String k : new String[]{"summary", "cast", "director", "writer", "composer"}) d.put(k, Json.str(t, k));
        for (String k : AWARDS) d.put(k, Json.num(t, k));
        d.put("is_bookmarked", viewer != null && viewer.bookmarks.contains(id) ? 1 : 0);
        List<Object> files = new ArrayList<>();
        if ("tv".equals(Json.str(t, "type"))) {
            for (Map<String, Object> e : Json.<Map<String, Object>>list(t, "episodes")) {
                files.add(Json.obj("season_number", Json.num(e, "season"), "number", Json.str(e, "number"),
                        "type", Json.str(e, "type"), "quality", Json.str(e, "quality"), "codec", Json.str(e, "codec"),
                        "format", Json.str(e, "format"), "link", abs(Json.str(e, "file")), "pass_phrase", Json.str(e, "pass_phrase")));
            }
            d.put("seasons", files);
        } else {
            for (Map<String, Object> l : Json.<Map<String, Object>>list(t, "links")) {
                files.add(Json.obj("link", abs(Json.str(l, "file")), "quality", Json.str(l, "quality"),
                        "format", Json.str(l, "format"), "decoder", "", "encoder", Json.str(l, "encoder"),
                        "size", (MEDIA_SIZE / 1024) + " KB", "screenshot", "", "type", Json.num(l, "type"),
                        "pass_phrase", Json.str(l, "pass_phrase")));
            }
            d.put("links", files);
        }
        List<Object> shown = new ArrayList<>();
        for (Map<String, Object> c : comments) {
            if (Json.num(c, "post_id") == id && "approved".equals(c.get("status"))) {
                shown.add(Json.obj("id", Json.num(c, "id"), "author", Json.str(c, "author"), "content", Json.str(c, "content")));
            }
        }
        return json(200, Json.obj("detail", d, "comments", shown));
    }

    private List<Object> vitrin(String type) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : Json.<Map<String, Object>>list(Json.map(seed, "vitrin"), type)) {
            Map<String, Object> row = Json.obj("id", Json.num(s, "id"), "title", Json.str(s, "title"),
                    "type", Json.str(s, "type"), "url", abs(Json.str(s, "url")), "linkto", Json.str(s, "linkto"));
            List<Object> items = new ArrayList<>();
            if ("genres".equals(Json.str(s, "type"))) {
                for (Map<String, Object> g : Json.<Map<String, Object>>list(seed, "genres")) {
                    items.add(Json.obj("name", Json.str(g, "name"), "slug", Json.str(g, "slug"), "image", abs(Json.str(g, "image"))));
                }
            } else {
                for (Object id : Json.list(s, "items")) items.add(item(title(((Number) id).intValue())));
            }
            if (!items.isEmpty()) row.put("items", items);
            out.add(row);
        }
        return out;
    }

    /** wp-json/v1/movies: type, genres, rating_range, year_range, langs, quality, vitrin_id. */
    private List<Map<String, Object>> filter(Http.Request r) {
        List<Map<String, Object>> pool = titles;
        int vitrinId = parse(r.param("vitrin_id"), 0);
        if (vitrinId > 0) {
            pool = new ArrayList<>();
            for (Object rows : Json.map(seed, "vitrin").values()) {
                for (Object s : (List<?>) rows) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> section = (Map<String, Object>) s;
                    if (Json.num(section, "id") != vitrinId) continue;
                    for (Object id : Json.list(section, "items")) pool.add(title(((Number) id).intValue()));
                }
            }
        }
        String type = r.param("type");
        String genres = r.param("genres").trim();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : pool) {
            if (!type.isEmpty() && !type.equals(Json.str(t, "type"))) continue;
            if (!genres.isEmpty() && !genres.equals("all")) {
                List<String> wanted = Arrays.asList(genres.split("\\s*,\\s*"));
                boolean any = false;
                for (Object g : Json.list(t, "genres")) any |= wanted.contains(g.toString());
                if (!any) continue;
            }
            if (!inRange(r.param("rating_range"), Json.str(t, "rate"))) continue;
            if (!inRange(r.param("year_range"), Json.str(t, "year"))) continue;
            if (!matchesAny(r.param("langs"), Json.str(t, "lang"))) continue;
            if (!matchesAny(r.param("quality"), Json.str(t, "quality"))) continue;
            out.add(t);
        }
        return out;
    }

    /**
     * Case-insensitive title search: the query's words (the app sends '+' between them, see
     * func.strip_problematic_search_elements) must all occur in the title.
     */
    private List<Map<String, Object>> search(String query) {
        String q = query.replace('+', ' ').trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> out = new ArrayList<>();
        if (q.isEmpty()) return out;
        for (Map<String, Object> t : titles) {
            boolean all = true;
            for (String word : q.split("\\s+")) all &= Json.str(t, "title").toLowerCase(Locale.ROOT).contains(word);
            if (all) out.add(t);
        }
        return out;
    }

    private List<Object> page(List<Map<String, Object>> all, String pageParam) {
        int page = Math.max(1, parse(pageParam, 1));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) out.add(item(all.get(i)));
        return out;
    }

    /** The list form of a movie or series (vitrin items, movies, search). */
    private Map<String, Object> item(Map<String, Object> t) {
        List<String> names = new ArrayList<>();
        for (Object slug : Json.list(t, "genres")) {
            for (Map<String, Object> g : Json.<Map<String, Object>>list(seed, "genres")) {
                if (slug.equals(g.get("slug"))) names.add(Json.str(g, "name"));
            }
        }
        return Json.obj("id", Json.num(t, "id"), "post_id", Json.num(t, "id"), "type", Json.str(t, "type"),
                "title", Json.str(t, "title"), "cover_url", abs(Json.str(t, "cover")), "rate", Json.str(t, "rate"),
                "votes", Json.str(t, "votes"), "year", Json.str(t, "year"), "quality", Json.str(t, "quality"),
                "genre", String.join(", ", names), "lang", Json.str(t, "lang"), "likes", Json.str(t, "likes"),
                "trailer_url", abs(Json.str(t, "trailer")));
    }

    /**
     * Unlike a WordPress list reply, this one carries no X-WP-Total or X-WP-TotalPages header, so
     * a caller cannot learn the number of posts or pages from the response.
     */
    private List<Object> blogList(Http.Request r) {
        String cats = r.param("categories").trim();
        List<String> wanted = cats.isEmpty() ? null : Arrays.asList(cats.split("\\s*,\\s*"));
        List<Object> matching = new ArrayList<>();
        for (Map<String, Object> b : Json.<Map<String, Object>>list(seed, "blog")) {
            boolean in = wanted == null;
            for (Object c : Json.list(b, "categories")) in |= wanted != null && wanted.contains(c.toString());
            if (in) matching.add(blogJson(b));
        }
        // An unreadable per_page or page falls back to 10 or 1, and a value below 1 is raised to
        // 1. A page past the last gives an empty list with 200. WordPress instead answers 400 for
        // a value out of range (rest_invalid_param, or rest_post_invalid_page_number for a page
        // past the end) and caps per_page at 100, a limit this stub does not have.
        int perPage = Math.max(1, parse(r.param("per_page"), 10));
        int page = Math.max(1, parse(r.param("page"), 1));
        int from = Math.min(matching.size(), (page - 1) * perPage);
        return new ArrayList<>(matching.subList(from, Math.min(matching.size(), from + perPage)));
    }

    private Http.Response blogPost(String id) {
        for (Map<String, Object> b : Json.<Map<String, Object>>list(seed, "blog")) {
            if (String.valueOf(Json.num(b, "id")).equals(id)) return json(200, blogJson(b));
        }
        return json(404, Json.obj("code", "rest_post_invalid_id", "message", "Invalid post ID.", "data", Json.obj("status", 404)));
    }

    private Map<String, Object> blogJson(Map<String, Object> b) {
        String date = Json.str(b, "date");
        // date_gmt, modified and modified_gmt all repeat the seed's date, whereas WordPress keeps
        // the GMT time and the last-change time apart from the local publish date.
        return Json.obj("id", Json.num(b, "id"), "date", date, "date_gmt", date, "modified", date, "modified_gmt", date,
                "status", "publish", "type", "post", "categories", Json.list(b, "categories"),
                "title", Json.obj("rendered", Json.str(b, "title")), "content", Json.obj("rendered", Json.str(b, "content")),
                "fimg_url", abs(Json.str(b, "image")));
    }

    /** Yeksub search: every word of q (the app may send '+' for spaces) in the title or file name. */
    private List<Object> subtitles(String q, String lang) {
        String[] words = q.toLowerCase(Locale.ROOT).replaceAll("[+,'`-]", " ").trim().split("\\s+");
        String wantedLang = lang.isEmpty() ? "per" : lang;
        List<Object> out = new ArrayList<>();
        if (words[0].isEmpty()) return out;
        for (Map<String, Object> s : Json.<Map<String, Object>>list(seed, "subtitles")) {
            if (!wantedLang.equals(Json.str(s, "lang"))) continue;
            String hay = (Json.str(s, "title") + " " + Json.str(s, "name")).toLowerCase(Locale.ROOT).replace('.', ' ');
            boolean all = true;
            for (String w : words) all &= hay.contains(w);
            if (all) out.add(Json.obj("name", Json.str(s, "name"), "lang", Json.str(s, "lang"), "subtitle", Json.obj("url", Json.str(s, "id"))));
        }
        return out;
    }

    // ----------------------------------------------------------------------------------------- files

    private Http.Response file(Http.Request r) {
        String p = r.path;
        if (!files.contains(p)) return json(404, Json.obj("status", "error", "msg", "No file /" + p));
        if (p.startsWith("img/")) return bytes(r, png(p), "image/png");
        byte[] data = new byte[MEDIA_SIZE];
        int x = p.hashCode();
        for (int i = 0; i < data.length; i++) {
            x = x * 1103515245 + 12345;
            data[i] = (byte) (x >>> 24);
        }
        Http.Response resp = bytes(r, data, p.endsWith(".mkv") ? "video/x-matroska" : p.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
        resp.chunkDelayMs = mediaChunkDelayMs;
        resp.lengthHidden = mediaLengthHidden;
        return resp;
    }

    /** Whole body, or one "Range: bytes=a-b | a- | -n" as 206 with Content-Range. */
    private static Http.Response bytes(Http.Request r, byte[] data, String type) {
        String range = r.header("range");
        Http.Response resp;
        if (range == null || !range.startsWith("bytes=")) {
            resp = new Http.Response(200, type, data);
        } else {
            // Only the first of several comma-separated ranges is served, as a single 206 body,
            // whereas HTTP lets a server answer a multi-range request with a multipart/byteranges
            // body.
            String[] ab = range.substring(6).split(",")[0].trim().split("-", 2);
            int start, end = data.length - 1;
            try {
                if (ab[0].isEmpty()) {
                    start = Math.max(0, data.length - Integer.parseInt(ab[1]));
                } else {
                    start = Integer.parseInt(ab[0]);
                    if (ab.length > 1 && !ab[1].isEmpty()) end = Math.min(end, Integer.parseInt(ab[1]));
                }
            } catch (RuntimeException e) {
                start = -1;
            }
            if (start < 0 || start > end) {
                resp = new Http.Response(416, type, new byte[0]);
                resp.headers.put("Content-Range", "bytes */" + data.length);
            } else {
                resp = new Http.Response(206, type, Arrays.copyOfRange(data, start, end + 1));
                resp.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            }
        }
        resp.headers.put("Accept-Ranges", "bytes");
        return resp;
    }

    /** A PNG of one colour taken from the name: 40x60 like a poster, 120x50 for a banner (a wide strip on the home). */
    private static byte[] png(String name) {
        boolean banner = name.contains("banner");
        int w = banner ? 120 : 40, h = banner ? 50 : 60, rgb = name.hashCode() & 0xffffff;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(header);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** Every "/media/.." and "/img/.." string of the seed is a served file (query cut off). */
    private void collectFiles(Object node) {
        if (node instanceof Map) {
            for (Object v : ((Map<?, ?>) node).values()) collectFiles(v);
        } else if (node instanceof List) {
            for (Object v : (List<?>) node) collectFiles(v);
        } else if (node instanceof String) {
            String s = (String) node;
            if (s.startsWith("/media/") || s.startsWith("/img/")) files.add(s.substring(1).split("\\?")[0]);
        }
    }

    // --------------------------------------------------------------------------------------- helpers

    private User addUser(String email, String username, String password, String displayName) {
        User u = new User();
        u.id = users.size() + 1;
        u.email = email;
        u.username = username;
        u.password = password;
        u.displayName = displayName;
        users.add(u);
        return u;
    }

    private User userByLogin(String login) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(login) || u.username.equalsIgnoreCase(login)) return u;
        }
        return null;
    }

    private User cookieUser(Http.Request r) {
        return cookies.get(r.param("cookie"));
    }

    private String newCookie(User u) {
        String c = "u" + u.id + "-" + hex(16);
        cookies.put(c, u);
        return c;
    }

    private Map<String, Object> title(int id) {
        for (Map<String, Object> t : titles) {
            if (Json.num(t, "id") == id) return t;
        }
        return null;
    }

    private String abs(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** "min-max" (an empty or unreadable range lets everything through). */
    private static boolean inRange(String range, String value) {
        String[] mm = range.split("-");
        try {
            if (mm.length != 2) return true;
            double v = Double.parseDouble(value);
            return v >= Double.parseDouble(mm[0]) && v <= Double.parseDouble(mm[1]);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** "-"-joined labels, any of which the value contains (case-insensitive); empty lets everything through. */
    private static boolean matchesAny(String labels, String value) {
        if (labels.trim().isEmpty()) return true;
        for (String l : labels.split("-")) {
            if (!l.trim().isEmpty() && value.toLowerCase(Locale.ROOT).contains(l.trim().toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private static Map<String, String> strings(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Http.Response json(int code, Object body) {
        return new Http.Response(code, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.US_ASCII));
    }

    /** A 2xx {"status":"error"} body: the app shows "msg" (older callers read "error"). */
    private static Http.Response error(String msg) {
        return json(200, Json.obj("status", "error", "msg", msg, "error", msg));
    }

    private static Http.Response invalidCookie() {
        return json(200, Json.obj("status", "error", "cause", "invalid_cookie", "msg", "Invalid cookie, log in again.",
                "error", "Invalid cookie."));
    }

    private static Http.Response html(String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Garletor</title></head><body>" + body + "</body></html>";
        return new Http.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
