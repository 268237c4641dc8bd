/*
 * Adds a Wi-Fi device to the current family. A confirm click checks the name and the current
 * family, then hands name, uuid, mac, family id and type to a background task. That task registers
 * the device through the network manager. On a JSON reply with success true, it shows a success
 * dialog, saves the device through the DAO helper, adds it to the current family's first room,
 * posts an EventBus update and finishes the screen. Other replies, or parse errors, show a failure
 * dialog.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.greendao.model.WifiEquipmentInfo;
import com.cyvelin.smartlife.model.WifiEquipmentModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IAddWifiDevView;
import com.cyvelin.smartlife.widget.HintDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AddWifiDevPresenter extends BasePresenter {

    private IAddWifiDevView iview;
    /**
     * The task casts this to Activity to finish the screen, so it must be an Activity or the cast
     * throws.
     */
    private Context context;

    public AddWifiDevPresenter(IAddWifiDevView iview, Context context) {
        this.context = context;
        this.iview = iview;
    }

    /**
     * Nothing to prepare; all work starts from onClick.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_confirm:
                String name = iview.getDevName();
                // Checks run in order: first an empty name, then a missing current family. Each
                // shows a toast, and the task starts only when both pass.
                if (name.isEmpty()) {
                    ToastMessge.showMessage(context, context.getString(R.string.not_null));
                } else if (FamilyManager.getFamilyManager().getCurrentFamily() == null) {
                    ToastMessge.showMessage(context, context.getString(R.string.have_no_family));
                } else {
                    // The index order is what the task reads: 0 name, 1 uuid, 2 mac, 3 family id
                    // as a string, 4 type. For example, family id 7 is sent as "7" and parsed back
                    // with Integer.parseInt.
                    String[] params = new String[]{name, iview.getDevUuid(), iview.getDevMac(), FamilyManager.getFamilyManager().getCurrentFamily().getId() + "", iview.getDevType()};
                    new AddEquipmentTask().execute(params);
                }
                break;
            default:
                break;
        }
    }

    public class AddEquipmentTask extends AsyncTask<String, String, String> {

        /**
         * These are copies of the submitted values, set on the background thread and read in
         * onPostExecute to build the local records, since that method receives only the reply
         * string.
         */
        private String name = "", uuid = "", mac = "", type = "";

        @Override
        protected String doInBackground(String... params) {
            name = params[0];
            uuid = params[1];
            mac = params[2];
            // Type is kept only for the local records; the network call takes name, uuid, mac and
            // the parsed family id.
            type = params[4];
            return NetManager.getNetManager().addWifiDev(params[0], params[1], params[2], Integer.parseInt(params[3]));
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The literal SERVER_EXCEPTION marks a failed request, and then no dialog is shown
                // at all. Any other string is parsed as JSON with a boolean success field.
                if (!s.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(s);
                    if (object.getBoolean("success")) {
                        // The success dialog uses the activity the collector reports as current,
                        // while both failure dialogs use the presenter context.
                        new HintDialog(ActivityCollector.getActivityCollector().getCurrentActivity(), AddWifiDevPresenter.this.context.getString(R.string.add_dev),
                                AddWifiDevPresenter.this.context.getString(R.string.add_dev) + AddWifiDevPresenter.this.context.getString(R.string.succeed), false).showDialog();
                        WifiEquipmentInfo info = new WifiEquipmentInfo();
                        info.setName(name);
                        info.setUuid(uuid);
                        info.setMac(mac);
                        info.setType(type);
                        DaoHelper.getHelper().save(AddWifiDevPresenter.this.context, info, 10);
                        WifiEquipmentModel model = new WifiEquipmentModel();
                        model.setName(name);
                        model.setUuid(uuid);
                        model.setMac(mac);
                        model.setType(type);
                        // This needs at least one room in the current family; otherwise get(0)
                        // throws into the catch below.
                        FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(0).addWifiDev(model);
                        // Notifies EventBus subscribers of the device change before the screen
                        // closes.
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_DEV"));
                        ((Activity) AddWifiDevPresenter.this.context).finish();
                    } else {
                        // The server's info text is appended after a comma.
                        new HintDialog(AddWifiDevPresenter.this.context, AddWifiDevPresenter.this.context.getString(R.string.add_dev), AddWifiDevPresenter.this.context.getString(R.string.add_dev) +
                                AddWifiDevPresenter.this.context.getString(R.string.failed) + "," + object.getString("info"), false).showDialog();
                    }
                }
            } catch (Exception ex) {
                // Any parse or missing-key error shows the failure dialog to the user.
                ex.toString();
                new HintDialog(AddWifiDevPresenter.this.context, AddWifiDevPresenter.this.context.getString(R.string.add_dev), AddWifiDevPresenter.this.context.getString(R.string.add_dev) +
                        AddWifiDevPresenter.this.context.getString(R.string.failed), false).showDialog();
            }
        }
    }
}
