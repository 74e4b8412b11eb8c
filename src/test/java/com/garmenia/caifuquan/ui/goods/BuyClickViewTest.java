/*
 * Robolectric tests for BuyClickView, the buy dialog. setUp parses a GoodsBean with two specs of
 * two values each, shows the dialog on a bare Activity, fills it with setInfo and registers a
 * confirm callback. The tests click spec values, the plus and minus buttons and tv_sure. They then
 * check either that the chosen specs, count and spec prices were written into the same GoodsBean
 * before the callback, or that a toast naming the missing spec appears and no callback runs.
 */
package com.garmenia.caifuquan.ui.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.BackSpeci;
import com.garmenia.caifuquan.bean.GoodsBean;
import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The buy dialog fills the chosen specs, count and prices in before confirming. */
@RunWith(RobolectricTestRunner.class)
public class BuyClickViewTest {
    private GoodsBean goods;
    private BuyClickView dialog;
    /**
     * An AtomicBoolean gives the confirm lambda a mutable flag to set, which a captured local
     * could not be.
     */
    private final AtomicBoolean confirmed = new AtomicBoolean();

    @Before
    public void setUp() {
        // Spec 0 is 颜色 with specids 11/12, spec 1 is 尺码 with 21/22; price 20 and wprice 5 are what
        // the spec prices are later expected to equal.
        goods = new Gson().fromJson("{\"id\":\"g1\",\"name\":\"T恤\",\"price\":\"20\",\"wprice\":\"5\",\"tprice\":\"25\","
                + "\"spec\":[{\"name\":\"颜色\",\"values\":[{\"specid\":\"11\",\"value\":\"红\"},{\"specid\":\"12\",\"value\":\"蓝\"}]},"
                + "{\"name\":\"尺码\",\"values\":[{\"specid\":\"21\",\"value\":\"M\"},{\"specid\":\"22\",\"value\":\"L\"}]}]}", GoodsBean.class);
        dialog = new BuyClickView(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        dialog.setInfo(goods);
        dialog.setSureCallBack(() -> confirmed.set(true));
    }

    /** Clicks value v of spec s (rows are title, then a scroller holding the choices). */
    private void choose(int s, int v) {
        LinearLayout specs = (LinearLayout) dialog.findViewById(R.id.ll_spec);
        ((ViewGroup) ((ViewGroup) specs.getChildAt(s * 2 + 1)).getChildAt(0)).getChildAt(v).performClick();
    }

    @Test
    public void choicesAndCountAreWrittenBeforeTheCallback() {
        choose(0, 1);
        choose(1, 0);
        // A second pick in the same spec replaces the first, so the size ends as L with specid 22,
        // not M.
        choose(1, 1);
        dialog.findViewById(R.id.iv_plus).performClick();
        dialog.findViewById(R.id.iv_plus).performClick();
        // Two plus clicks and one minus from the starting count yield the expected count of 2, so
        // the count starts at 1.
        dialog.findViewById(R.id.iv_minus).performClick();
        dialog.findViewById(R.id.tv_sure).performClick();

        assertTrue(confirmed.get());
        assertEquals(2, goods.getCount());
        // One BackSpeci per spec, in spec order: index 0 is colour (蓝, specid 12) and index 1 is
        // size.
        assertEquals(2, goods.getSpecid().size());
        BackSpeci size = goods.getSpecid().get(1);
        assertEquals("尺码:L:22", size.getName() + ":" + size.getValue() + ":" + size.getSpecid());
        assertEquals("12", goods.getSpecid().get(0).getSpecid());
        assertEquals("20", goods.getSpecPrice());
        assertEquals("5", goods.getSpecWPrice());
    }

    @Test
    public void missingChoiceToastsWithoutCallback() {
        // Only the colour is chosen, so confirming must name the unchosen 尺码 in the toast.
        choose(0, 0);
        dialog.findViewById(R.id.tv_sure).performClick();

        assertFalse(confirmed.get());
        assertEquals("请选择尺码", ShadowToast.getTextOfLatestToast());
    }
}
