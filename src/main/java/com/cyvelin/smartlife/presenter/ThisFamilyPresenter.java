/*
 * Drives a family-details screen: it loads the cached family, checks whether the current user is
 * its parent, and chains network tasks to fill the view. initData starts a GetHeadBitmapTask for
 * the parent's image (position -1). When that task finishes it starts GetFamilyUserTask, which
 * starts one image task per member and binds the list when the task for the last index completes.
 * Field v holds the viewer's role and decides what item clicks and the invite button do. The
 * rename, exit, remove-member and delete-family tasks update cached state and post EventBus
 * messages so other subscribers can reload.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.InviteActivity;
import com.cyvelin.smartlife.view.iview.IThisFamilyView;
import com.cyvelin.smartlife.widget.HintDialog;
import com.cyvelin.smartlife.widget.MAlertDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ThisFamilyPresenter extends BasePresenter {
    /**
     * Role flag: -1 until initData runs, 0 when the current user is the family parent, View.GONE
     * otherwise. Because View.VISIBLE is 0, the same value also serves as the edit icon's
     * visibility and is passed to the view when binding the member list.
     */
    public int v = -1;

    private Context context;
    private IThisFamilyView iview;

    //用户列表
    private ArrayList<UserModel> infos;

    /**
     * Cached FamilyModel looked up in initData; every other method reads it, so initData must run
     * first. AlterFamilyNameTask renames it in place.
     */
    private FamilyModel family_info;
    /**
     * Parent user, bound to the header together with this_head once the parent's image arrives.
     */
    public UserModel main_user;
    private Bitmap this_head;
    /**
     * Member head images, appended by GetHeadBitmapTask (null for a failed image).
     * RemoveChildrenTask removes the same index from this list and from infos.
     */
    private ArrayList<Bitmap> bitmaps_head;
    /**
     * Name typed in the edit dialog, stored on confirm and read by AlterFamilyNameTask when the
     * server accepts it.
     */
    private String new_familyname = "";
    private String user_id;
    /**
     * Index of the member picked for removal; RemoveChildrenTask reads it only after the server
     * confirms.
     */
    private int remove_pos = -1;

    public ThisFamilyPresenter(Context context, IThisFamilyView iview) {
        this.context = context;
        this.iview = iview;
    }
    /**
     * The parent gets the invite label, and the view receives v (0). Other users get the exit
     * label with View.VISIBLE, so the button shows in both cases.
     */
    public void initData(){
        family_info = FamilyManager.getFamilyManager().getFamily(iview.getThisFamily());
        main_user = family_info.getParent();
        if (UserManager.getUserManager().getCurrentUser(context).getUid() == family_info.getParent().getUid()) {
            v = 0;
            iview.bindIsMainUser(context.getString(R.string.invite),v);
        } else {
            v = View.GONE;
            iview.bindIsMainUser(context.getString(R.string.exit_str),View.VISIBLE);
        }
        iview.setImageEditVis(v);
        iview.setTextFamily(family_info.getName());
        // Starts the load chain: parent image first, then the member list, then the member images.
        getUserBitmap();
    }
    public void getUserBitmap(){
        // "-1" marks this image as the parent's rather than a member-list index.
        String[] params = {family_info.getParent().getHead(), "-1"};
        new GetHeadBitmapTask().execute(params);
    }
    public void deleteFamily(int fid) {
        new deleteFamilyTask(fid).execute();
    }
    /**
     * Only the parent (v == 0) can remove members; for other users a tap does nothing.
     */
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        final UserModel model = infos.get(position);
        if (v != -1 && v == 0) {
            remove_pos = position;
            HintDialog hintDialog = new HintDialog(context,context.getString(R.string.remove_user),context.getString(R.string.confirm)+context.getString(R.string.remove_user) + model.getName(),false);
            hintDialog.builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sends the tapped member's uid and this family's id, both as strings, for
                    // RemoveChildrenTask to parse back to ints.
                    String[] params = {"" + infos.get(position).getUid(), "" + iview.getThisFamily()};
                    new RemoveChildrenTask().execute(params);
                }
            });
            hintDialog.showDialog();
        }
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                ((Activity) context).finish();
                break;
            case R.id.image_edit:
                iview.setEditTextFamily(family_info.getName());
                iview.showEditDialog();
                break;
            case R.id.button_invite:
                // this.v names the role field, because the parameter v (the clicked view) hides
                // it.
                if (this.v == 0) {
                    // As parent the button opens the invite screen; as a member it asks for
                    // confirmation and then leaves the family.
                    InviteActivity.startIntent(context, iview.getThisFamily());
                } else if (this.v == View.GONE) {
                    new MAlertDialog.Builder(context)
                            .setTitle(R.string.exit_family)
                            .setMessage(R.string.exit_familytip)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String[] params = {"" + UserManager.getUserManager().getCurrentUser(context).getUid(), "" + family_info.getId()};
                                    new ExitFamilyTask().execute(params);
                                }
                            }).setNegativeButton(R.string.cancel, null)
                            .create().show();
                }
                break;
            case R.id.button_cancel:
                iview.dismissEditDialog();
                break;
            case R.id.button_affirm:
                new_familyname = iview.getFamilyEditText();
                // The new name and the family id go to AlterFamilyNameTask; the name is sent as
                // typed.
                String[] params = {new_familyname, "" + iview.getThisFamily()};
                new AlterFamilyNameTask().execute(params);
                break;
            default:
                break;
        }
    }
    public String getThisFamilyName(){
        return family_info.getName();
    }
    /**
     * Fetches all members of the family whose id arrives as params[0], as a string.
     */
    public class GetFamilyUserTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            iview.showLoadDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().getFamilyAllUser(Integer.parseInt(params[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // NetManager returns the string "SERVER_EXCEPTION" when the request fails;
                // otherwise the result is JSON with a success flag and an info message.
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        infos = UserManager.getUserManager().getFamilyAllUser(json);
                        // One image task per member, with its index as the position. For example,
                        // with three members, tasks for "0", "1" and "2" start, and the list is
                        // bound when the task for position 2 finishes.
                        for (int a = 0; a < infos.size(); a++) {
                            bitmaps_head = new ArrayList<>();
                            UserModel une = infos.get(a);
                            String[] params = {une.getHead(), "" + a};
                            new GetHeadBitmapTask().execute(params);
                        }
                        if (infos.size() <= 0) {
                            iview.dismissLoadDialog();
                        }
                    } else {
                        ToastMessge.showMessage(context, json.getString("info"));
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            } finally {
                // The load dialog is dismissed on every path, including parse errors.
                iview.dismissLoadDialog();
            }
        }
    }

    /**
     * Loads one head image: params[0] is the image id and params[1] is the position, where -1
     * means the parent and anything else is a member index.
     */
    public class GetHeadBitmapTask extends AsyncTask<String, String, Bitmap> {
        int pos;

        @Override
        protected Bitmap doInBackground(String... params) {
            // pos is set on the background thread and read in onPostExecute; AsyncTask runs these
            // in that order.
            pos = Integer.parseInt(params[1]);
            return NetManager.getNetManager().getImageById(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                if (result != null && !result.equals("")) {
                    // Parent branch: bind the header, then fetch the member list, so members
                    // always load after the parent's image.
                    if (pos == -1) {
                        this_head = result;
                        iview.bindThisUser(main_user, this_head);
                        String[] params = {"" + iview.getThisFamily()};
                        new GetFamilyUserTask().execute(params);
                    } else {
                        bitmaps_head.add(result);
                        // The list is bound only when the task for the last index completes.
                        if (pos == (infos.size() - 1)) {
                            iview.bindUserList(infos,bitmaps_head,v);
                        }
                    }
                } else {
                    // A null image shows a failure message. The chain still continues: the
                    // member list is fetched, and a member keeps an empty slot in the list.
                    ToastMessge.showMessage(context, context.getString(R.string.get_data)+context.getString(R.string.failed));
                    iview.dismissLoadDialog();
                    if (pos == -1) {
                        String[] params = {"" + iview.getThisFamily()};
                        new GetFamilyUserTask().execute(params);
                    } else {
                        bitmaps_head.add(null);
                        if (pos == (infos.size() - 1)) {
                            iview.bindUserList(infos,bitmaps_head,v);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("ContentValues", "onPostExecute: ", e);
            }
        }
    }

    /**
     * Deletes the family whose id fid is given to the constructor; the execute arguments are not
     * read.
     */
    public class deleteFamilyTask extends AsyncTask<String, String, String> {
        private int fid;

        public deleteFamilyTask(int fid) {
            this.fid = fid;
        }

        @Override
        protected void onPreExecute() {
            iview.showLoadDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            return NetManager.getNetManager().deleteFamily(fid);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                iview.dismissLoadDialog();
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        // Posts a refresh and an update of family data so subscribers reload, then
                        // closes this screen.
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_FAMILY"));
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_FAMILY"));
                        iview.iFinish();
                    } else {
                        ToastMessge.showMessage(context, json.getString("info"));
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
     * Renames a family: params[0] is the new name and params[1] is the family id.
     */
    public class AlterFamilyNameTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().alterFamilyName(params[0], Integer.parseInt(params[1]));
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        // On success the new name goes to this screen, the cached family, the
                        // manager's current family when it is this one, and the matching entry in familyList.
                        iview.setTextFamily(new_familyname);
                        family_info.setName(new_familyname);
                        // The manager's current family is renamed only when it has this screen's
                        // id.
                        if (FamilyManager.getFamilyManager().getCurrentFamily().getId() == iview.getThisFamily()) {
                            FamilyManager.getFamilyManager().getCurrentFamily().setName(new_familyname);
                        }
                        ArrayList<FamilyModel> families = FamilyManager.getFamilyManager().familyList;
                        if (families != null) {
                            for (int a = 0; a < families.size(); a++) {
                                FamilyModel mfamily = families.get(a);
                                if (iview.getThisFamily() == mfamily.getId()) {
                                    // The familyList entry is replaced by the family_info object
                                    // itself, not by a copy.
                                    FamilyManager.getFamilyManager().familyList.set(a, family_info);
                                    break;
                                }
                            }
                        }
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_FAMILY"));
                    }
                    // The server's info message is shown whether the rename succeeded or not.
                    ToastMessge.showMessage(context, json.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
                // The edit dialog closes after a server reply or a network failure, but stays open
                // if parsing throws.
                iview.dismissEditDialog();
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }
    /**
     * Removes a user from a family: params[0] is the user id and params[1] is the family id. On
     * success it closes the screen and posts a family refresh.
     */
    public class ExitFamilyTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().exitFamily(Integer.parseInt(params[0]), Integer.parseInt(params[1]));
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        ((Activity)context).finish();
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_FAMILY"));

                    }
                    ToastMessge.showMessage(context, json.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    /**
     * Removes a member: params[0] is the member uid and params[1] is the family id. On success it
     * drops index remove_pos from infos and bitmaps_head, then asks the view to refresh its
     * adapter.
     */
    public class RemoveChildrenTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().removeChildren(Integer.parseInt(params[0]), Integer.parseInt(params[1]));
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        infos.remove(remove_pos);
                        bitmaps_head.remove(remove_pos);
                        iview.updateUserAdapter();
                    }
                    ToastMessge.showMessage(context, json.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

}
