/*
 * Shows received messages. Each row holds the message text and, when the message carries a user
 * name, also the user, a formatted time and a status label. Rows without a user name hide those
 * three views. The list comes from setInfos, which swaps it in and triggers a redraw. Exceptions
 * inside getView are caught and logged, so one bad record doesn't stop the list.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.MessageModel;
import com.cyvelin.smartlife.util.manager.CommonalityManager;

import java.util.ArrayList;

/*
 * 接收的消息列表
 */
public class MessageAdapter extends BaseAdapter {

	private int bit;
	private String message = "";
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Null until set; getCount reads it directly, so it must be assigned before the adapter is
	 * attached.
	 */
	public ArrayList<MessageModel> infos;

	public MessageAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public MessageModel getItem(int arg0) {
		return infos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Any exception while binding is logged, and the row is returned partly filled or
		// blank.
		try {
			if(convertView == null || convertView.getTag() == null){
				convertView = inflater.inflate(R.layout.list_item_message, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			new MessageModel();
			MessageModel model = infos.get(position);
			if(model.getUser_name() != null && !model.getUser_name().isEmpty()){
				// All three views are made visible again because a recycled row may have hidden
				// them.
				viewHolder.textView_user.setVisibility(View.VISIBLE);
				viewHolder.textView_time.setVisibility(View.VISIBLE);
				viewHolder.textView_status.setVisibility(View.VISIBLE);
				
				viewHolder.textView_user.setText(model.getUser_name());
				// The shared commonality manager converts the raw time to display text.
				String time = CommonalityManager.getCommonalityManager().turnTime(model.getTime());
				viewHolder.textView_time.setText(time);
				String text = "";
				int value = model.getStatus();
				// Status -1 shows the rejected label in red and 1 shows the agreed label in green.
				// Any other value gives an empty label but keeps whatever color the recycled row
				// last had.
				switch (value) {
				case -1:
					text = "已拒绝";
					viewHolder.textView_status.setTextColor(context.getResources().getColor(R.color.red_de2525));
					break;
				case 1:
					text = "已同意";
					viewHolder.textView_status.setTextColor(context.getResources().getColor(R.color.menu_green));
					break;

				default:
					break;
				}
				viewHolder.textView_status.setText(text);
			}else{
				// GONE rather than INVISIBLE, so the row collapses to just the message text.
				viewHolder.textView_user.setVisibility(View.GONE);
				viewHolder.textView_time.setVisibility(View.GONE);
				viewHolder.textView_status.setVisibility(View.GONE);
			}
			// The message text is set for every row, with or without a user.
			viewHolder.textView_message.setText(model.getMessage());

		} catch (Exception e) {
			Log.e("MessageAdapter", "Failed to bind message row " + position, e);
		}

		return convertView;
	}

	class ViewHolder {

		TextView textView_user;
		TextView textView_message;
		TextView textView_time;
		TextView textView_status;

		public ViewHolder(View view) {
			textView_user = (TextView) view.findViewById(R.id.text_username);
			textView_message = (TextView) view.findViewById(R.id.text_message);
			textView_time = (TextView) view.findViewById(R.id.text_time);
			textView_status = (TextView) view.findViewById(R.id.text_status);
		}

	}

	public ArrayList<MessageModel> getInfos() {
		return infos;
	}

	public void setInfos(ArrayList<MessageModel> infos) {
		// The list is replaced by reference, not copied, and the redraw rereads the count and rows
		// from it.
		this.infos = infos;
		notifyDataSetChanged();
	}

}
