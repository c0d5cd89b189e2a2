package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RepairActivityTest extends DeliTest {

    @Test
    public void sendsARepairRequestFromTheDrawer() throws Exception {
        loggedIn();
        DetailActivity detail = openDetail(0).get();
        detail.findViewById(R.id.rb_repair).performClick();
        RepairActivity repair = Robolectric.buildActivity(RepairActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) repair.findViewById(R.id.et_repair)).setText("门锁打不开");
        repair.findViewById(R.id.bt_repair).performClick();
        waitForDialog("提交成功");
        assertEquals(Arrays.asList("repair " + USERCODE + " " + ONLINE + " 门锁打不开"), backend.received());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(repair.isFinishing());
    }

    @Test
    public void anEmptyRepairRequestOrFeedbackGetsTheServersMessage() throws Exception {
        loggedIn();
        RepairActivity repair = Robolectric.buildActivity(RepairActivity.class).setup().get();
        repair.findViewById(R.id.bt_repair).performClick();
        waitForDialog("报修内容不能为空");
        assertFalse(repair.isFinishing());

        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) suggestion.findViewById(R.id.et_suggestion)).setText("  ");
        suggestion.findViewById(R.id.bt_suggest).performClick();
        waitForDialog("反馈内容不能为空");
        assertFalse(suggestion.isFinishing());
        assertTrue(backend.received().isEmpty());
    }
}
