/*
 * Stand-in for the app's HTTP backends (the real servers can't be reached here). A JDK HttpServer on
 * 127.0.0.1:80 and HttpsServer on 127.0.0.1:443 answer every host that the app names (the JVM's hosts file
 * points those names at 127.0.0.1). Each area of the app registers its endpoints in its own class (InstituteApi,
 * GroupApi, ...); the answers come from the data files in data/ and from what the app has sent (Store).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One endpoint: answers a request whose method and path match. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private ExecutorService pool;
    public final Store store = new Store();
    /** The mail server's stand-in (started by startDefault). */
    public final Mailbox mailbox = new Mailbox();
    /** "METHOD host path" of every request served, newest last. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public StubServer() {
        // First: its paths are whole root paths of https://backend.example/ (e.g. /phone_number), which the
        // other areas' prefixed routes (any-prefix + phone_number) would otherwise answer.
        VerifyApi.register(this);
        InstituteApi.register(this);
        GroupApi.register(this);
        InvoiceApi.register(this);
        ShapeApi.register(this);
        MarryApi.register(this);
        VerifyMainApi.register(this);
    }

    /**
     * Adds an endpoint. {@code method} is GET, POST, PUT, PATCH, DELETE or * for any; {@code pathRegex} must match the
     * whole path (without the query), on any host; its groups are Request.group(n).
     */
    public StubServer route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
        return this;
    }

    /**
     * Puts an endpoint before all others until the returned handle is closed: a test's way to make the backend
     * fail or answer otherwise for a while.
     */
    public AutoCloseable override(String method, String pathRegex, Handler handler) {
        Route route = new Route(method, Pattern.compile(pathRegex), handler);
        routes.add(0, route);
        return () -> routes.remove(route);
    }

    /** Starts on 127.0.0.1; httpsPort 0 leaves https out; keystore is the PKCS12 key pair for https. */
    public static StubServer start(int httpPort, int httpsPort, String keystore) throws Exception {
        StubServer server = new StubServer();
        server.pool = Executors.newCachedThreadPool();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", exchange -> server.serve(exchange, false));
        server.servers.add(http);
        if (httpsPort > 0) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
            https.createContext("/", exchange -> server.serve(exchange, true));
            server.servers.add(https);
        }
        for (HttpServer s : server.servers) {
            s.setExecutor(server.pool);
            s.start();
        }
        return server;
    }

    /**
     * Starts with the ports and key pair of the system properties standin.http.port (80), standin.https.port (443),
     * standin.keystore, and the mail server's stand-in on standin.smtp.port (25).
     */
    public static StubServer startDefault() throws Exception {
        StubServer server = start(Integer.getInteger("standin.http.port", 80), Integer.getInteger("standin.https.port", 443),
                System.getProperty("standin.keystore"));
        server.mailbox.start(Integer.getInteger("standin.smtp.port", 25));
        return server;
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    private void serve(HttpExchange exchange, boolean tls) throws IOException {
        Request request;
        try (InputStream in = exchange.getRequestBody()) {
            request = new Request(exchange, tls, in.readAllBytes());
        }
        requests.add(request.method + " " + request.host + " " + request.path);
        Reply reply = null;
        try {
            for (Route route : routes) {
                if (!route.method.equals("*") && !route.method.equalsIgnoreCase(request.method)) continue;
                Matcher m = route.path.matcher(request.path);
                if (!m.matches()) continue;
                request.matcher = m;
                reply = route.handler.handle(request);
                break;
            }
            if (reply == null) reply = Reply.status(404, "no stand-in for " + request.method + " " + request.path);
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        try {
            exchange.getResponseHeaders().add("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) exchange.getResponseBody().write(reply.body);
        } finally {
            exchange.close();
        }
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        if (keystore == null) throw new IllegalStateException("no key pair for https: set -Dstandin.keystore");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Under Robolectric, Conscrypt stands first among the providers and breaks the JDK's TLS set-up
        // (NamedGroup <clinit>); let SunJSSE initialise once without it, then put it back in its place.
        Provider[] providers = Security.getProviders();
        int position = 0;
        Provider conscrypt = null;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) {
                conscrypt = providers[i];
                position = i + 1;
            }
        }
        if (conscrypt != null) Security.removeProvider(conscrypt.getName());
        try {
            ssl.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, position);
        }
        return ssl;
    }

    /** Runs the stand-in until the process is ended. */
    public static void main(String[] args) throws Exception {
        StubServer server = startDefault();
        System.out.println("stub server on 127.0.0.1 (http " + Integer.getInteger("standin.http.port", 80) + ")");
        Thread.currentThread().join();
    }
}
