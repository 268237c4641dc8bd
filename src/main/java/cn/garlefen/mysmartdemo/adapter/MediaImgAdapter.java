/*
 * Shows image files from a shared list of FileBean objects in a three-column grid. Each cell gets
 * a Glide thumbnail and margins that depend on its column and row. setCbVisiable switches between
 * two tap modes. In selection mode a tap toggles the bean's selected flag and the check mark, and
 * keeps the external select-all CheckBox in step. Otherwise a tap goes to the listener with the
 * bean and its position. Selection state lives in the beans, so every bind reads it back to draw
 * the check mark.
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

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.bean.FileBean;
import cn.garlefen.mysmartdemo.util.ScreenUtil;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * 生活记录图片
 */

public class MediaImgAdapter extends RecyclerView.Adapter<MediaImgAdapter.MyViewHolder> {
    /**
     * The list is held by reference, so selected flags written here are visible to the caller that
     * passed it in, and changes to its size must be followed by a notify call.
     */
    private List<FileBean> mFiles;
    private OnItemClickListener mListener;
    private Context mContext;
    /**
     * When true, taps toggle selection instead of opening the item; it is changed only through
     * setCbVisiable.
     */
    private boolean isVisiable;
    /**
     * The select-all box is unchecked whenever a file is deselected, and checked once a selection
     * leaves no file unselected.
     */
    private CheckBox choose_all;

    public MediaImgAdapter(Context context, CheckBox checkBox, List<FileBean> files) {
        this.mContext = context;
        choose_all = checkBox;
        this.mFiles = files;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.rv_img_record_item_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The click handlers read this tag at click time rather than capturing position, so a
        // recycled holder acts on the item it was last bound to.
        holder.itemView.setTag(position);
        // Cell width is a third of the screen less 8dp. For example, a 1080px screen where 8dp
        // maps to 24px gives 360 - 24 = 336px. Glide's override decodes the thumbnail at that
        // width and a 151dp height.
        int measuredWidth = ScreenUtil.getSrceenWidth(mContext) / 3 - ScreenUtil.dip2px(mContext, 8);
        holder.itemView.setTag(position);
        Glide.with(mContext).load(new File(mFiles.get(position).getFilePath())).thumbnail(0.2F).error(R.drawable.img_load_failure).override(measuredWidth, ScreenUtil.dip2px(mContext, 151)).into(holder.iv_item);
        GridLayoutManager.LayoutParams mLayoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // Only the first cell of each row of three gets no left margin. Positions 0, 3, 6 give
        // (p+1)%3 == 1. The value is set on every bind, so a recycled holder keeps no earlier 4dp.
        if ((position + 1) % 3 != 1)
            mLayoutParams.leftMargin = ScreenUtil.dip2px(mContext, 4);
        else
            mLayoutParams.leftMargin = 0;
        // The first row (positions 0 to 2) gets a 28dp top gap and every later row 4dp, again set
        // on each bind.
        if (position < 3)
            mLayoutParams.topMargin = ScreenUtil.dip2px(mContext, 28);
        else
            mLayoutParams.topMargin = ScreenUtil.dip2px(mContext, 4);
        // The margins computed on the item view's grid params are handed to the image container
        // frame.
        holder.fl_img_container.setLayoutParams(mLayoutParams);
        holder.itemView.setOnClickListener(null);

        // One of two click listeners is attached per bind, so a mode switch takes effect as rows
        // are rebound.
        if (isVisiable) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check mark's visibility serves as this cell's current selection state.
                    if (holder.iv_checked.getVisibility() == View.VISIBLE) {
                        holder.iv_checked.setVisibility(View.GONE);
                        mFiles.get((Integer) holder.itemView.getTag()).setSelected(false);

                        // The search stops at the first file whose path equals the tapped file's
                        // path, so only that entry is updated. Any deselection unchecks
                        // select-all.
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
                        // The flag turns true as soon as any unselected file is found, and
                        // select-all is checked only when the scan finds none.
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
                    // Outside selection mode the tap is forwarded with the bean and its bound
                    // position, and with no listener set it does nothing.
                    if (mListener != null)
                        mListener.onItemClick(mFiles.get((Integer) holder.itemView.getTag()), (Integer) holder.itemView.getTag());
                }
            });
        }

        // Every file sharing the bound file's path is visited, and the last match's selected flag
        // decides whether the check mark shows.
        for (int i = 0; i < mFiles.size(); i++) {
            if (mFiles.get(i).getFilePath().equals(mFiles.get((Integer) holder.itemView.getTag()).getFilePath())) {
                if (mFiles.get(i).isSelected()) {
                    holder.iv_checked.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_checked.setVisibility(View.GONE);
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

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_item = (ImageView) itemView.findViewById(R.id.iv_item);
            fl_img_container = (FrameLayout) itemView.findViewById(R.id.fl_img_container);
            iv_checked = (ImageView) itemView.findViewById(R.id.iv_checked);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Redraws all rows so each one gets the listener for the new mode and a refreshed check mark.
     */
    public void setCbVisiable(boolean isVisibale) {
        this.isVisiable = isVisibale;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(FileBean fileBean, Integer pos);
    }
}
