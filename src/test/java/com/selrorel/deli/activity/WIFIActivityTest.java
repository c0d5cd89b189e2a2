package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class WIFIActivityTest extends DeliTest {

    @Test
    public void sendsThePhonesWifiToTheSafeFromTheDrawer() throws Exception {
        loggedIn();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home-5G");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        backend.setPairing(true);
        DetailActivity detail = openDetail(0).get();
        detail.findViewById(R.id.rb_wifi).performClick();
        WIFIActivity wifi = Robolectric.buildActivity(WIFIActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("Home-5G", ((EditText) wifi.findViewById(R.id.et_ssid)).getText().toString());
        ((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("wifi-pass");
        wifi.findViewById(R.id.bt_start).performClick();
        waitForDialog("配置成功");
        assertEquals("Home-5G\nwifi-pass", backend.lastWifiPair());
    }

    @Test
    public void refusesAnEmptyNameAndFailsWhenNoSafeAnswers() throws Exception {
        WIFIActivity wifi = Robolectric.buildActivity(WIFIActivity.class).setup().get();
        EditText ssid = (EditText) wifi.findViewById(R.id.et_ssid);
        ssid.setText(" ");
        backend.setPairing(true);
        wifi.findViewById(R.id.bt_start).performClick();
        assertEquals("请输入WiFi名称", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        backend.setPairing(false);
        ssid.setText("Office");
        wifi.findViewById(R.id.bt_start).performClick();
        waitForDialog("配置失败");
        assertNull(backend.lastWifiPair());
    }
}
