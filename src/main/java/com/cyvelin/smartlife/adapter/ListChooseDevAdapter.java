/*
 * Binds a list of devices to rows that show each device's off-state image, its name, its room name
 * and a check mark. The check state for row i comes from entry i of a parallel Boolean list passed
 * in with the devices. The adapter reads that list on each bind and never writes it.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;

import java.util.ArrayList;

/*
 * 设备选择列表
 */
public class ListChooseDevAdapter extends BaseAdapter {

	private ArrayList<DeviceModel> infos;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Parallel to infos: entry i is the checked state of row i. getView indexes it by position, so
	 * it must be at least as long as infos.
	 */
	private ArrayList<Boolean> booleens; // 多选的数据列表

	/**
	 * Both lists are kept by reference, so changes the caller makes to them show up on the next
	 * bind.
	 */
	public ListChooseDevAdapter(Context context, ArrayList<DeviceModel> infos, ArrayList<Boolean> booleens) {
		this.booleens = booleens;
		this.context = context;
		this.infos = infos;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public DeviceModel getItem(int arg0) {
		return infos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A recycled row is reused only when it carries a ViewHolder tag; otherwise a fresh row is
		// inflated and tagged so later binds skip the findViewById lookups.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.list_item_choosedev, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DeviceModel model = infos.get(position);

		// The off image is chosen from the device's type and light index, whatever state the
		// device is actually in.
		viewHolder.imageView_dev.setImageResource(GetLocalImageManager.getManager().getDevOffImageId(model.getType(), model.getLightIndex()));
		viewHolder.textView_devname.setText(model.getName());
		// The room text is cleared when there is no room, so a recycled row doesn't keep the
		// previous device's room name.
		if(model.getRoom() != null){
			viewHolder.textView_room.setText(model.getRoom().getName());
		}else{
			viewHolder.textView_room.setText("");
		}

		// 配置每个item中选择按钮的状态
		if (booleens.get(position)) {
			// The state is set in both branches because the row may be recycled from a checked
			// position.
			viewHolder.checkable.setChecked(true);
		} else {
			viewHolder.checkable.setChecked(false);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imageView_dev;
		TextView textView_devname;
		TextView textView_room;
		Checkable checkable;

		public ViewHolder(View convertView) {
			imageView_dev = (ImageView) convertView.findViewById(R.id.image_devimag);
			textView_devname = (TextView) convertView.findViewById(R.id.text_devname);
			textView_room = (TextView) convertView.findViewById(R.id.text_roomname);
			// The view is held as Checkable, so any view type implementing that interface works
			// for this id.
			checkable = (Checkable) convertView.findViewById(R.id.checkbox_choose);
		}
	}

}
