/*
 * Runs the detail screen for one safe inside a DetailActivity host. It shows temperature,
 * humidity, battery, online and lock state, and two 24-hour charts, with the chart and sensor data
 * fetched by HTTP GET. Lock, unlock, alarm-cancel and temporary-authorization commands go to the
 * device over UDP through SockUtils and UdpSocket. Each command runs on its own Thread and reports
 * back by posting integer codes to the handler, which alone touches views, the host's flag and
 * state, and the progress dialog. A user action first runs a status check; its handler code opens
 * a password dialog, confirming calls progress() and then the command thread, and the result ends
 * in success() or failed(). The state field (1 locked, 2 unlocked) is shared by those threads, the
 * handler codes and the dialogs.
 */
package com.selrorel.deli.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.mikephil.charting.charts.BarLineChartBase.BorderPosition;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.Legend.LegendForm;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.XLabels.XLabelPosition;
import com.github.mikephil.charting.utils.YLabels;
import com.selrorel.deli.R;
import com.selrorel.deli.activity.DetailActivity;
import com.selrorel.deli.activity.RecoderActivity;
import com.zendavo.deli.domain.DeviceInfo;
import com.zendavo.deli.netUtils.SockUtils;
import com.zendavo.deli.netUtils.UdpSocket;
import com.zendavo.deli.utils.Constance;
import com.zendavo.deli.utils.HttpUri;
import com.zendavo.deli.utils.Progress;
import com.zendavo.deli.utils.SharedPreferencesUtils;
import com.zendavo.deli.utils.TimeUtils;
import com.zendavo.deli.view.CustomKeyboard;
import com.zendavo.deli.view.CustomViewPager;
import com.zendavo.deli.view.ErrorDialog;
import com.zendavo.deli.view.SelrorelDialog;
import com.zendavo.deli.view.SelrorelDialog.Builder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements the click, chart-gesture and chart-selection listener interfaces itself, so every
 * view and both charts route their events into this one fragment.
 */
@SuppressLint("ResourceAsColor")
public class DetailFragment extends Fragment implements OnClickListener, OnChartGestureListener, OnChartValueSelectedListener {
    /**
     * Host activity taken in onCreateView; it is cast to DetailActivity in several places, so the
     * fragment only works inside that activity.
     */
    private FragmentActivity context;
    private View view;

    private LinearLayout ll_hum;
    private ImageView iv_lock;
    private TextView tv_status, tv_alarm_record;
    private ImageButton iv_alarm, iv_safe;
    private TextView tv_code;
    private TextView tv_temp, tv_humidity, tv_wifi;
    private Button bt_lssq;
    private CheckBox tv_line, tv_noline;
    private LinearLayout ll_temp;
    /**
     * Chart pager; it is looked up again in initViewpager each time chart data arrives.
     */
    private CustomViewPager viewpager;
    private WindowManager windowManager;
    private Display display;
    private WindowManager.LayoutParams lp;
    /**
     * Builder of the most recent password dialog; the dialogs' confirm handlers read the typed
     * password from this builder's content view.
     */
    private SelrorelDialog.Builder d;
    /**
     * Dialog built from d, kept so its window width can be widened after show().
     */
    private SelrorelDialog d2;
    private EditText input;
    /**
     * Device fields copied from DetailActivity.getDevice() in onCreateView; DeviceID is trimmed
     * and goes into every HTTP query and UDP command.
     */
    private String NikeName;
    private String DeviceID;
    private String Humidity, Temp, Electric, Status;
    /**
     * Saved user code from SharedPreferences; it is passed with DeviceID in each HTTP query
     * string.
     */
    private String userCode;
    private PopupWindow popupWindow;
    /**
     * Tick counter for the progress dialog's colour cycle; progress() resets it to 0 and onFinish
     * sets it to -1.
     */
    int i;
    /**
     * Timeout countdown started by progress(); success() and failed() cancel and null it so the
     * timeout message cannot follow a real result.
     */
    private CountDownTimer timer;
    /**
     * Progress dialog shared by progress(), success() and failed(); success() changes its type in
     * place, failed() dismisses it.
     */
    private SweetAlertDialog pDialog;
    /**
     * errbuilder serves the offline and "locked, unlock first" dialogs, builder serves failed().
     */
    private ErrorDialog.Builder errbuilder, builder;
    /**
     * Points at whichever chart initLine or initHumidityLine built last; setData and
     * setHumidityData write into it, so they must run right after it is assigned.
     */
    private LineChart mChart;
    /**
     * Current hour from the server, set in TempTask; it fixes both the slot each reading lands in
     * and the x-axis labels.
     */
    private int now;
    /**
     * Periodic status polling timer; startTimer creates it and stopTimer cancels it and sets it
     * back to null.
     */
    private Timer dTimer;
    private TimerTask task;
    private KeyboardView keyboardview;
    private CustomKeyboard mCustomKeyboard;
    /**
     * Handler message codes. LOCK and NO_LOCK redraw the lock state, the *_SUCCESS and *_FAIL
     * codes close a progress dialog opened by progress(), and SUCCESS_MIMA also carries the
     * generated code in msg.obj.
     */
    private static final int LOCK = 4;
    private static final int NO_LOCK = 3;
    private static final int CANCLE_SUCESS = 7;
    private static final int CANCLE_FAIL = 8;
    private static final int LOCK_SUCCESS = 5;
    private static final int LOCK_FAIL = 6;
    private static final int ERROR_MIMA = 17;
    private static final int SUCCESS_MIMA = 16;
    private static final int UNLOCK_SUCCESS = 18;
    private static final int UNLOCK_FAIL = 19;
    /**
     * Lock state as the code tracks it: 1 means locked, 2 means unlocked, matching the setState
     * values the handler passes to the host. It starts at 2. Background threads write it from
     * device replies, and it picks SwitchStatus's command byte, the lock dialog's title and
     * whether temporary authorization is offered.
     */
    private int state = 2;
    /**
     * Set true on code 1111 and false on 2222.
     */
    private boolean Online = false;
    /**
     * Raised by one each time a status pre-check's first probe fails and reset to 0 when a status
     * reply matches. It picks the wording of the 3333 dialog.
     */
    private int ErrCount = 0;// 获取设备信息错误次数

    /**
     * Handler on the looper of the thread that created the fragment. The worker threads post codes
     * here rather than touching views themselves, so every widget and dialog change below happens
     * on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Unlocked: the host gets flag true and state 2, and the status text and both
                // icons switch to the unlocked images.
                case NO_LOCK:
                    if (getActivity() != null) {
                        ((DetailActivity) getActivity()).setFLAG(true);
                        ((DetailActivity) getActivity()).setState(2);
                    }
                    tv_status.setText("保险箱已解锁");
                    iv_lock.setBackgroundResource(R.drawable.unlock1);
                    iv_safe.setBackgroundResource(R.drawable.safe_on);
                    break;
                // Locked: the host gets flag false and state 1, and the icons switch to the locked
                // images.
                case LOCK:
                    tv_status.setText("保险箱已锁定");
                    if (getActivity() != null) {
                        ((DetailActivity) getActivity()).setFLAG(false);
                        ((DetailActivity) getActivity()).setState(1);
                    }
                    iv_safe.setBackgroundResource(R.drawable.safe_off);
                    iv_lock.setBackgroundResource(R.drawable.unlock);
                    break;
                // Result codes from cancleAlarm, SwitchStatus and Mima. Each goes to success() or
                // failed(), both of which need pDialog, so progress() has to run before the
                // command thread starts.
                case CANCLE_SUCESS:
                    success("解除完毕");
                    break;
                case CANCLE_FAIL:
                    failed("解除失败");
                    break;
                case LOCK_SUCCESS:
                    success("锁定保险箱成功");
                    break;
                case LOCK_FAIL:
                    failed("锁定保险箱失败");
                    break;
                case UNLOCK_SUCCESS:
                    success("解锁保险箱成功");
                    break;
                case UNLOCK_FAIL:
                    failed("解锁保险箱失败");
                    break;
                case ERROR_MIMA:
                    failed("临时授权失败");
                    break;
                // The worker thread puts the generated eight-digit code in msg.obj. It is shown in
                // the LCD font on tv_code, and the success text tells the user it lasts two
                // minutes.
                case SUCCESS_MIMA:
                    String mima = (String) msg.obj;
                    tv_code.setText(mima);
                    success("临时授权成功,2分钟内有效");
                    break;
                // Sent when a reachability probe succeeds; it marks the device online and sets the
                // host flag to true.
                case 1111:
                    Online = true;
                    tv_wifi.setText("已经连接");
                    ((DetailActivity) context).setFLAG(true);
                    break;
                // Sent only by initSeriesNum, after both of its probes fail.
                case 2222:
                    Online = false;
                    tv_wifi.setText("已经离线");
                    ((DetailActivity) context).setFLAG(false);
                    break;
                // Failure of a status pre-check (UnLockOrLock, bt_lssq, rl_unalarm). It closes the
                // Progress spinner, marks the device offline and shows a dialog.
                case 3333:
                    Progress.dismiss();
                    tv_wifi.setText("已经离线");
                    ((DetailActivity) context).setFLAG(false);
                    String err;
                    // Below three failures the dialog tells the user to touch the wake icon.
                    // Example: a third pre-check whose probe fails makes ErrCount 3, so the text
                    // switches to the network error message.
                    if (ErrCount < 3) {
                        err = "保险箱离线,请触摸面板上的唤醒图标(大概需要10s)";
                    } else {
                        err = "网络异常";
                    }
                    // Building the dialog can throw, for instance after the host window has gone;
                    // the exception is logged instead of crashing the handler.
                    try {
                        errbuilder = new ErrorDialog.Builder(context);
                        errbuilder.setTitle(err);
                        errbuilder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        errbuilder.create().show();
                    } catch (Exception e) {
                        Log.e("DETAIL", "924行内存溢出");
                    }
                    break;
                // Pre-check passed for temporary authorization: the spinner is closed and Lssq
                // opens the password dialog, or the "locked" notice when state is 1.
                case 4444:
                    Progress.dismiss();
                    tv_wifi.setText("已经连接");
                    ((DetailActivity) context).setFLAG(true);
                    Lssq();
                    break;
                // Pre-check passed for lock or unlock: suoding opens a dialog whose title follows
                // the state the check just read.
                case 5555:
                    Progress.dismiss();
                    tv_wifi.setText("已经连接");
                    ((DetailActivity) context).setFLAG(true);
                    suoding();
                    break;
                // Pre-check passed for alarm cancel: UnAlarm opens the password dialog.
                case 6666:
                    Progress.dismiss();
                    tv_wifi.setText("已经连接");
                    ((DetailActivity) context).setFLAG(true);
                    UnAlarm();
                    break;
            }
        }
    };

    /**
     * Inflates the layout, copies the device fields from the host and starts the chart request.
     * initTEMPData runs before initView, but TempTask.onPostExecute is posted to the main thread
     * and so runs after this method returns, when ll_hum and the other views are already bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_detail, null);
        context = getActivity();
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The host must be a DetailActivity; a different host makes this cast throw.
        DeviceInfo device = ((DetailActivity) context).getDevice();
        NikeName = device.getDeviceNikeName();
        // Trimmed once here so every URL and UDP command built later uses the same ID.
        DeviceID = device.getDeviceID().trim();
        Humidity = device.getHumidity();
        Temp = device.getTemperature();
        Electric = device.getElectric();
        Status = device.getStatusname();
        // Null when no code has been saved; it is still appended to the query strings.
        userCode = SharedPreferencesUtils.getString(context, Constance.USERCODE, null);
        initTEMPData();
        initView(view);
        return view;
    }

    /**
     * Polls the device status through initSeriesNum, first after one second and then every ten
     * seconds. Existing timer and task objects are reused if present.
     */
    private void startTimer() {
        if (dTimer == null) {
            dTimer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    initSeriesNum();
                }
            };
        }
        // A cancelled Timer or TimerTask cannot be scheduled again, which is why stopTimer sets
        // both fields to null so the next start builds new ones.
        dTimer.schedule(task, 1000, 10000);
    }

    /**
     * Cancels the polling timer and task and sets both to null; onDestroyView calls it.
     */
    protected void stopTimer() {
        if (dTimer != null) {
            dTimer.cancel();
            dTimer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * On every resume, queries the lock state over UDP and refreshes online state, humidity,
     * temperature and the alarm count over HTTP.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkLine();

        // The response updates the online checkboxes, the sensor texts and the colour of the
        // alarm-record label.
        new ElectricTask().execute(HttpUri.Uri + "/findDeviceElectric.action?userCode=" + userCode + "&deviceCode=" + DeviceID);
    }

    /**
     * Runs one status query through initSeriesNum.
     */
    private void checkLine() {
        initSeriesNum();
    }

    /**
     * HTTP GET to the given URL on a background thread. The result is the body on status 200, the
     * text "请求出错" on any other status, or null when the request throws.
     */
    class ElectricTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            HttpGet httpRequest = new HttpGet(params[0].toString());
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // Connect and read timeouts come from TimeUtils, so an unreachable server ends
                // with an IOException and a null result.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TimeUtils.CONNECTION_TIMEOUT);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TimeUtils.SO_TIMEOUT);
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                // A non-200 status returns plain text, not JSON; in onPostExecute the cast to
                // JSONObject then throws and the catch only logs it.
                if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    return strResult;
                } else {
                    return "请求出错";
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
            try {
                if (result != null) {
                    JSONTokener jsonParser = new JSONTokener(result.toString());
                    // nextValue gives a String, not a JSONObject, for non-JSON text, so this cast
                    // is where a non-200 body fails.
                    JSONObject js = (JSONObject) jsonParser.nextValue();
                    System.out.println("ElectricTask" + js.toString());
                    if (js.getString("success").equals("true")) {
                        JSONObject object = js.getJSONObject("data");
                        String humidity = object.getString("humidity");
                        String reportNum = object.getString("reportNum");
                        String temperature = object.getString("temperature");
                        String work = object.getString("work"); //0在线 1离线
                        // The two checkboxes act as a pair. "0" checks the online box, and any
                        // other value, including an empty one, checks the offline box.
                        if ("0".equals(work)) {
                            tv_line.setChecked(true);
                            tv_noline.setChecked(false);
                        } else {
                            tv_noline.setChecked(true);
                            tv_line.setChecked(false);
                        }

                        tv_humidity.setText(humidity + "%");
                        tv_temp.setText(temperature + "℃");
                        // reportNum must parse as an integer; a non-zero count colours the
                        // alarm-record label red, and 0 restores the normal text colour. A
                        // non-numeric count throws into the catch.
                        if (Integer.parseInt(reportNum) != 0) {
                            tv_alarm_record.setTextColor(context.getResources().getColor(R.color.red));
                        } else {
                            tv_alarm_record.setTextColor(context.getResources().getColor(R.color.new_text));
                        }
                    } else {
                        // When success is not "true", the server's message field is shown as a
                        // toast.
                        Toast.makeText(context, js.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Errors here only log; nothing is shown to the user.
                e.printStackTrace();
                Log.e(DetailFragment.class.getSimpleName(), "内存泄漏");
            }
        }
    }

    /**
     * Fetches 24 hourly temperature and humidity readings and turns them into the two chart
     * series. It uses the same request code as ElectricTask.
     */
    class TempTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            HttpGet httpRequest = new HttpGet(params[0].toString());
            try {
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TimeUtils.CONNECTION_TIMEOUT);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TimeUtils.SO_TIMEOUT);
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    return strResult;
                } else {
                    return "请求出错";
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
            // Parses {success, data:{nowtime, curves:{hour:{temperature, humidity}}}}. Hour keys,
            // nowtime and readings must all be integer strings; a parse error, a non-JSON body or
            // an out-of-range slot lands in the catch and shows the "请求出错" toast.
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONTokener jsonParser = new JSONTokener(result.toString());
                    JSONObject js = (JSONObject) jsonParser.nextValue();
                    System.out.println(js.toString());
                    if (js.getString("success").equals("true")) {
                        JSONObject object = js.getJSONObject("data");
                        String nowtime = object.getString("nowtime");
                        // Stored in a field so setData and setHumidityData can later build x-axis
                        // labels that match the slot mapping below.
                        now = Integer.parseInt(nowtime);
                        System.out.println(nowtime);

                        JSONObject curves = object.getJSONObject("curves");
                        Iterator<String> keys = curves.keys();
                        // Both series start as 24 zero entries, one per slot, so an hour the
                        // server leaves out is drawn as 0.
                        yVals = new ArrayList<Entry>();
                        hyVals = new ArrayList<Entry>();
                        for (int i = 0; i < 24; i++) {
                            yVals.add(i, new Entry(0.000f, i));
                        }
                        for (int i = 0; i < 24; i++) {
                            hyVals.add(i, new Entry(0.000f, i));
                        }
                        String key;
                        int time ;
                        int temperatureValue;
                        int humidityValue ;
                        // Each hour key is moved into a slot so the current hour ends in the last
                        // slot and the hour after it starts the chart.
                        while (keys.hasNext()) {
                            key = keys.next();
                            JSONObject curve = curves.getJSONObject(key);
                            String temperature = curve.getString("temperature");
                            String humidity = curve.getString("humidity");
                            System.out.println(temperature + ".." + humidity);
                            time = Integer.parseInt(key);
                            temperatureValue = Integer.parseInt(temperature);
                            humidityValue = Integer.parseInt(humidity);
                            // Example with now = 10: key "10" gives 10+23-10 = 23, the last slot;
                            // key "11" gives 24, wrapped to 0; key "0" gives 13. With now and keys
                            // within 0–23, the slot stays within 0–23.
                            int j = time + 23 - now;
                            if (j >= 24) j = j - 24;
                            // Removing and then adding at j replaces the placeholder entry and
                            // keeps the list at 24 items with x index j.
                            yVals.remove(j);
                            hyVals.remove(j);
                            yVals.add(j, new Entry(temperatureValue, j));
                            hyVals.add(j, new Entry(humidityValue, j));
                        }
                        // Builds a new adapter each time data arrives, so both charts are rebuilt
                        // from the new yVals and hyVals.
                        initViewpager(view);

                    } else {
                        Toast.makeText(context, js.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any failure leaves the previous chart data in place.
                    e.printStackTrace();
                    Log.e(DetailFragment.class.getSimpleName(), "内存泄漏");
                    Toast.makeText(context, "请求出错", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result means the request threw in doInBackground; it is only logged.
                Log.e(DetailFragment.class.getSimpleName(), "内存泄漏");
            }
        }
    }

    //更新温度曲线图的数据
    private void initTEMPData() {
        // Starts the chart-data request; TempTask fills the series and builds the pager when the
        // response arrives.
        new TempTask().execute(HttpUri.Uri + "/findDevice.action?userCode=" + userCode + "&deviceCode=" + DeviceID);
    }

    /**
     * 解除报警
     */
    private void cancleAlarm(final String pwd) {
        // Cancels the alarm on a worker thread using the typed password. UdpSocket.sendYan probes
        // with the 0x82 command, and one probe retry is allowed. Once the probe succeeds, the
        // 0x03/0x0A command is sent up to twice through sendMsg2.
        new Thread() {
            public void run() {
                super.run();
                // This probe and its repeat decide reachability; the command is only sent after a
                // probe returns true.
                byte[] bys1 = SockUtils.getCommand(DeviceID, null, (byte) 0x82);
                boolean flag = UdpSocket.getInstance(context).sendYan(bys1);
                if (flag) {
                    handler.sendEmptyMessage(1111);
                    // Built from the device ID, the password and two fixed bytes; the same packet
                    // is resent on retry.
                    byte[] bys = SockUtils.CancleAlarmOrLockOrUnlockCommand(DeviceID, pwd, (byte) 0x03, (byte) 0x0A);
                    String rcv_msg = UdpSocket.getInstance(context).sendMsg2(bys);
                    if (rcv_msg != null) {
                        // Success is recognised only by this fixed marker inside the reply text.
                        // Any other reply, or null, triggers exactly one resend.
                        if (rcv_msg.contains("020A50010000000101")) {
                            handler.sendEmptyMessage(CANCLE_SUCESS);
                        } else {
                            // A second non-matching or null reply ends in CANCLE_FAIL.
                            String rcv_msg1 = UdpSocket.getInstance(context).sendMsg2(bys);// 重新发
                            if (rcv_msg1 != null) {
                                if (rcv_msg1.contains("020A50010000000101")) {
                                    handler.sendEmptyMessage(CANCLE_SUCESS);
                                } else {
                                    handler.sendEmptyMessage(CANCLE_FAIL);
                                }
                            } else {
                                handler.sendEmptyMessage(CANCLE_FAIL);
                            }
                        }
                    } else {
                        String rcv_msg1 = UdpSocket.getInstance(context).sendMsg2(bys);// 重新发
                        if (rcv_msg1 != null) {
                            if (rcv_msg1.contains("020A50010000000101")) {
                                handler.sendEmptyMessage(CANCLE_SUCESS);
                            } else {
                                handler.sendEmptyMessage(CANCLE_FAIL);
                            }
                        } else {
                            handler.sendEmptyMessage(CANCLE_FAIL);
                        }
                    }
                } else {
                    // Second probe after the first returned false. This path repeats the first
                    // path's command-and-retry steps.
                    boolean flag1 = UdpSocket.getInstance(context).sendYan(bys1);
                    if (flag1) {
                        handler.sendEmptyMessage(1111);
                        byte[] bys = SockUtils.CancleAlarmOrLockOrUnlockCommand(DeviceID, pwd, (byte) 0x03, (byte) 0x0A);
                        String rcv_msg = UdpSocket.getInstance(context).sendMsg2(bys);
                        if (rcv_msg != null) {
                            if (rcv_msg.contains("020A50010000000101")) {
                                handler.sendEmptyMessage(CANCLE_SUCESS);
                            } else {
                                rcv_msg = UdpSocket.getInstance(context).sendMsg2(bys);// 重新发
                                if (rcv_msg != null) {
                                    if (rcv_msg.contains("020A50010000000101")) {
                                        handler.sendEmptyMessage(CANCLE_SUCESS);
                                    } else {
                                        handler.sendEmptyMessage(CANCLE_FAIL);
                                    }
                                } else {
                                    handler.sendEmptyMessage(CANCLE_FAIL);
                                }
                            }
                        } else {
                            rcv_msg = UdpSocket.getInstance(context).sendMsg2(bys);// 重新发
                            if (rcv_msg != null) {
                                if (rcv_msg.contains("020A50010000000101")) {
                                    handler.sendEmptyMessage(CANCLE_SUCESS);
                                } else {
                                    handler.sendEmptyMessage(CANCLE_FAIL);
                                }
                            } else {
                                handler.sendEmptyMessage(CANCLE_FAIL);
                            }
                        }
                    } else {
                        // Both probes failed, so only the failure code is sent and 1111 is never
                        // posted.
                        handler.sendEmptyMessage(CANCLE_FAIL);
                    }
                }
            }
        }.start();
    }

    /**
     * 锁定或解锁保险箱
     *
     * @param pwd
     */
    private void SwitchStatus(final String pwd) {
        // Locks or unlocks on a worker thread, depending on the state read when the thread starts.
        // It uses the same probe-and-retry pattern as cancleAlarm, with command 0x09 and its own
        // reply marker.
        new Thread() {
            public void run() {
                super.run();
                byte switchstatus;
                // State 1 (locked) sends 0x02 and otherwise 0x01; switchstatus 1 is later reported
                // as a lock and 2 as an unlock.
                if (state == 1) {
                    switchstatus = (byte) 0x02;
                } else {
                    switchstatus = (byte) 0x01;
                }
                byte[] bys1 = SockUtils.getCommand(DeviceID, null, (byte) 0x82);
                boolean flag = UdpSocket.getInstance(context).sendYan(bys1);
                if (flag) {
                    handler.sendEmptyMessage(1111);
                    // The action byte goes into the same command builder cancleAlarm uses, with
                    // 0x09 in place of 0x0A.
                    byte[] bys = SockUtils.CancleAlarmOrLockOrUnlockCommand(DeviceID, pwd, switchstatus, (byte) 0x09);
                    String rcv_msg = UdpSocket.getInstance(context).sendMsg2(bys);
                    if (rcv_msg != null) {
                        // On a matching reply, the result message comes from the byte sent. The
                        // state then flips and the matching LOCK or NO_LOCK redraw follows.
                        if (rcv_msg.contains("020950010000000101")) {
                            if (switchstatus == 1) {
                                handler.sendEmptyMessage(LOCK_SUCCESS);
                            } else {
                                handler.sendEmptyMessage(UNLOCK_SUCCESS);
                            }
                            // Example: state 2 sends 0x01, posts LOCK_SUCCESS, sets state to 1 and
                            // posts LOCK, leaving the icons and the host showing locked.
                            if (state == 1) {
                                state = 2;
                                handler.sendEmptyMessage(NO_LOCK);
                            } else {
                                state = 1;
                                handler.sendEmptyMessage(LOCK);
                            }
                        } else {
                            rcv_msg = UdpSocket.getInstance(context).sendMsg2(bys);// 重新发
                            if (rcv_msg != null) {
                                if (rcv_msg.contains("020950010000000101")) {
                                    if (switchstatus == 1) {
                                        handler.sendEmptyMessage(LOCK_SUCCESS);
                                    } else {
                                        handler.sendEmptyMessage(UNLOCK_SUCCESS);
                                    }
                                    if (state == 1) {
                                        state = 2;
                                        handler.sendEmptyMessage(NO_LOCK);
                                    } else {
                                        state = 1;
                                        handler.sendEmptyMessage(LOCK);
                                    }
                                } else {
                                    // On failure the message is chosen from the unchanged state:
                                    // state 1 means the unlock attempt failed, otherwise the lock
                                    // attempt failed.
                                    if (state == 1) {
                                        handler.sendEmptyMessage(UNLOCK_FAIL);
                                    } else {
                                        handler.sendEmptyMessage(LOCK_FAIL);
                                    }
                                }
                            } else {
                                if (state == 1) {
                                    handler.sendEmptyMessage(UNLOCK_FAIL);
                                } else {
                                    handler.sendEmptyMessage(LOCK_FAIL);
                                }
                            }
                        }
                    } else {
                        rcv_msg = UdpSocket.getInstance(context).sendMsg2(bys);// 重新发
                        if (rcv_msg != null) {
                            if (rcv_msg.contains("020950010000000101")) {
                                if (switchstatus == 1) {
                                    handler.sendEmptyMessage(LOCK_SUCCESS);
                                } else {
                                    handler.sendEmptyMessage(UNLOCK_SUCCESS);
                                }
                                if (state == 1) {
                                    state = 2;
                                    handler.sendEmptyMessage(NO_LOCK);
                                } else {
                                    state = 1;
                                    handler.sendEmptyMessage(LOCK);
                                }
                            } else {
                                if (state == 1) {
                                    handler.sendEmptyMessage(UNLOCK_FAIL);
                                } else {
                                    handler.sendEmptyMessage(LOCK_FAIL);
                                }
                            }
                        } else {
                            if (state == 1) {
                                handler.sendEmptyMessage(UNLOCK_FAIL);
                            } else {
                                handler.sendEmptyMessage(LOCK_FAIL);
                            }
                        }
                    }
                } else {
                    // Second probe after the first returned false; success here repeats the first
                    // path's command and retry.
                    boolean flag1 = UdpSocket.getInstance(context).sendYan(bys1);
                    if (flag1) {
                        handler.sendEmptyMessage(1111);
                        byte[] bys = SockUtils.CancleAlarmOrLockOrUnlockCommand(DeviceID, pwd, switchstatus, (byte) 0x09);
                        String rcv_msg = UdpSocket.getInstance(context).sendMsg2(bys);
                        if (rcv_msg != null) {
                            if (rcv_msg.contains("020950010000000101")) {
                                if (switchstatus == 1) {
                                    handler.sendEmptyMessage(LOCK_SUCCESS);
                                } else {
                                    handler.sendEmptyMessage(UNLOCK_SUCCESS);
                                }
                                if (state == 1) {
                                    state = 2;
                                    handler.sendEmptyMessage(NO_LOCK);
                                } else {
                                    state = 1;
                                    handler.sendEmptyMessage(LOCK);
                                }
                            } else {
                                rcv_msg = UdpSocket.getInstance(context).sendMsg2(bys);// 重新发
                                if (rcv_msg != null) {
                                    if (rcv_msg.contains("020950010000000101")) {
                                        if (switchstatus == 1) {
                                            handler.sendEmptyMessage(LOCK_SUCCESS);
                                        } else {
                                            handler.sendEmptyMessage(UNLOCK_SUCCESS);
                                        }
                                        if (state == 1) {
                                            state = 2;
                                            handler.sendEmptyMessage(NO_LOCK);
                                        } else {
                                            state = 1;
                                            handler.sendEmptyMessage(LOCK);
                                        }
                                    } else {
                                        if (state == 1) {
                                            handler.sendEmptyMessage(UNLOCK_FAIL);
                                        } else {
                                            handler.sendEmptyMessage(LOCK_FAIL);
                                        }
                                    }
                                } else {
                                    if (state == 1) {
                                        handler.sendEmptyMessage(UNLOCK_FAIL);
                                    } else {
                                        handler.sendEmptyMessage(LOCK_FAIL);
                                    }
                                }
                            }
                        } else {
                            rcv_msg = UdpSocket.getInstance(context).sendMsg2(bys);// 重新发
                            if (rcv_msg != null) {
                                if (rcv_msg.contains("020950010000000101")) {
                                    if (switchstatus == 1) {
                                        handler.sendEmptyMessage(LOCK_SUCCESS);
                                    } else {
                                        handler.sendEmptyMessage(UNLOCK_SUCCESS);
                                    }
                                    if (state == 1) {
                                        state = 2;
                                        handler.sendEmptyMessage(NO_LOCK);
                                    } else {
                                        state = 1;
                                        handler.sendEmptyMessage(LOCK);
                                    }
                                } else {
                                    if (state == 1) {
                                        handler.sendEmptyMessage(UNLOCK_FAIL);
                                    } else {
                                        handler.sendEmptyMessage(LOCK_FAIL);
                                    }
                                }
                            } else {
                                if (state == 1) {
                                    handler.sendEmptyMessage(UNLOCK_FAIL);
                                } else {
                                    handler.sendEmptyMessage(LOCK_FAIL);
                                }
                            }
                        }
                    } else {
                        // Reached when both probes fail.
                        handler.sendEmptyMessage(LOCK_FAIL);
                    }
                }
            }
        }.start();
    }

    /**
     * 查询保险箱状态
     */
    private void initSeriesNum() {
        // Reads the lock state on a worker thread for onResume and the polling timer. It probes
        // with 0x82 twice at most, then sends the 0x83 status query up to twice. The marker ending
        // in 02 is treated as unlocked (state 2) and the one ending in 01 as locked (state 1).
        new Thread() {
            public void run() {
                super.run();
                byte[] bys = SockUtils.getCommand(DeviceID, null, (byte) 0x82);
                boolean falg = UdpSocket.getInstance(context).sendYan(bys);
                // A successful probe first marks the device online through 1111.
                if (falg) {
                    handler.sendEmptyMessage(1111);
                    byte[] status = SockUtils.getCommand(DeviceID, null, (byte) 0x83);
                    // A null or unrecognised reply leads to one more query; if that second reply
                    // is also unrecognised, nothing is posted and state keeps its old value.
                    String status_RCV = UdpSocket.getInstance(context).sendMsg2(status);
                    // 解析命令
                    if (status_RCV != null && status_RCV.contains("028350010000000102")) {
                        handler.sendEmptyMessage(NO_LOCK);
                        state = 2;
                    } else if (status_RCV != null && status_RCV.contains("028350010000000101")) {
                        state = 1;
                        handler.sendEmptyMessage(LOCK);
                    } else {
                        String status_RCV2 = UdpSocket.getInstance(context).sendMsg2(status);
                        // 解析命令
                        if (status_RCV2 != null) {
                            if (status_RCV2.contains("028350010000000102")) {
                                state = 2;
                                handler.sendEmptyMessage(NO_LOCK);
                            } else if (status_RCV2.contains("028350010000000101")) {
                                state = 1;
                                handler.sendEmptyMessage(LOCK);
                            }
                        }
                    }
                } else {
                    // Retry of the probe; the status steps below repeat the ones above.
                    boolean flag = UdpSocket.getInstance(context).sendYan(bys);
                    if (flag) {
                        handler.sendEmptyMessage(1111);
                        byte[] status = SockUtils.getCommand(DeviceID, null, (byte) 0x83);
                        String status_RCV2 = UdpSocket.getInstance(context).sendMsg2(status);
                        // 解析命令
                        if (status_RCV2 != null && status_RCV2.contains("028350010000000102")) {
                            state = 2;
                            handler.sendEmptyMessage(NO_LOCK);
                        } else if (status_RCV2 != null && status_RCV2.contains("028350010000000101")) {
                            state = 1;
                            handler.sendEmptyMessage(LOCK);
                        } else {
                            String status_RCV3 = UdpSocket.getInstance(context).sendMsg2(status);
                            // 解析命令
                            if (status_RCV3 != null) {
                                if (status_RCV3.contains("028350010000000102")) {
                                    state = 2;
                                    handler.sendEmptyMessage(NO_LOCK);
                                } else if (status_RCV3.contains("028350010000000101")) {
                                    state = 1;
                                    handler.sendEmptyMessage(LOCK);
                                }
                            }
                        }
                    } else {
                        // Only here is 2222 posted, which marks the device offline without a
                        // dialog.
                        handler.sendEmptyMessage(2222);
                    }
                }
            }
        }.start();
    }

    /**
     * Attaches a new two-page chart adapter to the pager and marks the humidity tab as selected,
     * since page 0 is the humidity chart.
     */
    private void initViewpager(View view) {
        viewpager = (CustomViewPager) view.findViewById(R.id.viewpager);
        // A limit of 3 is above the 2 pages, so neither chart is destroyed when the user swipes.
        viewpager.setOffscreenPageLimit(3);
        ChartAdapter adapter = new ChartAdapter();
        viewpager.setAdapter(adapter);
        // Only the tab highlight is set; the pager's current page is not changed here.
        ll_hum.setSelected(true);
    }

    /**
     * Builds the temperature chart for pager page 1 from yVals and now.
     */
    private LineChart initLine() {
        // Assigning mChart first is required, because setData below writes into mChart rather than
        // into a local variable.
        mChart = new LineChart(context);
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);

        mChart.setUnit("℃");
        mChart.setDrawUnitsInChart(true);
        // The y axis is not forced to start at zero, so it fits the range of the readings.
        mChart.setStartAtZero(false);

        // disable the drawing of values into the chart
        mChart.setDrawYValues(false);

        mChart.setBackgroundColor(Color.rgb(247, 246, 252));

        mChart.setDrawBorder(true);
        mChart.setBorderPositions(new BorderPosition[]{BorderPosition.BOTTOM});
        mChart.setGridColor(Color.rgb(125, 125, 125));
        // no description text
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("You need to provide data for the chart.");

        // enable value highlighting
        mChart.setHighlightEnabled(true);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // disable scaling and dragging
        mChart.setDragScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);

        mChart.setHighlightIndicatorEnabled(false);

        // Labels and data come from the now and yVals filled by TempTask; the adapter is only
        // built after that parse, so both are set by this point.
        setData(now, yVals);

        Legend l = mChart.getLegend();
        l.setForm(LegendForm.SQUARE);
        l.setTextColor(Color.GRAY);

        XLabels xl = mChart.getXLabels();
        xl.setPosition(XLabelPosition.BOTTOM);
        xl.setCenterXLabelText(true);
        xl.setTextColor(Color.GRAY);

        YLabels yl = mChart.getYLabels();
        yl.setTextColor(Color.GRAY);
        // Redraws the chart with the data just set.
        mChart.animate();
        mChart.invalidate();
        return mChart;
    }

    /**
     * Builds the humidity chart for pager page 0, with the same settings as initLine but a "%"
     * unit and setHumidityData.
     */
    private LineChart initHumidityLine() {
        mChart = new LineChart(context);
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);

        mChart.setUnit("%");
        mChart.setDrawUnitsInChart(true);
        mChart.setStartAtZero(false);

        // disable the drawing of values into the chart
        mChart.setDrawYValues(false);

        mChart.setBackgroundColor(Color.rgb(247, 246, 252));

        mChart.setDrawBorder(true);
        mChart.setBorderPositions(new BorderPosition[]{BorderPosition.BOTTOM});
        mChart.setGridColor(Color.rgb(125, 125, 125));
        // no description text
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("You need to provide data for the chart.");

        // enable value highlighting
        mChart.setHighlightEnabled(true);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // disable scaling and dragging
        mChart.setDragScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);

        mChart.setHighlightIndicatorEnabled(false);

        // Same ordering as initLine: mChart must already be this chart.
        setHumidityData(now, hyVals);

        Legend l = mChart.getLegend();
        l.setForm(LegendForm.SQUARE);
        l.setTextColor(Color.GRAY);

        XLabels xl = mChart.getXLabels();
        xl.setPosition(XLabelPosition.BOTTOM);
        xl.setCenterXLabelText(true);
        xl.setTextColor(Color.GRAY);

        YLabels yl = mChart.getYLabels();
        yl.setTextColor(Color.GRAY);
        mChart.animate();
        mChart.invalidate();
        return mChart;
    }

    /**
     * Binds the views, attaches this fragment as their click listener and fills in the starting
     * values from the device record copied in onCreateView.
     */
    private void initView(View view) {
        ll_temp = (LinearLayout) view.findViewById(R.id.ll_temp);
        ll_hum = (LinearLayout) view.findViewById(R.id.ll_hum);
        // Bound here so onClick's tab handling has a pager even before TempTask replies.
        viewpager = (CustomViewPager) view.findViewById(R.id.viewpager);
        ll_temp.setOnClickListener(this);
        ll_hum.setOnClickListener(this);
        tv_humidity = (TextView) view.findViewById(R.id.tv_humidity);
        tv_temp = (TextView) view.findViewById(R.id.tv_temp);
        tv_alarm_record = (TextView) view.findViewById(R.id.tv_alarm_record);
        tv_alarm_record.setOnClickListener(this);
        tv_wifi = (TextView) view.findViewById(R.id.tv_wifi);
        TextView tv_elc = (TextView) view.findViewById(R.id.tv_elc);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        tv_status.setOnClickListener(this);
        tv_line = (CheckBox) view.findViewById(R.id.tv_line);
        tv_noline = (CheckBox) view.findViewById(R.id.tv_noline);
        ImageView iv_elc = (ImageView) view.findViewById(R.id.iv_elc);
        iv_safe = (ImageButton) view.findViewById(R.id.iv_safe);
        iv_lock = (ImageView) view.findViewById(R.id.iv_lock);
        iv_safe.setOnClickListener(this);
        // Starting values come from the device record; ElectricTask replaces them in onResume.
        tv_humidity.setText(Humidity + "%");
        tv_temp.setText(Temp + "℃");
        int i;
        // Electric must be empty or an integer string; empty is treated as level 6, and
        // non-numeric text makes parseInt throw.
        if (!Electric.equals("")) {
            i = Integer.parseInt(Electric);
        } else {
            i = 6;
        }
        // Level mapping: 1→0%, 2→20%, 3→40%, 4→60%, 5→80%, and both 0 and 6→100%. Any other value
        // leaves the layout's default icon and text.
        if (i == 0) {
            iv_elc.setImageResource(R.drawable.p5);
            tv_elc.setText("100%");
        } else if (1 == i) {
            iv_elc.setImageResource(R.drawable.p0);
            tv_elc.setText("0%");
        } else if (2 == i) {
            iv_elc.setImageResource(R.drawable.p1);
            tv_elc.setText("20%");
        } else if (3 == i) {
            iv_elc.setImageResource(R.drawable.p2);
            tv_elc.setText("40%");
        } else if (4 == i) {
            iv_elc.setImageResource(R.drawable.p3);
            tv_elc.setText("60%");
        } else if (5 == i) {
            iv_elc.setImageResource(R.drawable.p4);
            tv_elc.setText("80%");
        } else if (6 == i) {
            iv_elc.setImageResource(R.drawable.p5);
            tv_elc.setText("100%");
        }
        ImageView back = (ImageView) view.findViewById(R.id.back);
        ImageView menu = (ImageView) view.findViewById(R.id.menu);
        bt_lssq = (Button) view.findViewById(R.id.bt_lssq);
        iv_alarm = (ImageButton) view.findViewById(R.id.iv_alarm);
        tv_code = (TextView) view.findViewById(R.id.tv_code);
        TextView tv_deviceName = (TextView) view.findViewById(R.id.tv_deviceName);
        tv_deviceName.setText(NikeName);
        // Loads the LCD-style font from assets for the temporary code display.
        Typeface fontFace = Typeface.createFromAsset(getActivity().getAssets(), "lcd.ttf");
        tv_code.setTypeface(fontFace);
        back.setOnClickListener(this);
        menu.setOnClickListener(this);
        bt_lssq.setOnClickListener(this);
        iv_alarm.setOnClickListener(this);
    }

    /**
     * Status pre-check before lock or unlock. It shows a spinner, probes once and queries the
     * status once. A recognised reply updates the state, resets ErrCount and posts 5555 to open
     * the lock dialog; everything else posts 3333.
     */
    private void UnLockOrLock() {
        Progress.show(context, "正在检测设备");
        new Thread() {
            public void run() {
                super.run();
                byte[] bys = SockUtils.getCommand(DeviceID, null, (byte) 0x82);
                // Unlike the command threads, this pre-check does not retry the probe or the
                // status query.
                boolean flag = UdpSocket.getInstance(context).sendYan(bys);
                if (flag) {
                    byte[] status = SockUtils.getCommand(DeviceID, null, (byte) 0x83);
                    String status_RCV = UdpSocket.getInstance(context).sendMsg2(status);
                    // 解析命令
                    if (status_RCV != null) {
                        // The state is written before 5555 is posted, so suoding picks the title
                        // for the state just read.
                        if (status_RCV.contains("028350010000000102")) {
                            handler.sendEmptyMessage(NO_LOCK);
                            state = 2;
                            ErrCount = 0;
                            handler.sendEmptyMessage(5555);
                        } else if (status_RCV.contains("028350010000000101")) {
                            state = 1;
                            handler.sendEmptyMessage(LOCK);
                            ErrCount = 0;
                            handler.sendEmptyMessage(5555);
                        } else {
                            handler.sendEmptyMessage(3333);
                        }
                    } else {
                        handler.sendEmptyMessage(3333);
                    }
                } else {
                    // Only a failed probe counts toward ErrCount; a null or unrecognised status
                    // reply posts 3333 without raising it.
                    ErrCount += 1;
                    handler.sendEmptyMessage(3333);
                }
            }
        }.start();
    }


    /**
     * Handles every click, including the rows of the alarm popup, which showPopUp wires to this
     * same listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            // Popup row: closes the popup and opens RecoderActivity at tab index 1 for this
            // device.
            case R.id.rl_ts:
                dismiss();
                Intent intent = new Intent();
                intent.putExtra("DEVICEID", DeviceID);
                intent.putExtra("NikeName", NikeName);
                intent.putExtra("index", 1);
                intent.setClass(context, RecoderActivity.class);
                startActivity(intent);
                break;
            case R.id.menu:
                ((DetailActivity) getActivity()).openRightLayout();
                break;
            // Humidity is pager item 0 and temperature item 1, which matches the order in
            // ChartAdapter.instantiateItem.
            case R.id.ll_hum:
                ll_hum.setSelected(true);
                ll_temp.setSelected(false);
                viewpager.setCurrentItem(0);
                break;
            case R.id.ll_temp:
                ll_hum.setSelected(false);
                ll_temp.setSelected(true);
                viewpager.setCurrentItem(1);
                break;
            // Same pre-check as UnLockOrLock, but success posts 4444, which opens the
            // temporary-authorization dialog.
            case R.id.bt_lssq:
                Progress.show(context, "正在检测设备");
                new Thread() {
                    public void run() {
                        super.run();
                        byte[] bys = SockUtils.getCommand(DeviceID, null, (byte) 0x82);
                        boolean flag = UdpSocket.getInstance(context).sendYan(bys);
                        if (flag) {
                            byte[] status = SockUtils.getCommand(DeviceID, null, (byte) 0x83);
                            String status_RCV = UdpSocket.getInstance(context).sendMsg2(status);
                            // 解析命令
                            if (status_RCV != null) {
                                if (status_RCV.contains("028350010000000102")) {
                                    handler.sendEmptyMessage(NO_LOCK);
                                    state = 2;
                                    ErrCount = 0;
                                    handler.sendEmptyMessage(4444);
                                } else if (status_RCV.contains("028350010000000101")) {
                                    state = 1;
                                    handler.sendEmptyMessage(LOCK);
                                    ErrCount = 0;
                                    handler.sendEmptyMessage(4444);
                                } else {
                                    handler.sendEmptyMessage(3333);
                                }
                            } else {
                                handler.sendEmptyMessage(3333);
                            }
                        } else {
                            ErrCount += 1;
                            handler.sendEmptyMessage(3333);
                        }
                    }
                }.start();
                break;
            // The status text and the safe icon both start the lock and unlock pre-check.
            case R.id.tv_status:
                UnLockOrLock();
                break;
            case R.id.iv_safe:
                UnLockOrLock();
                break;
            // The alarm-record text and the alarm button both open the alarm popup anchored on
            // iv_alarm.
            case R.id.tv_alarm_record:
                showPopUp(iv_alarm);
                break;
            case R.id.iv_alarm:
                showPopUp(iv_alarm);
                break;
            // Popup row: opens RecoderActivity at tab index 0.
            case R.id.rl_alarm:
                dismiss();
                Intent intent1 = new Intent();
                intent1.putExtra("DEVICEID", DeviceID);
                intent1.putExtra("NikeName", NikeName);
                intent1.putExtra("index", 0);
                intent1.setClass(context, RecoderActivity.class);
                startActivity(intent1);
                break;
            // Popup row: closes the popup, then runs the same pre-check, and success posts 6666 to
            // open the alarm-cancel dialog.
            case R.id.rl_unalarm:
                dismiss();
                Progress.show(context, "正在检测设备");
                new Thread() {
                    public void run() {
                        super.run();
                        byte[] bys = SockUtils.getCommand(DeviceID, null, (byte) 0x82);
                        boolean flag = UdpSocket.getInstance(context).sendYan(bys);
                        if (flag) {
                            byte[] status = SockUtils.getCommand(DeviceID, null, (byte) 0x83);
                            String status_RCV = UdpSocket.getInstance(context).sendMsg2(status);
                            // 解析命令
                            if (status_RCV != null) {
                                if (status_RCV.contains("028350010000000102")) {
                                    handler.sendEmptyMessage(NO_LOCK);
                                    state = 2;
                                    ErrCount = 0;
                                    handler.sendEmptyMessage(6666);
                                } else if (status_RCV.contains("028350010000000101")) {
                                    state = 1;
                                    handler.sendEmptyMessage(LOCK);
                                    ErrCount = 0;
                                    handler.sendEmptyMessage(6666);
                                } else {
                                    handler.sendEmptyMessage(3333);
                                }
                            } else {
                                handler.sendEmptyMessage(3333);
                            }
                        } else {
                            ErrCount += 1;
                            handler.sendEmptyMessage(3333);
                        }
                    }
                }.start();
                break;
        }
    }

    /**
     * Closes the alarm popup if it exists and is showing; its dismiss listener then restores the
     * icon and the window alpha.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Sets the host window's alpha, used to dim the screen to 0.5 while the popup is open and to
     * restore 1.0 afterwards.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().setAttributes(lp);
    }

    //解除报警
    private void UnAlarm() {
        // Opens the alarm-cancel password dialog. Confirming closes it, checks the length, shows
        // progress and runs cancleAlarm; the result arrives as CANCLE_SUCESS or CANCLE_FAIL.
        d = new Builder(context);
        d.setTitle("解除报警");
        d.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                // The password is read from the content view of the builder held in d, the same
                // builder that created this dialog.
                final TextView tv_input = (TextView) d.getContentView().findViewById(R.id.input);
                final String str = tv_input.getText().toString().trim();
                // Only input longer than 8 characters after trimming is rejected; empty input is
                // still sent.
                if (str == null || str.length() > 8) {
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("密码长度不正确").show();
                    return;
                }
                // progress() must come before the command thread, since the result codes call
                // success() or failed(), which use pDialog.
                progress("解除报警...");
                cancleAlarm(str);
            }
        });

        d.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is shown first, and then its width is stretched to the display width.
        d2 = d.create();
        d2.show();
        windowManager = context.getWindowManager();
        display = windowManager.getDefaultDisplay();
        lp = d2.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        d2.getWindow().setAttributes(lp);
    }

    //锁定或解锁
    private void suoding() {
        // Opens the lock or unlock password dialog; confirming runs SwitchStatus, which uses the
        // same state that chose the title.
        d = new Builder(context);
        // State 2 offers locking and state 1 unlocking; any other value leaves the title unset.
        if (state == 2) {
            d.setTitle("锁定保险箱");
        } else if (state == 1) {
            d.setTitle("解锁保险箱");
        }

        d.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                final TextView tv_input = (TextView) d.getContentView().findViewById(R.id.input);
                final String str = tv_input.getText().toString().trim();
                if (str == null || str.length() > 8) {
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("密码长度不正确").show();
                    return;
                }
                progress("请等待...");
                // SwitchStatus reads state again when its thread starts.
                SwitchStatus(str);
            }
        });

        d.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        d2 = d.create();
        d2.show();
        windowManager = context.getWindowManager();
        display = windowManager.getDefaultDisplay();
        lp = d2.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        d2.getWindow().setAttributes(lp);
    }

    //临时授权对话框
    private void Lssq() {
        // Temporary authorization is offered only while state is 2 (unlocked); otherwise a notice
        // asks the user to unlock first.
        if (state == 2) {
            d = new Builder(context);
            d.setTitle("临时授权");
            d.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    final TextView tv_input = (TextView) d.getContentView().findViewById(R.id.input);
                    final String str = tv_input.getText().toString().trim();
                    if (str == null || str.length() > 8) {
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("密码长度不正确").show();
                        return;
                    }
                    progress("授权中...");
                    // The typed password goes to Mima, and the outcome comes back as SUCCESS_MIMA
                    // or ERROR_MIMA.
                    Mima(str);
                }
            });

            d.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            d2 = d.create();
            d2.show();
            windowManager = context.getWindowManager();
            display = windowManager.getDefaultDisplay();
            lp = d2.getWindow().getAttributes();
            lp.width = display.getWidth(); //设置宽度
            d2.getWindow().setAttributes(lp);
        } else {
            // Locked case: a one-button notice, with no progress dialog and no command sent.
            errbuilder = new ErrorDialog.Builder(context);
            errbuilder.setTitle("保险箱已锁定,请先解锁");
            errbuilder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            errbuilder.create().show();
        }
    }

    //临时授权
    public void Mima(final String str) {
        // Generates a temporary code and sends it with the user's password in a 0x04 command. It
        // uses the same two-probe, two-send pattern as cancleAlarm, and on success posts the code
        // for tv_code.
        new Thread() {
            public void run() {
                super.run();
                byte[] bys = SockUtils.getCommand(DeviceID, null, (byte) 0x82);
                boolean flag = UdpSocket.getInstance(context).sendYan(bys);
                if (flag) {
                    handler.sendEmptyMessage(1111);
                    // Always eight digits: nextInt(90000000) gives 0 to 89999999, and adding
                    // 10000000 gives 10000000 to 99999999. A draw of 0, for example, gives
                    // "10000000".
                    String x = "" + (new SecureRandom().nextInt(90000000) + 10000000);
                    byte[] command = SockUtils.getChangePWDCommand(DeviceID, str, x, (byte) 0x04);
                    String RCV_MSG = UdpSocket.getInstance(context).sendMsg2(command);

                    if (RCV_MSG != null) {
                        if (RCV_MSG.contains("020450010000000101")) {
                            Message msg = Message.obtain();
                            msg.what = SUCCESS_MIMA;
                            // The code is attached to the message so the handler can display the
                            // same value that was sent to the device.
                            msg.obj = x.trim();
                            handler.sendMessage(msg);
                        } else {
                            // The resend uses the same command and the same code, so a late
                            // success still displays the value the device received.
                            String RCV_MSG1 = UdpSocket.getInstance(context).sendMsg2(command);
                            if (RCV_MSG1 != null) {
                                if (RCV_MSG1.contains("020450010000000101")) {
                                    Message msg = Message.obtain();
                                    msg.what = SUCCESS_MIMA;
                                    msg.obj = x;
                                    handler.sendMessage(msg);
                                } else {
                                    handler.sendEmptyMessage(ERROR_MIMA);
                                }
                            } else {
                                handler.sendEmptyMessage(ERROR_MIMA);
                            }
                        }
                    } else {
                        String RCV_MSG1 = UdpSocket.getInstance(context).sendMsg2(command);
                        if (RCV_MSG1 != null) {
                            if (RCV_MSG1.contains("020450010000000101")) {
                                Message msg = Message.obtain();
                                msg.what = SUCCESS_MIMA;
                                msg.obj = x;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(ERROR_MIMA);
                            }
                        } else {
                            handler.sendEmptyMessage(ERROR_MIMA);
                        }
                    }
                } else {
                    // Second probe; a new code is generated on this path.
                    boolean flag1 = UdpSocket.getInstance(context).sendYan(bys);
                    if (flag1) {
                        handler.sendEmptyMessage(1111);
                        String x = "" + (new SecureRandom().nextInt(90000000) + 10000000);
                        byte[] command = SockUtils.getChangePWDCommand(DeviceID, str, x, (byte) 0x04);
                        String RCV_MSG = UdpSocket.getInstance(context).sendMsg2(command);
                        if (RCV_MSG != null) {
                            if (RCV_MSG.contains("020450010000000101")) {
                                Message msg = Message.obtain();
                                msg.what = SUCCESS_MIMA;
                                msg.obj = x;
                                handler.sendMessage(msg);
                            } else {
                                String RCV_MSG1 = UdpSocket.getInstance(context).sendMsg2(command);
                                if (RCV_MSG1 != null) {
                                    if (RCV_MSG1.contains("020450010000000101")) {
                                        Message msg = Message.obtain();
                                        msg.what = SUCCESS_MIMA;
                                        msg.obj = x;
                                        handler.sendMessage(msg);
                                    } else {
                                        handler.sendEmptyMessage(ERROR_MIMA);
                                    }
                                } else {
                                    handler.sendEmptyMessage(ERROR_MIMA);
                                }
                            }
                        } else {
                            String RCV_MSG1 = UdpSocket.getInstance(context).sendMsg2(command);
                            if (RCV_MSG1 != null) {
                                if (RCV_MSG1.contains("020450010000000101")) {
                                    Message msg = Message.obtain();
                                    msg.what = SUCCESS_MIMA;
                                    msg.obj = x;
                                    handler.sendMessage(msg);
                                } else {
                                    handler.sendEmptyMessage(ERROR_MIMA);
                                }
                            } else {
                                handler.sendEmptyMessage(ERROR_MIMA);
                            }
                        }
                    } else {
                        // Both probes failed, so no command is sent.
                        handler.sendEmptyMessage(ERROR_MIMA);
                    }
                }
            }
        }.start();
    }

    private void dismissKey() {

    }

    private void showKey() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.keyboard, null);
        PopupWindow mPopupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.Animation);
        mPopupWindow.showAtLocation((View) view.findViewById(R.id.del_container),
                Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    /**
     * Shows the alarm menu as a popup near the given view, hiding iv_alarm and dimming the window
     * while it is open.
     */
    private void showPopUp(View v) {

        // The button is hidden while the popup covers its place; the dismiss listener shows it
        // again.
        iv_alarm.setVisibility(View.GONE);
        View view = View.inflate(context, R.layout.popwindow_alarm, null);
        RelativeLayout rl_unalarm = (RelativeLayout) view.findViewById(R.id.rl_unalarm);
        RelativeLayout rl_ts = (RelativeLayout) view.findViewById(R.id.rl_ts);
        RelativeLayout rl_alarm = (RelativeLayout) view.findViewById(R.id.rl_alarm);
        rl_alarm.setOnClickListener(this);
        rl_ts.setOnClickListener(this);
        rl_unalarm.setOnClickListener(this);
        int screenHeight = context.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int screenWidth = context.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // The popup is one third of the screen wide and one quarter tall; for example, 1080×1920
        // gives 360×480.
        popupWindow = new PopupWindow(view, screenWidth / 3, screenHeight / 4);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Focusable and outside-touchable together with a background drawable let a touch outside
        // the popup or the back key close it, which in turn runs the dismiss listener.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Every way of closing the popup runs this, so the button and the alpha are always
        // restored together.
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_alarm.setVisibility(View.VISIBLE);
                backgroundAlpha(1f);
            }
        });
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // The popup's bottom-right corner is placed at the anchor's bottom-right, then moved 8 px
        // right and 15 px up. Example: anchor at (900,1600) sized 100×100 with a 360×480 popup
        // gives x = 900-360+100+8 = 648 and y = 1600-480+100-15 = 1205.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                (location[0] - popupWindow.getWidth() + v.getWidth()) + 8, location[1] - popupWindow.getHeight() + v.getHeight() - 15);
        backgroundAlpha(0.5f);
    }

    /**
     * Two-page adapter whose pages are the chart views themselves, built on demand: humidity at 0
     * and temperature at 1.
     */
    private class ChartAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the chart view as its key, so checking identity is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The returned object is the page view, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LineChart line;
            // Each call builds a new chart, which also moves mChart to point at it.
            if (position == 0) {
                line = initHumidityLine();
                container.addView(line);
            } else {
                line = initLine();
                container.addView(line);
            }
            return line;
        }

    }

    /**
     * Temperature and humidity series filled by TempTask: 24 entries with x indices 0–23, the last
     * being the current hour.
     */
    private ArrayList<Entry> yVals;
    private ArrayList<Entry> hyVals;

    /**
     * Builds 24 hour labels ending at count and attaches the humidity series to mChart; count is
     * the server's current hour.
     */
    private void setHumidityData(int count, ArrayList<Entry> yVals) {

        ArrayList<String> xVals = new ArrayList<String>();
        // Example with count = 10: i = 0 gives "11:00", i = 12 gives "23:00", i = 13 gives
        // 13+10-23 = "0:00", and i = 23 gives "10:00". Each label matches the slot TempTask gave
        // that hour.
        for (int i = 0; i < 24; i++) {
            if (i + count + 1 < 24) {
                xVals.add((count + 1 + i) + ":00");
            } else {
                xVals.add((i + count - 23) + ":00");
            }
        }

        LineDataSet set1 = new LineDataSet(yVals, "湿度");
        set1.setDrawCubic(true);
        set1.setDrawFilled(true);
        set1.setDrawCircles(false);
        set1.setColor(Color.rgb(31, 146, 255));
        set1.setCircleColor(Color.rgb(32, 149, 205));
        set1.setLineWidth(2f);
        set1.setCircleSize(3f);
        set1.setFillColor(Color.GREEN);
        set1.setFillAlpha(255);
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets


        LineData data = new LineData(xVals, dataSets);
        // Writes into the chart mChart currently points at, which initHumidityLine has just set.
        mChart.setData(data);
    }

    /**
     * Same labelling as setHumidityData, here for the temperature series, drawn as a dashed cubic
     * line.
     */
    private void setData(int count, ArrayList<Entry> yVals) {

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            if (i + count + 1 < 24) {
                xVals.add(count + 1 + i + ":00");  //只显示一天
            } else {
                xVals.add((i + count - 23) + ":00");
            }
        }

        LineDataSet set1 = new LineDataSet(yVals, "温度");
        set1.setDrawCubic(true);
        set1.setDrawFilled(true);
        // A low cubic intensity keeps the smoothed curve close to the straight segments between
        // readings.
        set1.setCubicIntensity(0.1f);
        set1.setDrawCircles(false);
        set1.enableDashedLine(10f, 5f, 0f);
        set1.setColor(Color.rgb(1, 210, 127));
        set1.setCircleColor(Color.rgb(32, 149, 205));
        set1.setLineWidth(2f);
        set1.setCircleSize(3f);
        set1.setFillColor(Color.GREEN);
        set1.setFillAlpha(255);
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets


        LineData data = new LineData(xVals, dataSets);
        mChart.setData(data);
    }

    /**
     * Limits an input field to 8 characters, the same limit the dialogs check: a longer entry
     * shakes the field and cuts it back to its first 8 characters.
     */
    TextWatcher watcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // temp holds the sequence passed to beforeTextChanged; for example, a 9th character
            // typed makes its length 9.
            if (temp.length() > 8) {
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                input.startAnimation(shake);
                String str = temp.subSequence(0, 8).toString();
                // setText runs the watcher again, but the text is now 8 long, so that pass changes
                // nothing and recursion stops.
                input.setText(str);
                input.setSelection(str.length());
                return;
            }
        }
    };
    /**
     * Input method service, taken from the host in onCreateView.
     */
    private InputMethodManager imm;

    /**
     * Both charts register this fragment for selection and gesture callbacks, and these handlers
     * do nothing with them.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex) {
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    /**
     * Stops the status polling when the fragment's view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimer();
    }

    /**
     * Fetches device detail JSON without timeouts. A non-200 status or an IOException returns
     * null, which onPostExecute reports as a network error dialog.
     */
    private class DeviceDetailHttpGet extends AsyncTask<Object, Object, Object> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            String Evalue = null;
            HttpGet httpRequest = new HttpGet(params[0].toString());
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    Evalue = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }
            // Null unless the status was 200.
            return Evalue;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // On success the readings under curves key "17" are printed only; a missing key throws
            // JSONException and is caught below.
            if (result != null) {
                JSONTokener jsonParser = new JSONTokener(result.toString());
                try {
                    JSONObject js = (JSONObject) jsonParser.nextValue();
                    System.out.println(js.toString());
                    if (js.getString("success").equals("true")) {
                        JSONObject object = js.getJSONObject("data");
                        JSONObject curves = object.getJSONObject("curves");
                        JSONObject time = curves.getJSONObject("17");
                        String electric = time.getString("electric");// 电压
                        String temperature = time.getString("temperature");// 温度
                        String humidity = time.getString("humidity");// 湿度
                        System.out.println(electric + temperature + humidity);
                    } else {
                        try {
                            // The server message is shown in an error dialog when success is not
                            // "true".
                            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(js.getString("message")).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(DetailFragment.class.getSimpleName(), "内存泄漏");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The network error dialog is wrapped in try so a failure to show it is only
                // logged.
                try {
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("网络异常").show();
                } catch (Exception e) {
                    Log.e(DetailFragment.class.getSimpleName(), "内存泄漏");
                }
            }
        }
    }

    /**
     * Opens a spinning progress dialog and a 16-second countdown that fails the operation with
     * "操作超时" unless success() or failed() cancels it first.
     */
    private void progress(String title) {
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE).setTitleText(title);
        pDialog.show();
        i = 0;
        // Ticks come every 800 ms within 16 s, and the tick count in i drives the bar colour.
        timer = new CountDownTimer(16 * 1000, 800) {
            public void onTick(long millisUntilFinished) {
                i++;
                // The colour changes every six ticks, about 4.8 s: ticks 1–5 give case 0, ticks
                // 6–11 case 1, ticks 12–17 case 2, and later ticks case 3.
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
                }
            }

            // Reached only if no result arrived in time; failed() then dismisses the dialog and
            // shows the timeout message.
            public void onFinish() {
                i = -1;
                failed("操作超时");
            }
        }.start();
    }

    /**
     * Cancels the progress dialog and the countdown so neither outlives the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pDialog != null)
            pDialog.cancel();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Ends an operation started by progress(). It stops the countdown, dismisses pDialog, which
     * must already exist, and shows a one-button error dialog with the given text.
     */
    void failed(String str) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // This dismiss runs before the error dialog is built, so the spinner closes even if
        // showing the error throws.
        pDialog.dismiss();
        try {
            builder = new ErrorDialog.Builder(context);
            builder.setTitle(str);
            builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            Log.e(DetailFragment.class.getSimpleName(), "内存泄漏");
        }
    }


    /**
     * Turns the open progress dialog into a success dialog with an OK button, after stopping the
     * countdown so the timeout cannot fire later.
     */
    void success(String success) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        pDialog.setConfirmText("OK");
        pDialog.setTitleText(success);
        // The same dialog instance is changed in place, so the user dismisses it with its OK
        // button.
        pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    }

}
