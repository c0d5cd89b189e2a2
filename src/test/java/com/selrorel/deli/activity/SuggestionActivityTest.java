package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SuggestionActivityTest extends DeliTest {

    @Test
    public void sendsFeedbackFromTheDrawer() throws Exception {
        loggedIn();
        DetailActivity detail = openDetail(0).get();
        detail.findViewById(R.id.rb_fankui).performClick();
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) suggestion.findViewById(R.id.et_suggestion)).setText("希望增加指纹开锁");
        suggestion.findViewById(R.id.bt_suggest).performClick();
        waitForDialog("提交成功");
        assertEquals(Arrays.asList("advice " + USERCODE + " 希望增加指纹开锁"), backend.received());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(suggestion.isFinishing());
    }
}
