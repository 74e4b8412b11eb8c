/*
 * Robolectric tests for goods detail, its comment screen, collecting into the favourites list,
 * sharing and onNewIntent, all against the shared Store. The helper detail starts
 * GoodsDetailActivity through an ActivityController kept in a field, so a later test can deliver a
 * new intent to that same activity. settle is used as a polling wait on each asynchronous result.
 * Tests that add rows to the shared Store remove them again in finally blocks, and
 * TestSupport.closeAll runs after each test.
 */
package com.garmenia.caifuquan.ui.goods;

import static com.garmenia.caifuquan.TestSupport.open;
import static com.garmenia.caifuquan.TestSupport.settle;
import static com.garmenia.caifuquan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.garmenia.abase.views.recycler.AutoLoadListView;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.ui.mine.MineSavedActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Goods detail and its comments, collecting and the favourites list, sharing. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {
    private final Store store = TestSupport.store();
    private ActivityController<GoodsDetailActivity> detail;

    @After
    public void close() {
        TestSupport.closeAll();
    }

    /** The detail screen of goods id as the goods rows open it, once loaded. */
    private GoodsDetailActivity detail(String id) {
        // The "id" extra matches what the goods rows put into the intent, and the screen counts as
        // loaded once the shown name equals the Store's name for that id.
        detail = TestSupport.start(GoodsDetailActivity.class,
                new Intent(MyApplication.getApplication(), GoodsDetailActivity.class).putExtra("id", id));
        settle(() -> text(detail.get(), R.id.goods_name_tv).equals(store.goods(id).name));
        return detail.get();
    }

    @Test
    public void detailShowsTheGoodsAndItsCommentsFilterByRating() {
        Store.Goods g = store.goods("1001");
        GoodsDetailActivity d = detail(g.id);
        // The price shown is tprice, prefixed by ¥.
        assertEquals("¥" + g.tprice, text(d, R.id.goods_price_tv));
        assertEquals("[" + g.comments.size() + "]", text(d, R.id.comment_count_tv));

        d.findViewById(R.id.tv_more_comments).performClick();
        GoodsCommentActivity comments = open(GoodsCommentActivity.class, shadowOf(d).getNextStartedActivity());
        settle(() -> text(comments, R.id.allText).equals("全部(" + g.comments.size() + ")"));
        // A comment counts as dissatisfied when its rating ct is 2 or less, which is how the
        // expected 不满意 count is derived.
        long bad = g.comments.stream().filter(c -> c.ct <= 2).count();
        assertEquals("不满意(" + bad + ")", text(comments, R.id.dissatisfiedText));

        comments.findViewById(R.id.dissatisfiedText).performClick();
        ListView list = (ListView) comments.findViewById(R.id.listView);
        // Header and footer views are subtracted, so only comment rows are compared with the
        // dissatisfied count.
        settle(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == bad);
    }

    @Test
    public void aFilterTappedDuringALoadMoreShowsOnlyItsOwnComments() {
        Store.Goods g = store.goods("1005");
        List<Store.Comment> added = new ArrayList<>();
        // Twelve extra comments push goods 1005 past the first page of 10, so a load-more has a
        // second page to fetch.
        for (int i = 0; i < 12; i++) {
            Store.Comment c = new Store.Comment();
            c.nkname = "买家" + i;
            c.cmmt = "评论" + i;
            c.time = 1500000000L + i;
            c.ct = i == 0 ? 1 : 5; // one dissatisfied among twelve
            added.add(c);
        }
        g.comments.addAll(added);
        try {
            GoodsCommentActivity comments = open(GoodsCommentActivity.class,
                    new Intent(MyApplication.getApplication(), GoodsCommentActivity.class).putExtra("goodsid", g.id));
            AutoLoadListView list = (AutoLoadListView) comments.findViewById(R.id.listView);
            // The first page shows 10 comment rows, not counting the footer.
            settle(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
            // The page-2 request starts here, and the filter is tapped before it answers; after
            // callsDone only the single dissatisfied comment may be listed, so that late page must
            // not be appended to the filtered list.
            list.getAutoLoadListener().loadMore(); // the end of the list was reached
            comments.findViewById(R.id.dissatisfiedText).performClick();
            TestSupport.callsDone();
            assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        } finally {
            // Removing the added comments keeps goods 1005 as other tests expect it in the shared
            // Store.
            g.comments.removeAll(added);
        }
    }

    @Test
    public void collectedGoodsAreListedInFavouritesAndDeleted() {
        Store.User me = TestSupport.loggedIn("13800070130");
        GoodsDetailActivity d = detail("1002");
        d.findViewById(R.id.collect_tv).performClick();
        settle(() -> text(d, R.id.collect_tv).equals("已收藏"));
        // The favourite is stored as a row of the user's favourites with the goods id under "gid".
        assertEquals("1002", store.rows(store.favourites, me.uid).get(0).get("gid"));

        MineSavedActivity saved = open(MineSavedActivity.class, new Intent(d, MineSavedActivity.class));
        RecyclerView list = (RecyclerView) saved.findViewById(R.id.recyclerView);
        settle(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertTrue(TestSupport.texts(list).contains(store.goods("1002").name));
        // Menu item 10 switches the list to edit mode, and the wait checks that bottom_layout is
        // shown and that row 0 is bound again.
        shadowOf(saved).clickMenuItem(10);
        settle(() -> saved.findViewById(R.id.bottom_layout).isShown() && list.findViewHolderForAdapterPosition(0) != null);
        // Tapping the row selects it, so the delete removes it from the Store and leaves the empty
        // view visible.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        saved.findViewById(R.id.deleteText).performClick();
        settle(() -> store.rows(store.favourites, me.uid).isEmpty() && saved.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void shareHandsTheGoodsToTheSharePanel() {
        GoodsDetailActivity d = detail("1003");
        d.findViewById(R.id.iv_share).performClick();
        settle(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewIntentLoadsTheOtherGoods() {
        detail("1001");
        // newIntent goes to the same controller's activity, which must reload and show goods 1006
        // in place of 1001.
        detail.newIntent(new Intent(detail.get(), GoodsDetailActivity.class).putExtra("id", "1006"));
        settle(() -> text(detail.get(), R.id.goods_name_tv).equals(store.goods("1006").name));
    }
}
