// Stands in for the app's remote server: a small in-process HTTP server answering the form API.
package cmtserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * One handler for every path: POSTed (or GET) form fields, or a multipart form's parts, are read,
 * "method" picks a registered {@link MethodHandler}, and its answer is written as JSON with HTTP 200.
 * A GET without a method serves a file registered with {@link #putFile}. Start with {@link #start(int)}.
 */
public class CmtServer {

    static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static final String APK_PATH = "/app/cmt.apk";
    public static final String LOGO_PATH = "/app/logo.png";

    private final HttpServer mHttp;
    private final ExecutorService mExecutor;
    private final ServerState mState;
    private final Map<String, MethodHandler> mMethods = new HashMap<String, MethodHandler>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    private final List<String> mCalls = new ArrayList<String>();

    private CmtServer(int port) throws IOException {
        mState = ServerState.fromSeed();
        // One line per area class.
        StartMethods.register(mMethods);
        AccountMethods.register(mMethods);
        TaskMethods.register(mMethods);
        EventMethods.register(mMethods);
        MessageMethods.register(mMethods);
        DiscoverMethods.register(mMethods);
        CreateTaskMethods.register(mMethods);
        byte[] apk = new byte[4096];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + 7);
        }
        putFile(APK_PATH, apk);
        putFile(LOGO_PATH, logoPng());
        DiscoverMethods.putPages(this);
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "cmtserver");
                t.setDaemon(true);
                return t;
            }
        });
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        mHttp.start();
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static CmtServer start(int port) {
        try {
            return new CmtServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start cmtserver on port " + port, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    public ServerState state() {
        return mState;
    }

    /** Serves bytes on GET of this path (e.g. the APK download). */
    public void putFile(String path, byte[] bytes) {
        mFiles.put(path, bytes);
    }

    /** The methods called so far, in order. */
    public List<String> calls() {
        synchronized (mCalls) {
            return new ArrayList<String>(mCalls);
        }
    }

    public byte[] file(String path) {
        return mFiles.get(path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new LinkedHashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
        }
        String method = form.get("method");
        if (method == null && !"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            byte[] bytes = mFiles.get(path);
            if (bytes == null) {
                send(exchange, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".html")
                        ? "text/html; charset=utf-8" : "application/vnd.android.package-archive", bytes);
            }
            return;
        }
        Object answer;
        synchronized (mCalls) {
            mCalls.add(method);
        }
        MethodHandler handler = mMethods.get(method);
        if (handler == null) {
            System.err.println("cmtserver: unknown method " + method + " on " + path);
            answer = Reply.fail(404, "unknown method " + method);
        } else {
            try {
                synchronized (mState) {
                    answer = handler.handle(new Request(this, form, files));
                }
            } catch (Reply.Failure f) {
                answer = Reply.fail(f.code, f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                answer = Reply.fail(500, String.valueOf(e));
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(answer));
    }

    private static void parseForm(String encoded, Map<String, String> form) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** A multipart form: text parts go to form as sent, file parts (with a filename) to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form,
            Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** A small square logo (orange with a white band), drawn at start. */
    private static byte[] logoPng() throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, y > 40 && y < 56 ? 0xffffff : 0xf08c1e);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of an object's JSON, used as the version stamp of config answers. */
    public static String md5Of(Object value) {
        try {
            return md5(MAPPER.writeValueAsString(value));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        CmtServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
        Thread.currentThread().join();
    }
}
