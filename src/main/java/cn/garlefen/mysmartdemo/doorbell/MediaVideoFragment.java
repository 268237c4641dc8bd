/*
 * Lists the video thumbnails (.jpg) stored in a folder for one device, and lets the user play,
 * download, cancel or delete the matching .mp4 videos. init builds the folder path from the
 * FileUtils media video root and the device's anychat id, fills mVideoFiles through updateData,
 * registers MyReceiver for the trans_data_event broadcast, and binds and starts DownloadService.
 * Pull-to-refresh asks the device for its video names. The receiver requests thumbnails for names
 * not yet on disk, reloads the list on file transfer events, and passes "MediaFile" tasks to the
 * service binder, whose progress callbacks update the adapter on the UI thread. mVideoFiles is the
 * same list the adapter was given, so the list changes here alter the adapter's data in place.
 * onDestroy unregisters, unbinds and stops what init started.
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.adapter.MediaVideoAdapter;
import cn.garlefen.mysmartdemo.bean.AnyChatTask;
import cn.garlefen.mysmartdemo.bean.DoorBellBean;
import cn.garlefen.mysmartdemo.bean.FileBean;
import cn.garlefen.mysmartdemo.control.DoorBellControlCenter;
import cn.garlefen.mysmartdemo.dialog.HintDialogFragmemt;
import cn.garlefen.mysmartdemo.fragment.BaseFragment;
import cn.garlefen.mysmartdemo.service.DownloadService;
import cn.garlefen.mysmartdemo.util.FileUtils;
import cn.garlefen.mysmartdemo.util.ToastUtil;
import cn.garlefen.mysmartdemo.widget.MyGridLayoutManager;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MediaVideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MediaVideoAdapter.OnItemClickListener {
    SwipeRefreshLayout srl_refresh;
    RecyclerView rv_content;
    RelativeLayout rl_header1, rl_header2;
    CheckBox cb_choose_all;
    FrameLayout fl_delete_container;
    TextView tv_choose_more, tv_completed, tv_msg;
    RelativeLayout rl_choose_all;
    ImageButton ibtn_delete;
    private DoorBellBean mDoorBellBean;
    /**
     * Reassigned by both updateData and isExits. The delete worker thread reads it to remove the
     * device folder once that folder is empty.
     */
    private File mFile;
    /**
     * The device folder, for example media root plus separator plus anychat id. It stays null when
     * the media root is null, and then no adapter, receiver or service is set up.
     */
    private String IMG_PATH;
    /**
     * Holds one FileBean per .jpg in the device folder. Each bean's selected flag drives
     * multi-select and delete.
     */
    public List<FileBean> mVideoFiles;
    private MediaVideoAdapter mAdapter;
    private Handler mHandler;
    private ProgressDialog mProgressDialog;
    private DoorBellControlCenter mControlCenter;
    private MyReceiver mReceiver;
    /**
     * Stays null until onServiceConnected runs. Every use checks for null and skips the service
     * call.
     */
    private DownloadService.MyBinder mBinder;
    private ServiceConnection mConnection;
    /**
     * Maps download task id to an .mp4 download task. An entry is removed when progress reaches
     * 100 or when the user cancels the download.
     */
    private SparseArrayCompat<AnyChatTask> mTasksSparse;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_img_record;
    }

    /**
     * init reads the "doorBell" argument with no null checks, so the caller must pass a bundle
     * that holds a DoorBellBean. A null bundle leaves the arguments unset.
     */
    public static MediaVideoFragment getMediaVideoFragment(Bundle bundle) {
        MediaVideoFragment mediaVideoFragment = new MediaVideoFragment();
        if (bundle != null) {
            mediaVideoFragment.setArguments(bundle);
        }
        return mediaVideoFragment;
    }

    @Override
    public void init(View view) {
        srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        rv_content = (RecyclerView) view.findViewById(R.id.rv_content);
        rl_header1 = (RelativeLayout) view.findViewById(R.id.rl_header1);
        rl_header2 = (RelativeLayout) view.findViewById(R.id.rl_header2);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        cb_choose_all = (CheckBox) view.findViewById(R.id.cb_choose_all);
        fl_delete_container = (FrameLayout) view.findViewById(R.id.fl_delete_container);
        tv_choose_more = (TextView) view.findViewById(R.id.tv_choose_more);
        tv_completed = (TextView) view.findViewById(R.id.tv_completed);
        rl_choose_all = (RelativeLayout) view.findViewById(R.id.rl_choose_all);
        ibtn_delete = (ImageButton) view.findViewById(R.id.ibtn_delete);
        tv_choose_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAdapter is null when the media root was null. Multi-select then cannot start.
                if (mAdapter == null) return;
                fl_delete_container.setVisibility(View.VISIBLE);
                rl_header1.setVisibility(View.GONE);
                rl_header2.setVisibility(View.VISIBLE);
                mAdapter.setCbVisiable(true);
            }
        });
        tv_completed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCheckView();
            }
        });
        rl_choose_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row toggles the box. Every file's selected flag is then set to the new
                // box state, so the same row both selects all files and clears them all.
                if (cb_choose_all.isChecked()) {
                    cb_choose_all.setChecked(false);
                } else {
                    cb_choose_all.setChecked(true);
                }
                for (int i = 0; i < mVideoFiles.size(); i++) {
                    mVideoFiles.get(i).setSelected(cb_choose_all.isChecked());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        ibtn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        // There is no null check, so this needs the bundle described at the factory method.
        mDoorBellBean = (DoorBellBean) getArguments().getSerializable("doorBell");
        mTasksSparse = new SparseArrayCompat<>();
        mHandler = new Handler();
        mVideoFiles = new ArrayList<>();
        mControlCenter = DoorBellControlCenter.getInstance(mActivity);
        String mediaVideoSrc = FileUtils.getInstance().getMediaVideoSrc();
        // Without a media root the rest of setup is skipped. onDestroy copes with this through its
        // null checks on the receiver and the connection.
        if (mediaVideoSrc != null) {
            IMG_PATH = mediaVideoSrc + File.separator + mDoorBellBean.getDevice_anychat_id();
            rv_content.setLayoutManager(new MyGridLayoutManager(mActivity, 3));
            // With no item animator, the frequent progress updates redraw cells without change
            // animations.
            rv_content.setItemAnimator(null);
            mAdapter = new MediaVideoAdapter(mActivity, cb_choose_all, mVideoFiles);
            rv_content.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(this);
            srl_refresh.setOnRefreshListener(this);
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(getString(R.string.waiting));
            // The list is filled from disk before the receiver is registered, so later events
            // update a list that already exists.
            updateData();
            mReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.garlefen.eagleking.trans_data_event");
            mActivity.registerReceiver(mReceiver, intentFilter);
            mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mBinder = (DownloadService.MyBinder) service;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            //开启服务
            Intent intent = new Intent(mActivity, DownloadService.class);
            // Binding gives mBinder for progress tracking. Starting the service as well keeps it
            // alive apart from the binding, which is why onDestroy also calls stopService.
            mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            mActivity.startService(intent);
        }
    }

    /**
     * 隐藏选择view
     */
    private void hideCheckView() {
        fl_delete_container.setVisibility(View.GONE);
        rl_header1.setVisibility(View.VISIBLE);
        rl_header2.setVisibility(View.GONE);
        cb_choose_all.setChecked(false);
        mAdapter.setCbVisiable(false);
        for (int i = 0; i < mVideoFiles.size(); i++) {
            mVideoFiles.get(i).setSelected(false);
        }
    }

    private void delete() {
        // The dialog only opens when at least one file is selected. Otherwise a toast says nothing
        // was chosen.
        boolean flag = false;
        for (int i = 0; i < mVideoFiles.size(); i++) {
            if (mVideoFiles.get(i).isSelected()) {
                flag = true;
                break;
            }
        }
        if (flag) {
            final HintDialogFragmemt hintDialogFragmemt = new HintDialogFragmemt();
            hintDialogFragmemt.setHintContent(getString(R.string.enture_cancel));
            hintDialogFragmemt.setOnHintDialogListener(new HintDialogFragmemt.OnHintDialogListener() {
                @Override
                public void confirm(boolean flag) {
                    hintDialogFragmemt.dismiss();
                    if (flag) {
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                        // The worker iterates over a copy, so its iterator.remove calls never
                        // change the list the adapter reads on the UI thread. updateData rebuilds
                        // mVideoFiles afterwards.
                        final List<FileBean> videoFilesSnapshot = new ArrayList<>(mVideoFiles);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Iterator<FileBean> iterator = videoFilesSnapshot.iterator();
                                    while (iterator.hasNext()) {
                                        FileBean fileBean = iterator.next();
                                        if (fileBean.isSelected()) {
                                            Timber.i("------将删除：" + fileBean.getFilePath());
                                            // Deletes the thumbnail and then its video, found by
                                            // swapping ".jpg" for ".mp4"; for example ".../a.jpg"
                                            // leads to ".../a.mp4".
                                            new File(fileBean.getFilePath()).delete();
                                            File file = new File(fileBean.getFilePath().replace(".jpg", ".mp4"));
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            iterator.remove();
                                        }
                                    }
                                    // Removes the device folder once it is empty. updateData then
                                    // finds the folder missing and shows tv_msg.
                                    if (mFile.list() == null || mFile.list().length == 0) {
                                        mFile.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The post sits outside the try block, so the UI is restored and
                                // reloaded even if deletion threw partway through. mHandler was
                                // created in init, so the post runs on the UI thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fl_delete_container.setVisibility(View.GONE);
                                        rl_header1.setVisibility(View.VISIBLE);
                                        rl_header2.setVisibility(View.GONE);
                                        cb_choose_all.setChecked(false);
                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        updateData();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            });
            hintDialogFragmemt.show(getFragmentManager(), "HintDialogFragmemt");
        } else {
            ToastUtil.showToast(mActivity, getString(R.string.no_choose));
        }
    }

    @Override
    public void onRefresh() {
        // An offline device (getIsOnLine() == 0) gets a toast and no request, and the spinner is
        // stopped right away.
        if (mDoorBellBean.getIsOnLine() == 0) {
            ToastUtil.showToast(mActivity, R.string.device_offline);
            srl_refresh.setRefreshing(false);
            return;
        }
        // The reply comes back asynchronously as a "VideoNames" broadcast that MyReceiver handles.
        mControlCenter.requestVideoNames(mDoorBellBean.getDevice_anychat_id());
        // After 5000 ms the spinner is stopped if no lParam 12 event has stopped it already.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (srl_refresh != null && srl_refresh.isRefreshing()) {
                    srl_refresh.setRefreshing(false);
                }
            }
        }, 5000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
        }
        if (mConnection != null) {
            mActivity.unbindService(mConnection);
        }
        // Stopped unconditionally, to match the startService call in init.
        mActivity.stopService(new Intent(mActivity, DownloadService.class));
        mVideoFiles.clear();
    }

    /**
     * Rebuilds mVideoFiles from disk. A missing or empty folder hides the header and shows tv_msg
     * instead of a list.
     */
    private void updateData() {
        Timber.e("--------------updateData:" + IMG_PATH);
        mFile = new File(IMG_PATH);
        mVideoFiles.clear();
        if (!mFile.exists() || mFile.list() == null || mFile.list().length == 0) {
            rl_header1.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
        } else {
            if (mFile.list() != null && mFile.list().length != 0) {
                Timber.i("----" + mFile.list().length);
                // Only .jpg names become entries. For example, a folder holding a.jpg, a.mp4 and
                // b.jpg gives two entries: a with download state 2, because its video exists, and
                // b with state 0.
                for (int i = 0; i < mFile.list().length; i++) {
                    String fileName = mFile.list()[i];
                    if (fileName.endsWith(".jpg")) {
                        FileBean fileBean = new FileBean();
                        fileBean.setSelected(false);
                        fileBean.setFilePath(IMG_PATH + File.separator + fileName);
                        boolean isDownload = isExits(fileBean);
                        fileBean.setDownloadState(isDownload ? 2 : 0);
                        mVideoFiles.add(fileBean);
                    }
                }
            }
            rl_header1.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.GONE);
        }
        // Every reload ends outside multi-select mode.
        mAdapter.setCbVisiable(false);
    }

    @Override
    public void onItemClick(final FileBean fileBean) {
        // If the video is already on disk it is played. Otherwise the user is offered a download.
        if (isExits(fileBean)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The video file is found by replacing "jpg" with "mp4" in the thumbnail path, so
            // ".../a.jpg" becomes ".../a.mp4".
            File file = new File(fileBean.getFilePath().replace("jpg", "mp4"));
            Uri uri;
            //判读版本是否在7.0以上
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(mActivity, "cn.garlefen.mysmartdemo.fileprovider", file);//在AndroidManifest中的android:authorities值
            } else {
                uri = Uri.fromFile(file);
            }
            //设置intent的data和Type属性。
            intent.setDataAndType(uri, "video/*");
            //跳转
            startActivity(intent);
        } else {
            final HintDialogFragmemt hintDialogFragmemt = new HintDialogFragmemt();
            hintDialogFragmemt.setHintContent(getString(R.string.is_download));
            hintDialogFragmemt.setOnHintDialogListener(new HintDialogFragmemt.OnHintDialogListener() {
                @Override
                public void confirm(boolean flag) {
                    if (flag) {
                        // The progress dialog is dismissed by MyReceiver when the next broadcast
                        // arrives.
                        mProgressDialog.show();
                        mProgressDialog.setCancelable(false);
                        String name = new File(fileBean.getFilePath()).getName();
                        name = name.replace(".jpg", ".mp4");
                        // Asks the device for the .mp4 with the thumbnail's name. The "MediaFile"
                        // reply then arrives in MyReceiver, which starts progress tracking.
                        mControlCenter.requestMediaFile(mDoorBellBean.getDevice_anychat_id(), name);
                    }
                    hintDialogFragmemt.dismiss();
                }
            });
            hintDialogFragmemt.show(getFragmentManager(), "HintDialogFragmemt");
        }
    }

    /**
     * Cancels the download on the device, in the task map and in the service if it is bound. It
     * then sends the adapter an AnyChatTask that has only the .mp4 name set, with progress -1.
     */
    private void cancelDownload(FileBean fileBean) {
        mControlCenter.cancelTransTask(mDoorBellBean.getDevice_anychat_id(), fileBean.getTaskId());
        mTasksSparse.remove(fileBean.getTaskId());
        Timber.e("-----------cancelDownload:" + fileBean.getTaskId());
        if (mBinder != null) {
            mBinder.cancelDownload(fileBean.getTaskId());
        }
        File file = new File(fileBean.getFilePath());
        AnyChatTask anyChatTask = new AnyChatTask();
        String name = file.getName();
        name = name.replace(".jpg", ".mp4");
        anyChatTask.setName(name);
        mAdapter.updateProgress(anyChatTask, -1);
    }

    @Override
    public void onItemLongClick(final FileBean fileBean) {
        final HintDialogFragmemt hintDialogFragmemt = new HintDialogFragmemt();
        hintDialogFragmemt.setHintContent(getString(R.string.is_cancel_download));
        hintDialogFragmemt.setOnHintDialogListener(new HintDialogFragmemt.OnHintDialogListener() {
            @Override
            public void confirm(boolean flag) {
                if (flag) {
                    cancelDownload(fileBean);
                }
                hintDialogFragmemt.dismiss();
            }
        });
        hintDialogFragmemt.show(getFragmentManager(), "HintDialogFragmemt");
    }

    /**
     * 是否存在此文件
     *
     * @param fileBean
     * @return
     */
    public boolean isExits(FileBean fileBean) {
        mFile = new File(IMG_PATH);
        boolean isExits = false;
        //校验是否存在该文件
        File file = new File(fileBean.getFilePath());
        for (int j = 0; j < mFile.list().length; j++) {
            String videoName = file.getName();//获取视频文件的名字
            // Replacing "jpg" with "mp4" turns "a.jpg" into "a.mp4", the name that is searched
            // for.
            videoName = videoName.replace("jpg", "mp4");
            if (mFile.list()[j].contains(videoName)) {
                isExits = true;
                break;
            }
        }
        return isExits;
    }

    /**
     * 是否存在此视频
     *
     * @param name 要匹配的文件名
     * @return
     */
    private boolean isExistsVideo(String name) {
        String mediaVideoSrc = FileUtils.getInstance().getMediaVideoSrc();
        if (mediaVideoSrc != null) {
            File file = new File(mediaVideoSrc + File.separator + mDoorBellBean.getDevice_anychat_id());
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.list() == null || file.list().length == 0) {
                return false;
            }
            for (int i = 0; i < file.list().length; i++) {
                String s = file.list()[i];
                if (name.equals(s)) {
                    return true;
                } else {
                    // A substring match also counts, so a name "clip" matches an entry "clip.jpg".
                    if (s.contains(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Receives the device replies and transfer events for this fragment. Every broadcast first
     * dismisses any open progress dialog.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            String action = intent.getAction();
            if ("cn.garlefen.eagleking.trans_data_event".equals(action)) {
                String type = intent.getStringExtra("type");
                if ("type_anychat_trans_file".equals(type)) {
                    int lParam = intent.getIntExtra("lParam", -1);
                    Timber.e("---------lParam:" + lParam);
                    // lParam 12 stops the refresh spinner and reloads the list from disk. 11 is
                    // only logged, and any other value is ignored.
                    if (lParam == 12) {
                        if (srl_refresh != null && srl_refresh.isRefreshing()) {
                            srl_refresh.setRefreshing(false);
                        }
                        updateData();
                    } else if (lParam == 11) {
                        Timber.e("----------表示视频获取");
                    }
                } else if ("type_anychat_trans_buffer".equals(type)) {
                    String type2 = intent.getStringExtra("type2");
                    String result = intent.getStringExtra("result");
                    // A buffer event with no result is dropped.
                    if (result == null)
                        return;
                    try {
                        // The reply's data sits under a "command" object.
                        JSONObject jsonObject = new JSONObject(result).getJSONObject("command");
                        if (!TextUtils.isEmpty(type2)) {
                            switch (type2) {
                                case "VideoNames"://读取文件列表
                                    JSONArray names = jsonObject.getJSONArray("names");
                                    for (int i = 0; i < names.length(); i++) {
                                        String s = names.getString(i);
                                        // A thumbnail is requested only for names that have no
                                        // matching entry on disk yet.
                                        if (!isExistsVideo(s)) {
                                            mControlCenter.requestVideoThumbnail(mDoorBellBean.getDevice_anychat_id(), s);
                                            Timber.i("-------request_video");
                                        }
                                    }
                                    break;
                                case "VideoThumbnail"://读取视频缩略图
                                    // Thumbnail replies need no handling here.
                                    break;
                                case "MediaFile"://下载媒体文件
                                    AnyChatTask anyChatTask = new Gson().fromJson(jsonObject.toString(), AnyChatTask.class);
                                    // Only .mp4 tasks are tracked. A task is stored even when
                                    // mBinder is still null, but its progress is then not
                                    // followed.
                                    if (anyChatTask.getName().endsWith(".mp4")) {
                                        mTasksSparse.put(anyChatTask.getTastId(), anyChatTask);
                                        if (mBinder != null) {
                                            mBinder.getProgress(mDoorBellBean.getDevice_anychat_id(), anyChatTask, new DownloadService.OnProgressUpdateListener() {
                                                @Override
                                                public void updateProgress(final AnyChatTask anyChatTask, final int progress) {
                                                    // The callback is posted to the UI thread before it
                                                    // touches mTasksSparse and the adapter.
                                                    mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // A task that reaches 100 is finished, so it is
                                                            // dropped from the map.
                                                            if (progress == 100) {
                                                                mTasksSparse.remove(anyChatTask.getTastId());
                                                            }
                                                            mAdapter.updateProgress(anyChatTask, progress);
                                                        }
                                                    });
                                                }
                                            });

                                        }
                                    }
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
