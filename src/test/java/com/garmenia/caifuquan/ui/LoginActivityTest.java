/*
 * Exercises the login screen against the stub store. A correct phone login finishes the screen,
 * starts MainActivity, stores uid and token in the application and signs in to chat. A wrong
 * password or an unknown number shows a toast and leaves the screen open. After a login, calling
 * LoginUtils again fetches a new token and signs chat in again. The chat manager is a singleton,
 * so @After clears it to keep one test's session out of the next.
 */
package com.garmenia.caifuquan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garmenia.abase.utils.LoginUtils;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.normelor.base.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** J3: phone and password log in, open the main screen and sign in to the chat; the server's refusals show. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final MyApplication app = MyApplication.getApplication();

    @After
    public void logOutOfChat() {
        XmppMSGManager.getInstence().clear();
    }

    @Test
    public void phoneLoginOpensMainAndChat() {
        Store.User u = TestSupport.store().addUser("13800060011", "pass611");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(a, u.phone, "pass611");
        TestSupport.waitUntil(a::isFinishing);
        // The started activity is read from the shadow; Robolectric only records it.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(u.uid, app.getUid());
        // uid and token must match what the store issued for this user.
        assertEquals(u.token, app.getToken());
        TestSupport.waitUntil(XmppMSGManager.getInstence()::isLogined);
    }

    @Test
    public void refusalsShowThenLoginReturnsToCaller() {
        Store.User u = TestSupport.store().addUser("13800060012", "pass612");
        // With the finish extra, a successful login ends the screen with RESULT_OK for its caller,
        // which the last assert checks.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("finish", true);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login(a, u.phone, "wrong-pass");
        TestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A number the store has no user for gives the other refusal.
        login(a, "13800060019", "pass612");
        TestSupport.waitUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal closes the screen, so the same instance is reused for the final login.
        assertFalse(a.isFinishing());
        login(a, u.phone, "pass612");
        TestSupport.waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** The chat of a phone user signs in again after a drop (XmppService calls login()) with a fresh token, from a stored password that is not the typed one. */
    @Test
    public void chatSignsInAgainAfterDrop() {
        Store.User u = TestSupport.store().addUser("13800060013", "pass613");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(a, u.phone, "pass613");
        TestSupport.waitUntil(a::isFinishing);
        // The saved password is not the typed text, so the later login has to work from the stored
        // form.
        assertNotEquals("pass613", PreferenceUtils.getPrefString(app, "password", ""));
        String old = u.token;
        // Starts a second login outside the screen, as XmppService does after a drop.
        LoginUtils.getInstance(app).login();
        // Passes only once the store has issued a new token and the application holds that same
        // token.
        TestSupport.waitUntil(() -> !old.equals(u.token) && u.token.equals(app.getToken()));
        TestSupport.waitUntil(XmppMSGManager.getInstence()::isLogined);
    }

    /**
     * Only fills in the fields and clicks. The answer arrives asynchronously, so each caller waits
     * for its own outcome.
     */
    private static void login(LoginActivity a, String phone, String password) {
        ((EditText) a.findViewById(R.id.username)).setText(phone);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }
}
