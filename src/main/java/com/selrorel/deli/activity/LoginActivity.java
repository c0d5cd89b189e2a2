/*
 * Drives the login screen: it restores a remembered phone number and password from shared
 * preferences, can log in automatically, and sends the credentials to the server as an HTTP GET on
 * an AsyncTask. A successful JSON reply stores the checkbox states and credentials. It then either
 * opens HomeActivity directly, when the phone matches the one stored under Constance.abnormal, or
 * texts a random four-digit code and opens a dialog that proceeds only when the typed code
 * matches. The progress dialog shown by the login click is cancelled on each outcome path,
 * including empty input, a failed request, a parse error and a server refusal.
 */
package com.selrorel.deli.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bcloud.msg.http.HttpSender;
import com.selrorel.deli.R;
import com.zendavo.deli.utils.Constance;
import com.zendavo.deli.utils.HttpUri;
import com.zendavo.deli.utils.PackUtils;
import com.zendavo.deli.utils.SharedPreferencesUtils;
import com.zendavo.deli.utils.SystemBarUtils;
import com.zendavo.deli.utils.TimeUtils;
import com.zendavo.deli.view.AbnormalDialog;
import com.zendavo.deli.view.CustomProgress;
import com.zendavo.deli.view.ErrorDialog;

import java.io.IOException;
import java.security.SecureRandom;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText et_nickname;
    private EditText et_password;
    private CheckBox cb_remember;
    private CheckBox cb_login;
    /**
     * Always this activity; used as the Context by helper calls and by the inner task and dialog
     * listeners.
     */
    private LoginActivity context;
    private CustomProgress show;
    private ErrorDialog.Builder builder;
    private AbnormalDialog.Builder abuilder;
    /**
     * Code most recently generated by sendSmsCode, between 1000 and 9999, and compared as text
     * with what the user types in the verification dialog.
     */
    private int yzm;
    /**
     * Input field of the verification dialog; it is replaced each time the dialog is built and
     * read by its confirm button.
     */
    private EditText vetry;
    /**
     * Read from preferences in onCreate and appended to the login URL; when nothing is stored it
     * is null, and string concatenation then sends the text "null".
     */
    private String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        context = this;
        SystemBarUtils.initSystemBar(context, R.color.bu);
        cid = SharedPreferencesUtils.getString(context, Constance.CID, null);
        // initView must run before init, because init writes into the views and performs a click
        // on the login button, whose listener is only attached in initView.
        initView();

        init();
        PackUtils.checkPermissions(context);
    }

    /**
     * 初始化本地的账号和密码
     **/
    private void init() {
        // Fields are filled only when the remember flag is set and a phone number was stored.
        // Auto-login also needs RemmberLOGIN, and it reuses the normal onClick path by simulating
        // a click on the login button.
        boolean check = SharedPreferencesUtils.getBoolean(context, Constance.RemmberCheck, false);
        if (check) {
            cb_remember.setChecked(check);
            String UserPhone = SharedPreferencesUtils.getString(context, Constance.UserPhone, null);
            if (UserPhone != null) {
                et_nickname.setText(UserPhone);
                String Password = SharedPreferencesUtils.getString(context, Constance.UserPwd, null);
                et_password.setText(Password);
                if (SharedPreferencesUtils.getBoolean(context, Constance.RemmberLOGIN, false)) {
                    cb_login.setChecked(true);
                    findViewById(R.id.btn_login).performClick();
                }
            }
        }
    }

    private void initView() {
        Button btn_register = (Button) findViewById(R.id.login_register);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_password = (EditText) findViewById(R.id.et_password);
        cb_remember = (CheckBox) findViewById(R.id.cb_remember);
        cb_login = (CheckBox) findViewById(R.id.cb_login);

        Button btn_login = (Button) findViewById(R.id.btn_login);
        TextView btn_getpwd = (TextView) findViewById(R.id.tv_forget);
        btn_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_getpwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The progress dialog is shown before validation, so the empty-input branch below
                // must cancel it again.
                show = CustomProgress.show(context, "正在登陆中..", true, null);
                String phoneNum = et_nickname.getText().toString().trim();
                String Password = et_password.getText().toString().trim();
                if (phoneNum == null || phoneNum.equals("") || Password == null || Password.equals("")) {
                    CustomProgress.CancleDilog();
                    return;
                } else {
                    // The password and phone are URL-encoded with Uri.encode and userName is sent
                    // empty. The reply is handled in LoginHttpGet.onPostExecute.
                    new LoginHttpGet().execute(HttpUri.Uri + "/login.action?userName=&userPwd=" + Uri.encode(Password) + "&userPhone=" + Uri.encode(phoneNum) + "&CID=" + cid);
                }
                break;
            case R.id.login_register:
                Intent intent = new Intent();
                intent.setClass(context, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_forget:
                Intent intent1 = new Intent();
                intent1.setClass(context, GetPasswordActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    private void sendSmsCode(String phone) {
        // nextInt(9000) yields 0 to 8999, so adding 1000 gives 1000 to 9999; for example 0 becomes
        // 1000 and 8999 becomes 9999, always four digits.
        yzm = new SecureRandom().nextInt(9000) + 1000;
        String mobiles = phone;
        String content = "您的登录验证码为" + yzm + "请在90秒内完成登录[示例应用]";
        String product = null;
        String extno = null;
        // The send runs on its own thread because network I/O is not allowed on the main thread.
        // The reply is only printed and failures are only logged, so the dialog opens without
        // waiting for delivery.
        new Thread() {
            @Override
            public void run() {
                try {
                    String returnString = HttpSender.batchSend("http://203.0.113.10/msg/", "SMS_ACCOUNT", "SMS_PASSWORD", mobiles, content, true, product, extno);
                    System.out.println(returnString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs the login request off the UI thread. doInBackground returns the response body or null,
     * and onPostExecute interprets it on the UI thread, where touching views and starting
     * activities is allowed.
     */
    private class LoginHttpGet extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            String s = null;
            HttpGet httpRequest = new HttpGet(params[0].toString());
            HttpClient httpClient = new DefaultHttpClient();
            // Both connection and read timeouts come from TimeUtils, so a dead server ends as an
            // IOException instead of blocking indefinitely.
            httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TimeUtils.CONNECTION_TIMEOUT);
            httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TimeUtils.SO_TIMEOUT);

            try {
                // 取得HttpResponse
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                // Any status other than 200 leaves s null, which onPostExecute reports as a
                // network error.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    s = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }

            // null stands for a non-200 status, a protocol error or any I/O failure such as a
            // timeout.
            return s;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONTokener jsonParser = new JSONTokener(result.toString());
                    // If the body is not a JSON object, this cast throws and the catch below shows
                    // the network-error dialog.
                    JSONObject js = (JSONObject) jsonParser.nextValue();
                    System.out.println(js.toString());
                    // success is compared as text, and the reply must also carry a data object
                    // with a string userCode; otherwise the code falls into the catch below.
                    if (js.getString("success").equals("true")) {
                        JSONObject data = js.getJSONObject("data");
                        String userCode = (String) data.get("userCode");
                        boolean checked = cb_remember.isChecked();
                        boolean loginischeck = cb_login.isChecked();

                        // Both checkbox states are saved before the verification branch, so they
                        // persist even if the SMS step is later cancelled.
                        SharedPreferencesUtils.saveBoolean(context, Constance.RemmberCheck, checked);
                        SharedPreferencesUtils.saveBoolean(context, Constance.RemmberLOGIN, loginischeck);

                        String phone = et_nickname.getText().toString().trim();
                        SharedPreferencesUtils.saveString(context, Constance.UserPhone, phone);
                        // The password is kept only when "remember" is checked; otherwise an empty
                        // string is stored, which init later puts back into the password field.
                        SharedPreferencesUtils.saveString(context, Constance.UserPwd, checked ? et_password.getText().toString().trim() : "");

                        CustomProgress.CancleDilog();
                        // Only an exact match between the typed phone and the number stored under
                        // Constance.abnormal skips SMS verification; the default "" never matches,
                        // because empty phone numbers are rejected before the request.
                        String localphone = SharedPreferencesUtils.getString(context, Constance.abnormal, "");
                        if (phone != null && phone.equals(localphone)) {
                            // USERCODE is written only on the paths that enter HomeActivity, so a
                            // cancelled or failed verification leaves the previous value in place.
                            SharedPreferencesUtils.saveString(context, Constance.USERCODE, userCode);
                            Intent intent = new Intent();
                            intent.setClass(context, HomeActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen from the back stack, so Back from
                            // HomeActivity does not return here.
                            finish();
                        } else {
                            // 非本机常用账号,需短信验证码确认
                            yzm = 0;
                            sendSmsCode(phone);
                            abuilder = new AbnormalDialog.Builder(context);
                            LinearLayout lview = (LinearLayout) View.inflate(context, R.layout.edittext, null);
                            vetry = (EditText) lview.findViewById(R.id.input);
                            abuilder.setContentView(lview);
                            abuilder.setTitle("异常登陆");
                            abuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog closes before the check, so after a wrong code
                                    // the user has to press login again, which builds a new dialog
                                    // and sends a new code.
                                    dialog.dismiss();
                                    String str = vetry.getText().toString().trim();
                                    // The check is a plain decimal text comparison after trimming;
                                    // for example, with yzm 4821 only "4821" succeeds.
                                    String smscode = yzm + "";
                                    if (smscode.equals(str)) {
                                        SharedPreferencesUtils.saveString(context, Constance.USERCODE, userCode);
                                        Intent intent = new Intent();
                                        intent.setClass(context, HomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(context, "验证码不正确", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            abuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling only closes the dialog; preferences have already
                                    // been saved, and the user stays on the login screen.
                                    dialog.dismiss();
                                }
                            });
                            abuilder.create().show();

                        }

                    } else {
                        CustomProgress.CancleDilog();
                        // A refused login shows the server's own message field.
                        Toast.makeText(context, js.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Malformed JSON, missing keys or wrong types all end here and are shown to
                    // the user as a network error.
                    e.printStackTrace();
                    CustomProgress.CancleDilog();
                    if (context != null) {

                        // Showing a dialog can throw once the activity is no longer displayable,
                        // so the failure is caught and only logged.
                        try {
                            builder = new ErrorDialog.Builder(context);
                            builder.setTitle("网络异常");
                            builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } catch (Exception e1) {
                            Log.e(LoginActivity.class.getSimpleName(), "内存泄漏");
                        }
                    }
                }
            } else {
                // Reached when doInBackground returned null: a non-200 status, a timeout or
                // another I/O error.
                CustomProgress.CancleDilog();
                if (context != null) {
                    try {
                        builder = new ErrorDialog.Builder(context);
                        builder.setTitle("网络异常");
                        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } catch (Exception e) {
                        Log.e(LoginActivity.class.getSimpleName(), "内存泄漏");
                    }
                }
            }
        }

    }
}
