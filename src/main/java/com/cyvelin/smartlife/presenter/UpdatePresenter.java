/*
 * Checks the server for a newer app version, shows its details, downloads the package on request
 * and opens the system installer. initData starts checkVersionTask, whose result fills update_url,
 * new_versions, log and isupdate. A click on the update text calls update, which derives the file
 * name, checks the storage permission and starts DownLoadeTaake. The download writes into a
 * directory built from installMessage, reports percent progress to the view and, when done,
 * launches the install intent and finishes the activity. isCancel is shared by the click handler,
 * onStop and the task, and once set it stops file writes and view updates.
 */
package com.cyvelin.smartlife.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.InstallMessageModel;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IUpdateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UpdatePresenter extends BasePresenter {

    private IUpdateView iview;
    private Context context;
    /**
     * Package path taken from the version response; it is appended to DOWNLOAD_HOST when
     * downloading.
     */
    public String update_url = "";
    public float new_versions;
    public String log = "";
    /**
     * Set true only when the server version is higher than ConstantManager.OLD_VERSION; nothing
     * here resets it to false.
     */
    public Boolean isupdate = false;
    /**
     * Holds the directory names, package URL, version and download directory used by update,
     * getDownLoadDir and the task. It is created in initInstallMessage, so initData must run
     * before update.
     */
    private InstallMessageModel installMessage;
    //文件名称
    private String apk_name = null;

    //点击返回是否停止下载
    private boolean isCancel = false;
    /**
     * Kept so that the back button and onStop can cancel a running download.
     */
    private DownLoadeTaake downloadTask;
    /** Host of the update package's address (a setting; runs point it at a server on this machine). */
    public static String DOWNLOAD_HOST = "http://www.update-server.example";

    public UpdatePresenter(Context context, IUpdateView iview) {
        this.context = context;
        this.iview = iview;
    }

    public void initData() {
        checkVersionTask checkVersionTask = new checkVersionTask();
        // The string "true" becomes the boolean first argument to NetManager.checkVersion in
        // doInBackground.
        checkVersionTask.execute("true");
        initInstallMessage();
    }

    public void initInstallMessage() {
        installMessage = new InstallMessageModel();
        installMessage.setMainDir("/ddzd");
        installMessage.setDownloadDir("/update");
    }

    public void realizeTask() {
        downloadTask = new DownLoadeTaake();
        downloadTask.execute();
    }


    /**
     * Back cancels any running download before closing the activity. The update text is swapped
     * for the progress bar and starts the update.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                isCancel = true;
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                }
                ((Activity) context).finish();
                break;

            case R.id.text_update:
                iview.setProgressBarVisibility(View.VISIBLE);
                iview.setTextUpdate(View.GONE);
                update();
                break;

            default:
                break;
        }
    }

    public void update() {
        installMessage.setApkUrl(update_url);
        // The version is converted to a string and parsed back to a float before it is stored.
        installMessage.setVersionCode(Float.parseFloat("" + new_versions));
        // The name keeps the leading slash: for a url ending in /files/app.apk, apk_name is
        // /app.apk. With no slash in the url, apk_name stays as it was.
        int Name_end = update_url.lastIndexOf("/");
        if (Name_end != -1) {
            apk_name = update_url.substring(Name_end);
        }
        // Nothing is downloaded unless the server version is higher than the installed one.
        if (new_versions > ConstantManager.OLD_VERSION) {
            jurisdiction();
        }
    }

    /**
     * 获得下载数据储存路径
     */
    public String getDownLoadDir() {
        // Uses external storage when it is mounted, otherwise the app cache directory. mkdir
        // creates one level only, so the main directory is made before the download subdirectory.
        // Any exception gives an empty string.
        try {
            File rootFile;
            String rootPath;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                rootPath = Environment.getExternalStorageDirectory().getPath() + installMessage.getMainDir();
                rootFile = new File(rootPath);
            } else {
                rootPath = context.getCacheDir().getAbsolutePath() + installMessage.getMainDir();
                rootFile = new File(rootPath);
            }
            if (!rootFile.exists()) {
                rootFile.mkdir();
            }
            String downLoadDir = rootPath + installMessage.getDownloadDir();
            File downLoadFile = new File(downLoadDir);
            if (!downLoadFile.exists()) {
                downLoadFile.mkdir();
            }
            return downLoadDir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 转换日期
     */
    public String turnTime(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        long sub = Long.valueOf(date).longValue();
        // Integer.parseInt rejects values outside the int range; the exception reaches the catch
        // in onPostExecute, which shows the failure message.
        int time = Integer.parseInt(date);
        // The value is seconds since the epoch and Date takes milliseconds. Multiplying by the
        // long 1000L keeps the product from overflowing int.
        Date d = new Date(time * 1000L);
        return sdf.format(d);
    }

    public void jurisdiction() {
        // If write access to external storage is granted, the download starts at once. Otherwise
        // the method only requests the permissions with request code 3 and does not start the
        // task.
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            realizeTask();
        } else {
            String[] per = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};
            ActivityCompat.requestPermissions((Activity) context, per, 3);
        }
    }

    /**
     * cancel(true) may interrupt the worker thread. A cancelled AsyncTask gets onCancelled instead
     * of onPostExecute, so the installer is not launched.
     */
    public void onStop() {
        isCancel = true;
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    public class checkVersionTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            NetManager netManager = NetManager.getNetManager();
            return netManager.checkVersion(Boolean.parseBoolean(params[0]), "1");
        }

        @Override
        protected void onPostExecute(String req) {
            try {
                // "SERVER_EXCEPTION" is NetManager's failure marker and leads to the no-network
                // message. A response whose success is false shows nothing, and any JSON or number
                // error shows the failure message.
                if (!req.equals("SERVER_EXCEPTION")) {
                    JSONObject value = new JSONObject(req);
                    boolean issuccess = value.getBoolean("success");
                    if (issuccess) {
                        update_url = value.getString("url");
                        new_versions = Float.parseFloat(value.getString("version"));
                        String size = value.getString("size");
                        log = "" + value.get("log");
                        // The date is converted before the version test, so a bad date skips
                        // binding through the catch block.
                        String publish_time = turnTime(value.getString("date"));
                        if (ConstantManager.OLD_VERSION < new_versions) {
                            isupdate = true;
                        }
                        iview.bindData(new_versions, size, publish_time, log, isupdate);
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }


        }
    }

    /**
     * Streams the package into installMessage's file directory in 10 KB chunks and passes progress
     * to the view on the UI thread.
     */
    public class DownLoadeTaake extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            InputStream input = null;
            byte[] buffer = new byte[1024 * 10];
            FileOutputStream output = null;
            HttpURLConnection conn = null;
            try {
                installMessage.setFileDir(getDownLoadDir());
                // The full URL is DOWNLOAD_HOST followed by the path from the version response.
                conn = (HttpURLConnection) new URL(DOWNLOAD_HOST + installMessage.getApkUrl()).openConnection();
                conn.connect();
                long length = conn.getContentLength();
                File file = new File(installMessage.getFileDir() + "/" + apk_name);
                // A file whose length already equals the Content-Length is taken as complete and
                // not downloaded again. onPostExecute still runs and opens it.
                if (file != null && length == file.length()) {
                    return null;
                }
                input = conn.getInputStream();
                long count = 0;
                output = new FileOutputStream(new File(installMessage.getFileDir(), apk_name));
                int read = 0;
                while ((read = input.read(buffer)) != -1) {
                    // After a cancel, the loop keeps reading to the end of the stream but writes
                    // nothing and reports no progress.
                    if (isCancel) {
                        continue;
                    }
                    output.write(buffer, 0, read);
                    count += read;
                    // Percent done: for example, 5120 of 10240 bytes gives 50.
                    publishProgress((int) (((float) count / length) * 100));
                    // Stops once the declared length has been written, even if the stream has more
                    // data.
                    if (count >= length) {
                        break;
                    }
                }
                if (!isCancel) {
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure after the output file was opened, the partly written file is deleted.
                if (output != null) {
                    new File(installMessage.getFileDir(), apk_name).delete();
                }
            } finally {
                // The streams and the connection are closed here whatever the outcome; an error on
                // closing is printed and not passed on.
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (!isCancel) {
                iview.changeProgressBar(values[0], "" + values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs only when not cancelled: it restores the update text, hides the progress bar
            // and launches the installer if the file exists.
            if (!isCancel) {
                iview.setTextUpdate(View.VISIBLE);
                iview.setProgressBarVisibility(View.GONE);
                try {
                    File file = new File(installMessage.getFileDir() + "/" + apk_name);
                    if (file != null && file.exists()) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(context, "com.cyvelin.smartlife.provider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        context.startActivity(intent);
                    }
                    ((Activity) context).finish();
                } catch (Exception e) {
                    ToastMessge.showMessage(context, context.getString(R.string.action_failed));
                }
            }
        }
    }


}
