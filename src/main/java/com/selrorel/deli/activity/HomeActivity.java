/*
 * Shows the signed-in user's profile and a swipeable gallery of their devices, with the selected
 * device's humidity, temperature and battery level shown beneath it. Profile data and the device
 * list come from HTTP GET requests run in AsyncTasks. Their onPostExecute callbacks run on the
 * main thread, where they write SharedPreferences, refill the shared deviceInfos list and refresh
 * the adapter. The user code read in onCreate is appended to each of the three action URLs, so it
 * must be loaded before any task starts. Deleting a device passes through a confirmation activity,
 * then a delete request, then a Handler message that removes the entry by gallery position.
 */
package com.selrorel.deli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selrorel.deli.R;
import com.zendavo.deli.domain.DeviceInfo;
import com.zendavo.deli.utils.Constance;
import com.zendavo.deli.utils.HttpUri;
import com.zendavo.deli.utils.SharedPreferencesUtils;
import com.zendavo.deli.utils.SystemBarUtils;
import com.zendavo.deli.view.CustomGallery;
import com.zendavo.deli.view.ErrorDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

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
 * Acts as its own listener for gallery selection, clicks and long clicks, and for view clicks, so
 * every handler here uses the gallery position directly as an index into deviceInfos.
 */
public class HomeActivity extends Activity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Request code for the delete confirmation activity; onActivityResult acts only on results
     * carrying this code.
     */
    private static final int request = 100;
    /**
     * Message.what value that the handler treats as a confirmed deletion whose obj is the gallery
     * position.
     */
    private static final int DELETE = 0x1234;
    /**
     * Set in onCreate to the live instance; the tasks, the adapter, the download callback and the
     * handler all use it as their Context.
     */
    public static HomeActivity context;
    /**
     * Holds the callback given to setOnScanListener; a later call replaces it.
     */
    public ScanCallBack mlistener;
    private CustomGallery gallery;
    private ImageAdapter imageAdapter;
    private ImageView rb_add;
    private TextView tv_name;
    private TextView tv_sd;
    private TextView tv_temp;
    private TextView tv_power;
    private ImageView iv_power;
    private ImageView iv_sd;
    private ImageView iv_temp;
    private TextView tv_devicedata;
    private TextView tv_username;
    private ErrorDialog.Builder builder;
    private TextView info_setting;

    /**
     * Backing list for the gallery adapter and the status views, with list index equal to gallery
     * position, so every removal or refill must be followed by notifyDataSetChanged.
     */
    private ArrayList<DeviceInfo> deviceInfos;
    /**
     * User code from SharedPreferences, appended as the userCode query parameter of each action
     * URL; null if none was stored.
     */
    private String usercode;
    private ImageView iv_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        // Assigned before anything below, because the preference helpers and SystemBarUtils are
        // passed this static field.
        context = this;
        // Copies the stored phone number into the abnormal key, defaulting to an empty string when
        // none is stored.
        SharedPreferencesUtils.saveString(context, Constance.abnormal, SharedPreferencesUtils.getString(context, Constance.UserPhone, ""));
        // Read before initPersonInfos because that request's URL is built from it.
        usercode = SharedPreferencesUtils.getString(context, Constance.USERCODE, null);
        SystemBarUtils.initSystemBar(context, R.color.bu);
        // The task's result is delivered on the main thread after onCreate returns, so the views
        // looked up by initView are in place by the time onPostExecute touches them.
        initPersonInfos();
        initView();
    }

    private void initView() {
        tv_devicedata = (TextView) findViewById(R.id.tv_devicedata);
        tv_sd = (TextView) findViewById(R.id.tv_sd);
        tv_temp = (TextView) findViewById(R.id.tv_temp);
        tv_power = (TextView) findViewById(R.id.tv_power);
        iv_power = (ImageView) findViewById(R.id.iv_power);
        iv_sd = (ImageView) findViewById(R.id.iv_sd);
        iv_temp = (ImageView) findViewById(R.id.iv_temp);

        tv_name = (TextView) findViewById(R.id.tv_name);
        // Created before the adapter below, because the adapter's count reads this list's size.
        deviceInfos = new ArrayList<DeviceInfo>();
        gallery = (CustomGallery) findViewById(R.id.gallery);
        rb_add = (ImageView) findViewById(R.id.add);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sd = (TextView) findViewById(R.id.tv_sd);
        tv_temp = (TextView) findViewById(R.id.tv_temp);
        tv_power = (TextView) findViewById(R.id.tv_power);

        info_setting = (TextView) findViewById(R.id.info_setting);

        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_username.setOnClickListener(HomeActivity.this);

        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_pic.setOnClickListener(HomeActivity.this);

        // Scroll animation between items, in milliseconds.
        gallery.setAnimationDuration(1000);
        imageAdapter = new ImageAdapter(this);
        gallery.setAdapter(imageAdapter);
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
        gallery.setOnItemLongClickListener(this);
        rb_add.setOnClickListener(this);
        info_setting.setOnClickListener(this);
    }

    private void initPersonInfos() { //用户信息
        // Profile request; on success GetInfos caches the returned fields and updates the name and
        // photo.
        new GetInfos().execute(HttpUri.Uri + "/getUserInfo.action?userCode=" + usercode);
    }

    public void initDevices() {
        // Public so other code can trigger a refresh; onResume calls it each time this screen
        // comes to the front.
        new getDeviceListTask().execute(HttpUri.Uri + "/getDeviceList.action?userCode=" + usercode);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Gallery position and list index are the same, so the position is sent to the
        // confirmation screen and comes back in onActivityResult to say which entry to delete.
        DeviceInfo deviceInfo = deviceInfos.get(position);
        String num = deviceInfo.getDeviceID();
        Intent intent = new Intent();
        intent.putExtra("num", num);
        intent.putExtra("position", position);
        intent.setClass(context, Dialog_DeleteActivity.class);
        startActivityForResult(intent, request);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case request: {

                // The confirmation screen must return both extras; a missing position falls back
                // to -1 and then no request is sent.
                if (resultCode == Activity.RESULT_OK) {
                    String num = data.getStringExtra("num");
                    int position = data.getIntExtra("position", -1);
                    if (position != -1) {
                        // The position rides along as a second execute argument so delTask can
                        // hand it to the handler once the server confirms the deletion.
                        new delTask().execute(HttpUri.Uri + "/cancelDevice.action?userCode=" + usercode + "&deviceCode=" + num, position);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setStatus(position);
    }

    /**
     * Fills the status area from deviceInfos at the given index, so the index must be valid for
     * the current list.
     */
    void setStatus(int position) {
        // The date line is hidden on every call, even though its text is still set below.
        tv_devicedata.setVisibility(View.GONE);
        tv_sd.setVisibility(View.VISIBLE);
        tv_name.setVisibility(View.VISIBLE);
        tv_temp.setVisibility(View.VISIBLE);
        tv_power.setVisibility(View.VISIBLE);
        iv_power.setVisibility(View.VISIBLE);
        iv_sd.setVisibility(View.VISIBLE);
        iv_temp.setVisibility(View.VISIBLE);
        //设备添加的时间
        tv_devicedata.setText("添加日期" + deviceInfos.get(position).getDeviceDate());
        tv_sd.setText(deviceInfos.get(position).getHumidity() + "%");
        tv_name.setText(deviceInfos.get(position).getDeviceNikeName());
        tv_temp.setText(deviceInfos.get(position).getTemperature() + "℃");

        // The electric field is a level code: 0 and 6 show 100%, and 1 through 5 show 0%, 20%,
        // 40%, 60% and 80%. An empty string is treated as 6. For example, "3" parses to 3 and
        // shows the p2_1 icon with 40%. A code outside 0 to 6 matches no branch, so the icon and
        // text keep what the previous selection set. A non-numeric string makes parseInt throw
        // NumberFormatException.
        String str = deviceInfos.get(position).getElectric();
        int i;
        if (!str.equals("")) {
            i = Integer.parseInt(str);
        } else {
            i = 6;
        }

        if (i == 0) {
            iv_power.setImageResource(R.drawable.p5_2);
            tv_power.setText("100%");
        } else if (1 == i) {
            iv_power.setImageResource(R.drawable.p0);
            tv_power.setText("0%");
        } else if (2 == i) {
            iv_power.setImageResource(R.drawable.p1);
            tv_power.setText("20%");
        } else if (3 == i) {
            iv_power.setImageResource(R.drawable.p2_1);
            tv_power.setText("40%");
        } else if (4 == i) {
            iv_power.setImageResource(R.drawable.p3_2);
            tv_power.setText("60%");
        } else if (5 == i) {
            iv_power.setImageResource(R.drawable.p4_2);
            tv_power.setText("80%");
        } else if (6 == i) {
            iv_power.setImageResource(R.drawable.p5_2);
            tv_power.setText("100%");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.e("onNothingSelected", "没有视图");
        // Hides exactly the views that setStatus makes visible, leaving the status area empty when
        // the gallery has no selection.
        tv_devicedata.setVisibility(View.GONE);
        tv_sd.setVisibility(View.GONE);
        tv_name.setVisibility(View.GONE);
        tv_temp.setVisibility(View.GONE);
        tv_power.setVisibility(View.GONE);
        iv_power.setVisibility(View.GONE);
        iv_sd.setVisibility(View.GONE);
        iv_temp.setVisibility(View.GONE);
    }

    private int[] resIds = {R.drawable.first};

    /**
     * Builds an image with a faded mirror of its lower half underneath. For a 200x100 resource,
     * rows 50 to 99 are flipped vertically into a 200x50 bitmap, and the result is 200x150 with
     * the original at the top.
     */
    public ImageView createReflectedImages(Context mContext, int resId) {
        Bitmap originalImage = BitmapFactory.decodeResource(mContext.getResources(), resId);
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width,
                height / 2, matrix, false);
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);
        Paint deafaultPaint = new Paint();
        // A 4-pixel band is painted with a default Paint directly under the original, and the
        // reflection is drawn starting below that band.
        canvas.drawRect(0, height, width, height + 4, deafaultPaint);
        canvas.drawBitmap(reflectionImage, 0, height + 4, null);
        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0,
                bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff,
                Shader.TileMode.MIRROR);
        paint.setShader(shader);
        // DST_IN keeps the pixels already drawn and scales their alpha by the gradient, from 0x70
        // at the top of the reflection down to 0, so the mirror fades out rather than being
        // painted over.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Draw a rectangle using the paint with our linear gradient
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 4, paint);
        ImageView imageView = new ImageView(mContext);
        imageView.setImageBitmap(bitmapWithReflection);
        return imageView;
    }

    /**
     * Adapter over deviceInfos; each item is an inflated card that shows the unread badge and is
     * sized by the width and height dimens.
     */
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
            // Reads the first attribute of the Gallery styleable into mGalleryItemBackground, with
            // 0 as the default, and recycles the array right after.
            TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }

        public int getCount() {
            // The count follows the shared list directly, so it changes as soon as the list does;
            // callers then call notifyDataSetChanged.
            return deviceInfos.size();
        }

        public Object getItem(int position) {
            // Returns the position rather than a DeviceInfo; callers index deviceInfos themselves.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, R.layout.item_deli, null);
            TextView tv_unread = (TextView) view.findViewById(R.id.rc_unread_message);
            String un = deviceInfos.get(position).getUnread();
            // A count of "0" hides the badge; any other string is shown as it is.
            if ("0".equals(un)) {
                tv_unread.setVisibility(View.GONE);
            } else {
                tv_unread.setText(un);
                tv_unread.setVisibility(View.VISIBLE);
            }

            // Gallery.LayoutParams is needed because the parent is a Gallery; the sizes are
            // resource dimensions in pixels, truncated to int.
            Gallery.LayoutParams layoutParams = new Gallery.LayoutParams((int) context.getResources().getDimension(R.dimen.width), (int) context.getResources()
                    .getDimension(R.dimen.height));
            view.setLayoutParams(layoutParams);
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { //点击item触发
        // Passes the clicked device's fields as string extras to the detail screen, looked up by
        // the clicked position.
        Intent intent = new Intent();
        intent.setClass(context, DetailActivity.class);
        intent.putExtra("DeviceCode", deviceInfos.get(position).getDeviceID());
        intent.putExtra("DeviceName", deviceInfos.get(position).getDeviceNikeName());
        intent.putExtra("Temperature", deviceInfos.get(position).getTemperature());
        intent.putExtra("Humidity", deviceInfos.get(position).getHumidity());
        intent.putExtra("Electric", deviceInfos.get(position).getElectric());
        intent.putExtra("Statusname", deviceInfos.get(position).getStatusname());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //更新照片
        String imageName = SharedPreferencesUtils.getString(context, Constance.ImageName, null);
        if (imageName != null && !"".equals(imageName)) {
            Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/deli/" + imageName);
            iv_pic.setImageBitmap(bitmap);
        }
        //更新名字
        String username = SharedPreferencesUtils.getString(context, Constance.USERNAME, null);
        if (username != null && !"".equals(username)) {
            tv_username.setText(username);
        }
        // This also runs on first start, since onResume follows onCreate, so the first device list
        // load happens here.
        initDevices();//更新设备列表
    }


    @Override
    public void onClick(View v) {
        // The photo, the name and the settings text all open the same info screen.
        switch (v.getId()) {
            case R.id.iv_pic:
                GoInfo();
                break;
            case R.id.tv_username:
                GoInfo();
                break;
            case R.id.info_setting:
                GoInfo();
                break;
            case R.id.add:
                Intent intent = new Intent();
                intent.setClass(context, AddActivity.class);
                startActivity(intent);
                // Fades the new screen in, with no exit animation for this one.
                overridePendingTransition(R.anim.fade_in, 0);
                break;
        }
    }

    private void GoInfo() {
        Intent intent = new Intent();
        intent.setClass(context, InfoActivity.class);
        startActivity(intent);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the window's alpha attribute; the new value takes effect only once the params
        // are written back with setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    public interface ScanCallBack {
        public abstract void onScan(String callBack);
    }

    public void setOnScanListener(ScanCallBack Callback) {
        this.mlistener = Callback;
    }

    /**
     * Fetches the profile in the background and applies it on the main thread. doInBackground
     * returns the response body on HTTP 200, a fixed non-JSON error text on any other status, or
     * null after a network or protocol exception.
     */
    class GetInfos extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            HttpGet httpRequest = new HttpGet(params[0].toString());
            try {
                // 取得HttpClient对象
                HttpClient httpClient = new DefaultHttpClient();

                // 请求超时
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
                // 读取超时
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 3000);

                // 取得HttpResponse
                HttpResponse httpResponse = httpClient.execute(httpRequest);

                // 若状态码为200 ok
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // 取出回应字串
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    return strResult;
                } else {
                    // This text is not a JSON object, so in onPostExecute the cast of nextValue's
                    // result to JSONObject throws, and the generic catch handles it.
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
            if (result != null) {
                try {
                    // Expects an object whose success field is the string "true" and which holds a
                    // data object; any other success value shows the server's message in a toast.
                    JSONTokener jsonParser = new JSONTokener(result.toString());
                    JSONObject js = (JSONObject) jsonParser.nextValue();
                    System.out.println("GetInfos" + js.toString());
                    if (js.getString("success").equals("true")) {
                        JSONObject object = js.getJSONObject("data");
                        // Each field is cast to String, so a JSON null or a non-string value
                        // throws ClassCastException, and the catch skips the rest of the block.
                        String userName = (String) object.get("userName");
                        String userCode = (String) object.get("userCode");
                        String userAddr = (String) object.get("userAddr");
                        String sex = (String) object.get("sex");
                        String sign = (String) object.get("sign");
                        String headPic = (String) object.get("headPic");
                        // Strips the server folder prefix to get the bare file name; for example,
                        // uploads/headpic/a.jpg becomes a.jpg, which is both the cached ImageName
                        // and the file name under /sdcard/deli/.
                        headPic = headPic.replace("uploads/headpic/", "");
                        SharedPreferencesUtils.saveString(context, Constance.ImageName, headPic);
                        SharedPreferencesUtils.saveString(context, Constance.USERNAME, userName);
                        // Overwrites the stored user code with the server's value; the usercode
                        // field itself is not reassigned here.
                        SharedPreferencesUtils.saveString(context, Constance.USERCODE, userCode);
                        SharedPreferencesUtils.saveString(context, Constance.USERADDR, userAddr);
                        SharedPreferencesUtils.saveString(context, Constance.USERSIGN, sign);
                        SharedPreferencesUtils.saveString(context, Constance.USERSEX, sex);

                        //设置显示名字图片
                        if (userName != null && !userName.equals("")) {
                            tv_username.setText(userName);
                        } else {
                            tv_username.setText("未设置");
                        }
                        // Downloads only when the file is missing locally and the name is
                        // non-empty; otherwise it decodes the existing file using the name just
                        // saved.
                        File file = new File("/sdcard/deli/" + headPic);

                        if (!file.exists()) {
                            Log.e("从服务器下载", "下载图片");
                            if (!("".equals(headPic))) {
                                downPic(headPic);
                            }
                        } else {
                            String imageName = SharedPreferencesUtils.getString(context, Constance.ImageName, null);
                            if (imageName != null && !"".equals(imageName)) {
                                Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/deli/" + imageName);
                                iv_pic.setImageBitmap(bitmap);
                            }
                        }

                    } else {
                        Toast.makeText(context, js.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(HomeActivity.class.getSimpleName(), "内存泄漏");
                }
            } else {
                Log.e(HomeActivity.class.getSimpleName(), "内存泄漏");
            }

        }

    }

    /**
     * Compares canonical paths, which resolve . and .. segments and links, so a name like ../x
     * resolves outside the folder and fails. The separator is appended so a sibling such as
     * /sdcard/deli2/x does not pass just by sharing the /sdcard/deli prefix. Any IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private void downPic(String headPic) {
        // Checked before any network work; a rejected name sets the default picture and returns.
        if (!isInsideFolder(new File("/sdcard/deli/"), new File("/sdcard/deli/" + headPic))) {
            Log.e("下载图片失败", headPic);
            iv_pic.setImageResource(R.drawable.pic);
            return;
        }
        HttpUtils http = new HttpUtils();
        // Saves the file under the same name it was requested with, so onSuccess can decode it
        // using the cached ImageName.
        http.download(HttpUri.Server + "/uploads/headpic/" + headPic, "/sdcard/deli/" + headPic, true, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Log.e("下载图片成功", responseInfo.toString());
                // Decodes by the cached name rather than the returned file; the two match because
                // GetInfos saved headPic as ImageName before calling downPic.
                String imageName = SharedPreferencesUtils.getString(context, Constance.ImageName, null);
                if (imageName != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/deli/" + imageName);
                    iv_pic.setImageBitmap(bitmap);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("下载图片失败", msg);
                iv_pic.setImageResource(R.drawable.pic);
            }
        });
    }

    /**
     * Uses the same request pattern as GetInfos, but with 10-second connect and read timeouts; on
     * success it rebuilds deviceInfos from the data array.
     */
    class getDeviceListTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            HttpGet httpRequest = new HttpGet(params[0].toString());
            try {
                // 取得HttpClient对象
                HttpClient httpClient = new DefaultHttpClient();

                // 请求超时
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                // 读取超时
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 10000);

                // 取得HttpResponse
                HttpResponse httpResponse = httpClient.execute(httpRequest);

                // 若状态码为200 ok
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // 取出回应字串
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
            return null;

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
                JSONTokener tokener = new JSONTokener(result.toString());
                try {
                    JSONObject js = (JSONObject) tokener.nextValue();
                    System.out.println(HomeActivity.class.getSimpleName() + js.toString());
                    if (js.getString("success").equals("true")) {
                        JSONArray jsonArray = js.getJSONArray("data");
                        // Cleared only after success is confirmed, so a refused refresh keeps the
                        // previous list.
                        deviceInfos.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String deviceName = jsonObject.getString("nickName");
                            String deviceCode = jsonObject.getString("deviceCode");
                            String statusName = jsonObject.getString("statusName");
                            // These fields are cast, not converted: each must arrive as a JSON
                            // string, and reportNum as an integer. A value of a different type
                            // throws, and the catch below ends the refill.
                            String humidity = (String) jsonObject.get("humidity");
                            String deviceDate = (String) jsonObject.get("deviceDate");
                            String electric = (String) jsonObject.get("electric");
                            String temperature = (String) jsonObject.get("temperature");
                            // reportNum is turned into a string so DeviceInfo receives it in the
                            // same form as the other fields.
                            String reportNum = (int) jsonObject.get("reportNum") + "";
                            deviceInfos.add(new DeviceInfo(deviceName, deviceCode, deviceDate, humidity, temperature, electric, statusName, reportNum));
                        }
                        //刷新本地数据
                        if (deviceInfos.size() != 1) {
                            gallery.setSelection(deviceInfos.size() - 1);
                        } else {
                            setStatus(0);
                        }
                        // Runs after the selection call so the gallery rebuilds its views from the
                        // new list.
                        imageAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, js.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Sends the delete request and, on success, posts the removal to the handler rather than
     * editing the list itself.
     */
    class delTask extends AsyncTask<Object, Object, Object> {
        /**
         * Gallery position to remove; it is taken from the second execute argument in
         * doInBackground and read back in onPostExecute.
         */
        int number;

        @Override
        protected void onPreExecute() {
            Toast.makeText(context, "删除中..", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            HttpGet httpRequest = new HttpGet(params[0].toString());
            // The argument arrives as a boxed Integer and is unboxed by the cast.
            number = (int) params[1];
            try {
                // 取得HttpClient对象
                HttpClient httpClient = new DefaultHttpClient();

                // 请求超时
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
                // 读取超时
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 3000);

                // 取得HttpResponse
                HttpResponse httpResponse = httpClient.execute(httpRequest);

                // 若状态码为200 ok
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // 取出回应字串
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
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONTokener jsonParser = new JSONTokener(result.toString());
                    JSONObject js = (JSONObject) jsonParser.nextValue();
                    System.out.println(js.toString());
                    if (js.getString("success").equals("true")) {

                        // Message.obtain reuses a pooled message; obj carries the position and
                        // what marks the message as a deletion.
                        Message msg = Message.obtain();
                        msg.obj = number;
                        msg.what = DELETE;
                        handler.sendMessage(msg);
                    } else {
                        Toast.makeText(context, js.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(HomeActivity.class.getSimpleName(), "内存泄漏");
                }
            } else {
                Log.e(HomeActivity.class.getSimpleName(), "内存泄漏");
            }

        }

    }

    /**
     * Created with the activity on the main thread, so deletions and the list edits they make run
     * there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE: {
                    // The nickname is read for the dialog before the removal, because after it the
                    // same index points at the next device or is out of range.
                    int num = (int) msg.obj;
                    SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.context, SweetAlertDialog.SUCCESS_TYPE);
                    pDialog
                            .setTitleText("删除成功!")
                            .setContentText("昵称为" + deviceInfos.get(num).getDeviceNikeName() + "的保险箱被删除")
                            .show();
                    // Because num is a primitive int, this calls remove(int), which removes by
                    // index rather than by object.
                    deviceInfos.remove(num);
                    // Lets the gallery drop the removed card and shift the later ones down one
                    // position.
                    imageAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

}
