/*
 * Stand-in backend (see StubServer): the endpoints of the older generation com.cymezo.IDPhotoVerify
 * (http/HttpService.kt and network/ApiService.java, base https://backend.example/).
 * Specs come from data/verify/specs.json. An upload {spec_id, file (Base64)} makes the ID photo plainly: the
 * picture is cropped to the spec's aspect ratio, scaled to its pixels and its background (the colour of the top
 * corners) is filled with each of the spec's background colours; for a printable spec a 6-inch print sheet with
 * as many copies as fit is made as well. The results are kept in Store.files and served under /verify/files/.
 * Each upload opens an e-photo order and a print order; payments answer "unpaid" (orders stay unpaid), a promotion
 * code whose discount covers the fee is the only way to an extraction code. A check {spec_id, file} compares the
 * picture with the spec: pixels, file size, resolution, format and background colour; an upload's made photo is put
 * to the same tests.
 *
 * Answers follow the app's convention: HTTP 200 with {code, ...}; code "200" is success.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class VerifyApi {
    private VerifyApi() {
    }

    static final String FILES = "/verify/files/";
    /** Two colours closer than this (sum of channel differences) count as the same background. */
    static final int BG_TOLERANCE = 90;

    /** An e-photo order. state 1 paid, 2 unpaid. */
    static final class Order {
        String id;
        String printId;
        String serial;
        JsonObject spec;
        float fee;
        List<String> urls = new ArrayList<>();
        List<String> printUrls = new ArrayList<>();
        int state = 2;
        String extractCode;
        long createTime;
    }

    /** A print order. state 2 unpaid, 4 paid and waiting for delivery, 3 delivered. */
    static final class PrintOrder {
        String id;
        String orderId;
        String serial;
        int backNumber;
        int printType = 1;
        int printNumber = 1;
        String name;
        String phone;
        String address;
        int state = 2;
        long createTime;
    }

    /** A merged print order (one payment for several print orders). */
    static final class MergedOrder {
        String id;
        String serial;
        List<String> printIds = new ArrayList<>();
    }

    static final class State {
        final Map<String, Order> orders = new LinkedHashMap<>();
        final Map<String, PrintOrder> printOrders = new LinkedHashMap<>();
        final Map<String, MergedOrder> merged = new LinkedHashMap<>();
    }

    static State state(StubServer s) {
        return (State) s.store.state.computeIfAbsent("verify", k -> new State());
    }

    static void register(StubServer s) {
        s.route("GET", "/phone_number", r -> {
            JsonObject o = ok();
            o.addProperty("phone_number", config().get("phone_number").getAsString());
            return Reply.json(o);
        });
        s.route("GET", "/window_tip", r -> {
            JsonObject o = config().getAsJsonObject("window_tip").deepCopy();
            o.addProperty("code", "200");
            return Reply.json(o);
        });
        s.route("GET", "/comment_control", r -> {
            JsonObject o = ok();
            o.addProperty("control_status", config().get("comment_control").getAsInt());
            return Reply.json(o);
        });
        s.route("GET", "/specs/([^/]+)", r -> {
            JsonObject o = ok();
            o.add("specs", search(r.group(1)));
            return Reply.json(o);
        });
        s.route("GET", "/spec/([^/]+)", r -> {
            JsonObject spec = spec(r.group(1));
            if (spec == null) return Reply.json(code("404", "没有该规格"));
            JsonObject o = ok();
            o.add("result", clientSpec(spec));
            return Reply.json(o);
        });
        s.route("POST", "/check", r -> check(r));
        s.route("POST", "/(upload|make_photo)", r -> upload(s, r));
        s.route("POST", "/smudge", r -> smudge(s, r));
        s.route("GET", FILES + "([^/]+)", r -> {
            byte[] data = s.store.files.get("verify/" + r.group(1));
            if (data == null) return Reply.status(404, "no file " + r.group(1));
            return Reply.bytes("image/jpeg", data);
        });

        // e-photo orders
        s.route("GET", "/promotion/([^/]+)", r -> {
            JsonObject promotions = config().getAsJsonObject("promotions");
            if (!promotions.has(r.group(1))) return Reply.json(code("404", "优惠码不可用"));
            JsonObject o = ok();
            o.addProperty("price", promotions.get(r.group(1)).getAsInt());
            return Reply.json(o);
        });
        s.route("POST", "/extract_code", r -> extractCode(s, r));
        // e-photo and print orders alike: the app pays print orders at order/{id}/... too (main/ComposingPaymentPresenter)
        s.route("POST", "/(?:print_)?order/([^/]+)/(alipay|alipay_continue|wechatpay|wechatpay_continue)", r -> pay(s, r));
        // an order made from own photos (crop tool, api/PhotoApi): the picture comes with the payment request
        s.route("POST", "/photo_order/(alipay|wechatpay)", r -> {
            Order order = state(s).orders.get(str(r.json(), "order_id"));
            if (order == null) return Reply.json(code("404", "订单不存在"));
            return Reply.json("alipay".equals(r.group(1)) ? alipay(order.id, order.fee) : wechat(s, order.id));
        });
        s.route("POST", "/order/([^/]+)/confirm", r -> {
            State st = state(s);
            String id = r.group(1);
            Order order = st.orders.get(id);
            PrintOrder print = st.printOrders.get(id);
            if (order == null && print == null) return Reply.json(code("404", "订单不存在"));
            boolean paid = order != null ? order.state == 1 : print.state != 2;
            // "504": the payment has not arrived (yet); the app asks again a few times.
            return Reply.json(paid ? ok() : code("504", "订单未支付"));
        });
        s.route("POST", "/order/([^/]+)/cancel", r -> {
            State st = state(s);
            Order order = st.orders.get(r.group(1));
            PrintOrder print = st.printOrders.get(r.group(1));
            if (order != null && order.state == 2) st.orders.remove(order.id);
            if (print != null && print.state == 2) st.printOrders.remove(print.id);
            if (order == null && print == null) return Reply.json(code("404", "订单不存在"));
            return Reply.json(ok());
        });
        s.route("GET", "/order/([^/]+)/fetch", r -> {
            State st = state(s);
            Order order = st.orders.get(r.group(1));
            if (order == null) return Reply.json(code("404", "订单不存在"));
            PrintOrder print = order.printId == null ? null : st.printOrders.get(order.printId);
            if (print == null || print.state == 2) return Reply.json(code("402", "冲印订单未支付"));
            order.state = 1;
            if (order.extractCode == null) order.extractCode = extract(s);
            return Reply.json(ok());
        });
        s.route("GET", "/final_pic/([^/]+)", r -> {
            Order order = state(s).orders.get(r.group(1));
            if (order == null) return Reply.json(code("404", "订单不存在"));
            if (order.state != 1) return Reply.json(code("402", "订单尚未完成"));
            JsonObject o = ok();
            o.addProperty("extract_code", order.extractCode);
            o.addProperty("url", order.urls.get(0));
            o.addProperty("url_print", order.printUrls.isEmpty() ? "" : order.printUrls.get(0));
            o.addProperty("time", String.valueOf(order.createTime + 30L * 24 * 3600));
            return Reply.json(o);
        });
        s.route("POST", "/my_orders", r -> {
            JsonArray list = new JsonArray();
            for (String id : ids(r.json())) {
                Order order = state(s).orders.get(id);
                if (order != null) list.add(orderJson(order));
            }
            JsonObject o = ok();
            o.add("order_list", list);
            o.add("order_list_final_ordered", list);
            return Reply.json(o);
        });

        // print orders
        s.route("POST", "/my_print_orders", r -> {
            JsonArray list = new JsonArray();
            for (String id : ids(r.json())) {
                PrintOrder print = state(s).printOrders.get(id);
                if (print != null) list.add(printJson(s, print));
            }
            JsonObject o = ok();
            o.add("order_list", list);
            o.add("order_list_final_ordered", list);
            return Reply.json(o);
        });
        s.route("POST", "/print_orders/delete", r -> {
            for (String id : ids(r.json())) state(s).printOrders.remove(id);
            return Reply.json(ok());
        });
        s.route("POST", "/print_order/address", r -> {
            JsonObject body = r.json();
            PrintOrder print = state(s).printOrders.get(str(body, "order_id"));
            if (print == null) return Reply.json(code("404", "订单不存在"));
            String name = str(body, "consignee_name");
            String phone = str(body, "consignee_phone");
            String address = str(body, "consignee_addr");
            if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) return Reply.json(code("400", "请填写完整的收货信息"));
            print.name = name;
            print.phone = phone;
            print.address = address;
            Map<String, String> choices = new java.util.HashMap<>();
            for (String key : new String[]{"print_number", "print_type", "back_number"}) {
                if (body.has(key)) choices.put(key, body.get(key).getAsString());
            }
            keepChoices(print, choices);
            return Reply.json(ok());
        });
        s.route("GET", "/print_order/([^/]+)", r -> {
            PrintOrder print = state(s).printOrders.get(r.group(1));
            if (print == null) return Reply.json(code("404", "订单不存在"));
            return Reply.json(printDetail(print));
        });
        s.route("POST", "/print_order/([^/]+)/(active|pay_state)", r -> {
            PrintOrder print = state(s).printOrders.get(r.group(1));
            if (print == null) return Reply.json(code("404", "订单不存在"));
            keepChoices(print, r.form());
            return Reply.json(ok());
        });
        s.route("POST", "/com_order", r -> {
            State st = state(s);
            MergedOrder merged = new MergedOrder();
            merged.id = s.store.newId("C");
            merged.serial = serial(s);
            int number = 0;
            for (String id : ids(r.json(), "order_id_print_list")) {
                PrintOrder print = st.printOrders.get(id);
                if (print == null || print.state != 2) continue;
                merged.printIds.add(id);
                number += print.printNumber;
            }
            if (merged.printIds.isEmpty()) return Reply.json(code("400", "没有待支付的冲印订单"));
            st.merged.put(merged.id, merged);
            JsonObject o = ok();
            o.addProperty("com_order_id", merged.id);
            o.addProperty("serial_number", merged.serial);
            o.addProperty("total_fee", String.format(Locale.ROOT, "%.2f", mergedPrice(st, merged)));
            o.addProperty("total_print_number", number);
            return Reply.json(o);
        });
        s.route("POST", "/com_order/([^/]+)/alipay", r -> {
            MergedOrder merged = state(s).merged.get(r.group(1));
            if (merged == null) return Reply.json(code("404", "订单不存在"));
            return Reply.json(alipay(merged.id, mergedPrice(state(s), merged)));
        });
        s.route("POST", "/com_order/([^/]+)/wechatpay", r -> {
            if (!state(s).merged.containsKey(r.group(1))) return Reply.json(code("404", "订单不存在"));
            return Reply.json(wechat(s, r.group(1)));
        });
        s.route("POST", "/com_order/([^/]+)/confirm", r -> {
            MergedOrder merged = state(s).merged.get(r.group(1));
            if (merged == null) return Reply.json(code("404", "订单不存在"));
            for (String id : merged.printIds) {
                PrintOrder print = state(s).printOrders.get(id);
                if (print != null && print.state == 2) return Reply.json(code("504", "订单未支付"));
            }
            JsonObject o = ok();
            JsonArray list = new JsonArray();
            merged.printIds.forEach(list::add);
            o.add("print_order_id_list", list);
            return Reply.json(o);
        });
    }

    // ---- specs

    static JsonObject config() {
        return Store.data("verify/config.json").getAsJsonObject();
    }

    static JsonArray specs() {
        return Store.data("verify/specs.json").getAsJsonArray();
    }

    static JsonObject spec(String id) {
        for (JsonElement e : specs()) {
            if (e.getAsJsonObject().get("spec_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The spec as the app sees it (without the server's own fields). */
    static JsonObject clientSpec(JsonObject spec) {
        JsonObject o = spec.deepCopy();
        o.remove("is_print");
        o.remove("fee");
        return o;
    }

    /** Specs whose name, pixels ("295x413", "295") or millimetres ("25x35") match the keyword. */
    static JsonArray search(String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT).replace('×', 'x').replace('*', 'x');
        JsonArray out = new JsonArray();
        if (k.isEmpty()) return out;
        for (JsonElement e : specs()) {
            JsonObject spec = e.getAsJsonObject();
            String px = str(spec, "width_px") + "x" + str(spec, "height_px");
            String mm = str(spec, "width_mm") + "x" + str(spec, "height_mm");
            if (str(spec, "name").toLowerCase(Locale.ROOT).contains(k) || k.contains(str(spec, "name"))
                    || px.contains(k) || mm.contains(k) || (k + "mm").equals(mm + "mm")) {
                out.add(clientSpec(spec));
            }
        }
        return out;
    }

    static List<Color> backgrounds(JsonObject spec) {
        List<Color> colors = new ArrayList<>();
        try {
            JsonArray list = com.google.gson.JsonParser.parseString(str(spec, "background_color")).getAsJsonArray();
            for (JsonElement c : list) colors.add(new Color(c.getAsJsonObject().get("start_color").getAsInt()));
        } catch (RuntimeException e) {
            colors.clear();
        }
        if (colors.isEmpty()) colors.add(Color.WHITE);
        return colors;
    }

    // ---- check

    static Reply check(Request r) throws IOException {
        JsonObject body = r.json();
        JsonObject spec = spec(str(body, "spec_id"));
        if (spec == null) return Reply.json(code("404", "没有该规格"));
        byte[] file = decode(str(body, "file"));
        BufferedImage image = file.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(file));
        if (image == null) return Reply.json(code("400", "无法读取图片"));
        JsonObject result = checks(spec, file, image);
        JsonObject o = ok();
        o.addProperty("check_result", passed(result));
        o.add("result", result);
        o.add("error", null);
        return Reply.json(o);
    }

    /** The spec's tests on a picture (1 passed, 0 failed): pixels, file size, format, resolution, background colour. */
    static JsonObject checks(JsonObject spec, byte[] file, BufferedImage image) {
        JsonObject result = new JsonObject();
        int w = parseInt(str(spec, "width_px"), 0);
        int h = parseInt(str(spec, "height_px"), 0);
        result.addProperty("px_and_mm", image.getWidth() == w && image.getHeight() == h ? 1 : 0);
        int min = parseInt(str(spec, "file_size_min"), 0);
        int max = parseInt(str(spec, "file_size_max"), Integer.MAX_VALUE);
        result.addProperty("file_size", file.length >= min && file.length <= max ? 1 : 0);
        String format = formatOf(file);
        if (!str(spec, "photo_format").isEmpty()) {
            String wanted = str(spec, "photo_format").toLowerCase(Locale.ROOT);
            result.addProperty("photo_format", wanted.contains(format) || ("jpg".equals(format) && wanted.contains("jpeg")) ? 1 : 0);
        }
        if (!str(spec, "ppi").isEmpty()) {
            int dpi = jpegDpi(file);
            result.addProperty("ppi", dpi == parseInt(str(spec, "ppi"), -1) ? 1 : 0);
        }
        Color bg = cornerColor(image);
        boolean bgOk = false;
        for (Color c : backgrounds(spec)) bgOk |= distance(bg, c) < BG_TOLERANCE;
        result.addProperty("background_color", bgOk ? 1 : 0);
        return result;
    }

    static int passed(JsonObject result) {
        int passed = 1;
        for (Map.Entry<String, JsonElement> item : result.entrySet()) {
            if (item.getValue().getAsInt() != 1) passed = 0;
        }
        return passed;
    }

    static String formatOf(byte[] file) {
        if (file.length > 3 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8) return "jpg";
        if (file.length > 4 && file[0] == (byte) 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G') return "png";
        if (file.length > 2 && file[0] == 'B' && file[1] == 'M') return "bmp";
        return "";
    }

    /** The JPEG's JFIF density in dots per inch, or -1. */
    static int jpegDpi(byte[] file) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(file))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) return -1;
            ImageReader reader = readers.next();
            reader.setInput(in);
            IIOMetadata meta = reader.getImageMetadata(0);
            Node root = meta.getAsTree("javax_imageio_jpeg_image_1.0");
            Node jfif = find(root, "app0JFIF");
            if (jfif == null) return -1;
            NamedNodeMap a = jfif.getAttributes();
            int units = Integer.parseInt(a.getNamedItem("resUnits").getNodeValue());
            int x = Integer.parseInt(a.getNamedItem("Xdensity").getNodeValue());
            if (units == 1) return x;
            if (units == 2) return Math.round(x * 2.54f);
            return -1;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    static Node find(Node node, String name) {
        if (name.equals(node.getNodeName())) return node;
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            Node f = find(c, name);
            if (f != null) return f;
        }
        return null;
    }

    // ---- making the photo

    static Reply upload(StubServer s, Request r) throws IOException {
        JsonObject body = r.json();
        JsonObject spec = spec(str(body, "spec_id"));
        if (spec == null) return Reply.json(code("404", "没有该规格"));
        byte[] file = decode(str(body, "file"));
        BufferedImage image = file.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(file));
        if (image == null) return Reply.status(400, "无法读取图片");

        Order order = makeOrder(s, spec, image);
        int w = parseInt(str(spec, "width_px"), 295);
        int h = parseInt(str(spec, "height_px"), 413);
        State st = state(s);
        PrintOrder print = order.printId == null ? null : st.printOrders.get(order.printId);
        boolean printable = print != null;

        // the made photo (first background) put to the same tests as /check
        byte[] made = s.store.files.get("verify/" + order.id + "_0.jpg");
        JsonObject check = checks(spec, made, ImageIO.read(new ByteArrayInputStream(made)));

        JsonObject result = new JsonObject();
        result.add("url", list(order.urls));
        result.add("url_nofair", list(order.urls));
        result.add("url_print", list(order.printUrls));
        result.add("url_print_nofair", list(order.printUrls));
        JsonArray size = new JsonArray();
        size.add(w);
        size.add(h);
        result.add("size", size);
        result.addProperty("check", passed(check));
        result.addProperty("is_print", printable ? 1 : 0);
        result.add("check_result", check);
        result.addProperty("order_id", order.id);
        result.addProperty("order_id_print", print == null ? "" : print.id);
        result.addProperty("serial_number", order.serial);
        result.addProperty("fee", order.fee);
        JsonObject o = ok();
        o.add("result", result);
        return Reply.json(o);
    }

    /** Makes the spec's photos (one per background colour, with print sheets) and opens their orders. */
    static Order makeOrder(StubServer s, JsonObject spec, BufferedImage image) throws IOException {
        int w = parseInt(str(spec, "width_px"), 295);
        int h = parseInt(str(spec, "height_px"), 413);
        int dpi = parseInt(str(spec, "ppi"), 300);
        BufferedImage scaled = InstituteApi.scaleCrop(image, w, h, Color.WHITE);
        Color bg = cornerColor(scaled);
        boolean printable = spec.has("is_print") && spec.get("is_print").getAsInt() == 1;

        State st = state(s);
        Order order = new Order();
        order.id = s.store.newId("E");
        order.serial = serial(s);
        order.spec = spec;
        order.fee = spec.has("fee") ? spec.get("fee").getAsFloat() : 9.9f;
        order.createTime = System.currentTimeMillis() / 1000;
        int index = 0;
        for (Color target : backgrounds(spec)) {
            BufferedImage photo = fillBackground(scaled, bg, target);
            String name = order.id + "_" + index + ".jpg";
            s.store.files.put("verify/" + name, jpeg(photo, dpi));
            order.urls.add(FILES.substring(1) + name);
            if (printable) {
                String sheet = order.id + "_" + index + "_print.jpg";
                s.store.files.put("verify/" + sheet, jpeg(InstituteApi.printSheet(photo), 300));
                order.printUrls.add(FILES.substring(1) + sheet);
            }
            index++;
        }
        st.orders.put(order.id, order);
        if (printable) {
            PrintOrder print = new PrintOrder();
            print.id = s.store.newId("P");
            print.orderId = order.id;
            print.serial = order.serial;
            print.createTime = order.createTime;
            st.printOrders.put(print.id, print);
            order.printId = print.id;
        }
        return order;
    }

    /** {spec_id, ele_key, original_key, is_fair}: the ID photo of a picture uploaded to the OSS stand-in. */
    static Reply smudge(StubServer s, Request r) throws IOException {
        JsonObject body = r.json();
        JsonObject spec = spec(str(body, "spec_id"));
        if (spec == null) return Reply.json(intCode(404, "没有该规格"));
        byte[] file = s.store.files.get(str(body, "ele_key"));
        BufferedImage image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
        if (image == null) return Reply.json(intCode(400, "没有找到上传的照片"));
        Order order = makeOrder(s, spec, image);
        JsonObject result = new JsonObject();
        result.addProperty("fee", order.fee);
        result.addProperty("serial_number", order.serial);
        result.addProperty("is_print", !order.printUrls.isEmpty());
        result.addProperty("url", order.urls.get(0));
        result.addProperty("url_print", order.printUrls.isEmpty() ? "" : order.printUrls.get(0));
        result.addProperty("order_id", order.id);
        JsonObject o = intCode(200, null);
        o.add("result", result);
        return Reply.json(o);
    }

    static JsonObject intCode(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", error);
        return o;
    }

    /** The mean colour of the two top corners (where an ID photo's background is). */
    static Color cornerColor(BufferedImage img) {
        int n = Math.max(1, Math.min(img.getWidth(), img.getHeight()) / 20);
        long r = 0, g = 0, b = 0, count = 0;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                for (int px : new int[]{img.getRGB(x, y), img.getRGB(img.getWidth() - 1 - x, y)}) {
                    r += (px >> 16) & 0xff;
                    g += (px >> 8) & 0xff;
                    b += px & 0xff;
                    count++;
                }
            }
        }
        return new Color((int) (r / count), (int) (g / count), (int) (b / count));
    }

    static int distance(Color a, Color b) {
        return Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen()) + Math.abs(a.getBlue() - b.getBlue());
    }

    /** Paints every pixel close to the old background colour with the new one. */
    static BufferedImage fillBackground(BufferedImage src, Color oldBg, Color newBg) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        int fill = newBg.getRGB();
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int px = src.getRGB(x, y);
                out.setRGB(x, y, distance(new Color(px), oldBg) < BG_TOLERANCE ? fill : px);
            }
        }
        return out;
    }

    /** JPEG bytes with the given density in the JFIF header. */
    static byte[] jpeg(BufferedImage img, int dpi) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(0.92f);
        IIOMetadata meta = writer.getDefaultImageMetadata(new javax.imageio.ImageTypeSpecifier(img), param);
        try {
            javax.imageio.metadata.IIOMetadataNode root =
                    (javax.imageio.metadata.IIOMetadataNode) meta.getAsTree("javax_imageio_jpeg_image_1.0");
            Node jfif = find(root, "app0JFIF");
            if (jfif instanceof javax.imageio.metadata.IIOMetadataNode) {
                javax.imageio.metadata.IIOMetadataNode n = (javax.imageio.metadata.IIOMetadataNode) jfif;
                n.setAttribute("resUnits", "1");
                n.setAttribute("Xdensity", String.valueOf(dpi));
                n.setAttribute("Ydensity", String.valueOf(dpi));
                meta.setFromTree("javax_imageio_jpeg_image_1.0", root);
            }
        } catch (RuntimeException | javax.imageio.metadata.IIOInvalidTreeException e) {
            // keep the default density
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(img, null, meta), param);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    // ---- payment

    /** A promotion code whose discount (fen) covers the fee makes the order paid and gives its extraction code; others must be paid. */
    static Reply extractCode(StubServer s, Request r) {
        JsonObject body = r.json();
        Order order = state(s).orders.get(str(body, "order_id"));
        if (order == null) return Reply.json(code("404", "订单不存在"));
        JsonObject promotions = config().getAsJsonObject("promotions");
        String promotion = str(body, "promotion_code");
        if (!promotions.has(promotion) || promotions.get(promotion).getAsInt() < Math.round(order.fee * 100)) {
            return Reply.json(code("402", "订单未支付"));
        }
        order.state = 1;
        if (order.extractCode == null) order.extractCode = extract(s);
        JsonObject o = ok();
        o.addProperty("result", order.extractCode);
        return Reply.json(o);
    }

    /** Alipay or WeChat order string of an e-photo or print order (a print order keeps the form's choices). */
    static Reply pay(StubServer s, Request r) {
        Order order = state(s).orders.get(r.group(1));
        PrintOrder print = state(s).printOrders.get(r.group(1));
        if (order == null && print == null) return Reply.json(code("404", "订单不存在"));
        Map<String, String> form = r.form();
        if (print != null) keepChoices(print, form);
        String id = order != null ? order.id : print.id;
        if (r.group(2).startsWith("wechat")) return Reply.json(wechat(s, id));
        return Reply.json(alipay(id, order != null ? order.fee : printPrice(print)));
    }

    /** An Alipay order string (the Alipay stand-in answers unpaid to any of them). */
    static JsonObject alipay(String orderId, float fee) {
        JsonObject o = ok();
        // A real Alipay app-payment order string for alipay.trade.app.pay carries app_id,
        // biz_content, charset, format, sign_type, timestamp, version and an RSA sign from the
        // merchant key. This one has only a fixed app_id, the method, out_trade_no and
        // total_amount, with no sign, so it is not a request Alipay would accept.
        o.addProperty("order_string", "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + orderId
                + "&total_amount=" + String.format(Locale.ROOT, "%.2f", fee));
        return o;
    }

    static JsonObject wechat(StubServer s, String orderId) {
        // WeChat Pay's app-payment request needs appid, partnerid, prepayid, package
        // ("Sign=WXPay"), noncestr, timestamp and a sign computed over them with the merchant key.
        // Here appid and package are absent, partnerid and sign are fixed strings, and prepayid is
        // "wx" plus the order id rather than an id returned by WeChat's unified-order call.
        JsonObject pay = new JsonObject();
        pay.addProperty("noncestr", s.store.newId("n"));
        pay.addProperty("partnerid", "stand-in");
        pay.addProperty("prepayid", "wx" + orderId);
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.addProperty("sign", "stand-in");
        JsonObject o = ok();
        o.add("order_string", pay);
        return o;
    }

    static float printPrice(PrintOrder print) {
        return (print.printType == 2 ? 30f : 15f) * Math.max(1, print.printNumber);
    }

    /** The print type (1 normal, 2 urgent), number of sheets (版) and background the app chose for a print order. */
    static void keepChoices(PrintOrder print, Map<String, String> form) {
        print.printType = parseInt(form.getOrDefault("print_type", ""), print.printType);
        print.printNumber = Math.max(1, parseInt(form.getOrDefault("print_number", ""), print.printNumber));
        print.backNumber = parseInt(form.getOrDefault("back_number", ""), print.backNumber);
    }

    /** A merged order's price: its print orders' sum at 7折 for 2 版, 6.5折 for 3 and 6折 for 4 or more, rounded to the fen. */
    static float mergedPrice(State st, MergedOrder merged) {
        float total = 0;
        int number = 0;
        for (String id : merged.printIds) {
            PrintOrder print = st.printOrders.get(id);
            if (print == null) continue;
            total += printPrice(print);
            number += print.printNumber;
        }
        float rate = number < 2 ? 1f : number == 2 ? 0.7f : number == 3 ? 0.65f : 0.6f;
        return Math.round(total * rate * 100f) / 100f;
    }

    // ---- answers

    static JsonObject orderJson(Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("order_id", order.id);
        o.addProperty("spec_id", parseInt(str(order.spec, "spec_id"), 0));
        o.addProperty("spec_name", str(order.spec, "name"));
        o.addProperty("order_id_print", order.printId == null ? "" : order.printId);
        o.addProperty("serial_number", order.serial);
        o.addProperty("url", order.urls.get(0));
        o.addProperty("url_print", order.printUrls.isEmpty() ? order.urls.get(0) : order.printUrls.get(0));
        o.addProperty("composingUrl", order.printUrls.isEmpty() ? "" : order.printUrls.get(0));
        o.addProperty("back_number", 0);
        o.addProperty("is_print", order.printUrls.isEmpty() ? 0 : 1);
        o.addProperty("order_state", order.state);
        o.addProperty("fee", String.valueOf(order.fee));
        o.addProperty("create_time", String.valueOf(order.createTime));
        return o;
    }

    static JsonObject printJson(StubServer s, PrintOrder print) {
        Order order = state(s).orders.get(print.orderId);
        JsonObject o = new JsonObject();
        o.addProperty("order_id_print", print.id);
        o.addProperty("order_id", print.orderId);
        o.addProperty("spec_name", order == null ? "" : str(order.spec, "name"));
        o.addProperty("back_number", print.backNumber);
        o.addProperty("serial_number", print.serial);
        o.addProperty("fee", String.format(Locale.ROOT, "%.2f", printPrice(print)));
        o.addProperty("print_number", String.valueOf(print.printNumber));
        o.addProperty("is_print", 1);
        o.addProperty("order_state", print.state);
        o.addProperty("express_type", print.printType - 1);   // the app reads 0 as normal, 1 as urgent
        o.addProperty("create_time", String.valueOf(print.createTime));
        String url = "";
        if (order != null && !order.printUrls.isEmpty()) {
            url = order.printUrls.get(Math.min(print.backNumber, order.printUrls.size() - 1));
        }
        o.addProperty("url_print", url);
        return o;
    }

    static JsonObject printDetail(PrintOrder print) {
        JsonObject o = ok();
        o.addProperty("result", "");
        o.addProperty("order_id", print.id);
        o.addProperty("serial_number", print.serial);
        o.addProperty("print_number", String.valueOf(print.printNumber));
        o.addProperty("print_type", print.printType);
        o.addProperty("consignee_name", print.name);
        o.addProperty("consignee_phone", print.phone);
        o.addProperty("consignee_addr", print.address);
        o.addProperty("express_status", print.state == 3 ? "1" : "0");
        o.addProperty("express_company", "");
        o.addProperty("express_number", "");
        return o;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", "200");
        return o;
    }

    static JsonObject code(String code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", error);
        o.addProperty("result", error);
        return o;
    }

    static JsonArray list(List<String> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static List<String> ids(JsonObject body) {
        return ids(body, "order_list");
    }

    static List<String> ids(JsonObject body, String key) {
        List<String> out = new ArrayList<>();
        if (body.has(key) && body.get(key).isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray(key)) out.add(e.getAsString());
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    static String serial(StubServer s) {
        return "IDP" + s.store.newId("");
    }

    static String extract(StubServer s) {
        return String.format(Locale.ROOT, "%06d", Math.abs(s.store.newId("").hashCode() * 7919) % 1000000);
    }
}
