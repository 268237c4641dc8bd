/*
 * Loads, adds, edits and deletes a remote's custom infrared keys on the server and keeps a local
 * list of them in step for the view. Each public mutating call first checks the network, then runs
 * an AsyncTask whose background step calls NetManager and whose onPostExecute parses the JSON
 * reply on the main thread. On success it changes the shared list and asks the view to rebind or
 * refresh it. Online state comes from YKManager, both on demand and whenever the MQTT listener
 * reports a device update.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.YKCustomModel;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.Listener.IDeviceControllerListener;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IIRCustomView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The field id holds the remote id parsed from the constructor string, and list is the single copy
 * of custom keys that every task edits and passes to the view.
 */
public class IRCustomPresenter extends BasePresenter {

    private Context context;
    private IIRCustomView customView;
    private int id;
    private boolean online;
    private ArrayList<YKCustomModel> list = new ArrayList<>();

    public IRCustomPresenter(Context context, IIRCustomView customView, String id) {
        this.context = context;
        this.customView = customView;
        // A non-numeric id string throws NumberFormatException here, so construction fails before
        // any task can run.
        this.id = Integer.parseInt(id);
    }

    public void initIRCustom() {
        getCustom();
    }

    public ArrayList<YKCustomModel> getList() {
        return list;
    }

    public void refreshYKOnline() {
        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel model) {
                getStatu(id + "");
            }
        });
        getStatu(id + "");
    }

    public void getStatu(String id) {
        // When the view's igetView() returns false, nothing is updated, so a stale online
        // indicator simply stays as it was.
        if (!customView.igetView()) return;
        // A non-null result from getDeviceOnline for this id counts as online; any null counts as
        // offline.
        if (YKManager.getykManager().getDeviceOnline(id) != null) {
            online = true;
            customView.ishowOnline(true);
        } else {
            online = false;
            customView.ishowOnline(false);
        }
    }

    /**
     * Used before adding a key: true as soon as any existing entry has exactly this name, compared
     * case-sensitively.
     */
    public boolean isSameKeyName(String keyName) {
        for (YKCustomModel model : list) {
            if (keyName.equals(model.getKeyName()))
                return true;
        }
        return false;
    }

    /**
     * The entry whose id equals modelId is left out, so keeping a key's own name while editing is
     * not a clash. For example, with entries (id "3", "Fan") and (id "4", "Light"), renaming id
     * "3" to "Fan" gives false, while renaming it to "Light" gives true.
     */
    public boolean isSameEditKeyName(String keyName, String modelId) {
        for (YKCustomModel model : list) {
            if (keyName.equals(model.getKeyName()) && !modelId.equals(model.getId()))
                return true;
        }
        return false;
    }

    /**
     * Without a network the task is never started and the view only shows a fixed toast, so
     * loading is never switched on.
     */
    private void getCustom() {
        if (NetManager.getNetManager().isNetworkAvailable(context)) {
            new getCustomTask(id).execute();
        } else {
            customView.ishowToast("网络异常");
        }
    }

    public void addCustom(int ir_id, String name, String code) {
        if (NetManager.getNetManager().isNetworkAvailable(context)) {
            new addCustomTask(ir_id, name, code).execute();
        } else {
            customView.ishowToast("网络异常");
        }
    }

    public void editCustom(int id, String name, String code) {
        if (NetManager.getNetManager().isNetworkAvailable(context)) {
            new editCustomTask(id, name, code).execute();
        } else {
            customView.ishowToast("网络异常");
        }
    }

    public void deleteCustom(int id) {
        if (NetManager.getNetManager().isNetworkAvailable(context)) {
            new deleteCustomTask(id).execute();
        } else {
            customView.ishowToast("网络异常");
        }
    }

    /**
     * Each task shows loading in onPreExecute and clears it first thing in onPostExecute, so the
     * indicator is reset on every reply path, including errors.
     */
    private class getCustomTask extends AsyncTask {

        private int ir_id;

        public getCustomTask(int ir_id) {
            this.ir_id = ir_id;
        }

        @Override
        protected void onPreExecute() {
            customView.ishowLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return NetManager.getNetManager().getCustomIr(ir_id);
        }

        @Override
        protected void onPostExecute(Object o) {
            customView.ishowLoading(false);
            // NetManager returns the literal "SERVER_EXCEPTION" on a request failure; any other
            // text is parsed as JSON with a boolean "success" and a message "info".
            String s = o.toString();
            if (s.equals("SERVER_EXCEPTION")) {
                customView.ishowToast(context.getString(R.string.no_internet));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray array = jsonObject.getJSONArray("code_list");

                        // Each element of code_list becomes one model, with the server's "name"
                        // field mapped to keyName. The entries are appended to the existing list
                        // rather than replacing it.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            YKCustomModel model = new YKCustomModel();
                            model.setId(object.getString("id"));
                            model.setCode(object.getString("code"));
                            model.setKeyName(object.getString("name"));
                            list.add(model);
                        }
                        customView.bindList(list);
                    } else {
                        customView.ishowToast(jsonObject.getString("info"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    customView.ishowToast(context.getString(R.string.exception));
                }
            }
        }
    }

    private class addCustomTask extends AsyncTask {

        private int ir_id;
        private String name, code;

        public addCustomTask(int ir_id, String name, String code) {
            this.ir_id = ir_id;
            this.name = name;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            customView.ishowLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return NetManager.getNetManager().addCustomIr(ir_id, name, code);
        }

        @Override
        protected void onPostExecute(Object o) {
            customView.ishowLoading(false);
            String s = o.toString();
            if (s.equals("SERVER_EXCEPTION")) {
                customView.ishowToast(context.getString(R.string.no_internet));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        // The server assigns the new key's id, while the name and code come from
                        // the request, because the reply is not read for them.
                        String id = jsonObject.getString("id");

                        YKCustomModel model = new YKCustomModel();
                        model.setId(id);
                        model.setKeyName(name);
                        model.setCode(code);
                        list.add(model);
                        customView.ishowToast(jsonObject.getString("info"));
                        customView.notifyList(list);
                    } else {
                        customView.ishowToast(jsonObject.getString("info"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    customView.ishowToast(context.getString(R.string.exception));
                }
            }
        }
    }

    private class editCustomTask extends AsyncTask {

        private int id;
        private String name, code;

        public editCustomTask(int id, String name, String code) {
            this.id = id;
            this.name = name;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            customView.ishowLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return NetManager.getNetManager().editCustomIr(id, name, code);
        }

        @Override
        protected void onPostExecute(Object o) {
            customView.ishowLoading(false);
            String s = o.toString();
            if (s.equals("SERVER_EXCEPTION")) {
                customView.ishowToast(context.getString(R.string.no_internet));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        // The int id is compared as its decimal string against the string ids
                        // stored in the list, and every entry with that id is updated.
                        for (YKCustomModel model : list) {
                            if (model.getId().equals(id + "")) {
                                model.setKeyName(name);
                                model.setCode(code);
                            }
                        }
                        customView.notifyList(list);
                        customView.ishowToast(jsonObject.getString("info"));
                    } else {
                        customView.ishowToast(jsonObject.getString("info"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    customView.ishowToast(context.getString(R.string.exception));
                }
            }
        }
    }

    private class deleteCustomTask extends AsyncTask {

        private int id;

        public deleteCustomTask(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            customView.ishowLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return NetManager.getNetManager().deleteCustomIr(id);
        }

        @Override
        protected void onPostExecute(Object o) {
            customView.ishowLoading(false);
            String s = o.toString();
            if (s.equals("SERVER_EXCEPTION")) {
                customView.ishowToast(context.getString(R.string.no_internet));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        // Only the first match is removed, and the break is required: continuing
                        // the for-each loop after list.remove would throw
                        // ConcurrentModificationException.
                        for (YKCustomModel model : list) {
                            if (model.getId().equals(id + "")) {
                                list.remove(model);
                                break;
                            }
                        }
                        customView.notifyList(list);
                        customView.ishowToast(jsonObject.getString("info"));
                    } else {
                        customView.ishowToast(jsonObject.getString("info"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    customView.ishowToast(context.getString(R.string.exception));
                }
            }
        }
    }
}
