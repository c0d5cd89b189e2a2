package com.selrorel.deli.activity;

import static com.selrorel.deli.activity.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;
import com.zendavo.deli.view.CustomGallery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddActivityTest extends DeliTest {

    @Test
    public void addsATypedSerialAndOffersTheWifiSetup() throws Exception {
        loggedIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        CustomGallery gallery = home.findViewById(R.id.gallery);
        waitFor(() -> gallery.getCount() == 2);
        home.findViewById(R.id.add).performClick();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        add(add, FREE, "客厅保险箱");
        waitForDialog("添加成功");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals(WIFIActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(add.isFinishing());

        controller.pause().resume();
        waitFor(() -> gallery.getCount() == 3);
        assertEquals("客厅保险箱", text(home, R.id.tv_name));
    }

    @Test
    public void refusesBadSerialsEmptyNamesUnknownAndOwnedSafes() throws Exception {
        loggedIn();
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        add(add, "DL01SAFE", "客厅保险箱");
        assertEquals("请扫入正确的二维码", dialogTitle());
        add(add, FREE, "");
        assertEquals("设备的昵称不能为空", dialogTitle());
        assertEquals(0, ShadowToast.shownToastCount());
        add(add, "DL01SAFE0000000000000099", "客厅保险箱");
        waitForDialog("设备序列号不存在");
        add(add, ONLINE, "书房保险箱");
        waitForDialog("设备已添加,不能重复");

        add.findViewById(R.id.iv_sys).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "http://example.com/safe"));
        assertEquals("Please scan the correct two-dimensional code", ShadowToast.getTextOfLatestToast());
        assertEquals(ONLINE, text(add, R.id.scan_text));
    }

    private static void add(AddActivity add, String serial, String name) {
        ((EditText) add.findViewById(R.id.scan_text)).setText(serial);
        ((EditText) add.findViewById(R.id.deviceName)).setText(name);
        add.findViewById(R.id.bt_add).performClick();
    }
}
