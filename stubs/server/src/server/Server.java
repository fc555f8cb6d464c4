// Replacement server for the app (not part of the app build): loopback HTTP for /api/{method}, /files/, /share and /ext/{host}/ (the *.example addresses).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Answers every request from a cached thread pool, so handlers can run at once on several threads;
 * the socket is bound to the loopback address, so it accepts only connections from the same
 * machine.
 */
public class Server {
    private final HttpServer http;
    final Store store;
    private final Api api;

    /**
     * The store is built first because the Api takes it. Backlog 0 makes HttpServer use the system
     * default. All five contexts are registered before start(), so no request reaches an unrouted
     * path.
     */
    private Server(int port, File dataDir, File seeds) throws IOException {
        store = new Store(dataDir, seeds);
        api = new Api(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/api/", this::onApi);
        http.createContext("/files/", this::onFile);
        http.createContext("/share", this::onShare);
        http.createContext("/ext/", this::onExt);
        http.createContext("/pc/", this::onPc);
        http.start();
    }

    /** Starts on the port (0 = a free one), keeping state under dataDir; seed data from system property banana.seeds or stubs/server/data. */
    public static Server start(int port, File dataDir) throws IOException {
        // The default seed path is relative to the working directory, so the server must be
        // started from the folder that holds stubs/.
        return new Server(port, dataDir, new File(System.getProperty("banana.seeds", "stubs/server/data")));
    }

    /**
     * Reads the bound address back, so a server started on port 0 reports the port the system
     * picked.
     */
    public int port() {
        return http.getAddress().getPort();
    }

    /** One collection of the state, live: tests stand in with it for what no call of the app does (a payment service marking an order paid). */
    public JsonObject state(String name) {
        return store.col(name);
    }

    public void stop() {
        // Delay 0 closes the listener at once, without waiting for exchanges still in progress.
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // Port 8765 matches the default that Misc.baseUrl uses. A first argument that is not a
        // number throws NumberFormatException before anything starts.
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, new File(args.length > 1 ? args[1] : "target/server-state"));
        System.out.println("banana server on http://127.0.0.1:" + s.port() + " (data in " + s.store.dir + ")");
    }

    /**
     * Any exception, including a body that is not a JSON object, becomes a 500 whose text is the
     * exception's toString.
     */
    private void onApi(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Api.Req r = new Api.Req();
            // The method is the rest of the path: /api/login gives "login".
            r.method = ex.getRequestURI().getPath().substring("/api/".length());
            r.channel = header(ex, "X-Channel");
            r.install = header(ex, "X-Install");
            r.userId = header(ex, "X-User-Id");
            r.deviceId = header(ex, "X-Device-Id");
            // The Host header the client sent, so any URL the Api builds from base points back to
            // the address the client used.
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            // An empty or whitespace-only body becomes an empty object rather than a parse error.
            r.body = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            Object reply = api.call(r);
            // A String reply is sent as it is; any other reply is serialized with Store.GSON.
            send(ex, 200, "application/json; charset=utf-8", (reply instanceof String ? (String) reply : Store.GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** GET a stored file (catalogue audio is made on first request); PUT stores one and answers its URL. */
    private void onFile(HttpExchange ex) throws IOException {
        // Decoding happens before the ".." check, so an encoded %2e%2e is refused as well.
        // URLDecoder also turns '+' into a space, so /files/a+b.mp3 names "a b.mp3".
        String path = URLDecoder.decode(ex.getRequestURI().getPath().substring("/files/".length()), "UTF-8");
        File f = store.file(path);
        if (path.contains("..")) {
            send(ex, 403, "text/plain", new byte[0]);
        } else if ("PUT".equals(ex.getRequestMethod())) {
            // A PUT creates the missing folders and overwrites any file already at the path. The
            // URL it answers repeats the decoded path without encoding it again.
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), ex.getRequestBody().readAllBytes());
            send(ex, 200, "application/json", ("{\"url\":\"http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + path + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (f.isFile() || api.make(path, f)) {
            send(ex, 200, path.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream", Files.readAllBytes(f.toPath()));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** The page a share link opens: the work's title and its audio. */
    private void onShare(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getQuery();
        // The greedy ".*" makes the regex capture the digits after the last "id=", so "id=3&xid=9"
        // gives "9". A query with no match is left whole and passed to api.work as it is.
        JsonObject w = q == null ? null : api.work(q.replaceAll(".*id=(\\d+).*", "$1"));
        if (w == null) {
            send(ex, 404, "text/plain", "作品不存在".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = "<html><head><meta charset=\"utf-8\"><title>" + Api.s(w, "title") + "</title></head><body><h3>" + Api.s(w, "title")
                + "</h3><p>" + Api.s(w, "anchorname") + "</p><audio controls src=\"" + Api.s(w, "mp3url") + "\"></audio></body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The *.example addresses: ad conversion events are logged; pages and images come from the seed folder ext/ (a folder's page is its index.html). */
    private void onExt(HttpExchange ex) throws IOException {
        // The path keeps the host as its first segment: /ext/ads.example/conv gives
        // "ads.example/conv".
        String path = ex.getRequestURI().getPath().substring("/ext/".length());
        if ("POST".equals(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            send(ex, 200, "application/json", Store.GSON.toJson(api.adEvent(path, body)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        File f = new File(store.seeds, "ext/" + path);
        // A folder request such as /ext/site.example/ is served from site.example/index.html.
        if (f.isDirectory()) f = new File(f, "index.html");
        if (path.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            // The HTML type is chosen from the resolved file's name, so a folder's index page is
            // served as HTML, while PNG is chosen from the request path.
            send(ex, 200, f.getName().endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
    }

    /** The computer's pick-up page /pc/{code}: the app reports ?userid=&url= after scanning its QR code; the page then reads the url. */
    private void onPc(HttpExchange ex) throws IOException {
        String code = ex.getRequestURI().getPath().substring("/pc/".length());
        String q = ex.getRequestURI().getRawQuery();
        JsonObject o = new JsonObject();
        // Locking on the store makes the read, update and save of "pc" one step for threads that
        // also lock on the store.
        synchronized (store) {
            JsonObject pc = store.col("pc");
            // Only a request carrying url= records anything; a plain poll just reads. Values are
            // decoded but keys are not, pairs without '=' are skipped, and a later report for the
            // same code replaces the earlier one.
            if (q != null && q.contains("url=")) {
                JsonObject e = new JsonObject();
                for (String kv : q.split("&")) {
                    String[] p = kv.split("=", 2);
                    if (p.length == 2) e.addProperty(p[0], URLDecoder.decode(p[1], "UTF-8"));
                }
                pc.add(code, e);
                store.save("pc");
            }
            // The reply is {"code":1,"url":…} once the code has a report, else {"code":0}.
            o.addProperty("code", pc.has(code) ? 1 : 0);
            if (pc.has(code)) o.addProperty("url", Api.s(pc.getAsJsonObject(code), "url"));
        }
        send(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        // A missing header becomes "", so the Api never receives null for these fields.
        return v == null ? "" : v;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange there is no body, whereas 0 would mean chunked
        // encoding; an empty body therefore never opens the response stream, and close() ends the
        // exchange in both cases.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
        ex.close();
    }
}
