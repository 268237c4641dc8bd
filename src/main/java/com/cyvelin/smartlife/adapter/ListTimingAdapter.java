/*
 * Lists the current family's timers. The family is looked up again on every count and item call,
 * so the list follows whatever family the family manager holds. Each row shows the timer's time
 * and repeat days, plus one of three things: a scene's image and name, a device's off image with
 * an open or close prefix, or a not-found label. With no current family the count is 0 and items
 * are null.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.TimerModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;

/*
 * 定时列表的adapter
 */
public class ListTimingAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	public ListTimingAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		
	}

	@Override
	public int getCount() {
		FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
		if (family != null) {
			return family.getTimers().size();
		} else {
			// 得到家庭失败
			return 0;
		}
	}

	@Override
	public TimerModel getItem(int arg0) {
		FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
		if (family != null) {
			// This reads the family's live timer list, not a copy, so the index must be valid
			// against the family as it is now.
			return family.getTimers().get(arg0);
		} else {
			// 得到家庭失败
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.list_item_timing, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TimerModel timingModel = getItem(position);
		// A null item occurs only when there is no current family; the row is then returned
		// unchanged and may show a recycled row's old content.
		if(timingModel!=null){
			// The scene is checked first, so a timer with both a scene and a device is shown as
			// the scene.
			if (timingModel.getSceneModel() != null) {
				viewHolder.textView_time.setText(timingModel.getExecuteTime());
				viewHolder.imageView_scene.setImageResource(GetLocalImageManager.getManager().getSceneImage(timingModel.getSceneModel().getPic()+""));
				viewHolder.textView_timingname.setText(timingModel.getSceneModel().getName());
				viewHolder.textView_repeat.setText(GetLocalImageManager.getManager().getDays(timingModel.getRepeat()));
			} else if (timingModel.getDeviceModel() != null) {
				viewHolder.textView_time.setText(timingModel.getExecuteTime());
				viewHolder.imageView_scene.setImageResource(GetLocalImageManager.getManager().getDevOffImageId(timingModel.getDeviceModel().getType(), timingModel.getDeviceModel().getLightIndex()));
				// Value 0 puts the close string before the device name, and 1 puts the open
				// string. Any other value leaves the name text untouched, so a recycled row keeps
				// its old name.
				if (timingModel.getValue() == 0) {
					viewHolder.textView_timingname.setText(context.getString(R.string.close_1)+timingModel.getDeviceModel().getName());
				} else if (timingModel.getValue() == 1) {
					viewHolder.textView_timingname.setText(context.getString(R.string.open_1)+timingModel.getDeviceModel().getName());
				}
				viewHolder.textView_repeat.setText(GetLocalImageManager.getManager().getDays(timingModel.getRepeat()));
			} else {
				// With neither a scene nor a device the image is not set, so a recycled row keeps
				// its previous image.
				viewHolder.textView_time.setText(timingModel.getExecuteTime());
				viewHolder.textView_repeat.setText(GetLocalImageManager.getManager().getDays(timingModel.getRepeat()));
				viewHolder.textView_timingname.setText("找不到情景或设备");
			}
		}
		return convertView;
	}

	public class ViewHolder {

		private ImageView imageView_scene;
		private TextView textView_timingname;
		private TextView textView_time;
		private TextView textView_repeat;

		public ViewHolder(View convertView) {
			imageView_scene = (ImageView) convertView.findViewById(R.id.image_timing);
			textView_timingname = (TextView) convertView.findViewById(R.id.text_timingname);
			textView_time = (TextView) convertView.findViewById(R.id.text_time);
			textView_repeat = (TextView) convertView.findViewById(R.id.text_repeat);
		}

	}

}
