package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;
import com.zendavo.deli.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends DeliTest {

    @Test
    public void startsWithItsFieldsAndButtons() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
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
        ((EditText) activity.findViewById(R.id.et_nickname)).setText(PHONE);
        ((EditText) activity.findViewById(R.id.et_password)).setText(PASSWORD);
        activity.findViewById(R.id.btn_login).performClick();
        waitForStarted(activity, HomeActivity.class);
        assertEquals(USERCODE, SharedPreferencesUtils.getString(activity, "usercode", null));
    }
}
