/*
 * Fetches the signed-in user's profile from the server and caches it locally. getUserData reads
 * the saved user code, keeps the given Context in a static field and starts a GetInfos task on a
 * URL built from HttpUri.Uri. The task downloads the body off the main thread, then on the main
 * thread parses it as JSON. On success it writes name, code, address, signature and sex back to
 * shared preferences; otherwise it shows the server's message as a toast. Each call overwrites the
 * static Context, so any task still running uses the latest caller's Context.
 */
package com.zendavo.deli.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetUserData {

	/** 通过用户网络获取用户信息 **/

	private static String usercode;
	private static Context context;

	public static void getUserData(Context mcontext) {

		context = mcontext;

		usercode = SharedPreferencesUtils.getString(mcontext, Constance.USERCODE, null);

		new GetInfos().execute(HttpUri.Uri + "/getUserInfo.action"
				+ "?userCode=" + usercode);

	}

	/**
	 * Returns the response body on HTTP 200, a fixed error string on any other status, and null
	 * when the request throws.
	 */
	static class GetInfos extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			/* 组拼获取用户数据连接 */
			HttpGet httpRequest = new HttpGet(params[0].toString());

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					return strResult;
				} else
					return "请求出错";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// 网络异常时没有返回数据
			if (result == null) {
				return;
			}

			JSONTokener jsonParser = new JSONTokener(result.toString());

			try {
				// The non-200 error string is not a JSON object, so this cast throws and the catch
				// below only prints the stack trace, with no toast.
				JSONObject js = (JSONObject) jsonParser.nextValue();

				System.out.println(js.toString());

				// Compared as a string, so a success field holding the JSON boolean true also
				// passes, because getString turns it into "true".
				if (js.getString("success").equals("true")) {

					JSONObject object = js.getJSONObject("data");

					String userName = (String) object.get("userName");
					String userCode = (String) object.get("userCode");
					String userAddr = (String) object.get("userAddr");
					String sex = (String) object.get("sex");
					String sign = (String) object.get("sign");

					SharedPreferencesUtils.saveString(context, Constance.USERNAME,
							userName);
					SharedPreferencesUtils.saveString(context, Constance.USERCODE,
							userCode);
					SharedPreferencesUtils.saveString(context, Constance.USERADDR,
							userAddr);
					SharedPreferencesUtils.saveString(context, Constance.USERSIGN, sign);
					SharedPreferencesUtils.saveString(context, Constance.USERSEX, sex);

				} else {

					Toast.makeText(context, js.getString("message"),
							Toast.LENGTH_SHORT).show();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
