/*
 * Stand-in backend (see StubServer): the group photo collection of com.cymezo.group (network/HttpInterface.kt).
 * An organiser creates a group (name, member count, deadline, the items each member fills in, the photo spec) and
 * gets a share code; members join with that code, fill in their items and upload (or shoot and pay for) a photo;
 * the organiser reviews the photos (pass / return), changes the deadline, deletes the group or has the photos
 * sent by e-mail. Groups and members are kept in Store (state "group"); uploaded photos are the files that the
 * OSS stand-in (InstituteApi) keeps by key in Store.files and serves under /oss/{key}; a photo that was shot and
 * paid for is the photo of that order (Store.state "orders", kept by InstituteApi). The user is the one of
 * InstituteApi.user (the id in the Authorization header).
 *
 * Answers follow the app's convention: HTTP 200 with {code, error}; code 200 is success. WeChat login binds the
 * account that the code from WeChat's answer names.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.ShapeApi.fail;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

final class GroupApi {
    private GroupApi() {
    }

    /** Any path prefix (the API's base path, e.g. /api/V2/) before the endpoint's own path. */
    private static final String P = "(?:/.*)?/";
    private static final long DAY = 24L * 3600L;
    private static final Pattern EMAIL = Pattern.compile("\\w[\\w.+-]*@\\w[\\w-]*(\\.[\\w-]+)+");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A group (organization). state 1 collecting, 2 deleted. Times in seconds. */
    static final class Group {
        int id;
        String owner;
        String name;
        int count;
        long deadline;
        List<String> infoKey = new ArrayList<>();
        JsonObject customParams;
        String shareCode;
        String ownerCode;
        int state = 1;
    }

    /** A member of a group. state 1 not reviewed, 2 passed, 3 returned. create_time in ms. */
    static final class Member {
        int id;
        int groupId;
        String user;
        List<String[]> userInfo = new ArrayList<>();
        String imageKey;
        String orderId;
        int state = 1;
        long createTime;
    }

    /** An e-mail the server was asked to send (kept, since nothing leaves this machine). */
    static final class Mail {
        String to;
        int organizationId;
        String organizationName;
        List<String> photos = new ArrayList<>();
        long time;
    }

    /** Everything the group endpoints keep, in Store.state under "group". */
    static final class State {
        final Map<Integer, Group> groups = new LinkedHashMap<>();
        final Map<Integer, Member> members = new LinkedHashMap<>();
        final List<Mail> mails = new ArrayList<>();
        /** user -> the WeChat account (code) bound to it */
        final Map<String, String> wechat = new LinkedHashMap<>();
        final AtomicInteger ids = new AtomicInteger(100);
    }

    static State state(StubServer server) {
        return (State) server.store.state.computeIfAbsent("group", k -> new State());
    }

    static void register(StubServer s) {
        // WeChat login: binds the user to the WeChat account that the code of WeChat's answer names.
        s.route("POST", P + "OAuth2/wechat", r -> {
            String code = string(r.json(), "code").trim();
            if (code.isEmpty()) return fail(401, "微信账号未绑定，请先安装微信并授权登录");
            State st = state(s);
            synchronized (st) {
                st.wechat.put(user(r), code);
            }
            return ok();
        });

        // The organiser's side.
        s.route("GET", P + "OAuth2/organization/name/check", r -> {
            State st = state(s);
            String name = r.query.getOrDefault("organization_name", "").trim();
            synchronized (st) {
                if (name.isEmpty()) return fail(400, "团体名称不能为空");
                if (name.length() > 15) return fail(400, "团体名称最长15个字");
                if (nameTaken(st, name)) return fail(409, "团体名称已存在");
            }
            return ok();
        });
        s.route("POST", P + "OAuth2/organization", r -> createGroup(s, r));
        s.route("GET", P + "OAuth2/organization", r -> {
            State st = state(s);
            String user = user(r);
            JsonArray list = new JsonArray();
            synchronized (st) {
                for (Group g : st.groups.values()) {
                    if (g.state == 2 || !g.owner.equals(user)) continue;
                    list.add(row(st, g, null, r));
                }
            }
            JsonObject o = ShapeApi.ok();
            o.add("result", list);
            return Reply.json(o);
        });
        s.route("GET", P + "OAuth2/organization/organization_id/(\\d+)/photos", r -> {
            State st = state(s);
            synchronized (st) {
                Group g = ownedGroup(st, r, Integer.parseInt(r.group(1)));
                if (g == null) return fail(404, "团体不存在");
                JsonArray photos = new JsonArray();
                for (Member m : st.members.values()) {
                    if (m.groupId != g.id || m.imageKey == null) continue;
                    JsonObject p = new JsonObject();
                    p.addProperty("url", photoUrl(r, m.imageKey));
                    p.addProperty("member_info", memberInfo(m));
                    p.addProperty("state", m.state);
                    p.addProperty("member_id", m.id);
                    p.addProperty("create_time", m.createTime);
                    photos.add(p);
                }
                JsonObject result = new JsonObject();
                result.addProperty("owner_code", g.ownerCode);
                result.addProperty("share_code", g.shareCode);
                result.addProperty("organization_name", g.name);
                result.addProperty("quota_used", photos.size());
                result.addProperty("count", g.count);
                result.add("photos", photos);
                JsonObject o = ShapeApi.ok();
                o.add("result", result);
                return Reply.json(o);
            }
        });
        s.route("PATCH", P + "OAuth2/organization/organization_id/(\\d+)", r -> {
            State st = state(s);
            JsonObject body = r.json();
            synchronized (st) {
                Group g = ownedGroup(st, r, Integer.parseInt(r.group(1)));
                if (g == null) return fail(404, "团体不存在");
                if (body.has("deadline") && !body.get("deadline").isJsonNull()) {
                    long deadline = body.get("deadline").getAsLong();
                    long now = now();
                    if (deadline <= now) return fail(400, "截止时间需晚于当前时间");
                    if (deadline > now + 61 * DAY) return fail(400, "截止时间最晚为60天后");
                    g.deadline = deadline;
                }
                if (body.has("state") && !body.get("state").isJsonNull()) {
                    int state = body.get("state").getAsInt();
                    if (state != 1 && state != 2) return fail(400, "无效的团体状态");
                    g.state = state;
                }
            }
            return ok();
        });
        s.route("POST", P + "OAuth2/organization/organization_id/(\\d+)/email", r -> {
            State st = state(s);
            String email = string(r.json(), "email").trim();
            if (!EMAIL.matcher(email).matches()) return fail(400, "邮箱地址无效");
            synchronized (st) {
                Group g = ownedGroup(st, r, Integer.parseInt(r.group(1)));
                if (g == null) return fail(404, "团体不存在");
                Mail mail = new Mail();
                mail.to = email;
                mail.organizationId = g.id;
                mail.organizationName = g.name;
                for (Member m : st.members.values()) {
                    if (m.groupId == g.id && m.imageKey != null) mail.photos.add(photoUrl(r, m.imageKey));
                }
                if (mail.photos.isEmpty()) return fail(400, "团体还没有收到照片");
                mail.time = System.currentTimeMillis();
                st.mails.add(mail);
            }
            return ok();
        });
        s.route("PATCH", P + "OAuth2/organization/members/(\\d+)", r -> {
            State st = state(s);
            JsonObject body = r.json();
            int state = body.has("state") ? body.get("state").getAsInt() : 0;
            if (state != 2 && state != 3) return fail(400, "审核结果只能是通过或退回");
            synchronized (st) {
                Member m = st.members.get(Integer.parseInt(r.group(1)));
                Group g = m == null ? null : st.groups.get(m.groupId);
                if (g == null || g.state == 2 || !g.owner.equals(user(r))) return fail(404, "成员不存在");
                m.state = state;
            }
            return ok();
        });

        // The member's side.
        s.route("GET", P + "OAuth2/organization/share/([^/]+)", r -> {
            State st = state(s);
            synchronized (st) {
                Group g = groupByShareCode(st, r.group(1));
                if (g == null) return fail(404, "分享码无效，请确认后重试");
                if (g.deadline <= now()) return fail(400, "该团体已截止收取照片");
                JsonObject result = new JsonObject();
                result.addProperty("organization_name", g.name);
                result.addProperty("end_time", g.deadline);
                result.addProperty("spec_name", string(g.customParams, "spec_name"));
                result.addProperty("backgroup_name", backgroundName(g.customParams));
                JsonArray keys = new JsonArray();
                for (String k : g.infoKey) keys.add(k);
                result.add("info_key", keys);
                result.addProperty("share_code", g.shareCode);
                JsonObject o = ShapeApi.ok();
                o.addProperty("join_state", memberOf(st, g, user(r)) != null);
                o.add("result", result);
                return Reply.json(o);
            }
        });
        s.route("POST", P + "OAuth2/organization/share_code/([^/]+)/members", r -> joinOrModify(s, r));
        s.route("GET", P + "OAuth2/organization/members", r -> {
            State st = state(s);
            String user = user(r);
            JsonArray list = new JsonArray();
            synchronized (st) {
                for (Member m : st.members.values()) {
                    Group g = st.groups.get(m.groupId);
                    if (g == null || g.state == 2 || !m.user.equals(user)) continue;
                    list.add(row(st, g, m, r));
                }
            }
            JsonObject o = ShapeApi.ok();
            o.add("data", list);
            return Reply.json(o);
        });
        s.route("GET", P + "OAuth2/organization_record/member_id/(\\d+)", r -> {
            State st = state(s);
            synchronized (st) {
                Member m = st.members.get(Integer.parseInt(r.group(1)));
                Group g = m == null ? null : st.groups.get(m.groupId);
                if (g == null || g.state == 2 || !m.user.equals(user(r))) return fail(404, "照片不存在");
                JsonObject info = new JsonObject();
                info.addProperty("url", m.imageKey == null ? "" : photoUrl(r, m.imageKey));
                info.addProperty("member_info", memberInfo(m));
                info.addProperty("state", m.state);
                JsonObject o = ShapeApi.ok();
                o.add("photo_info", info);
                o.addProperty("share_code", g.shareCode);
                o.add("custom_params", g.customParams.deepCopy());
                return Reply.json(o);
            }
        });
    }

    private static Reply createGroup(StubServer s, Request r) {
        State st = state(s);
        JsonObject body = r.json();
        String name = string(body, "organization_name").trim();
        int count = body.has("count") ? body.get("count").getAsInt() : 0;
        long deadline = body.has("deadline") ? body.get("deadline").getAsLong() : 0;
        List<String> infoKey = new ArrayList<>();
        if (body.has("info_key") && body.get("info_key").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("info_key")) {
                String k = e.getAsString().trim();
                if (!k.isEmpty()) infoKey.add(k);
            }
        }
        JsonObject params = body.has("custom_params") && body.get("custom_params").isJsonObject()
                ? body.getAsJsonObject("custom_params") : null;
        if (name.isEmpty() || name.length() > 15) return fail(400, "团体名称需为1到15个字");
        if (count < 1 || count > 499) return fail(400, "团体人数需为1到499人");
        long now = now();
        if (deadline <= now || deadline > now + 61 * DAY) return fail(400, "截止时间需在当前时间到60天之间");
        if (infoKey.isEmpty() || infoKey.size() > 5) return fail(400, "请填写1到5项自定义信息");
        if (params == null || string(params, "spec_name").isEmpty() || sizes(params, "custom_size") == null)
            return fail(400, "请选择照片规格");
        completeParams(params);
        synchronized (st) {
            if (nameTaken(st, name)) return fail(409, "团体名称已存在");
            Group g = new Group();
            g.id = st.ids.incrementAndGet();
            g.owner = user(r);
            g.name = name;
            g.count = count;
            g.deadline = deadline;
            g.infoKey = infoKey;
            g.customParams = params;
            g.shareCode = newCode(st, true);
            g.ownerCode = newCode(st, false);
            st.groups.put(g.id, g);
            JsonObject result = new JsonObject();
            result.addProperty("organization_id", g.id);
            JsonObject o = ShapeApi.ok();
            o.add("result", result);
            return Reply.json(o);
        }
    }

    /**
     * Joins the group of the share code, or changes what this user sent before: the items (user_info), a new
     * photo (image_key of an upload) or the photo of a paid order (order_id). A new or changed photo waits for
     * review again.
     */
    private static Reply joinOrModify(StubServer s, Request r) {
        State st = state(s);
        JsonObject body = r.json();
        synchronized (st) {
            Group g = groupByShareCode(st, r.group(1));
            if (g == null) return fail(404, "分享码无效，请确认后重试");
            if (g.deadline <= now()) return fail(400, "该团体已截止收取照片");
            String user = user(r);
            Member m = memberOf(st, g, user);

            List<String[]> info = null;
            if (body.has("user_info") && body.get("user_info").isJsonArray() && body.getAsJsonArray("user_info").size() > 0) {
                info = new ArrayList<>();
                for (JsonElement e : body.getAsJsonArray("user_info")) {
                    JsonObject o = e.getAsJsonObject();
                    String key = string(o, "key");
                    String value = string(o, "value").trim();
                    if (!g.infoKey.contains(key)) return fail(400, "未知的信息项：" + key);
                    if (value.isEmpty()) return fail(400, "请填写" + key);
                    info.add(new String[]{key, value});
                }
            }
            String imageKey = body.has("image_key") && !body.get("image_key").isJsonNull() ? body.get("image_key").getAsString() : null;
            String orderId = body.has("order_id") && !body.get("order_id").isJsonNull() ? body.get("order_id").getAsString() : null;
            if (imageKey != null && !s.store.files.containsKey(imageKey)) return fail(400, "照片未上传成功，请重新上传");
            if (orderId != null) {
                JsonObject order;
                Map<String, JsonObject> orders = InstituteApi.orders(s);
                synchronized (orders) {
                    order = orders.get(orderId);
                }
                if (order == null || !user.equals(string(order, "user_key"))) return fail(404, "订单不存在");
                if (!order.has("paid") || !order.get("paid").getAsBoolean()) return fail(400, "订单未支付");
                imageKey = string(order, "img_key");
                if (imageKey.isEmpty()) imageKey = string(order, "key");
                if (!s.store.files.containsKey(imageKey)) return fail(400, "未找到该订单的照片");
            }

            if (m == null) {
                if (info == null) return fail(400, "请填写" + String.join("、", g.infoKey));
                if (imageKey != null && photoCount(st, g) >= g.count) return fail(400, "团体照片已收满");
                m = new Member();
                m.id = st.ids.incrementAndGet();
                m.groupId = g.id;
                m.user = user;
                m.createTime = System.currentTimeMillis();
                st.members.put(m.id, m);
            } else if (imageKey != null && m.imageKey == null && photoCount(st, g) >= g.count) {
                return fail(400, "团体照片已收满");
            }
            if (info != null) m.userInfo = info;
            if (imageKey != null) {
                m.imageKey = imageKey;
                m.state = 1;
                m.createTime = System.currentTimeMillis();
            }
            if (orderId != null) m.orderId = orderId;

            JsonObject o = ShapeApi.ok();
            o.addProperty("member_id", m.id);
            o.add("custom_params", g.customParams.deepCopy());
            return Reply.json(o);
        }
    }

    /** One row of the created (member == null) or joined lists, as CommunityInfoBean. */
    private static JsonObject row(State st, Group g, Member m, Request r) {
        JsonObject o = new JsonObject();
        o.addProperty("organization_id", g.id);
        o.addProperty("share_code", g.shareCode);
        o.addProperty("organization_name", g.name);
        o.addProperty("quota_used", photoCount(st, g));
        o.addProperty("count", g.count);
        o.addProperty("end_time", g.deadline);
        o.add("custom_params", g.customParams.deepCopy());
        boolean ended = g.deadline <= now();
        if (m == null) {
            o.addProperty("owner_code", g.ownerCode);
            o.addProperty("organization_state", ended ? 0 : 1);
        } else {
            o.addProperty("owner_code", "");
            o.addProperty("member_id", m.id);
            o.addProperty("member_info", memberInfo(m));
            o.addProperty("url", m.imageKey == null ? null : photoUrl(r, m.imageKey));
            o.addProperty("organization_state", ended ? 0 : m.state);
        }
        return o;
    }

    /** Fills what a custom spec leaves out: mm_size from the pixels and dpi, the format, no file-size limit. */
    private static void completeParams(JsonObject params) {
        int[] px = sizes(params, "custom_size");
        int dpi = params.has("dpi") && params.get("dpi").getAsInt() > 0 ? params.get("dpi").getAsInt() : 300;
        params.addProperty("dpi", dpi);
        if (sizes(params, "mm_size") == null && px != null) {
            JsonArray mm = new JsonArray();
            mm.add(Math.round(px[0] * 25.4 / dpi));
            mm.add(Math.round(px[1] * 25.4 / dpi));
            params.add("mm_size", mm);
        }
        if (string(params, "photo_format").isEmpty()) params.addProperty("photo_format", "jpg");
        if (!params.has("file_size") || !params.get("file_size").isJsonArray()) {
            JsonArray fs = new JsonArray();
            fs.add("0");
            fs.add("0");
            params.add("file_size", fs);
        }
        if (!params.has("background_color") || !params.get("background_color").isJsonArray()) {
            params.add("background_color", new JsonArray());
        }
    }

    private static int[] sizes(JsonObject o, String field) {
        if (o == null || !o.has(field) || !o.get(field).isJsonArray()) return null;
        JsonArray a = o.getAsJsonArray(field);
        if (a.size() < 2) return null;
        try {
            int w = (int) Math.round(a.get(0).getAsDouble());
            int h = (int) Math.round(a.get(1).getAsDouble());
            return w > 0 && h > 0 ? new int[]{w, h} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The name of the spec's first background colour ("白", "蓝", "红", ...). */
    static String backgroundName(JsonObject params) {
        if (params == null || !params.has("background_color") || !params.get("background_color").isJsonArray()
                || params.getAsJsonArray("background_color").size() == 0) return "原";
        JsonElement first = params.getAsJsonArray("background_color").get(0);
        if (!first.isJsonObject()) return "原";
        JsonObject c = first.getAsJsonObject();
        int start = c.has("start_color") ? c.get("start_color").getAsInt() : 0xFFFFFF;
        int end = c.has("enc_color") ? c.get("enc_color").getAsInt() : start;
        if ((start & 0xFFFFFF) != (end & 0xFFFFFF)) return "渐变";
        int red = (start >> 16) & 0xFF, green = (start >> 8) & 0xFF, blue = start & 0xFF;
        int max = Math.max(red, Math.max(green, blue)), min = Math.min(red, Math.min(green, blue));
        if (max - min < 24) return max > 200 ? "白" : max < 60 ? "黑" : "灰";
        if (max == red) return "红";
        if (max == blue) return "蓝";
        return "绿";
    }

    private static boolean nameTaken(State st, String name) {
        for (Group g : st.groups.values()) if (g.state != 2 && g.name.equals(name)) return true;
        return false;
    }

    private static Group ownedGroup(State st, Request r, int id) {
        Group g = st.groups.get(id);
        return g == null || g.state == 2 || !g.owner.equals(user(r)) ? null : g;
    }

    private static Group groupByShareCode(State st, String code) {
        for (Group g : st.groups.values()) if (g.state != 2 && g.shareCode.equalsIgnoreCase(code.trim())) return g;
        return null;
    }

    private static Member memberOf(State st, Group g, String user) {
        for (Member m : st.members.values()) if (m.groupId == g.id && m.user.equals(user)) return m;
        return null;
    }

    private static int photoCount(State st, Group g) {
        int n = 0;
        for (Member m : st.members.values()) if (m.groupId == g.id && m.imageKey != null) n++;
        return n;
    }

    private static String memberInfo(Member m) {
        StringBuilder b = new StringBuilder();
        for (String[] kv : m.userInfo) {
            if (b.length() > 0) b.append("  ");
            b.append(kv[0]).append("：").append(kv[1]);
        }
        return b.toString();
    }

    private static String newCode(State st, boolean share) {
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
            String code = b.toString();
            boolean used = false;
            for (Group g : st.groups.values()) used |= code.equals(share ? g.shareCode : g.ownerCode);
            if (!used) return code;
        }
    }

    /** Who is asking: the user id the app sends with every API call (as InstituteApi reads it). */
    private static String user(Request r) {
        return InstituteApi.user(r);
    }

    private static String photoUrl(Request r, String key) {
        return (r.tls ? "https://" : "http://") + (r.host.isEmpty() ? "api.service.example" : r.host) + "/oss/" + key;
    }

    private static String string(JsonObject o, String field) {
        if (o == null || !o.has(field) || o.get(field).isJsonNull()) return "";
        JsonElement e = o.get(field);
        return e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static Reply ok() {
        return Reply.json(ShapeApi.ok());
    }
}
