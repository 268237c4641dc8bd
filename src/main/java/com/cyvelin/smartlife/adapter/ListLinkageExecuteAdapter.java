/*
 * Shows execution devices by name and image, each with a switch. With canCheck false, every switch
 * is forced on and made unclickable. With canCheck true, each switch starts from a saved
 * per-position state and reports flips to a registered callback while saving the new state. Names
 * and image ids are parallel lists indexed by position.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyvelin.smartlife.R;

import java.util.ArrayList;

/*
 * 环境联动的执行设备
 */
public class ListLinkageExecuteAdapter extends BaseAdapter {

	private ArrayList<String> names;
	private ArrayList<Integer> image_ids;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction; chooses which of the two switch modes getView uses.
	 */
	private boolean canCheck;
	/**
	 * Switch states keyed by row position. A position that was never toggled has no entry and
	 * falls back to the holder's default.
	 */
	private SparseBooleanArray checkedStates = new SparseBooleanArray();
	/**
	 * The switch listener calls this directly, so it has to be set before any switch can be
	 * flipped in checkable mode.
	 */
	private onSwitchChange onSwitchChange;

	public void setOnSwitchChange(onSwitchChange onSwitchChange) {
		this.onSwitchChange = onSwitchChange;
	}

	public interface onSwitchChange {
		public void onSwitchChange(int postion, boolean check);
	}

	public ListLinkageExecuteAdapter(Context context, ArrayList<String> names, ArrayList<Integer> image_ids, boolean canCheck) {
		this.names = names;
		this.image_ids = image_ids;
		this.canCheck = canCheck;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int arg0) {
		return names.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if( convertView==null || convertView.getTag() == null){
			convertView = inflater.inflate(R.layout.list_linkage_executedev, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.imageView_image.setImageResource(image_ids.get(position));
		viewHolder.textView_name.setText(names.get(position));

		if (!canCheck) {
			// Read-only mode shows every switch as on, ignoring saved state, and blocks taps.
			viewHolder.switch_on.setChecked(true);
			viewHolder.switch_on.setClickable(false);
		} else {
			// The checked state for this position is restored before the listener is set, so a
			// reused row shows its own switch position. It reports the position this row is bound to.
			viewHolder.switch_on.setOnCheckedChangeListener(null);
			viewHolder.switch_on.setChecked(checkedStates.get(position, viewHolder.defaultChecked));
			viewHolder.switch_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					// The state is saved first, so a later rebind of this position shows the new
					// switch value.
					checkedStates.put(position, arg1);
					onSwitchChange.onSwitchChange(position, arg1);
				}
			});
		}

		return convertView;
	}

	class ViewHolder {

		private ImageView imageView_image;
		private TextView textView_name;
		private Switch switch_on;
		private boolean defaultChecked;

		public ViewHolder(View convertView) {
			imageView_image = (ImageView) convertView.findViewById(R.id.image_image);
			textView_name = (TextView) convertView.findViewById(R.id.text_name);
			switch_on = (Switch) convertView.findViewById(R.id.switch_on);
			// Captured once at inflation, before any bind changes the switch, so it holds the
			// layout's initial checked value.
			defaultChecked = switch_on.isChecked();
		}

	}

}
