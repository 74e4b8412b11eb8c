/*
 * Robolectric tests log out from the settings screen. They check that the app drops the login and,
 * when the server accepts the request, that the store clears the user's token. The second test
 * makes the server refuse and shows that the app still ends the login.
 */
package com.garmenia.caifuquan.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.ui.LoginActivity;
import com.normelor.base.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Log out from the settings screen: the server ends the session and the login screen opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingLogOutTest {

    @Test
    public void logOutOpensLogin() {
        Store.User u = TestSupport.loggedIn("13800060031");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.btn_log_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // After confirming, the settings screen finishes and the login screen is the next one
        // started. The store also clears this user's token.
        TestSupport.waitUntil(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MyApplication.getApplication().isLogined());
        assertNull(u.token);
    }

    @Test
    public void refusedLogOutStillEndsTheLoginHere() {
        TestSupport.loggedIn("13800060032");
        PreferenceUtils.setPrefString(MyApplication.getApplication(), "uid", "0"); // a session the server no longer knows
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.btn_log_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestSupport.waitUntil(a::isFinishing);
        // The server's refusal reaches the user as a toast, yet isLogined still turns false.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.getApplication().isLogined());
    }
}
