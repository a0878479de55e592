/*
 * Stand-in for the app's backend web service (the ASMX-style form posts under
 * /zjgszcg_2019/WtzfWebService/...), which can't be had here. JDK HttpServer only, no dependencies.
 * Run from the project root: java stubs/server/CgServer.java <port> <data dir>
 * and start the app with -Dcg.host=127.0.0.1:<port>. Tests call CgServer.start(port, dir).
 *
 * It answers each service method by the last path segment, computed from the request:
 * genusersig, WT_ISN30 (devices.txt), PositionDownload (positions.txt), the uploads (stored under
 * <data dir>/zjgszcg_2019/QingWuMana/AttachStorage/, the path the app builds for the photo) and
 * the deletes. Every other path is a plain file of the data dir (the APK, images, stored photos).
 * devices.txt and positions.txt are read from the data dir, else from stubs/server/.
 */

package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CgServer {
    static final String STORE = "zjgszcg_2019/QingWuMana/AttachStorage/";
    // upload method -> storage folder; the last two answer in the ReturnInfo/UserArea style
    static final Map<String, String> FOLDERS = Map.of("UploadJYAJ", "JYAJ", "UploadYBAJ", "YBAJ",
            "UploadSSJFK", "FK", "UploadSSJHF", "HF", "UploadWT", "WT", "UploadWTTXD", "WTTX",
            "UploadAdImg", "ADIMG", "NewUpload", "NEW");
    // upload type -> sub folder, as the app builds the photo address
    static final Map<String, String> SUBS = Map.of("jycxPj", "01", "jycxZp", "02", "ybaj_zj", "ajzj", "ybaj_xc", "xcczws");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("CgServer on port " + args[0] + ", data dir " + args[1]);
    }

    public static HttpServer start(int port, File dir) throws IOException {
        Path root = dir.getAbsoluteFile().toPath().normalize();
        Files.createDirectories(root.resolve(STORE));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex, root);
            } catch (Exception e) {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    static void handle(HttpExchange ex, Path root) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = new HashMap<>();
        byte[] file = "POST".equals(ex.getRequestMethod()) ? parse(ex, form) : null;
        if (method.equals("genusersig")) {
            String id = form.getOrDefault("userid", "");
            String sig = id.isEmpty() ? "" : Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(("cg-im:" + id).getBytes(UTF_8)));
            json(ex, list("{\"value\":" + q(sig) + "}"));
        } else if (method.equals("WT_ISN30")) {
            String value = null;
            for (String line : lines(root, "devices.txt")) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 2 && f[0].equalsIgnoreCase(form.getOrDefault("mac", ""))) {
                    value = f[1];
                }
            }
            json(ex, value == null ? "{\"result\":404,\"msg\":\"unknown device\"}" : "{\"result\":200,\"value\":" + value + "}");
        } else if (method.equals("PositionDownload")) {
            String user = form.getOrDefault("UserName", "");
            StringBuilder items = new StringBuilder();
            for (String line : lines(root, "positions.txt")) {
                String[] f = line.split(",", 3);
                if (f.length == 3 && !line.startsWith("#") && (user.isEmpty() || f[2].trim().equals(user))) {
                    items.append(items.length() > 0 ? "," : "").append("{\"x\":" + f[0].trim() + ",\"y\":" + f[1].trim() + ",\"username\":" + q(f[2].trim()) + "}");
                }
            }
            json(ex, list(items.toString()));
        } else if (FOLDERS.containsKey(method)) {
            upload(ex, root, method, form, file);
        } else if (method.equals("DeleteFile") || method.equals("DeleteWttxdFile")) {
            Path target = local(root, URI.create(form.getOrDefault("url", "")).getPath());
            boolean ok = target != null && Files.isRegularFile(target) && Files.deleteIfExists(target);
            json(ex, "{\"result\":" + (ok ? 200 : 404) + "}");
        } else if (method.equals("DelNewFile")) {
            String guid = form.getOrDefault("guid", "");
            List<Path> hits;
            try (Stream<Path> s = Files.walk(root.resolve(STORE))) {
                hits = s.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().replaceFirst("\\..*", "").equals(guid)).collect(Collectors.toList());
            }
            for (Path p : hits) {
                Files.delete(p);
            }
            json(ex, "{\"ReturnInfo\":{\"Code\":\"" + (hits.isEmpty() ? 0 : 1) + "\"}}");
        } else {
            Path target = local(root, path);
            if (target == null || !Files.isRegularFile(target)) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            } else {
                String type = URLConnection.guessContentTypeFromName(target.toString());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(target));
            }
        }
    }

    /**
     * Stores the file as <new guid>.<ext> under STORE/<folder>/<record>/<sub>/. A ybaj upload without
     * a record guid opens a new record; its case number is derived from the record guid.
     */
    static void upload(HttpExchange ex, Path root, String method, Map<String, String> form, byte[] file) throws IOException {
        boolean newStyle = method.equals("UploadAdImg") || method.equals("NewUpload");
        String record = form.getOrDefault("recordGuid", "");
        if (record.isEmpty() && method.equals("UploadYBAJ")) {
            record = UUID.randomUUID().toString();
        }
        String id = UUID.randomUUID().toString();
        String orig = form.getOrDefault("file", "");
        String name = id + (orig.contains(".") ? orig.substring(orig.lastIndexOf('.')) : "");
        String sub = SUBS.get(form.getOrDefault("type", ""));
        String rel = STORE + FOLDERS.get(method) + "/" + record + "/" + (sub == null ? "" : sub + "/") + name;
        Path target = local(root, rel);
        if (file == null || target == null) {
            json(ex, newStyle ? "{\"ReturnInfo\":{\"Code\":\"0\"}}" : "{\"result\":400,\"msg\":\"no file\"}");
            return;
        }
        Files.createDirectories(target.getParent());
        Files.write(target, file);
        if (newStyle) {
            String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + root.relativize(target).toString().replace(File.separatorChar, '/');
            json(ex, list("{\"AttachGuid\":" + q(id) + ",\"AttachUrl\":" + q(url) + "}"));
        } else {
            String ajbh = method.equals("UploadYBAJ") ? ",\"sl_ajbh\":" + q(String.format("SL%06d", Math.floorMod(record.hashCode(), 1000000))) : "";
            json(ex, "{\"result\":200,\"data\":{\"filename\":" + q(name) + ",\"picName\":" + q(name) + ",\"ajGuid\":" + q(record) + ajbh + "}}");
        }
    }

    /**
     * Fills form from a urlencoded or multipart body and returns the bytes of the file part (its
     * original name goes to form under the part's name), or null.
     */
    static byte[] parse(HttpExchange ex, Map<String, String> form) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] raw = ex.getRequestBody().readAllBytes();
        byte[] file = null;
        if (!type.startsWith("multipart/")) {
            for (String pair : new String(raw, UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
            return null;
        }
        Pattern disposition = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
        for (String part : new String(raw, ISO_8859_1).split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher m = disposition.matcher(end < 0 ? "" : part.substring(0, end));
            if (!m.find()) {
                continue;
            }
            byte[] value = part.substring(end + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (m.group(3) != null) {
                form.put(m.group(1), m.group(3));
                file = value;
            } else {
                form.put(m.group(1), new String(value, UTF_8));
            }
        }
        return file;
    }

    static List<String> lines(Path root, String name) throws IOException {
        Path p = root.resolve(name);
        return Files.readAllLines(Files.exists(p) ? p : Path.of("stubs", "server", name), UTF_8);
    }

    /** The file under root for a URL path, or null when it points outside root. */
    static Path local(Path root, String path) {
        Path p = root.resolve(path.replaceFirst("^/+", "")).normalize();
        return p.startsWith(root) ? p : null;
    }

    static String list(String items) {
        return "{\"ReturnInfo\":{\"Code\":\"1\"},\"UserArea\":{\"jsonList\":[" + items + "]}}";
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void json(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
