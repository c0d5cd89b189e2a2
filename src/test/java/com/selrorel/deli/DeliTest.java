package com.selrorel.deli;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.TextView;

import backend.DeliBackend;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selrorel.deli.activity.DetailActivity;
import com.selrorel.deli.activity.HomeActivity;
import com.zendavo.deli.utils.HttpUri;
import com.zendavo.deli.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the backend stand-in once, points the app's settings at it, and waits for the app's
 * background work (AsyncTask, threads, the main looper) with a bounded wait.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeliTest {
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";
    protected static final String USERCODE = "10001";
    protected static final String ONLINE = "DL01SAFE0000000000000001";
    protected static final String OFFLINE = "DL01SAFE0000000000000002";
    protected static final String FREE = "DL01SAFE0000000000000003";
    protected static final String SAFE_PASSWORD = "12345678";

    protected static DeliBackend backend;
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    static {
        try {
            backend = DeliBackend.start(0, 7777);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // These point the app at the local backend and are set before any test starts an activity.
        System.setProperty("deli.server", "http://127.0.0.1:" + backend.httpPort());
        System.setProperty("deli.udp.host", "127.0.0.1");
        System.setProperty("deli.wifi.host", "127.0.0.1");
        final PrintStream console = System.out;
        // Everything printed is copied into out and still echoed to the console. smsCode reads the
        // texts from this buffer.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void write(byte[] buf, int off, int len) {
                super.write(buf, off, len);
                console.write(buf, off, len);
            }
        });
    }

    protected Context context;

    @Before
    public void resetBackend() {
        backend.reset();
        // This restores the path that serverFails may have changed, because HttpUri.Uri is static
        // and outlives a test.
        HttpUri.Uri = HttpUri.Server + "/public5001";
        context = RuntimeEnvironment.getApplication();
    }

    /** Until the next test, every API request gets the server's plain-text 404 page instead of JSON. */
    protected static void serverFails() {
        HttpUri.Uri = HttpUri.Server + "/down";
    }

    /** Saves what LoginActivity saves after the stand-in's user logged in on this phone. */
    protected void loggedIn() {
        SharedPreferencesUtils.saveString(context, "usercode", USERCODE);
        SharedPreferencesUtils.saveString(context, "userphone", PHONE);
        SharedPreferencesUtils.saveString(context, "abnormal", PHONE);
    }

    /** Runs the main looper until the condition holds, for 20 seconds at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until the AsyncTasks started so far have finished and their answers were handled. */
    protected static void waitForTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this latch opens only after
        // every earlier doInBackground.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        // Idling after the latch delivers the onPostExecute calls that those tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last SMS code that the SMS stand-in printed for this phone. */
    protected static String smsCode(final String phone) throws Exception {
        // This matches lines like "SMS 13800138000: code 4821 ..." and captures 4821. \D* skips
        // the text before the first four digits.
        final Pattern sms = Pattern.compile("SMS " + phone + ": \\D*(\\d{4})");
        final String[] code = new String[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Matcher m = sms.matcher(out.toString());
                // The whole buffer is scanned and the last match wins, so a resent code replaces
                // an older one.
                while (m.find()) {
                    code[0] = m.group(1);
                }
                return code[0] != null;
            }
        });
        return code[0];
    }

    /** The title of the newest dialog (SweetAlertDialog or one of the app's own). */
    protected static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return null;
        }
        if (dialog instanceof SweetAlertDialog) {
            return ((SweetAlertDialog) dialog).getTitleText();
        }
        // The app's own dialogs use R.id.dialog_title from the common dialog layout.
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        return title == null ? null : title.getText().toString();
    }

    /** Waits until the newest dialog has this title. */
    protected static void waitForDialog(final String title) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return title.equals(dialogTitle());
            }
        });
    }

    /** Waits until the activity has started another one of this class. */
    protected static void waitForStarted(final Activity activity, final Class<?> started) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(started.getName());
            }
        });
    }

    /** Starts HomeActivity and, as its gallery does on a tap, the DetailActivity of the safe at this position. */
    protected static ActivityController<DetailActivity> openDetail(int position) throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
        // The gallery fills asynchronously from the server reply, so this waits until the position
        // exists before clicking.
        waitFor(() -> gallery.getCount() > position);
        gallery.performItemClick(null, position, position);
        return Robolectric.buildActivity(DetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Forgets the SMS texts printed so far: the next smsCode waits for a new one. */
    protected static void forgetSms() {
        // This clears the whole captured output, not just the SMS lines.
        out.reset();
    }
}
