/*
 * Shows message records in a RecyclerView whose rows either slide open to reveal a delete button
 * or, in selection mode, show a checkbox. setCbVisiable switches between the two modes and rebinds
 * all rows. setCheckAll and row taps change each record's isSelect flag, which deleteChecked later
 * reads to confirm, send and remove the selected records. The header checkbox passed to the
 * constructor is kept in step with row taps. Open rows are tracked in slideDeleteArrayList and a
 * static open/closed flag, so opening one row closes the others and a tap while a row is open only
 * closes it.
 */
package cn.garlefen.mysmartdemo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.bean.MsgRecord;
import cn.garlefen.mysmartdemo.dialog.HintDialogFragmemt;
import cn.garlefen.mysmartdemo.doorbell.PullMsgActivity;
import cn.garlefen.mysmartdemo.http.action.DoorBellAction;
import cn.garlefen.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.garlefen.mysmartdemo.util.ToastUtil;
import cn.garlefen.mysmartdemo.widget.swiperecycler.SlideDelete;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MsgRecordAdapter extends RecyclerView.Adapter<MsgRecordAdapter.MyViewHolder> {
    /**
     * True while rows are in selection mode: checkboxes are shown, sliding is disabled and taps
     * toggle selection.
     */
    private boolean isVisiable = false;
    private Context mContext;
    private List<MsgRecord> mMsgRecords;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onDeleteClick(View view, int pos, MsgRecord msgRecord);
    }

    private static final int OPEN = 0;
    private static final int CLOSE = 1;
    /**
     * Static, so one open/closed flag is shared by every row and every instance of this adapter; a
     * tap while it is OPEN only closes rows instead of toggling a checkbox.
     */
    private static int mCurrentState = CLOSE;//当前item的状态，默认是关闭

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }


    /**
     * choose_all is the header select-all checkbox; msgRecords is held by reference, so removals
     * in deleteChecked change the caller's list.
     */
    public MsgRecordAdapter(Context context, CheckBox choose_all, List<MsgRecord> msgRecords) {
        mContext = context;
        this.choose_all = choose_all;
        this.mMsgRecords = msgRecords;
    }

    public void setCbVisiable(boolean isVisiable) {
        this.isVisiable = isVisiable;
        notifyDataSetChanged();
    }

    private CheckBox choose_all;

    /**
     * Sets every record's flag, then rebinds so each row's checkbox reflects it; the header
     * checkbox itself is not touched here.
     */
    public void setCheckAll(boolean isCheckAll) {
        for (int i = 0; i < mMsgRecords.size(); i++) {
            mMsgRecords.get(i).setIsSelect(isCheckAll);
        }
        notifyDataSetChanged();
    }

    /**
     * Rows currently slid open, added in onOpen and removed in onClose or emptied by
     * closeOtherItem.
     */
    private List<SlideDelete> slideDeleteArrayList = new ArrayList<>();

    /**
     * 删除多个选择中的数据
     */
    public void deleteChecked(final DeleteCheckedListener listener) {
        // A first pass only checks for any selection, so with nothing selected the user gets a
        // toast and no dialog.
        boolean isAnyCheck = false;
        for (int i = 0; i < mMsgRecords.size(); i++) {
            if (mMsgRecords.get(i).isSelect()) {
                isAnyCheck = true;
                break;
            }
        }
        if (isAnyCheck) {
            final HintDialogFragmemt hintDialog = new HintDialogFragmemt();
            hintDialog.setHintContent(mContext.getString(R.string.enture_cancel));
            hintDialog.setOnHintDialogListener(new HintDialogFragmemt.OnHintDialogListener() {
                @Override
                public void confirm(boolean isConfirm) {
                    hintDialog.dismiss();
                    if (isConfirm) {
                        // Selected records are collected and sent as one Gson JSON array; the
                        // local list stays unchanged until the server reports success.
                        List<MsgRecord> list = new ArrayList<>();
                        for (int i = 0; i < mMsgRecords.size(); i++) {
                            if (mMsgRecords.get(i).isSelect()) {
                                list.add(mMsgRecords.get(i));
                            }
                        }
                        DoorBellAction.getInstance(mContext).deleteDoorbellMsgRecords(new Gson().toJson(list), new HttpCallBackListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                // Removal goes through the iterator, since removing from
                                // mMsgRecords inside a for-each loop would throw
                                // ConcurrentModificationException.
                                for (Iterator<MsgRecord> iter = mMsgRecords.iterator(); iter.hasNext(); ) {
                                    MsgRecord msgRecord = iter.next();
                                    if (msgRecord.isSelect())
                                        iter.remove();
                                }
                                notifyDataSetChanged();
                                if (listener != null)
                                    listener.completed();
                            }

                            @Override
                            public void onFailure(String msg) {
                                // On failure the records keep their selection and
                                // listener.completed is not called.
                                ToastUtil.showToast(mContext, R.string.delete_error);
                            }
                        });
                    }
                }
            });
            // The dialog needs a fragment manager, so mContext must be a PullMsgActivity or this
            // cast throws ClassCastException.
            hintDialog.show(((PullMsgActivity) mContext).getSupportFragmentManager(), "HintDialogFragmemt");
        } else {
            ToastUtil.showToast(mContext, mContext.getString(R.string.no_choose));
        }
    }

    public interface DeleteCheckedListener {
        void completed();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.rv_msg_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv_title.setText(mMsgRecords.get(position).getTitle());
        holder.tv_content.setText(mMsgRecords.get(position).getContents());
        holder.cb_choose.setChecked(mMsgRecords.get(position).isSelect());
        // The position is stored on the row so the click and touch listeners read the position of
        // the latest bind rather than a captured one.
        holder.itemView.setTag(position);//设置tag
        holder.fl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onDeleteClick(v, (int) holder.itemView.getTag(), mMsgRecords.get((int) holder.itemView.getTag()));
            }
        });
        // Clears any slide listener left from an earlier bind; one is set again below only outside
        // selection mode.
        holder.my_slide_delete.setOnSlideDeleteListener(null);
        holder.my_slide_delete.setOnTouchListener(new View.OnTouchListener() {
            private float x = 0.0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float y1 = event.getX();
                        // A press and release at most 5 pixels apart counts as a tap: down at
                        // x=100 and up at x=103 differ by 3, so it is handled here and consumed;
                        // up at x=140 returns false and the swipe is left to the row.
                        if (Math.abs(x - y1) <= 5.0f) {//如果移动距离不超过5，则认为是点击事件
                            if (mCurrentState == OPEN) {
                                closeOtherItem(null);//则关闭按钮
                                mCurrentState = CLOSE;
                            } else {//如果当前是关闭状态，则执行点击事件
                                if (isVisiable) {
                                    holder.cb_choose.setChecked(!holder.cb_choose.isChecked());
                                    mMsgRecords.get((int) holder.itemView.getTag()).setIsSelect(holder.cb_choose.isChecked());
                                    if (holder.cb_choose.isChecked()) {
                                        // The header checkbox follows the rows: with three records
                                        // and two already selected, tapping the third selects all
                                        // and checks it; unchecking any row always unchecks it.
                                        boolean isCheckAll = true;
                                        for (int i = 0; i < mMsgRecords.size(); i++) {
                                            if (!mMsgRecords.get(i).isSelect()) {
                                                isCheckAll = false;
                                                break;
                                            }
                                        }
                                        if (isCheckAll)
                                            choose_all.setChecked(true);
                                        else
                                            choose_all.setChecked(false);
                                    } else
                                        choose_all.setChecked(false);
                                }
                            }
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        if (isVisiable) {
            holder.cb_choose.setVisibility(View.VISIBLE);
            // In selection mode sliding is off, so horizontal drags cannot open the delete button.
            holder.my_slide_delete.setSlide(false);
            holder.cb_choose.setChecked(mMsgRecords.get(position).isSelect());
        } else {
            holder.my_slide_delete.setSlide(true);
            holder.cb_choose.setVisibility(View.GONE);
            holder.fl_delete.setVisibility(View.VISIBLE);
            holder.my_slide_delete.setOnSlideDeleteListener(new SlideDelete.OnSlideDeleteListener() {
                //让其他的item隐藏删除
                @Override
                public void onOpen(SlideDelete slideDelete) {
                    // Opening a row closes every other tracked row, then records this one as the
                    // only open row.
                    mCurrentState = OPEN;
                    closeOtherItem(slideDelete);
                    slideDeleteArrayList.add(slideDelete);
                }

                @Override
                public void onClose(SlideDelete slideDelete) {
                    mCurrentState = CLOSE;
                    slideDeleteArrayList.remove(slideDelete);
                }
            });
        }
    }

    /**
     * Collapses every tracked open row except the one passed; null collapses them all. The list is
     * then cleared, including the kept row, which onOpen adds back.
     */
    public void closeOtherItem(SlideDelete slideDelete) {
        // A copy is iterated so the loop stays valid if closing a row changes
        // slideDeleteArrayList.
        for (SlideDelete item : new ArrayList<>(slideDeleteArrayList)) {
            if (slideDelete != item) {
                item.isShowDelete(false);
            }
        }
        slideDeleteArrayList.clear();
    }

    @Override
    public int getItemCount() {
        return mMsgRecords.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_content;
        CheckBox cb_choose;
        SlideDelete my_slide_delete;
        FrameLayout fl_delete;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            cb_choose = (CheckBox) itemView.findViewById(R.id.cb_choose);
            my_slide_delete = (SlideDelete) itemView.findViewById(R.id.my_slide_delete);
            fl_delete = (FrameLayout) itemView.findViewById(R.id.fl_delete);
        }
    }
}
