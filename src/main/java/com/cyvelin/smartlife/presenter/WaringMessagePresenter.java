/*
 * Loads the current family's alert messages page by page into one shared list, and lets the user
 * open, delete or clear them through dialogs. initData empties the list and fetches the first page
 * of 10. loadMore appends the next page, and referesh swaps the list for a fresh first page. Each
 * fetch hides the loading indicator when it ends and posts an UPDATE_MESSAGE event on success. A
 * list tap stores click_pos, which the menu and delete handlers read later, so onItemClick must
 * run before them. The delete entries are offered only when the user is the family's parent.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.AlertModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.WaringManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.WaringDetailsActivity;
import com.cyvelin.smartlife.view.iview.IWaringMessageView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WaringMessagePresenter extends BasePresenter {
    private IWaringMessageView iview;
    private Context context;
    public String familyid;

    /**
     * Filled only in onPostExecute on the main thread. The first load hands it to bindListView.
     * Later pages and refreshes change this same list and then call notifyDataSetChanged instead
     * of binding again.
     */
    public ArrayList<AlertModel> alertInfos = new ArrayList<AlertModel>();
    /**
     * Offset of the last page loaded. It is set when a page arrives and reset to 0 by a successful
     * referesh, so paging after a refresh continues from the first page.
     */
    public int lastposion;
    public boolean isLastRow = false;
    /**
     * Holds the last category key passed to Collection by onClick, starting at "all".
     */
    private String thisclick = "all";
    public String message = "";

    /**
     * The family parent's uid and the logged-in user's id. getMenuListStr compares them, and both
     * stay -1 until initData runs.
     */
    private int pid = -1;
    private int user_id = -1;

    /**
     * Index into alertInfos of the last tapped row, -1 until a row is tapped. The menu and delete
     * handlers read it.
     */
    private int click_pos = -1;


    public WaringMessagePresenter(Context context, IWaringMessageView iview){
        this.context = context;
        this.iview = iview;
    }

    //初始化数据
    public void initData(){
        // Clearing first means a repeated initData starts from an empty list rather than appending
        // a second copy of page one.
        alertInfos.clear();
        familyid = "" + SPManager.getSPManager().getFamilyId();
        // The parent's uid decides later whether the delete and clear entries appear in the menu.
        pid = FamilyManager.getFamilyManager().getCurrentFamily().getParent().getUid();
        user_id = SPManager.getSPManager().getUserID(context);
        if(!familyid.equals("")){
            GetWaringTask task = new GetWaringTask();
            // Task parameters in order: family id, offset, page size and a first-load flag.
            // doInBackground parses them as int, int, int and boolean, so the family id must be
            // numeric.
            String[] taskinfo = {familyid, "0", "10", "true"};
            task.execute(taskinfo);
        }
    }

    //分类点击监听
    public void onClick(View view) {
        try {
            // Maps each category button to a key, passes it to Collection and then records it. Any
            // other view id is ignored.
            switch (view.getId()) {
                case R.id.linear_all:
                    Collection("all");
                    thisclick = "all";
                    break;
                case R.id.linear_type:
                    Collection("type");
                    thisclick = "type";
                    break;
                case R.id.linear_seat:
                    Collection("seat");
                    thisclick = "seat";
                    break;
                case R.id.linear_time:
                    Collection("time");
                    thisclick = "time";
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    //刷新
    public void referesh(){
        familyid = "" + SPManager.getSPManager().getFamilyId();
        if(!familyid.equals("")){
            // GetWaringTask2 replaces the list rather than appending. With no family id no request
            // is made, and refreshDone is called at once so the pull-to-refresh indicator still
            // stops.
            GetWaringTask2 task = new GetWaringTask2();
            String[] taskinfo = {familyid, "0", "10", "true"};
            task.execute(taskinfo);
        }else{
            iview.refreshDone();
        }

    }

    //加载更多
    public void loadMore(){
        // Advances by the page size of 10, so a request is sent for offsets 10, 20, 30 and so on.
        // The offset advances only when the page arrives.
        new GetWaringTask().execute(new String[]{familyid, ""+(lastposion + 10), "10", "false"});

    }

    //显示dialog
    public void onItemClick(AdapterView<?> parent , View view ,int position ,long id){
        // The position is saved before the menu opens, because the menu's choices only receive the
        // menu index, not the row.
        click_pos = position;
        iview.showMenuDialog();
    }

    //普通转圈
    public class GetWaringTask extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute, so each task instance remembers which
         * request it made.
         */
        private Boolean first_time = false;
        private int offset = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iview.ishowLoading(true);
        }

        @Override
        protected String doInBackground(String... params) {
            first_time = Boolean.parseBoolean(params[3]);
            // The requested offset is kept so lastposion moves only when this page arrives. For
            // example, with lastposion 10, loadMore asks for 20, and on success lastposion becomes
            // 20. If the request fails it stays 10, so the next loadMore asks for 20 again.
            offset = Integer.parseInt(params[1]);
            return NetManager.getNetManager().getWaringMessage(Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]));
        }

        @Override
        protected void onPostExecute(String result) {
            LogUtil.d("GetWaringTask", result);
            iview.ishowLoading(false);
            // Called before the result is checked, so the load-more footer stops on failure as
            // well as on success.
            iview.loadDone();
            try{
                // "SERVER_EXCEPTION" is the network layer's failure value. A null result throws
                // here and is caught below, ending in the action_failed toast.
                if (!result.equals("SERVER_EXCEPTION")) {
                    alertInfos.addAll(WaringManager.getWaringManager().getAlert(result));
                    lastposion = offset;
                    //刷新消息中心UI
                    EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_MESSAGE"));
                    // Only the initData request carries "true": it binds the list to the view.
                    // Pages from loadMore just notify the adapter.
                    if(first_time){
                        iview.bindListView(alertInfos);
                    }else{
                        iview.notifyDataSetChanged();
                    }
                } else {
                    //网络异常处理
                    ToastMessge.showMessage(context,context.getString(R.string.not_network));
                }
            }catch (Exception e){
                ToastMessge.showMessage(context,context.getString(R.string.action_failed));
            }
        }
    }

    //刷新
    public class GetWaringTask2 extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iview.ishowLoading(true);
        }

        @Override
        protected String doInBackground(String... params) {

            return NetManager.getNetManager().getWaringMessage(Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]));

        }

        @Override
        protected void onPostExecute(String result) {
            LogUtil.d("GetWaringTask", result);
            iview.ishowLoading(false);
            iview.refreshDone();
            try{
                if (!result.equals("SERVER_EXCEPTION")) {
                    // The list is cleared only after a successful fetch, so a failed refresh keeps
                    // the items already shown.
                    alertInfos.clear();
                    alertInfos.addAll(WaringManager.getWaringManager().getAlert(result));
                    lastposion = 0;
                    //刷新消息中心UI
                    EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_MESSAGE"));
                    iview.notifyDataSetChanged();
                } else {
                    //网络异常处理
                    ToastMessge.showMessage(context,context.getString(R.string.not_network));
                }
            }catch (Exception e){
                ToastMessge.showMessage(context,context.getString(R.string.action_failed));
            }
        }
    }


    //删除消息任务
    public class DelectThisWaringTask extends AsyncTask<String, String, String> {

        /**
         * Copied from the parameters in doInBackground so onPostExecute knows whether everything
         * was deleted and which row to drop.
         */
        public String is_all = "", pos = "";

        @Override
        protected String doInBackground(String... params) {
            is_all = params[0];
            pos = params[3];
            // Parameters are: delete-all flag, family id, alert id and list position. Only the
            // first three go to the server; the position is used just to update the local list.
            return NetManager.getNetManager().delectWaringMessage(Boolean.parseBoolean(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]));
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject jsonobject = new JSONObject(result);
                    if(jsonobject.getBoolean("success")){
                        if (is_all.equals("true")) {
                            alertInfos.clear();
                            iview.clearWaringInfos();
                            iview.notifyDataSetChanged();
                            iview.setNullVisiblity(0);
                        } else {
                            // parseInt yields an int, so this calls remove(int index) and drops
                            // the row at the tapped position rather than searching for an equal
                            // object.
                            alertInfos.remove(Integer.parseInt(pos));
                            iview.notifyDataSetChanged();
                        }
                    }
                    // The server's info text is shown whether success is true or false.
                    ToastMessge.showMessage(context, jsonobject.getString("info"));
                } else {
                    //网络异常处理
                    ToastMessge.showMessage(context,context.getString(R.string.not_network));
                }
            }catch (Exception e){
                ToastMessge.showMessage(context,context.getString(R.string.action_failed));
            }
        }
    }


    //设置Dialog属性
    public void setDialogWidth() {
        // The cast requires the presenter to have been created with an Activity as its context.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point outSizs = new Point();
        d.getSize(outSizs);
        WindowManager.LayoutParams p = iview.getDialogAll().getWindow().getAttributes();
        // The dialog is sized from the screen: on a 1080 by 1920 display it becomes 756 wide and
        // 480 high.
        p.width = (int) (outSizs.x * 0.7);
        p.height = (int) (outSizs.y * 0.25);
        iview.getDialogAll().getWindow().setAttributes(p);
        // getButton returns the buttons only once the dialog has been shown. The menu handler
        // therefore calls this after showDelAllDialog.
        iview.getDialogAll().getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#049eff"));
        iview.getDialogAll().getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#686568"));

        // 通过反射设置消息文字大小
        try {
            // Reaches AlertDialog's private mAlert object and then its mMessageView to set the
            // message text to 14sp. If either field is missing, the stack trace is printed and the
            // text keeps its default size.
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            Object obj = field.get(iview.getDialogAll());
            field = obj.getClass().getDeclaredField("mMessageView");
            field.setAccessible(true);
            TextView text = (TextView) field.get(obj);
            text.setTextSize(14);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


    }

    //根据权限调整菜单内容
    public String[] getMenuListStr(){
        ArrayList<String> arrStr = new ArrayList<String>();
        arrStr.add(context.getString(R.string.view_details));
        // A non-parent user sees only the details entry, so only menu index 0 can be chosen. The
        // parent gets indexes 0 to 2, matching the cases in onClick.
        if(pid == user_id) {
            arrStr.add(context.getString(R.string.delect_this));
            arrStr.add(context.getString(R.string.empty_waring));
        }
        return arrStr.toArray(new String[arrStr.size()]);
    }

    //dialog监听
    public void onClick(DialogInterface dialog, int which, String where) {
        // "menu" choices follow the order from getMenuListStr, and the menu is dismissed after
        // every choice. "delect_all" fires the delete task with the all flag set, still sending
        // the tapped row's id and position.
        switch (where){
            case "menu":
                switch (which){
                    case 0:
                        WaringDetailsActivity.startIntent(context, alertInfos.get(click_pos).getId());
                        break;
                    case 1:
                        iview.showDelectDialog();
                        break;
                    case 2:
                        iview.showDelAllDialog();
                        setDialogWidth();
                        break;
                }
                iview.dismissMenuDialog();
                break;
            case "delect_all":
                AlertModel  thismodel2 = new AlertModel();
                thismodel2 = alertInfos.get(click_pos);
                DelectThisWaringTask task2 = new DelectThisWaringTask();
                String[] taskinfo2 = {"true", familyid, "" + thismodel2.getId(), "" + click_pos};
                task2.execute(taskinfo2);
                break;
        }
    }

    //删除单条消息监听
    public void setItemClickListener(DialogInterface dialog, int which, String where) {
        // The confirm action for a single delete sends "false" as the all flag, so on success only
        // the row at click_pos is removed locally.
        switch (where){
            case "delect":
                AlertModel thismodel = new AlertModel();
                thismodel = alertInfos.get(click_pos);
                DelectThisWaringTask task1 = new DelectThisWaringTask();
                String[] taskinfo1 = {"false", familyid, "" + thismodel.getId(), "" + click_pos};
                task1.execute(taskinfo1);
                break;
        }
    }


    public void Collection(String string){

    }
}
