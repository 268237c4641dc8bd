/*
 * Holds the list data and context for the row adapters and delivers row clicks. Subclasses call
 * setListener on each holder they create. A click looks up the row's data index through
 * getPosition, which subclasses may shift, and reaches the listener only if that index lies inside
 * the data list.
 */
package cn.garlefen.mysmartdemo.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Base of the list adapters: holds the data and reports row clicks.
 */
public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    /**
     * Null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Position of the row in mDatas.
     */
    protected int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    protected void setListener(final ViewHolder holder) {
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getPosition(holder);
                // getAdapterPosition gives -1 for a row being removed or not yet laid out, and a
                // shifted getPosition gives -1 for a header; the range check drops both.
                if (mOnItemClickListener != null && position >= 0 && position < getItemCount()) {
                    mOnItemClickListener.onItemClick(v, holder, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }
}
