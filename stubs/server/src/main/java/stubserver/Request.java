/* Stand-in backend (see StubServer): one request as the handlers see it. */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

public final class Request {
    public final String method;
    public final String host;
    public final String path;
    public final boolean tls;
    public final byte[] body;
    public final Map<String, String> query = new LinkedHashMap<>();
    private final HttpExchange exchange;
    Matcher matcher;

    Request(HttpExchange exchange, boolean tls, byte[] body) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        String h = exchange.getRequestHeaders().getFirst("Host");
        this.host = h == null ? "" : h.replaceFirst(":\\d+$", "");
        this.path = exchange.getRequestURI().getPath();
        this.tls = tls;
        this.body = body;
        parseForm(exchange.getRequestURI().getRawQuery(), query);
    }

    /** Group n of the route's path pattern. */
    public String group(int n) {
        return matcher.group(n);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object (empty when the body is empty). */
    public JsonObject json() {
        String t = text().trim();
        return t.isEmpty() ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject();
    }

    /** The body as an application/x-www-form-urlencoded form. */
    public Map<String, String> form() {
        Map<String, String> out = new LinkedHashMap<>();
        parseForm(text(), out);
        return out;
    }

    private static void parseForm(String raw, Map<String, String> out) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            // Each key holds one value, so a key repeated in the query or form keeps only its last
            // value.
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
