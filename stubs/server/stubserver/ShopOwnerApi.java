// Part of the replacement for the shop servers that can't be had: seller endpoints (certification, bank lookups, pay-in codes, shop income).
package stubserver;

import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A seller application (Store.sellerApps, one per user) has a status: 0 none, 5 shop details saved, 1 submitted and
 * under review, 2 approved, 3 rejected (with a reason). Staff review it through Store.reviewSellerApp.
 */
final class ShopOwnerApi {
    private static final String[] SHOP_FIELDS = {"wimg_url", "blimg_url", "province", "city", "district", "districtid",
            "itype1", "itype2", "itype3", "itypeid", "bname", "address", "blname", "lperson", "usccode"};
    private static final String[] ACCOUNT_FIELDS = {"idczimg_url", "idcfimg_url", "bcimg_url", "atype", "aname", "idno",
            "account_no", "province", "city", "phone", "bname", "bbname"};
    private static final String WD_RULE = "收入可随时提现，提现金额不低于1元，1-3个工作日到账";

    /** One bank of banks.json: its name, the card number prefixes it issues, its branches. */
    static final class Bank {
        String bank;
        List<String> prefixes = new ArrayList<>(), branches = new ArrayList<>();
    }

    private ShopOwnerApi() {}

    static void register(Map<String, Handler> routes, Store store) {
        List<Bank> banks = loadBanks();
        routes.put("shopapplystatus.action", r -> {
            Map<String, Object> app = store.sellerApps.get(r.user().uid);
            return app == null ? Req.obj("status", 0, "reason", "") : Req.obj("status", app.get("status"), "reason", app.get("reason"));
        });
        routes.put("shopapplyinfo.action", r -> {
            Map<String, Object> app = store.sellerApps.get(r.user().uid);
            if (app == null) return null;
            Map<String, Object> out = Req.obj("wsid", app.get("wsid"));
            for (String f : SHOP_FIELDS) out.put(f, app.get(f));
            return out;
        });
        // Saves the shop details (a new application, or the user's own one again while it is not under review or approved).
        routes.put("applyshop.action", r -> {
            Store.User u = r.user();
            Map<String, Object> app = store.sellerApps.get(u.uid);
            if (app != null && (app.get("status").equals(1) || app.get("status").equals(2))) throw new ApiError("申请已提交，不能修改");
            Map<String, Object> shop = new LinkedHashMap<>();
            for (String f : SHOP_FIELDS) shop.put(f, f.equals("itypeid") ? r.param(f, "") : r.need(f));
            if (app == null) {
                app = Req.obj("wsid", String.valueOf(store.nextId()));
                store.sellerApps.put(u.uid, app);
            }
            app.putAll(shop);
            app.put("status", 5);
            app.put("reason", "");
            return Req.obj("wsid", app.get("wsid"));
        });
        routes.put("shopaccountinfo.action", r -> {
            Map<String, Object> app = store.sellerApps.get(r.user().uid);
            if (app == null) return null;
            Map<String, Object> out = Req.obj("wsid", app.get("wsid"));
            if (app.get("account") instanceof Map<?, ?> account) account.forEach((k, v) -> out.put((String) k, v));
            return out;
        });
        // Saves the bank account of the application named by wsid; its first save gets the account_id.
        routes.put("applyshopaccountinfo.action", r -> {
            Map<String, Object> app = savedApp(store, r, r.param("wsid", ""));
            Object id = app.get("account") instanceof Map<?, ?> old ? old.get("account_id") : String.valueOf(store.nextId());
            Map<String, Object> account = Req.obj("account_id", id);
            for (String f : ACCOUNT_FIELDS) account.put(f, r.need(f));
            if (!account.get("atype").equals("0") && !account.get("atype").equals("1")) throw new ApiError("参数错误atype");
            app.put("account", account);
            return Req.obj("account_id", id);
        });
        routes.put("getbankbycardno.action", r -> {
            String no = r.need("cardno");
            for (Bank b : banks) for (String p : b.prefixes) if (no.startsWith(p)) return Req.obj("bank", b.bank);
            throw new ApiError("无法识别该银行卡");
        });
        // The branches of the bank whose names hold the key (all of them for an empty key).
        routes.put("getbranchbank.action", r -> {
            String bank = r.need("bank"), key = r.param("key", "").trim();
            List<Object> list = new ArrayList<>();
            for (Bank b : banks) {
                if (!b.bank.equals(bank)) continue;
                for (String br : b.branches) if (br.contains(key)) list.add(Req.obj("branchbank", br));
            }
            return Req.obj("list", list);
        });
        // Sends the application (shop details and account saved) for review.
        routes.put("submitapply.action", r -> {
            Map<String, Object> app = savedApp(store, r, r.param("apply_id", ""));
            if (app.get("account") == null) throw new ApiError("请先填写开户信息");
            app.put("status", 1);
            return null;
        });
        routes.put("shopalipayqrcode.action", r -> Req.obj("qrcode", r.img("qr-alipay-" + approvedShop(store, r))));
        routes.put("shopwxpayqrcode.action", r -> Req.obj("qrcode", r.img("qr-wxpay-" + approvedShop(store, r))));
        routes.put("shopincome.action", r -> {
            BigDecimal sum = BigDecimal.ZERO;
            for (Map<String, Object> row : store.rows(store.shopIncome, r.user().uid)) sum = sum.add(new BigDecimal((String) row.get("money")));
            return Req.obj("income", Req.money(sum), "wd_rule", WD_RULE);
        });
        // The shop's income records, newest first, 10 a page.
        routes.put("incomehistory.action", r -> {
            List<Map<String, Object>> all = new ArrayList<>(store.rows(store.shopIncome, r.user().uid));
            Collections.reverse(all);
            return Req.obj("list", r.page(all, 10));
        });
    }

    /** The caller's application (a wsid given must be its own), with its shop details saved and not yet submitted. */
    private static Map<String, Object> savedApp(Store store, Req r, String wsid) throws ApiError {
        Map<String, Object> app = store.sellerApps.get(r.user().uid);
        if (app == null || !wsid.isEmpty() && !wsid.equals(app.get("wsid"))) throw new ApiError("请先填写商户信息");
        if (!app.get("status").equals(5)) throw new ApiError("当前状态不能修改");
        return app;
    }

    /** The wsid of the caller's approved shop. */
    private static Object approvedShop(Store store, Req r) throws ApiError {
        Map<String, Object> app = store.sellerApps.get(r.user().uid);
        if (app == null || !app.get("status").equals(2)) throw new ApiError("商家认证未通过");
        return app.get("wsid");
    }

    /** Reads stubs/server/banks.json. */
    private static List<Bank> loadBanks() {
        try {
            return Store.readJson("banks.json", new TypeToken<List<Bank>>() {}.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
