/*
 * Robolectric tests for adding a safe through AddActivity, run against the test backend that
 * DeliTest starts. The first test types a free serial and a nickname, checks that the backend
 * stored the nickname, follows the offer of WIFI setup, and checks that HomeActivity's gallery
 * grows from two safes to three after a resume. The second feeds CaptureActivity's camera a blank
 * preview frame and then a frame with a QR code of the serial. The third checks the refusals: a
 * short serial, an empty name, an unknown serial, a safe already owned, and scanned text that is
 * not a serial.
 */
package com.selrorel.deli.activity;

import static com.selrorel.deli.activity.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;
import com.zendavo.deli.view.CustomGallery;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AddActivityTest extends DeliTest {

    @Test
    public void addsATypedSerialAndOffersTheWifiSetup() throws Exception {
        loggedIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        CustomGallery gallery = home.findViewById(R.id.gallery);
        // Waits until the gallery has loaded the logged-in user's two safes from the backend.
        waitFor(() -> gallery.getCount() == 2);
        home.findViewById(R.id.add).performClick();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // A name containing a space and & must reach the backend exactly as typed.
        add(add, FREE, "客厅 保险箱&我");
        waitForDialog("添加成功");
        assertEquals("客厅 保险箱&我", backend.nickName(USERCODE, FREE));
        // The negative button of the success dialog opens WIFIActivity and finishes AddActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals(WIFIActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(add.isFinishing());

        // A pause and resume makes HomeActivity load its list again; the new safe must appear as
        // the third item and its name in tv_name.
        controller.pause().resume();
        waitFor(() -> gallery.getCount() == 3);
        assertEquals("客厅 保险箱&我", text(home, R.id.tv_name));
    }

    @Test
    public void addsASerialScannedFromAQrCode() throws Exception {
        loggedIn();
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        add.findViewById(R.id.iv_sys).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads CaptureActivity's private camera field by reflection so the test can push preview
        // frames into it.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 preview frame holds width*height luma bytes plus half as many chroma bytes;
        // for example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // An all-white frame contains no code, so the capture must stay open after it.
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame.clone());
        assertFalse(capture.isFinishing());

        // Draws a square QR code, with the preview height as its side, into the top-left of the
        // luma plane: dark modules become 0 and light ones 255, while the chroma bytes stay 255.
        BitMatrix qr = new QRCodeWriter().encode(FREE, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Decoding the serial finishes the capture and releases the camera.
        assertTrue(capture.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        // Passes the capture's result code and Intent to AddActivity, which puts the scanned
        // serial into scan_text.
        shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(FREE, text(add, R.id.scan_text));

        add(add, FREE, "客厅保险箱");
        waitForDialog("添加成功");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void refusesBadSerialsEmptyNamesUnknownAndOwnedSafes() throws Exception {
        loggedIn();
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        // "DL01SAFE" is shorter than the 24-character serials used elsewhere. AddActivity refuses
        // it with a dialog at once, without a request.
        add(add, "DL01SAFE", "客厅保险箱");
        assertEquals("请扫入正确的二维码", dialogTitle());
        add(add, FREE, "");
        assertEquals("设备的昵称不能为空", dialogTitle());
        // Both local refusals use dialogs, not toasts.
        assertEquals(0, ShadowToast.shownToastCount());
        // A serial of the right form that the backend does not know; the refusal comes from the
        // server's reply.
        add(add, "DL01SAFE0000000000000099", "客厅保险箱");
        waitForDialog("设备序列号不存在");
        // ONLINE already belongs to the logged-in user.
        add(add, ONLINE, "书房保险箱");
        waitForDialog("设备已添加,不能重复");

        add.findViewById(R.id.iv_sys).performClick();
        // A scanned URL is not a serial: AddActivity shows a toast and leaves the previous
        // scan_text value, ONLINE, in place.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "http://example.com/safe"));
        assertEquals("Please scan the correct two-dimensional code", ShadowToast.getTextOfLatestToast());
        assertEquals(ONLINE, text(add, R.id.scan_text));
    }

    /**
     * Fills in the serial and name fields and taps add; the caller checks the resulting dialog.
     */
    private static void add(AddActivity add, String serial, String name) {
        ((EditText) add.findViewById(R.id.scan_text)).setText(serial);
        ((EditText) add.findViewById(R.id.deviceName)).setText(name);
        add.findViewById(R.id.bt_add).performClick();
    }
}
