/*
 * Walks the forgotten-password path: LoginActivity's forget link starts GetPasswordActivity, which
 * uses RegisterActivityTest's helpers to ask for and confirm an SMS code with a new password. The
 * same LoginActivity then logs in with that password.
 */
package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GetPasswordActivityTest extends DeliTest {

    @Test
    public void resetsThePasswordAndLogsInWithTheNewOne() throws Exception {
        loggedIn();
        forgetSms();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        final GetPasswordActivity activity = Robolectric.buildActivity(GetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        RegisterActivityTest.askCode(activity, PHONE);
        RegisterActivityTest.confirm(activity, smsCode(PHONE), "654&321", "654&321");
        // Finishing marks that the reset was accepted, and the toast confirms it.
        waitFor(() -> activity.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Logging in through the same `login` instance shows the new password is now the one
        // stored.
        LoginActivityTest.logIn(login, PHONE, "654&321");
        waitForStarted(login, HomeActivity.class);
    }
}
