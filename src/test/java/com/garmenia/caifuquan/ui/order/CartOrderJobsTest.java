/*
 * Robolectric tests cover the shopping flow from cart to order. They add, tick and delete cart
 * lines, confirm an order with an address and offers, pay, and then take an order through cancel,
 * return, receipt, comment and tracking. Each test seeds the store through api calls or
 * CartOrderApi, opens screens through launch, and checks both the screen and the store rows it
 * changed. Private helpers create an unpaid order, open an order screen once it has loaded, and
 * read an order row from the store. Screens answer asynchronously, so most checks wait through
 * waitUntil.
 */
package com.garmenia.caifuquan.ui.order;

import static com.garmenia.caifuquan.TestSupport.api;
import static com.garmenia.caifuquan.TestSupport.text;
import static com.garmenia.caifuquan.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garmenia.abase.views.recycler.AutoLoadListView;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.bean.Goods;
import com.garmenia.caifuquan.bean.eventbus.EventMsgAddCart;
import com.garmenia.caifuquan.bean.order.LogisticsItem;
import com.garmenia.caifuquan.bean.order.Order;
import com.garmenia.caifuquan.ui.MainActivity;
import com.garmenia.caifuquan.ui.goods.GoodsDetailActivity;
import com.garmenia.caifuquan.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.CartOrderApi;
import stubserver.Store;

/** Cart, confirming an order, paying (stand-ins answer unpaid), my orders, comments, parcel tracking. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderJobsTest {
    private final Store store = TestSupport.store();

    @After
    public void close() {
        // Ends the screens' EventBus subscriptions, which would outlive the test otherwise.
        TestSupport.closeAll();
    }

    @Test
    public void cartAddsFromDetailThenSelectsDeletesAndChecksOut() {
        Store.User u = TestSupport.loggedIn("13800080001");
        // One line of goods 1004 at 16.80 is in the cart before the cart tab opens.
        api(u, "atshppgcar.action", "goodsid", "1004", "count", "1", "specid", "null");
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("tab", 3));
        ListView list = (ListView) main.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null && items(list).getCount() == 1);

        GoodsDetailActivity detail = launch(GoodsDetailActivity.class, new Intent().putExtra("id", "1002"));
        // The add button is clicked only once the detail page has attached its listener, which
        // happens after the goods have loaded.
        waitUntil(() -> detail.findViewById(R.id.add_to_cart).hasOnClickListeners());
        detail.findViewById(R.id.add_to_cart).performClick();
        ViewGroup specs = ShadowDialog.getLatestDialog().findViewById(R.id.ll_spec);
        ((ViewGroup) ((ViewGroup) specs.getChildAt(1)).getChildAt(0)).getChildAt(1).performClick();
        // After a spec option is picked, plus raises the count from 1 to 2 and sure adds the line.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // The cart tab refreshes on the add-to-cart event: 35.80 x 2 + 16.80.
        waitUntil(() -> items(list).getCount() == 2);
        TextView total = (TextView) main.findViewById(R.id.goods_count_tv);
        assertEquals("88.40", total.getText().toString());

        // Rows are newest first, so row 1 is the 1004 line. Unticking it leaves 88.40 - 16.80 =
        // 71.60.
        items(list).getView(1, null, list).findViewById(R.id.goods_item_box).performClick();
        assertEquals("71.60", total.getText().toString());
        // Deleting that row after the confirm dialog leaves only the 1002 line, with spec 1002-2
        // and count 2, in the store.
        items(list).getView(1, null, list).findViewById(R.id.img_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> store.rows(store.carts, u.uid).size() == 1);
        Map<String, Object> left = store.rows(store.carts, u.uid).get(0);
        assertEquals("1002 1002-2 2", left.get("id") + " " + left.get("specid") + " " + left.get("count"));

        // Checkout passes the remaining lines to the confirm screen, so the first carried line has
        // count 2.
        main.findViewById(R.id.surebtn).performClick();
        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        List<?> goods = (List<?>) confirm.getSerializableExtra("goodsList");
        assertEquals(2, ((Goods) goods.get(0)).getCount());
    }

    /** Two deletes, the second confirmed before the first answer comes, each take away their own line. */
    @Test
    public void quickDeletesTakeAwayTheirOwnLines() {
        Store.User u = TestSupport.loggedIn("13800080011");
        for (String id : new String[] {"1003", "1004", "1005"}) api(u, "atshppgcar.action", "goodsid", id, "count", "1", "specid", "null");
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("tab", 3));
        ListView list = (ListView) main.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null && items(list).getCount() == 3);
        for (int row = 0; row < 2; row++) { // 1005 and 1004 (newest first)
            items(list).getView(row, null, list).findViewById(R.id.img_del).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
        // Both deletes must reach the store and the list. Only 1003, the oldest line, remains.
        waitUntil(() -> store.rows(store.carts, u.uid).size() == 1 && items(list).getCount() == 1);
        assertEquals("1003", ((Goods) items(list).getItem(0)).getId());
    }

    /** The cart reloads (on an add elsewhere) after a line was unticked: it totals and checks out the lines it now holds. */
    @Test
    public void reloadedCartChecksOutItsNewLines() {
        Store.User u = TestSupport.loggedIn("13800080012");
        for (String id : new String[] {"1003", "1004"}) api(u, "atshppgcar.action", "goodsid", id, "count", "1", "specid", "null");
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("tab", 3));
        ListView list = (ListView) main.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null && items(list).getCount() == 2);
        // Row 0 (1004, the newer line) is unticked before the reload.
        items(list).getView(0, null, list).findViewById(R.id.goods_item_box).performClick();
        api(u, "atshppgcar.action", "goodsid", "1003", "count", "1", "specid", "null");
        EventBus.getDefault().post(new EventMsgAddCart("1003")); // as the goods page tells of its add
        // Row 1 is 1003, which now has count 2 after the second add.
        waitUntil(() -> ((Goods) items(list).getItem(1)).getCount() == 2);
        // 16.80 + 19.90 x 2, every line of the new list ticked
        assertEquals("56.60", text(main, R.id.goods_count_tv));
        // Checkout carries the reloaded lines, the second of which is 1003 with count 2.
        main.findViewById(R.id.surebtn).performClick();
        List<?> goods = (List<?>) shadowOf(main).getNextStartedActivity().getSerializableExtra("goodsList");
        assertEquals(2, ((Goods) goods.get(1)).getCount());
    }

    @Test
    public void confirmOrderAddsAnAddressAndCreatesTheOrder() {
        Store.User u = TestSupport.loggedIn("13800080002");
        // Two of goods 1024 with spec 1024-1 go into the cart. The cart lines are read back as
        // Goods and handed to the confirm screen.
        api(u, "atshppgcar.action", "goodsid", "1024", "count", "2", "specid", "[{\"specid\":\"1024-1\"}]");
        ArrayList<Goods> lines = new Gson().fromJson(api(u, "shppgcargdslist.action").get("data"), new TypeToken<ArrayList<Goods>>() {}.getType());
        ConfirmOrderActivity confirm = launch(ConfirmOrderActivity.class, new Intent().putExtra("goodsList", lines));
        // The no-address row gets its listener once the confirm screen has loaded, and clicking it
        // opens the address form.
        waitUntil(() -> confirm.findViewById(R.id.no_address_layout).hasOnClickListeners());

        confirm.findViewById(R.id.no_address_layout).performClick();
        AddressActivity address = launch(AddressActivity.class, shadowOf(confirm).getNextStartedActivity());
        ((EditText) address.findViewById(R.id.consonee_name_et)).setText("李四");
        ((EditText) address.findViewById(R.id.consonee_phone_et)).setText("13800080002");
        ((EditText) address.findViewById(R.id.consonee_addr_detail_et)).setText("长安街2号");
        address.findViewById(R.id.consonee_pcd_tv).performClick();
        // Completing the region picker without choosing keeps its default, which the order row
        // later shows as the province 北京市.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete).performClick();
        address.findViewById(R.id.btn_confirm).performClick();
        waitUntil(address::isFinishing);
        // 318.00 free of postage, less 20 (activity) and the new-user coupon's 5.
        TextView total = (TextView) confirm.findViewById(R.id.total_fee_tv);
        waitUntil(() -> "¥293.00".equals(total.getText().toString()));
        assertEquals("x2", text(confirm, R.id.goods_count_tv));

        // Another address (the same one saved again) fetches the offers anew without stacking them.
        confirm.findViewById(R.id.address_layout).performClick();
        AddressActivity again = launch(AddressActivity.class, shadowOf(confirm).getNextStartedActivity());
        again.findViewById(R.id.btn_confirm).performClick();
        waitUntil(again::isFinishing);
        LinearLayout coupons = (LinearLayout) confirm.findViewById(R.id.coupon_content_layout);
        // After the second fetch there is one coupon row, two activity rows and the same total, so
        // the offers were replaced and not added twice.
        waitUntil(() -> coupons.getChildCount() == 1);
        assertEquals(2, ((LinearLayout) confirm.findViewById(R.id.pay_activity_layout)).getChildCount());
        assertEquals("¥293.00", total.getText().toString());

        // Submitting finishes the screen and starts the payment reminder with 293.00 and the new
        // order number. The store holds the order at status 0, and the cart is empty.
        confirm.findViewById(R.id.surebtn).performClick();
        waitUntil(confirm::isFinishing);
        Intent remind = shadowOf(confirm).getNextStartedActivity();
        assertEquals(293.0, remind.getDoubleExtra("amount", 0), 0.001);
        Map<String, Object> order = store.rows(store.orders, u.uid).get(0);
        assertEquals(remind.getStringExtra("orderSn"), order.get("orderno"));
        assertEquals("北京市", order.get("province"));
        assertEquals(0, order.get("status"));
        assertTrue(store.rows(store.carts, u.uid).isEmpty());
    }

    @Test
    @Config(shadows = ShadowPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void paymentEndsUnpaidThroughTheStandIns() {
        Store.User u = TestSupport.loggedIn("13800080003");
        // Order "1" pays by WeChat. The reminder starts the WeChat result screen, which reports
        // the payment as cancelled.
        String orderno = order(u, "1");
        OrderRemindActivity remind = launch(OrderRemindActivity.class, new Intent().putExtra("orderSn", orderno)
                .putExtra("amount", 26.8).putExtra("payCode", "wxpay"));
        waitUntil(() -> shadowOf(remind).peekNextStartedActivity() != null);
        WXPayEntryActivity wx = launch(WXPayEntryActivity.class, shadowOf(remind).getNextStartedActivity());
        assertEquals("支付取消!", ((TextView) wx.findViewById(R.id.result)).getText().toString());

        // Order "2" pays by Alipay from the order screen. With the flag off, the attempt ends in a
        // cancel toast.
        OrderDetailActivity detail = detail(u, order(u, "2"), "去支付");
        detail.findViewById(R.id.surebtn).performClick();
        waitUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        ShadowPayTask.paid = true; // the paid branch, from test code alone
        try {
            detail.findViewById(R.id.surebtn).performClick();
            waitUntil(() -> "支付完成".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ShadowPayTask.paid = false;
        }
        // The first order, whose WeChat payment was cancelled, still has status 0 in the store.
        assertEquals(0, status(u, orderno));
    }

    @Test
    public void myOrdersCancelDeleteReturnAndConfirmReceipt() {
        Store.User u = TestSupport.loggedIn("13800080004");
        // Two single-line orders are created. The second is marked paid and then shipped with a
        // courier through CartOrderApi.
        String unpaid = order(u, "1"), shipped = order(u, "1");
        CartOrderApi.paid(store, shipped);
        CartOrderApi.ship(store, shipped, "shunfeng", "顺丰速运");
        OrderListActivity list = launch(OrderListActivity.class, new Intent());
        ListView rows = (ListView) list.findViewById(R.id.listView);
        waitUntil(() -> items(rows).getCount() == 2);
        // The shipped order lists first, so position 1 opens the unpaid one.
        assertEquals(shipped, ((Order) items(rows).getItem(0)).getOrderno());
        rows.performItemClick(null, 1, 1);
        OrderDetailActivity detail = launch(OrderDetailActivity.class, shadowOf(list).getNextStartedActivity());
        waitUntil(() -> "取消订单".equals(text(detail, R.id.cancelbtn)));
        assertEquals("订单编号:" + unpaid, text(detail, R.id.ordernoText));
        // On an unpaid order, cancelbtn cancels after a confirm dialog. Once the order is
        // cancelled, the same button deletes it without a dialog and closes the screen, leaving
        // one order in the store.
        detail.findViewById(R.id.cancelbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "已取消".equals(text(detail, R.id.orderstateText)));
        detail.findViewById(R.id.cancelbtn).performClick();
        waitUntil(detail::isFinishing);
        assertEquals(1, store.rows(store.orders, u.uid).size());

        OrderDetailActivity other = detail(u, shipped, "确认收货");
        // On a shipped order, cancelbtn asks for a return reason. After the request the button
        // cancels the return instead, and doing so sets the state back to shipped.
        other.findViewById(R.id.cancelbtn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("尺寸不合适");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "取消退货".equals(text(other, R.id.cancelbtn)));
        other.findViewById(R.id.cancelbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "已发货".equals(text(other, R.id.orderstateText)));
        assertTrue(other.findViewById(R.id.surebtn).isEnabled());
        // Confirming receipt moves the order to status 3, and the button then offers a comment.
        other.findViewById(R.id.surebtn).performClick();
        waitUntil(() -> "去评论".equals(text(other, R.id.surebtn)));
        assertEquals(3, status(u, shipped));
    }

    @Test
    public void aLoadMoreLostToTheNetworkEndsAndItsPageComesNext() {
        Store.User u = TestSupport.loggedIn("13800080008");
        // Eleven orders make one full page of ten and one left over.
        for (int i = 0; i < 11; i++) order(u, "1");
        OrderListActivity list = launch(OrderListActivity.class, new Intent());
        AutoLoadListView rows = (AutoLoadListView) list.findViewById(R.id.listView);
        waitUntil(() -> items(rows).getCount() == 10);
        // While oflist.action is unreachable, a load-more must end with its loading flag cleared.
        store.unreachable.add("oflist.action");
        try {
            rows.setLoading(true); // as the list does at its end
            rows.getAutoLoadListener().loadMore();
            waitUntil(() -> !rows.isLoading());
        } finally {
            store.unreachable.remove("oflist.action");
        }
        // Once the network is back, the next load-more fetches the page that was lost, so the 11th
        // order appears.
        rows.getAutoLoadListener().loadMore();
        waitUntil(() -> items(rows).getCount() == 11);
    }

    @Test
    public void detailTakesTheReturnWaybillAt8AndDeletesAt6() {
        Store.User u = TestSupport.loggedIn("13800080005");
        String accepted = order(u, "1"), stale = order(u, "1");
        CartOrderApi.paid(store, accepted);
        row(u, accepted).putAll(Map.of("status", 8, "prestatus", 1)); // the seller accepted the return
        // Status 8 with the return accepted shows the return message and a button to enter the
        // return waybill.
        OrderDetailActivity detail = detail(u, accepted, "填写单号");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.returnMessageText).getVisibility());
        // The dialog takes the courier and the waybill number. Submitting moves the order into
        // returning and stores the number as rexpressno.
        detail.findViewById(R.id.surebtn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("中通快递");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input2)).setText("ZT1234567");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "退货中".equals(text(detail, R.id.orderstateText)));
        assertEquals("ZT1234567", row(u, accepted).get("rexpressno"));

        row(u, stale).put("time", System.currentTimeMillis() / 1000 - 2 * 24 * 3600); // unpaid for two days: invalid
        OrderDetailActivity invalid = detail(u, stale, "去支付");
        waitUntil(() -> "无效".equals(text(invalid, R.id.orderstateText)));
        // On the invalid order, cancelbtn deletes it and closes the screen, leaving one order in
        // the store.
        invalid.findViewById(R.id.cancelbtn).performClick();
        waitUntil(invalid::isFinishing);
        assertEquals(1, store.rows(store.orders, u.uid).size());
    }

    @Test
    public void commentOnAReceivedOrderShowsOnTheGoods() {
        Store.User u = TestSupport.loggedIn("13800080006");
        String orderno = order(u, "1");
        CartOrderApi.paid(store, orderno);
        CartOrderApi.ship(store, orderno, "yuantong", "圆通速递");
        // Status 3 is set through the api, so the order screen offers a comment.
        api(u, "updateorderstat.action", "orderno", orderno, "status", "3");
        OrderDetailActivity detail = detail(u, orderno, "去评论");
        detail.findViewById(R.id.surebtn).performClick();
        OrderCommentActivity comment = launch(OrderCommentActivity.class, shadowOf(detail).getNextStartedActivity());
        ((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) comment.findViewById(R.id.content)).setText("番茄很新鲜");
        // The comment lands on goods 1004 under this user's id and nickname with rating 4, and the
        // order is flagged iscmted 1.
        comment.findViewById(R.id.commentBtn).performClick();
        waitUntil(comment::isFinishing);
        Store.Comment c = store.goods("1004").comments.stream().filter(x -> u.uid.equals(x.uid)).findFirst().get();
        assertEquals(4, c.ct);
        assertEquals("番茄很新鲜", c.cmmt);
        assertEquals(u.name, c.nkname);
        assertEquals(1, row(u, orderno).get("iscmted"));
    }

    @Test
    public void trackingShowsTheWaybillsEventsNewestFirst() {
        Store.User u = TestSupport.loggedIn("13800080007");
        String orderno = order(u, "1");
        CartOrderApi.paid(store, orderno);
        // Shipping creates the waybill with a first pickup event, and track adds a newer event.
        String waybill = CartOrderApi.ship(store, orderno, "shunfeng", "顺丰速运");
        CartOrderApi.track(store, waybill, "快件已到达北京转运中心");
        OrderDetailActivity detail = detail(u, orderno, "确认收货");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.logisticsLayout).getVisibility());
        detail.findViewById(R.id.logisticsLayout).performClick();
        LogisticsActivity track = launch(LogisticsActivity.class, shadowOf(detail).getNextStartedActivity());
        ListView events = (ListView) track.findViewById(R.id.listView);
        // The two events are listed newest first, with the pickup message last.
        waitUntil(() -> events.getAdapter().getCount() == 2);
        assertEquals("快件已到达北京转运中心", ((LogisticsItem) events.getAdapter().getItem(0)).getContent());
        assertEquals("顺丰速运已揽收，卖家已发货", ((LogisticsItem) events.getAdapter().getItem(1)).getContent());
        assertEquals("快递单号:" + waybill, text(track, R.id.ordernoText));
    }

    // ---- helpers

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Sets the component on the intent passed in, so an intent captured from another screen is
        // launched as the given class.
        return TestSupport.open(type, intent.setClass(MyApplication.getApplication(), type));
    }

    /** The list's own items (the auto-load lists add a footer). */
    private static ListAdapter items(ListView list) {
        ListAdapter a = list.getAdapter();
        // Any other adapter is returned as it is, so plain lists need no unwrapping.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The order screen of the user's order, once it shows surebtn's label. */
    private OrderDetailActivity detail(Store.User u, String orderno, String surebtn) {
        Order order = new Order();
        order.setOrderno(orderno);
        OrderDetailActivity detail = launch(OrderDetailActivity.class, new Intent().putExtra("order", order));
        // The label appears only after the order has loaded, so callers get a filled screen. The
        // Order passed in carries only the order number.
        waitUntil(() -> surebtn.equals(text(detail, R.id.surebtn)));
        return detail;
    }

    private Map<String, Object> row(Store.User u, String orderno) {
        // Locks the store while scanning its rows. It throws NoSuchElementException when the order
        // is not there.
        synchronized (store) {
            return store.rows(store.orders, u.uid).stream().filter(o -> o.get("orderno").equals(orderno)).findFirst().get();
        }
    }

    private int status(Store.User u, String orderno) {
        // The cast expects the status to be stored as an Integer.
        return (int) row(u, orderno).get("status");
    }

    /** An unpaid order of 1 x 1004 (16.80 + 10.00 postage to 北京) paid by pay type rctype (1 WeChat, 2 Alipay). */
    private static String order(Store.User u, String rctype) {
        // The new address's addid links the order to it, and the order number comes back in
        // data.orderno.
        String address = api(u, "addshippingaddress.action", "consignee", "张三", "phone", u.phone, "province", "北京市",
                "city", "北京市", "district", "东城区", "address", "长安街1号").getAsJsonObject("data").get("addid").getAsString();
        return api(u, "create_order.action", "gdinfo", "[{\"id\":\"1004\",\"count\":1}]", "address_id", address, "rctype", rctype,
                "amount", "16.80", "postage", "10.0", "tamount", "26.80").getAsJsonObject("data").get("orderno").getAsString();
    }
}
