/*
 * Tests the one-to-one chat screen against the stub store and chat server. openChat builds the
 * intent the contact list uses: a UserBean with the peer's uid and nick. received stores n
 * incoming text messages through SQLiteDBService before the screen opens. Sends are checked from
 * both ends: a Peer reads the stanza the app sent, and thread() counts the messages stored under
 * the peer's uid plus "@ai". Other tests cover paging of older messages, copy and delete from a
 * row's long-press dialog, clearing history, the peer card and remark, voice clips, and the date
 * header.
 */
package com.garmenia.caifuquan.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmenia.abase.bean.UserBean;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.garmenia.caifuquan.ui.mine.PersonalmessageActivity;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.xmpp.net.protocol.xmpp.util.Stanza;
import com.normelor.base.util.FileCacheUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The one-to-one chat between the device user and another user (a plain IM session). */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /** The chat with peer, opened the way the contact list opens it. */
    private static ChatActivity openChat(Store.User peer) {
        // Only uid and nick are set, and the bean goes under the "toChatBean" extra.
        UserBean bean = new UserBean();
        bean.setUid(peer.uid);
        bean.setNick(peer.name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("toChatBean", bean);
        return TestSupport.open(ChatActivity.class, intent);
    }

    /** The text of row i as the list draws it. */
    private static String rowText(ListView list, int i, int id) {
        // Passing a null convert view makes getView inflate a fresh row, so the text read is what
        // the adapter binds for position i.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    private static int thread(Store.User peer) {
        // The count covers the whole thread stored for this peer, keyed by its uid with "@ai"
        // appended.
        return SQLiteDBService.getInstence().getChatMessageByUserjId(peer.uid + "@ai", -1).size();
    }

    /** n text messages from peer already kept on the device ("m1" oldest). */
    private static void received(Store.User me, Store.User peer, int n) {
        UserBean from = new UserBean();
        from.setUid(peer.uid);
        for (int i = 1; i <= n; i++) {
            // Each time is a fixed base plus i, so m1 is the oldest and mn the newest. Every
            // message also gets its own id, "id" plus i.
            ChatMessage m = new ChatMessage(from.getJid(), me.uid + "@ai", "m" + i, 1700000000000L + i,
                    MessageType.TEXT_MSG, null, null, false, true);
            m.setMessageId("id" + i);
            SQLiteDBService.getInstence().saveChatMessage(m, from);
        }
    }

    /** Switches to voice, holds the talk button for over a second and lets go; answers the clip. */
    private static File holdClip(ChatActivity chat) throws Exception {
        chat.findViewById(R.id.btn_voice).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.talk(chat, MotionEvent.ACTION_DOWN);
        // The microphone: the stand-in recorder writes nothing, so the clip's bytes are put in its file here.
        File[] clips = new File(FileCacheUtil.getInstance().getVoiceCacheDir()).listFiles();
        Arrays.sort(clips);
        File clip = clips[clips.length - 1];
        Files.write(clip.toPath(), "#!AMR\n clip".getBytes("UTF-8"));
        // Holds the button for over a second before release, so the clip is long enough to send.
        // The peer later sees a duration of "1".
        Thread.sleep(1100);
        TestSupport.talk(chat, MotionEvent.ACTION_UP);
        return clip;
    }

    /** A permission request that is interrupted delivers no results: nothing counts as granted. */
    @Test
    public void interruptedPermissionRequestGrantsNothing() {
        TestSupport.loggedIn("13800110081");
        ChatActivity chat = openChat(TestSupport.store().addUser("13800110082", "pw"));
        // With empty permission and result arrays there is no grant to read.
        chat.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertFalse(chat.isGrantedPermission());
    }

    @Test
    public void textGoesBothWays() throws Exception {
        Store.User me = TestSupport.loggedIn("13800110001");
        Store.User b = TestSupport.store().addUser("13800110002", "pw");
        b.name = "小宝乙";
        TestSupport.chatOnline();
        try (TestSupport.Peer peer = new TestSupport.Peer(b)) {
            ChatActivity chat = openChat(b);
            ((EditText) chat.findViewById(R.id.et_content)).setText("你好 <b>");
            chat.findViewById(R.id.btn_send).performClick();
            Stanza got = peer.next("message");
            assertEquals("你好 <b>", got.body);
            // The from attribute is my uid plus "@ai", the same suffix used for stored thread
            // keys.
            assertEquals(me.uid + "@ai", got.attr("from"));

            peer.send(me.uid, "收到");
            ListView list = (ListView) chat.findViewById(R.id.chartListView);
            // Waits until both rows are listed and both messages are stored.
            TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2 && thread(b) == 2);
            assertEquals("你好 <b>", rowText(list, 0, R.id.message_right));
            // Sent text is drawn in message_right and received text in message_left.
            assertEquals("收到", rowText(list, 1, R.id.message_left));
            // the chat is in front: no notification
            NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        }
    }

    @Test
    public void photoFromGalleryReachesPeer() throws Exception {
        TestSupport.loggedIn("13800110011");
        Store.User b = TestSupport.store().addUser("13800110012", "pw");
        TestSupport.chatOnline();
        try (TestSupport.Peer peer = new TestSupport.Peer(b)) {
            ChatActivity chat = openChat(b);
            chat.findViewById(R.id.btn_add).performClick();
            chat.findViewById(R.id.tv_take_pic).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
            // The gallery pick is started for a result with request code 129. answerWithPhoto
            // answers that intent with a photo.
            assertEquals(129, pick.requestCode);
            TestSupport.answerWithPhoto(chat, pick.intent);

            Stanza got = peer.next("message");
            // The photo test expects mtype "2" and the voice tests expect "1".
            assertEquals("2", got.attr("mtype"));
            // The image URL must lie under the media base URL's /files/ path and must match the
            // URL on the stored message.
            assertTrue(got.attr("imageurl").startsWith(System.getProperty("caifuquan.BaseMediaUrl") + "/files/"));
            assertEquals(got.attr("imageurl"), SQLiteDBService.getInstence().getChatMessageByUserjId(b.uid + "@ai", -1).get(0).getImageUrl());
        }
    }

    @Test
    public void heldVoiceClipReachesPeer() throws Exception {
        TestSupport.loggedIn("13800110021");
        Store.User b = TestSupport.store().addUser("13800110022", "pw");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TestSupport.chatOnline();
        try (TestSupport.Peer peer = new TestSupport.Peer(b)) {
            File clip = holdClip(openChat(b));

            Stanza got = peer.next("message");
            assertEquals("1", got.attr("mtype"));
            assertEquals("1", got.attr("duration"));
            // The voice URL must end with the recorded file's name.
            assertTrue(got.attr("voiceurl").endsWith(clip.getName()));
        }
    }

    @Test
    public void pullLoadsOlderPage() throws Exception {
        Store.User me = TestSupport.loggedIn("13800110031");
        Store.User b = TestSupport.store().addUser("13800110032", "pw");
        received(me, b, 25);
        ChatActivity chat = openChat(b);
        ListView list = (ListView) chat.findViewById(R.id.chartListView);
        // Of 25 stored messages only the newest 20 are shown at first, so row 0 is m6 (25 − 20 +
        // 1).
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("m6", rowText(list, 0, R.id.message_left));

        TestSupport.pull((SwipeRefreshLayout) chat.findViewById(R.id.refreshLayout));
        // After the pull and a second of looper time, the 5 older messages are added on top: 25
        // rows, with m1 first and m25 last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("m1", rowText(list, 0, R.id.message_left));
        assertEquals("m25", rowText(list, 24, R.id.message_left));
    }

    @Test
    public void copyDeleteAndClearHistory() throws Exception {
        Store.User me = TestSupport.loggedIn("13800110041");
        Store.User b = TestSupport.store().addUser("13800110042", "pw");
        received(me, b, 3);
        ChatActivity chat = openChat(b);
        ListView list = (ListView) chat.findViewById(R.id.chartListView);

        // Row 1 holds m2. Long-pressing its left bubble opens a dialog whose copy item puts m2 on
        // the clipboard.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_left).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copy).performClick();
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("m2", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Choosing delete on row 1 removes m2 from both the list and the store. Two messages
        // remain, with m3 now in row 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_left).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("m3", rowText(list, 1, R.id.message_left));
        assertEquals(2, thread(b));

        shadowOf(chat).clickMenuItem(R.id.menu_submit);
        // tv_second in the menu dialog clears the history, leaving both the list and the stored
        // thread empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_second).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, thread(b));
    }

    @Test
    public void peerCardSetsRemark() {
        Store.User me = TestSupport.loggedIn("13800110051");
        Store.User b = TestSupport.store().addUser("13800110052", "pw");
        ChatActivity chat = openChat(b);
        shadowOf(chat).clickMenuItem(R.id.menu_submit);
        // tv_first in the menu dialog starts the peer's card, PersonalmessageActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_first).performClick();
        Intent card = shadowOf(chat).getNextStartedActivity();
        PersonalmessageActivity person = TestSupport.open(PersonalmessageActivity.class, card);

        person.findViewById(R.id.ll_beizhu).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("表弟");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TextView remark = (TextView) person.findViewById(R.id.tv_remark);
        // The remark text view updates only after the stub server has answered, so the test waits
        // for it.
        TestSupport.waitUntil(() -> "表弟".equals(remark.getText().toString()));
        // The stub store keeps the remark on my user, keyed by the peer's uid.
        assertEquals("表弟", me.remark.get(b.uid));
    }

    @Test
    public void sendWhileChatLoggedOutIsKept() {
        TestSupport.loggedIn("13800110061");
        Store.User b = TestSupport.store().addUser("13800110062", "pw");
        ChatActivity chat = openChat(b);
        ((EditText) chat.findViewById(R.id.et_content)).setText("稍后见");
        chat.findViewById(R.id.btn_send).performClick();
        // No chatOnline call is made, yet the message is stored, shown on the right, and the input
        // is cleared.
        TestSupport.waitUntil(() -> thread(b) == 1);
        assertEquals("稍后见", rowText((ListView) chat.findViewById(R.id.chartListView), 0, R.id.message_right));
        assertEquals("", TestSupport.text(chat, R.id.et_content));
    }

    @Test
    public void headerOfYesterdaysMessage() {
        Store.User me = TestSupport.loggedIn("13800110071");
        Store.User b = TestSupport.store().addUser("13800110072", "pw");
        UserBean from = new UserBean();
        from.setUid(b.uid);
        // The time is set to about noon of the previous day, far from midnight on either side. The
        // header therefore reads 昨天 whatever the time of day the test runs.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        SQLiteDBService.getInstence().saveChatMessage(new ChatMessage(from.getJid(), me.uid + "@ai", "昨天的", noon.getTimeInMillis(),
                MessageType.TEXT_MSG, null, null, false, true), from);
        ChatActivity chat = openChat(b);
        assertEquals("昨天", rowText((ListView) chat.findViewById(R.id.chartListView), 0, R.id.date_left));
    }

    @Test
    public void recycledRowDropsVoiceTap() {
        Store.User me = TestSupport.loggedIn("13800110091");
        Store.User b = TestSupport.store().addUser("13800110092", "pw");
        UserBean from = new UserBean();
        from.setUid(b.uid);
        // The voice message has no text and a base time one below m1's. It therefore sorts before
        // the text message m1 stored next.
        ChatMessage voice = new ChatMessage(from.getJid(), me.uid + "@ai", null, 1700000000000L, MessageType.Voice_MSG, null, null, false, true);
        voice.setVoiceUrl("http://127.0.0.1/clip.amr");
        SQLiteDBService.getInstence().saveChatMessage(voice, from);
        received(me, b, 1);
        ChatActivity chat = openChat(b);
        ListView list = (ListView) chat.findViewById(R.id.chartListView);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is the voice message, and its bubble has a click listener.
        assertTrue(row.findViewById(R.id.rl_left).hasOnClickListeners());
        // The same view is reused for row 1, a text message, and must leave its bubble with no
        // click listener. A tap on a recycled row then cannot act on the old voice clip.
        row = list.getAdapter().getView(1, row, list);
        assertFalse(row.findViewById(R.id.rl_left).hasOnClickListeners());
    }

    @Test
    public void voiceClipKeepsItsOwnLengthAndFile() throws Exception {
        TestSupport.loggedIn("13800110121");
        Store.User b = TestSupport.store().addUser("13800110122", "pw");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TestSupport.chatOnline();
        try (TestSupport.Peer peer = new TestSupport.Peer(b)) {
            ChatActivity chat = openChat(b);
            File clip = holdClip(chat);
            // a second press, too short to send, before the first clip's upload has answered
            TestSupport.talk(chat, MotionEvent.ACTION_DOWN);
            TestSupport.talk(chat, MotionEvent.ACTION_UP);

            // The peer still gets a duration of 1, and the stored file path is the first clip's.
            // The short second press did not replace the pending clip's length or file.
            assertEquals("1", peer.next("message").attr("duration"));
            TestSupport.waitUntil(() -> thread(b) == 1);
            assertEquals(clip.getAbsolutePath(), SQLiteDBService.getInstence().getChatMessageByUserjId(b.uid + "@ai", -1).get(0).getFilePath());
        }
    }

    @Test
    public void cardWithoutUserOpensNothing() {
        TestSupport.loggedIn("13800110053");
        // The card is opened with no intent, so it has no user. Its send, call and remark buttons
        // and the dialog's OK must start no activity.
        PersonalmessageActivity person = TestSupport.open(PersonalmessageActivity.class, null);
        person.findViewById(R.id.btn_send).performClick();
        person.findViewById(R.id.btn_call).performClick();
        person.findViewById(R.id.ll_beizhu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertNull(shadowOf(person).getNextStartedActivity());
    }
}
