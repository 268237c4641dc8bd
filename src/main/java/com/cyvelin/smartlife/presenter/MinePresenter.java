/*
 * Backs the profile screen. It loads the current user, fetches the user's head image in the
 * background, binds both to the view, and routes taps on the screen's items to the matching
 * activities. The view, the user and the bitmap live in static fields, so bindUser can be called
 * without an instance. It updates whichever view the most recent constructor registered.
 * Construction calls getUser right away, so the view passed in must be ready for bindUser when the
 * download finishes.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.AboutActivity;
import com.cyvelin.smartlife.view.activity.HelpCenterActivity;
import com.cyvelin.smartlife.view.activity.ManageAllActivity;
import com.cyvelin.smartlife.view.activity.MessageActivity;
import com.cyvelin.smartlife.view.activity.SecurityActivity;
import com.cyvelin.smartlife.view.activity.SettingActivity;
import com.cyvelin.smartlife.view.activity.UpdateActivity;
import com.cyvelin.smartlife.view.activity.UserActivity;
import com.cyvelin.smartlife.view.activity.WaringMessageActivity;
import com.cyvelin.smartlife.view.iview.IMineView;

public class MinePresenter extends BasePresenter {
    private Context context;
    /**
     * Static, so each new presenter replaces the view that bindUser and the download task write
     * to.
     */
    private static IMineView iview;
    private static UserModel this_user;
    private int user_id;
    /**
     * Public and static so other code can read the last loaded head image; it stays null until a
     * download succeeds or bindUser sets it.
     */
    public static Bitmap bitmap_head;

    public MinePresenter(Context context, IMineView iview) {
        this.context = context;
        MinePresenter.iview = iview;
        initData();
    }

    public void initData() {
        getUser();
    }

    //--------------------------------------获取用户--------------------------------------
    public void getUser() {
        // When no current user comes back, nothing is fetched and this_user becomes null; a later
        // tap on the head image then hands null to UserActivity.
        this_user = UserManager.getUserManager().getCurrentUser(context);
        if (this_user != null) {
            user_id = this_user.getUid();
            // The user's head field is passed as the lookup id to NetManager.getImageById on a
            // worker thread.
            new GetHeadBitmapTask().execute(this_user.getHead());
        }
    }

    //--------------------------------------点击事件--------------------------------------
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_massage:
                MessageActivity.startIntent(context);
                break;
            case R.id.image_head:
                UserActivity.startIntent(context, this_user, bitmap_head);
                break;
            case R.id.layout_alarm:
                WaringMessageActivity.startIntent(context);
                break;
            case R.id.layout_manageall:
                ManageAllActivity.startIntent(context);
                break;
            case R.id.layout_protection:
                // The protection screen needs a selected family; without one, a dialog is shown
                // instead of the screen.
                if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
                    SecurityActivity.startIntent(context);
                } else {
                    ToastMessge.getManager().showNotFamilyDialog(context);
                }
                break;
            case R.id.layout_help:
                HelpCenterActivity.startIntent(context);
                break;
            case R.id.layout_update://检查更新
                UpdateActivity.startIntent(context);
                break;
            case R.id.layout_settings:
                SettingActivity.startIntent(context);
                break;
            case R.id.layout_about:
                AboutActivity.startIntent(context);
                break;
        }
    }


    //--------------------------------------绑定--------------------------------------

    public static void bindUser(UserModel userModel, Bitmap bitmap) {
        // Both fields are replaced before the view is told, so the view shows the same values that
        // later head-image taps pass on.
        this_user = userModel;
        bitmap_head = bitmap;
        iview.bindUserImage(bitmap_head);
        iview.bindUserMassge(this_user);
    }


    //--------------------------------------异步获取用户头像--------------------------------------
    public class GetHeadBitmapTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Only the first argument is read; getUser passes exactly one.
            return NetManager.getNetManager().getImageById(strings[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                // A null bitmap is treated as a network failure: only a message is shown, and the
                // previous head image stays in place.
                if (bitmap != null) {
                    bitmap_head = bitmap;
                    bindUser(this_user, bitmap_head);
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                // Any exception while binding, such as one thrown by the view, is reported as a
                // generic failure message instead of propagating.
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }
}
