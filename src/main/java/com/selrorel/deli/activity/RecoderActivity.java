/*
 * Fetches one safe's records from the server and lists them: alarm records when the "index" extra
 * is 0, tip records otherwise. onCreate builds a GET URL from the stored user code, the DEVICEID
 * extra and the index as the type, and passes it to RecordTask. RecordTask downloads the body off
 * the main thread and parses it on the main thread into a two-column list. A network failure or a
 * non-200 status becomes a null result and a toast. A "success" value other than "true" shows the
 * server's message. An empty data array shows an empty-state text.
 */
package com.selrorel.deli.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selrorel.deli.R;
import com.zendavo.deli.netUtils.Util;
import com.zendavo.deli.utils.Constance;
import com.zendavo.deli.utils.HttpUri;
import com.zendavo.deli.utils.SharedPreferencesUtils;
import com.zendavo.deli.utils.SystemBarUtils;
import com.zendavo.deli.utils.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 保险箱的记录: index 0 报警记录, 1 提示记录
 */
public class RecoderActivity extends Activity {
    private RecoderActivity context;
    private ListView lv_record;
    private TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recoder);
        context = this;
        SystemBarUtils.initSystemBar(context, R.color.bu);
        String DeviceID = getIntent().getStringExtra("DEVICEID");
        // With no "index" extra the default 0 applies, so the screen shows alarm records.
        int index = getIntent().getIntExtra("index", 0);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("NikeName") + (index == 0 ? "报警记录" : "提示记录"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        lv_record = (ListView) findViewById(R.id.lv_record);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        String usercode = SharedPreferencesUtils.getString(context, Constance.USERCODE, null);
        // This full URL reaches the task as params[0]; the type parameter is the same 0/1 index
        // that chose the title.
        new RecordTask().execute(HttpUri.Uri + "/findRecord.action?userCode=" + usercode + "&deviceCode=" + DeviceID + "&type=" + index);
    }

    /**
     * doInBackground returns the body string or null. onPostExecute runs on the UI thread, which
     * is why all view updates live there.
     */
    class RecordTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            HttpGet httpRequest = new HttpGet(params[0].toString());
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // Both timeouts come from TimeUtils. A timeout surfaces as an IOException and so
                // ends as a null result.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TimeUtils.CONNECTION_TIMEOUT);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TimeUtils.SO_TIMEOUT);
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                // A status other than 200 falls through to return null, just like a network error,
                // so the user sees the same network toast.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return EntityUtils.toString(httpResponse.getEntity());
                }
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
            if (result == null) {
                Toast.makeText(context, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // nextValue is cast to JSONObject. A body that is an array or plain text throws;
                // the catch below only prints it, and the list stays unchanged.
                JSONObject js = (JSONObject) new JSONTokener(result.toString()).nextValue();
                System.out.println(js.toString());
                // success is read as a string and compared with "true"; getString turns a JSON
                // boolean true into "true" as well.
                if (js.getString("success").equals("true")) {
                    JSONArray array = js.getJSONArray("data");
                    ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject record = array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // The record's time is passed through Util.HexStringToTimeString before
                        // display, while content is shown as received.
                        map.put("time", Util.HexStringToTimeString(record.getString("time")));
                        map.put("content", record.getString("content"));
                        records.add(map);
                    }
                    // The adapter is still set on an empty list, so tv_empty is the only visible
                    // sign that nothing came back.
                    if (records.isEmpty()) {
                        tv_empty.setText("暂无记录");
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                    // The keys "time" and "content" map in order to tv_time and tv_content in
                    // item_record.
                    lv_record.setAdapter(new SimpleAdapter(context, records, R.layout.item_record,
                            new String[]{"time", "content"}, new int[]{R.id.tv_time, R.id.tv_content}));
                } else {
                    Toast.makeText(context, js.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
