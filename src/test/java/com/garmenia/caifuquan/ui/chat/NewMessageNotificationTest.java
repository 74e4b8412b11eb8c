/*
 * Robolectric tests for the notification posted when a chat message arrives while MyChatActivity,
 * rather than the chat itself, is in front. A Peer sends messages to the logged-in user. The
 * OPEN_NOTIFY preference is toggled between sends, and the test inspects the shadow
 * NotificationManager and then fires the notification's PendingIntent. A second test makes the
 * sender-lookup action unreachable and checks that the message is still stored and notified under
 * the raw uid.
 */
package com.garmenia.caifuquan.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.garmenia.abase.constants.SPConstants;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.garmenia.xmpp.bean.ChatMessage;
import com.normelor.base.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** A message arriving while another screen is in front posts a notification, unless Settings turned it off; its tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageNotificationTest {

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void tapOnNotificationOpensChat() throws Exception {
        Store.User me = TestSupport.loggedIn("13800110201");
        Store.User b = TestSupport.store().addUser("13800110202", "pw");
        b.name = "小宝丁";
        TestSupport.chatOnline();
        // MyChatActivity is opened so that another screen, not the chat with b, is in front when
        // messages arrive.
        TestSupport.open(MyChatActivity.class, null);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try (TestSupport.Peer peer = new TestSupport.Peer(b)) {
            // Settings switch off: the message is kept, nothing is posted.
            PreferenceUtils.setPrefBoolean(app, SPConstants.OPEN_NOTIFY, false);
            peer.send(me.uid, "在吗");
            // The wait covers only storage; a limit of -1 is passed to fetch this user's stored
            // messages.
            TestSupport.waitUntil(() -> SQLiteDBService.getInstence().getChatMessageByUserjId(b.uid + "@ai", -1).size() == 1);
            // Storage can finish before a notification would be posted, so this pause gives a
            // wrongly posted notification time to appear before the list is checked for emptiness.
            Thread.sleep(300);
            assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

            PreferenceUtils.setPrefBoolean(app, SPConstants.OPEN_NOTIFY, true);
            peer.send(me.uid, "晚上见");
            TestSupport.waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        }
        // Index 0 is the "晚上见" notification, since nothing was posted for the first message.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification text is the sender's nick, a colon, then the message.
        assertEquals("小宝丁:晚上见", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the PendingIntent starts the activity from the application context, so the
        // started intent is read from the application's shadow, not from an activity's.
        n.contentIntent.send();
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        ChatActivity chat = TestSupport.open(ChatActivity.class, started);
        assertEquals("小宝丁", chat.toChatBean.getNick());
        ListView list = (ListView) chat.findViewById(R.id.chartListView);
        // Item 1, because item 0 is the earlier "在吗", stored even though it was never notified.
        assertEquals("晚上见", ((ChatMessage) list.getAdapter().getItem(1)).getMessage());
    }

    @Test
    public void messageKeptWhenSenderLookupFails() throws Exception {
        Store.User me = TestSupport.loggedIn("13800110211");
        Store.User b = TestSupport.store().addUser("13800110212", "pw");
        TestSupport.chatOnline();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Making searchvcard.action unreachable makes the sender lookup fail; the finally block
        // restores it so later tests see the action again.
        TestSupport.store().unreachable.add("searchvcard.action");
        try (TestSupport.Peer peer = new TestSupport.Peer(b)) {
            peer.send(me.uid, "有货吗");
            TestSupport.waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        } finally {
            TestSupport.store().unreachable.remove("searchvcard.action");
        }
        // Without a looked-up name, the text falls back to the sender's uid before the colon.
        assertEquals(b.uid + ":有货吗", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("有货吗", SQLiteDBService.getInstence().getChatMessageByUserjId(b.uid + "@ai", -1).get(0).getMessage());
    }
}
