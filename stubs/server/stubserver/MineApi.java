// Part of the replacement for the shop servers that can't be had: Mine tab endpoints (profile, wallet, withdrawals, real-name check, feedback, about, updates, share page) and the pages they name.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class MineApi {
    private MineApi() {}

    static void register(Map<String, Handler> routes, Store store) {
        routes.put("customerservice.action", r -> Req.obj("phone", store.servicePhone));
        // The caller's header: name, avatar, balances and verification state.
        routes.put("shortvcard.action", r -> {
            Store.User u = r.user();
            return Req.obj("uid", u.uid, "name", u.name, "smallavatar", r.img(u.smallavatar), "sex", u.sex,
                    "wcash", Req.money(u.wcash), "wdraw_limit", Req.money(u.wdraw_limit), "isauth", u.isauth);
        });
        // The caller's card, or another user's (searchperson) with the remark the caller gave that user.
        routes.put("searchvcard.action", r -> {
            Store.User me = r.user(), u = store.user(r.param("searchperson", me.uid));
            if (u == null) throw new ApiError("用户不存在");
            Map<String, Object> card = Req.obj("uid", u.uid, "name", u.name, "remark", me.remark.get(u.uid), "phone", u.phone,
                    "sex", u.sex, "birthday", u.birthday, "age", u.birthday == null ? null
                            : String.valueOf(Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears()),
                    "city", u.city, "smallavatar", r.img(u.smallavatar), "largeavatar", r.img(u.largeavatar),
                    "small_avatar", r.img(u.smallavatar), "large_avatar", r.img(u.largeavatar));
            if (u == me) card.put("isauth", u.isauth);
            return card;
        });
        // One field of the caller's card, given as a JSON object in "data" (the two avatar URLs come together).
        routes.put("setvcard.action", r -> {
            Store.User u = r.user();
            JsonObject d;
            try {
                d = JsonParser.parseString(r.need("data")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError("资料格式错误");
            }
            if (d.has("smallavatar") && d.has("largeavatar") && d.size() == 2) {
                u.smallavatar = text(d, "smallavatar");
                u.largeavatar = text(d, "largeavatar");
            } else if (d.size() != 1) {
                throw new ApiError("资料格式错误");
            } else if (d.has("name")) {
                u.name = text(d, "name");
            } else if (d.has("sex")) {
                String sex = text(d, "sex");
                if (!sex.equals("男") && !sex.equals("女")) throw new ApiError("性别错误");
                u.sex = sex;
            } else if (d.has("birthday")) {
                try {
                    if (LocalDate.parse(text(d, "birthday")).isAfter(LocalDate.now())) throw new ApiError("生日不能大于当前日期");
                } catch (DateTimeParseException e) {
                    throw new ApiError("生日格式错误");
                }
                u.birthday = text(d, "birthday");
            } else if (d.has("city")) {
                u.city = text(d, "city");
            } else {
                throw new ApiError("不支持的资料项");
            }
            return null;
        });
        routes.put("wallet_infos.action", r -> {
            Store.User u = r.user();
            return Req.obj("wcash", Req.money(u.wcash), "wdraw_limit", Req.money(u.wdraw_limit));
        });
        routes.put("withdrawalrule.action", r -> {
            Store.User u = r.user();
            return Req.obj("rule", "1. 提现前须通过实名认证；\n2. 每次提现不超过钱包余额与可提现额度，您现在最多可提现"
                    + Req.money(u.wcash.min(u.wdraw_limit)) + "元；\n3. 审核通过后打款到您填写的支付宝或银行卡账户。");
        });
        // Takes the amount off both the cash and the withdraw limit and keeps the request (status 0, under review).
        routes.put("withdraw.action", r -> {
            Store.User u = r.user();
            String name = r.need("name"), number = r.need("number"), type = r.need("type");
            if (!type.equals("alipay") && !type.equals("cbn")) throw new ApiError("提现方式错误");
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.need("amount")).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                throw new ApiError("提现金额格式错误");
            }
            if (amount.signum() <= 0) throw new ApiError("提现金额必须大于0");
            if (u.isauth != 2) throw new ApiError("请先通过实名认证");
            if (amount.compareTo(u.wcash) > 0) throw new ApiError("余额不足");
            if (amount.compareTo(u.wdraw_limit) > 0) throw new ApiError("超出可提现额度");
            String desc = "提现到" + (type.equals("alipay") ? "支付宝 " : "银行卡 ") + number;
            store.walletChange(u, "wcash", amount.negate(), desc);
            store.walletChange(u, "limit", amount.negate(), desc);
            store.rows(store.walletLog, u.uid).add(Req.obj("kind", "withdraw", "id", store.nextId(), "name", name,
                    "account", number, "type", type, "amount", Req.money(amount), "applytime", System.currentTimeMillis(), "status", 0));
            return Req.obj("success", 1);
        });
        routes.put("withdrawlist.action", r -> Req.obj("data", r.page(log(store, r.user(), "withdraw"), 10)));
        routes.put("wcash_dlist.action", r -> changes(r, log(store, r.user(), "wcash")));
        routes.put("climit_dlist.action", r -> changes(r, log(store, r.user(), "limit")));
        // The caller's real-name submission: the account goes under review (isauth 1).
        routes.put("rnameauth.action", r -> {
            Store.User u = r.user();
            if (u.isauth != 0) throw new ApiError(u.isauth == 1 ? "实名认证审核中" : "已通过实名认证");
            String id = r.need("idcardno");
            if (!id.matches("\\d{15}|\\d{17}[\\dXx]")) throw new ApiError("身份证号码格式错误");
            u.realname = Req.obj("username", r.need("username"), "idcardno", id, "fcimgurl", r.need("fcimgurl"),
                    "bcimgurl", r.need("bcimgurl"), "scimgurl", r.need("scimgurl"));
            u.isauth = 1;
            return null;
        });
        routes.put("suggest.action", r -> {
            store.feedback.add(Req.obj("uid", r.param("uid"), "content", r.need("content"), "time", System.currentTimeMillis()));
            return null;
        });
        routes.put("aboutus.action", r -> r.base + "/page/about");
        // The newest published build; version 0 (nothing newer) when none is published.
        routes.put("newversion.action", r -> {
            Store.Release v = store.release;
            return v == null ? Req.obj("new_version", "", "version_code", 0, "download", "", "update_desc", "")
                    : Req.obj("new_version", v.name, "version_code", v.code, "download", r.base + "/page/download/" + v.file,
                            "update_desc", v.desc);
        });
        // The caller's share page; its "/pid/<uid>" is what the home scanner reads as the referrer.
        routes.put("share_url.action", r -> {
            Store.User u = r.user();
            String url = r.base + "/page/share/pid/" + u.uid;
            return Req.obj("url", url, "share_infos", Req.obj("title", u.name + "邀请您一起来逛", "url", url,
                    "stitle", "注册时填写邀请人ID " + u.uid + "，成为" + u.name + "的好友",
                    "img", r.img(u.smallavatar == null ? "share" : u.smallavatar)));
        });
    }

    /** GET /page/about, /page/share/pid/&lt;uid&gt; (a user's share page), /page/download/&lt;file&gt; (the published build). */
    static HttpHandler pages(Store store) {
        return ex -> {
            try (ex) {
                String p = ex.getRequestURI().getPath().substring("/page/".length());
                Store.Release v = store.release;
                Store.User u = p.startsWith("share/pid/") ? store.user(p.substring("share/pid/".length())) : null;
                byte[] body = null;
                if (p.equals("about")) {
                    body = html("关于我们", "<p>购物、返现与好友聊天。</p><p>客服电话：" + esc(store.servicePhone) + "</p>"
                            + (v == null ? "" : "<p>最新版本：" + esc(v.name) + "</p>"));
                } else if (u != null) {
                    body = html(u.name + "的分享", "<h2>" + esc(u.name) + "邀请您加入</h2><p>注册时填写邀请人ID " + u.uid
                            + "，或扫描本页二维码，即可成为" + esc(u.name) + "的好友。</p>");
                } else if (v != null && p.equals("download/" + v.file)) {
                    body = v.apk;
                    ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                }
                if (body == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
        };
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String text(JsonObject d, String key) throws ApiError {
        JsonElement e = d.get(key);
        String v = e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
        if (v.isEmpty()) throw new ApiError("资料不能为空");
        return v;
    }

    /** The caller's walletLog rows of one kind, newest first. */
    private static List<Map<String, Object>> log(Store store, Store.User u, String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : store.rows(store.walletLog, u.uid)) if (kind.equals(row.get("kind"))) out.add(0, row);
        return out;
    }

    /** A page of cash or limit changes as the record lists show them: signed amount, desc, time. */
    private static List<Object> changes(Req r, List<Map<String, Object>> rows) throws ApiError {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : r.page(rows, 10)) {
            BigDecimal a = new BigDecimal(String.valueOf(row.get("amount")));
            out.add(Req.obj("amount", (a.signum() > 0 ? "+" : "") + Req.money(a), "desc", row.get("desc"),
                    "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(((Number) row.get("time")).longValue()))));
        }
        return out;
    }
}
