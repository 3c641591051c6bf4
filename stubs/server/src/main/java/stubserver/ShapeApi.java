/*
 * Stand-in backend (see StubServer): the portrait photo ("形象照") endpoints of com.cymezo.shape
 * (network/ShapeHttpInterface.kt) under https://api.service.example/api/V2/shape/...
 *
 * - Model photos (poses to copy), portrait specs and backgrounds come from data/shape; the model and background
 *   pictures are drawn here and served under /shape/models/{i}.png and /shape/backgrounds/{i}.png.
 * - shape/image makes the portrait of an upload (the bytes PUT to the url of original_oss_url, kept in
 *   Store.files): cropped to the spec's aspect, scaled to its pixels, its backdrop made transparent (pixels near
 *   the colour of the photo's border), kept as a PNG and served under /shape/files/{key}. specId 10005 is the
 *   square head photo (data/shape/head.json); shape/head_photo cuts it framed like another spec.
 * - shape/serial_number lays the portrait (and the head photo) on the chosen background, or on every background
 *   (backNumber -1), and registers the serial number with the institute endpoints, so that the e-photo order and
 *   its payment (which answers unpaid) run as for any photo.
 *
 * Answers follow the app's convention: HTTP 200 with {code, error, ...}; code 200 is success.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.InstituteApi.string;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class ShapeApi {
    private ShapeApi() {
    }

    /** Any path prefix (the API's base path /api/V2/) before the endpoint's own path. */
    private static final String P = "(?:/.*)?/shape/";
    static final int HEAD_SPEC = 10005;

    /** A made portrait: the upload it came from, its spec and the transparent portrait's key. */
    static final class Portrait {
        String uploadKey;
        int specId;
        String pictureKey;
    }

    /** What the shape endpoints keep, in Store.state under "shape". */
    static final class State {
        /** "uploadKey/specId" -> portrait */
        final Map<String, Portrait> portraits = new ConcurrentHashMap<>();
        /** drawn model and background pictures by name */
        final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    }

    static State state(StubServer server) {
        return (State) server.store.state.computeIfAbsent("shape", k -> new State());
    }

    static void register(StubServer s) {
        s.route("GET", P + "models", r -> {
            JsonArray models = new JsonArray();
            JsonArray data = Store.data("shape/models.json").getAsJsonArray();
            for (int i = 0; i < data.size(); i++) {
                JsonObject m = new JsonObject();
                m.addProperty("modelUrl", base(r) + "/shape/models/" + i + ".png");
                m.addProperty("name", string(data.get(i).getAsJsonObject(), "name"));
                models.add(m);
            }
            JsonObject result = new JsonObject();
            result.add("models", models);
            JsonObject o = ok();
            o.add("result", result);
            return Reply.json(o);
        });
        s.route("GET", P + "specs", r -> {
            JsonObject o = ok();
            o.add("result", Store.data("shape/specs.json"));
            return Reply.json(o);
        });
        s.route("GET", P + "backgrounds", r -> {
            JsonArray list = new JsonArray();
            JsonArray data = Store.data("shape/backgrounds.json").getAsJsonArray();
            for (int i = 0; i < data.size(); i++) {
                JsonObject b = new JsonObject();
                b.addProperty("url", base(r) + "/shape/backgrounds/" + i + ".png");
                b.addProperty("name", string(data.get(i).getAsJsonObject(), "name"));
                list.add(b);
            }
            JsonObject o = ok();
            o.add("result", list);
            return Reply.json(o);
        });
        s.route("GET", "/shape/models/(\\d+)\\.png", r -> {
            int i = Integer.parseInt(r.group(1));
            JsonArray data = Store.data("shape/models.json").getAsJsonArray();
            if (i >= data.size()) return Reply.status(404, "no such model");
            byte[] png = state(s).pictures.computeIfAbsent("model" + i, k -> png(drawModel(data.get(i).getAsJsonObject())));
            return Reply.bytes("image/png", png);
        });
        s.route("GET", "/shape/backgrounds/(\\d+)\\.png", r -> {
            int i = Integer.parseInt(r.group(1));
            JsonArray data = Store.data("shape/backgrounds.json").getAsJsonArray();
            if (i >= data.size()) return Reply.status(404, "no such background");
            byte[] png = state(s).pictures.computeIfAbsent("background" + i, k -> png(background(data.get(i).getAsJsonObject(), 600, 800)));
            return Reply.bytes("image/png", png);
        });
        s.route("GET", "/shape/files/([^/]+)", r -> file(s, r.group(1)));

        s.route("POST", P + "image", r -> {
            JsonObject body = r.json();
            String key = string(body, "key");
            int specId = (int) number(body, "specId", 0);
            JsonObject spec = spec(specId);
            if (spec == null) return fail(400, "形象照规格不存在");
            Portrait p = portrait(s, key, spec);
            if (p == null) return fail(404, "照片不存在，请重新上传");
            JsonObject result = new JsonObject();
            result.addProperty("key", key);
            result.addProperty("posePic", base(r) + "/shape/files/" + p.pictureKey);
            JsonObject o = ok();
            o.add("result", result);
            return Reply.json(o);
        });
        s.route("POST", P + "head_photo", r -> {
            JsonObject body = r.json();
            String key = string(body, "key");
            JsonObject spec = spec((int) number(body, "specId", HEAD_SPEC));
            if (spec == null || spec((int) number(body, "referSpecId", 0)) == null) return fail(400, "形象照规格不存在");
            Portrait p = portrait(s, key, spec);
            if (p == null) return fail(404, "照片不存在，请重新上传");
            JsonObject result = new JsonObject();
            result.addProperty("posePic", base(r) + "/shape/files/" + p.pictureKey);
            JsonObject o = ok();
            o.add("result", result);
            return Reply.json(o);
        });
        s.route("POST", P + "serial", r -> serialNumber(s, r, r.json()));
    }

    private static Reply serialNumber(StubServer s, Request r, JsonObject body) throws IOException {
        String key = string(body, "key");
        JsonObject spec = spec((int) number(body, "specId", 0));
        if (spec == null) return fail(400, "形象照规格不存在");
        JsonArray backgrounds = Store.data("shape/backgrounds.json").getAsJsonArray();
        int back = (int) number(body, "backNumber", 0);
        if (back < -1 || back >= backgrounds.size()) return fail(400, "背景不存在");
        Portrait portrait = portrait(s, key, spec);
        if (portrait == null) return fail(404, "照片不存在，请重新上传");
        BufferedImage person = read(s, portrait.pictureKey);
        List<BufferedImage> extras = new ArrayList<>();
        if (body.has("extraPhotoKey") && body.get("extraPhotoKey").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("extraPhotoKey")) {
                JsonObject extraSpec = spec((int) number(e.getAsJsonObject(), "specId", 0));
                if (extraSpec == null) return fail(400, "形象照规格不存在");
                Portrait extra = portrait(s, key, extraSpec);
                if (extra != null) extras.add(read(s, extra.pictureKey));
            }
        }
        JsonArray urls = new JsonArray();
        JsonArray extraUrls = new JsonArray();
        String mainKey = null;
        for (int i = 0; i < backgrounds.size(); i++) {
            if (back != -1 && i != back) continue;
            JsonObject bg = backgrounds.get(i).getAsJsonObject();
            String made = keep(s, jpeg(onBackground(person, bg)));
            if (mainKey == null) mainKey = made;
            urls.add(base(r) + "/shape/files/" + made);
            for (BufferedImage extra : extras) extraUrls.add(base(r) + "/shape/files/" + keep(s, jpeg(onBackground(extra, bg))));
        }
        String number = s.store.newId("SP");
        JsonObject serial = new JsonObject();
        serial.addProperty("img_key", mainKey);
        serial.addProperty("original_key", key);
        serial.addProperty("spec_id", spec.get("specId").getAsInt());
        serial.addProperty("spec_name", string(spec, "name"));
        JsonObject custom = new JsonObject();
        custom.addProperty("spec_name", string(spec, "name"));
        serial.add("custom_params", custom);
        serial.add("url", urls);
        serial.add("extra_url", extraUrls);
        serial.addProperty("back_number", back);
        serial.addProperty("user_key", InstituteApi.user(r));
        InstituteApi.State st = InstituteApi.state(s);
        synchronized (st) {
            st.serials.put(number, serial);
        }
        JsonObject result = new JsonObject();
        result.addProperty("serial_number", number);
        JsonObject o = ok();
        o.add("result", result);
        return Reply.json(o);
    }

    /** The portrait of upload [key] in [spec], made once and kept. */
    private static Portrait portrait(StubServer s, String key, JsonObject spec) throws IOException {
        int specId = spec.get("specId").getAsInt();
        State st = state(s);
        Portrait known = st.portraits.get(key + "/" + specId);
        if (known != null) return known;
        BufferedImage upload = read(s, key);
        if (upload == null) return null;
        JsonArray px = spec.getAsJsonArray("pxSize");
        BufferedImage cut = cutOut(InstituteApi.scaleCrop(upload, px.get(0).getAsInt(), px.get(1).getAsInt(), Color.WHITE));
        Portrait p = new Portrait();
        p.uploadKey = key;
        p.specId = specId;
        p.pictureKey = keep(s, png(cut));
        st.portraits.put(key + "/" + specId, p);
        return p;
    }

    /** A portrait spec of data/shape (specs.json or the head photo), or null. */
    static JsonObject spec(int specId) {
        JsonObject head = Store.data("shape/head.json").getAsJsonObject();
        if (head.get("specId").getAsInt() == specId) return head;
        for (JsonElement e : Store.data("shape/specs.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("specId").getAsInt() == specId) return e.getAsJsonObject();
        }
        return null;
    }

    // ---------------------------------------------------------------- pictures (also used by MarryApi)

    static BufferedImage read(StubServer s, String key) throws IOException {
        byte[] data = key == null ? null : s.store.files.get(key);
        return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
    }

    /** Keeps the bytes as a new file (Store.files) and returns its key. */
    static String keep(StubServer s, byte[] data) {
        String key = s.store.newId("mod");
        s.store.files.put(key, data);
        return key;
    }

    static Reply file(StubServer s, String key) {
        byte[] data = s.store.files.get(key);
        if (data == null) return Reply.status(404, "no such file");
        boolean png = data.length > 4 && (data[0] & 0xFF) == 0x89 && data[1] == 'P';
        return Reply.bytes(png ? "image/png" : "image/jpeg", data);
    }

    /** Makes the backdrop transparent: pixels close to the average colour of the picture's border. */
    static BufferedImage cutOut(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        long r = 0, g = 0, b = 0, n = 0;
        for (int x = 0; x < w; x++) {
            for (int y : new int[]{0, h - 1}) {
                int c = image.getRGB(x, y);
                r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF; n++;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x : new int[]{0, w - 1}) {
                int c = image.getRGB(x, y);
                r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF; n++;
            }
        }
        int br = (int) (r / n), bgc = (int) (g / n), bb = (int) (b / n);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = image.getRGB(x, y);
                int dr = ((c >> 16) & 0xFF) - br, dg = ((c >> 8) & 0xFF) - bgc, db = (c & 0xFF) - bb;
                double d = Math.sqrt(dr * dr + dg * dg + db * db);
                // Fully clear near the backdrop colour, fully kept far from it, a soft edge between.
                int alpha = d < 40 ? 0 : d > 70 ? 255 : (int) ((d - 40) / 30 * 255);
                out.setRGB(x, y, (alpha << 24) | (c & 0xFFFFFF));
            }
        }
        return out;
    }

    /** [person] (transparent backdrop) laid on the background [bg] of data/shape/backgrounds.json. */
    static BufferedImage onBackground(BufferedImage person, JsonObject bg) {
        BufferedImage out = background(bg, person.getWidth(), person.getHeight());
        Graphics2D g = out.createGraphics();
        g.drawImage(person, 0, 0, null);
        g.dispose();
        return out;
    }

    /** A background of data/shape/backgrounds.json: a vertical gradient from its top to its bottom colour. */
    static BufferedImage background(JsonObject bg, int width, int height) {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.decode(string(bg, "top")), 0, height, Color.decode(string(bg, "bottom"))));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return out;
    }

    /** A model photo: a plain figure in a suit on a light backdrop, leaning by the model's "lean" degrees. */
    private static BufferedImage drawModel(JsonObject model) {
        int w = 300, h = 400;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEE, 0xEF, 0xF2));
        g.fillRect(0, 0, w, h);
        g.rotate(Math.toRadians(number(model, "lean", 0)), w / 2.0, h);
        g.setColor(Color.decode(string(model, "suit")));
        g.fill(new RoundRectangle2D.Double(60, 210, 180, 230, 80, 80));
        g.setColor(Color.WHITE);
        g.fillPolygon(new int[]{130, 150, 170}, new int[]{210, 270, 210}, 3);
        g.setColor(new Color(0xF1, 0xC8, 0xA8));
        g.fill(new Ellipse2D.Double(105, 80, 90, 115));
        g.setColor(new Color(0x2A, 0x22, 0x1C));
        g.setStroke(new BasicStroke(6));
        g.drawArc(105, 78, 90, 70, 0, 180);
        g.dispose();
        return out;
    }

    static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] jpeg(BufferedImage image) {
        BufferedImage rgb = image;
        if (image.getType() != BufferedImage.TYPE_INT_RGB) {
            rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(rgb, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String base(Request r) {
        return (r.tls ? "https://" : "http://") + (r.host.isEmpty() ? "api.service.example" : r.host);
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("error", null);
        return o;
    }

    static Reply fail(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", error);
        return Reply.json(o);
    }

    static long number(JsonObject o, String name, long fallback) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return fallback;
        try {
            return e.getAsLong();
        } catch (RuntimeException notNumber) {
            return fallback;
        }
    }
}
