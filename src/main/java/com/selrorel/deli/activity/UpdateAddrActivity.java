/*
 * Edits the user's address: the screen opens filled with the address passed in the intent, and
 * saving sends every profile field in one setUserInfo GET request through SaveHttpGet. The other
 * fields come from values stored in shared preferences, with an empty string for any that are
 * missing. On a JSON reply whose success flag is "true", the new address is stored locally,
 * RESULT_OK is set for the caller and the activity finishes; any other outcome keeps the screen
 * open and shows an error dialog.
 */
package com.selrorel.deli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selrorel.deli.R;
import com.zendavo.deli.utils.Constance;
import com.zendavo.deli.utils.HttpUri;
import com.zendavo.deli.utils.SharedPreferencesUtils;
import com.zendavo.deli.utils.SystemBarUtils;
import com.zendavo.deli.utils.TimeUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateAddrActivity extends Activity implements View.OnClickListener {
    /**
     * Set to this in onCreate; the async task's callbacks use it to show dialogs and store
     * preferences.
     */
    private UpdateAddrActivity context;
    private EditText et_addr;
    private String addr;
    private String Usercode;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_addr);
        context = this;
        // The caller must supply the "addr" extra, because initView calls length() on it and a
        // null value would throw.
        addr = getIntent().getStringExtra("addr");
        // Read once here; if no user code is stored it stays null and is concatenated into the URL
        // as the text "null".
        Usercode = SharedPreferencesUtils.getString(context, Constance.USERCODE, null);
        SystemBarUtils.initSystemBar(context, R.color.bu);
        initView();
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView tv_save = (TextView) findViewById(R.id.tv_save);
        et_addr = (EditText) findViewById(R.id.et_addr);
        et_addr.setText(addr);
        // Puts the cursor after the last character so typing continues the existing address.
        et_addr.setSelection(addr.length());
        back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_save:
                String addr = et_addr.getText().toString().trim();
                // trim() never returns null, so the length test decides: a blank or
                // whitespace-only entry shows an error dialog and sends nothing.
                if (addr != null && addr.length() > 0) {
                    // The request carries the whole profile, so the stored nickname, signature and
                    // sex are sent again unchanged; each missing value becomes an empty string
                    // instead of the text "null".
                    String nickname = SharedPreferencesUtils.getString(context, Constance.USERNAME, null);
                    if (nickname == null) {
                        nickname = "";
                    }
                    String sign = SharedPreferencesUtils.getString(context, Constance.USERSIGN, null);
                    if (sign == null) {
                        sign = "";
                    }
                    String sex = SharedPreferencesUtils.getString(context, Constance.USERSEX, null);
                    if (sex == null) {
                        sex = "";
                    }
                    // Each value is URL-encoded so spaces and separators survive the query string,
                    // for example "a b&c" becomes "a+b%26c"; the user code is appended as it is.
                    new SaveHttpGet().execute(HttpUri.Uri + "/setUserInfo.action?userCode=" + Usercode + "&userName=" + encode(nickname) + "&userAddr=" + encode(addr) + "&sign=" + encode(sign) + "&sex=" + encode(sex));
                } else
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("地址不能为空").show();
                break;
        }
    }

    // URL-encodes a query parameter value
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * params[0] must be the full request URL; onPostExecute runs on the UI thread, where it reads
     * the edit field and finishes the activity.
     */
    private class SaveHttpGet extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            String strResult = null;
            HttpGet httpRequest = new HttpGet(params[0].toString());
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TimeUtils.CONNECTION_TIMEOUT);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TimeUtils.SO_TIMEOUT);
            try {
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                // A non-200 status leaves strResult null, the same as an I/O failure, so both lead
                // to the network-error dialog.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONTokener jsonParser = new JSONTokener(result.toString());
                    // A reply that is not a JSON object makes this cast throw ClassCastException,
                    // which the outer catch turns into the network-error dialog.
                    JSONObject js = (JSONObject) jsonParser.nextValue();
                    System.out.println(js.toString());
                    if (js.getString("success").equals("true")) {
                        // Reads the field again instead of reusing the trimmed value that was
                        // sent, so the stored address is the text as it is currently shown.
                        String addr = et_addr.getText().toString();
                        SharedPreferencesUtils.saveString(context, Constance.USERADDR, addr);
                        Intent resultIntent = new Intent();
                        // The intent carries no data; the caller learns of the change only through
                        // RESULT_OK and the preference just written.
                        context.setResult(RESULT_OK, resultIntent);
                        finish();
                    } else {
                        if (context != null) {
                            try {
                                // Shows the server's message; if that key is missing, the
                                // JSONException is caught just below and only logged, so no dialog
                                // appears.
                                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(js.getString("message")).show();
                            } catch (JSONException e) {
                                Log.e(UpdateAddrActivity.class.getSimpleName(), "内存泄漏");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (context != null) {
                        try {
                            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("网络异常").show();
                        } catch (Exception e1) {
                            Log.e(UpdateAddrActivity.class.getSimpleName(), "内存泄漏");
                        }
                    }
                }
            } else {
                if (context != null) {
                    try {
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("网络异常").show();
                    } catch (Exception e) {
                        Log.e(UpdateAddrActivity.class.getSimpleName(), "内存泄漏");
                    }
                }
            }
        }
    }

}
