/*
 * Shows the camera preview on a SurfaceView and passes each preview frame to a QR code reader. The
 * camera is opened only in surfaceCreated, because the preview needs a ready holder to draw on.
 * Frames then reach onPreviewFrame until one decodes. That frame shuts the camera down, returns
 * the text as the result and finishes the activity. closeCamera is shared by that path and by
 * surface teardown.
 */
package com.selrorel.deli.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selrorel.deli.R;

/**
 * 扫一扫: 相机预览的每一帧交给zxing解码, 扫到的二维码内容以 "result" 返回
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    /**
     * One reader is reused for every frame instead of being built per frame.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture);
        SurfaceView preview_view = (SurfaceView) findViewById(R.id.preview_view);
        preview_view.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening or binding the camera, such as a camera already in use,
            // shows a short message and closes the screen.
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            // The frame callback is cleared before stopping, so no frame reaches onPreviewFrame
            // during release. The null check means a second call does nothing, for example from
            // surfaceDestroyed after a decode.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The source covers the whole frame at the current preview size and reads the luminance
        // bytes at the start of data, with no cropping.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            closeCamera();
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码, 等下一帧
        }
    }
}
