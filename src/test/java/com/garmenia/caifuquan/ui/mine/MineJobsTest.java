/*
 * Robolectric tests drive the Mine tab and its sub-screens against the stub store. Each test seeds
 * the store through TestSupport, builds an activity, and then checks both the screen and the store
 * records that the screen's requests changed. Each test logs in under a distinct phone number, and
 * the After hook closes whatever was opened. Checks that depend on a server answer go through
 * waitUntil or settle, while checks the client makes by itself are asserted right after the click.
 * Private helpers open the Mine tab, count list rows without footers and fetch a page body over
 * HTTP.
 */
package com.garmenia.caifuquan.ui.mine;

import static com.garmenia.caifuquan.TestSupport.text;
import static com.garmenia.caifuquan.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.ui.WebviewActivity;
import com.garmenia.abase.views.recycler.AutoLoadListView;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.bean.CashHistory;
import com.garmenia.caifuquan.ui.MainActivity;
import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Req;
import stubserver.Store;

/** Mine tab header and service line, profile, wallet and withdrawal, real-name check, cash records, settings, share page. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    /**
     * One store for the whole class: tests seed it directly and read back what the app's requests
     * changed in it.
     */
    private final Store store = TestSupport.store();

    /**
     * Runs after every test, so screens and anything else TestSupport opened do not carry into the
     * next test.
     */
    @After
    public void close() {
        TestSupport.closeAll();
    }

    @Test
    public void mineTabShowsBalancesAndDialsService() {
        Store.User u = TestSupport.loggedIn("13800090001");
        store.walletChange(u, "wcash", new BigDecimal("12.5"), "订单返现");
        store.walletChange(u, "limit", new BigDecimal("8"), "消费提额");
        MainActivity m = mineTab();
        // The wallet cash of 12.5 comes back formatted to two places as 12.50. Waiting on it also
        // means the Mine data has loaded before the other fields are read.
        TestSupport.waitUntil(() -> "12.50".equals(text(m, R.id.tv_caifu_count)));
        assertEquals("8.00", text(m, R.id.tv_withdraw_count));
        assertEquals(u.name, text(m, R.id.tv_name));
        // The click is repeated on every poll until a dialog appears, so the test does not depend
        // on when the screen becomes ready to show it.
        TestSupport.waitUntil(() -> {
            m.findViewById(R.id.layout_service).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Confirming the dialog only opens the dialer (ACTION_DIAL) with the store's service
        // number; it does not place a call.
        Intent dial = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + store.servicePhone, dial.getDataString());
    }

    @Test
    public void profileFieldsAndAvatarAreSaved() throws Exception {
        Store.User u = TestSupport.loggedIn("13800090002");
        EditPersonActivity a = Robolectric.buildActivity(EditPersonActivity.class).setup().get();
        TestSupport.waitUntil(() -> u.name.equals(text(a, R.id.tv_edit_nick_name)));
        // A user with no city yet shows this placeholder.
        assertEquals("待完善", text(a, R.id.tv_edit_city));

        a.findViewById(R.id.rl_edit_name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText("小明");
        d.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitUntil(() -> "小明".equals(text(a, R.id.tv_edit_nick_name)));
        a.findViewById(R.id.rl_edit_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_edit_sex_male).performClick();
        TestSupport.waitUntil(() -> "男".equals(text(a, R.id.tv_edit_gender)));
        a.findViewById(R.id.rl_edit_age).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 0 is January and the store records 2000-01-15.
        date.updateDate(2000, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> "2000-01-15".equals(u.birthday));
        a.findViewById(R.id.rl_edit_city).performClick();
        // Completing the picker without choosing anything still saves a city. The wait accepts
        // whatever city the store got, as long as the screen shows the same one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete).performClick();
        TestSupport.waitUntil(() -> u.city != null && u.city.equals(text(a, R.id.tv_edit_city)));
        assertEquals("小明", u.name);
        assertEquals("男", u.sex);

        // After the upload, the large avatar URL saved in preferences must match the store's. The
        // small one must point under the media server's files path.
        TestSupport.pickPhoto(a, R.id.ll_edit_avatar);
        TestSupport.waitUntil(() -> u.largeavatar != null
                && u.largeavatar.equals(PreferenceUtils.getPrefString(a, "large_avatar", "")));
        assertEquals(u.smallavatar, PreferenceUtils.getPrefString(a, "small_avatar", ""));
        assertTrue(u.smallavatar.startsWith(System.getProperty("caifuquan.BaseMediaUrl") + "/files/"));
    }

    @Test
    public void verifiedUserWithdrawsWithinBalanceAndLimit() {
        Store.User u = TestSupport.loggedIn("13800090003");
        // Both the store user and the app's cached user bean are marked verified. The next test
        // shows an unverified user being sent to the real-name check instead.
        u.isauth = UserBean.ISAUTH_YES;
        store.walletChange(u, "wcash", new BigDecimal("100"), "订单返现");
        store.walletChange(u, "limit", new BigDecimal("50"), "消费提额");
        MyApplication.getApplication().getUserBean().setIsauth(UserBean.ISAUTH_YES); // as the Mine tab leaves it
        MineWalletActivity w = Robolectric.buildActivity(MineWalletActivity.class).setup().get();
        // Both the balance and the rule text naming the 50.00 limit are awaited, since they may
        // fill in at different times.
        TestSupport.waitUntil(() -> "100.00".equals(text(w, R.id.tv_caifu_count)) && text(w, R.id.tv_rule).contains("50.00"));
        assertEquals("50.00", text(w, R.id.tv_withdraw_count));
        w.findViewById(R.id.btn_confirm).performClick();
        WithdrawalActivity a = Robolectric.buildActivity(WithdrawalActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();

        // The empty-form and zero-amount messages are asserted straight after the click, so the
        // screen makes those checks before any request.
        a.findViewById(R.id.submitBtn).performClick();
        assertEquals("请填写完整提现信息", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit1, "王小明");
        type(a, R.id.edit2, "wxm@pay.example");
        type(a, R.id.et_money, "0");
        a.findViewById(R.id.submitBtn).performClick();
        assertEquals("提现金额必须大于0", ShadowToast.getTextOfLatestToast());
        // 120 exceeds the balance of 100. 60 stays within the balance but exceeds the limit of 50,
        // so each case hits a different refusal. These messages are awaited because they come back
        // from the server.
        for (String[] over : new String[][] {{"120", "余额不足"}, {"60", "超出可提现额度"}}) {
            type(a, R.id.et_money, over[0]);
            a.findViewById(R.id.submitBtn).performClick();
            TestSupport.waitUntil(() -> over[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // A valid 30 takes both counters down: 100 - 30 = 70.00 cash and 50 - 30 = 20.00 limit.
        // Success shows as sendedText turning visible.
        type(a, R.id.et_money, "30");
        a.findViewById(R.id.submitBtn).performClick();
        TestSupport.waitUntil(() -> a.findViewById(R.id.sendedText).getVisibility() == View.VISIBLE);
        assertEquals(new BigDecimal("70.00"), u.wcash);
        assertEquals(new BigDecimal("20.00"), u.wdraw_limit);

        w.findViewById(R.id.btn_right).performClick();
        // The history screen joins name and account into one line, and lists the new request with
        // its amount as pending review.
        Activity h = Robolectric.buildActivity(WithdrawalHistoryActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
        TestSupport.settle(() -> TestSupport.texts(h.getWindow().getDecorView()).contains("王小明/wxm@pay.example"));
        assertTrue(TestSupport.texts(h.getWindow().getDecorView()).containsAll(List.of("金额:30.00", "待审核")));
    }

    @Test
    public void realNameCheckFromWalletGoesUnderReview() throws Exception {
        Store.User u = TestSupport.loggedIn("13800090004");
        MineWalletActivity w = Robolectric.buildActivity(MineWalletActivity.class).setup().get();
        // This user was never verified, so the wallet's withdraw button leads to the real-name
        // screen instead.
        w.findViewById(R.id.btn_confirm).performClick();
        Intent next = shadowOf(w).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
        AuthenticationActivity a = Robolectric.buildActivity(AuthenticationActivity.class, next).setup().get();
        type(a, R.id.name, "王小明");
        type(a, R.id.identity, "44030119900101123X");
        // Name and ID number alone are refused by the screen itself, because the three photos are
        // still missing.
        a.findViewById(R.id.submitBtn).performClick();
        assertEquals("请填写完成信息", ShadowToast.getTextOfLatestToast());

        // All three photos are picked before the retry. Afterwards the user is under review, and
        // the store holds the ID number and an uploaded image URL.
        for (int b : new int[] {R.id.takephoto1, R.id.takephoto2, R.id.takephoto3}) TestSupport.pickPhoto(a, b);
        a.findViewById(R.id.submitBtn).performClick();
        TestSupport.waitUntil(() -> a.findViewById(R.id.sendedText).getVisibility() == View.VISIBLE);
        assertEquals(UserBean.ISAUTH_ING, u.isauth);
        assertEquals("44030119900101123X", u.realname.get("idcardno"));
        assertTrue(((String) u.realname.get("scimgurl")).startsWith(System.getProperty("caifuquan.BaseMediaUrl") + "/files/"));
    }

    @Test
    public void cashRecordsShowOnTwoTabsAndLoadMore() {
        Store.User u = TestSupport.loggedIn("13800090005");
        // Twelve cash changes of 1 to 12 make one more than a page of ten. A single negative limit
        // change goes to the second tab.
        for (int i = 1; i <= 12; i++) store.walletChange(u, "wcash", new BigDecimal(i), "订单返现" + i);
        store.walletChange(u, "limit", new BigDecimal("-5"), "提现");
        CashListActivity a = Robolectric.buildActivity(CashListActivity.class,
                new Intent(MyApplication.getApplication(), CashListActivity.class).putExtra("type", 0)).setup().get();
        // Both tab fragments must exist before their lists can be read.
        TestSupport.settle(() -> a.getSupportFragmentManager().getFragments().size() == 2);
        List<Fragment> tabs = a.getSupportFragmentManager().getFragments();
        // The cash tab's list pages automatically, while the limit tab's list is a plain ListView.
        AutoLoadListView cash = tabs.get(0).getView().findViewById(R.id.listView);
        ListView limit = tabs.get(1).getView().findViewById(R.id.listView);
        TestSupport.waitUntil(() -> rows(cash) == 10 && rows(limit) == 1);
        // Rows come newest first, so the first cash row is +12.00. After loading more, the twelfth
        // row is the first change made.
        assertEquals("+12.00", ((CashHistory) cash.getItemAtPosition(0)).getAmount());
        assertEquals("-5.00", ((CashHistory) limit.getItemAtPosition(0)).getAmount());
        cash.getAutoLoadListener().loadMore(); // as scrolling to the end does
        TestSupport.waitUntil(() -> rows(cash) == 12);
        assertEquals("订单返现1", ((CashHistory) cash.getItemAtPosition(11)).getDesc());
    }

    @Test
    public void withdrawalHistoryLoadsNextPage() {
        Store.User u = TestSupport.loggedIn("13800090006");
        for (int i = 1; i <= 11; i++) {
            // Rows go straight into the wallet log without the withdrawal form. Eleven entries
            // fill a page of ten plus one.
            store.rows(store.walletLog, u.uid).add(Req.obj("kind", "withdraw", "name", "王小明", "account", "acc" + i,
                    "amount", i + ".00", "applytime", System.currentTimeMillis(), "status", 0));
        }
        WithdrawalHistoryActivity h = Robolectric.buildActivity(WithdrawalHistoryActivity.class,
                new Intent(MyApplication.getApplication(), WithdrawalHistoryActivity.class).putExtra("type", "wallet")).setup().get();
        AutoLoadListView list = (AutoLoadListView) h.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> rows(list) == 10);
        list.getAutoLoadListener().loadMore();
        TestSupport.waitUntil(() -> rows(list) == 11);
    }

    @Test
    public void settingsSwitchAndCacheClearing() throws Exception {
        // A 3072-byte file (3 KB) gives the cache a size shown in KB. Clearing must then show 0B
        // and delete the file.
        File cached = new File(FileCacheUtil.getInstance().getRootCacheDir(), "cached.bin");
        Files.write(cached.toPath(), new byte[3072]);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.notifySwitch).performClick();
        // The default true comes back only if nothing was stored, so false proves the click saved
        // the setting.
        assertFalse(PreferenceUtils.getPrefBoolean(s, "open_notify", true));
        TestSupport.waitUntil(() -> text(s, R.id.cacheSizee).endsWith("KB"));
        s.findViewById(R.id.layout_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.waitUntil(() -> "0B".equals(text(s, R.id.cacheSizee)));
        assertFalse(cached.exists());
    }

    @Test
    public void updateCheckDownloadsOnlyANewerBuild() throws Exception {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no release in the store, the check reports the installed build as current.
        s.findViewById(R.id.layout_check_version).performClick();
        TestSupport.waitUntil(() -> "该版本已为最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        // A release with version code 2 is set in the store, and the second check offers it with
        // its description.
        Store.Release v = new Store.Release();
        v.name = "1.1";
        v.code = 2;
        v.desc = "修复已知问题";
        v.file = "app-1.1.apk";
        v.apk = "apk bytes".getBytes("UTF-8");
        store.release = v;
        try {
            s.findViewById(R.id.layout_check_version).performClick();
            TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals(v.desc, ((TextView) offer.findViewById(R.id.tv_message)).getText().toString());
            // Accepting starts the download. The wait for a different dialog marks the download's
            // end, and that second dialog's OK starts the install.
            offer.findViewById(R.id.btn_ok).performClick();
            TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != offer);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            Intent install = shadowOf(s).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Through the app's FileProvider: from Android 7.0 a file:// Uri may not leave the app.
            File apk = new File(FileCacheUtil.getInstance().getRootCacheDir(), v.file);
            assertEquals(FileProvider.getUriForFile(s, "com.garmenia.caifuquan.fileprovider", apk), install.getData());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertArrayEquals(v.apk, Files.readAllBytes(apk.toPath()));
        } finally {
            store.release = null;
        }
    }

    @Test
    public void feedbackIsSentAndAboutPageLoads() throws Exception {
        Store.User u = TestSupport.loggedIn("13800090007");
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.layout_feed_back).performClick();
        SuggestActivity g = Robolectric.buildActivity(SuggestActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        // Menu item 1 sends. With an empty box the screen refuses before any request.
        shadowOf(g).clickMenuItem(1);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(g, R.id.et_suggest_content, "希望增加夜间模式");
        shadowOf(g).clickMenuItem(1);
        TestSupport.waitUntil(g::isFinishing);
        // The newest feedback entry must carry this user's id and the typed text.
        Map<String, Object> sent = store.feedback.get(store.feedback.size() - 1);
        assertEquals(List.of(u.uid, "希望增加夜间模式"), List.of(sent.get("uid"), sent.get("content")));

        s.findViewById(R.id.layout_about_us).performClick();
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        WebView web = about.findViewById(R.id.about_tv);
        // The about page's URL is fetched separately over HTTP, because Robolectric's WebView only
        // records the URL it was given.
        TestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("客服电话：" + store.servicePhone));
    }

    @Test
    public void sharePageOpensFromMineTab() throws Exception {
        Store.User u = TestSupport.loggedIn("13800090008");
        MainActivity m = mineTab();
        // The share button needs the share data the main screen loads, so the test waits for it
        // before clicking.
        TestSupport.waitUntil(() -> MyApplication.getApplication().getShareBean() != null);
        m.findViewById(R.id.layout_share).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals("我的分享", next.getStringExtra("title"));
        Activity web = Robolectric.buildActivity(WebviewActivity.class, next).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The share URL ends with the user's id, and the page served there names the user as the
        // inviter.
        assertTrue(url.endsWith("/pid/" + u.uid));
        assertTrue(get(url).contains(u.name + "邀请您加入"));
    }

    private static MainActivity mineTab() {
        return TestSupport.open(MainActivity.class, new Intent(MyApplication.getApplication(), MainActivity.class).putExtra("tab", 4));
    }

    private static int rows(ListView list) {
        // Auto-load lists add a footer view, so footers are subtracted. A list with no adapter yet
        // counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String get(String url) throws IOException {
        // The call blocks until the body is read, and try-with-resources closes the response
        // afterwards.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }
}
