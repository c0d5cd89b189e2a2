/*
 * Tests InfoActivity's editing of the nickname and the address. Each row starts an editor activity
 * for a result; change() types the value, saves, and hands the editor's result back so
 * InfoActivity updates the row. Robolectric does not launch started activities, so each one is
 * built from its recorded intent. The last two tests cover a server refusal and empty input, where
 * the editor stays open behind a dialog.
 */
package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;
import com.zendavo.deli.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class InfoActivityTest extends DeliTest {

    /** Starts HomeActivity once the user data is in and opens InfoActivity from this view of it. */
    private InfoActivity openInfo(ActivityController<HomeActivity> home, int view) throws Exception {
        final TextView name = (TextView) home.get().findViewById(R.id.tv_username);
        // Waits for the loaded nickname so InfoActivity is opened after the user data is in.
        waitFor(() -> "张三".equals(name.getText().toString()));
        // Either the username text or info_setting starts InfoActivity.
        home.get().findViewById(view).performClick();
        return Robolectric.buildActivity(InfoActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
    }

    /** Taps the row of InfoActivity, types the value into the started activity, saves it and hands its result back. */
    private static void change(InfoActivity info, int row, Class<? extends Activity> editor, int field, String value)
            throws Exception {
        info.findViewById(row).performClick();
        IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        final Activity edit = Robolectric.buildActivity(editor, started.intent).setup().get();
        ((EditText) edit.findViewById(field)).setText(value);
        edit.findViewById(R.id.tv_save).performClick();
        // Saving is asynchronous; finishing marks that the server accepted it.
        waitFor(() -> edit.isFinishing());
        // receiveResult calls InfoActivity's onActivityResult with what the editor set.
        shadowOf(info).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void changesTheNicknameAndHomeShowsIt() throws Exception {
        loggedIn();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        InfoActivity info = openInfo(home, R.id.tv_username);
        assertEquals("张三", text(info, R.id.tv_nick));
        change(info, R.id.ll_nick, UpdateNickActivity.class, R.id.et_nick, "李四");
        assertEquals("李四", text(info, R.id.tv_nick));
        // Pausing and resuming makes HomeActivity show the changed nickname.
        home.pause().resume();
        assertEquals("李四", text(home.get(), R.id.tv_username));
    }

    @Test
    public void changesTheAddress() throws Exception {
        loggedIn();
        InfoActivity info = openInfo(Robolectric.buildActivity(HomeActivity.class).setup(), R.id.info_setting);
        assertEquals("杭州", text(info, R.id.tv_addr));
        change(info, R.id.ll_addr, UpdateAddrActivity.class, R.id.et_addr, "上海市浦东新区");
        assertEquals("上海市浦东新区", text(info, R.id.tv_addr));
        // Changing the address leaves the nickname as it was.
        assertEquals("张三", text(info, R.id.tv_nick));
    }

    @Test
    public void showsTheServersRefusalOfANickname() throws Exception {
        loggedIn();
        // The usercode "99999" makes the server answer that the user does not exist.
        SharedPreferencesUtils.saveString(context, "usercode", "99999");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.ll_nick).performClick();
        Activity nick = Robolectric.buildActivity(UpdateNickActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) nick.findViewById(R.id.et_nick)).setText("李四");
        nick.findViewById(R.id.tv_save).performClick();
        waitForDialog("用户不存在");
        assertFalse(nick.isFinishing());
    }

    @Test
    public void refusesAnEmptyNicknameOrAddress() throws Exception {
        loggedIn();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.ll_nick).performClick();
        Activity nick = Robolectric.buildActivity(UpdateNickActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        // Saving with nothing typed is refused on screen, with a dialog.
        nick.findViewById(R.id.tv_save).performClick();
        assertEquals("昵称不能为空", dialogTitle());
        assertFalse(nick.isFinishing());

        info.findViewById(R.id.ll_addr).performClick();
        Activity addr = Robolectric.buildActivity(UpdateAddrActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        addr.findViewById(R.id.tv_save).performClick();
        assertEquals("地址不能为空", dialogTitle());
        assertFalse(addr.isFinishing());
    }
}
