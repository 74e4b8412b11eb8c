/*
 * Runs B's chat client under Robolectric against the stub servers while a raw socket plays A, and
 * checks that A's message ends up in B's local database. B is set up first (preferences, database,
 * XmppService, then the chat login is awaited), and only then does A log in and send. waitFor
 * drives the main looper while polling, and the @After method undoes B's session so each test
 * starts from nothing.
 */
package com.garmenia.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.utils.LoginUtils;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.service.XmppService;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.normelor.base.util.PreferenceUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.Store;
import stubserver.StubServers;

/** A message sent by user A reaches logged-in user B through the IM server and B's XmppService stores it. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoutingTest {

    /**
     * Built inside the test and destroyed after it.
     */
    private ServiceController<XmppService> service;

    @After
    public void logout() {
        XmppMSGManager.getInstence().clear();
        service.destroy();
        SQLiteDBService.clear();
    }

    @Test
    public void messageFromPeerLandsInReceiversDatabase() throws Exception {
        // Both users and their tokens are created in the running stub servers' store; B's token
        // goes into B's preferences, A's into A's socket login.
        Store store = StubServers.start().store();
        Store.User a = store.addUser("13900000101", "pw"), b = store.addUser("13900000102", "pw");
        String tokenA = store.newToken(a.uid), tokenB = store.newToken(b.uid);

        // B's device: logged in to the shop, knows A, runs the chat service and logs in to chat
        MyApplication app = MyApplication.getApplication();
        PreferenceUtils.setPrefString(app, "uid", b.uid);
        PreferenceUtils.setPrefString(app, "login_token", tokenB);
        SQLiteDBService.initLoginUserId(b.uid);
        UserBean known = new UserBean();
        known.setUid(a.uid);
        known.setName("Alice");
        SQLiteDBService.getInstence().saveUserBean(known);
        service = Robolectric.buildService(XmppService.class).create();
        LoginUtils.loginXmpp();
        // A sends only after B's chat login completes, so the message is routed to a B that is
        // logged in.
        waitFor(() -> XmppMSGManager.getInstence().isLogined());

        // A, a second client speaking the wire protocol
        try (Socket s = new Socket(System.getProperty("caifuquan.BaseImUrl"), Integer.parseInt(System.getProperty("caifuquan.IMPort")))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            // Everything is written before any reply is read; the replies are then read in order:
            // stream, success, receipt.
            out.write("<stream to=\"ai\"/>\n<login uid=\"" + a.uid + "\" token=\"" + tokenA + "\" res=\"test\"/>\n");
            // The body is escaped XML, and &#10; is a character reference for a newline, so the
            // stored text checked below is 'hi <B> &', a newline, then 'bye'.
            out.write("<message id=\"m1\" from=\"" + a.uid + "@ai\" to=\"" + b.uid + "@ai\" mtype=\"0\" date=\"1700000000000\">"
                    + "<body>hi &lt;B&gt; &amp;&#10;bye</body></message>\n");
            out.flush();
            assertTrue(in.readLine().startsWith("<stream"));
            assertTrue(in.readLine().startsWith("<success"));
            // The receipt echoes the message id m1; it does not mean B has stored the message yet.
            assertEquals("<receipt id=\"m1\"/>", in.readLine());
        }

        String peer = a.uid + "@ai";
        // Rows are looked up by A's id with the @ai suffix and polled, since storing on B's side
        // happens later.
        waitFor(() -> !SQLiteDBService.getInstence().getChatMessageByUserjId(peer, -1).isEmpty());
        List<ChatMessage> rows = SQLiteDBService.getInstence().getChatMessageByUserjId(peer, -1);
        assertEquals(1, rows.size());
        assertEquals("hi <B> &\nbye", rows.get(0).getMessage());
        assertEquals(a.uid, rows.get(0).getFromuserUid());
        assertEquals(1700000000000L, rows.get(0).getDateTimelong());
        // false marks the row as received by B, not sent from this device.
        assertFalse(rows.get(0).isSendMessage());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks at once, then every 20 ms for up to 10 s; each round idles the main looper so
        // work posted to the main thread runs before the condition is read.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }
}
