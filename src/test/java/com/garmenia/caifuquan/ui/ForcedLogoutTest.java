package com.garmenia.caifuquan.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.TextView;

import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.ui.mine.SettingActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Des;
import stubserver.Store;

/** J7: the same account logs in on another device; the chat conflict tells the earlier one, which goes back to login. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

    @After
    public void close() {
        TestSupport.closeAll();
    }

    @Test
    public void secondLoginElsewhereLogsThisDeviceOut() throws Exception {
        Store.User u = TestSupport.loggedIn("13800060041");
        MainActivity main = TestSupport.open(MainActivity.class, null);
        Dialog dialog = loginElsewhere(u);
        assertEquals(main, shownOn(dialog));
        assertEquals("您的账号在另一台设备中登录了", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MyApplication.getApplication().isLogined());
        assertEquals("", MyApplication.getApplication().getUid());
    }

    /** A plain screen's receiver gets the application context; the notice is still shown on the screen itself. */
    @Test
    public void noticeShowsOnAPlainScreenToo() throws Exception {
        Store.User u = TestSupport.loggedIn("13800060042");
        SettingActivity settings = TestSupport.open(SettingActivity.class, null);
        assertEquals(settings, shownOn(loginElsewhere(u)));
    }

    /** The context the dialog was built on (a dialog wraps it in its theme). */
    private static Context shownOn(Dialog dialog) {
        return ((ContextWrapper) dialog.getContext()).getBaseContext();
    }

    /** Logs u in to the chat, then on another device; answers the notice dialog that this device shows. */
    private static Dialog loginElsewhere(Store.User u) throws Exception {
        TestSupport.chatOnline();
        try (Socket other = new Socket("127.0.0.1", Integer.parseInt(System.getProperty("caifuquan.IMPort")))) {
            Writer out = new OutputStreamWriter(other.getOutputStream(), UTF_8);
            // login.action from another device answers the new token
            String token = TestSupport.api(null, "login.action", "username", u.phone, "passwd", Des.encrypt("secret1", Des.KEY))
                    .getAsJsonObject("data").get("token").getAsString();
            out.write("<stream to=\"ai\"/>\n<login uid=\"" + u.uid + "\" token=\"" + token + "\" res=\"other\"/>\n");
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(other.getInputStream(), UTF_8));
            in.readLine();
            assertTrue(in.readLine().startsWith("<success"));
            TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        }
        return ShadowDialog.getLatestDialog();
    }
}
