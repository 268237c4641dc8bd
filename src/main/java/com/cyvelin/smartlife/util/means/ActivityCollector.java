/*
 * Keeps app-wide lists of open activities so that groups of them can be finished together, and
 * shows a no-network dialog for each gateway. The single instance comes from getActivityCollector.
 * The general list is static and shared. The camera AP list, the linkage list and the uuids of
 * gateways whose dialog is on screen belong to that instance. Each bulk finish method empties its
 * own list afterwards.
 */
package com.cyvelin.smartlife.util.means;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:Activity列表统管理方式管理
 */


public class ActivityCollector {
    /**
     * Static, so finishAll and clear can reach it without an instance; there is no duplicate
     * check, so adding one activity twice stores it twice.
     */
    public static List<Activity> activities= new ArrayList<>();
    private List<Activity> cameraActivites = new ArrayList<>();
    private List<Activity> Linkageactivities = new ArrayList<>();
    private List<String> noNetGatewayUuids= new ArrayList<>();//记录当前正在显示断网提示框的网关uuid集合
    private Activity currentActivity;
    /**
     * volatile, so the double-checked locking in getActivityCollector never hands other threads a
     * partly built instance.
     */
    private static volatile ActivityCollector activityCollector;

    public static ActivityCollector getActivityCollector() {
        if (activityCollector == null) {
            synchronized (ActivityCollector.class) {
                if (activityCollector == null) {
                    activityCollector = new ActivityCollector();
                }
            }
        }
        return activityCollector;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 添加摄像头连接AP网络的页面（同一类页面只添加一次）
     *
     * @param activity
     */
    public void addCameraAPActivity(Activity activity) {
        // Matches by class, not by instance, so a second page of an already listed class is not
        // added and the earlier page stays the one that gets finished.
        if(!containActivity(cameraActivites,activity)){
            cameraActivites.add(activity);
        }
    }
    public void removeCameraAPActivity(Activity activity) {
        cameraActivites.remove(activity);
    }

    public void clearCameraAPActivtiy() {
        for (Activity activity : cameraActivites) {
            if (!activity.isFinishing()) activity.finish();
        }
        cameraActivites.clear();
    }
    /**
     * 结束所有Activity
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // The list is emptied only after the loop, because removing from an ArrayList inside a
        // for-each over it throws ConcurrentModificationException.
        activities.clear();
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void addLinkageActivity(Activity activity) {
        // contains uses equals, which Activity inherits as identity, so unlike the camera list
        // this one can hold several pages of the same class.
        if(!Linkageactivities.contains(activity)) Linkageactivities.add(activity);
    }

    /**
     * True when any entry has exactly the same runtime class as activity; an empty list returns
     * false at once, and a null activity with a non-empty list throws NullPointerException.
     */
    public  boolean containActivity(List<Activity> activityList, Activity activity) {
        if(activityList.size()!=0){
            for(Activity activity1 : activityList){
                if(activity1.getClass().toString().equals(activity.getClass().toString())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the logout broadcast through the first registered activity, then finishes and forgets
     * all of them; with an empty list nothing is sent.
     */
    public void clear() {
        Intent intent = new Intent();
        intent.setAction("cn.garlefen.eagleking_logo_out");
        if( activities.size()>0){
            activities.get(0).sendBroadcast(intent);
            for (Activity activity : activities) {
                activity.finish();
            }
            activities.clear();
        }

    }

    /**
     * 结束所有的联动相关页面
     */
    public void clearLinkageAct(){
        for (Activity activity : Linkageactivities) {
            activity.finish();
        }
        Linkageactivities.clear();
    }

    /**
     * 网关断网提示弹框
     */
    public void showGatewayNoNetDialog(final String uuid){
        // Used only to reach runOnUiThread; with no current activity set, the request is dropped.
        final Activity activity = getCurrentActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because the current activity may have changed
                // since the request; a uuid already in the list means its dialog is up, so no
                // second one is shown.
                if (getCurrentActivity()!= null && !noNetGatewayUuids.contains(uuid)) {
                    MAlertDialog dialog;
                    String gatewayName =FamilyManager.getFamilyManager().getGatewayName(uuid);
                    dialog = new MAlertDialog.Builder(getCurrentActivity())
                            .setTitle(R.string.gw_no_net)
                            .setMessage("请将网关["+gatewayName+"]" + currentActivity.getString(R.string.not_bind_router))
                            .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel,null)
                            .setCanceledOnTouchOutside(false)
                            .create();

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs on any dismissal, so a later call for the same uuid can show
                            // the dialog again.
                            noNetGatewayUuids.remove(uuid);
                        }
                    });
                    dialog.show();
                    noNetGatewayUuids.add(uuid);
                }
            }
        });
    }
}
