/*
 * Robolectric tests for the home feed, a zone's banner and paged goods, the category tab, search,
 * paging retries after a network loss, banner timers, and referral linking by scan or login. The
 * helper home opens MainActivity and waits until ll_category holds one block per Store category.
 * started consumes the next started intent and checks its class, and count reads the item count of
 * a screen's recyclerView. Other tests mutate the shared Store or the unreachable set and restore
 * them in finally blocks. close also clears the scan-result system property.
 */
package com.garmenia.caifuquan.ui.main;

import static com.garmenia.caifuquan.TestSupport.open;
import static com.garmenia.caifuquan.TestSupport.settle;
import static com.garmenia.caifuquan.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garmenia.abase.views.recycler.AutoLoadRecyclerView;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.ui.LoginActivity;
import com.garmenia.caifuquan.ui.MainActivity;
import com.garmenia.caifuquan.ui.goods.GoodsDetailActivity;
import com.garmenia.caifuquan.ui.goods.GoodsListActivity;
import com.garmenia.caifuquan.ui.goods.GoodsSearchActivity;
import com.garmenia.caifuquan.ui.goods.GoodsTypeListActivity;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The home feed, zones, categories, goods search and the referral scan. */
@RunWith(RobolectricTestRunner.class)
public class HomeCatalogTest {
    private final Store store = TestSupport.store();

    @After
    public void close() {
        TestSupport.closeAll();
        // The scan result is passed through a system property, so it is cleared here for the next
        // test.
        System.clearProperty("stub.scan.result");
    }

    private MainActivity home() {
        MainActivity main = open(MainActivity.class, new Intent(MyApplication.getApplication(), MainActivity.class));
        // Home counts as ready once it holds one category block per Store category.
        settle(() -> ((ViewGroup) main.findViewById(R.id.ll_category)).getChildCount() == store.categories().size());
        return main;
    }

    /** The activity the app started last, checked for its class. */
    private static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static int count(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void homeFeedShowsAdsAndCategoryBlocksWhoseTapsOpenThem() {
        MainActivity main = home();
        Store.Ad ad = store.ads("home").get(0);
        Store.Category cat = store.categories().get(1);
        Store.Goods goods = store.goodsByCode(cat.code).get(0);
        View decor = main.getWindow().getDecorView();
        settle(() -> texts(decor).containsAll(List.of(ad.name, cat.name, goods.name)));

        // An ad of type "list" opens GoodsListActivity and passes its value as the "value" extra.
        for (View v : decor.getTouchables()) if (v.getId() == R.id.imageview) v.performClick(); // the banner page shown
        assertEquals("list", ad.type);
        assertEquals(ad.value, started(main, GoodsListActivity.class).getStringExtra("value"));

        // Child 1 of ll_category is the block of categories().get(1), and its first goods row
        // opens that goods' detail by id.
        RecyclerView row = (RecyclerView) ((ViewGroup) main.findViewById(R.id.ll_category)).getChildAt(1).findViewById(R.id.recyclerView);
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(goods.id, started(main, GoodsDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void zoneShowsItsBannerAndPagesItsGoods() {
        MainActivity main = home();
        main.findViewById(R.id.ll_caifu).performClick();
        GoodsTypeListActivity zone = open(GoodsTypeListActivity.class, started(main, GoodsTypeListActivity.class));
        int all = store.goodsByDivision("wth").size();
        assertTrue(all > 10);
        // The zone list counts one banner row plus the first page of 10 goods, hence 1 + 10; the
        // division "wth" holds more than 10 goods, so further pages exist.
        settle(() -> count(zone) == 1 + 10 && texts(zone.getWindow().getDecorView()).contains(store.ads("cash").get(0).name));

        RecyclerView list = (RecyclerView) zone.findViewById(R.id.recyclerView);
        settle(() -> !list.hasPendingAdapterUpdates() && list.getChildCount() > 1);
        // Scrolls to the end, and again whenever the list rests there with the next page not yet
        // asked for (now and then the first smooth scroll ends without moving the list).
        settle(() -> {
            // Scrolling is asked for only while the list is idle, so a running smooth scroll is
            // not restarted; the target is the current last row.
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && count(zone) < 1 + all) list.smoothScrollToPosition(count(zone) - 1);
            return count(zone) == 1 + all;
        });
    }

    /** Home's and a zone's banners go on turning after a touch the list takes over (a cancel, no up), and stop with their screen. */
    @Test
    public void bannersTurnOnAfterACancelledTouchAndStopWithTheirScreen() throws Exception {
        // Controllers are used here so each screen can be paused, stopped and destroyed by the
        // test.
        ActivityController<MainActivity> home = TestSupport.start(MainActivity.class, new Intent(MyApplication.getApplication(), MainActivity.class));
        settle(() -> ((ViewGroup) home.get().findViewById(R.id.ll_category)).getChildCount() == store.categories().size());
        home.get().findViewById(R.id.ll_caifu).performClick();
        ActivityController<GoodsTypeListActivity> zone = TestSupport.start(GoodsTypeListActivity.class, started(home.get(), GoodsTypeListActivity.class));
        RecyclerView goods = (RecyclerView) zone.get().findViewById(R.id.recyclerView);
        Fragment homeTab = null;
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) if (f instanceof HomeFragment) homeTab = f;
        for (ActivityController<?> screen : List.of(home, zone)) {
            ViewPager pager = (ViewPager) screen.get().findViewById(R.id.viewpager);
            settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
            // Home's banner handler and runnable live on HomeFragment, while the zone's live on
            // its goods adapter.
            Object banner = screen == home ? homeTab : goods.getAdapter();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
                // DOWN followed by CANCEL with no UP imitates a touch the list took over, after
                // which the banner must still have its next turn scheduled.
                shadowOf(pager).getOnTouchListener().onTouch(pager, MotionEvent.obtain(0, 0, action, 10, 10, 0));
            }
            assertTrue(turnScheduled(banner));
            // Destroying the screen must remove the pending turn from its handler.
            screen.pause().stop().destroy();
            assertFalse(turnScheduled(banner));
        }
    }

    /** Whether the banner's next turn (its runnable on its handler) is scheduled. */
    private static boolean turnScheduled(Object banner) throws Exception {
        // The fields are read by reflection under the names mHandler and runnable, so renaming
        // them in either banner class breaks this check.
        Field handler = banner.getClass().getDeclaredField("mHandler"), turn = banner.getClass().getDeclaredField("runnable");
        handler.setAccessible(true);
        turn.setAccessible(true);
        return ((Handler) handler.get(banner)).hasCallbacks((Runnable) turn.get(banner));
    }

    /** A refresh after the categories got fewer than the selected position shows the first one's children. */
    @Test
    public void refreshAfterTheCategoriesShrankSelectsTheFirst() {
        MainActivity main = home();
        main.findViewById(R.id.tab_classify).performClick();
        RecyclerView first = (RecyclerView) main.findViewById(R.id.rv_First), second = (RecyclerView) main.findViewById(R.id.rv_Second);
        List<Store.Category> all = new ArrayList<>(store.categories());
        // The wait also requires the first category's sub-categories in the second list, so the
        // later click is not overtaken by that first load.
        settle(() -> first.getAdapter().getItemCount() == all.size() && first.findViewHolderForAdapterPosition(2) != null
                && texts(second).contains(all.get(0).sub.get(0).name)); // the first category's own list has come
        first.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle(() -> texts(second).contains(all.get(2).sub.get(0).name));
        ClassifyFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ClassifyFragment) tab = (ClassifyFragment) f;
        SwipeRefreshLayout refresh = tab.getView().findViewById(R.id.refreshLayout);
        try {
            // The shared Store is changed while holding its monitor, as the restore below also
            // does.
            synchronized (store) {
                // Only two categories remain, so the selected position 2 no longer exists when the
                // tab refreshes.
                store.categories().subList(2, all.size()).clear();
            }
            // Refreshing is set first, so waiting for it to turn off covers the whole onRefresh
            // load.
            refresh.setRefreshing(true);
            tab.onRefresh();
            settle(() -> !refresh.isRefreshing());
            // With the selection out of range, the second list must show the first category's
            // children.
            assertTrue(texts(second).contains(all.get(0).sub.get(0).name));
        } finally {
            synchronized (store) {
                // Refilling from the saved copy restores the Store's categories for other tests.
                store.categories().clear();
                store.categories().addAll(all);
            }
        }
    }

    @Test
    public void categoryTabOpensTheGoodsOfASubCategory() {
        MainActivity main = home();
        main.findViewById(R.id.tab_classify).performClick();
        RecyclerView first = (RecyclerView) main.findViewById(R.id.rv_First), second = (RecyclerView) main.findViewById(R.id.rv_Second);
        settle(() -> first.getAdapter().getItemCount() == store.categories().size() && first.findViewHolderForAdapterPosition(1) != null
                && texts(second).contains(store.categories().get(0).sub.get(0).name)); // the first category's own list has come
        first.findViewHolderForAdapterPosition(1).itemView.performClick();
        Store.Category sub = store.categories().get(1).sub.get(0);
        settle(() -> texts(second).contains(sub.name) && second.findViewHolderForAdapterPosition(1) != null);
        second.findViewHolderForAdapterPosition(1).itemView.performClick();

        GoodsListActivity goods = open(GoodsListActivity.class, started(main, GoodsListActivity.class));
        List<Store.Goods> expected = store.goodsByCode(sub.code);
        settle(() -> count(goods) == expected.size() && texts(goods.getWindow().getDecorView()).contains(expected.get(0).name));
    }

    @Test
    public void searchShowsOnlyGoodsMatchingTheKeyword() {
        MainActivity main = home();
        main.findViewById(R.id.tv_search).performClick();
        GoodsSearchActivity search = open(GoodsSearchActivity.class, started(main, GoodsSearchActivity.class));
        // Search opens with a first page of 10 goods before any keyword is entered.
        settle(() -> count(search) == 10);

        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        settle(() -> toolbar.getMenu().findItem(R.id.item_search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView()).setQuery("芒果", true);
        settle(() -> count(search) == 1);
        // Only one goods name contains 芒果, matching the single row expected above.
        Store.Goods mango = store.goods().stream().filter(g -> g.name.contains("芒果")).findFirst().get();
        settle(() -> texts(search.getWindow().getDecorView()).contains(mango.name));
    }

    /** A load-more on a's list that the network loses (action unreachable) is reported, and the next one brings that page: all rows are then shown. */
    private void lostPageComesNext(Activity a, String action, int all) {
        AutoLoadRecyclerView list = (AutoLoadRecyclerView) a.findViewById(R.id.recyclerView);
        // Resetting toasts keeps an older 数据获取失败 from satisfying the wait.
        ShadowToast.reset();
        store.unreachable.add(action);
        try {
            // With the action unreachable, this load-more fails and must be reported by toast.
            list.getAutoLoadListener().loadMore();
            settle(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            store.unreachable.remove(action);
        }
        // The retry must request the lost page again, so every row ends up shown, e.g. 20 rows for
        // two pages.
        list.getAutoLoadListener().loadMore();
        settle(() -> count(a) == all);
    }

    @Test
    public void aPageLostToTheNetworkIsAskedAgainInZonesListsAndSearch() {
        Intent intent = new Intent(MyApplication.getApplication(), GoodsTypeListActivity.class).putExtra("type", "wth");
        GoodsTypeListActivity zone = open(GoodsTypeListActivity.class, intent);
        settle(() -> count(zone) == 1 + 10);
        // The zone's total counts its banner row plus every goods of division "wth".
        lostPageComesNext(zone, "saglist.action", 1 + store.goodsByDivision("wth").size());
        GoodsListActivity all = open(GoodsListActivity.class, new Intent(MyApplication.getApplication(), GoodsListActivity.class));
        settle(() -> count(all) == 10);
        lostPageComesNext(all, "goodslistbytyp.action", 20);
        GoodsSearchActivity search = open(GoodsSearchActivity.class, new Intent(MyApplication.getApplication(), GoodsSearchActivity.class));
        settle(() -> count(search) == 10);
        lostPageComesNext(search, "prodsearch.action", 20);
    }

    @Test
    public void aNewKeywordsFirstPageReplacesTheListWhenALoadMoreFollowsIt() {
        GoodsSearchActivity search = open(GoodsSearchActivity.class, new Intent(MyApplication.getApplication(), GoodsSearchActivity.class));
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        settle(() -> toolbar.getMenu().findItem(R.id.item_search) != null);
        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        box.setQuery("芒果", true);
        TestSupport.callsDone();
        assertEquals(1, count(search));
        // The query is only typed, not submitted, before the load-more; the list must then hold
        // exactly the goods whose names contain 茶, with no mango row and no appended page.
        box.setQuery("茶", false);
        ((AutoLoadRecyclerView) search.findViewById(R.id.recyclerView)).getAutoLoadListener().loadMore(); // scrolled to the end meanwhile
        TestSupport.callsDone();
        assertEquals(store.goods().stream().filter(g -> g.name.contains("茶")).count(), count(search));
    }

    @Test
    public void scanningAReferralCodeMakesTheUserASubUser() {
        Store.User referrer = store.addUser("13800070150", "secret1");
        Store.User me = TestSupport.loggedIn("13800070151");
        shadowOf(MyApplication.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The scan yields this URL, whose pid segment carries the referrer's uid.
        System.setProperty("stub.scan.result", "http://127.0.0.1/share/pid/" + referrer.uid + "&from=qr");
        MainActivity main = home();

        main.findViewById(R.id.iv_scan).performClick();
        Intent scan = started(main, CaptureActivity.class);
        // The created CaptureActivity sets its result from the property, and receiveResult hands
        // that result back to MainActivity as the scan answer.
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).create().get();
        shadowOf(main).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        settle(() -> ("已成为" + referrer.uid + "下级").equals(ShadowToast.getTextOfLatestToast()));
        // The server side links the user, so me.pid in the Store now holds the referrer's uid.
        assertEquals(referrer.uid, me.pid);
    }

    @Test
    public void aReferralCodeScannedBeforeLoginLinksTheUserAfterLogin() {
        Store.User referrer = store.addUser("13800070152", "secret1");
        Store.User me = store.addUser("13800070153", "secret2");
        // The "pid" extra carries a referrer found before login, and logging in must link the user
        // to it.
        Intent intent = new Intent(MyApplication.getApplication(), LoginActivity.class).putExtra("finish", true).putExtra("pid", referrer.uid);
        LoginActivity login = open(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.username)).setText(me.phone);
        ((EditText) login.findViewById(R.id.password)).setText("secret2");
        login.findViewById(R.id.btn_login).performClick();
        settle(() -> referrer.uid.equals(me.pid));
    }
}
