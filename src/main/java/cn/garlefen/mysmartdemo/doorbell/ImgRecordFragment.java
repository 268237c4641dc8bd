/*
 * Lists the doorbell's locally saved picture records: each subdirectory of the base record
 * directory that holds at least one .jpg or .png file becomes a list entry, and every picture
 * inside becomes a FileBean in the static DoorBellControlCenter.sFileBeanList. Directories go into
 * mFiles and the adapter; selection flags live on the shared beans. Multi-select mode shows a
 * delete bar, and select-all and delete act on those flags. Deletion runs on a worker thread over
 * copies of both lists, then mHandler posts the list trimming and UI reset back. Refresh and
 * onDestroy reset the shared list.
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.adapter.ImgRecordAdapter;
import cn.garlefen.mysmartdemo.bean.FileBean;
import cn.garlefen.mysmartdemo.control.DoorBellControlCenter;
import cn.garlefen.mysmartdemo.dialog.HintDialogFragmemt;
import cn.garlefen.mysmartdemo.fragment.BaseFragment;
import cn.garlefen.mysmartdemo.util.FileUtils;
import cn.garlefen.mysmartdemo.util.ToastUtil;
import cn.garlefen.mysmartdemo.widget.MyLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * 图片记录
 */
public class ImgRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView rv_content;
    RelativeLayout rl_header1;
    RelativeLayout rl_header2;
    CheckBox cb_choose_all;
    FrameLayout fl_delete_container;
    SwipeRefreshLayout srl_refresh;

    TextView tv_choose_more;
    TextView tv_completed;
    RelativeLayout rl_choose_all;
    ImageButton ibtn_delete;
    private ImgRecordAdapter mAdapter;
    /**
     * Record directories that contain at least one picture, newest (largest numeric name) first;
     * handed to the adapter in init and trimmed in place after deletes.
     */
    private List<File> mFiles;
    private File mFile;
    private ProgressDialog mProgressDialog;
    /**
     * Created with the looper of the thread that constructs the fragment; the delete worker posts
     * its UI updates through it.
     */
    private Handler mHandler = new Handler();

    public static ImgRecordFragment getImgRecordFragment(Bundle bundle) {
        ImgRecordFragment fragment = new ImgRecordFragment();
        // A null bundle leaves the fragment without arguments; nothing in this class reads them.
        if (bundle != null)
            fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_img_record;
    }

    @Override
    public void init(View view) {
        rv_content = (RecyclerView) view.findViewById(R.id.rv_content);
        rl_header1 = (RelativeLayout) view.findViewById(R.id.rl_header1);
        rl_header2 = (RelativeLayout) view.findViewById(R.id.rl_header2);
        cb_choose_all = (CheckBox) view.findViewById(R.id.cb_choose_all);
        fl_delete_container = (FrameLayout) view.findViewById(R.id.fl_delete_container);
        srl_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        tv_choose_more = (TextView) view.findViewById(R.id.tv_choose_more);
        tv_completed = (TextView) view.findViewById(R.id.tv_completed);
        rl_choose_all = (RelativeLayout) view.findViewById(R.id.rl_choose_all);
        ibtn_delete = (ImageButton) view.findViewById(R.id.ibtn_delete);
        tv_choose_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters multi-select mode: the delete bar and second header replace the first
                // header, and the adapter shows its checkboxes.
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
                // The row click flips the checkbox by hand, then copies the new state onto every
                // shared bean, so one tap selects all pictures and the next clears all.
                if (cb_choose_all.isChecked()) {
                    cb_choose_all.setChecked(false);
                }else{
                    cb_choose_all.setChecked(true);
                }
                for (int i = 0; i < DoorBellControlCenter.sFileBeanList.size(); i++) {
                    FileBean fileBean = DoorBellControlCenter.sFileBeanList.get(i);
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
        rv_content.setLayoutManager(new MyLinearLayoutManager(mActivity));
        // The adapter gets the select-all checkbox, presumably so it can update it as items are
        // ticked.
        mAdapter = new ImgRecordAdapter(mActivity, cb_choose_all);
        //读取数据
        mFiles = new ArrayList<>();
        DoorBellControlCenter.sFileBeanList = new ArrayList<>();
        initData();
        mAdapter.loadData(mFiles);
        rv_content.setAdapter(mAdapter);
        srl_refresh.setOnRefreshListener(this);
    }

    /**
     * Scans the base record directory, creating it if missing, and appends to mFiles and
     * sFileBeanList without clearing them, so callers clear first when reloading. A null base path
     * leaves both lists untouched.
     */
    private void initData() {
        String baseRecordFileSrc = FileUtils.getInstance().getBaseRecordFileSrc();
        if (baseRecordFileSrc != null) {
            mFile = new File(baseRecordFileSrc);
            if (!mFile.exists()) {
                mFile.mkdirs();
            }
            // An empty (or just created) base directory hides the first header, so multi-select
            // cannot be entered.
            if (mFile.list() == null || mFile.list().length == 0) {
                rl_header1.setVisibility(View.GONE);
            } else {
                rl_header1.setVisibility(View.VISIBLE);
                // The directory is listed once before the loop, so deleting entries does not
                // shift the remaining ones.
                String[] names = mFile.list();
                for (int i = 0; i < names.length; i++) {
                    File file = new File(mFile.getAbsolutePath() + File.separator + names[i]);
                    // Plain files list as null and empty directories as zero entries; both are
                    // deleted from the base directory, so only non-empty subdirectories survive a
                    // scan.
                    if (file.list() == null || file.list().length == 0 || !file.isDirectory()) {
                        file.delete();
                    } else {
                        //检查该文件夹下是否有png或jpg文件
                        boolean isExistPic = false;
                        for (int j = 0; j < file.list().length; j++) {
                            String path = file.getAbsolutePath() + File.separator + file.list()[j];
                            // Matching is by lowercase suffix only, e.g. "1.jpg" is collected
                            // while "1.JPG" or "1.mp4" is skipped; a directory with only such
                            // files is kept on disk but not listed.
                            if (path.endsWith(".jpg") || path.endsWith(".png")) {
                                FileBean fileBean = new FileBean();
                                fileBean.setFilePath(path);
                                fileBean.setSelected(false);
                                DoorBellControlCenter.sFileBeanList.add(fileBean);
                                isExistPic = true;
                            }
                        }
                        if (isExistPic) {
                            mFiles.add(file);
                            // Sorting after each insertion leaves the same order as one sort at
                            // the end.
                            Collections.sort(mFiles, new FileComparator());
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onRefresh() {
        // Reloads from disk and leaves multi-select mode; the checkboxes are hidden and select-all
        // cleared because every rebuilt bean starts unselected.
        mFiles.clear();
        DoorBellControlCenter.sFileBeanList.clear();
        initData();
        fl_delete_container.setVisibility(View.GONE);
        rl_header2.setVisibility(View.GONE);
        cb_choose_all.setChecked(false);
        mAdapter.setCbVisiable(false);
        mAdapter.notifyDataSetChanged();
        srl_refresh.setRefreshing(false);
    }

    /**
     * Orders directory names numerically, largest first: comparing "5" with "20" returns 1, so
     * "20" comes before "5". Names that are not integers make parseInt throw.
     */
    private class FileComparator implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
            return Integer.parseInt(o1.getName()) < Integer.parseInt(o2.getName()) ? 1 : -1;
        }
    }

    /**
     * Leaves multi-select mode and clears every selection flag so a later select-all or delete
     * starts from nothing.
     */
    private void hideCheckView() {
        fl_delete_container.setVisibility(View.GONE);
        rl_header1.setVisibility(View.VISIBLE);
        rl_header2.setVisibility(View.GONE);
        cb_choose_all.setChecked(false);
        mAdapter.setCbVisiable(false);
        for (int i = 0; i < DoorBellControlCenter.sFileBeanList.size(); i++) {
            FileBean fileBean = DoorBellControlCenter.sFileBeanList.get(i);
            fileBean.setSelected(false);
        }
    }

    private void delete() {
        deleteChecked();
    }

    private void deleteChecked() {
        boolean isExistChoose = false;
        // Delete only asks for confirmation when at least one bean is selected; otherwise a toast
        // is shown.
        for (int i = 0; i < DoorBellControlCenter.sFileBeanList.size(); i++) {
            FileBean fileBean = DoorBellControlCenter.sFileBeanList.get(i);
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


                        // The non-cancelable progress dialog blocks further input until the posted
                        // UI update dismisses it.
                        mProgressDialog = new ProgressDialog(mActivity);
                        mProgressDialog.setMessage(getString(R.string.waiting));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                        // Snapshots hold the same bean and directory objects as the shared lists,
                        // so whatever the worker leaves in them can be matched back with
                        // retainAll.
                        final List<FileBean> fileBeans = new ArrayList<>(DoorBellControlCenter.sFileBeanList);
                        final List<File> files = new ArrayList<>(mFiles);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Runs off the main thread on copies of the lists; the shared
                                    // lists are updated on the main thread afterwards.
                                    Iterator<FileBean> iterator = fileBeans.iterator();
                                    while (iterator.hasNext()) {
                                        FileBean fileBean = iterator.next();
                                        if (fileBean.isSelected()) {
                                            Timber.i("------将删除：" + fileBean.getFilePath());
                                            new File(fileBean.getFilePath()).delete();
                                            iterator.remove();
                                        }
                                    }
                                    // A directory is removed once deleting its pictures has
                                    // emptied its listing. Any exception ends the worker's loop
                                    // early, but the posted UI update below still runs.
                                    Iterator<File> fileIterator = files.iterator();
                                    while (fileIterator.hasNext()) {
                                        File file = fileIterator.next();
                                        if (file.list().length == 0) {
                                            file.delete();
                                            fileIterator.remove();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // UI work and changes to the shared lists go back through mHandler
                                // rather than happening on the worker thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Keeping only entries still present in the snapshots
                                        // drops the deleted beans and emptied directories from the
                                        // lists the adapter uses.
                                        DoorBellControlCenter.sFileBeanList.retainAll(fileBeans);
                                        mFiles.retainAll(files);
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter.setCbVisiable(false);
                                        fl_delete_container.setVisibility(View.GONE);
                                        // With no pictures left, the first header is hidden so
                                        // multi-select cannot be entered on an empty list.
                                        if (DoorBellControlCenter.sFileBeanList.size() != 0) {
                                            rl_header1.setVisibility(View.VISIBLE);
                                        } else {
                                            rl_header1.setVisibility(View.GONE);
                                        }
                                        rl_header2.setVisibility(View.GONE);
                                        cb_choose_all.setChecked(false);
                                        if (mProgressDialog != null && mProgressDialog.isShowing())
                                            mProgressDialog.dismiss();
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
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        // The static list outlives the fragment, so it is emptied here to keep stale beans from
        // reaching later users.
        DoorBellControlCenter.sFileBeanList.clear();
    }
}
