/*
 * Popup for adding a device to the user's account. The scan label starts CaptureActivity for a
 * result, and a listener registered on HomeActivity fills the code field with each onScan result.
 * The add button checks for a 24-character code and a nickname, then runs RegisterDeviceHttpGet
 * against registerDevice.action. On success, confirming the result dialog asks HomeActivity to
 * reload its devices. The Activity passed in must be a HomeActivity, because both the constructor
 * and the success handler cast to it.
 */
package com.zendavo.deli.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selrorel.deli.R;
import com.selrorel.deli.activity.CaptureActivity;
import com.selrorel.deli.activity.HomeActivity;
import com.zendavo.deli.utils.Constance;
import com.zendavo.deli.utils.HttpUri;
import com.zendavo.deli.utils.SharedPreferencesUtils;

import java.io.IOException;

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

public class AddPopWindow extends PopupWindow {

	/**
	 * Request code sent with the CaptureActivity launch; it is public, so other classes can
	 * compare against it.
	 */
	public static final int ScanrequestCode = 100;
	private Context context;
	private View contentView;

	@SuppressLint("InflateParams")
	public AddPopWindow(final Activity context) {
		// Kept for the later inflation, dialogs, toasts and window lookups, which all run after
		// the constructor returns.
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so layout attributes on the root of popupwindow_add are not
		// applied.
		contentView = inflater.inflate(R.layout.popupwindow_add, null);

		TextView iv_sys = (TextView) contentView.findViewById(R.id.iv_sys);
		Button bt_add = (Button) contentView.findViewById(R.id.bt_add);
		scan_text = (EditText) contentView.findViewById(R.id.scan_text);
		deviceName = (EditText) contentView.findViewById(R.id.deviceName);

		iv_sys.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, CaptureActivity.class);
				context.startActivityForResult(intent, ScanrequestCode);

			}
		});

		bt_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before any check, so an input error dialog appears after the
				// popup is already gone.
				dismiss();

				String usercode = SharedPreferencesUtils.getString(context,
						Constance.USERCODE, null);

				String num = scan_text.getText().toString();
				String name = deviceName.getText().toString();
				// getText().toString() never returns null, so only the length matters: exactly 24
				// characters passes, while 23 or 25 shows the wrong-QR-code error.
				if (num == null || num.length() == 24) {

					if (name == null || name.length() <= 0) {
						new SweetAlertDialog(context,
								SweetAlertDialog.ERROR_TYPE)
								.setTitleText("设备的昵称不能为空").show();

						return;
					}
					// Only the nickname is URL-encoded; the user code and the device code go into
					// the query unchanged.
					new RegisterDeviceHttpGet().execute(HttpUri.Uri + "/"
							+ "registerDevice.action" + "?userCode=" + usercode
							+ "&deviceCode=" + num + "&nickName=" + Uri.encode(name));

				} else {
					new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
							.setTitleText("请扫入正确的二维码").show();
					return;
				}
			}
		});

		// 设置AddPopWindow的View
		this.setContentView(contentView);
		// 设置AddPopWindow弹出窗体的宽
		this.setWidth(626 - 38);
		// 设置AddPopWindow弹出窗体的高
		this.setHeight(834);
		// 设置AddPopWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置AddPopWindow弹出窗体外部可点击
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置AddPopWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 设置AddPopWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);

		((HomeActivity) context).setOnScanListener(new HomeActivity.ScanCallBack() {

			@Override
			public void onScan(String result) {
				// Each scan result replaces whatever the code field held, so the latest scan wins.
				scan_text.setText(result);

			}
		});
	}

	private EditText scan_text;
	private final EditText deviceName;

	/**
	 * 显示popupWindow
	 */
	public void showPopupWindow(View parent) {
		// Acts as a toggle: calling it while the popup is showing closes the popup.
		if (!this.isShowing()) {

			int[] location = new int[2];
			// 获取anchor在屏幕中的坐标并赋值到location中
			parent.getLocationOnScreen(location);

			// 让设置好的布局以动画的形式出现
			this.setAnimationStyle(R.style.PopupAnimation);
			// 给pop设置显示的位置
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int Displaywidth = wm.getDefaultDisplay().getWidth();

			@SuppressWarnings("deprecation")
			int popwindowwidth = getWidth();

			int height2 = parent.getHeight();
			// x centres the popup: a display 1080 wide and a popup 588 wide give (1080 - 588) / 2
			// = 246. y puts the popup's bottom at the anchor's vertical middle: an anchor at top
			// 1000 with height 100 gives 1000 - 834 + 50 = 216.
			showAtLocation(parent, Gravity.NO_GRAVITY,
					(Displaywidth - popwindowwidth) / 2, location[1]
							- getHeight() + height2 / 2);

			this.update();
		} else {
			this.dismiss();
		}
	}

	/**
	 * Runs the registration GET off the main thread and reports the outcome on the main thread,
	 * through dialogs and toasts that use the outer popup's context.
	 */
	class RegisterDeviceHttpGet extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onCancelled(Object result) {

		}

		@Override
		protected void onPreExecute() {

			Toast.makeText(context, "正在注册中..", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Unlike GetInfos, any non-200 status falls through to null here, so it is reported as
			// a network error.
			HttpGet httpRequest = new HttpGet(params[0].toString());

			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String strResult = EntityUtils.toString(httpResponse
							.getEntity());

					return strResult;

				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Object result) {
			super.onPostExecute(result);

			if (result != null) {
				JSONTokener jsonParser = new JSONTokener(result.toString());
				try {
					JSONObject js = (JSONObject) jsonParser.nextValue();
					System.out.println(js.toString());
					if (js.getString("success").equals("true")) {

						// 刷新界面
						new SweetAlertDialog(context,
								SweetAlertDialog.SUCCESS_TYPE)
								.setTitleText("添加成功!")
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sweetAlertDialog) {

												// The device list is refreshed only when the user
												// confirms this dialog, not at the moment
												// registration succeeds.
												sweetAlertDialog.dismiss();

												((HomeActivity) context)
														.initDevices();
											}
										}).show();
					} else {
						String msg = js.getString("message");
						// Messages are matched by substring, and 不存在 is checked before 重复, so a
						// message containing both shows the serial-not-found error; any other
						// message is shown as received.
						if (msg.contains("不存在"))// 设备不存在
							new SweetAlertDialog(context,
									SweetAlertDialog.ERROR_TYPE).setTitleText(
									"设备序列号不存在").show();
						else
						if (msg.contains("重复")) {
							new SweetAlertDialog(context,
									SweetAlertDialog.ERROR_TYPE).setTitleText(
									"设备已添加,不能重复").show();
						} else {
							new SweetAlertDialog(context,
									SweetAlertDialog.ERROR_TYPE).setTitleText(
									js.getString("message")).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(context, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
				return;

			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {

			super.onProgressUpdate(values);
		}

	}

}
