/*
 * Handles QR codes for the capture screen from two sources: a picture picked from the gallery and
 * a result from the live scanner. The gallery path asks for storage permission with request code
 * 2, opens the picker with request code 100, and reads the file path from the returned row. It
 * then decodes a down-scaled copy of the picture with ZXing on a new thread while a loading dialog
 * is shown. Decoded text goes through parseResult, and live results through handleDecode and
 * parseResult2; both read JSON, open the gateway screen for gateway codes, and finish the
 * activity. The context must be an Activity.
 */
package com.cyvelin.smartlife.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.decoding.RGBLuminanceSource;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.AddGatewayActivity;
import com.cyvelin.smartlife.view.iview.ICaptureView;
import com.cyvelin.smartlife.widget.LoadingDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class CapturePresenter extends BasePresenter {

    private Context context;
    private ICaptureView iview;

    public CapturePresenter(Context context, ICaptureView iview) {
        this.context = context;
        this.iview = iview;
    }


    /**
     * Only the photo button is handled; any other view id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_photo:
                requiestPermission();
                break;
        }
    }


    /**
     * Set from the picked row's DATA column; it keeps its previous value, null at first, when the
     * cursor has no row.
     */
    private String photo_path;
    /**
     * Holds the bitmap of the most recent scan and is replaced on each call to scanningImage.
     */
    private Bitmap scanBitmap;
    /**
     * Dialog of the latest gallery scan made by this presenter.
     */
    private LoadingDialog dialog;
    private LoadingDialog.Builder builder;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a picked picture (RESULT_OK) is handled; a cancelled pick is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    Uri uri = data.getData();
                    ContentResolver contentResolver = context.getContentResolver();
                    // The query has no projection, so all columns come back and DATA is looked up
                    // by name.
                    Cursor cursor = contentResolver.query(uri, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        photo_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    }
                    cursor.close();

                    builder = new LoadingDialog.Builder(context).
                            setMessage(context.getString(R.string.scaning)).
                            setCancelable(false);
                    dialog = builder.create();
                    dialog.show();
                    // The dialog is copied to a final local because the worker runs later and a
                    // newer pick may replace the field; each thread dismisses the dialog it was
                    // started with.
                    final LoadingDialog scanDialog = dialog;

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Result result = scanningImage(photo_path);
                            scanDialog.dismiss();
                            if (result != null) {
                                parseResult(result.getText());
                            } else {
                                // A failed decode is passed on as an empty string, so parseResult
                                // shows the scan tip.
                                parseResult("");
                            }
                        }
                    });
                    thread.start();

                    break;
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 2 matches the one used in requiestPermission; every permission in the
            // result must be granted.
            case 2:
                // Starting from the array length makes an empty result count as denied; for
                // {GRANTED, DENIED} the loop leaves granted false and the failure toast is shown.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    openPhoto();
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.permission_failure));
                }
                break;
        }
    }


    // 扫描二维码图片
    public void openPhoto() {
        Intent innerIntent = new Intent();
        innerIntent.setAction(Intent.ACTION_PICK);
        innerIntent.setType("image/*");
        ((Activity) context).startActivityForResult(innerIntent, 100);
    }

    public Result scanningImage(String path) {
        // An empty or null path, as when no row was read, returns null, which the caller turns
        // into the scan tip.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); //设置二维码内容的编码
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 先获取原大小
        // With bounds-only decoding no pixels are returned, so scanBitmap holds a picture only
        // after the second decode.
        scanBitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // The sample size is the original height divided by 200, truncated: a 1000-pixel-high
        // picture requests 5, while anything under 200 pixels gives 0, which is raised to 1 below
        // for a full-size decode.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(path, options);
        // The down-scaled bitmap becomes a luminance source and is binarized with HybridBinarizer
        // before QRCodeReader reads it.
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // Each of the three ZXing decode failures is printed and ends in the null return
            // below.
            return reader.decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Used on the worker thread after a gallery scan. Any exception, including bad JSON, shows the
     * scan tip and closes the screen.
     */
    public void parseResult(String resultString) {
        try {
            List<String> token = new ArrayList<String>();
            // Empty text from a failed decode shows the scan tip; the activity is still finished
            // afterwards.
            if (resultString.isEmpty()) {
                ToastMessge.showMessageOnThread(context, context.getString(R.string.scan_tip));
            } else {
                JSONObject jsonObject = new JSONObject(resultString);
                // A code with an "ma" field and no "client" field is taken as a device code:
                // {"type":"gw","uuid":"u1","ma":"m1"} opens the gateway screen with u1 and m1. A
                // missing "type" or "uuid" throws and lands in the catch.
                if (!jsonObject.has("client") && jsonObject.has("ma")) {
                    switch (jsonObject.getString("type")) {
                        case "gw":
                            String uuid = jsonObject.getString("uuid");
                            String product = jsonObject.getString("ma");
                            AddGatewayActivity.startIntent(context, uuid, product);
                            break;
                        default:
                            if (jsonObject.getString("type").equals("switch_2") || jsonObject.getString("type").equals("switch_3")) {

                            } else if (jsonObject.getString("type").equals("switch_3")) {

                            }
                            token.add(jsonObject.getString("type"));
                            token.add(jsonObject.getString("ma"));
                            break;
                    }
                } else if (jsonObject.has("type")) {
                    // Codes that have a "client" field, or lack "ma", are checked here by type; a
                    // qr_login from any client other than OTT gets no toast.
                    switch (jsonObject.getString("type")) {
                        case "qr_login":
                            if (jsonObject.getString("client").equals("OTT")) {
                                token.add(jsonObject.getString("id"));
                                token.add(jsonObject.getString("mac"));
                                token.add(jsonObject.getString("has_name"));
                            }
                            break;
                    }
                } else {
                    // JSON with neither "ma" nor "type" gets the scan tip.
                    ToastMessge.showMessageOnThread(context, context.getString(R.string.scan_tip));
                }
            }
            ((Activity) context).finish();
        } catch (Exception e) {
            String s = e.toString();
            // Any failure, such as text that is not JSON or a field missing for getString, shows
            // the same tip as an unreadable code.
            ToastMessge.showMessageOnThread(context, context.getString(R.string.scan_tip));
            ((Activity) context).finish();
        }
    }

    /**
     * Used for the live-scanner result. Like parseResult, it shows the scan tip on any error; it
     * also accepts a "gw" type in the second branch using the "mac" field, and always finishes in
     * finally.
     */
    public void parseResult2(String resultString) {
        try {
            List<String> token = new ArrayList<String>();
            if (resultString.isEmpty()) {
                ToastMessge.showMessage(context, context.getString(R.string.scan_tip));
            } else {
                JSONObject jsonObject = new JSONObject(resultString);
                // The device-code test matches parseResult, so a gw code that has both "ma" and
                // "mac" and no "client" uses "ma" as the product.
                if (!jsonObject.has("client") && jsonObject.has("ma")) {
                    switch (jsonObject.getString("type")) {
                        case "gw":
                            String uuid = jsonObject.getString("uuid");
                            String product = jsonObject.getString("ma");
                            AddGatewayActivity.startIntent(context, uuid, product);
                            break;
                        default:
                            if (jsonObject.getString("type").equals("switch_2") || jsonObject.getString("type").equals("switch_3")) {

                            } else if (jsonObject.getString("type").equals("switch_3")) {

                            }
                            token.add(jsonObject.getString("type"));
                            token.add(jsonObject.getString("ma"));
                            break;
                    }
                } else if (jsonObject.has("type")) {
                    switch (jsonObject.getString("type")) {
                        case "qr_login":
                            if (jsonObject.getString("client").equals("OTT")) {
                                token.add(jsonObject.getString("id"));
                                token.add(jsonObject.getString("mac"));
                                token.add(jsonObject.getString("has_name"));
                            }
                            break;
                        // Here a gateway code carries "mac" instead of "ma":
                        // {"type":"gw","uuid":"u1","mac":"m1"} has no "ma", reaches this branch
                        // and opens the gateway screen with u1 and m1.
                        case "gw":
                            AddGatewayActivity.startIntent(context, jsonObject.getString("uuid"), jsonObject.getString("mac"));
                            break;
                    }
                } else {
                    // A code with neither "ma" nor "type" shows the tip; the finally block still
                    // finishes the activity.
                    ToastMessge.showMessage(context, context.getString(R.string.scan_tip));
                }
            }
        } catch (Exception e) {
            String s = e.toString();
            ToastMessge.showMessage(context, context.getString(R.string.scan_tip));
        } finally {
            ((Activity) context).finish();
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are requested together
     * under code 2. The Activity must forward onRequestPermissionsResult so the picker opens after
     * a grant; when the permission is already held, the picker opens at once.
     */
    public void requiestPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,}, 2);
        } else {
            openPhoto();
        }
    }


    /**
     * 判断当前设备是否支持闪光灯
     */
    public static boolean isSupportCameraLedFlash(PackageManager pm) {
        // Returns true only when the system feature list holds an entry named
        // FEATURE_CAMERA_FLASH; a null manager or list gives false and null entries are skipped.
        if (pm != null) {
            FeatureInfo[] features = pm.getSystemAvailableFeatures();
            if (features != null) {
                for (FeatureInfo f : features) {
                    if (f != null && PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public void handleDecode(Result result, Bitmap barcode) {
        String resultString = result.getText();
        // Empty decoded text shows a fixed English toast instead of the scan tip, and the activity
        // stays open because parseResult2 is not reached.
        if (TextUtils.isEmpty(resultString)) {
            Toast.makeText(context, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            parseResult2(resultString);
        }
    }
}
