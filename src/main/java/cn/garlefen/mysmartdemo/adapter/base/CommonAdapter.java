/*
 * Binds a list in which every row inflates the same layout. onCreateViewHolder builds each row
 * from mLayoutId and attaches the shared click handling from MultiItemTypeAdapter.
 * onBindViewHolder hands the row's data item and position to the subclass's convert.
 */
package cn.garlefen.mysmartdemo.adapter.base;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter for lists whose rows all use one layout; subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    protected int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, since every row uses mLayoutId.
        ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, mLayoutId);
        setListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
