/*
 * Drives the screen that attaches a gateway, identified by the uuid and mac passed in, to a family
 * of the current user. initData starts a background check that shows a dialog when the server
 * reports the gateway already has a family, fills the family spinner with the families the current
 * user owns, and stores that user's uid. On the confirm click the presenter reads the view's mode,
 * picks the family name from the text or the spinner, and starts AddGatewayFormFamilyTask with an
 * argument list matching that mode. A successful reply closes the activity and posts a
 * family-refresh event; the server's info text is shown either way.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IAddGatewayView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AddGatewayPresenter extends BasePresenter {
    private IAddGatewayView iview;
    private Context context;

    /**
     * Supplied by the constructor and sent to the server by both background tasks.
     */
    private String uuid = "", mac = "";

    public AddGatewayPresenter(Context mContext, IAddGatewayView view, String uuid, String mac) {
        context = mContext;
        iview = view;
        this.uuid = uuid;
        this.mac = mac;
    }

    @Override
    public void initData() {
        // The check runs in the background, so the spinner is filled and user_id set before its
        // reply arrives.
        new CheckGatewayFamilyTask().execute(uuid);
        bindSpinnerData();
        user_id = UserManager.getUserManager().getCurrentUser(context).getUid();
    }

    private ArrayList<FamilyModel> infos;

    /**
     * Rebuilds infos on each call; spinner positions index into infos, so select_pos stays valid
     * only while infos is unchanged.
     */
    public void bindSpinnerData() {

        infos = new ArrayList<>();

        for (FamilyModel model : FamilyManager.getFamilyManager().familyList) {

            /**
             * 只显示用户的家庭
             */
            if (model.getParent().getUid() == UserManager.getUserManager().getCurrentUser(context).getUid()) {
                infos.add(model);
            }
        }

        ArrayList<String> familyNames = new ArrayList<>();

        for (FamilyModel model : infos) {
            familyNames.add(model.getName());
        }

        iview.bindSpinnerFamily(familyNames);

        /**
         * 如果有5个以上怎隐藏
         */
        if (infos.size() >= 5) {
            iview.setAddTextVis(View.GONE);
        }
    }

    /**
     * -1 until the spinner reports a selection through onItemSelected.
     */
    public int select_pos = -1;
    /**
     * Stays -1 until initData runs, and is sent as text in the first mode.
     */
    public int user_id = -1;

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.text_affirm:
                // The mode is read from the view here and read again when the task is built, so
                // both reads see the same mode only if the view did not change between them.
                String select_gateway_name = iview.getGatewayName();
                String select_gateway_familyname = "";
                switch (iview.getFamilySelectType()) {
                    case "选择":
                        select_gateway_familyname = iview.getFamilyName();
                        break;
                    case "新建":
                        // Without a spinner selection the name stays empty, so the empty check
                        // below returns before infos.get(select_pos) is reached in the second
                        // mode.
                        if (select_pos != -1 && infos.size() > 0)
                            select_gateway_familyname = infos.get(select_pos).getName();
                        break;
                }

                // Either an empty gateway name or an empty family name shows the not-null message
                // and starts no request.
                if (select_gateway_familyname.isEmpty() || select_gateway_name.isEmpty()){
                    ToastMessge.showMessage(context,context.getString(R.string.not_null));
                    return;
                }

                // The two modes take different argument lists. The background task picks its call
                // by the mode it read when it was created here. Its
                // parameter order is documented inside the task.
                AddGatewayFormFamilyTask task = new AddGatewayFormFamilyTask();
                switch (iview.getFamilySelectType()) {
                    case "选择":
                        task.execute(select_gateway_name,user_id+"",uuid,mac,select_gateway_familyname);
                        break;
                    case "新建":
                        task.execute(uuid,select_gateway_name,infos.get(select_pos).getId()+"");
                        break;
                }

                break;
        }
    }

    public class AddGatewayFormFamilyTask extends AsyncTask<String, String, String> {

        /**
         * Captured when the task object is created, so doInBackground runs the call for the mode
         * seen at that time; any other mode leaves the result empty.
         */
        private final String selectType = iview.getFamilySelectType();

        @Override
        protected String doInBackground(String... params) {


            String result = "";

            /**
             * 选择: 网关名, 用户uid, uuid, mac, 家庭名
             * 新建: uuid, 网关名, 家庭id
             */

            switch (selectType) {
                case "选择":
                    result = NetManager.getNetManager().
                            addGateway(params[0], Integer.parseInt(params[1]), params[2], params[3], params[4]);
                    break;
                case "新建":
                    result = NetManager.getNetManager().
                            gatewayAddFamily(params[0], params[1],params[2]);
                    break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A null reply or an empty result throws here or in the JSON parse and is caught
                // below, showing the failure message.
                if (!s.equals("SERVER_EXCEPTION")) {

                    JSONObject jsonObject = new JSONObject(s);

                    // finish needs context to be an Activity; otherwise the cast throws and the
                    // failure message is shown instead of the refresh.
                    if (jsonObject.getBoolean("success")) {

                        ((Activity) context).finish();

                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_FAMILY"));

                    }

                    // Shown on both success and failure, using the server's info text.
                    ToastMessge.showMessage(context, jsonObject.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    /**
     * Takes the gateway uuid as its only parameter.
     */
    public class CheckGatewayFamilyTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().checkGatewayFamily(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (!s.equals("SERVER_EXCEPTION")) {

                    JSONObject jsonObject = new JSONObject(s);

                    // The dialog shows only when the request succeeds and the gateway already has
                    // a family; otherwise nothing visible happens.
                    if (jsonObject.getBoolean("success") && jsonObject.getBoolean("has_family")) {

                        iview.showDialoge();
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    /**
     * Stores the spinner index used to pick the family in the second mode.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        select_pos = position;
    }
}
