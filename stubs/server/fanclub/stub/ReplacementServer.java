/*
 * Runs a local HTTP server on the loopback address whose routes come from area modules loaded by
 * reflection: a module missing from the classpath is skipped, while one whose register fails stops
 * start. Each request becomes a Request, is logged, then dispatched: an action keyed by path and
 * "at" parameter first, then the exact method and path, then a "*" route for the path, then the
 * longest matching prefix route. No match or a null Reply gives 404, and anything thrown gives
 * 500. Area Stores are created lazily and cached. startForTest copies the data, except .tmp files,
 * into a temp directory, so saves land in the copy.
 */
package fanclub.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * The replacement web service the app talks to in tests: a plain HTTP server on 127.0.0.1 whose data is a
 * directory of JSON files (one per area). Area modules ({@code fanclub.stub.<Area>Api.register(server)}) add routes.
 */
public final class ReplacementServer {
    private static final String[] MODULES = {"ShellApi", "ContentApi", "MemberApi", "BlogApi", "ShopApi", "SdkApi"};

    private final Path dataDir;
    private final Map<String, Store> stores = new LinkedHashMap<>();
    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final List<Object[]> prefixes = new ArrayList<>();
    private final Map<String, Handler> actions = new LinkedHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private ExecutorService pool;

    private ReplacementServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the JSON files of {@code dataDir}. */
    public static ReplacementServer start(int port, Path dataDir) throws IOException {
        ReplacementServer s = new ReplacementServer(dataDir);
        for (String m : MODULES) {
            Class<?> c;
            try {
                c = Class.forName("fanclub.stub." + m);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                c.getMethod("register", ReplacementServer.class).invoke(null, s);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register " + m, e.getCause() != null ? e.getCause() : e);
            }
        }
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    /** Starts on a free port with a temporary copy of stubs/server/data (or -Dstub.data). */
    public static ReplacementServer startForTest() throws IOException {
        Path src = Paths.get(System.getProperty("stub.data", "stubs/server/data"));
        if (!Files.isDirectory(src) && Files.isDirectory(Paths.get("/work/main/stubs/server/data"))) src = Paths.get("/work/main/stubs/server/data");
        Path tmp = Files.createTempDirectory("stub-data");
        if (Files.isDirectory(src)) copyTree(src, tmp);
        return start(0, tmp);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("stub.port", 8618);
        ReplacementServer s = start(port, Paths.get(System.getProperty("stub.data", "stubs/server/data")));
        System.out.println("replacement server on " + s.base() + " (data " + s.dataDir.toAbsolutePath() + ")");
    }

    public int port() { return http.getAddress().getPort(); }

    public String base() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    /** One line per request so far: "METHOD /path?query body". */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The data directory (JSON files; static files under files/). */
    public Path dataDir() { return dataDir; }

    /** The area's data (data/<area>.json). */
    public synchronized Store data(String area) {
        return stores.computeIfAbsent(area, a -> new Store(dataDir.resolve(a + ".json")));
    }

    /** Exact path; method "GET", "POST" or "*". */
    public synchronized void route(String method, String path, Handler h) {
        if (exact.put(method.toUpperCase() + " " + path, h) != null) System.err.println("stub: route " + method + " " + path + " registered twice; the later wins");
    }

    /** Every path starting with {@code prefix}; the longest matching prefix wins. */
    public synchronized void routePrefix(String method, String prefix, Handler h) {
        prefixes.add(new Object[]{method.toUpperCase(), prefix, h});
        prefixes.sort((a, b) -> ((String) b[1]).length() - ((String) a[1]).length());
    }

    /** {@code path?at=xxx} (or a form/JSON field at=xxx), any method. */
    public synchronized void action(String path, String at, Handler h) {
        if (actions.put(path + "?at=" + at, h) != null) System.err.println("stub: action " + path + "?at=" + at + " registered twice; the later wins");
    }

    /** Serves the files under dataDir/files/ for every path under {@code prefix} (path mapped as is). */
    public void files(String prefix) {
        routePrefix("GET", prefix, r -> {
            Path f = dataDir.resolve("files").resolve(r.path().substring(1)).normalize();
            if (!f.startsWith(dataDir.resolve("files").normalize()) || !Files.isRegularFile(f)) return Reply.status(404, "no file " + r.path());
            String n = f.getFileName().toString().toLowerCase();
            String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".gif") ? "image/gif"
                    : n.endsWith(".html") || n.endsWith(".htm") ? "text/html; charset=utf-8" : n.endsWith(".json") ? "application/json" : n.endsWith(".txt") ? "text/plain; charset=utf-8"
                    : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
            return Reply.bytes(Files.readAllBytes(f), type);
        });
    }

    private synchronized Handler find(Request r) {
        String at = r.param("at");
        if (at != null) {
            Handler h = actions.get(r.path() + "?at=" + at);
            if (h != null) return h;
        }
        Handler h = exact.get(r.method() + " " + r.path());
        if (h == null) h = exact.get("* " + r.path());
        if (h != null) return h;
        for (Object[] p : prefixes) {
            if ((p[0].equals("*") || p[0].equals(r.method())) && r.path().startsWith((String) p[1])) return (Handler) p[2];
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = new Request(ex);
            log.add(r.logLine());
            Handler h = find(r);
            reply = h == null ? Reply.status(404, "no route for " + r.method() + " " + r.path() + (r.param("at") != null ? " at=" + r.param("at") : "")) : h.handle(r);
            if (reply == null) reply = Reply.status(404, "not found");
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.status(500, String.valueOf(t));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType == null ? "application/octet-stream" : reply.contentType);
            for (String[] h : reply.headers) ex.getResponseHeaders().add(h[0], h[1]);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.code, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            ex.close();
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else if (!p.getFileName().toString().endsWith(".tmp")) Files.copy(p, t);
            }
        }
    }
}
