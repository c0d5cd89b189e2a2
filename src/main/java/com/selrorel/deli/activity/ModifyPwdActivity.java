/*
 * Changes a device password. It checks the three inputs, shows a progress dialog with a
 * 17.6-second timeout, and on a background thread sends a login command and then a change-password
 * command over UDP through UdpSocket for the device id from the DEVICEID extra. Results reach the
 * UI thread as SUCCESS_MIMA or ERROR_MIMA messages on handler, which switch the same
 * SweetAlertDialog to a success or an error state whose OK button finishes the activity. The timer
 * and pDialog are shared by progress, the handler, the timeout and onDestroy, and whichever
 * outcome comes first cancels the timer.
 */
package com.selrorel.deli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selrorel.deli.R;
import com.zendavo.deli.keyboard.ABEditText;
import com.zendavo.deli.netUtils.SockUtils;
import com.zendavo.deli.netUtils.UdpSocket;
import com.zendavo.deli.utils.SystemBarUtils;

public class ModifyPwdActivity extends Activity implements View.OnClickListener {
    /**
     * Message codes posted from the worker thread to handler.
     */
    private static final int SUCCESS_MIMA = 16;
    private static final int ERROR_MIMA = 17;
    private ABEditText old_pwd, new_pwd, new_pwd_again;
    private ModifyPwdActivity context;
    /**
     * Device id from the launching Intent; SockUtils uses it to build both commands.
     */
    private String DeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modifypwd);
        context = this;
        Intent intent = getIntent();
        DeviceId = intent.getStringExtra("DEVICEID");
        SystemBarUtils.initSystemBar(context, R.color.bu);
        initView();
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        old_pwd = (ABEditText) findViewById(R.id.old_pwd);
        new_pwd = (ABEditText) findViewById(R.id.new_pwd);
        new_pwd_again = (ABEditText) findViewById(R.id.new_pwd_again);
        back.setOnClickListener(this);

        Button modify_ok = (Button) findViewById(R.id.modify_ok);
        modify_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.modify_ok:
                String old = old_pwd.getText().toString().trim();
                String password = new_pwd.getText().toString().trim();
                String password_again = new_pwd_again.getText().toString().trim();
                // An old password of nine or more characters is rejected locally without
                // contacting the device; a nine-character entry, for example, only shows the
                // "incorrect password" toast.
                if (old != null && old.length() >= 9) {
                    Toast.makeText(context, "原密码不正确,请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new password and its confirmation must match exactly after trimming; two
                // empty fields pass this check.
                if (password == null || password_again == null || !password.equals(password_again)) {
                    Toast.makeText(context, "2次密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                // progress must run before ChangePWD, so that pDialog exists by the time handler
                // receives a result.
                progress();
                ChangePWD(old, password);
                break;
        }
    }

    public void ChangePWD(final String old, final String password) {
        // The UDP exchange blocks, so it runs on a plain thread and reports only through handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The login command is sent first, and the change command is attempted only after
                // a send that sendYan reports as successful.
                byte[] bys = SockUtils.getCommand(DeviceId, null, (byte) 0x82/*设备用户登录命令*/);
                boolean flag = UdpSocket.getInstance(context).sendYan(bys);
                if (flag) {
                    byte[] command = SockUtils.getChangePWDCommand(DeviceId, old, password, (byte) 5);
                    String RCV_MSG = UdpSocket.getInstance(context).sendMsg3(command);
                    // Success is detected by a substring match of the reply against a fixed
                    // string; any other reply, or null, triggers one retry with the same command.
                    if (RCV_MSG != null && RCV_MSG.contains("020550010000000101")) {//修改密码成功
                        handler.sendEmptyMessage(SUCCESS_MIMA);
                    } else {//修改失败,再改一次
                        String RCV_MSG1 = UdpSocket.getInstance(context).sendMsg3(command);
                        if (RCV_MSG1 != null && RCV_MSG1.contains("020550010000000101")) {//修改密码成功
                            handler.sendEmptyMessage(SUCCESS_MIMA);
                        } else {
                            handler.sendEmptyMessage(ERROR_MIMA);
                        }
                    }
                } else {
                    // After a failed first login one more attempt is made. If that one also fails,
                    // no message is posted, and the timer's onFinish reports the failure after
                    // 17.6 seconds.
                    if (UdpSocket.getInstance(context).sendYan(bys)) {
                        byte[] command = SockUtils.getChangePWDCommand(DeviceId, old, password, (byte) 5);
                        String RCV_MSG = UdpSocket.getInstance(context).sendMsg3(command);
                        if (RCV_MSG != null && RCV_MSG.contains("020550010000000101")) {//修改密码成功
                            handler.sendEmptyMessage(SUCCESS_MIMA);
                        } else {
                            RCV_MSG = UdpSocket.getInstance(context).sendMsg3(command);
                            if (RCV_MSG != null && RCV_MSG.contains("020550010000000101")) {//修改密码成功
                                handler.sendEmptyMessage(SUCCESS_MIMA);
                            } else {
                                handler.sendEmptyMessage(ERROR_MIMA);
                            }
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread and may touch the dialog.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets pDialog to null, so results arriving after the activity is gone are
            // dropped instead of touching a dismissed dialog.
            if (pDialog == null) {
                return;
            }
            switch (msg.what) {
                case SUCCESS_MIMA:
                    success();
                    break;
                case ERROR_MIMA:
                    failed("修改失败");
                    break;
                default:
                    break;
            }

        }
    };
    private SweetAlertDialog pDialog;
    private CountDownTimer timer;

    private void progress() {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("修改中...");
        pDialog.show();
        // Resetting the tick counter starts the colour cycle from the beginning on each attempt.
        i = 0;
        // The total is 16000 + 1600 = 17600 ms with a tick every 800 ms. i / 6 picks the bar
        // colour, so ticks 1 to 5 give 0, ticks 6 to 11 give 1 and ticks 12 to 17 give 2.
        timer = new CountDownTimer(16000 + 1600, 800) {
            @Override
            public void onTick(long millisUntilFinished) {
                i++;
                switch (i / 6) {
                    case 0:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.blue_btn_bg_color));
                        break;
                    case 1:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.material_deep_teal_50));
                        break;
                    case 2:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
                        break;
                    case 3:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.material_deep_teal_20));
                        break;
                    case 4:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.material_blue_grey_80));
                        break;
                    case 5:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.warning_stroke_color));
                        break;
                    case 6:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
                        break;
                }
            }

            @Override
            public void onFinish() {
                // Timeout path: if neither result reached handler within 17.6 seconds, the dialog
                // switches to the failure state.
                i = -1;
                failed("修改失败");
            }
        }.start();
    }

    /**
     * Tick counter shared by progress and the timer callbacks.
     */
    int i = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so its window is not kept past the activity. Setting it to null
        // makes handler ignore late results.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog.cancel();
            pDialog = null;
        }

        // Cancelling the timer stops onFinish from calling failed, which would dereference the
        // now-null pDialog.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    void failed(String str) {
        // The timer is stopped first so the timeout cannot fire after a result has already been
        // shown. The same progress dialog is then turned into an error dialog.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        pDialog.setTitleText(str);
        pDialog.setConfirmText("OK");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                context.finish();
            }
        });
        pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
    }

    void success() {
        // Like failed, this stops the timeout and reuses the open progress dialog; OK closes the
        // activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        pDialog.setConfirmText("OK");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                context.finish();
            }
        });
        pDialog.setTitleText("修改成功");
        pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    }
}
