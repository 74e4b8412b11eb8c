package com.garmenia.caifuquan.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.garmenia.abase.utils.LoginUtils;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.service.XmppService;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Des;
import stubserver.Store;

/** J7: the same account logs in on another device; the chat conflict tells the earlier one, which goes back to login. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

    @Test
    public void secondLoginElsewhereLogsThisDeviceOut() throws Exception {
        Store.User u = TestSupport.loggedIn("13800060041");
        ServiceController<XmppService> service = Robolectric.buildService(XmppService.class).create();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LoginUtils.loginXmpp();
        TestSupport.waitUntil(XmppMSGManager.getInstence()::isLogined);
        try (Socket other = new Socket("127.0.0.1", Integer.parseInt(System.getProperty("caifuquan.IMPort")))) {
            Writer out = new OutputStreamWriter(other.getOutputStream(), UTF_8);
            out.write("<stream to=\"ai\"/>\n<login uid=\"" + u.uid + "\" token=\"" + loginElsewhere(u.phone) + "\" res=\"other\"/>\n");
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(other.getInputStream(), UTF_8));
            in.readLine();
            assertTrue(in.readLine().startsWith("<success"));
            TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号在另一台设备中登录了", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(main.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MyApplication.getApplication().isLogined());
        assertEquals("", MyApplication.getApplication().getUid());
        main.pause().stop().destroy();
        service.destroy();
    }

    /** login.action from another device, by a plain HTTP client; answers the new token. */
    private static String loginElsewhere(String phone) throws Exception {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        FormBody form = new FormBody.Builder().add("username", phone).add("passwd", Des.encrypt("secret1", Des.KEY))
                .add("device", "other").add("time", time).add("sign", Des.encrypt(time + ",other", Des.KEY)).build();
        Request req = new Request.Builder().url(System.getProperty("caifuquan.BaseUrl") + "login.action").post(form).build();
        String body = new OkHttpClient().newCall(req).execute().body().string();
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }
}
