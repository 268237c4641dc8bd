/*
 * Loads lock messages for every gateway of the current family and lets the user delete one or all
 * of them. getLockRecord joins the gateway uuids and starts GetLockRecordTask, whose reply is
 * parsed into infos and bound to the view. A row click stores its position and opens an option
 * dialog, and picking an option opens a confirm dialog. Confirming starts DelectLockRecordTask,
 * which on success removes that row or clears infos and refreshes the view. infos and click_pos
 * are shared between the dialogs and the tasks, so a delete needs a loaded list and a prior row
 * click.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.LockRecordModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.LockManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.ILockRecordView;

import java.util.ArrayList;

import org.json.JSONObject;

public class LockRecordPresenter extends BasePresenter {

    private Context context;
    private ILockRecordView iview;
    private ArrayList<LockRecordModel> infos;
    /**
     * Position of the last clicked row: -1 before any click, and -2 marks a delete-all request.
     */
    private int click_pos = -1;

    public LockRecordPresenter(Context context, ILockRecordView iview) {
        this.context = context;
        this.iview = iview;
    }

    @Override
    public void initData() {
        getLockRecord();
    }

    //获取锁消息
    public void getLockRecord() {
        ArrayList<String> idList = new ArrayList<>();
        String guids = "";
        // The gateway uuids are joined with commas, e.g. "a,b,c"; the trailing comma is cut off
        // below. With no gateways the string stays empty and is sent as is.
        for (GatewayModel gateway : FamilyManager.getFamilyManager().getCurrentFamily().getGateways()) {
            idList.add(gateway.getUuid());
            guids += gateway.getUuid() + ",";
        }
        String[] ids = idList.toArray(new String[idList.size()]);
        if (guids.length() > 0) {
            guids = guids.substring(0, guids.length() - 1);
        }
        new GetLockRecordTask().execute(guids);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        click_pos = position;
        iview.showSetDialog();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, int position) {
        // position tells which dialog sent the click: 0 is the option dialog, 1 the confirm
        // dialog.
        switch (position) {
            case 0:
                // Both options only set up the confirm dialog for mode 0 (this record) or 1 (all)
                // and show it; nothing is sent to the server yet.
                switch (which) {
                    case 0://删除此条
                        iview.initDelectDialog(0);
                        iview.showDelectDialog();
                        break;
                    case 1://全部删除
                        iview.initDelectDialog(1);
                        iview.showDelectDialog();
                        break;
                }
                break;
            case 1:
                String[] params = new String[3];
                // The lock and family ids come from the clicked row and are read before click_pos
                // is overwritten with -2 below.
                params[0] = infos.get(click_pos).getLock_id();
                params[2] = infos.get(click_pos).getFamily_id();
                switch (which) {
                    case 0:
                        params[1] = "";
                        break;
                    // which 1 sends "true" as the second parameter and sets click_pos to -2, so
                    // the task clears the whole list on success; which 0 sends an empty string and
                    // keeps the row index.
                    case 1:
                        params[1] = "true";
                        click_pos = -2;
                        break;
                }
                DelectLockRecordTask task = new DelectLockRecordTask();
                task.pos = click_pos;
                task.execute(params);
                break;
        }
    }

    /**
     * 异步任务
     */
    public class GetLockRecordTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Loading is turned on before the request and turned off as the first step of
            // onPostExecute, before anything that can throw.
            iview.iShowLoading(true);
        }

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().getLockMessage(params[0], true);
        }

        @Override
        public void onPostExecute(String result) {

            try {
                iview.iShowLoading(false);
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        infos = new ArrayList<>();
                        // infos is replaced by whatever the manager parses from the raw reply, and
                        // only when success is true.
                        infos = LockManager.geManager().resolveGetLockRecord(result);
                        iview.bindListData(infos);
                    }
                } else {
                    ToastMessge.showMessage(context,
                            context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context,
                        context.getString(R.string.action_failed));
            }
        }
    }

    public class DelectLockRecordTask extends AsyncTask<String, String, String> {

        private int pos = -1;

        @Override
        protected String doInBackground(String... params) {
            // The lock id and family id travel as strings and are parsed back to int here.
            return NetManager.getNetManager().delectLockMessage(
                    Integer.parseInt(params[0]),
                    params[1],
                    Integer.parseInt(params[2]));
        }

        @Override
        public void onPostExecute(String result) {
            try {
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // pos holds the row chosen when the request was sent, so the
                        // removed row is the one the user picked.
                        if (pos != -2) {
                            // Any pos other than -2 is a row index; -2 leads to the else branch,
                            // which empties the list.
                            infos.remove(pos);
                        } else {
                            infos.clear();
                        }
                        iview.updateListView(infos);
                    }
                    // The server's info text is shown whether or not the delete succeeded.
                    ToastMessge.showMessage(context, object.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                // Bad JSON, a missing key, a null result or an out-of-range pos all end here with
                // a generic failure toast.
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }
}
