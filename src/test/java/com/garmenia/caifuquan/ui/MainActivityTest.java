/*
 * Drives the main screen under Robolectric: the splash screen's posted work is run by advancing
 * the main looper two seconds, the intent it starts is opened, and each tab is clicked in turn.
 * The TABS and FRAGMENTS arrays are index-aligned, so assertShown(main, i) checks that the one
 * visible fragment is FRAGMENTS[i] and that only TABS[i] is selected. Each test first calls
 * TestSupport.store() for the stub server's data. The login test posts EventMsgLogin on the
 * default EventBus and reads the next started service from the application's shadow.
 */
package com.garmenia.caifuquan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.bean.eventbus.EventMsgLogin;
import com.garmenia.caifuquan.service.XmppService;
import com.garmenia.caifuquan.ui.main.CartFragment;
import com.garmenia.caifuquan.ui.main.ClassifyFragment;
import com.garmenia.caifuquan.ui.main.HomeFragment;
import com.garmenia.caifuquan.ui.main.MineFragment;
import com.garmenia.caifuquan.ui.main.NearFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** J1: the launcher opens the main screen; the tab bar and the "tab" extra switch tabs; Home shows the store; a login starts the chat service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tab view ids in the same order as FRAGMENTS, so index i of one matches index i of the other.
     * The "tab" extra in tabExtraOpensThatTab uses the same indices: 3 shows CartFragment and 4
     * shows MineFragment.
     */
    private static final int[] TABS = {R.id.tab_home, R.id.tab_classify, R.id.tab_near, R.id.tab_cart, R.id.tab_mine};
    private static final Class<?>[] FRAGMENTS = {HomeFragment.class, ClassifyFragment.class, NearFragment.class,
            CartFragment.class, MineFragment.class};

    @After
    public void close() {
        // Ends the main screen's EventBus subscriptions, which would outlive the test otherwise.
        TestSupport.closeAll();
    }

    @Test
    public void splashOpensMainAndTabsSwitch() {
        Store store = TestSupport.store();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the looper clock forward two seconds so anything the splash posted within that
        // time runs. After that the splash must be finishing and must have started MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = TestSupport.open(MainActivity.class, next);

        Store.Category first = store.categories().get(0);
        String goods = store.goodsByCode(first.code).get(0).name;
        // Waits until the name of the first goods in the first category appears anywhere in the
        // window's text, which shows Home has loaded the store's data. Only then is the category
        // name checked.
        TestSupport.settle(() -> TestSupport.texts(main.getWindow().getDecorView()).contains(goods));
        assertTrue(TestSupport.texts(main.getWindow().getDecorView()).contains(first.name));
        assertShown(main, 0);

        // Visits tabs 1 to 4 and then goes back to 0. The looper is idled after each click so the
        // fragment switch has finished before assertShown counts the visible fragments.
        for (int i : new int[] {1, 2, 3, 4, 0}) {
            main.findViewById(TABS[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertShown(main, i);
        }
        // Near is a tab here: no back button that would close the main screen.
        assertEquals(View.GONE, main.findViewById(R.id.ib_back).getVisibility());
    }

    @Test
    public void tabExtraOpensThatTab() {
        TestSupport.store();
        Intent intent = new Intent(MyApplication.getApplication(), MainActivity.class).putExtra("tab", 3);
        ActivityController<MainActivity> controller = TestSupport.start(MainActivity.class, intent);
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, 3);
        // Nobody has logged in through TestSupport.loggedIn in this test, and the cart tab shows
        // its login button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.to_login_btn).getVisibility());
        // newIntent delivers a second intent to the running activity instead of opening another
        // one. The switch to tab 4 therefore has to come from handling the new intent.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("tab", 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, 4);
    }

    @Test
    public void loginStartsChatService() {
        TestSupport.store();
        TestSupport.open(MainActivity.class, new Intent(MyApplication.getApplication(), MainActivity.class));
        // Opening the main screen alone starts no service. The chat service may start only after
        // the login event below.
        assertNull(shadowOf(MyApplication.getApplication()).getNextStartedService());
        TestSupport.loggedIn("13900000031");
        EventBus.getDefault().post(new EventMsgLogin());
        // The user is marked logged in before the login event is posted. The first service started
        // afterwards must be XmppService.
        Intent service = shadowOf(MyApplication.getApplication()).getNextStartedService();
        assertEquals(XmppService.class.getName(), service.getComponent().getClassName());
    }

    /** Exactly the fragment of tab i is visible, and its tab is the selected one. */
    private static void assertShown(MainActivity main, int i) {
        // Visible fragments are collected rather than one fragment being looked up. A hidden
        // fragment that stays added does not count, and two visible fragments fail the size check.
        List<Fragment> shown = shown(main);
        assertEquals(1, shown.size());
        assertTrue(FRAGMENTS[i].isInstance(shown.get(0)));
        // Each tab's selected state must equal whether it is tab i, so a selection left on another
        // tab also fails.
        for (int t = 0; t < TABS.length; t++) assertEquals(t == i, main.findViewById(TABS[t]).isSelected());
    }

    private static List<Fragment> shown(MainActivity main) {
        List<Fragment> out = new ArrayList<>();
        // getFragments() may hold null entries, so these are skipped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f != null && f.isVisible()) out.add(f);
        return out;
    }
}
