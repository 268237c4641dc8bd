/*
 * Puts an infrared remote hub on Wi-Fi with ESP-Touch, then registers it with the server under the
 * current family. networking starts EsptouchAsyncTask with the SSID, the BSSID of the access point
 * the phone is connected to, the password and an expected count of "1". Results reach myListener.
 * On success it records the device BSSID in SPManager for the family, waits, and starts the
 * addYKIR task. addYKIR reports through mHandler, so setHandler must be called before any result
 * arrives. Screen changes that need no handler go straight to the view.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.greendao.model.NewYKInfo;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IAddRemoteView;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

import java.util.List;

import org.json.JSONObject;

public class AddRemotePresenter extends BasePresenter{
    private Context context;
    private IAddRemoteView addRemoteView;
    private EspWifiAdminSimple mWifiAdmin;
    private Handler mHandler;

    /**
     * Sent as Message.what through ordinal(), so reordering the constants changes the codes the
     * handler receives. Only SUCCESSFUL and FAILED are sent in this class.
     */
    public enum HandlerKey {
        TIMER_TEXT, START_TIMER, SUCCESSFUL, FAILED
    }

    public AddRemotePresenter(Context context,IAddRemoteView addRemoteView){
        this.context = context;
        this.addRemoteView = addRemoteView;

    }

    public void setHandler(Handler mHandler){
        this.mHandler = mHandler;
    }

    /** 设置配网*/
    public void networking(String ssid,String password,EspWifiAdminSimple mWifiAdmin){
        this.mWifiAdmin = mWifiAdmin;
        // The phone's current access point BSSID is passed as apBssid. The trailing "1" becomes
        // the result count in doInBackground.
        String macStr = this.mWifiAdmin.getWifiConnectedBssid();
        new EsptouchAsyncTask().execute(ssid,macStr,password, "1");
    }

    // 配网结果监听回调
    private IEsptouchListener myListener = new IEsptouchListener() {

        @Override
        public void onEsptouchResultAdded(IEsptouchResult result) {
            // The message is built up front but is sent only on the failure branch. A success
            // whose BSSID is null sends nothing.
            Message msg = new Message();
            if(result.isSuc()){
                if(result.getBssid() != null){
                    LogUtil.d("YKIR","yk_mac："+result.getBssid());
                    // The hub is stored as pending before registration. onPostExecute removes it
                    // whether the server accepts or rejects. It stays when the request returns
                    // "SERVER_EXCEPTION" or the reply fails to parse.
                    SPManager.getSPManager().setYKRomete(context,
                            FamilyManager.getFamilyManager().getCurrentFamily().getId(),result.getBssid());
                    try {
                        // This five-second pause blocks the thread that runs the listener before
                        // registration starts.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The name is the last four characters of the BSSID. For example,
                    // "18fe34a1b2c3" gives "b2c3", which addYKIR then passes through
                    // GetLocalImageManager.format.
                    addYKIR(
                            result.getBssid().
                                    substring(
                                            result.getBssid().length()-4,
                                            result.getBssid().length()),
                            result.getBssid());
                }
            }else {
                // A failure carries a localized reminder text in obj for the handler to show.
                msg.what = HandlerKey.FAILED.ordinal();
                msg.obj = context.getString(R.string.connect_fail_remind);
                mHandler.sendMessage(msg);
            }
        }
    };

    private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {

        /**
         * Holding the lock while building the task means the task and its listener are both set
         * before executeForResults runs.
         */
        private final Object mLock = new Object();
        private IEsptouchTask mEsptouchTask;

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount;
            synchronized (mLock) {
                String apSsid = mWifiAdmin.getWifiConnectedSsidAscii(params[0]);
                String apBssid = params[1];
                String apPassword = params[2];
                // The params arrive in the order ssid, bssid, password, count, as passed by
                // networking.
                taskResultCount = Integer.parseInt(params[3]);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // This blocks the background thread. Each result also goes to myListener as it
            // arrives.
            List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
            return resultList;
        }

    }

    /** 添加红外遥控 */
    public void addYKIR(String dev_name,String mac){
        new addYKIR(GetLocalImageManager.getManager().format(dev_name),mac).execute();
    }

    /**
     * The constructor reads the family id once, as a string, so later family switches do not
     * change the request.
     */
    private class addYKIR extends AsyncTask{
        private String family_id;
        private String name;
        private String mac;

        public addYKIR(String name,String mac){
            this.mac=mac;
            this.family_id=FamilyManager.getFamilyManager().getCurrentFamily().getId()+"";
            this.name=name;
        }

        @Override
        protected void onPreExecute() {
            addRemoteView.ishowLoading();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The reply is either the raw response text or the marker "SERVER_EXCEPTION".
            String result = NetManager.getNetManager().addYKIR(family_id,name,mac);
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            addRemoteView.ihideLoading();
            String result = o.toString();
            // "SERVER_EXCEPTION" marks a failed request. The pending hub record is left in
            // SPManager.
            if (result.equals("SERVER_EXCEPTION")) {
                addRemoteView.ishowToast(context.getString(R.string.not_network));
            }else{
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    LogUtil.d("YKIR","onPostExecute: jsonObject："+jsonObject);
                    if (jsonObject.getBoolean("success")) {
                        int version=jsonObject.getInt("version");
                        String remote_id=jsonObject.getString("remote_id");
                        String remote_uuid=jsonObject.getString("remote_uuid");
                        // Only version 1 stores a local NewYKInfo. An existing row with the same
                        // remote_uuid is updated, so no duplicate row is added.
                        if(version==1){
                            NewYKInfo newYKInfo= DaoHelper.getHelper().queryNewYKfromUUid(context,remote_uuid);
                            if(newYKInfo==null){
                                newYKInfo=new NewYKInfo();
                            }
                            newYKInfo.setMac(mac);
                            newYKInfo.setUuid(remote_uuid);
                            newYKInfo.setYid(remote_id);
                            newYKInfo.setName(name);
                            DaoHelper.getHelper().save(context,newYKInfo, 6);
                        }
                        SPManager.getSPManager().removeYKRomete(context,Integer.parseInt(family_id),mac);
                        Message msg = new Message();
                        msg.what = HandlerKey.SUCCESSFUL.ordinal();
                        mHandler.sendMessage(msg);
                    }else {
                        // A rejected reply also clears the pending record. If the mac is already
                        // among YKManager's known devices, the result counts as success and the
                        // screen closes; otherwise the server's info goes to the handler as
                        // FAILED.
                        SPManager.getSPManager().removeYKRomete(context, Integer.parseInt(family_id), mac);
                        boolean flag=false;
                        for (YKCenterModel yk:YKManager.getykManager().gizWifiDevices){
                            if(yk.getMac().equals(mac)){
                                flag=true;
                                break;
                            }
                        }
                        if(!flag){
                            Message msg = new Message();
                            msg.what = HandlerKey.FAILED.ordinal();
                            msg.obj=jsonObject.getString("info");
                            mHandler.sendMessage(msg);
                        }else{
                            addRemoteView.ishowToast("组网成功");
                            addRemoteView.ifinish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    addRemoteView.ishowToast(context.getString(R.string.not_network));
                }
            }
        }
    }
}
