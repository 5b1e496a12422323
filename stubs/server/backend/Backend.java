// Backend stand-in: one small server on the JDK's com.sun.net.httpserver, http on 127.0.0.1:80 and
// https on 127.0.0.1:443, answering the app's placeholder hosts (stubs/server/hosts). Requests that
// carry a form field req=<json> are answered by the handler of the json's "type"; others by path.
// Every reply is computed from the request's own fields, with state kept in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class Backend {
    /** Answers one request type from its json. */
    public interface Api {
        JSONObject answer(JSONObject req, Exchange exchange) throws Exception;
    }

    /** Answers a request by its path. */
    public interface Route {
        void handle(Exchange exchange) throws Exception;
    }

    private static final Map<String, Api> APIS = new ConcurrentHashMap<String, Api>();
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<String, Route>();
    /** What the backend answered, one line a request: "host path type -> status". */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    private static HttpServer http;
    private static HttpsServer https;

    private Backend() {
    }

    public static void on(String type, Api api) {
        APIS.put(type, api);
    }

    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /** Starts the server once; waits while another process holds the ports. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        ShellApis.register();
        MposApis.register();
        PhotoApis.register();
        PhoneApis.register();
        SalesApis.register();
        long deadline = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
                break;
            } catch (BindException e) {
                if (http != null) {
                    http.stop(0);
                    http = null;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpHandler handler = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(new Exchange(exchange));
            }
        };
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", handler);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    private static SSLContext sslContext() throws Exception {
        String store = System.getProperty("backend.keystore",
                System.getProperty("javax.net.ssl.trustStore", "").replace("truststore.jks", "keystore.jks"));
        KeyStore keyStore = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(store);
        try {
            keyStore.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void dispatch(Exchange exchange) throws IOException {
        String type = "";
        try {
            Route route = ROUTES.get(exchange.path());
            String req = exchange.form().get("req");
            if (req != null && APIS.containsKey(type = new JSONObject(req).optString("type"))) {
                exchange.json(APIS.get(type).answer(new JSONObject(req), exchange));
            } else if (route != null) {
                route.handle(exchange);
            } else {
                exchange.send(404, "text/plain", ("no handler for " + exchange.path() + " " + type).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        LOG.add(exchange.host() + " " + exchange.http.getRequestMethod() + " " + exchange.path()
                + ("".equals(type) ? "" : " " + type) + " -> " + exchange.status);
    }

    /** One request and its reply. */
    public static final class Exchange {
        public final HttpExchange http;
        private byte[] body;
        private Map<String, String> form;
        int status;

        Exchange(HttpExchange http) {
            this.http = http;
        }

        public String host() {
            String host = http.getRequestHeaders().getFirst("Host");
            return host == null ? "" : host.replaceAll(":\\d+$", "");
        }

        public String path() {
            return http.getRequestURI().getPath();
        }

        public String header(String name) {
            return http.getRequestHeaders().getFirst(name);
        }

        public synchronized byte[] body() throws IOException {
            if (body == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = http.getRequestBody();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                body = out.toByteArray();
            }
            return body;
        }

        /** The query's and a url-encoded body's fields. */
        public synchronized Map<String, String> form() throws IOException {
            if (form == null) {
                form = new LinkedHashMap<String, String>();
                parse(http.getRequestURI().getRawQuery());
                String type = header("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parse(new String(body(), StandardCharsets.ISO_8859_1));
                }
            }
            return form;
        }

        private void parse(String encoded) throws IOException {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        public void json(JSONObject reply) throws IOException {
            send(200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }

        public void text(String text) throws IOException {
            send(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** Sends a file's bytes, or the part a "Range: bytes=s-e" header asks for (206). */
        public void sendRange(String contentType, byte[] data) throws IOException {
            Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(header("Range")));
            http.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (!range.matches()) {
                send(200, contentType, data);
                return;
            }
            int start = Integer.parseInt(range.group(1));
            int end = range.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(range.group(2)), data.length - 1);
            if (start > end) {
                http.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(416, contentType, new byte[0]);
                return;
            }
            http.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            send(206, contentType, Arrays.copyOfRange(data, start, end + 1));
        }

        public void send(int code, String contentType, byte[] data) throws IOException {
            status = code;
            if (contentType != null) {
                http.getResponseHeaders().set("Content-Type", contentType);
            }
            boolean head = "HEAD".equals(http.getRequestMethod());
            if (head) {
                http.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            }
            http.sendResponseHeaders(code, head ? -1 : data.length == 0 ? -1 : data.length);
            if (!head) {
                OutputStream out = http.getResponseBody();
                out.write(data);
                out.close();
            }
            http.close();
        }
    }
}
