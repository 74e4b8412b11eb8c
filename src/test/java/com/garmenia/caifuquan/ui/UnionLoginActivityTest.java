/*
 * Covers the WeChat sign-in path. Two stub.wechat system properties are set to the given unionid
 * and to it prefixed with "open-". The login screen's WeChat button is then clicked, and the
 * choice screen opens UnionRegisterActivity for a result from the chosen button. One test binds a
 * new phone through an SMS code; the other links an existing account by its password. Both then
 * check the store's user and the uid and token MyApplication holds.
 */
package com.garmenia.caifuquan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.normelor.base.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** J4: a first WeChat sign-in is not bound to a phone; the user binds a new phone or links an existing account. */
@RunWith(RobolectricTestRunner.class)
public class UnionLoginActivityTest {

    @After
    public void signOut() {
        // Both properties are cleared after each test, so the next test starts without WeChat ids
        // set.
        System.clearProperty("stub.wechat.openid");
        System.clearProperty("stub.wechat.unionid");
        TestSupport.closeAll();
    }

    @Test
    public void weChatUserBindsNewPhone() {
        Store store = TestSupport.store();
        UnionRegisterActivity a = bindScreen("wx-601", R.id.btn_bind);
        type(a, "13800060021", "pass621");
        a.findViewById(R.id.btn_verfy).performClick();
        TestSupport.waitUntil(() -> store.smsCode("13800060021") != null);
        ((EditText) a.findViewById(R.id.ev_verfy)).setText(store.smsCode("13800060021"));
        a.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitUntil(a::isFinishing);
        // The store user found by this unionid must carry the new phone and password. The app must
        // also be signed in as that user.
        Store.User u = store.userByUnionid("wx-601");
        assertEquals("13800060021", u.phone);
        assertEquals("pass621", u.password);
        assertEquals(u.uid, MyApplication.getApplication().getUid());
        // Registration must also end with the chat connection logged in, so the test waits for it.
        TestSupport.waitUntil(XmppMSGManager.getInstence()::isLogined);
    }

    @Test
    public void weChatUserLinksExistingAccount() {
        Store.User u = TestSupport.store().addUser("13800060022", "pass622");
        UnionRegisterActivity a = bindScreen("wx-602", R.id.btn_relation);
        type(a, u.phone, "pass622");
        a.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitUntil(a::isFinishing);
        // Linking writes the unionid onto the same user object addUser returned, so it is read
        // back here without a new lookup.
        assertEquals("wx-602", u.unionid);
        // The plain password that was typed must not be what ends up under the "password"
        // preference.
        assertNotEquals("pass622", PreferenceUtils.getPrefString(MyApplication.getApplication(), "password", ""));
        assertEquals(u.uid, MyApplication.getApplication().getUid());
        assertEquals(u.token, MyApplication.getApplication().getToken());
    }

    /** WeChat sign-in on the login screen → the binding choice → the screen its button opens. */
    private static UnionRegisterActivity bindScreen(String unionid, int button) {
        // Deriving the openid from the unionid gives each test its own distinct pair.
        System.setProperty("stub.wechat.openid", "open-" + unionid);
        System.setProperty("stub.wechat.unionid", unionid);
        LoginActivity login = TestSupport.open(LoginActivity.class, null);
        login.findViewById(R.id.ll_weixin).performClick();
        // The login screen finishes once the WeChat sign-in is answered. The intent it started
        // opens the choice screen.
        TestSupport.waitUntil(login::isFinishing);
        UnionLoginActivity choice = TestSupport.open(UnionLoginActivity.class, shadowOf(login).getNextStartedActivity());
        choice.findViewById(button).performClick();
        // The choice screen starts the bind screen for a result, so the intent is taken from
        // getNextStartedActivityForResult.
        return TestSupport.open(UnionRegisterActivity.class, shadowOf(choice).getNextStartedActivityForResult().intent);
    }

    private static void type(UnionRegisterActivity a, String phone, String password) {
        ((EditText) a.findViewById(R.id.ev_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.ev_pass)).setText(password);
    }
}
