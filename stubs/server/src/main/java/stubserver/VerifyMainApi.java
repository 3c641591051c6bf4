/*
 * Stand-in backend (see StubServer): the calls of the older generation's MVP screens (com.cymezo.IDPhotoVerify.main)
 * that VerifyApi does not serve.
 *  - POST /order/{id}/email {"email": ...}: the paid photo of an order sent by e-mail (ExtractPicActivity). Nothing
 *    leaves this machine: the mail is kept in Store (state "verify-main"), the answer is {code "200"}, or
 *    {code "404"} for an unknown order, {code "402"} for an unpaid one, {code "400", error} for an address that is no
 *    e-mail address.
 *  - GET /api/V5/take_change_pic/{name}: a picture of the background replacement (BJHuanbeijing, Caijian), one of the
 *    files kept in Store by that name; 404 when there is none.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

final class VerifyMainApi {
    private VerifyMainApi() {
    }

    private static final Pattern EMAIL = Pattern.compile("\\w[\\w.+-]*@\\w[\\w-]*(\\.[\\w-]+)+");

    /** An e-mail the app asked the server to send. */
    static final class Mail {
        String orderId;
        String to;
        long time;
    }

    /** What these endpoints keep, in Store.state under "verify-main". */
    static final class State {
        final List<Mail> mails = new ArrayList<>();
    }

    static State state(StubServer s) {
        return (State) s.store.state.computeIfAbsent("verify-main", k -> new State());
    }

    static void register(StubServer s) {
        s.route("POST", "/order/([^/]+)/email", r -> {
            VerifyApi.Order order = VerifyApi.state(s).orders.get(r.group(1));
            if (order == null) return Reply.json(code("404", "订单不存在"));
            if (order.state != 1) return Reply.json(code("402", "订单未支付"));
            JsonObject body = r.json();
            String to = body != null && body.has("email") && !body.get("email").isJsonNull()
                    ? body.get("email").getAsString().trim() : "";
            if (!EMAIL.matcher(to).matches()) {
                return Reply.json(code("400", "邮箱格式不正确"));
            }
            Mail mail = new Mail();
            mail.orderId = r.group(1);
            mail.to = to;
            mail.time = System.currentTimeMillis();
            State st = state(s);
            synchronized (st) {
                st.mails.add(mail);
            }
            return Reply.json(code("200", null));
        });
        s.route("GET", "/api/V5/take_change_pic/([^/]+)", r -> {
            byte[] file = s.store.files.get(r.group(1));
            if (file == null) {
                return Reply.status(404, "no picture " + r.group(1));
            }
            return Reply.bytes("image/jpeg", file);
        });
    }

    static JsonObject code(String code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", error);
        return o;
    }
}
