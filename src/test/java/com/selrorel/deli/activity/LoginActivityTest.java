package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;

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
}
