/*
 * Backs a screen that lists the user's IR remote hubs and lets the user rename or delete one or
 * read a firmware version. A single Category, irMine, is filled from YKManager's shared
 * gizWifiDevices list and handed to the view inside listIRs, so initData must run before refresh,
 * notifyEmpty or a delete, which all use irMine. Rename, delete and the firmware query each run as
 * an AsyncTask: the loading indicator shows, NetManager is called off the main thread, and the
 * JSON reply is parsed back on the main thread. A successful rename or delete acts on whatever
 * model the view returns from getCenterModel, and for isNew() items it also updates the stored
 * NewYKInfo row.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.greendao.model.NewYKInfo;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IYKCenterManagerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class YKCenterManagerPresenter extends BasePresenter {
    private Context context;
    private IYKCenterManagerView managerView;

    /**
     * Passed to the view once in initData; refresh and delete change irMine in place and then call
     * inotifyDataSetChanged instead of binding again.
     */
    private ArrayList<Category> listIRs = new ArrayList<>();
    private Category<YKCenterModel> irMine;


    public YKCenterManagerPresenter(Context context, IYKCenterManagerView managerView) {
        this.context = context;
        this.managerView = managerView;
    }

    /**
     * Names irMine after the current family, or the localized all label when no family is
     * selected, and copies every device from YKManager into it. Calling this twice appends a
     * second category to listIRs.
     */
    public void initData() {
        irMine = new Category<>(context.getString(R.string.all));
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        if (currentFamily != null) {
            irMine.setName(currentFamily.getName());
        }
        for (YKCenterModel ItemModel : YKManager.getykManager().gizWifiDevices) {
            irMine.addItem(ItemModel);
        }
        listIRs.add(irMine);
        managerView.bindListData(listIRs);

        notifyEmpty();
    }

    /**
     * Rebuilds irMine's items from the current device list without rebinding. If initData has not
     * run, irMine is still null and this throws NullPointerException.
     */
    public void refresh() {
        irMine.clearItem();
        for (YKCenterModel ItemModel : YKManager.getykManager().gizWifiDevices) {
            irMine.addItem(ItemModel);
        }

        managerView.inotifyDataSetChanged();

        notifyEmpty();
    }

    /**
     * 数据不可见，就显示空数据的界面
     */
    public void notifyEmpty() {
        // Shows the empty view unless getCount() is at least 2. A count of 1 gives 0 >= 1, which
        // is false, so showEmpty(true) is called. A count of 2 gives 1 >= 1, so showEmpty(false)
        // is called.
        if (irMine.getCount() - 1 >= 1)
            managerView.showEmpty(false);
        else
            managerView.showEmpty(true);
    }

    public void getYkIrFWVer(){
        new GetYkIrFWVer().execute();
    }

    public void renameykIr(String name, int ykid, String uuid) {
        new RenameykIr(name, ykid, uuid).execute();
    }

    public void DeleteYKIr(int id) {
        new DeleteYKIr(id).execute();
    }

    /**
     * Reads the IR firmware version. A reply whose success flag is false only hides the loader.
     */
    private  class GetYkIrFWVer extends AsyncTask{

        @Override
        protected void onPreExecute() {
            managerView.ishowLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getIrFwVer();
        }

        @Override
        protected void onPostExecute(Object o) {
            // The reply is handled as text. The exact string SERVER_EXCEPTION gives the network
            // error toast, and anything else is parsed as JSON with a boolean success field and,
            // on success, a string version field.
            String response = o.toString();
            managerView.ishowLoading(false);
            if (response.equals("SERVER_EXCEPTION")) {
                managerView.ishowToast(context.getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    boolean success = jsonObj.getBoolean("success");
                    if(success){
                        String ver = jsonObj.getString("version");
                        managerView.getIRFw(ver);
                    }


                } catch (JSONException e) {
                    // A malformed reply or a missing key ends here with the generic failure toast.
                    e.printStackTrace();
                    managerView.ishowToast(context.getString(R.string.fail));
                }
            }
        }
    }

    /**
     * Renames remote ykid on the server and, on success, renames the view's current model. uuid is
     * used only to find the local NewYKInfo row.
     */
    private class RenameykIr extends AsyncTask {
        private String name;
        private int ykid;
        private String uuid;

        private RenameykIr(String name, int ykid, String uuid) {
            this.name = name;
            this.ykid = ykid;
            this.uuid = uuid;
        }

        @Override
        protected void onPreExecute() {
            managerView.ishowLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {

            return NetManager.getNetManager().editYKIRName(ykid, name);
        }

        @Override
        protected void onPostExecute(Object o) {
            String response = o.toString();
            LogUtil.d(response);
            managerView.ishowLoading(false);
            if (response.equals("SERVER_EXCEPTION"))
                managerView.ishowToast(context.getString(R.string.no_internet));
            else
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    boolean success = jsonObj.getBoolean("success");
                    // info is read before success is checked, so a reply without info takes the
                    // failure toast even when success is true.
                    String info = jsonObj.getString("info");
                    if (success) {
                        managerView.ishowToast(context.getString(R.string.edit_success));
                        // The model to rename comes from the view and is not looked up by ykid, so
                        // the view's current model must be the one that was edited.
                        YKCenterModel yk = managerView.getCenterModel();
                        if (yk.isNew()) {
                            NewYKInfo ykinfo = DaoHelper.getHelper().queryNewYKfromUUid(context, uuid);
                            ykinfo.setName(name);
                            // The stored row gets the new name before the in-memory model does;
                            // both happen only after the server has confirmed the rename.
                            DaoHelper.getHelper().save(context, ykinfo, 6);
                        }
                        yk.setName(name);
                        managerView.inotifyDataSetChanged();
                    } else
                        managerView.ishowToast(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                    managerView.ishowToast(context.getString(R.string.fail));
                }
        }
    }

    /**
     * Deletes remote id under the current family on the server, then drops the view's current
     * model from local state and broadcasts a refresh.
     */
    private class DeleteYKIr extends AsyncTask {

        private int id;

        private DeleteYKIr(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            managerView.ishowLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // With no current family selected, a non-JSON reply is returned so onPostExecute
            // reports a failure.
            FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
            if (family == null) {
                return context.getString(R.string.fail);
            }
            return NetManager.getNetManager().deleteYKIR(family.getId(), id);
        }

        @Override
        protected void onPostExecute(Object o) {
            String response = o.toString();
            LogUtil.d(response);
            managerView.ishowLoading(false);
            if (response.equals("SERVER_EXCEPTION")) {
                managerView.ishowToast(context.getString(R.string.no_internet));
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    boolean success = jsonObj.getBoolean("success");
                    String info = jsonObj.getString("info");
                    if (success) {
                        YKCenterModel yk = managerView.getCenterModel();

                        // Removing it from both irMine and gizWifiDevices keeps them in step, so a
                        // later refresh does not bring the deleted item back.
                        irMine.getmList().remove(yk);//移除自己
                        YKManager.getykManager().gizWifiDevices.remove(yk);
                        if (yk.isNew()) {
                            // For isNew() items, the stored row is found by UUID and deleted as
                            // well.
                            NewYKInfo ykinfo = DaoHelper.getHelper().queryNewYKfromUUid(context, "" + yk.getUuid());
                            DaoHelper.getHelper().delete(context, ykinfo, 6);
                        }
                        managerView.inotifyDataSetChanged();
                        managerView.ishowToast(context.getString(R.string.tv_delete_ir_ok));
                        // Posted only after local state is updated, so subscribers to the default
                        // EventBus already see the item gone.
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_YK"));
                    } else
                        managerView.ishowToast(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                    managerView.ishowToast(context.getString(R.string.fail));
                }
            }
        }
    }

}
