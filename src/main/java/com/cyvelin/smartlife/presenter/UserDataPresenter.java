/*
 * Runs the profile-editing screen. It loads the user and head image from the view, checks the
 * email, and posts the profile on a background task. When that task succeeds it saves the user
 * locally and pushes it to UserPresenter and MinePresenter. A new head image goes through chained
 * request codes: the gallery (permission 4, activity 0) or the camera (permission 3, activity 1),
 * then a square 480x480 crop (activity 2), whose bitmap is compressed, Base64-encoded and
 * uploaded. The host must forward its click, dialog, permission and activity-result callbacks
 * here, and the context must be an Activity, because it is cast to one for permissions, intents
 * and finish.
 */
package com.cyvelin.smartlife.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.PhotoUtils;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IUserDataView;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.larksmart.emtmf.jni.EMTMFOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserDataPresenter extends BasePresenter {

    /**
     * Set in the gallery and camera result branches and read back when the crop result (request 2)
     * arrives, so one instance must receive both callbacks.
     */
    private Uri cropImageUri;
    /**
     * Crop output size in pixels, passed together with a 1:1 aspect ratio.
     */
    private static final int OUTPUT_X = 480;
    private static final int OUTPUT_Y = 480;
    /**
     * Camera capture target. It is a file URI below API 24 and a FileProvider content URI from API
     * 24 on, because file URIs can no longer be handed to other apps from that level.
     */
    private Uri imageUri;
    /**
     * Fixed paths at the external storage root, so each capture or crop overwrites the file from
     * the previous one.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");

    private IUserDataView iview;
    private Context context;

    /**
     * The success handlers of both tasks publish these fields, not the task arguments, so they
     * send whatever user and bitmap the presenter holds when the task finishes.
     */
    private UserModel user;
    private Bitmap bitmap;

    public UserDataPresenter(Context context,IUserDataView iview){
        this.context = context;
        this.iview = iview;
    }

    @Override
    public void initData() {
        iview.initDialog();
        iview.initChoosePicDialog();
    }

    /**
     * Stores the unedited user and head bitmap from the view as presenter state, then hands them
     * back to the view to render.
     */
    public void bindUser(){
        user = iview.getOldUser();
        bitmap = iview.getUserBitmap();
        iview.bindUser(user,bitmap);
    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.text_save :
                // Replaces the held user with the edited values before sending, so the success
                // path later persists this edited object.
                user = iview.getUser_2();
                updateUser(user);
                break;
            case R.id.image_head :
                iview.showChoosePicDialog();
                break;
        }
    }

    /**
     * The options keep a fixed order and the matching index becomes the default selection; for
     * example "女" selects index 1. A value that matches none leaves no default, and a null sex
     * throws at equals.
     */
    public void bindSpinner(String sex){
        List<String> list=new ArrayList<>();
        list.add("男");
        list.add("女");
        list.add("保密");
        iview.bindSpinnerSex(list);
        for (int i = 0 ; i<list.size(); i++){
            if (sex.equals(list.get(i))){
                iview.setSexDefault(i);
                break;
            }
        }
    }

    /**
     * The param order (email, uid, sex, formatted name) must match the order
     * SaveUserTask.doInBackground reads. An empty email is sent as an empty string, while an email
     * that fails isZipNO stops the save with a toast.
     */
    public void updateUser(UserModel u){
        String[] param= {
                "",
                "" + u.getUid(),
                u.getSex(),
                GetLocalImageManager.getManager().format(u.getName())
        };
        if(!u.getEmail().isEmpty()){
            if (isZipNO(u.getEmail())){
                param[0]=u.getEmail();
                //修改我的资料
                new SaveUserTask().execute(param);
            }else{
                ToastMessge.showMessage(context, context.getString(R.string.email)+context.getString(R.string.format_error));
            }
        }else{
            //修改我的资料
            new SaveUserTask().execute(param);
        }
    }

    /**
     * which is the item position in the choose-picture dialog: 0 is the gallery and 1 is the
     * camera; any other position is ignored.
     */
    public void onClick(DialogInterface dialog, int which){
        switch (which){
            case 0:
                getSdkPermission();
                break;
            case 1:
                getCameraPermission();
                break;
        }
    }

    /**
     * The gallery needs only read-storage permission. If it is missing, the request uses code 4
     * and resumes in onRequestPermissionsResult; otherwise the picker opens with activity request
     * 0.
     */
    private void getSdkPermission(){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions((Activity)context,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},4);
        }else{
            PhotoUtils.openPic((Activity)context, 0);
        }
    }
    /**
     * The camera path needs both camera and read-storage permission, so if either is missing, both
     * are requested under code 3. The rationale toast appears only when the system reports that
     * the camera permission was denied before.
     */
    private void getCameraPermission(){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.CAMERA)){
                ToastMessge.showMessage(context, context.getString(R.string.permission_tip));
            }
            ActivityCompat.requestPermissions((Activity)context, new String[]{
                    Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE
            },3);
        }else{
            // This capture setup is repeated in onRequestPermissionsResult, so a change here must
            // be made in both places.
            if (EMTMFOptions.hasSdcard()) {
                imageUri = Uri.fromFile(fileUri);
                //通过FileProvider创建一个content类型的Uri
                if (Build.VERSION.SDK_INT >= 24)
                    imageUri = FileProvider.getUriForFile(context, "com.cyvelin.smartlife.provider", fileUri);
                PhotoUtils.takePicture((Activity)context, imageUri, 1);
            }
            else {
                ToastMessge.showMessage(context, context.getString(R.string.not_sdk));
            }
        }
    }

    /**
     * Continues a request started by getCameraPermission (code 3) or getSdkPermission (code 4);
     * any other code is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case 3://获取照相权限
                // Every permission (CAMERA and storage) must be granted. An empty array means the
                // request was cancelled and is treated as a rejection.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted){
                    if (EMTMFOptions.hasSdcard()) {
                        imageUri = Uri.fromFile(fileUri);
                        //通过FileProvider创建一个content类型的Uri
                        if (Build.VERSION.SDK_INT >= 24)
                            imageUri = FileProvider.getUriForFile(context, "com.cyvelin.smartlife.provider", fileUri);
                        PhotoUtils.takePicture((Activity)context, imageUri, 1);
                    }
                    else {
                        ToastMessge.showMessage(context, context.getString(R.string.not_sdk));
                    }
                }else{
                    ToastMessge.showMessage(context, context.getString(R.string.permission_reject));
                }
                break;
            case 4:
                // Only the first result is checked, because code 4 asks for a single permission.
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED){
                    PhotoUtils.openPic((Activity)context, 0);
                }else{
                    ToastMessge.showMessage(context, context.getString(R.string.permission_reject));
                }
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Results other than RESULT_OK, such as a cancelled picker, camera or crop, are ignored,
        // and the previous head image stays.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            Bitmap image;
            switch (requestCode) {
                case 0:

                    if (EMTMFOptions.hasSdcard()) {
                        cropImageUri = Uri.fromFile(fileCropUri);
                        // The picked item's URI is resolved to a file path. A null path breaks out
                        // of the switch with no crop and no message.
                        String path = PhotoUtils.getPath(context, intent.getData());
                        if (path == null) {
                            break;
                        }
                        // Parsing a plain path gives a URI whose getPath returns that path; from
                        // API 24 it is rewrapped as a FileProvider content URI.
                        uri = Uri.parse(path);
                        if (Build.VERSION.SDK_INT >= 24)
                            uri = FileProvider.getUriForFile(context, "com.cyvelin.smartlife.provider", new File(uri.getPath()));
                        PhotoUtils.cropImageUri((Activity)context, uri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, 2);
                    }
                    else {
                        ToastMessge.showMessage(context, context.getString(R.string.not_sdk));
                    }
                    break;
                case 1:
                    // The camera result carries no data, so the photo is read from the imageUri
                    // that was set before the capture started.
                    cropImageUri = Uri.fromFile(fileCropUri);
                    PhotoUtils.cropImageUri((Activity)context, imageUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, 2);
                    break;
                case 2:
                    image = PhotoUtils.getBitmapFromUri(cropImageUri, context);
                    // The upload reads the bitmap back through iview.getUserBitmap instead of
                    // using image, and it needs user to be set by bindUser, or getUid throws.
                    if (image != null){
                        bitmap = image;
                        iview.bindBitmapHead(image);
                        //将Bitmap转换成Base64字符串
                        new SaveUserImageTask().execute(""+user.getUid(),bitmapToBase64(iview.getUserBitmap()));
                    }
                    break;
            }
        }
    }

    public boolean isZipNO(String zp){
        String str="[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";//电子邮件
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(zp);
        return m.matches();
    }


    /**
     * 将Bitmap转换成Base64字符串
     */
    public String bitmapToBase64(Bitmap bit) {
        // A null bitmap returns null. The first pass compresses at quality 10. Only if that output
        // is at least 16384 bytes (length / 1024 > 15) does the loop retry at quality 100, 90, …
        // down to 0, and it stops at the first output of 15 KB or less.
        ByteArrayOutputStream baos = null;
        String result = null;
        try {
            if (bit != null) {
                baos = new ByteArrayOutputStream();
                bit.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                int a = 100;//设置一个初始值，用于递减对比
                while (baos.toByteArray().length / 1024 > 15) {//将这个值压缩的比较小，是为了压缩数据流的大小
                    baos.reset();//重置baos即清空baos
                    bit.compress(Bitmap.CompressFormat.JPEG, a, baos);//每次都压缩10%
                    a -= 10;//每次都减少10%
                    // After the quality 0 pass, the loop stops even if the output is still over
                    // the limit, and that output is encoded.
                    if (a == -10) {
                        break;
                    }
                }
                // Flushing and closing a ByteArrayOutputStream have no effect, so toByteArray
                // still returns the data.
                baos.flush();
                baos.close();
                byte[] bitmapByte = baos.toByteArray();
                result = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //修改我的资料--
    public class SaveUserTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... param) {
            // param[1] must parse as an int uid. The returned string is either the
            // "SERVER_EXCEPTION" marker or JSON with success and info fields.
            String flag= NetManager.getNetManager().saveUserMessage(param[0], Integer.parseInt(param[1]), param[2], param[3]);
            return flag;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null result throws here and ends in the failure toast of the catch block.
                if (!result.equals("SERVER_EXCEPTION")){
                    JSONObject jo=new JSONObject(result);
                    // On success, finish only schedules the activity to close, so saving the user
                    // and updating the other presenters still run afterwards. The info toast is
                    // shown on both success and failure.
                    if (jo.getBoolean("success")){
                        ToastMessge.showMessage(context, context.getString(R.string.action_success));
                        ((Activity)context).finish();
                        UserManager.getUserManager().saveUserModel(context, user);
                        UserPresenter.updateUser(user,bitmap);
                        MinePresenter.bindUser(user,bitmap);
                    }
                    ToastMessge.showMessage(context, jo.getString("info"));
                }else{
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
                iview.dismissDialog();
            }finally {
                // Runs after the catch block too, so an exception dismisses the dialog twice.
                iview.dismissDialog();
            }
        }
    }

    //修改头像
    public class SaveUserImageTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Shows the progress dialog on the UI thread before the upload; every branch of
            // onPostExecute dismisses it.
            iview.showDialog();
        }
        @Override
        protected String doInBackground(String... param) {
            String image= NetManager.getNetManager().saveUserImage(context,Integer.parseInt(param[0]),param[1]);
            return image;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getBoolean("success")) {
                        // The server returns a relative url, and the stored head becomes the URL
                        // base constant plus that url. The bitmap field already holds the new
                        // crop, because the crop result assigned it before the upload.
                        user.setHead(ConstantManager.URL_GET_HEADER_IMAGE+jo.getString("url"));
                        UserManager.getUserManager().saveUserModel(context, user);
                        UserPresenter.updateUser(user,bitmap);
                        MinePresenter.bindUser(user,bitmap);
                    }
                    iview.dismissDialog();
                    ToastMessge.showMessage(context, jo.getString("info"));
                } else {
                    iview.dismissDialog();
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
                iview.dismissDialog();
            }
        }
    }

}
