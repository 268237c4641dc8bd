/*
 * Lets the user pick one scene image from the list returned by GetLocalImageManager and sends back
 * its position. initData loads the images, gives each one a false flag and binds both parallel
 * lists to the grid. onItemClick keeps a single ticked flag at old_pos, and confirming returns
 * old_pos as choose_pos with RESULT_OK.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IChooseImageView;

import java.util.ArrayList;

public class ChooseImagePresenter extends BasePresenter{
	private Context context;
	private IChooseImageView iview;
	private String old_activity = "";
	/**
	 * Holds the index of the ticked image, or -1 until the first tap; confirming is refused while
	 * it is -1.
	 */
	private int old_pos = -1;
	private ArrayList<Boolean> booleans;
	private ArrayList<Integer> images;

	public ChooseImagePresenter(Context context, IChooseImageView iview) {
		this.context = context;
		this.iview = iview;
	}

	public void initData(){
		old_activity = iview.getOldActivity();
		images = GetLocalImageManager.getManager().getAllSceneImageData();
		getBoolean();
		iview.bindGridData(images, booleans);
	}
	/**
	 * Builds one false flag per image in the same order, so flag i belongs to image i.
	 */
	public void getBoolean(){
		booleans = new ArrayList<>();
		for(@SuppressWarnings("unused") Integer image:images){
			booleans.add(false);
		}
	}
	
	public void onClick(View view){
		switch(view.getId()){
		case R.id.text_affirm:
			if(old_pos == -1){
				ToastMessge.showMessage(context, context.getString(R.string.dont_choose));
			}else{
				Intent intent = new Intent();
				// The caller receives a position in getAllSceneImageData's list, not an image
				// value.
				intent.putExtra("choose_pos", old_pos);
				((Activity)context).setResult(Activity.RESULT_OK, intent);
				((Activity)context).finish();
			}
			break;
		case R.id.image_back:
			((Activity)context).finish();
			break;
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		//未选取
		if(old_pos == -1){
			booleans.set(position, true);
			old_pos = position;
		}
		else{
			if(this.old_pos == position){
				//什么都不用处理——直到选项确定后面退出activity
			}else if(this.old_pos != position){
				// The previous image is unticked before the new one is ticked, keeping one flag
				// true; tapping the ticked image again changes nothing.
				booleans.set(old_pos, false);
				booleans.set(position, true);
				old_pos = position;
			}
		}
		iview.updateGridView(images, booleans);
	}
	
}
