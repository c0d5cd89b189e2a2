package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends DeliTest {
    private static final String NEW_PHONE = "13912345678";

    @Test
    public void registersAndLogsInWithTheNewPassword() throws Exception {
        forgetSms();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        askCode(activity, NEW_PHONE);
        confirm(activity, smsCode(NEW_PHONE), "abc123", "abc123");
        waitFor(() -> activity.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        forgetSms();
        LoginActivityTest.logIn(login, NEW_PHONE, "abc123");
        LoginActivityTest.answerSms(LoginActivityTest.smsDialog(null), smsCode(NEW_PHONE));
        waitForStarted(login, HomeActivity.class);
    }

    @Test
    public void refusesBadInputBeforeSendingAndShowsTheServersMessage() throws Exception {
        forgetSms();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        askCode(activity, "12345678901");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        askCode(activity, NEW_PHONE);
        String code = smsCode(NEW_PHONE);
        confirm(activity, code + "0", "abc123", "abc123");
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        confirm(activity, code, "abc123", "abc124");
        assertEquals("2次密码不一致", ShadowToast.getTextOfLatestToast());
        waitForTasks();
        assertEquals(3, ShadowToast.shownToastCount());

        forgetSms();
        askCode(activity, PHONE);
        confirm(activity, smsCode(PHONE), "abc123", "abc123");
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    /** Types the phone and asks for the SMS code (the layout is shared with GetPasswordActivity). */
    static void askCode(Activity activity, String phone) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.bt_validata).performClick();
    }

    static void confirm(Activity activity, String code, String password, String again) {
        ((EditText) activity.findViewById(R.id.captcha)).setText(code);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        ((EditText) activity.findViewById(R.id.et_pwd_again)).setText(again);
        activity.findViewById(R.id.bt_ok).performClick();
    }
}
