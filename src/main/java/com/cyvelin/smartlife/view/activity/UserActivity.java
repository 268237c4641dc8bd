/*
 * Shows the signed-in user's profile screen (avatar, name and account number) and forwards every
 * tap on its entries to a UserPresenter. A caller opens it through startIntent. That method puts
 * the UserModel into the intent extras under "user" and keeps the avatar Bitmap in a static field,
 * because only the model travels in the bundle. onCreate reads the extra before anything else,
 * then finds the views, wires the listeners and installs the presenter last. The presenter gets
 * the data through getUser_2 and getUserHead, and fills the screen through bindUser.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.presenter.UserPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IUserView;
import com.cyvelin.smartlife.widget.CircleImageView;
import com.cyvelin.smartlife.widget.PercentRelativeLayout;
import com.cyvelin.smartlife.widget.TitleLayout;

public class UserActivity extends BaseActivity implements IUserView, View.OnClickListener {

    private TitleLayout titleLayout_usersetting;
    private TextView textView_name,textView_number;
    private CircleImageView imgae_head;
    private TextView textView_exit;
    /**
     * Holds the avatar given to startIntent. It is static because the Bitmap is not put in the
     * bundle, and it keeps its value until the next startIntent call overwrites it.
     */
    private static Bitmap bitmap;

    private PercentRelativeLayout layout_evip,layout_updatepwd,layout_forgetpwd;

    private UserModel user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Runs first so that getUser_2 already returns the passed-in user, not null, by the time
        // the presenter exists.
        getIntentData();
        initView();
        initData();
        setPresenter(new UserPresenter(this,this));
    }

    public void initView() {
        titleLayout_usersetting = (TitleLayout) findViewById(R.id.title_userseting);
        textView_name = (TextView) findViewById(R.id.text_name);
        textView_number = (TextView) findViewById(R.id.text_number);
        imgae_head = (CircleImageView) findViewById(R.id.image_head);
        layout_evip = (PercentRelativeLayout) findViewById(R.id.layout_evip);
        layout_updatepwd = (PercentRelativeLayout) findViewById(R.id.layout_updatepwd);
        layout_forgetpwd = (PercentRelativeLayout) findViewById(R.id.layout_forgetpwd);
        textView_exit = (TextView) findViewById(R.id.text_exit);
    }

    public void initData() {
        // Color.parseColor reads "#AARRGGBB", so an alpha of 00 makes the title background fully
        // transparent.
        titleLayout_usersetting.setTitleLinear(Color.parseColor("#00000000"));
        textView_exit.setOnClickListener(this);
        layout_evip.setOnClickListener(this);
        layout_forgetpwd.setOnClickListener(this);
        layout_updatepwd.setOnClickListener(this);
    }

    @Override
    public UserPresenter getPresenter() {
        return (UserPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        // The exit text and the three layout rows all share this handler. The view is passed on
        // unchanged, so any branching by view id happens in the presenter.
        getPresenter().onClick(v);
    }

    @Override
    public void bindUser(UserModel user, Bitmap bitmap) {
        imgae_head.setImageBitmap(bitmap);
        textView_name.setText(user.getName());
        textView_number.setText(user.getUsername());
    }

    @Override
    public UserModel getUser_2() {
        return user;
    }

    @Override
    public Bitmap getUserHead() {
        return bitmap;
    }

    public void getIntentData() {
        // getExtras() is null for an intent without extras, so this screen must be opened through
        // startIntent or a caller that sets "user" the same way.
        user= (UserModel) getIntent().getExtras().getSerializable("user");
    }

    public static void startIntent(Context context, UserModel user, Bitmap bitmap){
        // Stored before the activity starts so getUserHead can return it from the new instance.
        UserActivity.bitmap=bitmap;
        Intent intent=new Intent(context,UserActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("user",user);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void finishAllActivity() {
        finishAll();
    }
}
