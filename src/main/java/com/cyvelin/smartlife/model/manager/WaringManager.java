/*
 * Parses an alert_list reply into AlertModel objects and adds each one the current family does not
 * already hold, matched by id, to that family's alert list. The returned list holds every parsed
 * alert, including those already known.
 */
package com.cyvelin.smartlife.model.manager;

import com.cyvelin.smartlife.model.AlertModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaringManager {
    private volatile static WaringManager manager = null;
    public static WaringManager getWaringManager(){
        if (manager==null){
            synchronized (WaringManager.class) {
                if (manager == null) {
                    manager = new WaringManager();
                }
            }
        }
        return manager;
    }
    public ArrayList<AlertModel> getAlert(String json){
        ArrayList<AlertModel> listInfos = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("alert_list");
            for (int i=0;i<array.length();i++){
                JSONObject object1 = array.getJSONObject(i);
                AlertModel alert = new AlertModel(object1.getInt("id"),object1.getString("uuid"),
                        object1.getString("mac"),object1.getLong("create_time"),object1.getString("dev_type"));
                boolean isHas = false;
                // The scan does not stop at the first match; a missing current family throws here
                // and, like any parse error, ends the loop and returns the alerts parsed so far.
                for (AlertModel myAlert:FamilyManager.getFamilyManager().getCurrentFamily().getAlerts()){
                    if (myAlert.getId()==alert.getId()) {
                        isHas = true;
                    }
                }
                if (!isHas) {
                    FamilyManager.getFamilyManager().getCurrentFamily().getAlerts().add(alert);
                }
                listInfos.add(alert);
            }
        } catch (Exception e) {
            String s = e.toString();
        }
        return listInfos;
    }
}
