/*
 * Binds each doorbell in a header-capable list with its device name, alias and online state,
 * greying rows whose isOnLine is 0 and showing any other value in blue. Each time a row is bound,
 * the registered listener is handed that bean.
 */
package cn.garlefen.mysmartdemo.adapter;

import android.content.Context;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.adapter.base.HeadCommonAdapter;
import cn.garlefen.mysmartdemo.adapter.base.ViewHolder;
import cn.garlefen.mysmartdemo.bean.DoorBellBean;

import java.util.List;

public class UserDoorBellsAdapter extends HeadCommonAdapter<DoorBellBean> {
    private OnDeviceUpdateListener mListener;
    private Context mContext;

    public void setOnDeviceUpdateListener(OnDeviceUpdateListener listener) {
        mListener = listener;
    }

    public UserDoorBellsAdapter(Context context, int layoutId, List<DoorBellBean> datas) {
        super(context, layoutId, datas);
        // The application context is kept for strings and colours, so the adapter holds no
        // activity.
        mContext = context.getApplicationContext();
    }

    @Override
    protected void convert(final ViewHolder holder, final DoorBellBean bean, int position) {
        holder.setText(R.id.tv_id, bean.getDevice_name());
        holder.setText(R.id.tv_name, bean.getAlias());
        // Only 0 means offline; the name and id text views get the same colour as the state text.
        if (bean.getIsOnLine() == 0) {//离线
            holder.setText(R.id.tv_state, mContext.getString(R.string.string_underline));
            holder.setTextColor(R.id.tv_state, mContext.getResources().getColor(R.color.black_888888));
            holder.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.black_888888));
            holder.setTextColor(R.id.tv_id, mContext.getResources().getColor(R.color.black_888888));
        } else {
            holder.setText(R.id.tv_state, mContext.getString(R.string.string_online));
            holder.setTextColor(R.id.tv_state, mContext.getResources().getColor(R.color.blue_091ff1));
            holder.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.blue_091ff1));
            holder.setTextColor(R.id.tv_id, mContext.getResources().getColor(R.color.blue_091ff1));
        }
        // Called on each bind, so updateDevice can run more than once for the same bean.
        if (mListener != null)
            mListener.updateDevice(bean);
    }

    public interface OnDeviceUpdateListener {
        void updateDevice(DoorBellBean bean);
    }
}
