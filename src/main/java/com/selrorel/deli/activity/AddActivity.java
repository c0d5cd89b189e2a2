/*
 * Lets the user register a device to their account from a 24-character device code and a nickname.
 * onCreate sizes the window as a centered panel before wiring the views. The scan button starts
 * CaptureActivity for a result, and onActivityResult copies that result into the code field. The
 * add button checks both inputs and hands a GET URL to RegisterDeviceHttpGet. That task runs the
 * request off the UI thread and, on a JSON reply, either offers to continue to WIFIActivity or
 * shows the server's error.
 */
package com.selrorel.deli.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selrorel.deli.R;
import com.zendavo.deli.utils.Constance;
import com.zendavo.deli.utils.HttpUri;
import com.zendavo.deli.utils.SharedPreferencesUtils;
import com.zendavo.deli.utils.TimeUtils;
import com.zendavo.deli.view.WifiDialog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddActivity extends Activity {
	/**
	 * Set to this in onCreate so the anonymous listeners and the AsyncTask can reach the activity;
	 * it stays null until onCreate runs.
	 */
	private AddActivity context;
	/**
	 * Request code that ties the scanner result in onActivityResult back to the launch in
	 * initView.
	 */
	public static final int ScanrequestCode=100;
	private int screenWidth;
	private int screenHeight;
	private EditText scan_text;
	private EditText deviceName;
	private WifiDialog.Builder builder;

	/*** 初始化控件 **/
	private void initView() {
		TextView iv_sys = (TextView) findViewById(R.id.iv_sys);
		Button bt_add = (Button) findViewById(R.id.bt_add);
		scan_text = (EditText) findViewById(R.id.scan_text);
		deviceName = (EditText) findViewById(R.id.deviceName);
		/** 点击扫一扫 **/
		iv_sys.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CaptureActivity.class);
				context.startActivityForResult(intent, ScanrequestCode);
			}
		});
		
		bt_add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 拿到保存的用户code
				 String usercode = SharedPreferencesUtils.getString(context,Constance.USERCODE, null);
				// usercode is read from preferences just above; if nothing was saved it is null
				// and goes into the query as the text "null".
				String num = scan_text.getText().toString();
				// Only the nickname is URL-encoded when the request URL is built below; the user
				// code and device code are appended as they are.
				String name = deviceName.getText().toString();
				// The device code must be exactly 24 characters, the same length rule
				// onActivityResult applies to scanned text; otherwise an error is shown and
				// nothing is sent.
				if (num != null && num.length() == 24) {
				} else {
					new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("请扫入正确的二维码").show();
					return;
				}
				// A nickname needs at least one character; whitespace alone passes this check.
				if (name != null && name.length() > 0) {
				} else {
					new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("设备的昵称不能为空").show();
					return;
				}
				// 开始注册设备
				new RegisterDeviceHttpGet()
				.execute(HttpUri.Uri + "/registerDevice.action?userCode="+usercode+"&deviceCode=" + num+"&nickName="+Uri.encode(name));

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ScanrequestCode:// 扫一扫返回回来的数据
			if (resultCode == RESULT_OK) {
				// The scanned text is read from the "result" extra of the returned intent and
				// trimmed before the length check.
				Bundle bundle = data.getExtras();
				String pictureInfo = bundle.getString("result").trim();
				if (pictureInfo != null) {
					// Example: a 24-character string fills scan_text, while a 23-character one
					// only shows a toast and leaves the field unchanged.
					if (pictureInfo.length() == 24) {
						scan_text.setText(pictureInfo);
					} else {
						Toast.makeText(context, "Please scan the correct two-dimensional code", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_add);
		// context must be set before initView, because the listeners created there use it.
		context = this;
		init();
		initView();
	}

	/*** 初始化 **/
	@SuppressWarnings("deprecation")
	private void init() {
		/** 获得屏幕的高和宽 **/
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		LayoutParams lp = getWindow().getAttributes();
		// Window is 15/16 of screen width and 2/3 of its height; on a 1080x1920 screen that is
		// 1012 by 1280 pixels, with integer division dropping the remainder.
		lp.width = screenWidth * 15 / 16;
		lp.gravity = Gravity.CENTER;
		lp.height = screenHeight*2/3;
		getWindow().setAttributes(lp);
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the fade-out exit animation whenever finish() is called, including from the
		// dialog buttons below.
		overridePendingTransition(0, R.anim.fade_out);
	}

	/** 注册设备 **/
	class RegisterDeviceHttpGet extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String strResult = null;
			// params[0] is the full request URL built in the add button's listener.
			HttpGet httpRequest = new HttpGet(params[0].toString());
			try {
				HttpClient httpClient = new DefaultHttpClient();
				// Connection and read timeouts come from TimeUtils, so a stalled server ends in an
				// IOException instead of holding the task.
				httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TimeUtils.CONNECTION_TIMEOUT);
				httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TimeUtils.SO_TIMEOUT);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any status other than 200 leaves strResult null, which onPostExecute reports
				// with the same network-error toast as an exception.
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
				try {
					JSONTokener jsonParser = new JSONTokener(result.toString());
					// The cast throws if the body is valid JSON but not an object; the outer catch
					// turns that into the network-error toast.
					JSONObject js = (JSONObject) jsonParser.nextValue();
					System.out.println(js.toString());
					// getString returns "true" for a JSON boolean true as well, so both a string
					// and a boolean success field match; a missing field throws into the outer
					// catch.
					if (js.getString("success").equals("true")) {
						// 设备添加成功
						builder = new WifiDialog.Builder(context);
						builder.setTitle("添加成功");
						// The positive button only closes the dialog and this screen; the negative
						// one also opens WIFIActivity before finishing.
						builder.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
						builder.setNegativeButton("马上去配", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(context, WIFIActivity.class);
								startActivity(intent);
								finish();
							}
						});
						final WifiDialog infoDialog = builder.create();
						infoDialog.show();
					}else {
						// Two known server messages are matched by substring and replaced with
						// fixed texts; the first check wins if a message contains both substrings.
						if(js.getString("message").contains("不存在")){
							new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("设备序列号不存在").show();
							return;
						}
						if(js.getString("message").contains("重复")){
							new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("设备已添加,不能重复").show();
							return;
						}
						try {
							
							// Any other failure shows the server's message unchanged.
							new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(js.getString("message")).show();
						} catch (JSONException  e) {
							e.printStackTrace();
							Log.e(AddActivity.class.getSimpleName(), "内存泄漏");
						} 
					}
				} catch (Exception e) {
					// Parse errors, a missing success field and the cast above all end here,
					// showing the same toast as a failed request.
					e.printStackTrace();
					Toast.makeText(context, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Runs on the UI thread before doInBackground, only to tell the user the request has
		 * started.
		 */
		@Override
		protected void onPreExecute() {
			// 显示开始注册字样
			Toast.makeText(context, "正在注册中..", Toast.LENGTH_SHORT).show();
		}
	}

}
