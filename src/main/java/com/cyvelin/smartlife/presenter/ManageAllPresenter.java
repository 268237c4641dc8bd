/*
 * Routes taps on the management screen's tiles to the family, room, device, gateway, camera,
 * remote, other infrared and WiFi device management activities. Every tile requires a current
 * family; with none selected, a not-family dialog is shown and no screen opens.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.view.View;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.CameraManageActivity;
import com.cyvelin.smartlife.view.activity.EquipmentManageActivity;
import com.cyvelin.smartlife.view.activity.FamilyManageActivity;
import com.cyvelin.smartlife.view.activity.GatewayManageActivity;
import com.cyvelin.smartlife.view.activity.IRManageActivity;
import com.cyvelin.smartlife.view.activity.RoomManageActivity;
import com.cyvelin.smartlife.view.activity.WifiDevManageActivity;
import com.cyvelin.smartlife.view.activity.YKCenterManagerActivity;
import com.cyvelin.smartlife.view.iview.IManageAllView;

public class ManageAllPresenter extends BasePresenter {

   private Context context;
   private IManageAllView iview;

   public ManageAllPresenter(Context context, IManageAllView iview) {
      this.context = context;
      this.iview = iview;
   }

   @Override
   public void onClick(View v) {

      // The family check runs before the view id is looked at, so it guards every tile alike. Ids
      // that match no case do nothing.
      if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {

         // Each target activity is opened through its own static startIntent with this presenter's
         // context.
         switch (v.getId()) {
            case R.id.layout_family:// 家庭管理
               FamilyManageActivity.startIntent(context);
               break;
            case R.id.layout_room:// 房间管理
               RoomManageActivity.startIntent(context);
               break;
            case R.id.layout_dev:// 设备管理
               EquipmentManageActivity.startIntent(context);
               break;
            case R.id.layout_gateway:// 网关管理
               GatewayManageActivity.startIntent(context);
               break;
            case R.id.layout_camera:// 摄像头管理
               CameraManageActivity.startIntent(context);
               break;
            case R.id.layout_remote://红外遥控
               YKCenterManagerActivity.startIntent(context);
               break;
            case R.id.layout_ir://其他红外
               IRManageActivity.startIntent(context);
               break;
            case R.id.layout_wifi://WiFi设备管理
               WifiDevManageActivity.startIntent(context);
               break;
         }

      } else {
         ToastMessge.getManager().showNotFamilyDialog(context);
      }
   }

}
