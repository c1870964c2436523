/*
 * AccountServer: a local stand-in for the flashcard app's own account web service. The real
 * service cannot be had, so this small server implements the same API (see ApiService.kt) for
 * development and testing. It uses only the JDK and runs as a single source file (Java 17):
 *
 *     java stubs/accountserver/AccountServer.java <port> <data dir> [access token seconds]
 *
 * It binds to 127.0.0.1 only. Point the app's base URL at "http://127.0.0.1:<port>/".
 * The access token lifetime defaults to 3600 seconds; refresh tokens live 180 days and are
 * rotated on every refresh.
 *
 * Endpoints (every JSON error body is {"error":"<code>"}):
 *   POST 2.0/signup   form username,password,email,country    -> AuthResponse
 *   POST 2.0/login    form username,password,country          -> AuthResponse
 *   POST 2.0/refresh  form refresh_token                      -> AuthResponse (new pair)
 *        AuthResponse = {"access_token":..,"refresh_token":..,"username":..,"expires_in":<s>}
 *   POST 2.0/auth/backup_fetch    -> {"data":{"backups":[{id,uid,disk_space,create_date,
 *                                     backup_name,folder_count,stack_count,flashcard_count,
 *                                     is_local:0,is_cloud:1},...]}}
 *   GET  2.0/auth/backup_restore?uid=  -> the backup zip (application/zip)
 *   POST 2.0/auth/backup_remove   form uid -> {"data":{"result":"success"}}
 *   POST 2.0/auth/close_account   -> {"data":{"result":"success"}}
 *   POST 2.0/transfer_upload      multipart: files transfer_data (required), transfer_images
 *        (optional); text last_code, folder_count, stack_count, flashcard_count
 *        -> {"data":{"result":"<5-digit code>"}}; the transfer expires after 3 days. A live
 *        transfer named by last_code is dropped (the new upload replaces the sender's previous one).
 *   GET  2.0/transfer_download?code=&flashcards_left=<n>|unlimited
 *        -> zip with data.zip, images.zip (if uploaded) and transfer_meta.xml
 *   2.0/auth/* needs the header "Authorization: Bearer <access token>".
 *
 * Error statuses: 400 missing_parameter | invalid_parameter | invalid_username | invalid_email
 *   | invalid_request; 401 invalid_credentials (login), unauthenticated (auth/*, refresh);
 *   403 exceeds_limit; 404 not_found (backup, unknown path), container_not_found (transfer);
 *   405 method_not_allowed; 409 username_taken; 413 too_large;
 *   500 cannot_delete_from_filesystem | server_error; 503 no_free_code.
 *
 * Data folder layout (everything survives restarts):
 *   users/<username>/account.properties   name, salt, SHA-256 password hash, email, country, dates
 *   users/<username>/backups/<uid>.zip    a cloud backup (uid: letters, digits, '_' or '-')
 *   users/<username>/backups/<uid>.properties   its metadata (optional)
 *   tokens.properties                     SHA-256 of each token -> kind|expiry millis|username
 *   transfers/<code>/data.zip, images.zip, meta.properties
 *
 * Placing a cloud backup (nothing in the client uploads one): put <uid>.zip into
 * users/<username>/backups/. The zip must hold, at its root, <uid>_xml.zip (a zip holding
 * flashcards.xml) and optionally <uid>_images.zip (same layout as a backup's media.zip). E.g.
 *     zip -j 20240101_xml.zip flashcards.xml && cp media.zip 20240101_images.zip
 *     zip -j users/alice/backups/20240101.zip 20240101_xml.zip 20240101_images.zip
 * Next to it an optional <uid>.properties with the keys backup_name, folder_count, stack_count,
 * flashcard_count, disk_space (bytes; default: the zip's size) and create_date (epoch seconds;
 * default: the zip's modification time). backup_name defaults to the uid, counts to 0.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class AccountServer {
    static final Pattern NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]{0,63}");
    static final Pattern UID = Pattern.compile("[A-Za-z0-9][A-Za-z0-9_-]{0,127}");
    static final Pattern CODE = Pattern.compile("[0-9]{5}");
    static final int MAX_FORM = 64 * 1024;
    static final int MAX_UPLOAD = 64 * 1024 * 1024;
    static final long TRANSFER_TTL_MS = 3L * 24 * 3600 * 1000;
    static final long REFRESH_TTL_MS = 180L * 24 * 3600 * 1000;

    final Path users, transfers, tokensFile;
    final long accessTtlMs;
    final Object lock = new Object();
    final SecureRandom random = new SecureRandom();
    final Properties tokens = new Properties();

    /** An answer with a non-2xx status and the body {"error":code}. */
    static final class ApiError extends Exception {
        final int status;
        final String code;

        ApiError(int status, String code) {
            super(code, null, false, false);
            this.status = status;
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java AccountServer.java <port> <data dir> [access token seconds]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        long ttl = args.length > 2 ? Long.parseLong(args[2]) : 3600;
        AccountServer app = new AccountServer(Path.of(args[1]), ttl * 1000);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", app::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("account server on http://127.0.0.1:" + port + "/ data " + Path.of(args[1]).toAbsolutePath()
                + ", access tokens " + ttl + " s");
    }

    AccountServer(Path data, long accessTtlMs) throws IOException {
        this.users = data.resolve("users");
        this.transfers = data.resolve("transfers");
        this.tokensFile = data.resolve("tokens.properties");
        this.accessTtlMs = accessTtlMs;
        Files.createDirectories(users);
        Files.createDirectories(transfers);
        if (Files.exists(tokensFile)) {
            try (Reader r = Files.newBufferedReader(tokensFile, StandardCharsets.UTF_8)) { tokens.load(r); }
        }
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange ex) {
        try {
            route(ex);
        } catch (ApiError e) {
            sendError(ex, e.status, e.code);
        } catch (Exception e) {
            System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
            sendError(ex, 500, "server_error");
        } finally {
            ex.close();
        }
    }

    void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod();
        switch (path) {
            case "/2.0/signup" -> { post(method); sendJson(ex, 200, signup(form(ex))); }
            case "/2.0/login" -> { post(method); sendJson(ex, 200, login(form(ex))); }
            case "/2.0/refresh" -> { post(method); sendJson(ex, 200, refresh(form(ex))); }
            case "/2.0/auth/backup_fetch" -> { post(method); sendJson(ex, 200, backupFetch(user(ex))); }
            case "/2.0/auth/backup_remove" -> {
                post(method);
                String user = user(ex);
                sendJson(ex, 200, backupRemove(user, form(ex)));
            }
            case "/2.0/auth/backup_restore" -> { get(method); backupRestore(ex, user(ex), query(ex)); }
            case "/2.0/auth/close_account" -> { post(method); sendJson(ex, 200, closeAccount(user(ex))); }
            case "/2.0/transfer_upload" -> { post(method); sendJson(ex, 200, transferUpload(multipart(ex))); }
            case "/2.0/transfer_download" -> { get(method); transferDownload(ex, query(ex)); }
            default -> {
                if (path.startsWith("/2.0/auth/")) user(ex); // unknown auth path: still 401 first
                throw new ApiError(404, "not_found");
            }
        }
    }

    static void post(String method) throws ApiError {
        if (!method.equals("POST")) throw new ApiError(405, "method_not_allowed");
    }

    static void get(String method) throws ApiError {
        if (!method.equals("GET")) throw new ApiError(405, "method_not_allowed");
    }

    // ---------------------------------------------------------------- accounts and tokens

    Map<String, Object> signup(Map<String, String> f) throws Exception {
        String name = required(f, "username"), password = required(f, "password"), email = required(f, "email");
        if (!NAME.matcher(name).matches()) throw new ApiError(400, "invalid_username");
        if (!email.matches("[^@\\s]+@[^@\\s]+") || email.length() > 254) throw new ApiError(400, "invalid_email");
        synchronized (lock) {
            try (Stream<Path> s = Files.list(users)) {
                if (s.anyMatch(p -> p.getFileName().toString().equalsIgnoreCase(name))) {
                    throw new ApiError(409, "username_taken");
                }
            }
            byte[] salt = new byte[16];
            random.nextBytes(salt);
            Properties a = new Properties();
            a.setProperty("name", name);
            a.setProperty("salt", Base64.getEncoder().encodeToString(salt));
            a.setProperty("password_sha256", hashPassword(salt, password));
            a.setProperty("email", email);
            a.setProperty("country", f.getOrDefault("country", "unknown"));
            a.setProperty("created", Long.toString(now() / 1000));
            Files.createDirectories(userDir(name).resolve("backups"));
            storeProps(a, userDir(name).resolve("account.properties"));
            return issue(name);
        }
    }

    Map<String, Object> login(Map<String, String> f) throws Exception {
        String name = required(f, "username"), password = required(f, "password");
        synchronized (lock) {
            Path file = NAME.matcher(name).matches() ? userDir(name).resolve("account.properties") : null;
            Properties a = file != null && Files.exists(file) ? loadProps(file) : null;
            if (a == null || !name.equals(a.getProperty("name"))
                    || !MessageDigest.isEqual(hashPassword(Base64.getDecoder().decode(a.getProperty("salt", "")), password)
                    .getBytes(StandardCharsets.US_ASCII), a.getProperty("password_sha256", "").getBytes(StandardCharsets.US_ASCII))) {
                throw new ApiError(401, "invalid_credentials");
            }
            a.setProperty("last_login", Long.toString(now() / 1000));
            a.setProperty("last_country", f.getOrDefault("country", "unknown"));
            storeProps(a, file);
            return issue(name);
        }
    }

    Map<String, Object> refresh(Map<String, String> f) throws Exception {
        String token = required(f, "refresh_token");
        synchronized (lock) {
            String key = sha256(token);
            String user = tokenUser(key, "R");
            if (user == null) throw new ApiError(401, "unauthenticated");
            tokens.remove(key); // rotate: the used refresh token is spent
            return issue(user);
        }
    }

    /** Checks "Authorization: Bearer <access token>" and answers the user it belongs to. */
    String user(HttpExchange ex) throws ApiError {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) throw new ApiError(401, "unauthenticated");
        synchronized (lock) {
            String user = tokenUser(sha256(h.substring(7).trim()), "A");
            if (user == null || !Files.isDirectory(userDir(user))) throw new ApiError(401, "unauthenticated");
            return user;
        }
    }

    /** The user of a live token of the given kind, or null. Caller holds the lock. */
    String tokenUser(String key, String kind) {
        String v = tokens.getProperty(key);
        if (v == null) return null;
        String[] p = v.split("\\|", 3);
        if (p.length != 3 || !p[0].equals(kind) || Long.parseLong(p[1]) < now()) return null;
        return p[2];
    }

    /** Issues a new access and refresh token pair. Caller holds the lock. */
    Map<String, Object> issue(String user) throws IOException {
        String access = newToken(), refresh = newToken();
        tokens.setProperty(sha256(access), "A|" + (now() + accessTtlMs) + "|" + user);
        tokens.setProperty(sha256(refresh), "R|" + (now() + REFRESH_TTL_MS) + "|" + user);
        saveTokens();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", access);
        m.put("refresh_token", refresh);
        m.put("username", user);
        m.put("expires_in", accessTtlMs / 1000);
        return m;
    }

    /** Drops expired tokens and writes the rest. Caller holds the lock. */
    void saveTokens() throws IOException {
        long t = now();
        tokens.entrySet().removeIf(e -> {
            String[] p = e.getValue().toString().split("\\|", 3);
            return p.length != 3 || Long.parseLong(p[1]) < t;
        });
        storeProps(tokens, tokensFile);
    }

    Map<String, Object> closeAccount(String user) throws Exception {
        synchronized (lock) {
            tokens.entrySet().removeIf(e -> e.getValue().toString().endsWith("|" + user));
            saveTokens();
            deleteTree(userDir(user));
        }
        return result("success");
    }

    // ---------------------------------------------------------------- cloud backups

    Map<String, Object> backupFetch(String user) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (lock) {
            Path dir = userDir(user).resolve("backups");
            List<Path> zips = new ArrayList<>();
            if (Files.isDirectory(dir)) {
                try (Stream<Path> s = Files.list(dir)) {
                    s.filter(p -> { String n = p.getFileName().toString();
                        return n.endsWith(".zip") && UID.matcher(n.substring(0, n.length() - 4)).matches(); })
                            .forEach(zips::add);
                }
            }
            for (Path zip : zips) list.add(backupMeta(zip));
        }
        list.sort(Comparator.comparingLong((Map<String, Object> m) -> (Long) m.get("create_date"))
                .thenComparing(m -> (String) m.get("uid")));
        for (int i = 0; i < list.size(); i++) list.get(i).put("id", i + 1);
        return Map.of("data", Map.of("backups", list));
    }

    Map<String, Object> backupMeta(Path zip) throws IOException {
        String n = zip.getFileName().toString(), uid = n.substring(0, n.length() - 4);
        Path metaFile = zip.resolveSibling(uid + ".properties");
        Properties p = Files.exists(metaFile) ? loadProps(metaFile) : new Properties();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", 0);
        m.put("uid", uid);
        m.put("disk_space", (int) Math.min(Integer.MAX_VALUE, num(p, "disk_space", Files.size(zip))));
        m.put("create_date", num(p, "create_date", Files.getLastModifiedTime(zip).toMillis() / 1000));
        m.put("backup_name", p.getProperty("backup_name", uid));
        m.put("folder_count", (int) num(p, "folder_count", 0));
        m.put("stack_count", (int) num(p, "stack_count", 0));
        m.put("flashcard_count", (int) num(p, "flashcard_count", 0));
        m.put("is_local", 0);
        m.put("is_cloud", 1);
        return m;
    }

    Path backupZip(String user, Map<String, String> f) throws ApiError {
        String uid = required(f, "uid");
        if (!UID.matcher(uid).matches()) throw new ApiError(404, "not_found");
        Path zip = userDir(user).resolve("backups").resolve(uid + ".zip");
        if (!Files.isRegularFile(zip)) throw new ApiError(404, "not_found");
        return zip;
    }

    void backupRestore(HttpExchange ex, String user, Map<String, String> q) throws Exception {
        InputStream in;
        long size;
        String uid;
        synchronized (lock) {
            Path zip = backupZip(user, q);
            uid = q.get("uid");
            size = Files.size(zip);
            in = Files.newInputStream(zip); // an open file stays readable if removed meanwhile
        }
        try (in) {
            ex.getResponseHeaders().set("Content-Type", "application/zip");
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + uid + ".zip\"");
            ex.sendResponseHeaders(200, size);
            try (OutputStream os = ex.getResponseBody()) { in.transferTo(os); }
        }
    }

    Map<String, Object> backupRemove(String user, Map<String, String> f) throws ApiError {
        synchronized (lock) {
            Path zip = backupZip(user, f);
            try {
                Files.delete(zip);
                Files.deleteIfExists(zip.resolveSibling(f.get("uid") + ".properties"));
            } catch (IOException e) {
                throw new ApiError(500, "cannot_delete_from_filesystem");
            }
        }
        return result("success");
    }

    // ---------------------------------------------------------------- transfers

    Map<String, Object> transferUpload(Map<String, byte[]> parts) throws Exception {
        byte[] data = parts.get("transfer_data"), images = parts.get("transfer_images");
        if (data == null || data.length == 0) throw new ApiError(400, "missing_parameter");
        int[] counts = new int[3];
        String[] keys = {"folder_count", "stack_count", "flashcard_count"};
        for (int i = 0; i < 3; i++) {
            byte[] p = parts.get(keys[i]);
            if (p == null) throw new ApiError(400, "missing_parameter");
            try {
                counts[i] = Integer.parseInt(new String(p, StandardCharsets.UTF_8).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "invalid_parameter");
            }
            if (counts[i] < 0) throw new ApiError(400, "invalid_parameter");
        }
        byte[] last = parts.get("last_code");
        String lastCode = last == null ? "" : new String(last, StandardCharsets.UTF_8).trim();
        synchronized (lock) {
            purgeTransfers();
            if (CODE.matcher(lastCode).matches()) deleteTree(transfers.resolve(lastCode));
            String code = null;
            for (int i = 0; i < 1000 && code == null; i++) {
                String c = String.format("%05d", random.nextInt(100000));
                if (!Files.exists(transfers.resolve(c))) code = c;
            }
            if (code == null) throw new ApiError(503, "no_free_code");
            Path dir = Files.createDirectories(transfers.resolve(code));
            Files.write(dir.resolve("data.zip"), data);
            if (images != null && images.length > 0) Files.write(dir.resolve("images.zip"), images);
            Properties m = new Properties();
            for (int i = 0; i < 3; i++) m.setProperty(keys[i], Integer.toString(counts[i]));
            m.setProperty("expires", Long.toString(now() + TRANSFER_TTL_MS));
            storeProps(m, dir.resolve("meta.properties"));
            return result(code);
        }
    }

    void transferDownload(HttpExchange ex, Map<String, String> q) throws Exception {
        String code = required(q, "code"), left = required(q, "flashcards_left");
        long limit;
        try {
            limit = left.equals("unlimited") ? Long.MAX_VALUE : Long.parseLong(left);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "invalid_parameter");
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        synchronized (lock) {
            purgeTransfers();
            if (!CODE.matcher(code).matches()) throw new ApiError(404, "container_not_found");
            Path dir = transfers.resolve(code);
            if (!Files.exists(dir.resolve("meta.properties"))) throw new ApiError(404, "container_not_found");
            Properties m = loadProps(dir.resolve("meta.properties"));
            if (num(m, "flashcard_count", 0) > limit) throw new ApiError(403, "exceeds_limit");
            String meta = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><flashcardapp>"
                    + "<flashcard_count>" + num(m, "flashcard_count", 0) + "</flashcard_count>"
                    + "<stack_count>" + num(m, "stack_count", 0) + "</stack_count>"
                    + "<folder_count>" + num(m, "folder_count", 0) + "</folder_count></flashcardapp>";
            try (ZipOutputStream zip = new ZipOutputStream(buf)) {
                zipEntry(zip, "data.zip", Files.readAllBytes(dir.resolve("data.zip")));
                if (Files.exists(dir.resolve("images.zip"))) zipEntry(zip, "images.zip", Files.readAllBytes(dir.resolve("images.zip")));
                zipEntry(zip, "transfer_meta.xml", meta.getBytes(StandardCharsets.UTF_8));
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, buf.size());
        try (OutputStream os = ex.getResponseBody()) { buf.writeTo(os); }
    }

    static void zipEntry(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    /** Deletes expired transfers. Caller holds the lock. */
    void purgeTransfers() throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(transfers)) { dirs = s.toList(); }
        for (Path d : dirs) {
            Path meta = d.resolve("meta.properties");
            if (!Files.exists(meta) || num(loadProps(meta), "expires", 0) < now()) deleteTree(d);
        }
    }

    // ---------------------------------------------------------------- request parsing

    static byte[] readBody(HttpExchange ex, int max) throws IOException, ApiError {
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = in.readNBytes(max + 1);
            if (b.length > max) throw new ApiError(413, "too_large");
            return b;
        }
    }

    static Map<String, String> form(HttpExchange ex) throws IOException, ApiError {
        return urlDecode(new String(readBody(ex, MAX_FORM), StandardCharsets.UTF_8));
    }

    static Map<String, String> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return urlDecode(q == null ? "" : q);
    }

    static Map<String, String> urlDecode(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) { // malformed %-escape: skip the pair
            }
        }
        return m;
    }

    /** Parses multipart/form-data into parts by name (files and text fields alike). */
    static Map<String, byte[]> multipart(HttpExchange ex) throws IOException, ApiError {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        var bm = type == null ? null : Pattern.compile("(?i)multipart/form-data.*;\\s*boundary=\"?([^\";]+)\"?").matcher(type);
        if (bm == null || !bm.find()) throw new ApiError(400, "invalid_request");
        byte[] body = readBody(ex, MAX_UPLOAD);
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new ApiError(400, "invalid_request");
        pos += delim.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = pos + 2; // skip the CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) throw new ApiError(400, "invalid_request");
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) throw new ApiError(400, "invalid_request");
            String headers = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            var name = Pattern.compile("(?i)content-disposition:[^\r\n]*;\\s*name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) parts.putIfAbsent(name.group(1), Arrays.copyOfRange(body, headEnd + 4, end));
            pos = end + next.length;
        }
        return parts;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String required(Map<String, String> m, String key) throws ApiError {
        String v = m.get(key);
        if (v == null || v.isEmpty()) throw new ApiError(400, "missing_parameter");
        return v;
    }

    // ---------------------------------------------------------------- responses and JSON

    static Map<String, Object> result(String r) {
        return Map.of("data", Map.of("result", r));
    }

    static void sendError(HttpExchange ex, int status, String code) {
        if (ex.getResponseCode() != -1) return; // headers already sent: nothing more to say
        try {
            sendJson(ex, status, Map.of("error", code));
        } catch (IOException ignored) {
        }
    }

    static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        StringBuilder sb = new StringBuilder();
        json(sb, body);
        byte[] b = sb.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /** A tiny JSON encoder for maps, collections, strings, numbers, booleans and null. */
    static void json(StringBuilder sb, Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                sep = ",";
                json(sb, String.valueOf(e.getKey()));
                json(sb.append(':'), e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object o : c) {
                json(sb.append(sep), o);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char ch : v.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------- helpers

    Path userDir(String name) {
        return users.resolve(name);
    }

    String newToken() {
        byte[] b = new byte[32];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String hashPassword(byte[] salt, String password) {
        byte[] pw = password.getBytes(StandardCharsets.UTF_8);
        byte[] all = Arrays.copyOf(salt, salt.length + pw.length);
        System.arraycopy(pw, 0, all, salt.length, pw.length);
        return HexFormat.of().formatHex(digest(all));
    }

    static String sha256(String s) {
        return HexFormat.of().formatHex(digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] digest(byte[] b) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(b);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static long num(Properties p, String key, long dflt) {
        try {
            return Long.parseLong(p.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static Properties loadProps(Path file) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) { p.load(r); }
        return p;
    }

    /** Writes to a temp file and moves it into place, so a crash never leaves half a file. */
    static void storeProps(Properties p, Path file) throws IOException {
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) { p.store(w, null); }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        List<Path> all;
        try (Stream<Path> s = Files.walk(root)) { all = s.sorted(Comparator.reverseOrder()).toList(); }
        for (Path p : all) Files.delete(p);
    }
}
