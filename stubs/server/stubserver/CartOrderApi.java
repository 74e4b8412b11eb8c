// Part of the replacement for the shop servers that can't be had: cart, addresses, orders (prices, discounts, pay requests, status moves), goods comments and parcel tracking.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows (Store.carts/addresses/orders): cart {recid, id, specid, count}; address {id, consignee, phone, province, city,
 * district, address}; order as ofdetail answers it plus cpid, prestatus (status before a return request), return
 * waybill and the parcel's events. Status: 0 unpaid, 1 paid, 2 shipped, 3 received, 5 cancelled, 6 invalid (unpaid
 * after a day), 7 return requested, 8 return accepted (buyer enters the waybill), 9 goods on the way back.
 */
public final class CartOrderApi {
    /** Goods cash amount from which postage is free; postage within the region near the warehouse, elsewhere. */
    static final BigDecimal FREE_POSTAGE = new BigDecimal("99"), NEAR_POSTAGE = new BigDecimal("6.00"), POSTAGE = new BigDecimal("10.00");
    static final Set<String> NEAR = Set.of("江苏省", "浙江省", "上海市");
    /** Activity: this much off from a cash amount of ACT_FROM. New-user coupon: off from CP_FROM, while no order (not cancelled or invalid) holds it. */
    static final BigDecimal ACT_FROM = new BigDecimal("199"), ACT_OFF = new BigDecimal("20.00");
    static final BigDecimal CP_FROM = new BigDecimal("39"), CP_OFF = new BigDecimal("5.00");
    private static final String WX_APPID = "wx5f2c0e9b7a1d3c48", WX_MCH = "1486520012", PAY_KEY = "stub-pay-key";
    private static final List<Map<String, Object>> PAY_TYPES = List.of(
            Req.obj("id", "1", "payment", "微信支付", "paycode", "wxpay"),
            Req.obj("id", "2", "payment", "支付宝支付", "paycode", "alipay"));

    private CartOrderApi() {}

    static void register(Map<String, Handler> routes, Store store) {
        // Adds count of the goods in the chosen specs ([{name,value,specid}]); the same choice again adds to its row.
        routes.put("atshppgcar.action", r -> {
            List<Map<String, Object>> cart = store.rows(store.carts, r.user().uid);
            Store.Goods g = CatalogApi.goods(store, r.need("goodsid"));
            int count = r.intParam("count", 1);
            if (count < 1) throw new ApiError("商品数量错误");
            List<String> ids = new ArrayList<>();
            JsonElement chosen = parse(r.param("specid", "null"));
            if (chosen.isJsonArray()) for (JsonElement e : chosen.getAsJsonArray()) ids.add(str(e.getAsJsonObject(), "specid"));
            String specid = String.join(",", ids);
            spec(g, ids);
            for (Map<String, Object> row : cart) {
                if (row.get("id").equals(g.id) && row.get("specid").equals(specid)) {
                    row.put("count", (int) row.get("count") + count);
                    return Req.obj("recid", row.get("recid"));
                }
            }
            String recid = String.valueOf(store.nextId());
            cart.add(0, Req.obj("recid", recid, "id", g.id, "specid", specid, "count", count));
            return Req.obj("recid", recid);
        });
        routes.put("shppgcargdslist.action", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> row : store.rows(store.carts, r.user().uid)) {
                Map<String, Object> line = line(r, store.goods((String) row.get("id")), ids((String) row.get("specid")), (int) row.get("count"));
                line.put("recid", row.get("recid"));
                out.add(line);
            }
            return out;
        });
        routes.put("delgdonshppgcar.action", r -> {
            String recid = r.need("carrecid");
            if (!store.rows(store.carts, r.user().uid).removeIf(row -> row.get("recid").equals(recid))) throw new ApiError("购物车中没有该商品");
            return Req.obj("success", 1);
        });
        // The latest address is the one orders go to; {} when there is none.
        routes.put("getshippingaddress.action", r -> {
            List<Map<String, Object>> rows = store.rows(store.addresses, r.user().uid);
            return rows.isEmpty() ? new LinkedHashMap<>() : rows.get(rows.size() - 1);
        });
        routes.put("addshippingaddress.action", r -> {
            List<Map<String, Object>> rows = store.rows(store.addresses, r.user().uid);
            String phone = r.need("phone");
            if (!phone.matches("1\\d{10}")) throw new ApiError("手机号码不正确");
            String id = String.valueOf(store.nextId());
            rows.add(Req.obj("id", id, "consignee", r.need("consignee"), "phone", phone, "province", r.need("province"),
                    "city", r.need("city"), "district", r.param("district", ""), "address", r.need("address")));
            return Req.obj("success", "1", "addid", id);
        });
        // Postage, activities and coupons of the goods ([{id,specid,count}]) sent to the address.
        routes.put("factinfo.action", r -> {
            Store.User u = r.user();
            String addressId = r.param("address_id");
            Quote q = new Quote(store, u.uid, lines(r, r.need("gdsinfo")), addressId == null ? null : address(store, u.uid, addressId));
            return Req.obj("postage", List.of(Req.obj("postage", q.postage, "id", "1")), "facts", q.facts, "coupon", q.coupons,
                    "paypoint", "0", "money", "0");
        });
        routes.put("paymenttypelist.action", r -> PAY_TYPES);
        // An unpaid order of the goods (Goods list as gdinfo); every total the app sends must equal the server's.
        routes.put("create_order.action", r -> {
            Store.User u = r.user();
            List<Map<String, Object>> lines = lines(r, r.need("gdinfo"));
            Map<String, Object> addr = address(store, u.uid, r.need("address_id"));
            Map<String, Object> payType = PAY_TYPES.stream().filter(p -> p.get("id").equals(r.param("rctype"))).findFirst()
                    .orElseThrow(() -> new ApiError("请选择支付方式"));
            Quote q = new Quote(store, u.uid, lines, addr);
            Map<String, Object> coupon = Req.obj("actid", "0", "actname", "", "discount", BigDecimal.ZERO.setScale(2));
            String cpid = r.param("cpid", "0");
            if (!cpid.equals("0")) coupon = q.coupons.stream().filter(c -> c.get("actid").equals(cpid)).findFirst()
                    .orElseThrow(() -> new ApiError("优惠券不可用"));
            BigDecimal cpdiscount = (BigDecimal) coupon.get("discount");
            BigDecimal amount = q.amount.add(q.postage).subtract(q.discount).subtract(cpdiscount).max(BigDecimal.ZERO);
            check(r, "amount", q.amount);
            check(r, "postage", q.postage);
            check(r, "discount", q.discount);
            check(r, "cpdiscount", cpdiscount);
            check(r, "wamount", q.wamount);
            check(r, "tamount", amount.add(q.wamount));
            int count = 0;
            List<String> facts = new ArrayList<>();
            for (Map<String, Object> l : lines) count += (int) l.get("count");
            for (Map<String, Object> f : q.facts) facts.add((String) f.get("actname"));
            String orderno = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + store.nextId();
            Map<String, Object> order = Req.obj("orderno", orderno, "time", System.currentTimeMillis() / 1000, "status", 0,
                    "paycode", payType.get("paycode"), "postscript", r.param("postscript", ""), "count", count,
                    "gdsamount", q.amount, "wamount", q.wamount, "postage", q.postage, "discount", q.discount,
                    "fact", String.join(",", facts), "cpid", cpid, "coupon", coupon.get("actname"), "cpdiscount", cpdiscount,
                    "imoney", 0, "integral", "0", "amount", amount, "iscmted", 0, "gdslist", lines);
            for (String k : List.of("consignee", "phone", "province", "city", "district", "address")) order.put(k, addr.get(k));
            store.rows(store.orders, u.uid).add(0, order);
            List<Object> recids = new ArrayList<>();
            for (Map<String, Object> l : lines) recids.add(l.remove("recid"));
            store.rows(store.carts, u.uid).removeIf(row -> recids.contains(row.get("recid")));
            return Req.obj("success", "1", "orderno", orderno);
        });
        // The pay request WeChat's app takes (the order stays unpaid until the pay service's notice, see paid()).
        routes.put("wxprepay.action", r -> {
            Map<String, Object> o = payable(r);
            Map<String, Object> pay = Req.obj("appid", WX_APPID, "noncestr", md5(o.get("orderno") + ":" + System.nanoTime()).substring(0, 16),
                    "package", "Sign=WXPay", "partnerid", WX_MCH, "prepayid", "wx" + o.get("orderno") + store.nextId(),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, Object> e : pay.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
            pay.put("sign", md5(s + "key=" + PAY_KEY).toUpperCase());
            return pay;
        });
        // The signed order string the Alipay app takes.
        routes.put("aliprepay.action", r -> {
            Map<String, Object> o = payable(r);
            String info = "out_trade_no=" + o.get("orderno") + "&total_amount=" + o.get("amount") + "&subject=订单" + o.get("orderno");
            return Req.obj("orderinfo", info + "&sign=" + md5(info + PAY_KEY));
        });
        // Newest first, 10 a page.
        routes.put("oflist.action", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : r.page(orders(store, r.user().uid), 10)) {
                List<?> lines = (List<?>) o.get("gdslist");
                out.add(Req.obj("orderno", o.get("orderno"), "avatar", ((Map<?, ?>) lines.get(0)).get("avatar"), "time", o.get("time"),
                        "count", o.get("count"), "amount", o.get("amount"), "status", o.get("status")));
            }
            return out;
        });
        routes.put("ofdetail.action", r -> {
            Map<String, Object> o = new LinkedHashMap<>(order(r));
            o.remove("events");
            return o;
        });
        // The moves the order screen offers; anything else is refused.
        routes.put("updateorderstat.action", r -> {
            Map<String, Object> o = order(r);
            int from = (int) o.get("status"), to = r.intParam("status", -1);
            if (to == 3 && from == 2 || to == 5 && from == 0) {
                o.put("status", to);
            } else if (to == 7 && (from == 1 || from == 2)) {
                String reason = r.param("reason", "").trim();
                if (reason.isEmpty()) throw new ApiError("请填写退货理由");
                o.put("reason", reason);
                o.put("prestatus", from);
                o.put("status", 7);
            } else if (to == 8 && from == 8) { // the buyer's waybill of the goods sent back
                o.put("rexpress", r.need("express"));
                o.put("rexpressno", r.need("expressno"));
                o.put("status", 9);
            } else if (to == 9 && from >= 7 && from <= 9) { // return cancelled: back to paid or shipped
                o.put("status", o.remove("prestatus"));
            } else {
                throw new ApiError("订单当前状态不能进行此操作");
            }
            return Req.obj("success", 1);
        });
        routes.put("delorderif.action", r -> {
            Map<String, Object> o = order(r);
            int status = (int) o.get("status");
            if (status != 5 && status != 6) throw new ApiError("只能删除已取消或无效的订单");
            store.rows(store.orders, r.user().uid).remove(o);
            return Req.obj("success", 1);
        });
        // Ratings 1-5 and texts ([{gdsid,rank,cmt}]) of a received order's goods, once; they then show on the goods.
        routes.put("addgoodscmmt.action", r -> {
            Store.User u = r.user();
            Map<String, Object> o = order(r);
            if ((int) o.get("status") != 3 || (int) o.get("iscmted") == 1) throw new ApiError("该订单不能评论");
            List<Object[]> adds = new ArrayList<>();
            for (JsonElement e : parse(r.need("data")).getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                Map<?, ?> line = ((List<?>) o.get("gdslist")).stream().map(l -> (Map<?, ?>) l)
                        .filter(l -> l.get("id").equals(str(c, "gdsid"))).findFirst().orElseThrow(() -> new ApiError("订单中没有该商品"));
                int rank;
                try {
                    rank = Integer.parseInt(str(c, "rank"));
                } catch (NumberFormatException ex) {
                    rank = 0;
                }
                if (rank < 1 || rank > 5) throw new ApiError("评分错误");
                Store.Comment cm = new Store.Comment();
                cm.uid = u.uid;
                cm.nkname = u.name;
                cm.avatar = u.smallavatar;
                cm.gdsattr = ((String) line.get("spec")).replace("\r\n", " ");
                cm.cmmt = c.has("cmt") ? str(c, "cmt").trim() : "";
                cm.time = System.currentTimeMillis() / 1000;
                cm.ct = rank;
                adds.add(new Object[] {store.goods((String) line.get("id")), cm});
            }
            for (Object[] a : adds) ((Store.Goods) a[0]).comments.add((Store.Comment) a[1]);
            o.put("iscmted", 1);
            return Req.obj("success", 1);
        });
        // Parcel tracking (its own reply shape): events of the waybill "order" of carrier "id", newest first for ord=desc.
        routes.put("rest/", r -> {
            Map<String, Object> o = waybill(store, r.need("order"));
            if (o == null || !o.get("excode").equals(r.param("id"))) return new Handler.Raw(Req.obj("message", "暂无该单号的物流信息"));
            List<Object> events = new ArrayList<>((List<?>) o.get("events"));
            if ("desc".equals(r.param("ord"))) Collections.reverse(events);
            return new Handler.Raw(Req.obj("data", events));
        });
    }

    // ---- the pay service's notice and the seller's side (tests call these as those would)

    /** The pay service's notice that an unpaid order is paid. */
    public static void paid(Store store, String orderno) {
        synchronized (store) {
            Map<String, Object> o = find(store, orderno);
            if ((int) o.get("status") != 0) throw new IllegalStateException("order not unpaid: " + orderno);
            o.put("status", 1);
        }
    }

    /** The seller hands a paid order to a carrier (code as the tracking service knows it, name): answers the waybill. */
    public static String ship(Store store, String orderno, String excode, String excompany) {
        synchronized (store) {
            Map<String, Object> o = find(store, orderno);
            if ((int) o.get("status") != 1) throw new IllegalStateException("order not paid: " + orderno);
            String waybill = String.valueOf(7_000_000_000L + store.nextId());
            o.putAll(Req.obj("status", 2, "excode", excode, "excompany", excompany, "invoiceno", waybill, "events", new ArrayList<>()));
            track(store, waybill, excompany + "已揽收，卖家已发货");
            return waybill;
        }
    }

    /** A carrier's event of a waybill, now. */
    public static void track(Store store, String waybill, String content) {
        synchronized (store) {
            @SuppressWarnings("unchecked")
            List<Object> events = (List<Object>) waybill(store, waybill).get("events");
            events.add(Req.obj("content", content, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
    }

    // ---- helpers

    /** What the lines cost sent to the address (null: not chosen yet) under the rules above; factinfo shows it, create_order checks against it. */
    static final class Quote {
        BigDecimal amount = BigDecimal.ZERO.setScale(2), wamount = BigDecimal.ZERO.setScale(2), postage, discount = BigDecimal.ZERO.setScale(2);
        final List<Map<String, Object>> facts = new ArrayList<>(), coupons = new ArrayList<>();

        Quote(Store store, String uid, List<Map<String, Object>> lines, Map<String, Object> address) {
            for (Map<String, Object> l : lines) {
                BigDecimal n = BigDecimal.valueOf((int) l.get("count"));
                amount = amount.add(new BigDecimal((String) l.get("price")).multiply(n)).setScale(2, RoundingMode.HALF_UP);
                wamount = wamount.add(new BigDecimal((String) l.get("wprice")).multiply(n)).setScale(2, RoundingMode.HALF_UP);
            }
            postage = amount.compareTo(FREE_POSTAGE) >= 0 ? BigDecimal.ZERO.setScale(2)
                    : address != null && NEAR.contains(address.get("province")) ? NEAR_POSTAGE : POSTAGE;
            if (amount.compareTo(ACT_FROM) >= 0) {
                facts.add(Req.obj("actid", "1", "actname", "满199减20", "discount", ACT_OFF));
                discount = ACT_OFF;
            }
            boolean couponKept = store.rows(store.orders, uid).stream().anyMatch(o -> o.get("cpid").equals("1") && !List.of(5, 6).contains(o.get("status")));
            if (amount.compareTo(CP_FROM) >= 0 && !couponKept) coupons.add(Req.obj("actid", "1", "actname", "新人券 满39减5", "discount", CP_OFF));
        }
    }

    /** Order lines from the app's JSON list ({id, specid "a,b", count[, recid]}), priced from the store. */
    static List<Map<String, Object>> lines(Req r, String json) throws ApiError {
        JsonElement all = parse(json);
        if (!all.isJsonArray() || all.getAsJsonArray().isEmpty()) throw new ApiError("请选择商品");
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : all.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Store.Goods g = CatalogApi.goods(r.store, str(o, "id"));
            int count = o.has("count") ? o.get("count").getAsInt() : 0;
            if (count < 1) throw new ApiError("商品数量错误");
            Map<String, Object> line = line(r, g, ids(str(o, "specid")), count);
            if (o.has("recid")) line.put("recid", str(o, "recid"));
            out.add(line);
        }
        return out;
    }

    /** A goods line as the cart, the order screens and the app's Goods read it. */
    static Map<String, Object> line(Req r, Store.Goods g, List<String> specids, int count) throws ApiError {
        return Req.obj("id", g.id, "name", g.name, "avatar", r.firstImg(g.pictures),
                "spec", spec(g, specids), "specid", String.join(",", specids), "count", count,
                "price", g.price, "wprice", g.wprice, "tprice", g.tprice, "mprice", g.mprice);
    }

    /** The spec text ("颜色:红\r\n尺码:L", as the buy-now line has it) of one chosen value per spec, in spec order. */
    static String spec(Store.Goods g, List<String> specids) throws ApiError {
        if (specids.size() != g.specs.size()) throw new ApiError("请选择商品规格");
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < specids.size(); i++) {
            Store.Spec s = g.specs.get(i);
            String id = specids.get(i);
            Store.SpecValue v = s.values.stream().filter(x -> x.specid.equals(id)).findFirst().orElseThrow(() -> new ApiError("商品规格不存在"));
            parts.add(s.name + ":" + v.value);
        }
        return String.join("\r\n", parts);
    }

    static List<String> ids(String specid) {
        return specid == null || specid.isEmpty() ? List.of() : List.of(specid.split(","));
    }

    static Map<String, Object> address(Store store, String uid, String id) throws ApiError {
        return store.rows(store.addresses, uid).stream().filter(a -> a.get("id").equals(id)).findFirst()
                .orElseThrow(() -> new ApiError("收货地址不存在"));
    }

    /** The money parameter must be the server's value (to the cent). */
    static void check(Req r, String name, BigDecimal expected) throws ApiError {
        if (BigDecimal.valueOf(r.doubleParam(name, 0)).setScale(2, RoundingMode.HALF_UP).compareTo(expected) != 0) {
            throw new ApiError("订单金额有误，请重新下单");
        }
    }

    /** The user's orders, newest first; an unpaid order a day old becomes invalid. */
    static List<Map<String, Object>> orders(Store store, String uid) {
        List<Map<String, Object>> rows = store.rows(store.orders, uid);
        long dayAgo = System.currentTimeMillis() / 1000 - 24 * 3600;
        for (Map<String, Object> o : rows) if ((int) o.get("status") == 0 && (long) o.get("time") < dayAgo) o.put("status", 6);
        return rows;
    }

    /** The calling user's order named by "orderno". */
    static Map<String, Object> order(Req r) throws ApiError {
        String no = r.need("orderno");
        return orders(r.store, r.user().uid).stream().filter(o -> o.get("orderno").equals(no)).findFirst()
                .orElseThrow(() -> new ApiError("订单不存在"));
    }

    /** The caller's unpaid order, with "amount" equal to what it costs. */
    static Map<String, Object> payable(Req r) throws ApiError {
        Map<String, Object> o = order(r);
        if ((int) o.get("status") != 0) throw new ApiError("订单不是待支付状态");
        check(r, "amount", (BigDecimal) o.get("amount"));
        return o;
    }

    static Map<String, Object> find(Store store, String orderno) {
        for (List<Map<String, Object>> rows : store.orders.values()) {
            for (Map<String, Object> o : rows) if (o.get("orderno").equals(orderno)) return o;
        }
        throw new IllegalArgumentException("no order " + orderno);
    }

    static Map<String, Object> waybill(Store store, String waybill) {
        for (List<Map<String, Object>> rows : store.orders.values()) {
            for (Map<String, Object> o : rows) if (waybill.equals(o.get("invoiceno"))) return o;
        }
        return null;
    }

    static JsonElement parse(String json) throws ApiError {
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            throw new ApiError("数据格式错误");
        }
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
