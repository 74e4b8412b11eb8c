/*
 * Robolectric tests drive the nearby shops list, shop search and shop detail screens against the
 * stub store from TestSupport. The device position comes from two system properties that are set
 * before a screen opens and cleared after each test. Failures and delays are injected by endpoint
 * name through the store's unreachable set and held map. Each test that adds shops or injects a
 * failure or delay undoes it in a finally block.
 */
package com.garmenia.caifuquan.ui.seller;

import static com.garmenia.caifuquan.TestSupport.open;
import static com.garmenia.caifuquan.TestSupport.settle;
import static com.garmenia.caifuquan.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.garmenia.abase.views.recycler.AutoLoadRecyclerView;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.ui.NearShopActivity;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Nearby shops from the device's position, shop search and the shop's page. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
    private final Store store = TestSupport.store();

    @After
    public void close() {
        // Clearing both properties keeps the next test from inheriting this device position.
        TestSupport.closeAll();
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lon");
    }

    /** The nearby shops screen (Home ll_near) at the device position of shop s. */
    private NearShopActivity nearShop(Store.Shop s) {
        // Set before open so that the screen starts at shop s's coordinates.
        System.setProperty("stub.location.lat", String.valueOf(s.lat));
        System.setProperty("stub.location.lon", String.valueOf(s.lon));
        NearShopActivity near = open(NearShopActivity.class, new Intent(MyApplication.getApplication(), NearShopActivity.class));
        RecyclerView list = (RecyclerView) near.findViewById(R.id.recyclerView);
        // Waits until every store shop is bound and row 0 has a view holder, so callers can read
        // the first row at once; this holds only while all seeded shops fit on one page.
        settle(() -> list.getAdapter().getItemCount() == store.shops().size() && list.findViewHolderForAdapterPosition(0) != null);
        return near;
    }

    @Test
    public void nearbyShopsAreListedNearestFirstAndThePositionIsUploaded() {
        Store.User me = TestSupport.loggedIn("13800070160");
        // Because it is third in store order, finding it at row 0 shows that the list is sorted by
        // distance from the device.
        Store.Shop here = store.shops().get(2); // not the first in store order
        NearShopActivity near = nearShop(here);
        RecyclerView list = (RecyclerView) near.findViewById(R.id.recyclerView);
        assertEquals(here.name, ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText());
        // The position upload is asynchronous, so the test waits for the stub store to record a
        // latitude on the user before comparing it with the shop's.
        settle(() -> me.lat != null);
        assertEquals(here.lat, me.lat, 1e-9);
    }

    /** Adds 6 shops farther than every seeded one, so that the nearby list has a second page of 2, and opens it at the first seeded shop with its first page of 10. */
    private RecyclerView nearShopsOfTwoPages() {
        List<Store.Shop> seeded = store.shops();
        // The offsets are 1 to 6 degrees north of the first seeded shop, so the six new shops are
        // distinct and ordered among themselves; the waits below expect 10 and then 12 rows, which
        // puts the seeded shops at 6.
        for (int i = 0; i < 6; i++) {
            Store.Shop s = new Store.Shop();
            s.id = "page2-" + i;
            s.name = "第二页商家" + i;
            s.lat = seeded.get(0).lat + 1 + i;
            s.lon = seeded.get(0).lon;
            store.addShop(s);
        }
        System.setProperty("stub.location.lat", String.valueOf(seeded.get(0).lat));
        System.setProperty("stub.location.lon", String.valueOf(seeded.get(0).lon));
        NearShopActivity near = open(NearShopActivity.class, new Intent(MyApplication.getApplication(), NearShopActivity.class));
        RecyclerView list = (RecyclerView) near.findViewById(R.id.recyclerView);
        settle(() -> list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /** A page of shops that failed to come (network down) comes on the next scroll to the end. */
    @Test
    public void aFailedPageOfShopsComesOnTheNextScroll() {
        try {
            RecyclerView list = nearShopsOfTwoPages();
            // From here the stub fails nearshops.action, so the load-more fired by scrolling to
            // row 9, the last row of the first page, ends with the failure toast.
            store.unreachable.add("nearshops.action");
            list.smoothScrollToPosition(9);
            settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取数据失败"));
            store.unreachable.remove("nearshops.action");
            // Going back to the top and waiting for row 0 gives the next smooth scroll a fresh
            // arrival at the end, which must retry the page that failed.
            list.scrollToPosition(0);
            settle(() -> list.findViewHolderForAdapterPosition(0) != null);
            list.smoothScrollToPosition(9);
            settle(() -> list.getAdapter().getItemCount() == 12);
        } finally {
            // Repeated here so that the endpoint and the six added shops are undone even when a
            // wait or an assertion throws.
            store.unreachable.remove("nearshops.action");
            for (int i = 0; i < 6; i++) store.removeShop("page2-" + i);
        }
    }

    /** A page that fails after the nearby screen was left is still reported. */
    @Test
    public void aPageFailingAfterTheScreenIsLeftIsReported() {
        System.setProperty("stub.location.lat", String.valueOf(store.shops().get(0).lat));
        System.setProperty("stub.location.lon", String.valueOf(store.shops().get(0).lon));
        ActivityController<NearShopActivity> near = TestSupport.start(NearShopActivity.class, new Intent(MyApplication.getApplication(), NearShopActivity.class));
        AutoLoadRecyclerView list = (AutoLoadRecyclerView) near.get().findViewById(R.id.recyclerView);
        settle(() -> list.getAdapter().getItemCount() == store.shops().size());
        store.unreachable.add("nearshops.action");
        try {
            // The load-more is sent and the screen is destroyed at once; callsDone lets the
            // failing call finish, and the failure toast must still appear.
            list.getAutoLoadListener().loadMore();
            near.pause().stop().destroy();
            TestSupport.callsDone();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取数据失败"));
        } finally {
            store.unreachable.remove("nearshops.action");
        }
    }

    /** A pull to refresh while a load-more waits for its answer: the late page is not added to the fresh list, and comes once on the next scroll. */
    @Test
    public void aPageAnsweredAfterARefreshIsNotAddedToTheFreshList() {
        CountDownLatch late = new CountDownLatch(1);
        try {
            AutoLoadRecyclerView list = (AutoLoadRecyclerView) nearShopsOfTwoPages();
            // A latch under the endpoint in held keeps the stub from answering; the key leaving
            // the map is awaited as the sign that the request arrived and is now blocked.
            store.held.put("nearshops.action", late);
            list.getAutoLoadListener().loadMore(); // scrolled to the end
            settle(() -> !store.held.containsKey("nearshops.action"));
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getRootView().findViewById(R.id.refreshLayout);
            // The refresh completes with a fresh first page of 10 while the earlier load-more is
            // still unanswered.
            TestSupport.pull(refresh);
            settle(() -> !refresh.isRefreshing());
            // Releasing the latch delivers the late second page; the count must stay at 10, so
            // that page was dropped, and only the next load-more brings it, for 12.
            late.countDown();
            TestSupport.callsDone();
            assertEquals(10, list.getAdapter().getItemCount());
            list.getAutoLoadListener().loadMore();
            TestSupport.callsDone();
            assertEquals(12, list.getAdapter().getItemCount());
        } finally {
            // countDown on a latch already at zero does nothing, so this only frees the stub when
            // the test failed before releasing it.
            late.countDown();
            for (int i = 0; i < 6; i++) store.removeShop("page2-" + i);
        }
    }

    @Test
    public void aNewKeywordsFirstPageReplacesTheShopsWhenALoadMoreFollowsIt() {
        SellerSearchActivity search = open(SellerSearchActivity.class, new Intent(MyApplication.getApplication(), SellerSearchActivity.class));
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        settle(() -> toolbar.getMenu().findItem(R.id.item_search) != null);
        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        AutoLoadRecyclerView list = (AutoLoadRecyclerView) search.findViewById(R.id.recyclerView);
        box.setQuery("茶", true);
        TestSupport.callsDone();
        assertEquals(1, list.getAdapter().getItemCount());
        // With the box cleared but not submitted, the load-more must end with exactly the store's
        // shop count, so the empty keyword's first page replaced the single hit instead of being
        // appended after it.
        box.setQuery("", false);
        list.getAutoLoadListener().loadMore(); // scrolled to the end meanwhile
        TestSupport.callsDone();
        assertEquals(store.shops().size(), list.getAdapter().getItemCount());
    }

    @Test
    public void searchedShopOpensItsPageWithPhotosAndPhone() {
        NearShopActivity near = nearShop(store.shops().get(0));
        near.findViewById(R.id.tv_search).performClick();
        SellerSearchActivity search = open(SellerSearchActivity.class, shadowOf(near).getNextStartedActivity());
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        settle(() -> toolbar.getMenu().findItem(R.id.item_search) != null);
        // findFirst().get() fails the test if no seeded shop name contains the keyword.
        Store.Shop tea = store.shops().stream().filter(s -> s.name.contains("茶")).findFirst().get();
        ((SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView()).setQuery("茶", true);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);
        settle(() -> list.getAdapter().getItemCount() == 1 && texts(list).contains(tea.name));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        SellerDetailActivity page = open(SellerDetailActivity.class, shadowOf(search).getNextStartedActivity());
        // The detail page fills in after it opens, so the test waits for the phone number before
        // checking the name, address and photo count text.
        settle(() -> texts(page.getWindow().getDecorView()).contains(tea.tel));
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(List.of(tea.name, tea.address, tea.pictures.size() + "张")));

        page.findViewById(R.id.tv_telphone).performClick();
        // Tapping the phone opens a confirmation dialog; its OK button must start a dial intent
        // whose tel URI holds the shop's number.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + tea.tel, dial.getDataString());
    }
}
