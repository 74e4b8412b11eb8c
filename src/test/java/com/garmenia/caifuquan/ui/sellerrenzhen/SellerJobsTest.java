/*
 * Robolectric tests cover the seller hub, the two-step seller certification screen, the region
 * picker, the pay-in code screen and the seller income pages against the stub store. The app
 * helper seeds the user's application in the store, and the certification screen is opened at a
 * given status through open and start. Several tests destroy a screen right after a submit and
 * then wait for the success toast or the store record, so a request must finish after its screen
 * is gone.
 */
package com.garmenia.caifuquan.ui.sellerrenzhen;

import static com.garmenia.caifuquan.TestSupport.text;
import static com.garmenia.caifuquan.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmenia.abase.views.recycler.AutoLoadListView;
import com.garmenia.abase.views.timepicker.WheelView;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.bean.IncomeDetail;
import com.garmenia.caifuquan.bean.region.City;
import com.garmenia.caifuquan.bean.region.Province;
import com.garmenia.caifuquan.bean.region.ProvinceView;
import com.garmenia.caifuquan.bean.region.RegionUtil;
import com.garmenia.caifuquan.ui.mine.MineSellerActivity;
import com.normelor.base.util.PreferenceUtils;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Req;
import stubserver.Store;

/** Seller hub, seller certification, pay-in code, seller income; and which step the certification opens. */
@RunWith(RobolectricTestRunner.class)
public class SellerJobsTest {
    private final Store store = TestSupport.store();

    @Test
    public void hubEnablesPayCodesOnceApproved() {
        Store.User u = TestSupport.loggedIn("13800100001");
        // Status 1 is an application awaiting review: the certification entry is enabled and the
        // pay code entries are not.
        app(u, 1, null);
        ActivityController<MineSellerActivity> c = Robolectric.buildActivity(MineSellerActivity.class).setup();
        MineSellerActivity hub = c.get();
        TestSupport.waitUntil(() -> hub.findViewById(R.id.ll_renzhen).isEnabled());
        assertEquals("商家认证(未审核)", text(hub, R.id.tv_auth));
        assertFalse(hub.findViewById(R.id.ll_apliay).isEnabled());
        hub.findViewById(R.id.ll_renzhen).performClick();
        // The hub passes the application status to the certification screen in the status extra.
        assertEquals(1, shadowOf(hub).getNextStartedActivity().getIntExtra("status", -1));

        store.reviewSellerApp(u.uid, true, null);
        // After the store approves, pausing and resuming the hub must make it load the status
        // again, as the wait below needs.
        c.pause().resume();
        TestSupport.waitUntil(() -> hub.findViewById(R.id.ll_apliay).isEnabled());
        assertEquals("商家认证(已审核)", text(hub, R.id.tv_auth));
        assertTrue(hub.findViewById(R.id.ll_weiChat).isEnabled());
        // Once the application is approved, certification can no longer be opened, while both pay
        // code entries are enabled.
        assertFalse(hub.findViewById(R.id.ll_renzhen).isEnabled());
    }

    @Test
    public void shopDetailsAreSavedAndBankStepOpens() throws Exception {
        Store.User u = TestSupport.loggedIn("13800100002");
        ActivityController<SellerRenzhenActivity> c = start(0);
        SellerRenzhenActivity a = c.get();
        TestSupport.pickPhoto(a, R.id.btn_mtzp);
        TestSupport.pickPhoto(a, R.id.btn_zc);
        a.findViewById(R.id.tv_ssq).performClick();
        // Confirming without moving the wheels keeps what the picker shows first; the resulting
        // text is checked against the stored parts below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete).performClick();
        a.findViewById(R.id.tv_hytype).performClick();
        Activity picker = Robolectric.buildActivity(ActivityIndustrytypeActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ExpandableListView types = picker.findViewById(R.id.elv_list);
        types.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is the expanded group's own row, so child 2 is its second item.
        types.getChildAt(2).performClick(); // the second type of the first group
        // Runs the main-looper work due within 300 ms, after which the picker must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(picker.isFinishing());
        type(a, R.id.et_sellerName, "小王便利店");
        type(a, R.id.et_address, "幸福路88号一层");
        type(a, R.id.et_company, "小王商贸有限公司");
        type(a, R.id.et_rigisterNum, "91440300MA5D000001");
        type(a, R.id.et_frName, "王小明");
        a.findViewById(R.id.btn_next).performClick();

        // btn_shenhe exists only on the bank step, so its appearance marks that the shop step was
        // accepted.
        TestSupport.waitUntil(() -> a.findViewById(R.id.btn_shenhe) != null);
        Map<String, Object> app = store.sellerApps.get(u.uid);
        assertEquals(5, app.get("status"));
        assertEquals("小王便利店", app.get("bname"));
        assertEquals(text(a, R.id.tv_hytype), app.get("itype3"));
        // The shown region is the stored province, city and district joined with hyphens.
        assertEquals(text(a, R.id.tv_ssq), app.get("province") + "-" + app.get("city") + "-" + app.get("district"));
        // The photos are uploaded before the form is stored, so blimg_url is a URL under the media
        // base URL's files path.
        assertTrue(((String) app.get("blimg_url")).startsWith(System.getProperty("caifuquan.BaseMediaUrl") + "/files/"));
        // The application id is kept in preferences under the uid followed by wsid; the later bank
        // step tests seed the same key before opening that step.
        assertEquals(app.get("wsid"), PreferenceUtils.getPrefString(MyApplication.getApplication(), u.uid + "wsid", ""));

        // back to step one, a new shop photo, submitted again; the user leaves before the answer
        Object oldPhoto = app.get("wimg_url");
        // The back key inside the screen returns from the bank step to step one.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.pickPhoto(a, R.id.btn_mtzp);
        // Clearing the toasts keeps the wait below from matching the earlier success toast.
        ShadowToast.reset();
        a.findViewById(R.id.btn_next).performClick();
        c.pause().stop().destroy();
        TestSupport.waitUntil(() -> "提交信息成功".equals(ShadowToast.getTextOfLatestToast()));
        // A changed wimg_url shows that the second submission reached the store even though the
        // screen was destroyed first.
        assertNotEquals(oldPhoto, app.get("wimg_url"));
    }

    @Test
    public void regionPickerReportsTheChosenCityWhenItHasNoDistricts() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The region tree from RegionUtil is changed in place here, so the finally block removes
        // the added city again.
        Province guangdong = RegionUtil.getInstance(a).getRegion().getProvince().get(1);
        City dongguan = new City(); // a city with no district level
        dongguan.setName("东莞市");
        guangdong.getCity().add(dongguan);
        City[] chosen = new City[2];
        try {
            // An empty province and city give the picker no preselection; the callback copies out
            // the chosen city and district.
            ProvinceView picker = new ProvinceView(a, new Province(), new City(), null, (p, c, d) -> {
                chosen[0] = c;
                chosen[1] = d;
            });
            picker.show();
            ((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(1);
            ((WheelView) picker.findViewById(R.id.id_city)).setCurrentItem(guangdong.getCity().size() - 1);
            ((WheelView) picker.findViewById(R.id.id_area)).setCurrentItem(1); // the user scrolls the area wheel
            picker.findViewById(R.id.btn_complete).performClick();
            assertEquals("东莞市", chosen[0].getName());
            assertNull(chosen[1]);
        } finally {
            guangdong.getCity().remove(dongguan);
        }
    }

    @Test
    public void bankAccountIsSubmittedForReview() throws Exception {
        Store.User u = TestSupport.loggedIn("13800100003");
        // Status 5 opens the bank step, which also needs the application's wsid under the
        // uid-keyed preference.
        PreferenceUtils.setPrefString(MyApplication.getApplication(), u.uid + "wsid", (String) app(u, 5, null).get("wsid"));
        SellerRenzhenActivity a = open(5);
        Spinner banks = (Spinner) a.findViewById(R.id.tv_yh);
        TestSupport.waitUntil(() -> banks.getAdapter() != null);
        for (int b : new int[] {R.id.btn_cardz, R.id.btn_cardf, R.id.btn_yhk}) TestSupport.pickPhoto(a, b);
        type(a, R.id.et_kaifuName, "王小明");
        type(a, R.id.et_cardNum, "440301199001011234");
        type(a, R.id.et_yhCard, "6225880212345678");
        // The test never picks a bank itself, so it waits until the spinner shows this one after
        // the card number is typed.
        TestSupport.waitUntil(() -> "招商银行".equals(banks.getSelectedItem()));
        a.findViewById(R.id.tv_kaifuarea).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete).performClick();
        type(a, R.id.et_telphone, u.phone);
        a.findViewById(R.id.tv_zhihang).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ListView branches = search.findViewById(R.id.lv_result);
        ((TextView) search.findViewById(R.id.search_src_text)).setText("南山");
        TestSupport.waitUntil(() -> branches.getAdapter().getCount() == 1);
        branches.getAdapter().getView(0, null, branches).performClick();
        search.findViewById(R.id.btn_complete).performClick();
        assertEquals("招商银行深圳南山支行", text(a, R.id.tv_zhihang));
        a.findViewById(R.id.cb_agree).performClick();
        a.findViewById(R.id.btn_shenhe).performClick();

        // tv_title exists only on the result page, so it is checked for null before its text is
        // read.
        TestSupport.waitUntil(() -> a.findViewById(R.id.tv_title) != null && "提交成功".equals(text(a, R.id.tv_title)));
        Map<String, Object> app = store.sellerApps.get(u.uid);
        // Submitting the account moves the application from 5 to 1, the status the hub shows as
        // awaiting review.
        assertEquals(1, app.get("status"));
        @SuppressWarnings("unchecked")
        Map<String, Object> account = (Map<String, Object>) app.get("account");
        assertEquals("招商银行", account.get("bname"));
        assertEquals("招商银行深圳南山支行", account.get("bbname"));
        assertEquals("0", account.get("atype"));
        assertTrue(((String) account.get("bcimg_url")).startsWith("http://"));
    }

    @Test
    public void leavingWhileTheAccountIsSubmittedStillSubmitsIt() {
        Store.User u = TestSupport.loggedIn("13800100007");
        Map<String, Object> app = app(u, 5, null);
        String img = System.getProperty("caifuquan.BaseMediaUrl") + "/files/card.png";
        // The stored account lets the bank step fill in its own fields, so only the agreement box
        // and submit are clicked.
        app.put("account", Req.obj("account_id", "1", "idczimg_url", img, "idcfimg_url", img, "bcimg_url", img, "atype", "0",
                "aname", "王小明", "idno", "440301199001011234", "account_no", "6225880212345678", "province", "广东省",
                "city", "深圳市", "phone", u.phone, "bname", "招商银行", "bbname", "招商银行深圳南山支行"));
        PreferenceUtils.setPrefString(MyApplication.getApplication(), u.uid + "wsid", (String) app.get("wsid"));
        ActivityController<SellerRenzhenActivity> c = start(5);
        SellerRenzhenActivity a = c.get();
        // The saved bank showing in the spinner marks that the stored account has been loaded into
        // the form.
        TestSupport.waitUntil(() -> "招商银行".equals(((Spinner) a.findViewById(R.id.tv_yh)).getSelectedItem()));
        a.findViewById(R.id.cb_agree).performClick();
        a.findViewById(R.id.btn_shenhe).performClick();
        // The screen is destroyed right after submit; the success toast and status 1 must still
        // arrive.
        c.pause().stop().destroy();
        TestSupport.waitUntil(() -> "提交信息成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, app.get("status"));
    }

    @Test
    public void recreatedScreenHoldsOneStep() {
        TestSupport.loggedIn("13800100008");
        // Recreating restores the screen's step, and after idling the frame must hold one child,
        // not the restored step plus a newly added one.
        SellerRenzhenActivity a = start(0).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.frame)).getChildCount());
    }

    @Test
    public void statusChoosesTheFirstStepAndRejectionLeadsBackToStepOne() {
        Store.User u = TestSupport.loggedIn("13800100004");
        app(u, 3, "营业执照不清晰");
        // Each pair is a status and the only one of the three buttons its first page shows: 0 and
        // 4 open step one, 5 the bank step, 1 and 3 the result page.
        int[][] rules = {{0, R.id.btn_next}, {4, R.id.btn_next}, {5, R.id.btn_shenhe}, {1, R.id.tv_repost}, {3, R.id.tv_repost}};
        for (int[] rule : rules) {
            SellerRenzhenActivity a = open(rule[0]);
            for (int id : new int[] {R.id.btn_next, R.id.btn_shenhe, R.id.tv_repost}) {
                assertEquals("status " + rule[0], id == rule[1], a.findViewById(id) != null);
            }
        }
        SellerRenzhenActivity a = open(3);
        // The rejection reason given to app appears on the status 3 page, which is titled as a
        // failed review.
        TestSupport.waitUntil(() -> "营业执照不清晰".equals(text(a, R.id.tv_content)));
        assertEquals("审核失败", text(a, R.id.tv_title));
        // Resubmitting leads from the result page back to step one, whose next button must be
        // visible.
        a.findViewById(R.id.tv_repost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.btn_next).isShown());
    }

    @Test
    public void approvedShopShowsItsPayInCode() {
        Store.User u = TestSupport.loggedIn("13800100005");
        // Status 2 is reached through the store's approval, which enables the pay-in entry.
        app(u, 2, null);
        MineSellerActivity hub = Robolectric.buildActivity(MineSellerActivity.class).setup().get();
        TestSupport.waitUntil(() -> hub.findViewById(R.id.ll_weiChat).isEnabled());
        hub.findViewById(R.id.ll_weiChat).performClick();
        // The pay code screen is built from the intent the hub started, and the wait passes once
        // its image view has a drawable.
        PaycodeActivity p = Robolectric.buildActivity(PaycodeActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        assertEquals("收款二维码", ((Toolbar) p.findViewById(R.id.toolbar)).getTitle().toString());
        ImageView code = (ImageView) p.findViewById(R.id.iv_code);
        TestSupport.waitUntil(() -> code.getDrawable() != null);
    }

    @Test
    public void incomeAndItsDetailPages() {
        Store.User u = TestSupport.loggedIn("13800100006");
        // Twelve incomes of 1 to 12 sum to 78, shown with two decimals as 78.00.
        for (int i = 1; i <= 12; i++) store.addShopIncome(u.uid, new BigDecimal(i), "收款" + i);
        MineIncomeActivity m = Robolectric.buildActivity(MineIncomeActivity.class).setup().get();
        TestSupport.waitUntil(() -> "78.00".equals(text(m, R.id.tv_caifu_count)));
        m.findViewById(R.id.btn_right).performClick();
        IncomedetailActivity d = Robolectric.buildActivity(IncomedetailActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        AutoLoadListView list = (AutoLoadListView) d.findViewById(R.id.listView);
        // The list's count includes its footer, so the footer is subtracted; the first page holds
        // 10, newest first, so the twelfth income sits at position 0.
        TestSupport.waitUntil(() -> list.getCount() - list.getFooterViewsCount() == 10);
        assertEquals("收款12", ((IncomeDetail) list.getItemAtPosition(0)).getDesc());
        list.getAutoLoadListener().loadMore();
        // The load-more adds the last 2, ending with the first income at position 11.
        TestSupport.waitUntil(() -> list.getCount() - list.getFooterViewsCount() == 12);
        assertEquals("收款1", ((IncomeDetail) list.getItemAtPosition(11)).getDesc());
    }

    /** The user's seller application in the given status; approval and rejection are made by staff (the store). */
    private Map<String, Object> app(Store.User u, int status, String reason) {
        // Statuses 2 and 3 are first stored as 1 and then passed to the store's review, approval
        // for 2 and rejection with the reason for 3; for example, app(u, 3, reason) stores 1 and
        // then has it reviewed as rejected.
        Map<String, Object> app = Req.obj("wsid", String.valueOf(store.nextId()), "status", status == 2 || status == 3 ? 1 : status, "reason", "");
        store.sellerApps.put(u.uid, app);
        if (status == 2 || status == 3) store.reviewSellerApp(u.uid, status == 2, reason);
        return app;
    }

    private static SellerRenzhenActivity open(int status) {
        return start(status).get();
    }

    private static ActivityController<SellerRenzhenActivity> start(int status) {
        // setup takes the screen through create, start and resume with the status extra already in
        // its intent.
        Intent i = new Intent(MyApplication.getApplication(), SellerRenzhenActivity.class).putExtra("status", status);
        return Robolectric.buildActivity(SellerRenzhenActivity.class, i).setup();
    }
}
