package cn.garlefen.mysmartdemo.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * CommonAdapter shown under one header row (HeaderAndFooterWrapper): click positions leave the
 * header out, so they index the data list.
 */
public abstract class HeadCommonAdapter<T> extends CommonAdapter<T> {

    public HeadCommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition() - 1;
    }
}
