/*
 * Tests HomeActivity's CustomGallery of safes: the user name, picture and per-safe readings it
 * loads, deleting a safe through Dialog_DeleteActivity's confirmation, and an empty gallery when
 * the server answers with an error. The data arrive after setup(), so each test first waits on the
 * gallery count.
 */
package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;
import com.zendavo.deli.view.CustomGallery;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends DeliTest {

    @Test
    public void showsTheUserHisPictureAndHisSafes() throws Exception {
        loggedIn();
        // Removing the cached head picture means the bitmap shown cannot come from a file left by
        // another test; its width of 8 identifies the expected picture.
        new File("/sdcard/deli/headpic.png").delete();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CustomGallery gallery = home.findViewById(R.id.gallery);
        ImageView pic = home.findViewById(R.id.iv_pic);
        waitFor(() -> gallery.getCount() == 2 && pic.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 8);
        assertEquals("张三", text(home, R.id.tv_username));
        // the newest safe is selected, with its readings
        assertEquals("卧室保险箱 52% 19℃ 20%", readings(home));
        // The power icon follows the battery reading: 20% shows p1, and 80% on the other safe
        // shows p4_2.
        assertEquals(R.drawable.p1, shadowOf(((ImageView) home.findViewById(R.id.iv_power)).getDrawable()).getCreatedFromResId());
        // The first safe has three unread messages; the second hides its badge.
        TextView unread = gallery.getChildAt(0).findViewById(R.id.rc_unread_message);
        assertEquals("3", unread.getText().toString());
        assertEquals(View.GONE, gallery.getChildAt(1).findViewById(R.id.rc_unread_message).getVisibility());

        // Changing the selection refreshes the readings to the other safe.
        gallery.setSelection(0);
        assertEquals("书房保险箱 45% 23℃ 80%", readings(home));
        assertEquals(R.drawable.p4_2, shadowOf(((ImageView) home.findViewById(R.id.iv_power)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deletesASafeAfterConfirming() throws Exception {
        loggedIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        CustomGallery gallery = home.findViewById(R.id.gallery);
        waitFor(() -> gallery.getCount() == 2);
        View safe = gallery.getChildAt(1);
        // The touch goes at the centre of the second child, which is the safe named in the delete
        // dialog.
        float x = safe.getLeft() + safe.getWidth() / 2f, y = safe.getTop() + safe.getHeight() / 2f;
        // A down event, one second of idle main looper, then an up event form a long press, which
        // starts Dialog_DeleteActivity for a result.
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Dialog_DeleteActivity.class.getName(), asked.intent.getComponent().getClassName());

        // A separate instance is built for the cancel path, so cancelling and confirming do not
        // share state.
        Dialog_DeleteActivity cancel = Robolectric.buildActivity(Dialog_DeleteActivity.class, asked.intent).setup().get();
        assertTrue(text(cancel, R.id.tv_delete).contains(OFFLINE));
        cancel.findViewById(R.id.bt_cancel).performClick();
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        assertNull(shadowOf(cancel).getResultIntent());

        Dialog_DeleteActivity ok = Robolectric.buildActivity(Dialog_DeleteActivity.class, asked.intent).setup().get();
        ok.findViewById(R.id.bt_ok).performClick();
        assertTrue(ok.isFinishing());
        // Robolectric does not deliver results, so the confirming activity's result is handed to
        // HomeActivity by hand.
        shadowOf(home).receiveResult(asked.intent, shadowOf(ok).getResultCode(), shadowOf(ok).getResultIntent());
        waitForDialog("删除成功!");
        assertEquals("昵称为卧室保险箱的保险箱被删除", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertEquals(1, gallery.getCount());

        // Pausing and resuming reloads the list; the deleted safe stays gone and the remaining one
        // is shown.
        controller.pause().resume();
        waitFor(() -> text(home, R.id.tv_name).equals("书房保险箱"));
        assertEquals(1, gallery.getCount());
    }

    @Test
    public void staysOpenWhenTheServerAnswersWithAnError() throws Exception {
        loggedIn();
        serverFails();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Once pending tasks have run, the error answer must leave the gallery empty.
        waitForTasks();
        assertEquals(0, ((CustomGallery) home.findViewById(R.id.gallery)).getCount());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String readings(Activity a) {
        // Joins name, humidity, temperature and battery with single spaces, in the order of the
        // expected strings.
        return text(a, R.id.tv_name) + " " + text(a, R.id.tv_sd) + " " + text(a, R.id.tv_temp) + " " + text(a, R.id.tv_power);
    }
}
