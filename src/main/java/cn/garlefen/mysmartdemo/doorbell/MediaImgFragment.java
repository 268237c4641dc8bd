/*
 * Shows pictures stored for one doorbell device in a three-column grid and keeps them in sync with
 * the device. The directory is the media image path plus the device id, and updateData rebuilds
 * mImgFiles from it, a list the adapter received at construction. A pull to refresh asks the
 * control center for the device's latest picture names. The registered receiver then requests each
 * name not found locally and reloads the grid when a file transfer completes. Multi-select,
 * select-all and delete work on the beans' selection flags; deleted files are removed on a worker
 * thread, and the grid is rebuilt from disk afterwards.
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import cn.garlefen.mysmartdemo.adapter.MediaImgAdapter;
import cn.garlefen.mysmartdemo.bean.DoorBellBean;
import cn.garlefen.mysmartdemo.bean.FileBean;
import cn.garlefen.mysmartdemo.control.DoorBellControlCenter;
import cn.garlefen.mysmartdemo.dialog.HintDialogFragmemt;
import cn.garlefen.mysmartdemo.fragment.BaseFragment;
import cn.garlefen.mysmartdemo.util.FileUtils;
import cn.garlefen.mysmartdemo.util.ToastUtil;
import cn.garlefen.mysmartdemo.widget.MyGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 图片
 */
public class MediaImgFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MediaImgAdapter.OnItemClickListener {
    SwipeRefreshLayout srl_refresh;
    RecyclerView rv_content;
    RelativeLayout rl_header1;
    RelativeLayout rl_header2;
    TextView tv_msg;
    CheckBox cb_choose_all;
    FrameLayout fl_delete_container;
    TextView tv_choose_more;
    TextView tv_completed;
    RelativeLayout rl_choose_all;
    ImageButton ibtn_delete;
    /**
     * Device picture directory, set in init only when a media path exists; updateData and the
     * delete worker both depend on it.
     */
    private String IMG_PATH;
    private MediaImgAdapter mAdapter;
    /**
     * Same list object for the fragment's whole life: the adapter was given it once, so updateData
     * clears and refills it rather than replacing it.
     */
    public List<FileBean> mImgFiles;
    /**
     * Device directory handle, reassigned by every updateData; the delete worker uses it to remove
     * the directory once it is empty.
     */
    private File mFile;
    private ProgressDialog mProgressDialog;
    private DoorBellControlCenter mControlCenter;
    private DoorBellBean mDoorBellBean;
    private Handler mHandler;
    private MyReceiver mReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_img_record;
    }

    public static MediaImgFragment getMediaImgFragment(Bundle bundle) {
        MediaImgFragment fragment = new MediaImgFragment();
        if (bundle != null)
            fragment.setArguments(bundle);
        return fragment;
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
                // Without a media path no adapter exists, so multi-select cannot start.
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
                // Flips the checkbox by hand and copies the new state onto every bean in
                // mImgFiles.
                if (cb_choose_all.isChecked()) {
                    cb_choose_all.setChecked(false);
                } else {
                    cb_choose_all.setChecked(true);
                }
                for (int i = 0; i < mImgFiles.size(); i++) {
                    FileBean fileBean = mImgFiles.get(i);
                    fileBean.setSelected(cb_choose_all.isChecked());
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
        // Requires arguments holding a serializable DoorBellBean under "doorBell"; without them
        // this line throws, so the factory must be given such a bundle.
        mDoorBellBean = ((DoorBellBean) getArguments().getSerializable("doorBell"));
        mHandler = new Handler();
        mImgFiles = new ArrayList<>();
        mControlCenter = DoorBellControlCenter.getInstance(mActivity);
        String imgSrc = FileUtils.getInstance().getMediaImgSrc();
        Timber.e("-----------mediaImgSrc:" + imgSrc);
        // If no media directory is available, nothing is wired up: no adapter and no receiver. The
        // choose-more listener above then does nothing.
        if (imgSrc != null) {
            IMG_PATH = imgSrc + File.separator + mDoorBellBean.getDevice_anychat_id();
            rv_content.setLayoutManager(new MyGridLayoutManager(mActivity, 3));
            mAdapter = new MediaImgAdapter(mActivity, cb_choose_all, mImgFiles);
            mAdapter.setOnItemClickListener(this);
            rv_content.setAdapter(mAdapter);
            // updateData runs after the adapter is set, and only then is the receiver registered,
            // so broadcasts never reach a fragment without a directory or adapter.
            updateData();
            srl_refresh.setOnRefreshListener(this);
            mReceiver = new MyReceiver();
            // Only broadcasts with this action reach MyReceiver; onDestroy unregisters it.
            mActivity.registerReceiver(mReceiver, new IntentFilter("cn.garlefen.eagleking.trans_data_event"));
        }
    }

    /**
     * Leaves multi-select mode and clears every flag; it assumes the adapter exists.
     */
    private void hideCheckView() {
        fl_delete_container.setVisibility(View.GONE);
        rl_header1.setVisibility(View.VISIBLE);
        rl_header2.setVisibility(View.GONE);
        cb_choose_all.setChecked(false);
        mAdapter.setCbVisiable(false);
        for (int i = 0; i < mImgFiles.size(); i++) {
            FileBean fileBean = mImgFiles.get(i);
            fileBean.setSelected(false);
        }
    }

    private void delete() {
        boolean isExistChoose = false;
        // Confirmation is only offered when at least one bean is selected; otherwise a toast is
        // shown.
        for (int i = 0; i < mImgFiles.size(); i++) {
            FileBean fileBean = mImgFiles.get(i);
            if (fileBean.isSelected()) {
                isExistChoose = true;
                break;
            }
        }
        if (isExistChoose) {
            final HintDialogFragmemt hintDialog = new HintDialogFragmemt();
            hintDialog.setHintContent(getString(R.string.enture_cancel));
            hintDialog.setOnHintDialogListener(new HintDialogFragmemt.OnHintDialogListener() {
                @Override
                public void confirm(boolean isChoose) {
                    hintDialog.dismiss();
                    if (isChoose) {
                        mProgressDialog = new ProgressDialog(mActivity);
                        mProgressDialog.setMessage(getString(R.string.waiting));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                        // The worker gets a snapshot, so mImgFiles is not changed by the deletion;
                        // it is rebuilt from disk in the posted update instead.
                        final List<FileBean> toDelete = new ArrayList<>(mImgFiles);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Iterator<FileBean> iterator = toDelete.iterator();
                                    while (iterator.hasNext()) {
                                        FileBean fileBean = iterator.next();
                                        if (fileBean.isSelected()) {
                                            Timber.i("------将删除：" + fileBean.getFilePath());
                                            new File(fileBean.getFilePath()).delete();
                                            iterator.remove();
                                        }
                                    }
                                    // If all the device's pictures were deleted, its directory is
                                    // removed too; updateData then finds it missing and shows the
                                    // empty message.
                                    if (mFile.list() == null || mFile.list().length == 0) {
                                        mFile.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fl_delete_container.setVisibility(View.GONE);
                                        rl_header1.setVisibility(View.VISIBLE);
                                        rl_header2.setVisibility(View.GONE);
                                        cb_choose_all.setChecked(false);
                                        if (mProgressDialog != null && mProgressDialog.isShowing())
                                            mProgressDialog.dismiss();
                                        // Reloading from disk instead of trimming the list means
                                        // the grid matches whatever the worker actually managed to
                                        // delete.
                                        updateData();
                                    }
                                });
                            }
                        }).start();


                    }
                }
            });
            hintDialog.show(getFragmentManager(), "HintDialogFragmemt");
        } else {
            ToastUtil.showToast(mActivity, getString(R.string.no_choose));
        }
    }


    @Override
    public void onRefresh() {
        // An offline device (flag 0) cannot answer, so the spinner stops at once with a toast.
        if (mDoorBellBean.getIsOnLine() == 0) {
            ToastUtil.showToast(mActivity, R.string.device_offline);
            srl_refresh.setRefreshing(false);
            return;
        }

        // Only sends the request; results arrive asynchronously through MyReceiver, which then
        // asks for each missing file.
        mControlCenter.requestLastedPicsNames(mDoorBellBean.getDevice_anychat_id());
        // Stops the spinner after 5000 ms if no completed-download broadcast has already done so.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (srl_refresh != null && srl_refresh.isRefreshing())
                    srl_refresh.setRefreshing(false);
            }
        }, 5000);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        // The receiver is only registered when a media path existed in init, hence the null check.
        if (mReceiver != null)
            mActivity.unregisterReceiver(mReceiver);
    }

    /**
     * Lists every entry of the device directory as an unselected bean, with no extension filter,
     * and hides checkboxes. A missing or empty directory hides the first header and shows the
     * empty message; mImgFiles is cleared in every case.
     */
    private void updateData() {
        mFile = new File(IMG_PATH);
        mImgFiles.clear();
        if (!mFile.exists() || mFile.list() == null || mFile.list().length == 0) {
            rl_header1.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
        } else {
            if (mFile.list() != null && mFile.list().length != 0) {
                Timber.i("----" + mFile.list().length);
                for (int i = 0; i < mFile.list().length; i++) {
                    FileBean fileBean = new FileBean();
                    fileBean.setSelected(false);
                    fileBean.setFilePath(IMG_PATH + File.separator + mFile.list()[i]);
                    mImgFiles.add(fileBean);
                }
            }
            rl_header1.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.GONE);
        }
        mAdapter.setCbVisiable(false);
    }


    @Override
    public void onItemClick(FileBean fileBean, Integer index) {
        Intent intent = new Intent(mActivity, ImgRecordDescActivity.class);
        intent.putExtra("file_path", fileBean.getFilePath());
        intent.putParcelableArrayListExtra("fileBeenList", (ArrayList) mImgFiles);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Handles two transfer kinds: a finished file download triggers a reload, and a name
            // list from the device triggers downloads.
            if ("cn.garlefen.eagleking.trans_data_event".equals(action)) {
                String type = intent.getStringExtra("type");//透传数据类型
                if ("type_anychat_trans_file".equals(type)) {

                    // Only lParam 10 is handled; other values and a missing extra (defaulting to
                    // -1) are ignored. The target path is only logged, since the whole directory
                    // is reloaded.
                    if (intent.getIntExtra("lParam", -1) == 10) {
                        //文件下载完成
                        //更新照片
                        String targetPath = intent.getStringExtra("targetPath");
                        Timber.e("-----path:" + targetPath);
                        if (srl_refresh != null && srl_refresh.isRefreshing()) {
                            srl_refresh.setRefreshing(false);
                        }
                        updateData();
                    }
                } else if ("type_anychat_trans_buffer".equals(type)) {
                    String subType = intent.getStringExtra("type2");
                    String result = intent.getStringExtra("result");
                    if (!TextUtils.isEmpty(subType)) {
                        if ("LastedPicsNames".equals(subType) && result != null) {
                            try {
                                // Expects {"command":{"names":[...]}}; malformed JSON is caught
                                // and logs a stack trace, and a null result is skipped.
                                JSONArray jsonArray = new JSONObject(result).getJSONObject("command").getJSONArray("names");
                                // Each name in the array is checked on its own, so a list of five
                                // names with two already on disk leads to three file requests.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    String fileName = jsonArray.getString(i);
                                    //文件不存在时才下载
                                    if (!isExistsImg(fileName)) {
                                        mControlCenter.requestMediaFile(mDoorBellBean.getDevice_anychat_id(), fileName);
                                        Timber.i("-------request_img");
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
    }

    /**
     * Returns true when any local file name equals or contains the given name: for "a.jpg" both
     * "a.jpg" and "x_a.jpg" count. Creates the device directory if missing and returns false when
     * no media path is available.
     */
    private boolean isExistsImg(String fileName) {
        String imgSrc = FileUtils.getInstance().getMediaImgSrc();
        if (imgSrc != null) {
            File imgFile = new File(imgSrc + File.separator + mDoorBellBean.getDevice_anychat_id());
            if (!imgFile.exists()) imgFile.mkdirs();
            if (imgFile.list() == null || imgFile.list().length == 0) {
                return false;
            } else {
                for (int i = 0; i < imgFile.list().length; i++) {
                    String name = imgFile.list()[i];
                    if (fileName.equals(name) || name.contains(fileName))
                        return true;
                }
            }
        }
        return false;
    }
}
