/*
 * Shows video records as a three-column grid of thumbnails, with the same sizing, margins and
 * select-all handling as the image grid. It adds a per-bean download state: 0 shows the
 * not-downloaded overlay, 1 shows a percentage and other values hide both. updateProgress is fed
 * by download tasks and finds the bean whose thumbnail name matches the task's video name. It then
 * stores the new state, moves a finished file out of the temp folder next to the thumbnail, and
 * rebinds that one row. Outside selection mode, taps go to onItemClick, or to onItemLongClick for
 * an item still downloading.
 */
package cn.garlefen.mysmartdemo.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.bean.AnyChatTask;
import cn.garlefen.mysmartdemo.bean.FileBean;
import cn.garlefen.mysmartdemo.util.FileUtils;
import cn.garlefen.mysmartdemo.util.ScreenUtil;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 生活记录视频
 */

public class MediaVideoAdapter extends RecyclerView.Adapter<MediaVideoAdapter.MyViewHolder> {
    /**
     * The list is held by reference, and selection flags, task ids and download states are written
     * into these beans.
     */
    private List<FileBean> mFiles;
    private OnItemClickListener mListener;
    private Context mContext;
    private boolean isVisiable;
    private CheckBox choose_all;
    /**
     * Gates the long-press callback; while false, long presses are consumed without doing
     * anything.
     */
    private boolean isDownloading;
    private List<Integer> mProgresses;
    /**
     * A single value shared by all rows, so every item in state 1 shows the latest number passed
     * to updateProgress.
     */
    private int mProgress;

    public MediaVideoAdapter(Context context, CheckBox checkBox, List<FileBean> files) {
        this.mContext = context;
        choose_all = checkBox;
        this.mFiles = files;
        mProgresses = new ArrayList<>();
        for (int i = 0; i < mFiles.size(); i++) {
            mProgresses.add(0);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.rv_media_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The click handlers read this tag at click time, so a recycled holder acts on the item it
        // was last bound to.
        holder.itemView.setTag(position);
        // Uses the same cell sizing as the image grid: a third of the screen width less 8dp, and
        // 151dp high.
        int measuredWidth = ScreenUtil.getSrceenWidth(mContext) / 3 - ScreenUtil.dip2px(mContext, 8);
        holder.itemView.setTag(position);
        Glide.with(mContext).load(new File(mFiles.get(position).getFilePath())).thumbnail(0.2F).error(R.drawable.img_load_failure).override(measuredWidth, ScreenUtil.dip2px(mContext, 151)).into(holder.iv_item);
        GridLayoutManager.LayoutParams mLayoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // Positions 0, 3, 6 start a row and get no left margin, while the other two cells get 4dp.
        // Setting it on every bind stops recycled holders from keeping old margins.
        if ((position + 1) % 3 != 1)
            mLayoutParams.leftMargin = ScreenUtil.dip2px(mContext, 4);
        else
            mLayoutParams.leftMargin = 0;
        // The first row gets a 28dp top gap and later rows 4dp.
        if (position < 3)
            mLayoutParams.topMargin = ScreenUtil.dip2px(mContext, 28);
        else
            mLayoutParams.topMargin = ScreenUtil.dip2px(mContext, 4);
        holder.fl_img_container.setLayoutParams(mLayoutParams);
        // Clears the previous click listener before the one for the current mode is attached.
        holder.itemView.setOnClickListener(null);
        if (isVisiable) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check mark's visibility is the cell's current selection state, and a tap
                    // flips it in the first bean with the same path.
                    if (holder.iv_checked.getVisibility() == View.VISIBLE) {
                        holder.iv_checked.setVisibility(View.GONE);
                        mFiles.get((Integer) holder.itemView.getTag()).setSelected(false);

                        mOutter:
                        for (int i = 0; i < mFiles.size(); i++) {
                            if (mFiles.get(i).getFilePath().equals(mFiles.get((Integer) holder.itemView.getTag()).getFilePath())) {
                                mFiles.get(i).setSelected(false);
                                choose_all.setChecked(false);
                                break mOutter;
                            }
                        }
                    } else {
                        holder.iv_checked.setVisibility(View.VISIBLE);
                        mFiles.get((Integer) holder.itemView.getTag()).setSelected(true);
                        inner:
                        for (int i = 0; i < mFiles.size(); i++) {
                            if (mFiles.get(i).getFilePath().equals(mFiles.get((Integer) holder.itemView.getTag()).getFilePath())) {
                                mFiles.get(i).setSelected(true);
                                break inner;
                            }
                        }
                        // The flag becomes true once any file is unselected, and select-all is
                        // checked only when none is.
                        boolean isSleceAll = false;
                        loop:
                        for (int i = 0; i < mFiles.size(); i++) {
                            if (!mFiles.get(i).isSelected()) {
                                isSleceAll = true;
                                break loop;
                            }
                        }

                        if (!isSleceAll)
                            choose_all.setChecked(true);
                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // State 1 means a download is running, so tapping that item calls
                        // onItemLongClick; states 0 and 2 both go to onItemClick.
                        if (mFiles.get((Integer) holder.itemView.getTag()).getDownloadState() == 1) {
                            mListener.onItemLongClick(mFiles.get((Integer) holder.itemView.getTag()));
                        } else {
                            mListener.onItemClick(mFiles.get((Integer) holder.itemView.getTag()));
                        }
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Forwarded only when a listener exists and isDownloading is set. Returning
                    // true consumes the press either way, so no click follows it.
                    if (mListener != null && isDownloading) {
                        mListener.onItemLongClick(mFiles.get((Integer) holder.itemView.getTag()));
                    }
                    return true;
                }
            });
        }
        // Refreshes the check mark and download overlay from each bean sharing the bound file's
        // path, and the last match decides.
        for (int i = 0; i < mFiles.size(); i++) {
            FileBean fileBean = mFiles.get(i);
            if (fileBean.getFilePath().equals(mFiles.get((Integer) holder.itemView.getTag()).getFilePath())) {
                if (fileBean.isSelected()) {
                    holder.iv_checked.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_checked.setVisibility(View.GONE);
                }
                // For example, state 0 shows the not-downloaded frame, state 1 shows text such as
                // "45%" from mProgress, and any other value, such as 2 after completion, hides
                // both.
                if (fileBean.getDownloadState() == 0) {
                    holder.fl_no_download.setVisibility(View.VISIBLE);
                    holder.tv_progress.setVisibility(View.GONE);
                } else if (fileBean.getDownloadState() == 1) {
                    holder.tv_progress.setVisibility(View.VISIBLE);
                    holder.tv_progress.setText("" + mProgress + "%");
                    holder.fl_no_download.setVisibility(View.GONE);
                } else {
                    holder.tv_progress.setVisibility(View.GONE);
                    holder.fl_no_download.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_item;
        FrameLayout fl_img_container;
        ImageView iv_checked;
        TextView tv_progress;
        FrameLayout fl_no_download;

        MyViewHolder(View itemView) {
            super(itemView);
            iv_item = (ImageView) itemView.findViewById(R.id.iv_item);
            fl_img_container = (FrameLayout) itemView.findViewById(R.id.fl_img_container);
            iv_checked = (ImageView) itemView.findViewById(R.id.iv_checked);
            tv_progress = (TextView) itemView.findViewById(R.id.tv_progress);
            fl_no_download = (FrameLayout) itemView.findViewById(R.id.fl_no_download);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setCbVisiable(boolean isVisibale) {
        this.isVisiable = isVisibale;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(FileBean file);

        void onItemLongClick(FileBean file);
    }

    /**
     * progress -1 resets the matched item to state 0, 100 sets state 2 and any other value sets
     * state 1. Only the first matching file is updated and refreshed.
     */
    public void updateProgress(AnyChatTask anyChatTask, int progress) {
        mProgress = progress;
        for (int i = 0; i < mFiles.size(); i++) {
            FileBean fileBean = mFiles.get(i);
            File file = new File(fileBean.getFilePath());
            String name = file.getName();
            // Beans hold the .jpg thumbnail path while task names refer to the video, so a bean
            // for rec_01.jpg matches a task named rec_01.mp4.
            name = name.replace(".jpg", ".mp4");
            if (!name.equals(anyChatTask.getName())) continue;
            // The task id is stored on the matched bean whatever the progress value is.
            fileBean.setTaskId(anyChatTask.getTastId());
            if (progress == -1) {
                fileBean.setDownloadState(0);
            } else {
                // For example, progress 100 gives state 2, while 37 gives state 1.
                int state = (progress == 100) ? 2 : 1;
                fileBean.setDownloadState(state);
                if (fileBean.getDownloadState() == 2) {
                    FileUtils fileUtils = FileUtils.getInstance();
                    String sdcardPath = fileUtils.getSDCardPath();
                    if (sdcardPath != null) {
                        // On completion the video is moved from the temp folder under the SD card
                        // path into the folder that holds its thumbnail. This step is skipped when
                        // no SD card path is returned.
                        fileUtils.moveFile(sdcardPath + "temp" + File.separator + name, file.getParent() + File.separator + name);
                    }
                    Timber.i("---" + sdcardPath + "temp" + File.separator + name + "---" + file.getAbsolutePath() + File.separator + name);
                }
            }

            // Only the matched row is rebound, so its overlay and percentage update, and the loop
            // stops at that first match.
            notifyItemChanged(i);
            break;
        }
    }
}
