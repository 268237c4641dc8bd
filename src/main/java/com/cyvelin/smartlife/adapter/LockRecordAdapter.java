/*
 * Shows lock records. Each row combines the record text with the lock name in brackets, plus the
 * record time. The list is supplied through setInfos, which swaps it in and asks the view to
 * redraw. getCount reads the list directly, so setInfos has to be called before the adapter is
 * attached to a list.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.LockRecordModel;

import java.util.ArrayList;

/*
 * 锁的记录的adapter
 */

public class LockRecordAdapter extends BaseAdapter {

	/**
	 * Null until setInfos is called; held by reference rather than copied.
	 */
	private ArrayList<LockRecordModel> infos;
	private Context context;
	private LayoutInflater inflater;

	public LockRecordAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return infos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if(convertView == null || convertView.getTag() == null){
			convertView = inflater.inflate(R.layout.list_item_lockrecord, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LockRecordModel model = infos.get(arg0);
		// For example, record "opened" and lock "Door" give the message opened[Door].
		viewHolder.textView_message.setText(model.getRecord()+"["+model.getLock_name()+"]");
		viewHolder.textView_time.setText(model.getTime());
		return convertView;
	}
	
	class ViewHolder{
		
		private TextView textView_message;
		private TextView textView_time;
		
		public ViewHolder(View view){
			textView_message = (TextView) view.findViewById(R.id.text_message);
			textView_time = (TextView) view.findViewById(R.id.text_time);
		}
		
	}

	public ArrayList<LockRecordModel> getInfos() {
		return infos;
	}

	public void setInfos(ArrayList<LockRecordModel> infos) {
		this.infos = infos;
		// Asks the list to reread the count and rows from the new list.
		notifyDataSetChanged();
	}

}
