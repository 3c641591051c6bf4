/* Stand-in backend (see StubServer): the shipped data files and what the app has sent (uploads, orders, ...). */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Store {
    /** Uploaded files by key (OSS stand-in). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Anything an area keeps between calls (orders, tasks, groups...), by its own key. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    /** A new id, unique in this server's life, with the given prefix. */
    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    /** A data file of data/ (on the class path under stubserver-data/), parsed as JSON. */
    public static JsonElement data(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver-data/" + name)) {
            if (in == null) throw new IllegalArgumentException("no data file " + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
