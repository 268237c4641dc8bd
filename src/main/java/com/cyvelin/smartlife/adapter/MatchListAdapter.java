/*
 * Adapts a list of mode models to single-text rows in the spinner item layout, each showing the
 * model's model string.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.ModeModel;

import java.util.List;

public class MatchListAdapter extends BaseAdapter {

	private Context context;
	private List<ModeModel> findList;

	/**
	 * The list is held by reference, so the count and rows follow later changes the caller makes
	 * to it.
	 */
	public MatchListAdapter(Context context,List<ModeModel> findList) {
		this.context = context;
		this.findList = findList;
	}

	@Override
	public int getCount() {
		return findList.size();
	}

	@Override
	public ModeModel getItem(int arg0) {
		return findList.get(arg0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuse checks only that convertView is non-null, so any recycled view passed in must
		// carry a ViewHolder tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.spinner_item, null);
			holder.match_item = (TextView) convertView
					.findViewById(R.id.textview_str);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.match_item.setText(findList.get(position).getModel());
		return convertView;
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	class ViewHolder {
		private TextView match_item;
	}
}
