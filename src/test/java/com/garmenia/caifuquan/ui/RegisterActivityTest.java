/*
 * Walks the register flow from the login screen against the stub store. open() clicks register,
 * opens the RegisterActivity that was started, types the phone and password, and asks for a code.
 * It returns once the store holds an SMS code for that phone. Each test then types the store's
 * code or a wrong one and checks three things: the toast, whether the screen finished, and what
 * the store recorded.
 */
package com.garmenia.caifuquan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** J2: from the login screen a new user asks for a code and registers; a wrong code or a taken phone is refused. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @After
    public void close() {
        TestSupport.closeAll();
    }

    @Test
    public void newUserRegisters() {
        Store store = TestSupport.store();
        RegisterActivity a = open("13800060001", "pass601");
        ((EditText) a.findViewById(R.id.ev_verfy)).setText(store.smsCode("13800060001"));
        a.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitUntil(a::isFinishing);
        // After the success toast, the store must hold the user with the password that was typed.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("pass601", store.userByPhone("13800060001").password);
    }

    @Test
    public void wrongCodeAndTakenPhoneAreRefused() {
        Store store = TestSupport.store();
        RegisterActivity a = open("13800060002", "pass602");
        ((EditText) a.findViewById(R.id.ev_verfy)).setText(store.smsCode("13800060002") + "1");
        a.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitUntil(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertNull(store.userByPhone("13800060002"));

        // The phone is added to the store directly, so a code request for it on the same screen
        // must be refused with the already-registered message. No code may be issued for it.
        store.addUser("13800060003", "pass603");
        ((EditText) a.findViewById(R.id.ev_phone)).setText("13800060003");
        a.findViewById(R.id.btn_verfy).performClick();
        TestSupport.waitUntil(() -> "获取验证码失败:该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(store.smsCode("13800060003"));
    }

    /** Login screen → register, phone and password typed, a code asked for and sent. */
    private static RegisterActivity open(String phone, String password) {
        LoginActivity login = TestSupport.open(LoginActivity.class, null);
        login.findViewById(R.id.btn_register).performClick();
        RegisterActivity a = TestSupport.open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.ev_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.ev_pass)).setText(password);
        a.findViewById(R.id.btn_verfy).performClick();
        // Polls the store rather than the screen, because a code exists only once the request has
        // reached the stub server.
        TestSupport.waitUntil(() -> TestSupport.store().smsCode(phone) != null);
        return a;
    }
}
