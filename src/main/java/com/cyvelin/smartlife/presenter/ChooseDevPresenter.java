/*
 * Lets the user pick devices of the current family for whichever screen opened it, named by the
 * view's getOldActivity string. initData builds two parallel lists and hands both to the view:
 * all_infos holds the candidate devices, and booleens holds one selection flag per device at the
 * same index. onItemClick then flips flags and records the last tapped row in old_pos. onClick on
 * save turns the selection into the result: Intent extras for the scene, timing and key screens,
 * or devices written into the family's in-progress linkage for the linkage screen. initData has to
 * run before any tap, because the click handlers index into the lists it builds.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.BaseDeviceModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.manager.DeviceManager;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IChooseDevView;

import java.util.ArrayList;

public class ChooseDevPresenter extends BasePresenter{
	private Context context;
	private IChooseDevView iview;
	/**
	 * all_infos is the list shown to the user; its order defines the row positions that booleens,
	 * old_pos and the click handlers index into.
	 */
	private ArrayList<DeviceModel> choose_infos,all_infos;
	/**
	 * Holds one flag per all_infos entry at the same index; adds and removes on the two lists are
	 * paired so the positions stay aligned.
	 */
	private ArrayList<Boolean> booleens;
	/**
	 * Holds the earlier choices from the scene or key screens, matched by position with indexs:
	 * entry j means MAC choose_macs[j] with light index indexs[j]. On save for the scene screens
	 * it is rebuilt from the ticked rows.
	 */
	private ArrayList<String> choose_macs;
	private ArrayList<Integer> indexs;
	private String old_activity = "";
	/**
	 * Holds the last tapped row, or -1 until the first tap; save is refused with a toast while it
	 * is -1.
	 */
	private int old_pos = -1;
	/**
	 * Read only for the linkage screen, where it is "execute_dev" or "term_dev" and chooses which
	 * side of the linkage is being picked.
	 */
	private String choose_type = "";
	
	public ChooseDevPresenter(Context context,IChooseDevView iview){
		this.context = context;
		this.iview = iview;
	}
	
	public void initData(){
		old_activity = iview.getOldActivity();
		switch(old_activity){
		/*情景页面过来*/
		case "AddSceneActivity":
		case "AlterSceneActivity":
			// For the scene screens, each combo-capable device on each gateway of the current
			// family is listed, and it is pre-ticked when it matches an earlier choice.
			all_infos = new ArrayList<DeviceModel>();
			booleens = new ArrayList<Boolean>();
			choose_macs = iview.getOldMacs();
			indexs = iview.getOldIndexs();
			for(GatewayModel gat:FamilyManager.getFamilyManager().getCurrentFamily().getGateways()){
				for(DeviceModel dev:gat.getDevices()){
					if(DeviceManager.getDeviceManager().isAvailableForCombo(dev.getType())){
						all_infos.add(dev);
						// j scans the earlier choices. A match on both MAC and light index ticks
						// the row and breaks, so j equals choose_macs.size() afterwards only when
						// nothing matched. Example: with choose_macs [A, B] and indexs [1, 2],
						// device B with index 2 stops at j = 1 and is ticked, while B with index 1
						// runs j to 2 and is unticked.
						int j = 0;
						for(;j < choose_macs.size();j++){
							//有的话
							if(choose_macs.get(j).equals(dev.getMac()) && dev.getLightIndex() == indexs.get(j)){
								booleens.add(true);
								break;
							}
						}
						//不存在
						if(j == choose_macs.size()){
							booleens.add(false);
						}
					}
				}
			}
			break;
		/*定时页面过来*/
		case "AddTimingActivity":
			// The timing screen uses the same device filter as the scene screens, but nothing is
			// pre-ticked.
			all_infos = new ArrayList<>();
			booleens = new ArrayList<Boolean>();
			for(GatewayModel gat:FamilyManager.getFamilyManager().getCurrentFamily().getGateways()){
				for(DeviceModel dev:gat.getDevices()){
					if(DeviceManager.getDeviceManager().isAvailableForCombo(dev.getType())){
						all_infos.add(dev);
						booleens.add(false);
					}
				}
			}
			break;
		/*联动页面过来*/
		case "AddLinkageActivity":
			// For the linkage screen, the devices already on the other side of the linkage are
			// collected, and resovel filters the family's devices against them.
			choose_type = iview.getChooseType();
			booleens = new ArrayList<Boolean>();
			all_infos = new ArrayList<>();
			ArrayList<DeviceModel> dev_list = new ArrayList<>();
			switch(choose_type){
			case "execute_dev":	//执行设备
				// When picking the execute device, the linkage's existing condition devices,
				// unwrapped from BaseDeviceModel, become the comparison list; a null list leaves
				// it empty.
				ArrayList<BaseDeviceModel> dev_lists = FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().getConditionDev();
				if(dev_lists != null){
					for(BaseDeviceModel baseDeviceModel:dev_lists){
						dev_list.add(baseDeviceModel.getDeviceModel());
					}
				}
				break;
			case "term_dev":	//条件设备
				/*判断是否为空，不为空取出，空不管*/
				DeviceModel term_dev =  FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().getDeviceModel();
				// When picking condition devices, the linkage's current single device, if set, is
				// the comparison list.
				if(term_dev != null){
					dev_list.add(term_dev);
				}
				break;
			}
			// resovel adds to all_infos and booleens in place, which is why both are created just
			// above.
			resovel(dev_list,choose_type);
			break;
			
		// The key screen offers only devices that pass isKeyForCondition and sit on the gateway
		// whose UUID getKey4Uuid returns; they are pre-ticked by the same MAC and light-index
		// match as on the scene screens.
		case "FreepActivity":
			all_infos = new ArrayList<DeviceModel>();
			booleens = new ArrayList<Boolean>();
			choose_macs = iview.getOldMacs();
			indexs = iview.getOldIndexs();
			for(GatewayModel gat:FamilyManager.getFamilyManager().getCurrentFamily().getGateways()){
				for(DeviceModel dev:gat.getDevices()){
					if(DeviceManager.getDeviceManager().isKeyForCondition(dev.getType()) && dev.getGateway().getUuid().equals(iview.getKey4Uuid())){
						all_infos.add(dev);
						int j = 0;
						for(;j < choose_macs.size();j++){
							//有的话
							if(choose_macs.get(j).equals(dev.getMac()) && dev.getLightIndex() == indexs.get(j)){
								booleens.add(true);
								break;
							}
						}
						//不存在
						if(j == choose_macs.size()){
							booleens.add(false);
						}
					}
				}
			}
			break;
		}
		iview.bindListData(all_infos, booleens);
	}

	/* listDelDev：要删除的设备的集合 */
	public void resovel(ArrayList<DeviceModel> listDelDev, String typeDev) {

		/* 取出联动对象 */
		GatewayModel gateway4Link = FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().getGatewayModel();

		/* 迭代去除的设备的list */
		if (typeDev.equals("term_dev")) { // 条件设备类型，条件设备未限制
			// resovel keeps a condition-capable device only if, against each device in listDelDev,
			// it is on the same gateway and is not the same MAC with the same light index. One
			// mismatch removes it, and an empty listDelDev instead admits devices on the linkage's
			// gateway. Example: for listDelDev [MAC A index 1 on gateway G], A index 2 on G stays,
			// while A index 1 on G, or any device on another gateway, is dropped. This term_dev
			// branch takes each device's own isIschecked as its flag.
			Boolean isAdd;
			for (GatewayModel gatewayModel : FamilyManager.getFamilyManager().getCurrentFamily().getGateways()) {
				for (DeviceModel deviceModel : gatewayModel.getDevices()) {

					if (DeviceManager.getDeviceManager().isAvailableForCondition(deviceModel.getType())) {
						for (DeviceModel deviceDel : listDelDev) {
							// isAdd is reset for each comparison and ends false when this
							// comparison keeps the device.
							isAdd = true;

							/* 判断是否是同一个设备（同一个网关、同一个mac地址、同一个index） */
							if (deviceModel.getMac().equals(deviceDel.getMac())) {
								// 表明是同一个灯泡——
								if (deviceModel.getLightIndex() != deviceDel.getLightIndex() && deviceDel.getGateway().getUuid().equals(deviceModel.getGateway().getUuid())) {
									// 判断是否存在dev，否则不添加
									if (all_infos.indexOf(deviceModel) == -1) {
										// The indexOf check stops a second add, since each later
										// listDelDev entry that also keeps the device reaches this
										// branch again.
										all_infos.add(deviceModel);
										booleens.add(deviceModel.isIschecked());
									}
									isAdd = false;
								}
							} else {
								if (deviceDel.getGateway().getUuid().equals(deviceModel.getGateway().getUuid())) {
									// 判断是否存在dev，否则不添加
									if (all_infos.indexOf(deviceModel) == -1) {
										all_infos.add(deviceModel);
										booleens.add(deviceModel.isIschecked());
									}
									isAdd = false;
								}
							}
							// A keeping comparison moves on to the next entry of listDelDev; only
							// a failing one falls through to removal.
							if (!isAdd) {
								continue;
							}
							// 不满足条件则移出列表并停止比较
							if (all_infos.indexOf(deviceModel) != -1) {
								// The flag goes first because its position is looked up in
								// all_infos, and removing the device first would lose that
								// position. indexOf returns an int, so this call removes by
								// position.
								booleens.remove(all_infos.indexOf(deviceModel));
								all_infos.remove(deviceModel);
							}
							// One failing comparison is enough to exclude the device, so the
							// remaining entries are not checked.
							break;
						}

						// 表明去除条件设备列表为空——不用考虑是否同一个gateway
						if (listDelDev.size() <= 0) {
							// 判断网关是否是联动的网关
							if (deviceModel.getGateway().getUuid().equals(gateway4Link.getUuid())) {
								// With nothing to compare against, only devices on the linkage's
								// own gateway are offered.
								all_infos.add(deviceModel);
								booleens.add(deviceModel.isIschecked());
							}
						}
					}
				}
			}

		} else {// 执行设备类型，条件设备有限制
			// This branch follows the same keep and drop rules as the term_dev branch, except that
			// a device must also pass isAvailableForCombo to be added, and it starts unticked.
			Boolean isAdd;
			for (GatewayModel gatewayModel : FamilyManager.getFamilyManager().getCurrentFamily().getGateways()) {
				for (DeviceModel deviceModel : gatewayModel.getDevices()) {
					if (DeviceManager.getDeviceManager().isAvailableForCondition(deviceModel.getType())) {
						for (DeviceModel deviceDel : listDelDev) {
							isAdd = true;

							/* 判断是否是同一个设备（同一个网关、同一个mac地址、同一个index） */
							if (deviceModel.getMac().equals(deviceDel.getMac())) {
								// 表明是同一个灯泡
								if (deviceModel.getLightIndex() != deviceDel.getLightIndex() && deviceDel.getGateway().getUuid().equals(deviceModel.getGateway().getUuid())) {
									// 判断是否存在dev，否则不添加
									if (all_infos.indexOf(deviceModel) == -1 && DeviceManager.getDeviceManager().isAvailableForCombo(deviceModel.getType())) {
										all_infos.add(deviceModel);
										booleens.add(false);
									}
									isAdd = false;
								}
							} else {
								if (deviceDel.getGateway().getUuid().equals(deviceModel.getGateway().getUuid())) {
									// 判断是否存在dev，否则不添加
									if (all_infos.indexOf(deviceModel) == -1 && DeviceManager.getDeviceManager().isAvailableForCombo(deviceModel.getType())) {
										all_infos.add(deviceModel);
										booleens.add(false);
									}
									isAdd = false;
								}
							}
							if (!isAdd) {
								continue;
							}
							// 不满足条件则移出列表并停止比较
							if (all_infos.indexOf(deviceModel) != -1) {
								booleens.remove(all_infos.indexOf(deviceModel));
								all_infos.remove(deviceModel);
							}
							break;
						}
						// 表明去除条件设备列表为空——不用考虑是否同一个gateway
						if (listDelDev.size() <= 0) {
							// 判断网关是否是联动的网关
							if (deviceModel.getGateway().getUuid().equals(gateway4Link.getUuid()) && DeviceManager.getDeviceManager().isAvailableForCombo(deviceModel.getType())) {
								all_infos.add(deviceModel);
								booleens.add(false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Back closes without a result; save builds the result for the opening screen, sets RESULT_OK
	 * and closes.
	 */
	public void onClick(View view){
		switch(view.getId()){
		case R.id.image_back:
			((Activity)context).finish();
			break;
		case R.id.text_save:
			// old_pos becomes a row index on the first tap, so this check passes after any tap,
			// whether or not it left a row ticked.
			if(old_pos == -1){
				ToastMessge.showMessage(context, context.getString(R.string.choose_notnull));
			}else{
				Intent intent = new Intent();
				switch(old_activity){
				case "AddSceneActivity":
				case "AlterSceneActivity":
					// The earlier choices are replaced by the ticked rows, in list order, as
					// parallel MAC and light-index lists.
					choose_macs = new ArrayList<>();
					indexs = new ArrayList<>();
					for(int i = 0;i < booleens.size();i++){
						if(booleens.get(i)){
							choose_macs.add(all_infos.get(i).getMac());
							indexs.add(all_infos.get(i).getLightIndex());
						}
					}
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("choose_macs", choose_macs);
					bundle.putIntegerArrayList("indexs", indexs);
					intent.putExtras(bundle);
					intent.putExtra("is_change", true);
					break;
				case "AddTimingActivity":
				case "FreepActivity":
					// Single-select screens return only the device at old_pos, which the click
					// handler keeps equal to the ticked row.
					intent.putExtra("choose_dev_mac", all_infos.get(old_pos).getMac());
					intent.putExtra("choose_dev_index", all_infos.get(old_pos).getLightIndex());
					break;
				case "AddLinkageActivity":
					switch(choose_type){
					case "execute_dev":	//执行设备
						// The execute device is written straight into the family's in-progress
						// linkage; the Intent only carries which side was chosen.
						DeviceModel deviceModel = all_infos.get(old_pos);
						FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().setDeviceModel(deviceModel);
						intent.putExtra("choose_type", "execute_dev");
						break;
					case "term_dev":	//条件设备
						ArrayList<BaseDeviceModel> dev_list = new ArrayList<>();
						// Condition devices are read from each model's isIschecked, which
						// onItemClick sets together with booleens, and the wrapped selection
						// replaces the linkage's condition list.
						for(DeviceModel deviceModel2:all_infos){
							if(deviceModel2.isIschecked()){
								BaseDeviceModel baseDeviceModel = new BaseDeviceModel();
								baseDeviceModel.setDeviceModel(deviceModel2);
								dev_list.add(baseDeviceModel);
							}
						}
						FamilyManager.getFamilyManager().getCurrentFamily().getToaddLinkage().setConditionDev(dev_list);
						intent.putExtra("choose_type", "term_dev");
						break;
					}
					break;
				}
				((Activity)context).setResult(Activity.RESULT_OK, intent);
				((Activity)context).finish();
			}
			break;
		}
	}
	
	/**
	 * Updates the flags for a tap at position, records the tap in old_pos and asks the view to
	 * redraw; the linkage cases do the same and return early.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		switch(old_activity){
		case "AddTimingActivity":
		case "FreepActivity":
			// Single-select: every row is unticked before the new one is ticked, so at most
			// one flag is true.
			if(this.old_pos != position){
				for(int i = 0;i < booleens.size();i++){
					booleens.set(i, false);
				}
				booleens.set(position, true);
			}
			break;
		case "AddSceneActivity":
			// This is a multi-select toggle. Unticking is always allowed, but ticking a device
			// whose gateway reports getOnline() == 0 shows a toast and leaves the flag false.
			if(booleens.get(position)){
				booleens.set(position, false);
			}else{
				if(all_infos.get(position).getGateway().getOnline() == 0){
					ToastMessge.showMessage(context, context.getString(R.string.gateway_offline_dev));
				}else{
					booleens.set(position, true);
				}
			}
			break;
		/*情景页面过来*/
			case "AlterSceneActivity":
				// The same toggle rules apply as in the AddSceneActivity case.
				if(booleens.get(position)){
					booleens.set(position, false);
				}else{
					if(all_infos.get(position).getGateway().getOnline() == 0){
						ToastMessge.showMessage(context, context.getString(R.string.gateway_offline_dev));
					}else{
						booleens.set(position, true);
					}
				}
			break;
		case "AddLinkageActivity":
			switch(choose_type){
			case "execute_dev":	//执行设备
				// Single-select works by clearing only the previous row, which is enough because
				// resovel starts this mode with all flags false.
				if(this.old_pos != position){
					if(this.old_pos != -1){
						booleens.set(this.old_pos, false);
					}
					booleens.set(position, true);
				}
				this.old_pos = position;
				iview.notifyDataChanged();
				return;
			case "term_dev":	//条件设备
				// This is a multi-select toggle. The tapped adapter item's isIschecked is flipped
				// as well, because save reads that field rather than booleens.
				if(booleens.get(position)){
					//当前已经选定，点击即可改变
					booleens.set(position, false);
					((DeviceModel)parent.getAdapter().getItem(position)).setIschecked(false);
					this.old_pos = position;
					iview.notifyDataChanged();
					return;
					
				}else{
					//没有选中，点击后为选取状态
					booleens.set(position, true);
					((DeviceModel)parent.getAdapter().getItem(position)).setIschecked(true);
					this.old_pos = position;
					iview.notifyDataChanged();
					return;
				}
			}
			break;
		}
		// The timing, key and scene cases reach this point, and old_pos records the tap even when
		// ticking was refused.
		this.old_pos = position;
		iview.notifyDataChanged();
	}
	
}
