/*
 * Resets an account password through a phone verification code. Requesting a code makes a random
 * four-digit number, keeps it in yzm, remembers the phone number in resetNum and sends the code by
 * SMS on a plain background thread. Confirming checks the typed code against yzm, requires a
 * non-empty new password, checks that the phone is still the one the code went to and that both
 * password entries match, then sends the reset as a GET request. ResetPassWordHttpGet runs that
 * request and, on success, closes the screen; otherwise it shows the server message or a network
 * error.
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

public class GetPasswordActivity extends Activity implements OnClickListener {

	private GetPasswordActivity context;
	private EditText captcha;
	private EditText phone;
	private EditText newPwd_again;
	private EditText newPwd;
	/**
	 * -1 until a code is requested; after that it holds the last generated code, replaced on every
	 * request.
	 */
	private int yzm = -1;
	private Button get_captcha;
	/**
	 * Phone number as it was at the last code request, compared again on confirm.
	 */
	private String resetNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_getpassword2);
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
		newPwd = (EditText) findViewById(R.id.et_pwd);
		newPwd_again = (EditText) findViewById(R.id.et_pwd_again);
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
			// 四位验证码 1000-9999
			yzm = new SecureRandom().nextInt(9000) + 1000;
			// The code drawn just above comes from nextInt(9000), which gives 0 to 8999, so adding
			// 1000 yields 1000 to 9999, always four digits; it is replaced even when the phone
			// number below fails validation.
			String num = phone.getText().toString();
			// resetNum is stored before validation, so an invalid number is still recorded.
			resetNum = num;
			// Accepts 11 digits starting with 13x, 15x other than 154, 180 or 185 to 189; for
			// example 13812345678 matches and 14012345678 does not.
			String regExp = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
			Pattern p = Pattern.compile(regExp);
			if (num == null || !p.matcher(num).find()) {
				Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			get_captcha.setText("获取中...");
			final String mobiles = num;
			final String content = "您的重设密码验证码为" + yzm + "请在90秒内完成注册[示例公司]";
			final String product = null;
			final String extno = null;
			// 点击获取验证码后 开始发送验证码
			new Thread() {
				// The SMS send runs off the UI thread; its return string is only printed and
				// exceptions are printed and dropped, so the screen gets no feedback on delivery.
				public void run() {
					try {
						String returnString = HttpSender.batchSend("http://203.0.113.10/msg/", "YOUR_SMS_ACCOUNT", "YOUR_SMS_PASSWORD", mobiles, content, true, product, extno);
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
			String Password = newPwd.getText().toString();
			String Password_again = newPwd_again.getText().toString();
			if (phoneNum == null) {
				Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
				phone.requestFocus();
				return;
			}

			// Compares text, not numbers: yzm 4821 becomes "4821", and the typed code is trimmed;
			// before any request the expected text is "-1".
			if (!("" + yzm).equals(captcha.getText().toString().trim())) {
				Toast.makeText(context, "验证码不正确", Toast.LENGTH_SHORT).show();
				captcha.requestFocus();
				return;
			}
			// newPwd.length() is the length of the field's text, so an empty new password is
			// rejected.
			if (newPwd == null || newPwd.length() <= 0) {
				Toast.makeText(context, "请输入不得大于为10位的新密码", Toast.LENGTH_SHORT).show();
				newPwd.requestFocus();
				return;
			}

			// The number must equal resetNum from the last code request, so changing the phone
			// field after the code was sent is refused.
			if (!resetNum.equals(phoneNum)) {
				Toast.makeText(context, "账号不匹配", Toast.LENGTH_SHORT).show();
				return;
			}

			// Exact comparison, so a trailing space in one entry makes them differ; in the request
			// below only the password is URL-encoded, and the phone is appended as typed.
			if (!Password.equals(Password_again)) {
				Toast.makeText(context, "2次密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			// 根据账号获取重设密码的接口
			new ResetPassWordHttpGet().execute(HttpUri.Uri+ "/resetPassword.action" 
					+ "?userPhone=" + phoneNum 
					+ "&userPwd=" + Uri.encode(Password));
			break;
		default:
			break;
		}
	}

	/**
	 * 重设密码
	 **/
	class ResetPassWordHttpGet extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String strResult = null;
			// Unlike AddActivity's request, no timeouts are set here, so the library defaults
			// apply.
			HttpGet httpRequest = new HttpGet(params[0].toString());
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// A non-200 status leaves the result null, which onPostExecute reports as a
				// network error.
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

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONTokener jsonParser = new JSONTokener(result.toString());
				try {
					// A missing success or message field throws JSONException, which is only
					// printed, so the user then sees no message.
					JSONObject js = (JSONObject) jsonParser.nextValue();
					System.out.println(js.toString());
					if (js.getString("success").equals("true")) {
						// 获取更新密码成功 后 直接销毁这个页面
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
						// On success the screen closes right after the toast.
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
