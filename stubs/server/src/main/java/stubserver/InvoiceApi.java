/*
 * Stand-in backend (see StubServer): the invoice module com.cymezo.invoice (net/HttpService.kt), under
 * https://api.service.example/api/V2/invoice/... The user is the User-Key header. A user keeps invoice titles
 * (company or personal, one of them the default) and issues one invoice for several paid orders under a title;
 * the stand-in issues it at once (state 1) and keeps the e-mails it would have sent (nothing leaves this machine).
 * The orders that can be invoiced are the user's paid orders that the institute endpoints keep in Store.state
 * "orders" (see paidOrders), less those on an invoice that did not fail. Payment here always answers unpaid, so
 * only a test that marks an order paid makes one appear.
 *
 * Answers follow the invoice module's convention: HTTP 200 with {isSuccess, error, ...}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.InstituteApi.string;
import static stubserver.ShapeApi.number;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class InvoiceApi {
    private InvoiceApi() {
    }

    /** Any path prefix (the API's base path /api/V2/) before the endpoint's own path. */
    private static final String P = "(?:/.*)?/invoice/";
    private static final Pattern EMAIL = Pattern.compile("\\w[\\w.+-]*@\\w[\\w-]*(\\.[\\w-]+)+");

    /** An invoice title; riseType 0 company (tax number required), 1 personal; state 1 = default. */
    static final class Title {
        int riseId;
        String user;
        int riseType;
        String riseName;
        String riseKey;
        int state;
        String email, address, companyPhone, bankName, bankId;
    }

    /** An invoice; state 0 issuing, 1 issued, 2 failed (remark says why). fee in cents, createTime in ms. */
    static final class Invoice {
        String invoiceId;
        String user;
        int riseId;
        int fee;
        List<String> orders = new ArrayList<>();
        int state;
        long createTime;
        String remark;
        Title title;
    }

    /** An e-mail the server was asked to send. */
    static final class Mail {
        String to;
        String invoiceId;
        long time;
    }

    /** Everything the invoice endpoints keep, in Store.state under "invoice". */
    static final class State {
        final Map<Integer, Title> titles = new LinkedHashMap<>();
        final Map<String, Invoice> invoices = new LinkedHashMap<>();
        final List<Mail> mails = new ArrayList<>();
        int nextTitleId = 1;
    }

    static State state(StubServer server) {
        return (State) server.store.state.computeIfAbsent("invoice", k -> new State());
    }

    static void register(StubServer s) {
        s.route("GET", P + "orders", r -> {
            State st = state(s);
            String user = user(r);
            JsonArray list = new JsonArray();
            synchronized (st) {
                for (JsonObject order : paidOrders(s, user)) {
                    String id = string(order, "order_id");
                    if (invoiced(st, id)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("order_id", id);
                    o.addProperty("createTime", number(order, "create_time", 0) * 1000);   // seconds at the institute, ms here
                    o.addProperty("fee", number(order, "fee", 0));
                    list.add(o);
                }
            }
            JsonObject o = ok();
            o.add("data", list);
            return Reply.json(o);
        });

        s.route("GET", P + "titles", r -> {
            State st = state(s);
            String user = user(r);
            JsonArray list = new JsonArray();
            synchronized (st) {
                for (Title t : st.titles.values()) if (t.user.equals(user)) list.add(json(t));
            }
            JsonObject o = ok();
            o.add("data", list);
            return Reply.json(o);
        });
        s.route("POST", P + "titles", r -> {
            State st = state(s);
            JsonObject body = r.json();
            synchronized (st) {
                Title t = new Title();
                t.user = user(r);
                String error = fill(t, body);
                if (error != null) return fail(error);
                t.riseId = st.nextTitleId++;
                st.titles.put(t.riseId, t);
                if (t.state == 1) onlyDefault(st, t);
                JsonObject o = ok();
                o.addProperty("rise_id", t.riseId);
                return Reply.json(o);
            }
        });
        s.route("PUT", P + "titles/(\\d+)", r -> {
            State st = state(s);
            JsonObject body = r.json();
            synchronized (st) {
                Title t = st.titles.get(Integer.parseInt(r.group(1)));
                if (t == null || !t.user.equals(user(r))) return fail("发票抬头不存在");
                Title changed = new Title();
                String error = fill(changed, body);
                if (error != null) return fail(error);
                changed.riseId = t.riseId;
                changed.user = t.user;
                st.titles.put(t.riseId, changed);
                if (changed.state == 1) onlyDefault(st, changed);
                return Reply.json(ok());
            }
        });

        s.route("POST", P + "invoices", r -> {
            State st = state(s);
            JsonObject body = r.json();
            String user = user(r);
            synchronized (st) {
                Title t = body.has("rise_id") ? st.titles.get(body.get("rise_id").getAsInt()) : null;
                if (t == null || !t.user.equals(user)) return fail("发票抬头不存在");
                List<String> wanted = new ArrayList<>();
                if (body.has("orders") && body.get("orders").isJsonArray()) {
                    for (JsonElement e : body.getAsJsonArray("orders")) wanted.add(e.getAsString());
                }
                if (wanted.isEmpty()) return fail("请选择要开票的订单");
                Map<String, JsonObject> open = new LinkedHashMap<>();
                for (JsonObject order : paidOrders(s, user)) {
                    String id = string(order, "order_id");
                    if (!invoiced(st, id)) open.put(id, order);
                }
                Invoice inv = new Invoice();
                for (String id : wanted) {
                    JsonObject order = open.get(id);
                    if (order == null) return fail("订单" + id + "不能开票（未支付或已开票）");
                    if (!inv.orders.contains(id)) {
                        inv.orders.add(id);
                        inv.fee += (int) number(order, "fee", 0);
                    }
                }
                inv.invoiceId = s.store.newId("FP");
                inv.user = user;
                inv.riseId = t.riseId;
                inv.title = t;
                inv.createTime = System.currentTimeMillis();
                // Issued at once; the invoice goes to the title's e-mail address.
                inv.state = 1;
                st.invoices.put(inv.invoiceId, inv);
                mail(st, t.email, inv);
                return Reply.json(ok());
            }
        });
        s.route("GET", P + "invoices", r -> {
            State st = state(s);
            String user = user(r);
            List<Invoice> mine = new ArrayList<>();
            synchronized (st) {
                for (Invoice inv : st.invoices.values()) if (inv.user.equals(user)) mine.add(0, inv);
                JsonArray list = new JsonArray();
                for (Invoice inv : mine) list.add(json(inv));
                JsonObject o = ok();
                o.add("data", list);
                return Reply.json(o);
            }
        });
        s.route("GET", P + "invoices/([^/]+)", r -> {
            State st = state(s);
            synchronized (st) {
                Invoice inv = st.invoices.get(r.group(1));
                if (inv == null || !inv.user.equals(user(r))) return fail("发票不存在");
                JsonObject o = ok();
                o.add("data", json(inv));
                return Reply.json(o);
            }
        });
        s.route("POST", P + "invoices/([^/]+)/email", r -> {
            State st = state(s);
            String email = string(r.json(), "email").trim();
            synchronized (st) {
                Invoice inv = st.invoices.get(r.group(1));
                if (inv == null || !inv.user.equals(user(r))) return fail("发票不存在");
                if (inv.state != 1) return fail("发票尚未开具成功");
                if (!EMAIL.matcher(email).matches()) return fail("邮箱不合法");
                mail(st, email, inv);
                return Reply.json(ok());
            }
        });
    }

    /**
     * The user's paid orders, read from what the institute endpoints keep in Store.state "orders" (a Map or a
     * Collection of orders, each with order_id, fee in cents, create_time in ms, paid, and user_key when they know
     * the user). Orders without user_key count for every user.
     */
    static List<JsonObject> paidOrders(StubServer s, String user) {
        List<JsonObject> out = new ArrayList<>();
        Object kept = s.store.state.get("orders");
        Collection<?> all = kept instanceof Map ? ((Map<?, ?>) kept).values()
                : kept instanceof Collection ? (Collection<?>) kept : java.util.Collections.emptyList();
        for (Object item : new ArrayList<>(all)) {
            JsonElement e = item instanceof JsonElement ? (JsonElement) item : Reply.GSON.toJsonTree(item);
            if (!e.isJsonObject()) continue;
            JsonObject order = e.getAsJsonObject();
            if (!order.has("paid") || !order.get("paid").getAsBoolean()) continue;
            String owner = string(order, "user_key");
            if (!owner.isEmpty() && !owner.equals(user)) continue;
            if (string(order, "order_id").isEmpty()) continue;
            out.add(order);
        }
        return out;
    }

    private static boolean invoiced(State st, String orderId) {
        for (Invoice inv : st.invoices.values()) {
            if (inv.state != 2 && inv.orders.contains(orderId)) return true;
        }
        return false;
    }

    /** Reads a TitleBody into t; returns what is wrong with it, or null. */
    private static String fill(Title t, JsonObject b) {
        t.riseType = (int) number(b, "rise_type", 0);
        t.riseName = string(b, "rise_name").trim();
        t.riseKey = string(b, "rise_key").trim();
        t.state = b.has("state") && b.get("state").getAsBoolean() ? 1 : 0;
        t.email = string(b, "email").trim();
        t.address = string(b, "address");
        t.companyPhone = string(b, "company_phone");
        t.bankName = string(b, "bank_name");
        t.bankId = string(b, "bank_id");
        if (t.riseType != 0 && t.riseType != 1) return "抬头类型不正确";
        if (t.riseName.isEmpty()) return t.riseType == 0 ? "还没有输入公司名称" : "还没有输入抬头名称";
        if (t.riseType == 0 && t.riseKey.isEmpty()) return "还没有输入税号";
        if (t.riseType == 1) t.riseKey = "";
        if (!EMAIL.matcher(t.email).matches()) return "邮箱不合法";
        return null;
    }

    private static void onlyDefault(State st, Title chosen) {
        for (Title t : st.titles.values()) {
            if (t != chosen && t.user.equals(chosen.user)) t.state = 0;
        }
    }

    private static void mail(State st, String to, Invoice inv) {
        Mail m = new Mail();
        m.to = to;
        m.invoiceId = inv.invoiceId;
        m.time = System.currentTimeMillis();
        st.mails.add(m);
    }

    private static JsonObject json(Title t) {
        JsonObject o = new JsonObject();
        o.addProperty("rise_id", t.riseId);
        o.addProperty("rise_name", t.riseName);
        o.addProperty("rise_key", t.riseKey);
        o.addProperty("rise_type", t.riseType);
        o.addProperty("state", t.state);
        o.addProperty("bank_name", t.bankName);
        o.addProperty("bank_id", t.bankId);
        o.addProperty("address", t.address);
        o.addProperty("company_phone", t.companyPhone);
        o.addProperty("email", t.email);
        return o;
    }

    private static JsonObject json(Invoice inv) {
        JsonObject o = new JsonObject();
        Title t = inv.title;
        o.addProperty("invoice_id", inv.invoiceId);
        o.addProperty("fee", inv.fee);
        o.addProperty("rise_name", t.riseName);
        o.addProperty("rise_type", t.riseType);
        o.addProperty("rise_key", t.riseKey);
        o.addProperty("bank_name", t.bankName);
        o.addProperty("bank_id", t.bankId);
        o.addProperty("company_phone", t.companyPhone);
        o.addProperty("address", t.address);
        o.addProperty("email", t.email);
        o.addProperty("state", inv.state);
        o.addProperty("create_time", inv.createTime);
        o.addProperty("remark", inv.remark);
        JsonArray orders = new JsonArray();
        for (String id : inv.orders) orders.add(id);
        o.add("orders", orders);
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", true);
        o.add("error", null);
        return o;
    }

    private static Reply fail(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", false);
        o.addProperty("error", error);
        return Reply.json(o);
    }

    private static String user(Request r) {
        String v = r.header("User-Key");
        return v == null || v.trim().isEmpty() ? "anonymous" : v.trim();
    }
}
