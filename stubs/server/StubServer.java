/*
 * Stand-in for the app's web services, for local runs and tests only (not the real services).
 * Single file on the JDK's com.sun.net.httpserver; every answer is computed from the catalogue
 * (catalog.txt beside this file, see its header for the format) and from the request.
 *
 *   java stubs/server/StubServer.java [port] [dataFile]      (default port 8099)
 *
 * The app reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so
 * requests arrive with absolute URLs to the fake hosts below; one "/" context routes by path.
 * In-process: StubServer.start(0) / start(0, dataFile), then port(server); recorded posts are in
 * LOGS, FEEDBACK, APP_UPGRADE_QUERIES; HITS counts requests per path; clearRecords() resets them.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import java.util.stream.Collectors;
import java.util.zip.*;

public final class StubServer {
    /** Hosts the app calls; pages, icons, folder images and APKs are given out on WEB. */
    public static final String WEB = "client.travel.example", UPDATES = "client.updates.example";
    public static final Set<String> HOSTS = Set.of("service.example", "client.appstore.example",
            WEB, UPDATES, "api.search.example", "www.travelhub.example");
    /** Bodies posted to /app/log, to .../feedback/advice.jsp and to /app/appupgrade, in order. */
    public static final List<String> LOGS = new CopyOnWriteArrayList<>();
    public static final List<String> FEEDBACK = new CopyOnWriteArrayList<>();
    public static final List<String> APP_UPGRADE_QUERIES = new CopyOnWriteArrayList<>();
    /** Requests seen per path (any host). */
    public static final Map<String, AtomicInteger> HITS = new ConcurrentHashMap<>();
    /** The JS function name pages pass to softRegister; the app calls it with (package, state). */
    public static final String STATE_CALLBACK = "$.app.changeSoftState";

    static volatile Map<String, String> client = Map.of();
    static volatile List<Map<String, String>> apps = List.of(), hots = List.of();
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer s = start(port, args.length > 1 ? Paths.get(args[1]) : defaultDataFile());
        System.out.println("StubServer on 127.0.0.1:" + port(s) + " (" + apps.size() + " apps); use it as the HTTP proxy");
    }

    public static HttpServer start(int port) throws IOException { return start(port, defaultDataFile()); }

    /** Loads the data file and starts on 127.0.0.1:port (0 = any free port); stop with server.stop(0). */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        load(dataFile);
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; }));
        s.start();
        return s;
    }

    public static int port(HttpServer s) { return s.getAddress().getPort(); }

    public static void clearRecords() { LOGS.clear(); FEEDBACK.clear(); APP_UPGRADE_QUERIES.clear(); HITS.clear(); }

    static Path defaultDataFile() {
        String src = System.getProperty("jdk.launcher.sourcefile");   // set by `java File.java`
        if (src != null) return Paths.get(src).toAbsolutePath().resolveSibling("catalog.txt");
        Path p = Paths.get("stubs", "server", "catalog.txt");
        return Files.exists(p) ? p : Paths.get("catalog.txt");
    }

    /** "[section]" starts a record, then key=value lines; '#' lines are comments. */
    public static synchronized void load(Path file) throws IOException {
        Map<String, String> c = new HashMap<>();
        List<Map<String, String>> a = new ArrayList<>(), h = new ArrayList<>();
        Map<String, String> cur = null;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                String sec = line.substring(1, line.indexOf(']'));
                cur = sec.equals("client") ? c : new LinkedHashMap<>();
                if (sec.equals("app")) a.add(cur); else if (sec.equals("hot")) h.add(cur);
            } else if (cur != null && line.indexOf('=') > 0) {
                cur.put(line.substring(0, line.indexOf('=')).strip(), line.substring(line.indexOf('=') + 1).strip());
            }
        }
        client = c; apps = List.copyOf(a); hots = List.copyOf(h); FILES.clear();
    }

    // ---- catalogue look-ups and derived values -------------------------------------------
    public static Map<String, String> app(String pkg) {
        for (Map<String, String> m : apps) if (m.get("package").equals(pkg)) return m;
        throw new IllegalArgumentException("not in catalogue: " + pkg);
    }

    static String v(Map<String, String> m, String k) { return m.getOrDefault(k, ""); }
    static int num(String s, int dflt) { try { return Integer.parseInt(s.strip()); } catch (RuntimeException e) { return dflt; } }

    public static String iconUrl(Map<String, String> a) { return "http://" + WEB + "/files/icon/" + a.get("package") + ".png"; }
    public static String folderBgUrl(Map<String, String> a) { return "http://" + WEB + "/files/folder/" + a.get("folderbg") + ".png"; }
    public static String apkUrl(Map<String, String> a) { return "http://" + WEB + "/files/apk/" + a.get("package") + "_" + a.get("vcode") + ".apk"; }
    public static String pageUrl(Map<String, String> a) { return "http://" + WEB + "/app/detail?pkgName=" + a.get("package"); }
    public static String clientApkUrl() { return "http://" + UPDATES + "/files/client/" + client.get("vcode") + ".apk"; }

    /** The bytes served at a URL path this server gives out, or null. */
    public static byte[] file(String path) {
        return FILES.computeIfAbsent(path, p -> {
            String[] s = p.split("/");    // "", files, kind, name
            if (s.length != 4 || !s[1].equals("files")) return null;
            for (Map<String, String> a : apps) {
                if (s[2].equals("icon") && s[3].equals(a.get("package") + ".png")) return png(p);
                if (s[2].equals("folder") && s[3].equals(a.get("folderbg") + ".png")) return png(p);
                if (s[2].equals("apk") && s[3].equals(a.get("package") + "_" + a.get("vcode") + ".apk")) return apk(p, num(v(a, "size"), 1024));
            }
            if (s[2].equals("client") && s[3].equals(client.get("vcode") + ".apk")) return apk(p, num(v(client, "size"), 1024));
            return null;
        });
    }

    public static String md5Of(String url) { return md5(file(URI.create(url).getPath())); }
    public static String apkMd5(String pkg) { return md5Of(apkUrl(app(pkg))); }

    /** Deterministic pseudo-APK: zip magic, then java.util.Random bytes seeded by the path. */
    static byte[] apk(String seed, int size) {
        byte[] b = new byte[size], magic = {'P', 'K', 3, 4};
        new Random(seed.hashCode()).nextBytes(b);
        System.arraycopy(magic, 0, b, 0, Math.min(4, size));
        return b;
    }

    /** A valid 32x32 RGB PNG: a colour from the seed, with a lighter diagonal band. */
    static byte[] png(String seed) {
        int w = 32, c = seed.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < w; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int k = Math.abs(x - y) < 4 ? 0x60 : 0;
                raw.write(Math.min(255, (c >> 16 & 0xff) + k)); raw.write(Math.min(255, (c >> 8 & 0xff) + k)); raw.write(Math.min(255, (c & 0xff) + k));
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray()); d.finish();
        byte[] buf = new byte[8192]; int n = d.deflate(buf); d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32(); crc.update(t); crc.update(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(12 + data.length).putInt(data.length).put(t).put(data).putInt((int) crc.getValue()).array());
    }

    static String md5(byte[] b) {
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b)); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---- the bridge strings pages hand to `appclient` ------------------------------------
    /** The app URL-decodes these fields (names, folder texts): keep the few special characters safe. */
    static final Set<String> DECODED = Set.of("packagename", "sname", "vname", "versionname", "apptype", "suggest", "searchkey", "folderintro");

    static String esc(String k, String s) {
        return DECODED.contains(k) ? s.replace("%", "%25").replace("+", "%2B").replace("#", "%23").replace("$", "%24") : s;
    }

    /** Keys and values in the order the page sends them; `nameKey` is "vname" (JSON) or "versionname" (commands). */
    static LinkedHashMap<String, String> props(String pkg, String nameKey) {
        Map<String, String> a = app(pkg);
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("packagename", pkg); p.put("versioncode", v(a, "vcode")); p.put("signmd5", apkMd5(pkg));
        p.put("sname", v(a, "name")); p.put(nameKey, v(a, "vname")); p.put("downurl", apkUrl(a));
        p.put("iconurl", iconUrl(a)); p.put("pkgsize", v(a, "size")); p.put("searchkey", v(a, "searchkey"));
        p.put("apptype", v(a, "apptype")); p.put("appscore", v(a, "score")); p.put("folderbg", folderBgUrl(a));
        p.put("suggest", v(a, "suggest")); p.put("foldericon", v(a, "foldericon")); p.put("folderintro", v(a, "folderintro"));
        return p;
    }

    /** The exact JSON text a page passes as the first argument of appclient.softRegister. */
    public static String softRegisterJson(String pkg) {
        StringBuilder sb = new StringBuilder("{");
        props(pkg, "vname").forEach((k, val) -> sb.append(sb.length() > 1 ? "," : "").append(q(k)).append(':').append(q(esc(k, val))));
        return sb.append('}').toString();
    }

    static String appProps(String pkg) {
        return props(pkg, "versionname").entrySet().stream().map(e -> e.getKey() + "=" + esc(e.getKey(), e.getValue())).collect(Collectors.joining("#"));
    }

    public static String downloadCommand(String pkg) { return "appclient:download?" + appProps(pkg); }
    public static String installCommand(String pkg) { return "appclient:install?" + appProps(pkg); }
    public static String openCommand(String pkg) { return "appclient:open?#packagename=" + pkg; }

    public static String downloadAllCommand(Collection<String> pkgs) {
        return "appclient:download_all?" + pkgs.stream().map(StubServer::appProps).collect(Collectors.joining("$"));
    }

    // ---- JSON / HTML writing ------------------------------------------------------------
    /** A JSON string literal (also a safe JS literal inside <script>). */
    public static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray())
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20 || "<>&\u2028\u2029".indexOf(ch) >= 0) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        return sb.append('"').toString();
    }

    static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object val = kv[i + 1];
            sb.append(i > 0 ? "," : "").append(q((String) kv[i])).append(':').append(val instanceof String ? q((String) val) : String.valueOf(val));
        }
        return sb.append('}').toString();
    }

    static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static boolean matches(Map<String, String> a, String key) {
        String k = key.strip().toLowerCase(Locale.ROOT);
        return k.isEmpty() || List.of("name", "package", "searchkey", "keywords", "apptype", "suggest").stream().anyMatch(f -> v(a, f).toLowerCase(Locale.ROOT).contains(k));
    }

    static List<Map<String, String>> find(String key, String types) {
        Set<String> t = new HashSet<>(Arrays.asList(types.split("\\s*,\\s*")));
        t.remove("");
        return apps.stream().filter(a -> matches(a, key) && (t.isEmpty() || t.contains(v(a, "scenic")))).collect(Collectors.toList());
    }

    static String notFound(String key) { return "没有找到与“" + key + "”相关的应用"; }

    /** A page listing apps; its script registers each with the bridge and drives the buttons. */
    static String page(String title, List<Map<String, String>> list, String empty) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(html(title)).append("</title></head><body><h3>").append(html(title)).append("</h3>\n");
        if (list.isEmpty()) b.append("<p>").append(html(empty)).append("</p>\n");
        b.append("<ul>\n");
        List<String> pk = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> a = list.get(i);
            pk.add(a.get("package"));
            b.append("<li><img src=\"").append(html(iconUrl(a))).append("\" width=\"32\" height=\"32\"> <b>").append(html(v(a, "name"))).append("</b> ")
             .append(html(v(a, "vname"))).append(" · ").append(html(v(a, "apptype"))).append(" · ").append(html(v(a, "score"))).append("分 · ")
             .append(num(v(a, "size"), 0) / 1024).append("KB<br>").append(html(v(a, "suggest")))
             .append(" <button id=\"b").append(i).append("\" onclick=\"act(").append(i).append(")\">下载</button></li>\n");
        }
        b.append("</ul>\n");
        if (list.size() > 1) b.append("<button onclick=\"all()\">全部下载</button>\n");
        b.append("<script>\nvar P=[").append(pk.stream().map(StubServer::q).collect(Collectors.joining(",")))
         .append("];\nvar R=[").append(pk.stream().map(p -> q(softRegisterJson(p))).collect(Collectors.joining(",")))
         .append("];\nvar D=[").append(pk.stream().map(p -> q(downloadCommand(p))).collect(Collectors.joining(",")))
         .append("];\nvar I=[").append(pk.stream().map(p -> q(installCommand(p))).collect(Collectors.joining(",")))
         .append("];\nvar O=[").append(pk.stream().map(p -> q(openCommand(p))).collect(Collectors.joining(",")))
         .append("];\nvar A=").append(q(downloadAllCommand(pk))).append(";\n")
         .append("var S={},L={0:'下载',1:'暂停',3:'安装',4:'更新',6:'打开',7:'继续'};\n")
         .append("function btn(p,t){var i=P.indexOf(p);if(i>=0)document.getElementById('b'+i).innerHTML=t;}\n")
         .append("var $={app:{changeSoftState:function(p,s){S[p]=+s;btn(p,L[s]||'下载');},showDownloadProcess:function(p,x){S[p]=1;btn(p,x);}}};\n")
         .append("function act(i){if(!window.appclient)return;var s=S[P[i]];if(s==3)appclient.install_app(I[i]);else if(s==6)appclient.open_app(O[i]);else appclient.download_app(D[i]);}\n")
         .append("function all(){if(window.appclient)appclient.download_all(A);}\n")
         .append("window.onload=function(){if(window.appclient)for(var i=0;i<P.length;i++)appclient.softRegister(R[i],").append(q(STATE_CALLBACK)).append(");};\n")
         .append("</script></body></html>\n");
        return b.toString();
    }

    static String ztlist() {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>专题</title></head><body><h3>专题</h3><ul>\n");
        Map<String, List<Map<String, String>>> folders = apps.stream().collect(Collectors.groupingBy(a -> v(a, "searchkey"), LinkedHashMap::new, Collectors.toList()));
        folders.forEach((k, l) -> b.append("<li><a href=\"").append(html("http://" + WEB + "/app/querySpecialApp?types=&pos=zt&queryKey=" + URLEncoder.encode(k, StandardCharsets.UTF_8)))
                .append("\"><img src=\"").append(html(folderBgUrl(l.get(0)))).append("\" width=\"32\" height=\"32\"> ").append(html(k)).append("</a> ")
                .append(html(v(l.get(0), "folderintro"))).append("（").append(l.size()).append("个应用）</li>\n"));
        return b.append("</ul></body></html>\n").toString();
    }

    // ---- HTTP ---------------------------------------------------------------------------
    static Map<String, String> params(String rawQuery) {
        Map<String, String> m = new HashMap<>();
        if (rawQuery != null) for (String kv : rawQuery.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.putIfAbsent(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static final Pattern OBJ = Pattern.compile("\\{[^{}]*\\}"),
            PKG = Pattern.compile("\"pkgName\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\""), VER = Pattern.compile("\"pkgVerCode\"\\s*:\\s*\"?(-?\\d+)");

    public static String appUpgrade(String body) {
        List<String> out = new ArrayList<>();
        Matcher o = OBJ.matcher(body);
        while (o.find()) {
            Matcher p = PKG.matcher(o.group()), ver = VER.matcher(o.group());
            if (!p.find() || !ver.find()) continue;
            for (Map<String, String> a : apps)
                if (a.get("package").equals(p.group(1)) && num(v(a, "vcode"), 0) > Integer.parseInt(ver.group(1)))
                    out.add(obj("pkgName", a.get("package"), "pkgSize", v(a, "size"), "md5", apkMd5(a.get("package")), "pkgVerCode", v(a, "vcode"), "apk", apkUrl(a)));
        }
        return "{\"needUpgrade\":" + q(String.valueOf(!out.isEmpty())) + ",\"body\":[" + String.join(",", out) + "]}";
    }

    record Reply(int code, String type, byte[] body, String contentRange) {}

    static Reply text(int code, String type, String s) { return new Reply(code, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8), null); }

    static final String JSON = "application/json", HTML = "text/html", TEXT = "text/plain";

    static Reply route(String host, String path, String method, Map<String, String> q, String body, String range) {
        if (!HOSTS.contains(host.toLowerCase(Locale.ROOT))) return text(404, TEXT, "stub: unknown host " + host);
        boolean feedback = path.endsWith("/feedback/advice.jsp");
        if (method.equals("POST") != (path.equals("/app/log") || path.equals("/app/appupgrade") || feedback))
            return text(405, TEXT, "stub: method " + method + " not served for " + path);
        String key = q.getOrDefault("queryKey", ""), k = key.strip().toLowerCase(Locale.ROOT);
        switch (feedback ? "feedback" : path) {
            case "/app/hotspot":
                return text(200, JSON, "[" + hots.stream().limit(Math.max(0, num(q.getOrDefault("queryNum", ""), hots.size()))).map(h -> obj("key", v(h, "key"),
                        "scenicType", num(v(h, "scenicType"), 0), "url", v(h, "url"), "newwin", num(v(h, "newwin"), 0))).collect(Collectors.joining(",")) + "]");
            case "/app/hint": {
                Set<String> words = new LinkedHashSet<>();
                for (Map<String, String> a : apps) { words.add(v(a, "name")); words.add(v(a, "searchkey")); words.addAll(Arrays.asList(v(a, "keywords").split(","))); }
                return text(200, JSON, "[" + words.stream().map(String::strip).filter(w -> !w.isEmpty() && !k.isEmpty() && w.toLowerCase(Locale.ROOT).contains(k))
                        .distinct().limit(10).map(w -> obj("key", w)).collect(Collectors.joining(",")) + "]");
            }
            case "/app/query": {
                List<Map<String, String>> found = find(key, "");
                int type = found.isEmpty() ? 0 : num(v(found.get(0), "scenic"), 0);
                for (Map<String, String> h : hots) if (v(h, "key").equalsIgnoreCase(key.strip())) type = num(v(h, "scenicType"), type);
                return text(200, JSON, "{\"data\":" + obj("appCount", found.size(), "scenicType", type, "altMsg", found.isEmpty() ? notFound(key) : "") + "}");
            }
            case "/app/getAladdinApp":
                return text(200, JSON, "[" + apps.stream().limit(Math.max(0, num(q.getOrDefault("queryNum", ""), apps.size())))
                        .map(a -> obj("pkgName", a.get("package"), "url", pageUrl(a), "icon", iconUrl(a), "md5", md5Of(iconUrl(a)), "appName", v(a, "name")))
                        .collect(Collectors.joining(",")) + "]");
            case "/app/appupgrade":
                APP_UPGRADE_QUERIES.add(body);
                return text(200, JSON, appUpgrade(body));
            case "/app/upgrade": {
                int have = num(q.getOrDefault("pkgVerCode", ""), 0);
                boolean need = num(v(client, "vcode"), 0) > have, force = need && have < num(v(client, "forcebelow"), 0);
                return text(200, JSON, "{\"needUpgrade\":" + q(String.valueOf(need)) + ",\"forceUpgrade\":" + q(String.valueOf(force)) + ",\"apk\":" + obj("url", clientApkUrl(),
                        "upgradeInfo", v(client, "vname") + "：" + v(client, "notes"), "md5", md5Of(clientApkUrl()), "pkgVerCode", v(client, "vcode")) + "}");
            }
            case "/app/log":
                LOGS.add(body);
                return text(200, JSON, obj("status", 0, "bytes", body.getBytes(StandardCharsets.UTF_8).length, "stored", LOGS.size()));
            case "feedback":
                FEEDBACK.add(body);
                return text(200, JSON, obj("status", 0, "id", FEEDBACK.size(), "type", params(body).getOrDefault("type", "")));
            case "/app/querySpecialApp":
                return text(200, HTML, page(key.isBlank() ? "应用" : key, find(key, q.getOrDefault("types", "")), notFound(key)));
            case "/app/ztlist":
                return text(200, HTML, ztlist());
            case "/app/detail": {
                List<Map<String, String>> one = apps.stream().filter(a -> a.get("package").equals(q.get("pkgName"))).collect(Collectors.toList());
                return text(one.isEmpty() ? 404 : 200, HTML, page(one.isEmpty() ? "应用" : v(one.get(0), "name"), one, "没有这个应用"));
            }
            default:
        }
        byte[] f = path.startsWith("/files/") ? file(path) : null;
        if (f == null) return text(404, TEXT, "stub: nothing at " + host + path);
        String type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
        Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range.strip());
        if (!m.matches()) return new Reply(200, type, f, null);             // whole file, or "Range: bytes=N-":
        int from = (int) Math.min(Long.parseLong(m.group(1)), f.length);   // 206 with the rest, 416 past the end
        return from >= f.length ? new Reply(416, TEXT, new byte[0], "bytes */" + f.length)
                : new Reply(206, type, Arrays.copyOfRange(f, from, f.length), "bytes " + from + "-" + (f.length - 1) + "/" + f.length);
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            URI u = ex.getRequestURI();
            String host = u.getHost() != null ? u.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = u.getPath() == null || u.getPath().isEmpty() ? "/" : u.getPath();
            HITS.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Reply r;
            try {
                r = route(host, path, ex.getRequestMethod(), params(u.getRawQuery()), body, ex.getRequestHeaders().getFirst("Range"));
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = text(500, TEXT, "stub: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", r.type());                // Content-Length set, body in one write
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (r.contentRange() != null) ex.getResponseHeaders().set("Content-Range", r.contentRange());
            boolean head = ex.getRequestMethod().equals("HEAD") || r.body().length == 0;
            ex.sendResponseHeaders(r.code(), head ? -1 : r.body().length);
            if (!head) ex.getResponseBody().write(r.body());
        }
    }
}
