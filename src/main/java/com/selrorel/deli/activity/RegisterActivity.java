/*
 * Registers a phone account in two steps. Tapping the captcha button validates the number, draws a
 * random four-digit code, remembers the number, and sends the code by SMS on a background thread;
 * the code is kept only in this activity's memory. Tapping OK checks the typed code against it. It
 * also requires the phone field to still hold the number the code was sent to, and a non-empty
 * password typed the same way twice. RegisterHttpGet then sends a GET to registerUser.action and
 * either finishes on success or toasts the server's message.
 */
package com.selrorel.deli.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bcloud.msg.http.HttpSender;
import com.selrorel.deli.R;
import com.zendavo.deli.utils.HttpUri;
import com.zendavo.deli.utils.SystemBarUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterActivity extends Activity implements OnClickListener {

	private RegisterActivity context;
	private EditText captcha;
	private EditText phone;
	private EditText pwd_again;
	private EditText pwd;
	/**
	 * -1 means no code has been requested yet; in that state the OK handler rejects every input.
	 */
	private int yzm = -1;
	private Button get_captcha;
	/**
	 * The number the last code was sent to. OK compares it with the phone field, so a code cannot
	 * be used to register a different number.
	 */
	private String registerNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		context = this;
		// 设置statusbar颜色
		SystemBarUtils.initSystemBar(context, R.color.bu);
		initView();// 初始化控件
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.et_phone);
		captcha = (EditText) findViewById(R.id.captcha);
		pwd = (EditText) findViewById(R.id.et_pwd);
		pwd_again = (EditText) findViewById(R.id.et_pwd_again);
		Button bt_ok = (Button) findViewById(R.id.bt_ok);
		get_captcha = (Button) findViewById(R.id.bt_validata);
		bt_ok.setOnClickListener(this);
		get_captcha.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		// 点击获取验证码
		case R.id.bt_validata:
			String num = phone.getText().toString();
			// Accepts exactly 11 digits: 13 followed by any digit, 15 followed by any digit except
			// 4, or 18 followed by 0 or 5–9, and then eight more digits. For example 13800138000
			// matches and 15400000000 does not.
			String regExp = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
			if (!Pattern.compile(regExp).matcher(num).find()) {
				Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			// 四位验证码 1000-9999
			yzm = new SecureRandom().nextInt(9000) + 1000;
			registerNum = num;
			get_captcha.setText("获取中...");
			final String content = "您的注册验证码为" + yzm + "请在90秒内完成注册[示例公司]";
			// 点击获取验证码后 开始发送验证码
			new Thread() {
				public void run() {
					try {
						String returnString = HttpSender.batchSend("http://203.0.113.10/msg/", "YOUR_SMS_ACCOUNT", "YOUR_SMS_PASSWORD", registerNum, content, true, null, null);
						System.out.println(returnString);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			break;
		case R.id.bt_ok:
			// 确定按钮
			String phoneNum = phone.getText().toString();
			String Password = pwd.getText().toString();
			// The typed code is trimmed and compared with the decimal text of yzm; requesting a
			// new code replaces yzm, so only the latest code is accepted.
			if (yzm == -1 || !("" + yzm).equals(captcha.getText().toString().trim())) {
				Toast.makeText(context, "验证码不正确", Toast.LENGTH_SHORT).show();
				captcha.requestFocus();
				return;
			}
			// Catches a phone number that was edited after the code was requested.
			if (!phoneNum.equals(registerNum)) {
				Toast.makeText(context, "账号不匹配", Toast.LENGTH_SHORT).show();
				return;
			}
			if (Password.length() <= 0) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
				pwd.requestFocus();
				return;
			}
			if (!Password.equals(pwd_again.getText().toString())) {
				Toast.makeText(context, "2次密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the password is URL-encoded. The phone number equals registerNum, which already
			// passed the digits-only pattern, so it needs no encoding.
			new RegisterHttpGet().execute(HttpUri.Uri + "/registerUser.action"
					+ "?userPhone=" + phoneNum
					+ "&userPwd=" + Uri.encode(Password));
			break;
		default:
			break;
		}
	}

	/**
	 * 注册用户
	 **/
	class RegisterHttpGet extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Stays null on a non-200 status or an I/O error; onPostExecute reports both as a
			// network problem.
			String strResult = null;
			HttpGet httpRequest = new HttpGet(params[0].toString());
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONTokener jsonParser = new JSONTokener(result.toString());
				try {
					JSONObject js = (JSONObject) jsonParser.nextValue();
					System.out.println(js.toString());
					// On success the activity finishes and returns to whichever screen started it.
					if (js.getString("success").equals("true")) {
						// 注册成功后回到登录页面
						Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// 显示服务端返回的错误信息
						Toast.makeText(context, js.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
