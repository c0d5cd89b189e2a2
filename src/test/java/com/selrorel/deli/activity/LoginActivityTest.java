/*
 * Tests LoginActivity: it is the launcher activity; a correct login opens HomeActivity and stores
 * the usercode, while a wrong password or an empty field does not. Logging in after forgetSms()
 * asks for an SMS code, and the remember and auto-login boxes refill the form and log in at start.
 * logIn, smsDialog and answerSms are package-private helpers that fill the form and answer the
 * abnormal-login dialog.
 */
package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;
import com.zendavo.deli.utils.SharedPreferencesUtils;
import com.zendavo.deli.view.AbnormalDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends DeliTest {

    @Test
    public void startsWithItsFieldsAndButtons() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is taken from the manifest's launch intent, so the test checks which
        // activity actually starts first.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        assertEquals(LoginActivity.class, activity.getClass());
        assertNotNull((EditText) activity.findViewById(R.id.et_nickname));
        assertNotNull((EditText) activity.findViewById(R.id.et_password));
        assertNotNull((CheckBox) activity.findViewById(R.id.cb_remember));
        assertNotNull((CheckBox) activity.findViewById(R.id.cb_login));
        assertEquals("登录", ((Button) activity.findViewById(R.id.btn_login)).getText().toString());
        assertNotNull(activity.findViewById(R.id.login_register));
        assertNotNull(activity.findViewById(R.id.tv_forget));
    }

    @Test
    public void logsInAndOpensHome() throws Exception {
        loggedIn();
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(activity, PHONE, PASSWORD);
        waitForStarted(activity, HomeActivity.class);
        assertEquals(USERCODE, SharedPreferencesUtils.getString(activity, "usercode", null));
        // With the remember box left unchecked, the stored password is empty.
        assertEquals("", SharedPreferencesUtils.getString(activity, "userpwd", null));
    }

    @Test
    public void showsTheServersMessageAndSendsNothingForAnEmptyField() throws Exception {
        loggedIn();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(activity, PHONE, "654321");
        // A wrong password shows the server's message as a toast.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn(activity, "", PASSWORD);
        logIn(activity, PHONE, "");
        waitForTasks();
        // The only toast is the server's message, so the two logins with an empty field showed
        // nothing and started no activity.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void asksForTheSmsCodeOnAnotherPhone() throws Exception {
        forgetSms();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(activity, PHONE, PASSWORD);
        // The extra digit makes the code wrong.
        answerSms(smsDialog(null), smsCode(PHONE) + "0");
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed SMS check stores no usercode.
        assertNull(SharedPreferencesUtils.getString(activity, "usercode", null));

        forgetSms();
        logIn(activity, PHONE, PASSWORD);
        // Passing the previous dialog makes smsDialog wait for the new one rather than return the
        // old one.
        answerSms(smsDialog(ShadowDialog.getLatestDialog()), smsCode(PHONE));
        waitForStarted(activity, HomeActivity.class);
        assertEquals(USERCODE, SharedPreferencesUtils.getString(activity, "usercode", null));
    }

    @Test
    public void refillsRememberedFieldsAndLogsInAtStartWhenAsked() throws Exception {
        loggedIn();
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) first.findViewById(R.id.cb_remember)).setChecked(true);
        logIn(first, PHONE, PASSWORD);
        waitForStarted(first, HomeActivity.class);
        // Consumes the HomeActivity intent so later checks see only intents started afterwards.
        shadowOf(first).getNextStartedActivity();

        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The remember box made the next instance refill the phone and the password.
        assertEquals(PHONE, ((EditText) second.findViewById(R.id.et_nickname)).getText().toString());
        assertEquals(PASSWORD, ((EditText) second.findViewById(R.id.et_password)).getText().toString());
        waitForTasks();
        // Without the auto-login box, a refilled form starts nothing by itself.
        assertNull(shadowOf(second).getNextStartedActivity());

        ((CheckBox) second.findViewById(R.id.cb_login)).setChecked(true);
        second.findViewById(R.id.btn_login).performClick();
        waitForStarted(second, HomeActivity.class);
        shadowOf(second).getNextStartedActivity();

        // With both boxes checked before, a fresh instance logs in and starts HomeActivity on its
        // own.
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForStarted(third, HomeActivity.class);
    }

    static void logIn(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.et_nickname)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** Waits for a new "异常登陆" dialog, other than the one given. */
    static Dialog smsDialog(final Dialog old) throws Exception {
        // The identity check against `old` keeps an already answered dialog from matching.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AbnormalDialog && ShadowDialog.getLatestDialog() != old);
        assertEquals("异常登陆", dialogTitle());
        return ShadowDialog.getLatestDialog();
    }

    static void answerSms(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.input)).setText(code);
        dialog.findViewById(R.id.dialog_positive).performClick();
        // Runs the work the dialog's click posted to the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
