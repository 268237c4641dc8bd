/*
 * Binds a list of scenes to rows that show the scene's image, its name and a checkbox. The
 * checkbox for row i is set from entry i of a Boolean list kept alongside the scenes. That list is
 * read on each bind and never written here, so a tap on a box is not recorded by this adapter.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.util.means.GetLocalImageData;

import java.util.ArrayList;

/*
 * 所有情景的列表
 */
public class ListChooseSceneAdapter extends BaseAdapter {

	private ArrayList<SceneModel> infos;
	private GetLocalImageData data;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Entry i holds the checked state for scene i, so the list must be at least as long as infos.
	 */
	private ArrayList<Boolean> booleens; // 多选的数据列表

	public ListChooseSceneAdapter(Context context, ArrayList<SceneModel> infos, ArrayList<Boolean> booleens) {
		this.context = context;
		this.infos = infos; 
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.booleens = booleens;
		data = new GetLocalImageData(context);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public SceneModel getItem(int arg0) {
		return infos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A tagged recycled row is reused as is; an untagged or missing one is inflated and tagged
		// with a new holder.
		if(convertView == null||convertView.getTag() == null){
			convertView = inflater.inflate(R.layout.list_item_choosescene, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SceneModel model = infos.get(position);

		// 设置数据
		viewHolder.textView_scenename.setText(model.getName());
		// Concatenation turns the int pic into its decimal text (for example 3 becomes "3"), which
		// is the key the image manager looks up.
		viewHolder.imageView_scene.setImageResource(GetLocalImageManager.getManager().getSceneImage(model.getPic()+""));
		// The state is set on every bind, which overwrites whatever a recycled row last showed.
		viewHolder.checkBox.setChecked(booleens.get(position));

		return convertView;
	}

	public class ViewHolder {

		private ImageView imageView_scene;
		private TextView textView_scenename;
		private CheckBox checkBox;

		public ViewHolder(View convertView) {
			imageView_scene = (ImageView) convertView.findViewById(R.id.image_scene);
			textView_scenename = (TextView) convertView.findViewById(R.id.text_scene);
			checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_choose);
		}

	}

}
