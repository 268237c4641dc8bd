package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.MessageModel;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.model.manager.MessageManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IMessageView;
import com.cyvelin.smartlife.widget.MAlertDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Presenter for family messages: loads join invites, then removal notices, and handles accepting,
 * declining or deleting a message.
 */
public class MessagePresenter extends BasePresenter {

    private Context context;
    private UserModel user;
    private ArrayList<MessageModel> infos;
    private IMessageView iview;
    private int pos = -1;
    private String user_id = "";

    public MessagePresenter(Context context, IMessageView iview) {
        this.context = context;
        this.iview = iview;
    }

    @Override
    public void initData() {
        user = UserManager.getUserManager().getCurrentUser(context);
        // The uid is saved as text so the follow-up removal request can use it after the join
        // request finishes.
        user_id = user.getUid() + "";
        new GetAddFamilyMessageTask().execute(user.getUid() + "");
    }

    //条目点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        pos = position;
        // The item comes from the adapter so its status matches what was tapped; pos is kept for a
        // later delete.
        final MessageModel messageModel = (MessageModel) parent.getAdapter().getItem(position);
        // Status 0 is an unanswered invite and opens accept/decline; 1 or -1 (already answered)
        // offers deletion instead.
        if (messageModel.getStatus() == 0) {
            new MAlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.receive_invitation))
                    .setMessage(messageModel.getUser_name() + context.getString(R.string.invitaion_min) + "(" + messageModel.getFamilyname() + ")")
                    .setPositiveButton(R.string.btn_apply, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            SetInvite(messageModel, 1);
                        }
                    }).setNegativeButton(R.string.btn_deny, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SetInvite(messageModel, -1);
                }
            }).create().show();

            // The refresh event is sent as soon as the dialog opens, before any answer;
            // SetInviteTask sends it again after a successful answer.
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_FAMILY"));
        } else {
            iview.showDelectDialog();
        }
    }

    //设置邀请状态
    public void SetInvite(final MessageModel messageModel, final int status) {
        new SetInviteTask(messageModel, status).execute();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deletes the message at the position saved by the last item click.
        new DelJoinFamilyTask().execute(infos.get(pos).getId());
    }

    /**
     * 异步任务
     */
    public class GetAddFamilyMessageTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            iview.showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().getAddFamilyMessage(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The second request starts only after the join messages succeed, and it
                        // owns closing the loading dialog; on a false success here the dialog
                        // stays open.
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_MESSAGE"));
                        infos = MessageManager.getMessageManager().getJoinFamily(context, result);
                        new GetRemoveFamilyTask().execute(user_id);
                    } else {
                        ToastMessge.showMessage(context, object.getString("info"));
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                    iview.dismissDialog();
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
                iview.dismissDialog();
            }
        }
    }

    public class GetRemoveFamilyTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().getRemoveFamilyMessage(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // This task treats an empty result as a network failure instead of checking for
                // "SERVER_EXCEPTION".
                if (!result.isEmpty()) {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {

                        // infos is replaced with the result of parsing the removal messages, and
                        // that is the list that gets bound to the view.
                        infos = MessageManager.getMessageManager().getRmoveFamilyMessag(context, result);
                        iview.bindListMessage(infos);
                    } else {
                        ToastMessge.showMessage(context, object.getString("info"));
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
                iview.dismissDialog();
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
                iview.dismissDialog();
            }
        }
    }

    public class DelJoinFamilyTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().delectJoinFamilyMessage(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // Removes by the stored position; this assumes infos has the same order as
                        // the adapter rows.
                        infos.remove(pos);
                        iview.notifyDataSetChanged();
                    }
                    ToastMessge.showMessage(context, object.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    private class SetInviteTask extends AsyncTask<Object, String, String> {

        private MessageModel messageModel;
        private int status;

        public SetInviteTask(MessageModel messageModel, int status) {
            this.messageModel = messageModel;
            this.status = status;
        }

        @Override
        protected String doInBackground(Object[] params) {
            // The message id is stored as text and must parse as an int; otherwise the exception
            // ends the task before onPostExecute runs.
            return NetManager.getNetManager().setInviteStatus(Integer.parseInt(messageModel.getId()), status);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // Only 1 (accept) and -1 (decline) change the local status, which then
                        // refreshes the list and the family data.
                        if (status == 1) {
                            messageModel.setStatus(1);
                            iview.notifyDataSetChanged();
                            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_FAMILY"));
                        }
                        if (status == -1) {
                            messageModel.setStatus(-1);
                            iview.notifyDataSetChanged();
                            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_FAMILY"));
                        }
                    } else {
                        ToastMessge.showMessage(context, object.getString("info"));
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }
}
