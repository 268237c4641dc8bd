/*
 * Lists the current family's linkages. getCount copies that family's linkages into a local list,
 * and getItem and getView read from that copy, so items reflect the snapshot taken by the most
 * recent getCount call. Each row shows an icon and name taken from the linkage's scene list or its
 * device, then a time range or an all-day label, then the repeat days.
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
import com.cyvelin.smartlife.model.LinkageModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;

import java.util.ArrayList;

/*
 * 联动列表的adapter
 */
public class ListLinkageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Snapshot that each getCount refills; getItem reads from it rather than from the family
	 * directly.
	 */
	private ArrayList<LinkageModel> linkageModels = new ArrayList<LinkageModel>();

	public ListLinkageAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Clearing first rebuilds the snapshot from scratch on each call; with no current family
		// it stays empty and the count is 0.
		linkageModels.clear();
		FamilyModel resultModel = FamilyManager.getFamilyManager().getCurrentFamily();
		if (resultModel != null) {
			linkageModels.addAll(resultModel.getLinkages());
			return linkageModels.size();
		} else {
			// 得到家庭失败
			return 0;
		}
	}

	@Override
	public LinkageModel getItem(int arg0) {
		// With no current family this returns null even if the snapshot still holds items.
		FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
		if (family != null) {
			// The range check is written as size minus index. For size 3, index 2 gives 1 and
			// returns an item, while index 3 gives 0 and returns null.
			if (linkageModels.size() - arg0 > 0) {
				return linkageModels.get(arg0);
			} else {
				return null;
			}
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
		if(convertView == null||convertView.getTag() == null){
			convertView = inflater.inflate(R.layout.list_item_linkage, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LinkageModel timingModel = getItem(position);
		// 设置数据
		if (timingModel.getSceneModelList().size() > 0) {
			// A non-empty scene list uses its first scene's image and shows the linkage name.
			viewHolder.imageView_scene.setImageResource(GetLocalImageManager.getManager().getSceneImage(timingModel.getSceneModelList().get(0).getPic() + ""));
			viewHolder.textView_timingname.setText(timingModel.getLinkage_name());
		} else if (timingModel.getDeviceModel() == null) {
			viewHolder.imageView_scene.setImageResource(GetLocalImageManager.getManager().getSceneImage(""));
			viewHolder.textView_timingname.setText("未找到该情景");
		}
		// The device check runs after the scene check, so a linkage with both a scene and a device
		// ends up showing the device's off image.
		if (timingModel.getDeviceModel() != null) {
			viewHolder.imageView_scene.setImageResource(GetLocalImageManager.getManager().getDevOffImageId(timingModel.getDeviceModel().getType(), timingModel.getDeviceModel().getLightIndex()));
			viewHolder.textView_timingname.setText(timingModel.getLinkage_name());
		} else if (timingModel.getSceneModelList().size() <= 0) {
			viewHolder.imageView_scene.setImageResource(GetLocalImageManager.getManager().getDevOffImageId("", 0));
			viewHolder.textView_timingname.setText("未找到该设备");
		}
		// Values -1 and 0 both show start-end; for example, start 08:00 and end 18:00 give
		// 08:00-18:00. Any other value shows the all-day label.
		if (timingModel.getIs_allday() == -1) {
			viewHolder.textView_time.setText(timingModel.getStart_time() + "-" + timingModel.getEnd_time());
		}else if (timingModel.getIs_allday() == 0) {
			viewHolder.textView_time.setText(timingModel.getStart_time() + "-" + timingModel.getEnd_time());
		}else {
			viewHolder.textView_time.setText("全天");
		}
		// The image manager turns the linkage's day value into the repeat text.
		viewHolder.textView_repeat.setText(GetLocalImageManager.getManager().getDays(timingModel.getLinkage_day()));
		return convertView;
	}

	class ViewHolder {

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
