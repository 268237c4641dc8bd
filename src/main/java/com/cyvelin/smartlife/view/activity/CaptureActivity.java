/*
 * QR scan screen: the camera preview is decoded frame by frame with ZXing, and the image button
 * lets CapturePresenter decode a picture from the gallery instead. A decoded code goes back to the
 * caller as result 0xA1 with the text in "qr_scan_result", and to CapturePresenter, which opens
 * AddGatewayActivity for a gateway code and closes this screen.
 */
package com.cyvelin.smartlife.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.presenter.CapturePresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.ICaptureView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

public class CaptureActivity extends BaseActivity implements ICaptureView, View.OnClickListener, SurfaceHolder.Callback {
    /**
     * Passed to setResult instead of RESULT_OK, so a caller checks for resultCode 161; leaving the
     * screen without a scan gives RESULT_CANCELED.
     */
    public static final int RESULT_SCAN = 0xA1;

    private SurfaceView surface_capture;
    private ImageView image_back, image_photo, image_flash;
    private Camera camera;
    /**
     * The preview needs a surface. onResume can run before surfaceCreated, so both call
     * startCamera, and this flag stops the onResume call from opening the camera too early.
     */
    private boolean hasSurface = false;
    private boolean flashOn = false;
    /**
     * Set once, on the main thread, when the first code is found. It ends the frame loop and keeps
     * startCamera from reopening the camera when the screen resumes.
     */
    private volatile boolean decoded = false;
    /**
     * Brings each worker thread's decode result back to the main thread, which is the only thread
     * that touches the camera.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // The presenter is set before any click, result or permission callback can reach
        // getPresenter.
        setPresenter(new CapturePresenter(this, this));
        surface_capture = (SurfaceView) findViewById(R.id.surface_capture);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_photo = (ImageView) findViewById(R.id.image_photo);
        image_flash = (ImageView) findViewById(R.id.image_flash);
        image_back.setOnClickListener(this);
        image_photo.setOnClickListener(this);
        image_flash.setOnClickListener(this);
        // The flash button is shown only when the device has an LED flash.
        image_flash.setVisibility(CapturePresenter.isSupportCameraLedFlash(getPackageManager()) ? View.VISIBLE : View.GONE);
        surface_capture.getHolder().addCallback(this);
    }

    /**
     * Opens the scanner for a result delivered to the given fragment's onActivityResult.
     */
    public static void startIntent(Context context, Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(context, CaptureActivity.class), requestCode);
    }

    @Override
    public CapturePresenter getPresenter() {
        return (CapturePresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_flash:
                // setFlash does nothing until the camera is open, so flashOn changes only when the
                // torch actually switches.
                setFlash(!flashOn);
                break;
            default:
                // Other clicks, such as the gallery button, go to the presenter.
                getPresenter().onClick(v);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a resume after a pause the surface still exists, so the camera is reopened here; on
        // the first start, surfaceCreated opens it.
        if (hasSurface) startCamera();
    }

    @Override
    protected void onPause() {
        // Releases the camera whenever the screen leaves the foreground; stopCamera does nothing
        // when the camera is already null.
        stopCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // This can run before or after onPause; whichever stopCamera call comes second does
        // nothing.
        hasSurface = false;
        stopCamera();
    }

    private void startCamera() {
        // Guards against a second open, because onResume and surfaceCreated can both arrive while
        // the camera is running.
        if (camera != null || decoded) return;
        requestPermission(this, new String[]{Manifest.permission.CAMERA}, new OnRequestPermissionListener() {
            @Override
            public void onCompleted(boolean success) {
                if (!success) {
                    showToast(R.string.permission_failure);
                    return;
                }
                // The grant can arrive later through onRequestPermissionsResult, after the surface
                // is gone or a camera is already open, so both are checked again.
                if (camera != null || !hasSurface) return;
                try {
                    // Camera.open opens the first back-facing camera and returns null when the
                    // device has none.
                    camera = Camera.open();
                    if (camera == null) return;
                    camera.setPreviewDisplay(surface_capture.getHolder());
                    camera.startPreview();
                    requestFrame();
                } catch (Exception e) {
                    // Releases a camera that opened but failed while setting up its preview.
                    stopCamera();
                    showToast(R.string.permission_failure);
                }
            }
        });
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared before the preview stops, so a pending one-shot frame does
            // not arrive for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void setFlash(boolean on) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        // Torch mode keeps the LED lit for as long as the preview runs.
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        flashOn = on;
    }

    /**
     * Takes one preview frame and decodes it on a worker thread; a frame without a code asks for
     * the next one.
     */
    private void requestFrame() {
        if (camera == null || decoded) return;
        // A one-shot callback delivers a single frame, and the next frame is asked for only after
        // that decode has finished, so at most one decode thread runs at a time.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera cam) {
                // The preview data defaults to NV21, whose first width times height bytes are the
                // luminance plane; at 640 by 480 that is the first 307200 bytes.
                final Camera.Size size = cam.getParameters().getPreviewSize();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Result result = decode(data, size.width, size.height);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the camera stopped while the frame was being decoded, the
                                // requestFrame call below returns at once; onResume restarts the
                                // loop through startCamera.
                                if (result != null && !decoded) {
                                    decoded = true;
                                    stopCamera();
                                    handleResult(result);
                                } else {
                                    requestFrame();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private Result decode(byte[] data, int width, int height) {
        try {
            Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
            hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
            // The crop rectangle covers the whole frame and the image is not mirrored; the frame
            // is not rotated, which QR decoding does not need.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            // A frame without a readable code makes decode throw, and the null it returns leads to
            // the next frame being requested.
            return null;
        }
    }

    /**
     * A decoded code: handed back to the caller, then to the presenter, which closes the screen.
     */
    protected void handleResult(Result result) {
        Intent data = new Intent();
        data.putExtra("qr_scan_result", result.getText());
        // The result is set before the presenter runs because the presenter closes this screen,
        // and the result has to be in place before finish for the caller to receive it.
        setResult(RESULT_SCAN, data);
        getPresenter().handleDecode(result, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the gallery pick's result to the presenter, which decodes the picture.
        getPresenter().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // BaseActivity first handles its own request code, then the presenter sees every
        // permission result.
        getPresenter().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
