package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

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
        ((EditText) suggestion.findViewById(R.id.et_suggestion)).setText("  ");
        suggestion.findViewById(R.id.bt_suggest).performClick();
        assertEquals("反馈内容不能为空", dialogTitle());
        ((EditText) suggestion.findViewById(R.id.et_suggestion)).setText("希望增加指纹开锁");
        suggestion.findViewById(R.id.bt_suggest).performClick();
        waitForDialog("提交成功");
        assertEquals(Arrays.asList("advice " + USERCODE + " 希望增加指纹开锁"), backend.received());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(suggestion.isFinishing());
    }

    @Test
    public void anAnswerAfterTheTimeoutChangesNothing() throws Exception {
        loggedIn();
        serverFails();
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        // the answer comes only after the eight seconds have run out
        CountDownLatch answer = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        ((EditText) suggestion.findViewById(R.id.et_suggestion)).setText("希望增加指纹开锁");
        suggestion.findViewById(R.id.bt_suggest).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("失败", dialogTitle());
        answer.countDown();
        waitForTasks();
        assertEquals("失败", dialogTitle());
    }
}
