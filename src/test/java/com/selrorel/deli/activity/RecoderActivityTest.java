/*
 * Tests RecoderActivity's record list. Opened through DetailActivity's alarm-record popup, it
 * lists the safe's alarm records, and reading them turns the alarm text back from red. Started
 * directly with the extras built by records(), index 1 lists notices, and a safe without records
 * shows the empty message.
 */
package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RecoderActivityTest extends DeliTest {

    /** Text of a view of the list's row at this position. */
    private static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so the text is read without the
        // list laying it out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void readsTheAlarmRecordsFromTheDetailScreen() throws Exception {
        loggedIn();
        ActivityController<DetailActivity> detail = openDetail(0);
        final TextView alarmText = (TextView) detail.get().findViewById(R.id.tv_alarm_record);
        final int red = context.getResources().getColor(R.color.red);
        // Red alarm text marks unread alarm records; the popup is opened only after the records
        // have loaded.
        waitFor(() -> alarmText.getCurrentTextColor() == red);

        alarmText.performClick();
        // The popup's rl_alarm row starts RecoderActivity, built here from the recorded intent.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_alarm).performClick();
        RecoderActivity recoder = Robolectric.buildActivity(RecoderActivity.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) recoder.findViewById(R.id.lv_record);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Position 0 holds the record dated 2024/3/07 22:30:01.
        assertEquals("2024/3/07 22:30:01", row(list, 0, R.id.tv_time));
        assertEquals("箱体被移动报警", row(list, 0, R.id.tv_content));
        recoder.findViewById(R.id.back).performClick();
        assertTrue(recoder.isFinishing());

        // Pausing and resuming after the records were read turns the text to new_text.
        detail.pause().resume();
        waitFor(() -> alarmText.getCurrentTextColor() == context.getResources().getColor(R.color.new_text));
    }

    @Test
    public void showsNoticesAndSaysWhenThereAreNone() throws Exception {
        loggedIn();
        // Index 1 lists notices; the ONLINE safe has exactly one.
        final ListView notices = (ListView) records(ONLINE, 1).findViewById(R.id.lv_record);
        waitFor(() -> notices.getAdapter() != null);
        assertEquals(1, notices.getAdapter().getCount());
        assertEquals("2024/3/04 08:00:00", row(notices, 0, R.id.tv_time));
        assertEquals("电量偏低，请及时更换电池", row(notices, 0, R.id.tv_content));

        // The OFFLINE safe has no records at index 0, so the list stays empty and tv_empty becomes
        // visible.
        final TextView empty = (TextView) records(OFFLINE, 0).findViewById(R.id.tv_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无记录", empty.getText().toString());
    }

    /** RecoderActivity started with the extras DetailFragment gives it. */
    private static RecoderActivity records(String serial, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecoderActivity.class);
        intent.putExtra("DEVICEID", serial);
        intent.putExtra("NikeName", "保险箱");
        intent.putExtra("index", index);
        return Robolectric.buildActivity(RecoderActivity.class, intent).setup().get();
    }
}
