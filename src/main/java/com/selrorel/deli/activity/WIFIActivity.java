/*
 * Sends the phone's WiFi name and password to a safe in network setup mode and reports whether it
 * answered. The name field is prefilled from the current connection. The start button checks the
 * name, shows pDialog and runs pair on a new thread, because pair can block for up to five
 * seconds. That thread posts SUCCESS or FAIL to handler, which turns pDialog into a success or
 * error dialog.
 */
package com.selrorel.deli.activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selrorel.deli.R;
import com.zendavo.deli.utils.SystemBarUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 保险箱WiFi配置: 把手机当前的WiFi名称和密码发给配网模式下的保险箱
 */
public class WIFIActivity extends Activity implements View.OnClickListener {
    private static final int SUCCESS = 1;
    private static final int FAIL = 2;
    private WIFIActivity context;
    private EditText et_ssid, et_wifi_pwd;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wifi);
        context = this;
        SystemBarUtils.initSystemBar(context, R.color.bu);
        et_ssid = (EditText) findViewById(R.id.et_ssid);
        et_wifi_pwd = (EditText) findViewById(R.id.et_wifi_pwd);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.bt_start).setOnClickListener(this);
        // 当前连接的WiFi名称, 带引号的才是真实名称
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID();
        // Strips the first and last character, so a quoted Home becomes Home. Any other value
        // leaves the field empty for the user to fill.
        if (ssid != null && ssid.startsWith("\"")) {
            et_ssid.setText(ssid.substring(1, ssid.length() - 1));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_start:
                final String ssid = et_ssid.getText().toString().trim();
                // Only the name is trimmed and required. The password is sent as typed and may be
                // empty.
                if (ssid.length() == 0) {
                    Toast.makeText(context, "请输入WiFi名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String pwd = et_wifi_pwd.getText().toString();
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE).setTitleText("配置中...");
                pDialog.show();
                new Thread() {
                    public void run() {
                        // Name and password go out as one text joined by a newline. For example,
                        // Home and abc become the 8 bytes of Home, newline, abc.
                        handler.sendEmptyMessage(pair(ssid + "\n" + pwd) ? SUCCESS : FAIL);
                    }
                }.start();
                break;
        }
    }

    /** 发出配网数据, 5秒内收到保险箱的OK即成功 **/
    private boolean pair(String text) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Broadcast must be enabled to send to the default address 255.255.255.255. The
            // deli.wifi.host system property can replace that address.
            socket.setBroadcast(true);
            // If no reply arrives within 5000 ms, receive throws a timeout, which is caught below
            // as an IOException, so pair returns false.
            socket.setSoTimeout(5000);
            byte[] data = text.getBytes("UTF-8");
            InetAddress host = InetAddress.getByName(System.getProperty("deli.wifi.host", "255.255.255.255"));
            socket.send(new DatagramPacket(data, data.length, host, 7777));
            // The reply is read into 64 bytes. Only the received length is decoded, and after
            // trimming it must read OK.
            byte[] buf = new byte[64];
            DatagramPacket answer = new DatagramPacket(buf, buf.length);
            socket.receive(answer);
            return "OK".equals(new String(buf, 0, answer.getLength(), "UTF-8").trim());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Created on the main thread with its looper, so messages from the worker thread are handled
     * on the main thread, where pDialog may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SUCCESS) {
                pDialog.setTitleText("配置成功");
                pDialog.setConfirmText("OK");
                // Only the success path finishes the activity from the confirm button.
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        context.finish();
                    }
                });
                pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            } else {
                pDialog.setTitleText("配置失败");
                pDialog.setConfirmText("OK");
                pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            }
        }
    };
}
