/*
 * Lets the user pick scenes of the current family for the screen named by the activity string
 * passed in. The constructor already runs initData, so the view's getKey4Uuid and bindListData are
 * called during construction. initData builds the scene list infos and a parallel flag list
 * booleens for that screen. Taps update the flags and old_pos. Confirming either returns the name
 * of the scene at old_pos or appends the ticked scenes to the family's in-progress linkage.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.BaseSceneModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IChooseSceneView;

import java.util.ArrayList;
import java.util.Iterator;

public class ChooseScenePresenter extends BasePresenter{
	private ArrayList<SceneModel> infos;
	private ArrayList<Boolean> booleens;
	private Context context;
	private IChooseSceneView iview;
	private int old_pos = -1;
	private String old_activity = "";
	public ChooseScenePresenter(Context context,IChooseSceneView iview,String activity){
		this.context = context;
		this.old_activity = activity;
		this.iview = iview;
		initData();
	}
	
	public void initData(){
		infos = new ArrayList<SceneModel>();
		bindListData();
	}
	
	public void bindListData(){
		switch(old_activity){
		case "FreepActivity":
			booleens = new ArrayList<Boolean>();
			for(SceneModel model:FamilyManager.getFamilyManager().getCurrentFamily().getScenes()){
				// 只比较情景的第一个网关
				Iterator<BaseSceneModel> iterator = model.getListBase().iterator();
				// Only a scene's first base entry is compared with the key UUID. hasNext is
				// checked first, so a scene with no entries is skipped rather than read.
				if(iterator.hasNext() && iterator.next().getUuid().equals(iview.getKey4Uuid())){
					booleens.add(false);
					infos.add(model);
				}
			}
			break;
		case "AddTimingActivity":
			booleens = new ArrayList<Boolean>();
			for(@SuppressWarnings("unused") SceneModel model:FamilyManager.getFamilyManager().getCurrentFamily().getScenes()){
				booleens.add(false);
			}			
			// Here infos is the family's own scene list rather than a copy, with one false flag
			// per scene.
			infos = FamilyManager.getFamilyManager().getCurrentFamily().getScenes();
			break;
		case "AddLinkageActivity":
			infos = new ArrayList<SceneModel>();
			booleens = new ArrayList<Boolean>();
			GatewayModel gateway = FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().getGatewayModel();
			for(SceneModel sce_model:FamilyManager.getFamilyManager().getCurrentFamily().getScenes()){
				// Each scene is narrowed to its entries on the linkage's gateway, and scenes with
				// none are left out.
				ArrayList<BaseSceneModel> list = new ArrayList<>();
				for(BaseSceneModel base_model:sce_model.getListBase()){
					if(base_model.getUuid().equals(gateway.getUuid())){
						list.add(base_model);
					}
				}
				if(list.size() > 0){
					//添加进去
					SceneModel model = new SceneModel();
					// A new SceneModel carries the narrowed list, so setting isSceneischeck on it
					// does not touch the family's scene.
					model.setName(sce_model.getName());
					model.setPic(sce_model.getPic());
					model.setReady2Delete(sce_model.isReady2Delete());
					model.setReady2Update(sce_model.isReady2Update());
					model.setListBase(list);
					model.setSceneischeck(sce_model.isSceneischeck());
					infos.add(model);
					// The flag starts from the original scene's checked state, matching the
					// copy's.
					booleens.add(sce_model.isSceneischeck());
				}
				
			}
			
			
			break;
		}
		iview.bindListData(infos, booleens);
	}
	
	public void onClick(View view){
		switch(view.getId()){
		case R.id.text_affirm:
			if(old_pos == -1){
				ToastMessge.showMessage(context, context.getString(R.string.choose_notnull));
			}else{
				Intent intent = new Intent();
				switch(old_activity){
				case "AddLinkageActivity":
					/*跳转AddLinkageActivity，处理情景、直接返回*/
					ArrayList<SceneModel> list_scene = FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().getAddSceneModelList();
					// Ticked scenes are appended to the linkage's scene list, and no extras are
					// put in the Intent for this screen.
					for(SceneModel model:infos){
						if(model.isSceneischeck()){
							list_scene.add(model);
						}
					}
					break;
				case "FreepActivity":
				case "AddTimingActivity":
					// Single-select screens return the name of the scene at old_pos, which the
					// click handler keeps ticked.
					intent.putExtra("choose_name", infos.get(old_pos).getName());
					break;
				}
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
		switch(old_activity){
		case "FreepActivity":
		case "AddTimingActivity":
			// Single-select works by unticking only the previous row, which is enough because
			// these modes start with all flags false.
			if(this.old_pos != position){
				if(this.old_pos != -1){
					booleens.set(this.old_pos, false);
				}
				booleens.set(position, true);
			}
			
			
			
			break;
		case "AddLinkageActivity":
			// The toggle is mirrored into the tapped item's isSceneischeck, which is the field
			// confirming reads.
			if(booleens.get(position)){
				booleens.set(position, false);
				((SceneModel)parent.getAdapter().getItem(position)).setSceneischeck(false);
			}
			else{
				booleens.set(position, true);
				((SceneModel)parent.getAdapter().getItem(position)).setSceneischeck(true);
			}
			break;
		}
		this.old_pos = position;
		iview.notifyDataChanged();
	}
}
