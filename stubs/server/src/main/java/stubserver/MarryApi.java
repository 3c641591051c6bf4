/*
 * Stand-in backend (see StubServer): the wedding photo ("结婚照") endpoints of com.cymezo.marry
 * (net/MarryService.kt) under https://api.service.example/api/V2/wedding/...
 *
 * - wedding/task starts making the photo of an upload (the bytes PUT to the url of original_oss_url, kept in
 *   Store.files): cropped to the spec of data/marry/spec.json, its backdrop replaced by the spec's red; with
 *   beauty a softened, brighter copy beside the plain one, and a print sheet of each. The task answers code 482
 *   ("being made") for about two seconds after it starts, then 200.
 * - wedding/serial_number orders a made task and registers the serial number with the institute endpoints, so
 *   that the e-photo order, the print platform and payment (which answers unpaid) run as for any photo.
 * - wedding/spec is the spec. Pictures are served under /marry/files/{key}.
 *
 * Answers follow the app's convention: HTTP 200 with {code, error, ...}; code 200 is success.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class MarryApi {
    private MarryApi() {
    }

    /** Any path prefix (the API's base path /api/V2/) before the endpoint's own path. */
    private static final String P = "(?:/.*)?/wedding/";
    /** How long a task is "being made", in ms. */
    private static final long MAKING_TIME = 2000;

    /** A wedding photo task and what it made. */
    static final class Task {
        String id;
        String key;
        String user;
        long readyAt;
        String fairKey, plainKey, fairPrintKey, plainPrintKey;
        String serialNumber;
    }

    /** What the wedding endpoints keep, in Store.state under "marry". */
    static final class State {
        final Map<String, Task> tasks = new ConcurrentHashMap<>();
    }

    static State state(StubServer server) {
        return (State) server.store.state.computeIfAbsent("marry", k -> new State());
    }

    static void register(StubServer s) {
        s.route("GET", "/marry/files/([^/]+)", r -> ShapeApi.file(s, r.group(1)));

        s.route("POST", P + "task", r -> {
            JsonObject body = r.json();
            String key = InstituteApi.string(body, "key");
            BufferedImage upload = ShapeApi.read(s, key);
            if (upload == null) return ShapeApi.fail(404, "照片不存在，请重新上传");
            JsonObject spec = spec();
            int w = Integer.parseInt(spec.getAsJsonArray("px_size").get(0).getAsString());
            int h = Integer.parseInt(spec.getAsJsonArray("px_size").get(1).getAsString());
            BufferedImage person = ShapeApi.cutOut(InstituteApi.scaleCrop(upload, w, h, Color.WHITE));
            BufferedImage plain = onColor(person, Color.decode(InstituteApi.string(spec, "background")));
            boolean fair = !body.has("fair") || body.get("fair").getAsBoolean();
            BufferedImage beautified = fair ? beautify(plain) : plain;
            Task task = new Task();
            task.id = s.store.newId("wed");
            task.key = key;
            task.user = InstituteApi.user(r);
            task.readyAt = System.currentTimeMillis() + MAKING_TIME;
            task.plainKey = ShapeApi.keep(s, ShapeApi.jpeg(plain));
            task.fairKey = ShapeApi.keep(s, ShapeApi.jpeg(beautified));
            task.plainPrintKey = ShapeApi.keep(s, ShapeApi.jpeg(InstituteApi.printSheet(plain)));
            task.fairPrintKey = ShapeApi.keep(s, ShapeApi.jpeg(InstituteApi.printSheet(beautified)));
            state(s).tasks.put(task.id, task);
            JsonObject o = ShapeApi.ok();
            o.addProperty("task_id", task.id);
            return Reply.json(o);
        });
        s.route("GET", P + "task/([^/]+)", r -> {
            Task task = state(s).tasks.get(r.group(1));
            if (task == null) return ShapeApi.fail(404, "制作任务不存在");
            if (System.currentTimeMillis() < task.readyAt) return ShapeApi.fail(482, "正在制作");
            JsonObject o = ShapeApi.ok();
            o.addProperty("task_id", task.id);
            return Reply.json(o);
        });
        s.route("GET", P + "spec", r -> {
            JsonObject spec = spec();
            JsonObject params = spec.deepCopy();
            params.remove("background");
            int rgb = Color.decode(InstituteApi.string(spec, "background")).getRGB();
            JsonObject color = new JsonObject();
            color.addProperty("start_color", rgb);
            color.addProperty("enc_color", rgb);
            color.addProperty("index", 0);
            JsonArray colors = new JsonArray();
            colors.add(color);
            params.add("background_color", colors);
            JsonObject result = new JsonObject();
            result.add("photo_params", params);
            JsonObject o = ShapeApi.ok();
            o.add("result", result);
            return Reply.json(o);
        });
        s.route("POST", P + "serial", r -> {
            JsonObject body = r.json();
            Task task = state(s).tasks.get(InstituteApi.string(body, "taskId"));
            if (task == null || !task.key.equals(InstituteApi.string(body, "key"))) return ShapeApi.fail(404, "制作任务不存在");
            if (System.currentTimeMillis() < task.readyAt) return ShapeApi.fail(482, "正在制作");
            synchronized (task) {
                if (task.serialNumber == null) {
                    JsonObject spec = spec();
                    JsonObject serial = new JsonObject();
                    serial.addProperty("img_key", task.fairKey);
                    serial.addProperty("original_key", task.key);
                    serial.addProperty("spec_id", spec.get("spec_id").getAsInt());
                    serial.addProperty("spec_name", InstituteApi.string(spec, "spec_name"));
                    JsonObject custom = new JsonObject();
                    custom.addProperty("spec_name", InstituteApi.string(spec, "spec_name"));
                    serial.add("custom_params", custom);
                    serial.addProperty("nofair_key", task.plainKey);
                    serial.addProperty("user_key", InstituteApi.user(r));
                    String number = s.store.newId("WD");
                    InstituteApi.State st = InstituteApi.state(s);
                    synchronized (st) {
                        st.serials.put(number, serial);
                    }
                    task.serialNumber = number;
                }
            }
            String base = ShapeApi.base(r) + "/marry/files/";
            JsonObject result = new JsonObject();
            result.addProperty("serial_number", task.serialNumber);
            result.add("url", list(base + task.fairKey));
            result.add("url_print", list(base + task.fairPrintKey));
            result.add("nofair_url", list(base + task.plainKey));
            result.add("nofair_url_print", list(base + task.plainPrintKey));
            JsonObject o = ShapeApi.ok();
            o.add("result", result);
            return Reply.json(o);
        });
    }

    static JsonObject spec() {
        return Store.data("marry/spec.json").getAsJsonObject();
    }

    private static JsonArray list(String url) {
        JsonArray a = new JsonArray();
        a.add(url);
        return a;
    }

    private static BufferedImage onColor(BufferedImage person, Color color) {
        BufferedImage out = new BufferedImage(person.getWidth(), person.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, out.getWidth(), out.getHeight());
        g.drawImage(person, 0, 0, null);
        g.dispose();
        return out;
    }

    /** Beauty: a light blur (smoother skin) and 8% more brightness. */
    private static BufferedImage beautify(BufferedImage image) {
        float[] k = new float[9];
        java.util.Arrays.fill(k, 1f / 9f);
        BufferedImage soft = new ConvolveOp(new Kernel(3, 3, k), ConvolveOp.EDGE_NO_OP, null).filter(image, null);
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int c = soft.getRGB(x, y);
                int r = Math.min(255, (int) (((c >> 16) & 0xFF) * 1.08));
                int g = Math.min(255, (int) (((c >> 8) & 0xFF) * 1.08));
                int b = Math.min(255, (int) ((c & 0xFF) * 1.08));
                out.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        return out;
    }
}
