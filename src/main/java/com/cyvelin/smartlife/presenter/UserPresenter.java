/*
 * Runs the account screen. On construction it binds the user and head image, and it routes clicks
 * to profile editing, password change, password reset and logout. The view sits in a static field,
 * so the static updateUser, called by UserDataPresenter after a save, re-renders the view of the
 * most recently constructed instance.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.ForgetPwdActivity;
import com.cyvelin.smartlife.view.activity.LoginActivity;
import com.cyvelin.smartlife.view.activity.UpdatePwdActivity;
import com.cyvelin.smartlife.view.activity.UserDataActivity;
import com.cyvelin.smartlife.view.iview.IUserView;

public class UserPresenter extends BasePresenter {

    private Context context;
    private Handler myHandler;
    /**
     * This field is shared by all instances; each constructor replaces it, and it keeps its
     * reference after the screen closes.
     */
    private static IUserView iview;

    private UserModel user;
    private Bitmap bitmap;

    public UserPresenter(Context context,IUserView iview){
        myHandler = new Handler();
        this.context = context;
        UserPresenter.iview = iview;
        // initData runs in the constructor, so the view must already be able to supply the user
        // and head image at that point.
        initData();
    }

    @Override
    public void initData() {
        bindUser();
    }

    public void bindUser(){
        user = iview.getUser_2();
        bitmap = iview.getUserHead();
        iview.bindUser(user,bitmap);
    }

    public void onClick(View v){
        switch (v.getId()) {
            case R.id.layout_evip:
                // Passes the user read fresh from the view, but the bitmap cached when bindUser
                // ran.
                UserDataActivity.startIntent(context,iview.getUser_2(),bitmap);
                break;
            case R.id.layout_updatepwd:
                UpdatePwdActivity.startIntent(context);
                break;
            case R.id.layout_forgetpwd:
                ForgetPwdActivity.startIntent(context,"update_userpwd","");
                break;
            case R.id.text_exit:
                //退出
                UserManager.getUserManager().clearCurrentUser();
                // Reads the username through getCurrentUser(context) after clearCurrentUser, so
                // that call must still return a user here, or getUsername throws.
                SPManager.getSPManager().saveUser(context,UserManager.getUserManager().getCurrentUser(context).getUsername(),"");
                UserManager.getUserManager().logout();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                ((Activity)context).finish();
                break;
        }
    }

    /**
     * Needs a UserPresenter to have been constructed first; before that, iview is null and this
     * throws.
     */
    public static void updateUser(UserModel user,Bitmap bitmap){
        iview.bindUser(user,bitmap);
    }
}
