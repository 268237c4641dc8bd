/*
 * Fills one folder's image grid: CommonAdapter calls convert for each FileBean cell. convert loads
 * a Glide thumbnail, sets the cell's margins by column and row, and wires a click handler for the
 * current mode. In selection mode a tap toggles the iv_checked mark and copies the new state to
 * the bean in mFiles and to the entry with the same path in the static
 * DoorBellControlCenter.sFileBeanList. It also updates the select-all CheckBox shared by every
 * grid. Otherwise the tap goes to mListener. The mark shown on each bind is read back from
 * sFileBeanList, so selection survives grids being rebuilt.
 */
package cn.garlefen.mysmartdemo.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.adapter.base.CommonAdapter;
import cn.garlefen.mysmartdemo.adapter.base.ViewHolder;
import cn.garlefen.mysmartdemo.bean.FileBean;
import cn.garlefen.mysmartdemo.control.DoorBellControlCenter;
import cn.garlefen.mysmartdemo.util.ScreenUtil;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ImgRecordItemAdapter extends CommonAdapter<FileBean> {
    /**
     * The list given to the constructor; click handlers index it by the position stored in the
     * view's tag.
     */
    private List<FileBean> mFiles;
    private CheckBox choose_all;
    private OnItemClickListener mListener;
    private boolean isVisiable = false;

    public ImgRecordItemAdapter(Context context, int layoutId, List<FileBean> datas, CheckBox choose_all) {
        super(context, layoutId, datas);
        mFiles = datas;
        this.choose_all = choose_all;
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public void setCbVisiable(boolean isVisiable) {
        this.isVisiable = isVisiable;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewHolder holder, FileBean bean, int position) {
        // Example: if getSrceenWidth returns 1080 and dip2px(8) returns 24, cells load at 1080 / 3
        // - 24 = 336 wide by dip2px(151) high.
        int width = ScreenUtil.getSrceenWidth(mContext) / 3 - ScreenUtil.dip2px(mContext, 8);
        // Click handlers read this tag when clicked rather than capturing position, so they use
        // the position the view was last bound to.
        holder.itemView.setTag(position);
        // thumbnail(0.2F) shows a load at 20 percent size first; a failed load shows
        // img_load_failure.
        Glide.with(mContext).load(new File(bean.getFilePath())).thumbnail(0.2F).error(R.drawable.img_load_failure).override(width, ScreenUtil.dip2px(mContext, 151)).into((ImageView) holder.getView(R.id.iv_item));
        holder.setVisible(R.id.iv_type, bean.getFileType() == 1 ? true : false);
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.getConvertView().getLayoutParams();
        // Columns two and three get a left margin and every row after the first a top margin.
        // Other cells get zero margins, since a recycled cell may move from the middle column to
        // the first column.
        if ((position + 1) % 3 != 1) {
            params.leftMargin = ScreenUtil.dip2px(mContext, 4);
        } else {
            params.leftMargin = 0;
        }
        if (position >= 3) {
            params.topMargin = ScreenUtil.dip2px(mContext, 4);
        } else {
            params.topMargin = 0;
        }
        holder.getView(R.id.fl_img_container).setLayoutParams(params);
        // Cleared first, then replaced by the handler for the current mode.
        holder.itemView.setOnClickListener(null);
        if (isVisiable) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle is driven by whether the check mark is visible, not by the bean's
                    // selected flag.
                    if (holder.getView(R.id.iv_checked).getVisibility() == View.VISIBLE) {
                        holder.getView(R.id.iv_checked).setVisibility(View.GONE);
                        mFiles.get((int) holder.itemView.getTag()).setSelected(false);
                        for (int i = 0; i < DoorBellControlCenter.sFileBeanList.size(); i++) {
                            if (DoorBellControlCenter.sFileBeanList.get(i).getFilePath().equals(mFiles.get((int) holder.itemView.getTag()).getFilePath())) {
                                DoorBellControlCenter.sFileBeanList.get(i).setSelected(false);
                                // Deselecting clears select-all at once, but only when the path is
                                // found in the global list; otherwise the loop ends with
                                // select-all untouched.
                                choose_all.setChecked(false);

                                return;
                            }
                        }
                    } else {
                        holder.getView(R.id.iv_checked).setVisibility(View.VISIBLE);
                        mFiles.get((int) holder.itemView.getTag()).setSelected(true);
                        for (int i = 0; i < DoorBellControlCenter.sFileBeanList.size(); i++) {
                            if (DoorBellControlCenter.sFileBeanList.get(i).getFilePath().equals(mFiles.get((int) holder.itemView.getTag()).getFilePath())) {
                                DoorBellControlCenter.sFileBeanList.get(i).setSelected(true);
                                break;
                            }
                        }
                        // This branch only ever checks select-all. With three global entries of
                        // which two are selected, selecting the third checks it, and an empty
                        // global list checks it as well.
                        boolean isAllSelected = true;
                        for (int i = 0; i < DoorBellControlCenter.sFileBeanList.size(); i++) {
                            if (!DoorBellControlCenter.sFileBeanList.get(i).isSelected()) {
                                isAllSelected = false;
                                break;
                            }
                        }
                        if (isAllSelected) {
                            choose_all.setChecked(true);
                        }

                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Passes the bean and its tagged position, which ImgRecordAdapter forwards
                        // as the index.
                        mListener.onItemClick(mFiles.get((int) holder.itemView.getTag()), (int) holder.itemView.getTag());
                    }
                }
            });
        }

        // Runs last, so the global state overrides whatever a recycled view showed. A path absent
        // from sFileBeanList leaves the mark as the recycled view had it.
        for (int i = 0; i < DoorBellControlCenter.sFileBeanList.size(); i++) {
            if (DoorBellControlCenter.sFileBeanList.get(i).getFilePath().equals(mFiles.get((int) holder.itemView.getTag()).getFilePath())) {
                holder.getView(R.id.iv_checked).setVisibility(DoorBellControlCenter.sFileBeanList.get(i).isSelected() ? View.VISIBLE : View.GONE);
                break;
            }
        }


    }

    public interface OnItemClickListener {
        void onItemClick(FileBean filePath, int position);
    }
}
