// Stand-in for the app's servers (update check, online logos, content downloads, payment service and
// support chat). It answers from the files under <dataDir>, never takes a payment and holds no user plans.
// Usage: java standin.StandInServer <dataDir> <workDir>; <workDir> holds server.p12 (made by make-certs.sh)
// and the zips it builds on request; a test may put there update.properties (a newer release) and "down" (the
// server stops listening while it exists). Listens on 127.0.0.1:443 (https), and on 127.0.0.1:80 (http), which
// answers every request with 404, as the app asks for nothing over plain http.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final char[] STORE_PASS = "changeit".toCharArray();
    // the password ExtractDataActivity opens the packs with
    static final char[] ZIP_PASS = "<zip-password>".toCharArray();
    static final String HTML = "text/html; charset=utf-8", JSON = "application/json; charset=utf-8", ZIP = "application/zip";
    // packs are sent at about 512 KB/s, a mobile link's pace, so that a download shows progress and can be cancelled
    static final int PACK_CHUNK = 16 * 1024, PACK_CHUNK_MS = 31;

    static File data, work;
    // discount codes count their validity from the server's start
    static final long started = System.currentTimeMillis() / 1000;

    static class Reply {
        int code;
        String type;
        byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    public static void main(String[] args) throws Exception {
        data = new File(args[0]);
        work = new File(args[1]);
        work.mkdirs();
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(work, "server.p12"))) {
            ks.load(in, STORE_PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // The server is down (listens on nothing) while <workDir>/down exists, for the app's "server down" paths.
        File down = new File(work, "down");
        down.delete(); // left by an interrupted test
        HttpServer http = null, https = null;
        for (;; Thread.sleep(100)) {
            if (http == null && !down.exists()) {
                http = listen(HttpServer.create(new InetSocketAddress(lo, 80), 0), false);
                HttpsServer tls = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
                tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https = listen(tls, true);
                System.out.println("stand-in server on 127.0.0.1:80 and :443, data " + data.getAbsolutePath());
            } else if (http != null && down.exists()) {
                http.stop(0);
                https.stop(0);
                http = https = null;
                System.out.println("stand-in server down");
            }
        }
    }

    static HttpServer listen(HttpServer server, boolean tls) {
        server.createContext("/", ex -> handle(ex, tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static void handle(HttpExchange ex, boolean tls) {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Reply r;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String route = (tls ? "https " : "http ") + host + " " + method + " " + path;
            if (route.equals("https api.logoapp.example GET /app_api.php") && q.containsKey("chkUpdate"))
                r = chkUpdate(q);
            else if (route.equals("https api.logos.example GET /logomaker_api.php") && q.containsKey("getMakedLogos"))
                r = makedLogos();
            else if (route.startsWith("https api.logos.example GET /makedlogos/"))
                r = makedLogo(path.substring("/makedlogos/".length()));
            else if (route.startsWith("https dl.logoapp.example GET /logomaker/"))
                r = pack(path.substring("/logomaker/".length()));
            else if (route.equals("https support.logoapp.example GET /"))
                r = page("support/index.html");
            else if (route.equals("https support.payments.example GET /api/login"))
                r = page("payments/login.html");
            else if (route.equals("https support.payments.example POST /api/get_plans"))
                r = getPlans(body(ex));
            else if (route.equals("https support.payments.example POST /api/discount_validation"))
                r = discountValidation(body(ex));
            else if (route.equals("https support.payments.example POST /api/user_plans"))
                r = userPlans();
            else if (route.equals("https support.payments.example GET /payment"))
                r = page("payments/payment.html");
            else
                r = text(404, "not found");
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
            r = text(400, "bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            r = text(500, "error: " + e);
        }
        System.out.println(method + " " + (tls ? "https://" : "http://") + host + ex.getRequestURI() + " -> " + r.code);
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                for (int off = 0; off < r.body.length; off += PACK_CHUNK) {
                    out.write(r.body, off, Math.min(PACK_CHUNK, r.body.length - off));
                    if (r.type.equals(ZIP)) {
                        out.flush();
                        Thread.sleep(PACK_CHUNK_MS);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    // ErrorActivity: {"showTxt", "txt"}, the text naming the newer version when appvrs is older. The latest
    // release is read from <workDir>/update.properties when present (a newer release), else from the data.
    static Reply chkUpdate(Map<String, String> q) throws Exception {
        Properties p = new Properties();
        File release = new File(work, "update.properties");
        try (Reader in = new InputStreamReader(new FileInputStream(release.exists() ? release : new File(data, "update.properties")), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        int latest = Integer.parseInt(p.getProperty("versionCode").trim());
        boolean show = p.getProperty("package").trim().equals(q.get("pkg"))
                && Integer.parseInt(String.valueOf(q.get("appvrs")).trim()) < latest;
        JsonObject o = new JsonObject();
        o.addProperty("showTxt", show);
        o.addProperty("txt", show ? "نسخه جدید " + p.getProperty("versionName").trim() + " منتشر شد، برای به‌روزرسانی بزنید." : "");
        return json(o);
    }

    // OnlineMakedLogoActivity: {"imgs": [urls of the PNGs in makedlogos/], "msg": html}
    static Reply makedLogos() throws Exception {
        JsonArray imgs = new JsonArray();
        for (String n : makedLogoNames())
            imgs.add("https://api.logos.example/makedlogos/" + n);
        JsonObject o = new JsonObject();
        o.add("imgs", imgs);
        o.addProperty("msg", read("makedlogos/msg.html"));
        return json(o);
    }

    static Reply makedLogo(String name) throws Exception {
        if (!makedLogoNames().contains(name)) return text(404, "not found");
        return new Reply(200, "image/png", Files.readAllBytes(new File(data, "makedlogos/" + name).toPath()));
    }

    static List<String> makedLogoNames() {
        String[] names = new File(data, "makedlogos").list((d, n) -> n.endsWith(".png"));
        List<String> l = new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
        l.sort(null);
        return l;
    }

    // ExtractDataActivity: <type>/<name>.zip, zipped now with its entries relative to the app's download folder
    static Reply pack(String rest) throws Exception {
        String[] parts = rest.split("/");
        if (parts.length != 2 || !parts[1].endsWith(".zip")) return text(404, "not found");
        String type = parts[0], name = parts[1].substring(0, parts[1].length() - 4);
        Map<String, File> entries = new HashMap<>();
        if (type.equals("sticker_v2") || type.equals("logos_v2")) {
            String folder = type.equals("sticker_v2") ? "stickers_v2" : "logos_v2";
            File dir = new File(data, "packs/" + folder);
            if (!has(dir, name)) return text(404, "no such pack");
            Path root = new File(dir, name).toPath();
            try (Stream<Path> s = Files.walk(root)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList()))
                    entries.put(folder + "/" + name + "/" + root.relativize(f).toString().replace(File.separatorChar, '/'), f.toFile());
            }
        } else if (type.equals("fonts")) {
            // fonts are not kept in the data: each pack names the machine's fonts to copy under the app's names
            File dir = new File(data, "packs/fonts");
            if (!has(dir, name + ".properties")) return text(404, "no such pack");
            Properties p = new Properties();
            try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, name + ".properties")), StandardCharsets.UTF_8)) {
                p.load(in);
            }
            for (String e : p.stringPropertyNames())
                entries.put(e, new File(p.getProperty(e).trim()));
        } else
            return text(404, "no such pack type");

        File zip = File.createTempFile("pack-", ".zip", work);
        zip.delete();
        try (ZipFile z = new ZipFile(zip, ZIP_PASS)) {
            for (String e : new TreeSet<>(entries.keySet())) {
                ZipParameters zp = new ZipParameters();
                zp.setEncryptFiles(true);
                zp.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                zp.setFileNameInZip(e);
                z.addFile(entries.get(e), zp);
            }
        }
        byte[] b = Files.readAllBytes(zip.toPath());
        zip.delete();
        return new Reply(200, ZIP, b);
    }

    // a name is looked up among the folder's entries, so it cannot point elsewhere
    static boolean has(File dir, String name) {
        String[] names = dir.list();
        return names != null && Arrays.asList(names).contains(name);
    }

    // UpgradePlansActivity.getPlans: the package's plans, each with its discount computed from discounts.json
    static Reply getPlans(JsonObject req) throws Exception {
        String pkg = str(req, "pkg_name");
        JsonArray plans = new JsonArray();
        for (JsonElement e : readJson("payments/plans.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (!p.get("p_pkg_name").getAsString().equals(pkg)) continue;
            JsonElement code = p.remove("discount_code");
            if (code != null) p.add("discount", discount(code.getAsString(), p.get("p_sku").getAsString()));
            plans.add(p);
        }
        JsonObject o = new JsonObject();
        if (plans.size() == 0) {
            o.addProperty("is_success", 0);
            o.addProperty("message", "برای این برنامه طرحی تعریف نشده است.");
        } else {
            o.addProperty("is_success", 1);
            o.addProperty("online_desc", read("payments/online_desc.html"));
            o.add("entity", plans);
        }
        return json(o);
    }

    // UpgradePlansActivity.onDiscountChk: the held code for that sku, or a message
    static Reply discountValidation(JsonObject req) throws Exception {
        JsonObject d = discount(str(req, "discount_ch"), str(req, "sku"));
        JsonObject o = new JsonObject();
        if (d == null) {
            o.addProperty("is_success", 0);
            o.addProperty("message", "کد تخفیف معتبر نیست.");
        } else {
            o.addProperty("is_success", 1);
            o.add("entity", d);
        }
        return json(o);
    }

    // the code as obj_discount, valid from the server's start for valid_days; null when not held for sku
    static JsonObject discount(String code, String sku) throws Exception {
        for (JsonElement e : readJson("payments/discounts.json").getAsJsonArray()) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            JsonArray skus = d.remove("skus").getAsJsonArray();
            if (!d.get("d_discount_ch").getAsString().equals(code) || !skus.contains(new JsonPrimitive(sku)))
                continue;
            long days = d.remove("valid_days").getAsLong();
            d.addProperty("d_start_time", String.valueOf(started));
            d.addProperty("d_end_time", String.valueOf(started + days * 86400));
            d.addProperty("d_active", 1);
            return d;
        }
        return null;
    }

    // UserPlans.get: the billing stand-in sells nothing, so no token holds a plan
    static Reply userPlans() {
        JsonObject o = new JsonObject();
        o.addProperty("is_success", 1);
        o.add("entity", new JsonArray());
        return json(o);
    }

    static JsonObject body(HttpExchange ex) throws Exception {
        try (Reader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement e = JsonParser.parseReader(in);
            if (!e.isJsonObject()) throw new IllegalArgumentException("JSON object expected");
            return e.getAsJsonObject();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        return q;
    }

    static String read(String file) throws Exception {
        return new String(Files.readAllBytes(new File(data, file).toPath()), StandardCharsets.UTF_8);
    }

    // the data's JSON files start with a comment, which Gson's lenient parser skips
    static JsonElement readJson(String file) throws Exception {
        return JsonParser.parseString(read(file));
    }

    static Reply page(String file) throws Exception {
        return new Reply(200, HTML, read(file).getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(JsonObject o) {
        return new Reply(200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }
}
