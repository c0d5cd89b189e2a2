/*
 * Drives DetailActivity under Robolectric against the `backend` inherited from DeliTest. It checks
 * the readings and charts the screen shows, and the lock, unlock, alarm-cancel, temporary-code and
 * password-change actions, each confirmed through a password dialog. Most tests start from
 * online(), send each action through enter(), and then check the result both on screen and in
 * backend's stored state for ONLINE. The app answers asynchronously, so every check that follows a
 * click goes through waitFor, waitForText or waitForDialog rather than reading the view at once.
 */
package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;
import com.zendavo.deli.netUtils.UdpSocket;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailActivityTest extends DeliTest {

    /** The online safe's detail, once its UDP state and its findDeviceElectric readings are in. */
    private DetailActivity online() throws Exception {
        loggedIn();
        // Index 0 is the safe the tests check against backend's ONLINE entry;
        // anOfflineSafeRefusesEveryButton uses index 1 instead.
        DetailActivity a = openDetail(0).get();
        // The status text and the line check box are waited on separately because they are filled
        // by different answers; returning before both are in would let a test click while one is
        // still pending.
        waitForText(a, R.id.tv_status, "保险箱已解锁");
        final CheckBox line = (CheckBox) a.findViewById(R.id.tv_line);
        // An anonymous Callable is used here, so the captured check box has to be final.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return line.isChecked();
            }
        });
        return a;
    }

    private static String text(DetailActivity a, int id) {
        // Works for any TextView subclass; an id that is not a TextView fails with a
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitForText(final DetailActivity a, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The match must be exact, so a partial text or extra whitespace keeps the wait
                // going.
                return text.equals(text(a, id));
            }
        });
    }

    /** Types the password into the SelrorelDialog with this title and confirms it. */
    private static Dialog enter(String title, String password) throws Exception {
        // Waits for the title first and then takes ShadowDialog's latest dialog, so the titled
        // dialog must be the newest one shown.
        waitForDialog(title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(password);
        // The positive button is clicked after setText so the dialog reads the typed value; the
        // dialog is returned so callers can see what the field actually kept.
        dialog.findViewById(R.id.dialog_positive).performClick();
        return dialog;
    }

    /** The value a chart of the pager shows at this hour's label. */
    private static float at(ViewPager pager, String label, String hour) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            LineData data = ((LineChart) pager.getChildAt(i)).getData();
            // Charts are found by their first data set's label rather than by pager position, so
            // the lookup does not depend on page order.
            if (data.getDataSets().get(0).getLabel().equals(label)) {
                // indexOf turns the hour label into an x index, and the y value at that index is
                // returned; an hour missing from the x labels gives -1, and get throws.
                return data.getDataSets().get(0).getYVals().get(data.getXVals().indexOf(hour)).getVal();
            }
        }
        // Reached only when no pager child carries the label.
        throw new AssertionError("no chart " + label);
    }

    /** A late answer to an earlier status query that had timed out, waiting in the app's UDP socket. */
    private static void lateStatusAnswer() throws Exception {
        // get(null) reads sendSocket as a static field; its local port is where the datagram is
        // sent, so it lands in the app's own socket.
        Field socket = UdpSocket.class.getDeclaredField("sendSocket");
        socket.setAccessible(true);
        // makesATemporaryCode relies on the app passing over this queued reply before it takes the
        // answer to its own request.
        byte[] reply = {0x02, (byte) 0x83, 0x50, 0x01, 0x00, 0x00, 0x00, 0x01, 0x01, (byte) 0xD6, 0x03};
        // try-with-resources closes the sending socket straight away; only the receiving port
        // matters.
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(),
                    ((DatagramSocket) socket.get(null)).getLocalPort()));
        }
    }

    @Test
    public void showsReadingsChartsAndState() throws Exception {
        DetailActivity a = online();
        assertEquals("书房保险箱", text(a, R.id.tv_deviceName));
        assertEquals("23℃", text(a, R.id.tv_temp));
        assertEquals("45%", text(a, R.id.tv_humidity));
        assertEquals("80%", text(a, R.id.tv_elc));
        assertEquals("已经连接", text(a, R.id.tv_wifi));
        // Red alarm-record text is the unread state; RecoderActivityTest checks that it turns back
        // to new_text once the records are read.
        assertEquals(a.getResources().getColor(R.color.red), ((TextView) a.findViewById(R.id.tv_alarm_record)).getCurrentTextColor());
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        assertEquals(2, pager.getChildCount());
        // Each value is read at the 12:00 label of the chart whose data set has that label.
        assertEquals(41f, at(pager, "湿度", "12:00"), 0f);
        assertEquals(25f, at(pager, "温度", "12:00"), 0f);
        // The first page's chart holds 24 y values.
        assertEquals(24, ((LineChart) pager.getChildAt(0)).getData().getDataSets().get(0).getYVals().size());
        // Tapping the temperature block selects page 1 and tapping humidity selects page 0, so the
        // pages run humidity, then temperature.
        a.findViewById(R.id.ll_temp).performClick();
        assertEquals(1, pager.getCurrentItem());
        a.findViewById(R.id.ll_hum).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void locksAndUnlocksWithThePassword() throws Exception {
        DetailActivity a = online();
        // Tapping the safe image asks for the lock password.
        a.findViewById(R.id.iv_safe).performClick();
        enter("锁定保险箱", SAFE_PASSWORD);
        waitForDialog("锁定保险箱成功");
        waitForText(a, R.id.tv_status, "保险箱已锁定");
        // getCreatedFromResId shows which drawable resource the background was built from.
        assertEquals(R.drawable.safe_off, shadowOf(a.findViewById(R.id.iv_safe).getBackground()).getCreatedFromResId());
        assertTrue(backend.isLocked(ONLINE));
        // On a locked safe, tapping the status text opens the unlock dialog.
        a.findViewById(R.id.tv_status).performClick();
        // The extra digit is dropped by the input field, as the next assertion shows, so unlocking
        // still succeeds with the stored password.
        Dialog unlock = enter("解锁保险箱", SAFE_PASSWORD + "9");
        assertEquals(SAFE_PASSWORD, ((EditText) unlock.findViewById(R.id.input)).getText().toString());
        waitForDialog("解锁保险箱成功");
        waitForText(a, R.id.tv_status, "保险箱已解锁");
        assertEquals(R.drawable.safe_on, shadowOf(a.findViewById(R.id.iv_safe).getBackground()).getCreatedFromResId());
        assertFalse(backend.isLocked(ONLINE));
    }

    @Test
    public void cancelsTheAlarm() throws Exception {
        DetailActivity a = online();
        a.findViewById(R.id.iv_alarm).performClick();
        // The alarm button opens a popup window, and its rl_unalarm row leads to the password
        // dialog.
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_unalarm).performClick();
        enter("解除报警", SAFE_PASSWORD);
        waitForDialog("解除完毕");
        assertFalse(backend.isAlarming(ONLINE));
    }

    @Test
    public void makesATemporaryCode() throws Exception {
        DetailActivity a = online();
        // The stale reply is queued before the request, so the code shown must come from the
        // answer to this request.
        lateStatusAnswer();
        a.findViewById(R.id.bt_lssq).performClick();
        enter("临时授权", SAFE_PASSWORD);
        waitForDialog("临时授权成功,2分钟内有效");
        assertTrue(text(a, R.id.tv_code).matches("[0-9]{8}"));
        // The eight digits shown must equal the code backend issued, not just have the right form.
        assertEquals(backend.tempCode(ONLINE), text(a, R.id.tv_code));
    }

    @Test
    public void changesTheSafePasswordFromTheDrawer() throws Exception {
        DetailActivity a = online();
        // The menu button opens the right drawer; rb_modify then records an intent for
        // ModifyPwdActivity, which the test builds by hand because Robolectric does not launch it.
        a.findViewById(R.id.menu).performClick();
        assertTrue(a.findViewById(R.id.main_right_drawer_layout).isShown());
        a.findViewById(R.id.rb_modify).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ModifyPwdActivity.class.getName(), intent.getComponent().getClassName());
        ModifyPwdActivity m = Robolectric.buildActivity(ModifyPwdActivity.class, intent).setup().get();
        ((EditText) m.findViewById(R.id.old_pwd)).setText(SAFE_PASSWORD);
        ((EditText) m.findViewById(R.id.new_pwd)).setText("2468");
        ((EditText) m.findViewById(R.id.new_pwd_again)).setText("2468");
        m.findViewById(R.id.modify_ok).performClick();
        waitForDialog("修改成功");
        assertEquals("2468", backend.password(ONLINE));
        // Locking with "2468" proves the safe now uses the new password.
        a.findViewById(R.id.iv_safe).performClick();
        enter("锁定保险箱", "2468");
        waitForDialog("锁定保险箱成功");

        // the user leaves the screen before the safe answers
        ActivityController<ModifyPwdActivity> left = Robolectric.buildActivity(ModifyPwdActivity.class, intent).setup();
        ((EditText) left.get().findViewById(R.id.old_pwd)).setText("2468");
        ((EditText) left.get().findViewById(R.id.new_pwd)).setText("1357");
        ((EditText) left.get().findViewById(R.id.new_pwd_again)).setText("1357");
        left.get().findViewById(R.id.modify_ok).performClick();
        // The activity is destroyed right after the click, while its request is still in flight.
        left.pause().stop().destroy();
        // Polls until no live thread has a class nested in ModifyPwdActivity, that is, until the
        // activity's background work has ended.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getEnclosingClass() == ModifyPwdActivity.class));
        // Runs whatever that work posted to the main looper after destruction; the test fails if
        // that throws.
        shadowOf(Looper.getMainLooper()).idle();
        // The change still reaches the safe although the screen is gone.
        assertEquals("1357", backend.password(ONLINE));
    }

    @Test
    public void chartTabsWaitForTheCurves() throws Exception {
        loggedIn();
        // The detail screen is opened from a HomeActivity gallery click, and serverFails() runs
        // after the click, so only the detail screen's own requests fail.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
        waitFor(() -> gallery.getCount() > 0);
        gallery.performItemClick(null, 0, 0);
        serverFails();
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Once pending tasks finish, the chart tabs are clicked with no curve data loaded.
        waitForTasks();
        a.findViewById(R.id.ll_temp).performClick();
        // The tab still becomes selected when its chart has no data.
        assertTrue(a.findViewById(R.id.ll_temp).isSelected());
        a.findViewById(R.id.ll_hum).performClick();
        assertTrue(a.findViewById(R.id.ll_hum).isSelected());
    }

    @Test
    public void drawerButtonsStartTheirScreens() throws Exception {
        DetailActivity a = online();
        int[] buttons = {R.id.rb_info, R.id.rb_wifi, R.id.rb_repair, R.id.rb_fankui};
        Class<?>[] screens = {InfoActivity.class, WIFIActivity.class, RepairActivity.class, SuggestionActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // The drawer is reopened every round because each button closes it, as asserted below.
            a.findViewById(R.id.menu).performClick();
            a.findViewById(buttons[i]).performClick();
            assertFalse(a.findViewById(R.id.main_right_drawer_layout).isShown());
            // getNextStartedActivity consumes intents in order, so each round sees only the intent
            // its own button started.
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void wrongPasswordsChangeNothing() throws Exception {
        DetailActivity a = online();
        a.findViewById(R.id.iv_safe).performClick();
        // "1111" must differ from SAFE_PASSWORD for each refusal below.
        enter("锁定保险箱", "1111");
        waitForDialog("锁定保险箱失败");
        assertEquals("保险箱已解锁", text(a, R.id.tv_status));
        assertFalse(backend.isLocked(ONLINE));
        a.findViewById(R.id.iv_alarm).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_unalarm).performClick();
        enter("解除报警", "1111");
        waitForDialog("解除失败");
        assertTrue(backend.isAlarming(ONLINE));
        a.findViewById(R.id.bt_lssq).performClick();
        enter("临时授权", "1111");
        waitForDialog("临时授权失败");
        // No code is written when the safe refuses.
        assertEquals("", text(a, R.id.tv_code));

        // performClick runs the listener even though the drawer is closed.
        a.findViewById(R.id.rb_modify).performClick();
        ModifyPwdActivity m = Robolectric.buildActivity(ModifyPwdActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Both new-password fields keep at most eight characters: "246813579" is stored as
        // "24681357".
        for (int id : new int[] {R.id.new_pwd, R.id.new_pwd_again}) {
            ((EditText) m.findViewById(id)).setText("246813579");
            assertEquals("24681357", ((EditText) m.findViewById(id)).getText().toString());
        }
        ((EditText) m.findViewById(R.id.old_pwd)).setText(SAFE_PASSWORD);
        ((EditText) m.findViewById(R.id.new_pwd)).setText("2468");
        ((EditText) m.findViewById(R.id.new_pwd_again)).setText("2469");
        // The mismatch between the two new passwords is caught on screen with a toast, before any
        // request.
        m.findViewById(R.id.modify_ok).performClick();
        assertEquals("2次密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
        ((EditText) m.findViewById(R.id.old_pwd)).setText("1111");
        ((EditText) m.findViewById(R.id.new_pwd_again)).setText("2468");
        // The new passwords now match, but the old one is wrong, so the safe refuses.
        m.findViewById(R.id.modify_ok).performClick();
        waitForDialog("修改失败");
        assertEquals(SAFE_PASSWORD, backend.password(ONLINE));
    }

    @Test
    public void aLockedSafeRefusesTemporaryCodeAndPasswordChange() throws Exception {
        DetailActivity a = online();
        a.findViewById(R.id.iv_safe).performClick();
        enter("锁定保险箱", SAFE_PASSWORD);
        waitForText(a, R.id.tv_status, "保险箱已锁定");
        a.findViewById(R.id.bt_lssq).performClick();
        // A locked safe is refused on screen, before any temporary code is asked for.
        waitForDialog("保险箱已锁定,请先解锁");
        assertEquals(null, backend.tempCode(ONLINE));
        a.findViewById(R.id.rb_modify).performClick();
        // rb_modify shows a refusal dialog instead of starting ModifyPwdActivity, as the next
        // assertion confirms.
        assertEquals("保险箱锁定或离线,不可修改密码", dialogTitle());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.tv_status).performClick();
        // A wrong unlock password leaves the safe locked.
        enter("解锁保险箱", "1111");
        waitForDialog("解锁保险箱失败");
        assertTrue(backend.isLocked(ONLINE));
    }

    @Test
    public void anOfflineSafeRefusesEveryButton() throws Exception {
        loggedIn();
        // Index 1 is the offline safe.
        DetailActivity a = openDetail(1).get();
        a.findViewById(R.id.iv_safe).performClick();
        waitForDialog("保险箱离线,请触摸面板上的唤醒图标(大概需要10s)");
        // The lock and temporary-code taps both show the wake-up dialog, whose positive button
        // dismisses it before the next tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        a.findViewById(R.id.bt_lssq).performClick();
        waitForDialog("保险箱离线,请触摸面板上的唤醒图标(大概需要10s)");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        a.findViewById(R.id.iv_alarm).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_unalarm).performClick();
        // Cancelling the alarm goes to the network, which fails; the screen then shows the safe as
        // offline.
        waitForDialog("网络异常");
        waitForText(a, R.id.tv_wifi, "已经离线");
        assertTrue(((CheckBox) a.findViewById(R.id.tv_noline)).isChecked());
        a.findViewById(R.id.rb_modify).performClick();
        assertEquals("保险箱锁定或离线,不可修改密码", dialogTitle());
    }
}
