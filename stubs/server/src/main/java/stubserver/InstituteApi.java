/*
 * Stand-in backend (see StubServer): the institute API of com.cymezo.institute (http/HttpService.kt) under
 * https://api.service.example/api/V2/, its OSS uploads and the pictures it hands out.
 *
 * - Settings and pages from data/institute: app switch and prices, banners ("advert/{type}"), links, version,
 *   service phone numbers, frequent questions.
 * - Specs from data/institute/specs.json: hot specs, hot words, search by keyword, one spec with where the face
 *   lies, spec groups, crop specs, background colours, clothes.
 * - Uploads: GET original_oss_url hands out a key and the url https://{host}/oss/{key}; a PUT to that url keeps
 *   the bytes in Store.files, a GET of it returns them.
 * - Making the photo: a manufacture task crops the uploaded photo to the spec's aspect, scales it to the spec's
 *   pixels, paints its backdrop in the spec's (or custom params') first background colour and draws the chosen clothes; the
 *   result is kept as an upload and served as image_url. serial_number turns a made photo into a serial number,
 *   platform lays it out on a print sheet.
 * - Orders (Store.state "orders", order id -> JsonObject with order_id, user_key, paid, fee, create_time, key...):
 *   e-photo orders from serial numbers (promotion codes from service.json), crop, background and file-size orders,
 *   list, detail, delete, state. Payment answers unpaid: Alipay gets an order string, WeChat pay parameters, and
 *   nothing here ever marks an order paid.
 * - Compliance check of an uploaded photo against a spec: pixel size, format and file size.
 *
 * The user is the id in "Authorization: Bearer {userId}:{token}". Answers: HTTP 200 with {code, error, ...};
 * code 200 is success, 482 a task still queued.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Serves the institute HTTP endpoints from JSON data files and in-memory state. register binds
 * each route to a lambda that reads settings and specs through Store.data and keeps uploaded and
 * made files in Store.files. Serials, tasks, feedback and print orders go in the State under
 * "institute", and orders go in the shared "orders" map; each is changed only while synchronized
 * on that object. Photos are made at once with Java2D: the photo is cropped and scaled, a flood
 * fill from the border repaints its backdrop, clothes may be drawn over it, and the JPEG is fitted
 * to a byte range. A manufacture task therefore already holds its finished answer when its id is
 * returned.
 */
final class InstituteApi {
    private InstituteApi() {
    }

    /** Any path prefix (the API's base path /api/V2/) before the endpoint's own path. */
    private static final String P = "(?:/.*)?/";
    /** spec_id of a custom spec (custom_params instead of a spec). */
    private static final int CUSTOM_SPEC = -4;
    /** Print sheets: 6-inch photo paper at 300 dpi, copies 30 px apart. */
    private static final int SHEET_W = 1800, SHEET_H = 1200, SHEET_GAP = 30;

    /** A manufacture task: its answer once made. */
    static final class Task {
        String id;
        JsonObject result;
    }

    /** Everything the institute endpoints keep besides the orders, in Store.state under "institute". */
    static final class State {
        final Map<String, Task> tasks = new LinkedHashMap<>();
        /** serial number -> {img_key, original_key, spec_id, custom_params, user_key} */
        final Map<String, JsonObject> serials = new LinkedHashMap<>();
        final List<JsonObject> feedback = new ArrayList<>();
        /** print orders made from the print page */
        final List<JsonObject> prints = new ArrayList<>();
    }

    static State state(StubServer server) {
        return (State) server.store.state.computeIfAbsent("institute", k -> new State());
    }

    /** The orders, shared with the other areas (InvoiceApi, GroupApi) under Store.state "orders". */
    @SuppressWarnings("unchecked")
    static Map<String, JsonObject> orders(StubServer server) {
        return (Map<String, JsonObject>) server.store.state.computeIfAbsent("orders", k -> new LinkedHashMap<String, JsonObject>());
    }

    static void register(StubServer s) {
        // ---- settings and pages ----
        s.route("GET", P + "app_switch", r -> Reply.json(Store.data("institute/app_switch.json")));
        s.route("GET", P + "advert/([^/]+)", r -> {
            JsonObject adverts = Store.data("institute/adverts.json").getAsJsonObject();
            JsonElement list = adverts.get(r.group(1));
            if (list == null) return fail("没有这个类型的广告");
            JsonObject o = ok();
            o.add("result", list);
            return Reply.json(o);
        });
        s.route("GET", P + "link/([^/]+)", r -> {
            JsonObject links = service().getAsJsonObject("links");
            if (!links.has(r.group(1))) return fail("没有这个链接");
            JsonObject o = ok();
            o.add("url", links.get(r.group(1)));
            return Reply.json(o);
        });
        s.route("GET", P + "version", r -> {
            JsonObject o = ok();
            o.add("android_version", service().get("android_version"));
            return Reply.json(o);
        });
        s.route("GET", P + "phone_number", r -> {
            JsonObject o = ok();
            o.add("phone_number", service().get("phone_number"));
            o.add("print_phone_number", service().get("print_phone_number"));
            return Reply.json(o);
        });
        s.route("GET", P + "problems/([^/]+)", r -> {
            JsonObject problems = service().getAsJsonObject("problems");
            if (!problems.has(r.group(1))) return fail("没有这类问题");
            JsonObject o = ok();
            o.add("result", problems.get(r.group(1)));
            return Reply.json(o);
        });
        s.route("POST", P + "feedback", r -> {
            JsonObject body = r.json();
            if (string(body, "content").trim().isEmpty()) return fail("请填写反馈内容");
            body.addProperty("user_key", user(r));
            State st = state(s);
            synchronized (st) {
                st.feedback.add(body);
            }
            return Reply.json(ok());
        });

        // ---- specs ----
        s.route("GET", P + "hot_specs", r -> {
            JsonObject o = ok();
            o.add("result", specList(ids("hot_specs")));
            return Reply.json(o);
        });
        s.route("GET", P + "hot_words", r -> {
            JsonObject o = ok();
            o.add("result", lists().get("hot_words"));
            return Reply.json(o);
        });
        s.route("GET", P + "specs/(.+)", r -> {
            String keyword = r.group(1).trim();
            JsonArray found = new JsonArray();
            if (!keyword.isEmpty()) {
                for (JsonElement e : specs()) {
                    JsonObject spec = e.getAsJsonObject();
                    if (string(spec, "spec_name").contains(keyword)) found.add(specInfo(spec));
                }
            }
            JsonObject o = ok();
            o.add("result", found);
            return Reply.json(o);
        });
        s.route("GET", P + "spec/(-?\\d+)", r -> {
            JsonObject spec = spec(Integer.parseInt(r.group(1)));
            if (spec == null) return fail("规格不存在");
            JsonObject o = ok();
            o.add("result", specInfo(spec));
            JsonObject crop = spec.getAsJsonObject("crop_information").deepCopy();
            JsonArray px = new JsonArray();
            px.add(px(spec)[0]);
            px.add(px(spec)[1]);
            crop.add("px_size", px);
            o.add("crop_information", crop);
            return Reply.json(o);
        });
        s.route("GET", P + "specs_group", r -> {
            JsonArray groups = new JsonArray();
            for (JsonElement e : lists().getAsJsonArray("groups")) {
                JsonObject g = e.getAsJsonObject();
                JsonObject group = new JsonObject();
                group.add("group_name", g.get("group_name"));
                group.add("group_pic_url", g.get("group_pic_url"));
                JsonArray infos = new JsonArray();
                for (JsonElement id : g.getAsJsonArray("specs")) {
                    JsonObject spec = spec(id.getAsInt());
                    JsonObject info = new JsonObject();
                    info.add("spec_id", spec.get("spec_id"));
                    info.add("spec_name", spec.get("spec_name"));
                    info.add("px_size", spec.get("px_size"));
                    info.add("mm_size", spec.get("mm_size"));
                    info.add("ppi", spec.get("ppi"));
                    info.add("file_size", spec.get("file_size"));
                    info.add("group_pic_url", g.get("group_pic_url"));
                    infos.add(info);
                }
                group.add("specs_info", infos);
                groups.add(group);
            }
            JsonObject o = ok();
            o.add("result", groups);
            return Reply.json(o);
        });
        s.route("GET", P + "crop_specs", r -> {
            JsonArray data = new JsonArray();
            for (int id : ids("crop_specs")) {
                JsonObject spec = spec(id);
                JsonObject d = new JsonObject();
                d.add("spec_id", spec.get("spec_id"));
                d.add("name", spec.get("spec_name"));
                d.add("px_size", spec.get("px_size"));
                d.add("mm_size", spec.get("mm_size"));
                d.add("file_size", spec.get("file_size"));
                d.add("ppi", spec.get("ppi"));
                d.add("is_print", spec.get("is_print"));
                d.addProperty("url", "https://cdn.example/institute/spec_" + id + ".png");
                data.add(d);
            }
            JsonObject o = ok();
            o.add("data", data);
            return Reply.json(o);
        });
        s.route("GET", P + "background_color", r -> {
            JsonArray colors = new JsonArray();
            JsonArray all = Store.data("institute/colors.json").getAsJsonArray();
            for (int i = 0; i < all.size(); i++) colors.add(color(i));
            JsonObject o = ok();
            o.add("colors", colors);
            return Reply.json(o);
        });
        s.route("GET", P + "clothes", r -> {
            JsonObject o = ok();
            o.add("data", Store.data("institute/clothes.json"));
            return Reply.json(o);
        });

        // ---- uploads (OSS) and pictures ----
        s.route("GET", P + "original_oss_url", r -> {
            String key = s.store.newId("img");
            JsonObject o = ok();
            o.addProperty("key", key);
            o.addProperty("url", "https://" + (r.host.isEmpty() ? "api.service.example" : r.host) + "/oss/" + key);
            return Reply.json(o);
        });
        s.route("PUT", "/oss/([^/]+)", r -> {
            if (r.body.length == 0) return Reply.status(400, "empty upload");
            s.store.files.put(r.group(1), r.body);
            return Reply.bytes("text/plain", new byte[0]);
        });
        s.route("GET", "/oss/([^/]+)", r -> {
            byte[] data = s.store.files.get(r.group(1));
            if (data == null) return Reply.status(404, "no such file");
            return Reply.bytes(imageType(data), data);
        });
        s.route("GET", "/institute/([a-z0-9_]+)\\.png", r -> Reply.bytes("image/png", picture(r.group(1))));

        // ---- making the photo ----
        s.route("POST", P + "manufacture_task", r -> {
            JsonObject body = r.json();
            JsonObject made = manufacture(s, r, body);
            if (made.get("code").getAsInt() != 200) return Reply.json(made);
            Task task = new Task();
            task.id = s.store.newId("task");
            task.result = made;
            State st = state(s);
            synchronized (st) {
                st.tasks.put(task.id, task);
            }
            JsonObject o = ok();
            o.addProperty("task_id", task.id);
            return Reply.json(o);
        });
        s.route("GET", P + "manufacture_task/([^/]+)", r -> {
            State st = state(s);
            Task task;
            synchronized (st) {
                task = st.tasks.get(r.group(1));
            }
            if (task == null) return fail("制作任务不存在");
            return Reply.json(task.result);
        });
        s.route("POST", P + "manufacture", r -> Reply.json(manufacture(s, r, r.json())));
        s.route("POST", P + "serial_number", r -> {
            JsonObject body = r.json();
            String imgKey = string(body, "img_key");
            if (!s.store.files.containsKey(imgKey)) return fail("照片不存在，请重新制作");
            int specId = (int) number(body, "spec_id", 0);
            if (specId != CUSTOM_SPEC && spec(specId) == null && !body.has("custom_params")) return fail("规格不存在");
            JsonObject serial = new JsonObject();
            serial.addProperty("img_key", imgKey);
            serial.addProperty("original_key", string(body, "original_key"));
            serial.addProperty("spec_id", specId);
            if (body.has("custom_params") && body.get("custom_params").isJsonObject()) serial.add("custom_params", body.get("custom_params"));
            serial.addProperty("user_key", user(r));
            String number = s.store.newId("SN");
            State st = state(s);
            synchronized (st) {
                st.serials.put(number, serial);
            }
            JsonObject result = new JsonObject();
            result.addProperty("serial_number", number);
            JsonObject o = ok();
            o.add("result", result);
            return Reply.json(o);
        });
        s.route("POST", P + "platform", r -> platform(s, r, r.json(), false));
        s.route("POST", P + "platform/print_image", r -> platform(s, r, r.json(), true));
        s.route("POST", P + "check_image", r -> checkImage(s, r.json()));
        s.route("POST", P + "replace_background", r -> {
            String key = string(r.json(), "key");
            BufferedImage photo = read(s, key);
            if (photo == null) return fail("照片不存在，请重新上传");
            JsonArray urls = new JsonArray();
            JsonArray all = Store.data("institute/replace_colors.json").getAsJsonArray();
            for (int i = 0; i < all.size(); i++) {
                BufferedImage made = replaceBackdrop(photo, new Color(all.get(i).getAsJsonObject().get("start_color").getAsInt()));
                urls.add(keep(s, r, jpeg(made, 0.9f)));
            }
            JsonObject result = new JsonObject();
            result.add("file_name_list", urls);
            JsonObject o = ok();
            o.add("result", result);
            return Reply.json(o);
        });

        // ---- orders ----
        s.route("POST", P + "order/electronic", r -> confirmOrder(s, r));
        s.route("POST", P + "crop_order", r -> {
            JsonObject body = r.json();
            BufferedImage photo = read(s, string(body, "key"));
            if (photo == null) return fail("照片不存在，请重新上传");
            int[] size = ints(body.get("crop_size"), photo.getWidth(), photo.getHeight());
            int[] range = ints(body.get("file_size"), 0, 0);
            BufferedImage made = scaleCrop(photo, size[0], size[1], Color.WHITE);
            byte[] file = body.has("server_control_file_size") && body.get("server_control_file_size").getAsBoolean()
                    ? jpegInRange(made, range[0], range[1]) : jpeg(made, 0.92f);
            String url = keep(s, r, file);
            JsonObject order = newOrder(s, r, "裁剪照片", AppPrice.cut(), url, lastKey(url));
            order.addProperty("spec_id", -2);
            order.add("px_size", strings(size[0], size[1]));
            return Reply.json(orderAnswer(order));
        });
        s.route("POST", P + "replace_background/order", r -> {
            JsonObject body = r.json();
            BufferedImage photo = read(s, string(body, "key"));
            if (photo == null) return fail("照片不存在，请重新上传");
            boolean multi = body.has("multi_background") && body.get("multi_background").getAsBoolean();
            int back = (int) number(body, "back_number", 0);
            JsonArray all = Store.data("institute/replace_colors.json").getAsJsonArray();
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) {
                if (!multi && i != back) continue;
                urls.add(keep(s, r, jpeg(replaceBackdrop(photo, new Color(all.get(i).getAsJsonObject().get("start_color").getAsInt())), 0.92f)));
            }
            if (urls.isEmpty()) return fail("背景色不存在");
            JsonObject order = newOrder(s, r, "换背景", multi ? AppPrice.multiBackground() : AppPrice.background(),
                    urls.get(0), lastKey(urls.get(0)));
            order.addProperty("spec_id", -3);
            JsonArray u = new JsonArray();
            for (String url : urls) u.add(url);
            order.add("url", u);
            return Reply.json(orderAnswer(order));
        });
        s.route("POST", P + "modify_file_size", r -> {
            JsonObject body = r.json();
            BufferedImage photo = read(s, string(body, "key"));
            if (photo == null) return fail("照片不存在，请重新上传");
            int[] range = ints(body.get("file_size"), 0, 0);
            if (range[1] > 0 && range[0] > range[1]) return fail("文件大小范围不正确");
            byte[] file = jpegInRange(photo, range[0], range[1]);
            BufferedImage written = ImageIO.read(new ByteArrayInputStream(file));   // smaller when the range asked it
            String url = keep(s, r, file);
            JsonObject order = newOrder(s, r, "修改文件大小", AppPrice.cut(), url, lastKey(url));
            order.addProperty("spec_id", -1);
            order.add("px_size", strings(written.getWidth(), written.getHeight()));
            JsonObject result = new JsonObject();
            result.addProperty("payment_state", paid(order) ? 1 : 2);   // 1 paid: the file at once; 2 to pay first
            result.addProperty("order_id", string(order, "order_id"));
            JsonObject o = ok();
            o.add("result", result);
            return Reply.json(o);
        });
        s.route("GET", P + "orders/electronic", r -> {
            String user = user(r);
            List<JsonObject> mine = new ArrayList<>();
            Map<String, JsonObject> orders = orders(s);
            synchronized (orders) {
                for (JsonObject order : orders.values()) if (user.equals(string(order, "user_key"))) mine.add(order);
            }
            JsonArray list = new JsonArray();
            for (int i = mine.size() - 1; i >= 0; i--) list.add(orderInfo(mine.get(i)));
            JsonObject o = ok();
            o.add("order_list_final_ordered", list);
            return Reply.json(o);
        });
        s.route("GET", P + "order/([^/]+)", r -> {
            JsonObject order = ownOrder(s, r, r.group(1));
            if (order == null) return fail("订单不存在");
            JsonObject o = ok();
            o.add("result", orderInfo(order));
            return Reply.json(o);
        });
        s.route("DELETE", P + "order/([^/]+)", r -> {
            JsonObject order = ownOrder(s, r, r.group(1));
            if (order == null) return fail("订单不存在");
            Map<String, JsonObject> orders = orders(s);
            synchronized (orders) {
                orders.remove(r.group(1));
            }
            return Reply.json(ok());
        });
        s.route("GET", P + "order/([^/]+)/state", r -> {
            JsonObject order = ownOrder(s, r, r.group(1));
            if (order == null) return fail("订单不存在");
            JsonObject o = ok();
            o.addProperty("pay_state", paid(order));
            return Reply.json(o);
        });
        s.route("GET", P + "order/([^/]+)/alipay", r -> {
            JsonObject order = ownOrder(s, r, r.group(1));
            if (order == null) return fail("订单不存在");
            if (paid(order)) return fail("订单已支付");
            JsonObject o = ok();
            // The order string has a fixed app_id and no sign or sign_type parameters. Alipay's
            // app payment needs both in an order string that the merchant server has signed.
            o.addProperty("result", "app_id=stand-in&biz_content=" + string(order, "order_id") + "&total_amount="
                    + number(order, "fee", 0) / 100.0 + "&method=alipay.trade.app.pay");
            return Reply.json(o);
        });
        s.route("GET", P + "order/([^/]+)/wechat_pay", r -> {
            JsonObject order = ownOrder(s, r, r.group(1));
            if (order == null) return fail("订单不存在");
            if (paid(order)) return fail("订单已支付");
            JsonObject result = new JsonObject();
            // WeChat Pay's app payment checks sign as a signature the merchant computes over these
            // parameters, and it also expects appid and package. Here partnerid and sign are fixed
            // strings, and appid and package are not sent.
            result.addProperty("noncestr", Long.toHexString(System.nanoTime()));
            result.addProperty("partnerid", "stand-in");
            result.addProperty("prepayid", "wx" + string(order, "order_id"));
            result.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            result.addProperty("sign", "unsigned");
            JsonObject o = ok();
            o.add("result", result);
            return Reply.json(o);
        });
    }

    // ---------------------------------------------------------------- making photos

    /** Makes the photo of a manufacture request; answers a ManufactureBean. */
    private static JsonObject manufacture(StubServer s, Request r, JsonObject body) throws IOException {
        BufferedImage photo = read(s, string(body, "key"));
        if (photo == null) return failObject("照片不存在，请重新上传");
        int specId = (int) number(body, "spec_id", 0);
        JsonObject custom = body.has("custom_params") && body.get("custom_params").isJsonObject()
                ? body.getAsJsonObject("custom_params") : null;
        int width;
        int height;
        Color background;
        JsonObject spec = spec(specId);
        if (custom != null && (specId == CUSTOM_SPEC || spec == null)) {
            int[] size = ints(custom.get("custom_size"), photo.getWidth(), photo.getHeight());
            width = size[0];
            height = size[1];
            background = firstColor(custom.get("background_color"));
        } else if (spec != null) {
            width = px(spec)[0];
            height = px(spec)[1];
            background = colorOf(spec.getAsJsonArray("background_color").get(0).getAsInt());
        } else if (specId == 0) {
            // no spec chosen: the photo as it is
            width = photo.getWidth();
            height = photo.getHeight();
            background = Color.WHITE;
        } else {
            return failObject("规格不存在");
        }
        boolean resize = body.has("need_resize") && body.get("need_resize").getAsBoolean();
        if (!resize && specId != 0) {
            // not scaled to the spec: the spec's aspect at the photo's own resolution
            double scale = Math.min(photo.getWidth() / (double) width, photo.getHeight() / (double) height);
            if (scale > 1) {
                width = (int) Math.round(width * scale);
                height = (int) Math.round(height * scale);
            }
        }
        String clothes = null;
        if (body.has("list_clothes_id") && body.get("list_clothes_id").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("list_clothes_id")) {
                if (!e.isJsonNull() && !"-1".equals(e.getAsString())) clothes = e.getAsString();
            }
        }
        if (clothes != null && !clothesExists(clothes)) return failObject("服装不存在");
        BufferedImage made = onBackground(photo, width, height, background, clothes);
        int[] range = {0, 0};
        if (spec != null && custom == null) {
            JsonArray sizes = spec.getAsJsonArray("file_size");
            range[0] = sizes.get(0).isJsonNull() ? 0 : Integer.parseInt(sizes.get(0).getAsString());
            range[1] = sizes.get(1).isJsonNull() ? 0 : Integer.parseInt(sizes.get(1).getAsString());
        } else if (custom != null) {
            range = ints(custom.get("file_size"), 0, 0);
        }
        String url = keep(s, r, jpegInRange(made, range[0], range[1]));
        JsonObject item = new JsonObject();
        item.addProperty("key", lastKey(url));
        item.addProperty("image_url", url);
        JsonArray result = new JsonArray();
        result.add(item);
        JsonObject o = ok();
        o.add("result", result);
        // the face the local beauty works on: the middle of the photo
        String face = "{\"faces\":[{\"x\":" + width / 4 + ",\"y\":" + height / 6 + ",\"w\":" + width / 2 + ",\"h\":" + height / 2 + "}]}";
        o.addProperty("beauty_intermediate_result", Base64.getEncoder().encodeToString(face.getBytes(StandardCharsets.UTF_8)));
        o.add("dress_up_message", JsonNull.INSTANCE);
        return o;
    }

    /** A print sheet (6 inch, 1800 x 1200 px) tiled with the photo of a serial number or order. */
    private static Reply platform(StubServer s, Request r, JsonObject body, boolean print) throws IOException {
        String serial = string(body, "serial_number");
        JsonObject source = serial(s, serial);
        if (source == null) return fail("单据不存在");
        if (print) {
            if (string(body, "consignee_name").trim().isEmpty() || string(body, "consignee_phone").trim().isEmpty())
                return fail("请填写收件人和电话");
        }
        String key = string(source, "img_key");
        List<String> urls = new ArrayList<>();
        int back = (int) number(body, "back_number", 0);
        if (source.has("url") && source.get("url").isJsonArray()) {
            for (JsonElement e : source.getAsJsonArray("url")) urls.add(e.getAsString());
            if (back >= 0 && back < urls.size()) key = lastKey(urls.get(back));
        }
        BufferedImage photo = read(s, key);
        if (photo == null) return fail("照片不存在");
        JsonObject spec = spec((int) number(source, "spec_id", 0));
        if (back > 0 && back >= urls.size() && spec != null && back < spec.getAsJsonArray("background_color").size()) {
            // no photo of that colour listed: the made photo (on the spec's first colour) on the spec's colour back
            photo = replaceBackdrop(photo, colorOf(spec.getAsJsonArray("background_color").get(back).getAsInt()));
        }
        int[] grid = sheetGrid(photo);
        String url = keep(s, r, jpeg(printSheet(photo), 0.9f));
        JsonObject o = ok();
        o.addProperty("image_key", lastKey(url));
        o.addProperty("image_url", url);
        o.addProperty("spec_name", spec != null ? string(spec, "spec_name") : string(source, "spec_name"));
        o.addProperty("unit_per_printing", grid[0] * grid[1]);
        if (print) {
            JsonObject printOrder = body.deepCopy();
            printOrder.addProperty("image_key", lastKey(url));
            printOrder.addProperty("user_key", user(r));
            State st = state(s);
            synchronized (st) {
                st.prints.add(printOrder);
            }
        }
        return Reply.json(o);
    }

    /** The photo's pixel size, format and file size compared with the spec's. */
    private static Reply checkImage(StubServer s, JsonObject body) throws IOException {
        JsonObject spec = spec((int) number(body, "spec_id", 0));
        if (spec == null) return fail("规格不存在");
        byte[] data = s.store.files.get(string(body, "key"));
        if (data == null) return fail("照片不存在，请重新上传");
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(data));
        if (photo == null) return fail("无法识别的图片");
        int[] px = px(spec);
        boolean sizeOk = photo.getWidth() == px[0] && photo.getHeight() == px[1];
        String type = imageType(data);
        String format = string(spec, "format");
        boolean formatOk = type.equals("image/" + ("jpg".equals(format) ? "jpeg" : format));
        JsonArray range = spec.getAsJsonArray("file_size");
        long min = range.get(0).isJsonNull() ? 0 : Long.parseLong(range.get(0).getAsString());
        long max = range.get(1).isJsonNull() ? Long.MAX_VALUE : Long.parseLong(range.get(1).getAsString());
        boolean fileOk = data.length >= min && data.length <= max;

        JsonObject check = new JsonObject();
        check.addProperty("px_and_mm", sizeOk);
        check.addProperty("photo_format", formatOk);
        check.addProperty("file_size", fileOk);
        JsonArray items = new JsonArray();
        items.add(item("像素尺寸", px[0] + "x" + px[1] + "px", photo.getWidth() + "x" + photo.getHeight() + "px", sizeOk));
        items.add(item("文件格式", format, type.replace("image/", ""), formatOk));
        items.add(item("文件大小", (min / 1024) + "~" + (max == Long.MAX_VALUE ? "" : String.valueOf(max / 1024)) + "KB",
                (data.length / 1024) + "KB", fileOk));
        JsonObject o = ok();
        o.addProperty("check", sizeOk && formatOk && fileOk);
        o.add("photo_check", check);
        o.add("spec_result", items);
        return Reply.json(o);
    }

    private static JsonObject item(String name, String standard, String value, boolean pass) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("standard", standard);
        o.addProperty("value", value);
        o.addProperty("pass", pass);
        return o;
    }

    // ---------------------------------------------------------------- orders

    /** An e-photo order from a serial number; the fee follows the options and a promotion code. */
    private static Reply confirmOrder(StubServer s, Request r) {
        JsonObject body = r.json();
        String serialNumber = string(body, "serial_number");
        JsonObject serial;
        State st = state(s);
        synchronized (st) {
            serial = st.serials.get(serialNumber);
        }
        if (serial == null) return fail("单据不存在，请重新制作");
        int back = (int) number(body, "back_number", 0);
        boolean clothes = body.has("change_clothes") && body.get("change_clothes").getAsBoolean();
        boolean insurance = body.has("insurance_service") && body.get("insurance_service").getAsBoolean();
        int spec = (int) number(serial, "spec_id", 0);
        boolean wedding = spec == MarryApi.spec().get("spec_id").getAsInt();
        boolean portrait = ShapeApi.spec(spec) != null;
        boolean multi = portrait ? number(serial, "back_number", 0) < 0 : back < 0;   // a portrait's colours come with its serial
        int basic = AppPrice.get(wedding ? "wedding_ele_price" : portrait ? "half_body_price" : "ele_price");
        int fee = clothes ? (multi ? AppPrice.get("change_clothe_multi_background_price") : AppPrice.get("change_clothe_price"))
                : (multi ? AppPrice.get(portrait ? "half_body_multi_background_price" : "multiple_background_price") : basic);
        List<String> additions = new ArrayList<>();
        List<Integer> prices = new ArrayList<>();
        if (fee > basic) {
            additions.add(clothes ? (multi ? "换正装+多背景" : "换正装") : "多背景");
            prices.add(fee - basic);
        }
        if (insurance) {
            int price = AppPrice.get("insurance_service_price");
            fee += price;
            additions.add("不合格重拍保障");
            prices.add(price);
        }
        String code = string(body, "promotion_code").trim();
        int promotion = 0;
        if (!code.isEmpty()) {
            JsonObject codes = service().getAsJsonObject("promotion_codes");
            if (!codes.has(code)) return fail("优惠码无效");
            promotion = Math.min(fee, codes.get(code).getAsInt());
        }
        JsonObject specJson = spec(spec);
        BufferedImage photo;
        try {
            photo = read(s, string(serial, "img_key"));
        } catch (IOException e) {
            photo = null;
        }
        if (photo == null) return fail("照片不存在，请重新制作");
        String mainUrl = "https://" + host(r) + "/oss/" + string(serial, "img_key");
        List<String> urls = new ArrayList<>();
        JsonArray colors = new JsonArray();
        if (specJson != null) {
            JsonArray specColors = specJson.getAsJsonArray("background_color");
            for (int i = 0; i < specColors.size(); i++) {
                JsonObject c = color(specColors.get(i).getAsInt());
                colors.add(c);
                if (multi || i == back) {
                    urls.add(i == 0 ? mainUrl : keep(s, r, jpegOrEmpty(onBackground(photo, photo.getWidth(), photo.getHeight(), colorOf(specColors.get(i).getAsInt()), null))));
                }
            }
        } else if (serial.has("url")) {
            for (JsonElement e : serial.getAsJsonArray("url")) urls.add(e.getAsString());   // a portrait's photos
        }
        if (urls.isEmpty()) urls.add(mainUrl);
        String name = specJson != null ? string(specJson, "spec_name")
                : serial.has("custom_params") ? string(serial.getAsJsonObject("custom_params"), "spec_name") : "自定义规格";
        JsonObject order = newOrder(s, r, name.isEmpty() ? "自定义规格" : name, fee - promotion, urls.get(0), string(serial, "img_key"));
        JsonArray u = new JsonArray();
        for (String url : urls) u.add(url);
        order.add("url", u);
        order.addProperty("spec_id", spec);
        order.addProperty("serial_number", serialNumber);
        order.addProperty("back_number", Math.max(back, 0));
        order.addProperty("is_fair", body.has("is_fair") && !body.get("is_fair").isJsonNull() && body.get("is_fair").getAsBoolean());
        order.addProperty("is_print", specJson != null && specJson.get("is_print").getAsBoolean());
        order.addProperty("origin_key", string(serial, "original_key"));
        BufferedImage original;
        try {
            original = read(s, string(serial, "original_key"));
        } catch (IOException e) {
            original = null;
        }
        if (original != null) {
            JsonArray originPx = new JsonArray();
            originPx.add(original.getWidth());
            originPx.add(original.getHeight());
            order.add("origin_px", originPx);
            order.addProperty("origin_bytes", s.store.files.get(string(serial, "original_key")).length);
        } else {
            order.remove("origin_key");
        }
        if (specJson != null) {
            order.add("px_size", specJson.get("px_size"));
            order.add("mm_size", specJson.get("mm_size"));
        } else {
            order.add("px_size", strings(photo.getWidth(), photo.getHeight()));
        }
        order.add("background_color", colors);
        JsonObject composition = new JsonObject();
        composition.addProperty("basic_price", basic);
        JsonArray items = new JsonArray();
        for (int i = 0; i < additions.size(); i++) {
            JsonObject it = new JsonObject();
            it.addProperty("exp", additions.get(i));
            it.addProperty("price", prices.get(i));
            items.add(it);
        }
        if (promotion > 0) {
            JsonObject it = new JsonObject();
            it.addProperty("exp", "优惠码");
            it.addProperty("price", -promotion);
            items.add(it);
        }
        composition.add("additional_composition", items);
        order.add("composition", composition);

        JsonObject o = ok();
        o.addProperty("order_id", string(order, "order_id"));
        o.addProperty("pay_fee", fee - promotion);
        o.addProperty("promotion_price", promotion);
        return Reply.json(o);
    }

    /** A new unpaid order of the user, kept under Store.state "orders". */
    private static JsonObject newOrder(StubServer s, Request r, String name, int fee, String url, String key) {
        JsonObject order = new JsonObject();
        String id = s.store.newId("EO");
        order.addProperty("order_id", id);
        order.addProperty("user_key", user(r));
        order.addProperty("paid", false);
        order.addProperty("fee", fee);
        order.addProperty("create_time", System.currentTimeMillis() / 1000);
        order.addProperty("spec_name", name);
        order.addProperty("key", key);
        order.addProperty("serial_number", id);
        order.addProperty("img_key", key);
        JsonArray urls = new JsonArray();
        urls.add(url);
        order.add("url", urls);
        order.addProperty("extraction_code", String.format("%06d", Math.abs(id.hashCode()) % 1000000));
        Map<String, JsonObject> orders = orders(s);
        synchronized (orders) {
            orders.put(id, order);
        }
        return order;
    }

    private static JsonObject orderAnswer(JsonObject order) {
        JsonObject result = new JsonObject();
        result.add("fee", order.get("fee"));
        result.add("order_id", order.get("order_id"));
        JsonObject o = ok();
        o.add("result", result);
        return o;
    }

    /** An order as InfoOrderEle. */
    private static JsonObject orderInfo(JsonObject order) {
        boolean paid = paid(order);
        JsonObject o = new JsonObject();
        o.add("order_id", order.get("order_id"));
        o.add("spec_id", order.has("spec_id") ? order.get("spec_id") : JsonNull.INSTANCE);
        o.add("spec_name", order.get("spec_name"));
        o.add("url", order.get("url"));
        o.add("url_print", new JsonArray());
        JsonArray extra = new JsonArray();
        String origin = string(order, "origin_key");
        if (!origin.isEmpty()) {
            JsonObject e = new JsonObject();
            e.addProperty("name", "高清原图");
            JsonArray urls = new JsonArray();
            String first = order.getAsJsonArray("url").get(0).getAsString();
            urls.add(first.substring(0, first.lastIndexOf('/') + 1) + origin);
            e.add("urls", urls);
            e.add("px_size", order.has("origin_px") ? order.get("origin_px") : new JsonArray());
            e.add("file_size", order.get("origin_bytes"));
            extra.add(e);
        }
        o.add("url_extra", extra);
        o.addProperty("order_state", paid);
        o.addProperty("is_print", order.has("is_print") && order.get("is_print").getAsBoolean());
        o.addProperty("is_fair", order.has("is_fair") && order.get("is_fair").getAsBoolean());
        o.addProperty("back_number", (int) number(order, "back_number", 0));
        o.add("serial_number", order.get("serial_number"));
        o.add("extraction_code", paid ? order.get("extraction_code") : JsonNull.INSTANCE);
        o.add("fee", order.get("fee"));
        o.add("create_time", order.get("create_time"));
        o.add("px_size", order.has("px_size") ? order.get("px_size") : JsonNull.INSTANCE);
        o.add("mm_size", order.has("mm_size") ? order.get("mm_size") : JsonNull.INSTANCE);
        JsonObject add = new JsonObject();
        add.add("background_color", order.has("background_color") ? order.get("background_color") : new JsonArray());
        add.add("background_img", new JsonArray());
        add.addProperty("exp", "");
        o.add("spec_add_params", add);
        if (order.has("composition")) {
            o.add("composition", order.get("composition"));
        } else {
            JsonObject composition = new JsonObject();
            composition.add("basic_price", order.get("fee"));
            composition.add("additional_composition", new JsonArray());
            o.add("composition", composition);
        }
        return o;
    }

    private static JsonObject ownOrder(StubServer s, Request r, String id) {
        Map<String, JsonObject> orders = orders(s);
        synchronized (orders) {
            JsonObject order = orders.get(id);
            if (order == null || !user(r).equals(string(order, "user_key"))) return null;
            return order;
        }
    }

    private static boolean paid(JsonObject order) {
        return order.has("paid") && order.get("paid").getAsBoolean();
    }

    /** The made photo of a serial number, or the order that has it as its serial number. */
    private static JsonObject serial(StubServer s, String number) {
        State st = state(s);
        synchronized (st) {
            JsonObject serial = st.serials.get(number);
            if (serial != null) return serial;
        }
        Map<String, JsonObject> orders = orders(s);
        synchronized (orders) {
            for (JsonObject order : orders.values()) {
                if (number.equals(string(order, "serial_number"))) return order;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- data

    /** Prices of the app switch. */
    static final class AppPrice {
        static int get(String name) {
            return Store.data("institute/app_switch.json").getAsJsonObject().get(name).getAsInt();
        }

        static int cut() {
            return get("cut_pirce");
        }

        static int background() {
            return get("change_background_price");
        }

        static int multiBackground() {
            return get("change_multi_background_price");
        }
    }

    private static JsonObject service() {
        return Store.data("institute/service.json").getAsJsonObject();
    }

    private static JsonObject lists() {
        return Store.data("institute/spec_lists.json").getAsJsonObject();
    }

    private static JsonArray specs() {
        return Store.data("institute/specs.json").getAsJsonArray();
    }

    private static List<Integer> ids(String list) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : lists().getAsJsonArray(list)) out.add(e.getAsInt());
        return out;
    }

    static JsonObject spec(int id) {
        for (JsonElement e : specs()) {
            if (e.getAsJsonObject().get("spec_id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static int[] px(JsonObject spec) {
        JsonArray px = spec.getAsJsonArray("px_size");
        return new int[]{Integer.parseInt(px.get(0).getAsString()), Integer.parseInt(px.get(1).getAsString())};
    }

    /** A spec as SpecInfoBean: {photo_params: {...}}. */
    private static JsonObject specInfo(JsonObject spec) {
        JsonObject params = new JsonObject();
        for (String field : new String[]{"spec_id", "spec_name", "px_size", "mm_size", "file_size", "format", "ppi", "is_print", "ratios", "place_params"}) {
            params.add(field, spec.get(field));
        }
        JsonArray colors = new JsonArray();
        for (JsonElement c : spec.getAsJsonArray("background_color")) colors.add(color(c.getAsInt()));
        params.add("background_color", colors);
        JsonObject o = new JsonObject();
        o.add("photo_params", params);
        return o;
    }

    private static JsonArray specList(List<Integer> ids) {
        JsonArray out = new JsonArray();
        for (int id : ids) {
            JsonObject spec = spec(id);
            if (spec != null) out.add(specInfo(spec));
        }
        return out;
    }

    /** Colour number i as SpecColorBean. */
    private static JsonObject color(int i) {
        JsonObject c = Store.data("institute/colors.json").getAsJsonArray().get(i).getAsJsonObject();
        JsonObject o = new JsonObject();
        o.add("start_color", c.get("start_color"));
        o.add("enc_color", c.get("enc_color"));
        o.addProperty("index", i);
        return o;
    }

    private static Color colorOf(int i) {
        JsonObject c = Store.data("institute/colors.json").getAsJsonArray().get(i).getAsJsonObject();
        return new Color(c.get("start_color").getAsInt(), true);
    }

    /** The first colour of a custom params' background_color (SpecColorBean objects or ARGB numbers). */
    private static Color firstColor(JsonElement list) {
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) return Color.WHITE;
        JsonElement first = list.getAsJsonArray().get(0);
        if (first.isJsonObject()) return new Color((int) number(first.getAsJsonObject(), "start_color", -1), true);
        try {
            return new Color(first.getAsInt(), true);
        } catch (RuntimeException e) {
            return Color.WHITE;
        }
    }

    private static boolean clothesExists(String key) {
        for (JsonElement g : Store.data("institute/clothes.json").getAsJsonArray()) {
            for (JsonElement v : g.getAsJsonObject().getAsJsonArray("value")) {
                if (key.equals(string(v.getAsJsonObject(), "clothes_key"))) return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- pictures

    private static BufferedImage read(StubServer s, String key) throws IOException {
        byte[] data = key == null ? null : s.store.files.get(key);
        return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
    }

    /** Keeps a made file as an upload; answers its url. */
    private static String keep(StubServer s, Request r, byte[] data) {
        String key = s.store.newId("made");
        s.store.files.put(key, data);
        return "https://" + host(r) + "/oss/" + key;
    }

    private static String host(Request r) {
        return r.host.isEmpty() ? "api.service.example" : r.host;
    }

    private static String lastKey(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** {columns, rows}: how many copies of the photo fit on a print sheet. */
    static int[] sheetGrid(BufferedImage photo) {
        return new int[]{Math.max(1, (SHEET_W - SHEET_GAP) / (photo.getWidth() + SHEET_GAP)),
                Math.max(1, (SHEET_H - SHEET_GAP) / (photo.getHeight() + SHEET_GAP))};
    }

    /** A 6-inch print sheet (1800 x 1200 px, white) with as many copies of the photo as fit, 30 px apart. */
    static BufferedImage printSheet(BufferedImage photo) {
        int[] grid = sheetGrid(photo);
        BufferedImage sheet = new BufferedImage(SHEET_W, SHEET_H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = sheet.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, SHEET_W, SHEET_H);
        for (int row = 0; row < grid[1]; row++) {
            for (int col = 0; col < grid[0]; col++) {
                g.drawImage(photo, SHEET_GAP + col * (photo.getWidth() + SHEET_GAP), SHEET_GAP + row * (photo.getHeight() + SHEET_GAP), null);
            }
        }
        g.dispose();
        return sheet;
    }

    /** The photo cropped to the target's aspect (centred), scaled to it and laid on the background colour. */
    static BufferedImage scaleCrop(BufferedImage photo, int width, int height, Color background) {
        double target = width / (double) height;
        int cropW = photo.getWidth();
        int cropH = photo.getHeight();
        if (cropW / (double) cropH > target) cropW = (int) Math.round(cropH * target);
        else cropH = (int) Math.round(cropW / target);
        int x = (photo.getWidth() - cropW) / 2;
        int y = (photo.getHeight() - cropH) / 2;
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.drawImage(photo, 0, 0, width, height, x, y, x + cropW, y + cropH, null);
        g.dispose();
        return out;
    }

    /**
     * The photo with its backdrop in the colour: the area joined to the picture's border whose pixels are close to the
     * colour of the top left corner (the backdrop the person stands before) is painted over.
     */
    static BufferedImage replaceBackdrop(BufferedImage photo, Color color) {
        int w = photo.getWidth();
        int h = photo.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(photo, 0, 0, null);
        g.dispose();
        int back = photo.getRGB(0, 0);
        boolean[] seen = new boolean[w * h];
        java.util.ArrayDeque<Integer> todo = new java.util.ArrayDeque<>();
        for (int x = 0; x < w; x++) {
            todo.add(x);
            todo.add((h - 1) * w + x);
        }
        for (int y = 0; y < h; y++) {
            todo.add(y * w);
            todo.add(y * w + w - 1);
        }
        while (!todo.isEmpty()) {
            int p = todo.poll();
            if (seen[p]) continue;
            seen[p] = true;
            int x = p % w;
            int y = p / w;
            int c = photo.getRGB(x, y);
            int d = Math.abs((c >> 16 & 255) - (back >> 16 & 255)) + Math.abs((c >> 8 & 255) - (back >> 8 & 255))
                    + Math.abs((c & 255) - (back & 255));
            if (d > 60) continue;
            out.setRGB(x, y, color.getRGB());
            if (x > 0) todo.add(p - 1);
            if (x < w - 1) todo.add(p + 1);
            if (y > 0) todo.add(p - w);
            if (y < h - 1) todo.add(p + w);
        }
        return out;
    }

    /** scaleCrop with the photo's backdrop in the background colour (replaceBackdrop), the chosen clothes drawn over the lower part. */
    private static BufferedImage onBackground(BufferedImage photo, int width, int height, Color background, String clothes) {
        BufferedImage out = replaceBackdrop(scaleCrop(photo, width, height, background), background);
        if (clothes != null) {
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            drawClothes(g, clothes, width, height);
            g.dispose();
        }
        return out;
    }

    private static void drawClothes(Graphics2D g, String key, int width, int height) {
        Color suit = key.startsWith("m") ? new Color(0x26, 0x2B, 0x3A) : new Color(0x3A, 0x2A, 0x40);
        if (key.endsWith("2")) suit = suit.brighter();
        int top = height * 3 / 4;
        Path2D body = new Path2D.Double();
        body.moveTo(width * 0.05, height);
        body.lineTo(width * 0.15, top);
        body.lineTo(width * 0.40, top - height * 0.03);
        body.lineTo(width * 0.50, top + height * 0.12);
        body.lineTo(width * 0.60, top - height * 0.03);
        body.lineTo(width * 0.85, top);
        body.lineTo(width * 0.95, height);
        body.closePath();
        g.setColor(suit);
        g.fill(body);
        Path2D shirt = new Path2D.Double();
        shirt.moveTo(width * 0.42, top - height * 0.02);
        shirt.lineTo(width * 0.50, top + height * 0.12);
        shirt.lineTo(width * 0.58, top - height * 0.02);
        shirt.closePath();
        g.setColor(Color.WHITE);
        g.fill(shirt);
    }

    /** A picture the stand-in hands out by url (banners, group and spec pictures, clothes). */
    private static byte[] picture(String name) throws IOException {
        BufferedImage img;
        if (name.startsWith("banner")) {
            img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Color a = name.endsWith("2") ? new Color(0xFF8A65) : new Color(0x438EDB);
            g.setPaint(new GradientPaint(0, 0, a, 750, 300, a.brighter()));
            g.fillRect(0, 0, 750, 300);
            g.setColor(Color.WHITE);
            g.fill(new Ellipse2D.Double(520, 60, 180, 180));
            g.setStroke(new BasicStroke(14));
            g.drawLine(60, 120, 400, 120);
            g.drawLine(60, 180, 300, 180);
            g.dispose();
        } else if (name.startsWith("clothes_")) {
            img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            drawClothes(g, name.substring("clothes_".length()), 200, 260);
            g.dispose();
        } else {
            img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xE3F0FB));
            g.fillRect(0, 0, 120, 120);
            g.setColor(new Color(0x438EDB));
            g.fill(new Ellipse2D.Double(35, 20, 50, 50));
            g.fillRect(25, 75, 70, 45);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] jpeg(BufferedImage img, float quality) throws IOException {
        BufferedImage rgb = img;
        if (img.getType() != BufferedImage.TYPE_INT_RGB) {
            rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.drawImage(img, 0, 0, null);
            g.dispose();
        }
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        ImageWriter writer = writers.next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out)) {
            writer.setOutput(stream);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            writer.write(null, new IIOImage(rgb, null, null), param);
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    private static byte[] jpegOrEmpty(BufferedImage img) {
        try {
            return jpeg(img, 0.92f);
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /**
     * A JPEG whose size lies in [min, max] bytes (0 = no bound): the highest quality under max (scaled down only if
     * even the lowest quality is too big); under min it is padded with comment segments, so its pixels stay as
     * they are.
     */
    static byte[] jpegInRange(BufferedImage img, int min, int max) throws IOException {
        byte[] best = jpeg(img, 0.95f);
        if (max > 0 && best.length > max) {
            byte[] fit = best;
            for (float q = 0.9f; q >= 0.05f; q -= 0.05f) {
                fit = jpeg(img, q);
                if (fit.length <= max) break;
            }
            BufferedImage smaller = img;
            while (fit.length > max && smaller.getWidth() > 16) {
                smaller = scaleCrop(smaller, smaller.getWidth() * 9 / 10, smaller.getHeight() * 9 / 10, Color.WHITE);
                fit = jpeg(smaller, 0.05f);
            }
            best = fit;
        }
        if (min > 0 && best.length < min) best = padJpeg(best, min);
        return best;
    }

    /** The JPEG with COM segments after its SOI marker, so it is at least size bytes long. */
    private static byte[] padJpeg(byte[] jpeg, int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(size + 8);
        out.write(jpeg, 0, 2);
        int missing = size - jpeg.length;
        while (missing > 0) {
            int payload = Math.min(65533, Math.max(1, missing - 4));
            out.write(0xFF);
            out.write(0xFE);
            out.write((payload + 2) >> 8);
            out.write((payload + 2) & 0xFF);
            for (int i = 0; i < payload; i++) out.write(' ');
            missing -= payload + 4;
        }
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    private static String imageType(byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) return "image/jpeg";
        if (data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') return "image/png";
        if (data.length > 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') return "image/gif";
        if (data.length > 12 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') return "image/webp";
        if (data.length > 2 && data[0] == 'B' && data[1] == 'M') return "image/bmp";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- helpers

    /** The user: the id in "Authorization: Bearer {userId}:{token}". */
    static String user(Request r) {
        String auth = r.header("Authorization");
        if (auth == null) return "anonymous";
        String v = auth.replaceFirst("(?i)^Bearer\\s+", "").trim();
        int colon = v.indexOf(':');
        if (colon >= 0) v = v.substring(0, colon);
        return v.isEmpty() ? "anonymous" : v;
    }

    private static int[] ints(JsonElement list, int first, int second) {
        int[] out = {first, second};
        if (list != null && list.isJsonArray()) {
            JsonArray a = list.getAsJsonArray();
            for (int i = 0; i < 2 && i < a.size(); i++) {
                if (!a.get(i).isJsonNull()) out[i] = (int) Math.round(a.get(i).getAsDouble());
            }
        }
        return out;
    }

    private static JsonArray strings(int a, int b) {
        JsonArray o = new JsonArray();
        o.add(String.valueOf(a));
        o.add(String.valueOf(b));
        return o;
    }

    static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double number(JsonObject o, String name, double fallback) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return fallback;
        try {
            return e.getAsDouble();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("error", JsonNull.INSTANCE);
        return o;
    }

    private static JsonObject failObject(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 400);
        o.addProperty("error", error);
        return o;
    }

    private static Reply fail(String error) {
        return Reply.json(failObject(error));
    }
}
