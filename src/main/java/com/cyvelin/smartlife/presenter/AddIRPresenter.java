/*
 * Backs the screen for adding an IR remote to a remote-control center. initData fills a spinner
 * with the names of the centers cached by YKManager, or with one placeholder entry when there are
 * none. addIR posts the new remote to the server in the background; on success it stores a local
 * NewIRInfo record, saves the chosen room for the returned id, and hands the record to YKManager
 * so the remote shows up in that room, then posts a device-update event.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.greendao.model.NewIRInfo;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IAddIRView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AddIRPresenter extends BasePresenter {

    private IAddIRView addIRView;
    private Context context;
    /**
     * Appended to in initData and never cleared, so each call adds the center names again.
     */
    private ArrayList<String> infos = new ArrayList<>();

    public AddIRPresenter(Context mContext, IAddIRView addIRView) {
        context = mContext;
        this.addIRView = addIRView;
    }

    @Override
    public void initData() {
        for (YKCenterModel model : YKManager.getykManager().gizWifiDevices) {
            infos.add(model.getName());
        }
        // The placeholder keeps the spinner from being empty when no centers are cached.
        if (infos.size()==0)
            infos.add("暂无遥控中心");
        addIRView.bindSpinner(infos);
    }

    public void addIR(String uuid, String name, String type, int roomId, String modelid) {
        // A new task is made per call, since an AsyncTask can run only once.
        new addIR(uuid, name, type, roomId, modelid).execute();
    }


    class addIR extends AsyncTask<String, String, String> {
        private String uuid;
        private String name;
        private String type;
        private int roomId;
        private String modelid;

        public addIR(String uuid, String name, String type, int roomId, String modelid) {
            this.uuid = uuid;
            this.name = name;
            this.type = type;
            this.roomId = roomId;
            this.modelid = modelid;
        }

        @Override
        protected void onPreExecute() {
            addIRView.ishowLoading(true);
        }

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().addYK(uuid, name, type, modelid, roomId);
        }

        @Override
        protected void onPostExecute(String s) {
            addIRView.ishowLoading(false);
            // Null and the server-exception marker get separate messages; any other reply is
            // parsed as JSON.
            if (s == null) {
                addIRView.ishowToast("添加失败");
            } else if (s.equals("SERVER_EXCEPTION")) {
                addIRView.ishowToast(context.getString(R.string.no_internet));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        String iid = jsonObject.getString("id");
                        // An existing record with the same iid is reused and overwritten, so
                        // repeated adds keep one local record per id.
                        NewIRInfo newIRInfo = DaoHelper.getHelper().queryNewIrinfofromIid(context, iid);
                        if (newIRInfo == null)
                            newIRInfo = new NewIRInfo();
                        newIRInfo.setYid(uuid);
                        newIRInfo.setType(type);
                        newIRInfo.setName(name);
                        newIRInfo.setIid(iid);
                        // Fixed version, model id and key sequence match the values YKManager uses
                        // for type "0" remotes.
                        newIRInfo.setVersion("0");
                        newIRInfo.setMid("000000");
                        newIRInfo.setKey_squency("00");
                        DaoHelper.getHelper().save(context, newIRInfo, 7);
                        // Must run before resolveOneYKResult, because putYK2Room reads this saved
                        // room id to place the new remote.
                        SPManager.getSPManager().setYKRoomId(context, Integer.parseInt(iid), roomId);
                        // Nothing is placed unless uuid matches a cached center and type is "0".
                        YKManager.getykManager().resolveOneYKResult(context, newIRInfo);
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_DEV"));
                        addIRView.ishowToast("添加成功");
                    } else {
                        addIRView.ishowToast(jsonObject.getString("info"));
                    }
                } catch (Exception e) {
                    // Parse or save failures are only logged; no toast is shown and the loading
                    // indicator is already hidden.
                    e.printStackTrace();
                }

            }
        }
    }

}
