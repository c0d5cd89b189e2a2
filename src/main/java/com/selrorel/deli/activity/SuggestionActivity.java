/*
 * Lets the user type feedback and submit it with an HTTP GET to the addAdvice action, showing a
 * progress dialog while the request runs. A click on the submit button builds the URL and starts
 * suggestionHttpGet, whose onPreExecute calls progress() to show the dialog and start an
 * eight-second CountDownTimer. The request ends in success() or failed(), and so does the timer if
 * it runs out first; both methods cancel the timer and set it to null. That shared timer field
 * lets the two paths agree: onPostExecute returns early when it finds it null, so only the first
 * outcome is reported.
 */
package com.selrorel.deli.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selrorel.deli.R;
import com.zendavo.deli.utils.Constance;
import com.zendavo.deli.utils.HttpUri;
import com.zendavo.deli.utils.SharedPreferencesUtils;
import com.zendavo.deli.utils.SystemBarUtils;
import com.zendavo.deli.utils.TimeUtils;
import com.zendavo.deli.view.ErrorDialog;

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
import org.json.JSONObject;
import org.json.JSONTokener;

public class SuggestionActivity extends Activity implements View.OnClickListener {
    /**
     * Set to this in onCreate so the anonymous listeners and the AsyncTask can reach the activity
     * without qualifying it.
     */
    private SuggestionActivity context;
    private EditText et_suggestion;
    private SweetAlertDialog pDialog;
    private ErrorDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects a window feature request once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_suggestion);
        context = this;
        SystemBarUtils.initSystemBar(context, R.color.bu);
        initView();
    }

    private void initView() {
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        et_suggestion = (EditText) findViewById(R.id.et_suggestion);
        Button bt_suggest = (Button) findViewById(R.id.bt_suggest);
        bt_suggest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_suggest: {
                // Null when no user code is stored, in which case string concatenation puts the
                // text "null" into the URL; the code is appended without encoding.
                String usercode = SharedPreferencesUtils.getString(context, Constance.USERCODE, null);
                String msg = et_suggestion.getText().toString().trim();
                // The input is trimmed first, so whitespace-only text counts as empty and shows an
                // error dialog instead of sending anything.
                if (msg.length() > 0) {
                    // Only the message is URL-encoded; for example "a b&c" becomes "a+b%26c", so
                    // an ampersand in the text cannot start a new query parameter.
                    new suggestionHttpGet().execute(HttpUri.Uri + "/addAdvice.action?userCode=" + usercode + "&msg=" + encode(msg));
                } else {
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("反馈内容不能为空").show();
                }
            }

            break;
        }
    }

    // URL-encodes a query parameter value
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw value is not
            // expected to run.
            return value;
        }
    }

    /**
     * Non-null only while a request is in flight and its outcome is unreported; success() and
     * failed() null it, and onPostExecute treats null as already reported.
     */
    private CountDownTimer timer;

    private void progress() {
        // Kept in pDialog because success() later turns this same dialog into a success dialog
        // instead of opening a new one, and failed() dismisses it.
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE).setTitleText("意见反馈中...");
        pDialog.show();
        // Resets the tick counter so each submission starts again at the first bar colour.
        i = 0;
        // Runs for 8000 ms with a tick about every 800 ms; if it finishes before the request
        // returns, onFinish reports a timeout failure.
        timer = new CountDownTimer(8 * 1000, 800) {
            @Override
            public void onTick(long millisUntilFinished) {
                i++;
                // The colour changes every six ticks: ticks 1 to 5 give i/6 = 0, ticks 6 to 11
                // give 1, and so on.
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
                    default:
                        break;
                }
            }

            @Override
            public void onFinish() {
                // Marks the count as ended; failed() then cancels and clears the timer, so a late
                // onPostExecute sees null and returns without showing a second dialog.
                i = -1;
                failed("失败");
            }
        };
        timer.start();
    }

    /**
     * Tick counter shared by progress() and the timer callbacks.
     */
    int i;

    /**
     * Clears the timer first so neither onFinish nor onPostExecute reports again, then replaces
     * the progress dialog with an ErrorDialog carrying the given title and one button that
     * dismisses it. Any exception while building or showing it is only logged.
     */
    void failed(String title) {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        // Relies on progress() having run already, since pDialog is assigned only there.
        pDialog.dismiss();
        if (context != null) {
            try {
                builder = new ErrorDialog.Builder(context);
                builder.setTitle(title);
                builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } catch (Exception e1) {
                Log.e(SuggestionActivity.class.getSimpleName(), "内存泄漏");
            }
        }
    }

    /**
     * Also clears the timer, then reuses the open progress dialog: changeAlertType switches it to
     * the success style, and its confirm button closes the activity.
     */
    void success() {
        if (null != timer) {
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
        pDialog.setTitleText("提交成功");
        pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    }

    /**
     * params[0] must be the full request URL built in onClick; the background result reaches
     * onPostExecute on the UI thread.
     */
    class suggestionHttpGet extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            HttpGet httpRequest = new HttpGet(params[0].toString());
            try {
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TimeUtils.CONNECTION_TIMEOUT);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TimeUtils.SO_TIMEOUT);
                HttpResponse httpResponse = httpClient
                        .execute(httpRequest);
                // Only a 200 response returns its body; any other status returns fixed non-JSON
                // text, which parsing or the JSONObject cast in onPostExecute rejects, so it ends
                // in the generic submission-failure dialog.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    return strResult;
                } else {
                    return "请求出错";
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after a protocol or I/O exception; null makes onPostExecute show the
            // no-network dialog.
            return null;
        }

        @Override
        protected void onCancelled(Object result) {
        }

        @Override
        protected void onPreExecute() {
            progress();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // 已超时, 结果已报过
            if (timer == null) {
                return;
            }
            if (result != null) {
                try {
                    JSONTokener jsonParser = new JSONTokener(result.toString());
                    // nextValue returns whatever JSON value the text starts with; a value that is
                    // not an object throws ClassCastException here, which the catch below handles.
                    JSONObject js = (JSONObject) jsonParser.nextValue();
                    System.out.println(js.toString());
                    // The flag is compared as a string, so a JSON boolean true also matches
                    // because getString converts it; a missing key throws JSONException into the
                    // catch.
                    if (js.getString("success").equals("true")) {
                        success();
                    } else {
                        String msg = js.getString("message");
                        failed(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed("提交失败");
                }

            } else {
                failed("没有网络了");
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }
    }

}
