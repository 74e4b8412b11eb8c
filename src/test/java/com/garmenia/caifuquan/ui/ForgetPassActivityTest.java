/*
 * Drives the password-reset screen from both of its entry points: the login screen's forgot link,
 * and the profile editor for a signed-in user. Each test clicks the entry button and builds
 * ForgetPassActivity from the intent that click started. renew then asks for an SMS code, reads
 * the code back from the stub store, types it with the new password and confirms. The check is
 * that the store's user record holds the new password once the screen finishes.
 */
package com.garmenia.caifuquan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.ui.mine.EditPersonActivity;
import com.normelor.base.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Des;
import stubserver.Store;

/** J5: a forgotten password is reset from the login screen; a signed-in user changes theirs from the profile. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPassActivityTest {

    @Test
    public void forgottenPasswordIsReset() {
        Store store = TestSupport.store();
        Store.User u = store.addUser("13900000021", "old-pass");
        // No user is signed in here, so the phone field starts empty and the test types it.
        ForgetPassActivity a = open(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.tv_forget);
        ((EditText) a.findViewById(R.id.ev_phone)).setText(u.phone);
        renew(a, store, u, "new-pass1");
        assertEquals("new-pass1", u.password);
    }

    @Test
    public void signedInUserChangesPassword() throws Exception {
        Store store = TestSupport.store();
        Store.User u = TestSupport.loggedIn("13900000022");
        ForgetPassActivity a = open(Robolectric.buildActivity(EditPersonActivity.class).setup().get(), R.id.rl_edit_password);
        assertEquals(u.phone, ((EditText) a.findViewById(R.id.ev_phone)).getText().toString());
        // From the profile the signed-in user's phone is filled in and the field is disabled.
        assertFalse(a.findViewById(R.id.ev_phone).isEnabled());
        renew(a, store, u, "new-pass2");
        assertEquals("new-pass2", u.password);
        // kept as the encrypted form the server takes, not as typed
        assertEquals(Des.encrypt("new-pass2", Des.KEY), PreferenceUtils.getPrefString(MyApplication.getApplication(), "password", ""));
    }

    /**
     * Robolectric does not launch the next activity by itself. The intent the click started is
     * taken from the shadow and built by hand.
     */
    private static ForgetPassActivity open(Activity from, int button) {
        from.findViewById(button).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ForgetPassActivity.class, next).setup().get();
    }

    /** Asks for a code, types it (read from the SMS the server sent) and the new password, and confirms. */
    private static void renew(ForgetPassActivity a, Store store, Store.User u, String password) {
        a.findViewById(R.id.btn_verfy).performClick();
        // The code button is disabled as soon as it is clicked, before any answer arrives.
        assertFalse(a.findViewById(R.id.btn_verfy).isEnabled());
        // The code arrives through an asynchronous call, so the test waits until the store has
        // recorded one for this phone.
        TestSupport.waitUntil(() -> store.smsCode(u.phone) != null);
        ((EditText) a.findViewById(R.id.ev_verfy)).setText(store.smsCode(u.phone));
        ((EditText) a.findViewById(R.id.ev_pass)).setText(password);
        a.findViewById(R.id.btn_confirm).performClick();
        // Finishing is the only success signal the test waits for; callers check the stored
        // password afterwards.
        TestSupport.waitUntil(a::isFinishing);
    }
}
