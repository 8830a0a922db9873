/*
 * Stands in for the cloud storage service behind the transfer SDK (com.aliyun.pds.sdk), which
 * can't be reached from here: a JDK HttpServer on loopback that really keeps the files (in memory).
 * Start: java -cp target/classes com.aliyun.pds.storage.StorageServer PORT [QUOTA_BYTES]
 * and give the app http://127.0.0.1:PORT as TransferApi.setup's apiHost.
 *
 * API: POST with a flat JSON body, "Authorization: Bearer <any non-empty token>" (or, for a
 * request with share_id, a live "x-share-token"); JSON answers; errors are 4xx {"code","message"}.
 *  /v2/file/create        drive_id parent_file_id(root) name size part_count file_id(overwrite)
 *                         check_name_mode(refuse|overwrite|auto_rename) content_hash content_hash_name(sha1)
 *                         -> file_id file_name upload_id exist (true: the content is here already, no upload)
 *  /v2/file/get_upload_url file_id upload_id -> part_info_list [{part_number, upload_url}]
 *  /v2/file/complete      file_id upload_id -> file_id name size content_hash (SHA-1)
 *  /v2/file/get_download_url drive_id file_id share_id expire_sec -> url size expiration
 *  /v2/file/delete        drive_id file_id -> 204
 *  /v2/share_link/get_share_token share_id share_pwd -> share_token expires_in (no auth needed)
 * Data: PUT /upload/<upload_id>/<part_number> (part bytes, answers ETag);
 *       GET /download/<file_id>?expires=<epoch s> with Range: bytes=a-b -> 206 (403 AccessDenied once expired).
 * Codes: AccessTokenInvalid, ShareLink.TokenExpired (401), QuotaExhausted.Drive, NotFound.ParentFileId,
 *        AlreadyExist.File, NotFound.File, NotFound.Upload, InvalidParameter.Part, InvalidRange, AccessDenied.
 * log records each request: method, URI, User-Agent, Authorization, Range and API body.
 */
package com.aliyun.pds.storage;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request goes through one handler. handle logs it, then does one of three things: it stores
 * a PUT part in its Upload slot, serves a download, or pulls the flat JSON body's string, number
 * and boolean fields into a map and passes it to api. A JSON null is left out of that map. An Err
 * becomes its own status and code, and any RuntimeException becomes 400 InvalidParameter. For an
 * upload, create registers an Entry and an Upload with part_count empty slots. complete joins the
 * slots in part order, fails while any slot is still empty, and sets the file's bytes and SHA-1.
 * If a create names a content_hash and size that match stored bytes, the new file shares that byte
 * array and no upload is opened. files, uploads and shareTokens are read and changed only while
 * holding this server's lock.
 */
public class StorageServer {
    private static final Pattern FIELD = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\w.]+))");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final long quota;
    private final Map<String, Entry> files = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, String[]> shareTokens = new HashMap<>(); // token -> {share_id, expiry ms}

    private static class Entry {
        String id, drive, parent, name, sha1;
        byte[] data;
    }

    private static class Upload {
        Entry file;
        byte[][] parts;
    }

    private static class Err extends Exception {
        final int status;
        final String code;

        Err(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public StorageServer(int port, long quota) throws IOException {
        this.quota = quota;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", x -> {
            try {
                handle(x);
            } catch (Err e) {
                send(x, e.status, json("code", e.code, "message", e.getMessage()));
            } catch (RuntimeException e) {
                send(x, 400, json("code", "InvalidParameter", "message", String.valueOf(e)));
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StorageServer s = new StorageServer(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : Long.MAX_VALUE);
        System.out.println("storage server on http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange x) throws IOException, Err {
        String path = x.getRequestURI().getPath();
        byte[] in = x.getRequestBody().readAllBytes();
        Headers h = x.getRequestHeaders();
        boolean api = path.startsWith("/v2/");
        log.add(x.getRequestMethod() + " " + x.getRequestURI() + " ua=" + h.getFirst("User-Agent") + " auth=" + h.getFirst("Authorization")
                + " range=" + h.getFirst("Range") + (api ? " " + new String(in, StandardCharsets.UTF_8) : ""));
        if (path.startsWith("/upload/")) {
            String[] p = path.split("/");
            synchronized (this) {
                Upload u = uploads.get(p[2]);
                int n = Integer.parseInt(p[3]);
                if (u == null || n < 1 || n > u.parts.length) throw new Err(404, "NotFound.Upload", "no such upload part");
                u.parts[n - 1] = in;
            }
            x.getResponseHeaders().set("ETag", sha1(in));
            send(x, 200, "");
        } else if (path.startsWith("/download/")) {
            download(x, path.substring("/download/".length()));
        } else {
            Map<String, String> q = new HashMap<>();
            Matcher m = FIELD.matcher(new String(in, StandardCharsets.UTF_8));
            while (m.find()) if (!"null".equals(m.group(3))) q.put(unescape(m.group(1)), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
            String out = api(path, q, h, "http://" + h.getFirst("Host"));
            send(x, out == null ? 204 : 200, out == null ? "" : out);
        }
    }

    private synchronized String api(String path, Map<String, String> q, Headers h, String base) throws Err {
        String share = q.get("share_id"), token = h.getFirst("x-share-token");
        if (!path.equals("/v2/share_link/get_share_token")) {
            String[] t = token == null ? null : shareTokens.get(token);
            boolean shareOk = share != null && t != null && t[0].equals(share) && Long.parseLong(t[1]) > System.currentTimeMillis();
            if (share != null && token != null && !shareOk) throw new Err(401, "ShareLink.TokenExpired", "share token expired");
            String auth = h.getFirst("Authorization");
            if (!shareOk && (auth == null || auth.replace("Bearer", "").isBlank())) throw new Err(401, "AccessTokenInvalid", "no access token");
        }
        String drive = q.getOrDefault("drive_id", "");
        switch (path) {
            case "/v2/file/create": {
                long size = Long.parseLong(q.getOrDefault("size", "0"));
                String parent = q.getOrDefault("parent_file_id", "root"), name = q.getOrDefault("name", ""), mode = q.getOrDefault("check_name_mode", "auto_rename");
                // Any parent other than root is refused, so files exist only at the top level of a
                // drive. The cloud service keeps folders that parent_file_id can point to.
                if (!"root".equals(parent)) throw new Err(404, "NotFound.ParentFileId", "no folder " + parent);
                long used = 0;
                for (Entry e : files.values()) used += e.data == null ? 0 : e.data.length;
                if (used + size > quota) throw new Err(400, "QuotaExhausted.Drive", "drive is full");
                Entry e = q.containsKey("file_id") ? file(q.get("file_id"), drive, false) : byName(drive, name);
                if (e != null && !q.containsKey("file_id")) {
                    if (mode.equals("refuse")) throw new Err(409, "AlreadyExist.File", name + " exists");
                    if (!mode.equals("overwrite")) {
                        String stem = name;
                        int dot = stem.lastIndexOf('.');
                        for (int i = 1; byName(drive, name) != null; i++)
                            name = dot > 0 ? stem.substring(0, dot) + "(" + i + ")" + stem.substring(dot) : stem + "(" + i + ")";
                        e = null;
                    }
                }
                if (e == null) {
                    e = new Entry();
                    e.id = UUID.randomUUID().toString().replace("-", "");
                    e.drive = drive;
                    e.parent = parent;
                    e.name = name;
                    files.put(e.id, e);
                }
                String hash = q.get("content_hash");
                for (Entry f : files.values()) {
                    if (hash != null && f.data != null && f.data.length == size && hash.equalsIgnoreCase(f.sha1)) {
                        e.data = f.data;
                        e.sha1 = f.sha1;
                        return json("file_id", e.id, "file_name", e.name, "exist", true);
                    }
                }
                Upload u = new Upload();
                u.file = e;
                u.parts = new byte[Math.max(1, Integer.parseInt(q.getOrDefault("part_count", "1")))][];
                String id = UUID.randomUUID().toString();
                uploads.put(id, u);
                return json("file_id", e.id, "file_name", e.name, "upload_id", id, "exist", false);
            }
            case "/v2/file/get_upload_url": {
                Upload u = upload(q);
                List<String> parts = new ArrayList<>();
                for (int i = 1; i <= u.parts.length; i++)
                    parts.add(json("part_number", i, "upload_url", base + "/upload/" + q.get("upload_id") + "/" + i));
                return json("part_info_list", parts);
            }
            case "/v2/file/complete": {
                Upload u = upload(q);
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (byte[] p : u.parts) {
                    if (p == null) throw new Err(400, "InvalidParameter.Part", "a part is missing");
                    all.writeBytes(p);
                }
                uploads.remove(q.get("upload_id"));
                u.file.data = all.toByteArray();
                u.file.sha1 = sha1(u.file.data);
                return json("file_id", u.file.id, "name", u.file.name, "size", u.file.data.length, "content_hash", u.file.sha1);
            }
            case "/v2/file/get_download_url": {
                Entry e = file(q.get("file_id"), share != null ? null : drive, true);
                long expires = System.currentTimeMillis() / 1000 + Long.parseLong(q.getOrDefault("expire_sec", "900"));
                return json("url", base + "/download/" + e.id + "?expires=" + expires, "size", e.data.length, "expiration", expires);
            }
            case "/v2/file/delete":
                files.remove(file(q.get("file_id"), drive, false).id);
                return null;
            case "/v2/share_link/get_share_token": {
                if (share == null) throw new Err(400, "InvalidParameter", "no share_id");
                String t = UUID.randomUUID().toString();
                shareTokens.put(t, new String[]{share, String.valueOf(System.currentTimeMillis() + 7200_000L)});
                return json("share_token", t, "expires_in", 7200);
            }
            default:
                throw new Err(404, "NotFound.Api", path);
        }
    }

    private Entry file(String id, String drive, boolean complete) throws Err {
        Entry e = id == null ? null : files.get(id);
        if (e == null || (drive != null && !drive.isEmpty() && !drive.equals(e.drive)) || (complete && e.data == null)) throw new Err(404, "NotFound.File", "no file " + id);
        return e;
    }

    private Entry byName(String drive, String name) {
        for (Entry e : files.values()) if (e.drive.equals(drive) && e.name.equals(name)) return e;
        return null;
    }

    private Upload upload(Map<String, String> q) throws Err {
        Upload u = uploads.get(q.getOrDefault("upload_id", ""));
        if (u == null || !u.file.id.equals(q.get("file_id"))) throw new Err(404, "NotFound.Upload", "no upload " + q.get("upload_id"));
        return u;
    }

    private void download(HttpExchange x, String id) throws IOException, Err {
        String query = x.getRequestURI().getQuery();
        long expires = query != null && query.startsWith("expires=") ? Long.parseLong(query.substring(8)) : 0;
        if (System.currentTimeMillis() / 1000 > expires) throw new Err(403, "AccessDenied", "url expired");
        byte[] d;
        synchronized (this) {
            d = file(id, null, true).data;
        }
        long a = 0, b = d.length - 1;
        int status = 200;
        String range = x.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range);
            if (!m.matches()) throw new Err(416, "InvalidRange", range);
            a = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) b = Math.min(b, Long.parseLong(m.group(2)));
            if (a > b) throw new Err(416, "InvalidRange", range);
            status = 206;
            x.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + d.length);
        }
        x.sendResponseHeaders(status, b - a + 1 > 0 ? b - a + 1 : -1);
        x.getResponseBody().write(d, (int) a, (int) (b - a + 1));
        x.close();
    }

    private static void send(HttpExchange x, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(status, b.length > 0 ? b.length : -1);
        x.getResponseBody().write(b);
        x.close();
    }

    /** Builds a JSON object from key/value pairs; a List value holds JSON objects already built. */
    @SuppressWarnings("unchecked")
    private static String json(Object... kv) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            s.append(i > 0 ? "," : "").append(quote((String) kv[i])).append(':');
            s.append(v instanceof String ? quote((String) v) : v instanceof List ? "[" + String.join(",", (List<String>) v) + "]" : String.valueOf(v));
        }
        return s.append('}').toString();
    }

    private static String quote(String v) {
        StringBuilder s = new StringBuilder("\"");
        for (char c : v.toCharArray()) s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return s.append('"').toString();
    }

    private static String unescape(String v) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c != '\\') {
                s.append(c);
                continue;
            }
            c = v.charAt(++i);
            if (c == 'u') {
                s.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16));
                i += 4;
            } else s.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
        }
        return s.toString();
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) s.append(String.format("%02X", b));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
