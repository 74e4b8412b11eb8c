/*
 * Robolectric tests drive MyChatActivity against the in-process Store. A logged-in user gets
 * referred users, and a TestSupport.Peer sends a chat message that must reach the local SQLite
 * store before the screen opens. Rows are then found by name and clicked, and the test checks
 * which activity is started. The helpers layout and row force a fixed-size layout so that
 * RecyclerView rows exist as children. tearDown calls TestSupport.closeAll after every test, pass
 * or fail.
 */
package com.garmenia.caifuquan.ui.chat;

import static com.garmenia.caifuquan.TestSupport.referred;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmenia.abase.bean.UserBean;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.garmenia.caifuquan.ui.mine.PersonalmessageActivity;
import com.garmenia.xmpp.bean.ChatMessage;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** 我的聊天 lists my referrer and the users I referred, with unread marks, and opens a chat or a card. */
@RunWith(RobolectricTestRunner.class)
public class MyChatActivityTest {

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /** The contact list, laid out. */
    private static RecyclerView layout(MyChatActivity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_mychat);
        // Measuring and laying out at an exact 480x800 makes the RecyclerView create and bind its
        // visible rows, so getChildCount and getChildAt can see them; only rows that fit that
        // height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The contact row showing this name, once the list has loaded it. */
    private static View row(MyChatActivity screen, String name) {
        // A one-element array lets the lambda record the match, since a captured local must be
        // effectively final.
        View[] found = new View[1];
        // Each poll lays the list out again, because its adapter may fill only after the server
        // answers; if several rows carry the name, the last one wins.
        TestSupport.waitUntil(() -> {
            RecyclerView list = layout(screen);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tvName);
                if (t != null && name.equals(t.getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void contactWithUnreadMessageOpensChat() throws Exception {
        Store.User me = TestSupport.loggedIn("13800110101");
        Store.User b = referred(me, "13800110102", "小宝乙");
        Store.User c = referred(me, "13800110103", "小宝丙");
        TestSupport.chatOnline();
        try (TestSupport.Peer peer = new TestSupport.Peer(b)) {
            peer.send(me.uid, "在吗");
            // The screen opens only once the message is stored as unread under the uid plus "@ai",
            // so the row's badge can be checked as exactly "1".
            TestSupport.waitUntil(() -> SQLiteDBService.getInstence().getUnreadCount(b.uid + "@ai") == 1);
        }

        MyChatActivity screen = TestSupport.open(MyChatActivity.class, null);
        // iv_dabaodian is the unread badge; c sent nothing, so it must be hidden entirely, not
        // shown with zero.
        TextView markC = (TextView) row(screen, c.name).findViewById(R.id.iv_dabaodian);
        assertEquals(View.GONE, markC.getVisibility());
        View rowB = row(screen, b.name);
        assertEquals("1", ((TextView) rowB.findViewById(R.id.iv_dabaodian)).getText().toString());
        // names that start with no Latin letter all sort under "#" and keep the server's order
        List<String> shown = TestSupport.texts(layout(screen));
        assertTrue(shown.indexOf(b.name) < shown.indexOf(c.name));

        // A row with unread messages starts ChatActivity, carrying the UserBean as "toChatBean";
        // opening that chat must list the stored message first and reset the unread count to 0.
        rowB.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(b.uid, ((UserBean) started.getSerializableExtra("toChatBean")).getUid());
        ChatActivity chat = TestSupport.open(ChatActivity.class, started);
        ListView list = (ListView) chat.findViewById(R.id.chartListView);
        assertEquals("在吗", ((ChatMessage) list.getAdapter().getItem(0)).getMessage());
        assertEquals(0, SQLiteDBService.getInstence().getUnreadCount(b.uid + "@ai"));

        // without unread messages a row opens the user's card
        row(screen, c.name).performClick();
        Intent card = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonalmessageActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(c.phone, ((UserBean) card.getSerializableExtra("userbean")).getPhone());
    }

    @Test
    public void headerOpensReferrersCard() {
        Store.User parent = TestSupport.store().addUser("13800110111", "pw");
        Store.User me = TestSupport.loggedIn("13800110112");
        me.pid = parent.uid;
        MyChatActivity screen = TestSupport.open(MyChatActivity.class, null);
        // Child 0 of the list is the header row, which holds the referrer's rl_dabao view.
        View dabao = layout(screen).getChildAt(0).findViewById(R.id.rl_dabao);
        // 大宝 answers "您没有大宝" until my_parent has answered
        TestSupport.waitUntil(() -> {
            // Clicking on every poll is needed: a click made before the referrer lookup answers
            // starts nothing, so the wait ends at the first click that starts the card.
            dabao.performClick();
            return shadowOf(screen).peekNextStartedActivity() != null;
        });
        Intent card = shadowOf(screen).getNextStartedActivity();
        // The card is opened with the parent's UserBean under "userbean", matched here by uid
        // because me.pid was set to it.
        assertEquals(parent.uid, ((UserBean) card.getSerializableExtra("userbean")).getUid());
    }
}
