/*
 * Submits a repair request for one safe. The device code comes from the DEVICE_CODE extra, the
 * user code from preferences and the message from the text box. RepairHttpGet shows a progress
 * dialog in onPreExecute and sends a GET to addRepair.action in the background. Back on the main
 * thread, it either turns that same dialog into a success alert whose confirm button closes the
 * activity, or calls failed, which dismisses it and shows an ErrorDialog. The task and failed
 * share pDialog, so failed depends on onPreExecute having created it.
 */
package com.selrorel.deli.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selrorel.deli.R;
import com.zendavo.deli.utils.Constance;
import com.zendavo.deli.utils.HttpUri;
import com.zendavo.deli.utils.SharedPreferencesUtils;
import com.zendavo.deli.utils.SystemBarUtils;
import com.zendavo.deli.utils.TimeUtils;
import com.zendavo.deli.view.ErrorDialog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 申请维修
 */
public class RepairActivity extends Activity implements View.OnClickListener {
    private RepairActivity context;
    private EditText et_repair;
    private String DeviceCode;
    /**
     * Each task's onPreExecute creates a new dialog here, replacing the previous one.
     */
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_repair);
        context = this;
        DeviceCode = getIntent().getStringExtra("DEVICE_CODE");
        SystemBarUtils.initSystemBar(context, R.color.bu);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.bt_repair).setOnClickListener(this);
        et_repair = (EditText) findViewById(R.id.et_repair);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_repair:
                String usercode = SharedPreferencesUtils.getString(context, Constance.USERCODE, null);
                // The message is trimmed here and URL-encoded below, so spaces, & and non-ASCII
                // text arrive as a single query value; an empty message is still sent.
                String msg = et_repair.getText().toString().trim();
                new RepairHttpGet().execute(HttpUri.Uri + "/addRepair.action?userCode=" + usercode + "&deviceCode=" + DeviceCode + "&msg=" + Uri.encode(msg));
                break;
        }
    }

    /**
     * Dismisses the progress dialog first, so the error dialog is the only one left showing. Its
     * single button only dismisses, which keeps the activity open so the user can submit again.
     */
    void failed(String title) {
        pDialog.dismiss();
        ErrorDialog.Builder builder = new ErrorDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    class RepairHttpGet extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
            // for the whole request.
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE).setTitleText("提交中...");
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            HttpGet httpRequest = new HttpGet(params[0].toString());
            try {
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TimeUtils.CONNECTION_TIMEOUT);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TimeUtils.SO_TIMEOUT);
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // null covers both a non-200 status and any I/O failure; onPostExecute shows the
            // no-network dialog for it.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result == null) {
                failed("没有网络了");
                return;
            }
            try {
                JSONObject js = (JSONObject) new JSONTokener(result.toString()).nextValue();
                System.out.println(js.toString());
                if (js.getString("success").equals("true")) {
                    // Reuses the progress dialog instead of opening a new one: the title, confirm
                    // text and listener are set first, then changeAlertType switches it to the
                    // success style.
                    pDialog.setTitleText("提交成功");
                    pDialog.setConfirmText("OK");
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The repair screen closes only when the user confirms the success
                            // alert.
                            context.finish();
                        }
                    });
                    pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                } else {
                    failed(js.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed("提交失败");
            }
        }
    }
}
