/*
 * Drives CartOrderApi's handlers directly, without HTTP, against a store with one user and two
 * addresses, one inside the near-postage region and one outside it. The helpers fill in the uid,
 * turn a refusal into its message, and place orders with every total the server recomputes;
 * status() edits a stored order directly. The tests trace the price rules through factinfo and
 * create_order, then walk an order through the status moves that are allowed and refused.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

/** The rules order totals rest on (postage, activity, coupon, server-checked totals) and the order moves the server refuses. */
public class CartOrderApiTest {
    /**
     * At count 2 this is cash 318.00 and wallet 100.00, past the free-postage, activity and coupon
     * thresholds.
     */
    private static final String LINE_1024 = "[{\"id\":\"1024\",\"specid\":\"1024-1\",\"count\":2}]"; // 159.00 + 50.00 wallet part, each
    private static final String LINE_1004 = "[{\"id\":\"1004\",\"count\":1}]"; // 16.80
    private final Map<String, Handler> routes = new HashMap<>();
    private Store store;
    private String uid, beijing, jiangsu;

    @Before
    public void setUp() throws Exception {
        store = Store.load();
        CartOrderApi.register(routes, store);
        uid = store.addUser("13800080101", "x").uid;
        beijing = address("北京市");
        jiangsu = address("江苏省");
    }

    @SuppressWarnings("unchecked")
    private <T> T call(String action, String... kv) throws ApiError {
        // uid goes in first, so a kv pair named uid would replace it.
        Map<String, String> p = new HashMap<>(Map.of("uid", uid));
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return (T) routes.get(action).handle(new Req("POST", action, p, store, "http://127.0.0.1"));
    }

    private String refused(String action, String... kv) {
        try {
            call(action, kv);
        } catch (ApiError e) {
            return e.getMessage();
        }
        // Reached only when the call returned without an ApiError.
        throw new AssertionError(action + " was not refused");
    }

    private String address(String province) throws ApiError {
        Map<String, Object> r = call("addshippingaddress.action", "consignee", "王五", "phone", "13800080101",
                "province", province, "city", "某市", "district", "某区", "address", "某路1号");
        return (String) r.get("addid");
    }

    private String factinfo(String lines, String address) throws ApiError {
        Object data = call("factinfo.action", "gdsinfo", lines, "address_id", address);
        return ShopApi.GSON.toJson(data);
    }

    private String order(String lines, String... totals) throws ApiError {
        // totals, in order: amount, postage, discount, cpid, cpdiscount, wamount, tamount; the
        // order always goes to Beijing and rctype 1 picks the first pay type.
        String[] kv = {"gdinfo", lines, "address_id", beijing, "rctype", "1", "amount", totals[0], "postage", totals[1],
                "discount", totals[2], "cpid", totals[3], "cpdiscount", totals[4], "wamount", totals[5], "tamount", totals[6]};
        return (String) this.<Map<String, Object>>call("create_order.action", kv).get("orderno");
    }

    private void status(String orderno, int status) {
        CartOrderApi.find(store, orderno).put("status", status);
    }

    @Test
    public void factinfoComputesPostageActivityAndNewUserCoupon() throws Exception {
        // 16.80 to Beijing, outside the near region: postage 10.00 and nothing off.
        assertEquals("{\"postage\":[{\"postage\":10.00,\"id\":\"1\"}],\"facts\":[],\"coupon\":[],\"paypoint\":\"0\",\"money\":\"0\"}",
                factinfo(LINE_1004, beijing));
        assertTrue(factinfo(LINE_1004, jiangsu).contains("\"postage\":6.00"));
        String big = factinfo(LINE_1024, jiangsu);
        assertTrue(big, big.contains("\"postage\":0.00") && big.contains("\"facts\":[{\"actid\":\"1\",\"actname\":\"满199减20\",\"discount\":20.00}]")
                && big.contains("\"coupon\":[{\"actid\":\"1\",\"actname\":\"新人券 满39减5\",\"discount\":5.00}]"));

        // 318.00 + 0 postage - 20.00 - 5.00 = 293.00 cash, plus 100.00 wallet = 393.00.
        String no = order(LINE_1024, "318.00", "0.0", "20.00", "1", "5.00", "100.00", "393.00");
        assertEquals(new BigDecimal("293.00"), CartOrderApi.find(store, no).get("amount"));
        // The unpaid order holds coupon 1, so it is not offered; once that order is cancelled (5),
        // it is offered again.
        assertTrue(factinfo(LINE_1024, beijing).contains("\"coupon\":[]"));
        status(no, 5);
        assertTrue(factinfo(LINE_1024, beijing).contains("新人券"));
        // 1024 has a spec, and no specid means zero chosen values.
        assertEquals("请选择商品规格", refused("factinfo.action", "gdsinfo", "[{\"id\":\"1024\",\"count\":1}]"));
    }

    @Test
    public void createOrderChecksEveryTotalAndEmptiesTheCartOfItsLines() throws Exception {
        // specid 'null' parses to no array, so there are no spec ids; the second add of the same
        // choice raises that row to 3.
        call("atshppgcar.action", "goodsid", "1004", "count", "1", "specid", "null");
        call("atshppgcar.action", "goodsid", "1004", "count", "2", "specid", "null");
        call("atshppgcar.action", "goodsid", "1002", "count", "1", "specid", "[{\"name\":\"规格\",\"value\":\"x\",\"specid\":\"1002-1\"}]");
        // New rows go to the front, so the 1004 row is at index 1.
        List<Map<String, Object>> cart = call("shppgcargdslist.action");
        assertEquals(2, cart.size());
        assertEquals(3, cart.get(1).get("count"));
        String line = "[{\"id\":\"1004\",\"count\":3,\"recid\":\"" + cart.get(1).get("recid") + "\"}]";

        // 3 × 16.80 = 50.40, + 10.00 postage - 5.00 coupon = 55.40; 55.41 is a cent off.
        assertEquals("订单金额有误，请重新下单", refused("create_order.action", "gdinfo", line, "address_id", beijing, "rctype", "1",
                "amount", "50.40", "postage", "10.0", "cpid", "1", "cpdiscount", "5.00", "tamount", "55.41"));
        // The coupon is looked up before any total is checked, so the absent totals never matter
        // here.
        assertEquals("优惠券不可用", refused("create_order.action", "gdinfo", LINE_1004, "address_id", beijing, "rctype", "1", "cpid", "9"));
        assertEquals("请选择商品规格", refused("atshppgcar.action", "goodsid", "1002", "count", "1", "specid", "null"));

        // The line's recid removes that row from the cart.
        order(line, "50.40", "10.0", "0.00", "1", "5.00", "0.00", "55.40");
        cart = call("shppgcargdslist.action");
        assertEquals(1, cart.size());
        assertEquals("1002", cart.get(0).get("id"));
    }

    @Test
    public void onlyTheMovesTheOrderScreenOffersAreTaken() throws Exception {
        String no = order(LINE_1004, "16.80", "10.0", "0.00", "0", "0", "0.00", "26.80");
        // From unpaid, only the move to 5 is allowed.
        for (String s : new String[] {"3", "7", "8", "9"}) assertEquals("订单当前状态不能进行此操作", refused("updateorderstat.action", "orderno", no, "status", s, "reason", "r"));
        assertEquals("只能删除已取消或无效的订单", refused("delorderif.action", "orderno", no));
        // The pay amount must equal the order total of 26.80.
        assertEquals("订单金额有误，请重新下单", refused("wxprepay.action", "orderno", no, "amount", "16.8"));
        assertTrue(this.<Map<String, Object>>call("aliprepay.action", "orderno", no, "amount", "26.8").get("orderinfo").toString()
                .startsWith("out_trade_no=" + no + "&total_amount=26.80&"));

        CartOrderApi.paid(store, no);
        assertEquals("订单不是待支付状态", refused("wxprepay.action", "orderno", no, "amount", "26.8"));
        assertEquals("订单当前状态不能进行此操作", refused("updateorderstat.action", "orderno", no, "status", "5"));
        // The reason is trimmed, so a blank reason counts as missing.
        assertEquals("请填写退货理由", refused("updateorderstat.action", "orderno", no, "status", "7", "reason", " "));
        call("updateorderstat.action", "orderno", no, "status", "7", "reason", "不想要了");
        // Cancelling the return restores prestatus, which is 1 here.
        call("updateorderstat.action", "orderno", no, "status", "9");
        assertEquals(1, CartOrderApi.find(store, no).get("status"));
        assertEquals("该订单不能评论", refused("addgoodscmmt.action", "orderno", no, "data", "[]"));
        status(no, 3);
        // '4.0' fails integer parsing, counts as 0 and falls outside 1-5.
        assertEquals("评分错误", refused("addgoodscmmt.action", "orderno", no, "data", "[{\"gdsid\":\"1004\",\"rank\":\"4.0\",\"cmt\":\"好\"}]"));

        String old = order(LINE_1004, "16.80", "10.0", "0.00", "0", "0", "0.00", "26.80");
        // Reading the orders turns an unpaid one older than 24 hours into 6 before delorderif
        // checks its status.
        CartOrderApi.find(store, old).put("time", System.currentTimeMillis() / 1000 - 25 * 3600);
        call("delorderif.action", "orderno", old); // unpaid for a day: invalid (6), so it may go
        assertEquals("订单不存在", refused("ofdetail.action", "orderno", old));
    }
}
