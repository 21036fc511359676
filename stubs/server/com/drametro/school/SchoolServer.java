package com.drametro.school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the kindergarten's server (the real one can't be had): a small working server on the
 * JDK alone, answering every request of the app from its own data.
 * Seeded at start from stubs/server/school.txt and the pictures in stubs/server/pics/ (paths relative
 * to the project root, the working directory of the tests); changed by the app's requests, in memory.
 * Seeded users (login / password): zhangsan / 123456 (one school, one class), lisi / 654321 (two schools),
 * wangwu / "ab+12 34" (one class; a password with a plus and a space).
 * Alone: {@code java stubs/server/com/drametro/school/SchoolServer.java PORT} (0: a free port) prints the
 * port it listens on (127.0.0.1). In tests: {@code SchoolServer.start(0)}, then {@code port()}, {@code stop()}.
 */
public class SchoolServer {

    private static final int PAGE = 10;
    private static final String[] INDEX_MODULES = {"1", "2", "3", "4", "6", "7"};

    private record Reply(int code, String type, byte[] body) {
    }

    private static class Post {
        String id, cid, module, author, style, albumId, title, content;
        LocalDateTime time;
        List<String> photos = new ArrayList<>();
        int order, view;
    }

    private static class Comment {
        String id, postId, author, content;
        LocalDateTime time;
    }

    private final Path dir;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String base;

    private final Map<String, String> modules = new HashMap<>();
    private final Map<String, String> schools = new LinkedHashMap<>();
    private final Map<String, String[]> classes = new LinkedHashMap<>();   // cid -> sid, name
    private final Map<String, String[]> users = new LinkedHashMap<>();     // uid -> login, password, name, avatar, cids
    private final Map<String, String[]> teachers = new HashMap<>();        // id -> name, avatar
    private final Map<String, String[]> albums = new LinkedHashMap<>();    // id -> cid, name
    private final List<Post> posts = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Map<LocalDate, List<String>>> attendance = new HashMap<>();
    private final List<String[]> cameras = new ArrayList<>();              // id, cid, status, comment
    private final Map<String, String> sessions = new HashMap<>();          // hvLogin -> uid
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, Long> online = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int lastPostId, lastCommentId, lastUpload, failUploads;

    public static void main(String[] args) {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.port());
    }

    /** Starts a server on 127.0.0.1:port (0: a free port) with the seed data of stubs/server/. */
    public static SchoolServer start(int port) {
        try {
            return new SchoolServer(Paths.get("stubs", "server"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private SchoolServer(Path dir, int port) throws IOException {
        this.dir = dir;
        load(Files.readAllLines(dir.resolve("school.txt"), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The next n picture uploads fail (status false), as a bad connection would make them. */
    public synchronized void failUploads(int n) {
        failUploads = n;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** For the tests: when this id last reported itself online (null: never), and a user's push token. */
    public synchronized Long lastOnline(String id) {
        return online.get(id);
    }

    public synchronized String pushToken(String uid) {
        return pushTokens.get(uid);
    }

    // ---- seed data

    private void load(List<String> lines) {
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "module" -> modules.put(f[1], f[2]);
                case "school" -> schools.put(f[1], f[2]);
                case "class" -> classes.put(f[1], new String[]{f[2], f[3]});
                case "user" -> users.put(f[1], Arrays.copyOfRange(f, 2, 7));
                case "teacher" -> teachers.put(f[1], new String[]{f[2], f[3]});
                case "album" -> albums.put(f[1], new String[]{f[2], f[3]});
                case "post" -> {
                    Post p = new Post();
                    p.id = f[1];
                    p.cid = f[2];
                    p.module = f[3];
                    p.time = daysAgo(f[4], f[5]);
                    p.author = f[6];
                    p.style = f[7];
                    p.albumId = f[8];
                    if (!f[9].isEmpty()) p.photos.addAll(Arrays.asList(f[9].split(",")));
                    p.title = f[10];
                    p.content = f[11];
                    posts.add(p);
                    lastPostId = Math.max(lastPostId, Integer.parseInt(p.id));
                }
                case "comment" -> {
                    Comment c = new Comment();
                    c.id = String.valueOf(++lastCommentId);
                    c.postId = f[1];
                    c.time = daysAgo(f[2], f[3]);
                    // A comment seeded for later today is put just before now, so one written now is the newest.
                    if (c.time.isAfter(LocalDateTime.now())) c.time = LocalDateTime.now().minusMinutes(1);
                    c.author = f[4];
                    c.content = f[5];
                    comments.add(c);
                }
                case "attend" -> attendance.computeIfAbsent(f[1], k -> new HashMap<>())
                        .put(LocalDate.now().minusDays(Integer.parseInt(f[2])), Arrays.asList(f[3].split(",")));
                case "camera" -> cameras.add(Arrays.copyOfRange(f, 1, 5));
                default -> throw new IllegalArgumentException("unknown record: " + line);
            }
        }
        // A newer post has a smaller order.
        posts.sort(Comparator.comparing((Post p) -> p.time).reversed());
        for (int i = 0; i < posts.size(); i++) posts.get(i).order = 1000 + i;
    }

    private static LocalDateTime daysAgo(String days, String time) {
        String[] t = time.split(":");
        return LocalDate.now().minusDays(Integer.parseInt(days))
                .atTime(Integer.parseInt(t[0]), Integer.parseInt(t[1]), Integer.parseInt(t[2]));
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                r = route(path, q, ex.getRequestHeaders().getFirst("Content-Type"), in);
            }
        } catch (RuntimeException e) {
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        ex.getResponseBody().write(r.body());
        ex.close();
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not percent-encoded text: kept as sent
            }
            q.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return q;
    }

    private static String one(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null ? null : v.get(0);
    }

    private static int num(Map<String, List<String>> q, String key) {
        String v = one(q, key);
        try {
            return v == null ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Reply route(String path, Map<String, List<String>> q, String contentType, byte[] in) {
        if (path.equals("/pic")) return picture(one(q, "f"));
        if (path.startsWith("/live/")) return livePage(path.substring(6).replace("/", ""));
        String body;
        if (path.endsWith("/home/api/app/index.php")) body = api(q);
        else if (path.startsWith("/v2/api/app/sendimage")) body = upload(q, contentType, in);
        else if (path.startsWith("/app/device/online/status/")) body = online(path);
        else if (path.startsWith("/v2/school/live/source")) body = liveSources(q);
        else if (path.startsWith("/v2/school/live/url")) body = liveUrl(q);
        else return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        return new Reply(200, "application/json", body.getBytes(StandardCharsets.US_ASCII));
    }

    private Reply picture(String name) {
        byte[] data = name == null ? null : uploads.get(name);
        try {
            if (data == null && name != null && name.matches("[A-Za-z0-9_.-]+") && Files.isRegularFile(dir.resolve("pics").resolve(name)))
                data = Files.readAllBytes(dir.resolve("pics").resolve(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (data == null) return new Reply(404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
        return new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }

    private Reply livePage(String id) {
        for (String[] c : cameras) {
            if (c[0].equals(id)) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + html(c[3]) + "</title></head><body>"
                        + "<h2>" + html(c[3]) + "</h2><p>摄像头 " + html(id) + "（" + html(classes.get(c[1])[1])
                        + "）的实时画面来自园内设备。</p></body></html>";
                return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Reply(404, "text/plain", "no such camera".getBytes(StandardCharsets.UTF_8));
    }

    // ---- /home/api/app/index.php?method=...

    private String api(Map<String, List<String>> q) {
        String method = String.valueOf(one(q, "method"));
        if (method.equals("login")) return login(one(q, "username"), one(q, "password"));
        String uid = one(q, "uid");
        if (method.equals("syncDevice")) {
            // the app sends no hvLogin with this one
            if (!users.containsKey(uid)) return fail("用户不存在");
            pushTokens.put(uid, one(q, "pushtoken"));
            return ok(obj());
        }
        if (uid == null || !uid.equals(sessions.get(one(q, "hvLogin")))) return fail("登录已失效，请重新登录");
        switch (method) {
            case "school":
                return school(uid);
            case "getAttendCountDetail":
                return attendance(uid, one(q, "mdate"));
            case "getCommentData":
            case "addComment":
            case "getDetail": {
                Post p = post(one(q, method.equals("addComment") ? "id" : "contentId"));
                if (p == null || !inClass(uid, p.cid)) return fail("内容不存在");
                if (method.equals("getCommentData")) return commentList(p);
                if (method.equals("addComment")) return addComment(uid, p, one(q, "content"));
                p.view++;
                return ok(obj("data", obj("content", detail(p), "style", p.style)));
            }
        }
        String cid = one(q, "cid");
        if (!inClass(uid, cid)) return fail("没有该班级的权限");
        switch (method) {
            case "getHistoryDate":
                return historyDates(cid, one(q, "moduleId"), date(one(q, "starttime")), date(one(q, "endtime")));
            case "showIndex":
                return showIndex(cid, q);
            case "getIndexInfo":
                return indexInfo(cid);
            case "getAlbum":
                return albumList(cid);
            case "saveParentsRecord":
                return saveRecord(uid, cid, q);
            default:
                return fail("未知的方法：" + method);
        }
    }

    private String login(String name, String password) {
        for (Map.Entry<String, String[]> u : users.entrySet()) {
            String[] f = u.getValue();
            if (f[0].equals(name) && f[1].equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, u.getKey());
                return ok(obj("uid", u.getKey(), "name", f[2], "hvLogin", token));
            }
        }
        return fail("用户名或密码错误");
    }

    private String school(String uid) {
        String[] user = users.get(uid);
        Map<String, List<Object>> bySchool = new LinkedHashMap<>();
        for (String cid : user[4].split(",")) {
            bySchool.computeIfAbsent(classes.get(cid)[0], k -> new ArrayList<>()).add(obj("id", cid, "name", classes.get(cid)[1]));
        }
        List<Object> data = new ArrayList<>();
        bySchool.forEach((sid, list) -> data.add(obj("schoolid", sid, "name", schools.get(sid), "classData", list)));
        return ok(obj("userInfo", obj("avatar", url(user[3])), "schoolData", data));
    }

    private String historyDates(String cid, String module, LocalDate from, LocalDate to) {
        TreeSet<LocalDate> days = new TreeSet<>();
        for (Post p : posts) {
            LocalDate d = p.time.toLocalDate();
            if (p.cid.equals(cid) && ofModule(p, module) && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to)))
                days.add(d);
        }
        List<Object> dates = new ArrayList<>();
        for (LocalDate d : days) dates.add(date(d));
        return ok(obj("dates", dates));
    }

    private String showIndex(String cid, Map<String, List<String>> q) {
        String module = one(q, "moduleId");
        String album = one(q, "albumId");
        String search = one(q, "search");
        LocalDate from = date(one(q, "starttime")), to = date(one(q, "endtime"));
        int min = num(q, "minorder"), max = num(q, "maxorder");
        List<Object> out = new ArrayList<>();
        for (Post p : sorted()) {
            LocalDate d = p.time.toLocalDate();
            if (!p.cid.equals(cid) || !ofModule(p, module)) continue;
            if (album != null && !album.equals("0") && !album.equals(p.albumId)) continue;
            if ((from != null && d.isBefore(from)) || (to != null && d.isAfter(to))) continue;
            if ("new".equals(search) ? p.order >= min : "old".equals(search) && p.order <= max) continue;
            if (!"new".equals(search) && out.size() == PAGE) break;
            out.add(postJson(p));
        }
        boolean home = module == null || module.isEmpty() || module.equals("0");
        return ok(obj("data", obj(home ? "newData" : "info", out)));
    }

    private String indexInfo(String cid) {
        Map<String, Object> data = obj();
        for (String m : INDEX_MODULES) {
            Post newest = null;
            for (Post p : sorted()) {
                if (p.cid.equals(cid) && p.module.equals(m)) {
                    newest = p;
                    break;
                }
            }
            data.put(m, newest == null ? "" : time(newest.time));
        }
        List<Object> photos = new ArrayList<>();
        for (Post p : sorted()) {
            if (p.cid.equals(cid) && p.module.equals("5") && photos.size() < 5)
                photos.add(obj("id", p.id, "albumId", p.albumId, "title", p.title, "content", url(p.content)));
        }
        data.put("5", photos);
        return ok(obj("data", data));
    }

    private String albumList(String cid) {
        List<Object> out = new ArrayList<>();
        albums.forEach((id, a) -> {
            if (!a[0].equals(cid)) return;
            Post cover = null;
            int count = 0;
            for (Post p : sorted()) {
                if (p.module.equals("5") && p.albumId.equals(id)) {
                    if (cover == null) cover = p;
                    count++;
                }
            }
            String coverUrl = cover == null ? "" : url(cover.content.replace("_big.", "_small."));
            out.add(obj("id", id, "name", a[1], "url", coverUrl, "picNum", count));
        });
        return ok(obj("data", out));
    }

    private String attendance(String uid, String month) {
        LocalDate first = month == null ? LocalDate.now().withDayOfMonth(1) : date(month + "-1");
        List<Object> records = new ArrayList<>();
        Map<LocalDate, List<String>> days = attendance.getOrDefault(uid, Map.of());
        for (LocalDate d : new TreeSet<>(days.keySet())) {
            if (first != null && d.getYear() == first.getYear() && d.getMonth() == first.getMonth())
                records.add(obj("date", date(d), "time", new ArrayList<Object>(days.get(d))));
        }
        return ok(obj("data", obj("records", records)));
    }

    private String commentList(Post p) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (c.postId.equals(p.id)) list.add(c);
        list.sort(Comparator.comparing((Comment c) -> c.time).reversed());
        List<Object> out = new ArrayList<>();
        for (Comment c : list) {
            String[] a = author(c.author);
            out.add(obj("id", c.id, "name", a[0], "content", c.content, "avatar", url(a[1]), "ctime", time(c.time)));
        }
        return ok(obj("commentData", out));
    }

    private String addComment(String uid, Post p, String content) {
        if (content == null || content.trim().isEmpty()) return fail("评论内容不能为空");
        Comment c = new Comment();
        c.id = String.valueOf(++lastCommentId);
        c.postId = p.id;
        c.author = uid;
        c.content = content.trim();
        c.time = LocalDateTime.now().withNano(0);
        comments.add(c);
        return ok(obj());
    }

    private String saveRecord(String uid, String cid, Map<String, List<String>> q) {
        String title = one(q, "title"), content = one(q, "content");
        if ((title == null || title.isEmpty()) && (content == null || content.isEmpty())) return fail("标题和内容不能都为空");
        Post p = new Post();
        p.id = String.valueOf(++lastPostId);
        p.cid = cid;
        p.module = "9";
        p.time = LocalDateTime.now().withNano(0);
        p.author = uid;
        p.style = "text";
        p.albumId = "0";
        p.title = title == null ? "" : title;
        p.content = content == null ? "" : content;
        p.photos.addAll(q.getOrDefault("photoUrlList[]", List.of()));
        p.order = posts.stream().mapToInt(x -> x.order).min().orElse(1000) - 1;
        posts.add(p);
        return ok(obj("id", p.id));
    }

    // ---- other paths

    private String upload(Map<String, List<String>> q, String contentType, byte[] body) {
        String uid = one(q, "uid");
        if (uid == null || !uid.equals(sessions.get(one(q, "hvLogin")))) return fail("登录已失效，请重新登录");
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return fail("需要 multipart/form-data");
        if (failUploads > 0) {
            failUploads--;
            return fail("上传失败，请重试");
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = headEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headEnd + 4);
            if (next < 0) break;
            String head = text.substring(start, headEnd);
            if (head.contains("name=\"file\"")) {
                String ext = head.toLowerCase().matches("(?s).*filename=\"[^\"]*\\.png\".*") ? ".png" : ".jpg";
                String name = "up" + (++lastUpload) + ext;
                uploads.put(name, Arrays.copyOfRange(body, headEnd + 4, next));
                return ok(obj("success", 1, "id", String.valueOf(lastUpload), "url", url(name)));
            }
            start = next + 2;
        }
        return fail("没有收到图片");
    }

    private String online(String path) {
        String id = path.substring("/app/device/online/status/".length()).replace("/", "");
        long now = System.currentTimeMillis();
        Long before = online.put(id, now);
        return ok(obj("time", before == null ? null : now - before));
    }

    private String liveSources(Map<String, List<String>> q) {
        String error = liveCheck(q);
        if (error != null) return error;
        List<Object> out = new ArrayList<>();
        for (String[] c : cameras) {
            if (c[1].equals(one(q, "cid")))
                out.add(obj("id", Integer.parseInt(c[0]), "comment", c[3], "status", Integer.parseInt(c[2])));
        }
        return ok(obj("sources", out));
    }

    private String liveUrl(Map<String, List<String>> q) {
        String error = liveCheck(q);
        if (error != null) return error;
        for (String[] c : cameras) {
            if (c[0].equals(one(q, "id")) && c[1].equals(one(q, "cid")) && c[2].equals("0"))
                return ok(obj("url", base + "/live/" + c[0] + "/", "comment", c[3], "expiresIn", 3600));
        }
        return json(obj("status", false, "result", obj("errorNo", "404", "errorMsg", "该摄像头暂不可用")));
    }

    private String liveCheck(Map<String, List<String>> q) {
        String uid = one(q, "uid");
        if (uid == null || !uid.equals(sessions.get(one(q, "hvLogin"))))
            return json(obj("status", false, "result", obj("errorNo", "401", "errorMsg", "登录已失效，请重新登录")));
        if (!inClass(uid, one(q, "cid")))
            return json(obj("status", false, "result", obj("errorNo", "403", "errorMsg", "没有该班级的权限")));
        return null;
    }

    // ---- helpers

    private List<Post> sorted() {
        List<Post> list = new ArrayList<>(posts);
        list.sort(Comparator.comparingInt(p -> p.order));
        return list;
    }

    private Post post(String id) {
        for (Post p : posts) if (p.id.equals(id)) return p;
        return null;
    }

    private boolean inClass(String uid, String cid) {
        return cid != null && Arrays.asList(users.get(uid)[4].split(",")).contains(cid);
    }

    private static boolean ofModule(Post p, String module) {
        return module == null || module.isEmpty() || module.equals("0") || module.equals(p.module);
    }

    private String[] author(String id) {
        if (teachers.containsKey(id)) return teachers.get(id);
        String[] u = users.get(id);
        return u == null ? new String[]{"", ""} : new String[]{u[2], u[3]};
    }

    private Map<String, Object> postJson(Post p) {
        String[] a = author(p.author);
        List<Object> photos = new ArrayList<>();
        for (String s : p.photos) photos.add(url(s));
        int count = 0;
        for (Comment c : comments) if (c.postId.equals(p.id)) count++;
        return obj("id", p.id, "moduleId", p.module, "moduleName", modules.get(p.module), "title", p.title,
                "content", p.module.equals("5") ? url(p.content) : p.content, "ctime", time(p.time),
                "order", p.order, "commentNum", String.valueOf(count), "view", String.valueOf(p.view),
                "avatar", url(a[1]), "style", p.style, "teacherId", p.author, "teacherName", a[0],
                "albumId", p.albumId, "photoList", photos);
    }

    private String detail(Post p) {
        if (p.module.equals("5")) return url(p.content);
        if (!p.style.equals("html")) return p.content;
        return "<html><body><h3>" + html(p.title) + "</h3><p>" + html(p.content) + "</p></body></html>";
    }

    /** A picture's URL: seeded and uploaded pictures are served by this server; full URLs stay as they are. */
    private String url(String picture) {
        if (picture == null || picture.isEmpty() || picture.contains("://")) return picture;
        return base + "/pic?f=" + picture;
    }

    private static String time(LocalDateTime t) {
        return date(t.toLocalDate()) + " " + t.getHour() + ":" + String.format("%02d:%02d", t.getMinute(), t.getSecond());
    }

    private static String date(LocalDate d) {
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    /** "Y-M-D" with or without leading zeros; a day past the month's end runs on into the next month. */
    private static LocalDate date(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            String[] f = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), 1).plusDays(Integer.parseInt(f[2]) - 1L);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- JSON (objects are maps, arrays lists; text is written as ASCII with \\u escapes)

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String ok(Object result) {
        return json(obj("status", true, "result", result));
    }

    private static String fail(String message) {
        return json(obj("status", false, "result", obj("errorMsg", message)));
    }

    private static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            sb.append('}');
        } else if (v instanceof List<?> l) {
            sb.append('[');
            for (Object o : l) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(o));
            }
            sb.append(']');
        } else {
            sb.append(v);
        }
        return sb.toString();
    }
}
