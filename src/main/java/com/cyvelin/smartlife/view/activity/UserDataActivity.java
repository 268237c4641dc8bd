/*
 * Lets the user edit their nickname, email and sex and pick a new avatar, while UserDataPresenter
 * makes the decisions. startIntent passes the UserModel under "info" and the avatar through a
 * static field. onCreate reads that extra and installs the presenter, and only then finds the
 * views and runs initData, which asks the presenter to bind the user. The presenter drives the
 * screen through the view methods: bindUser fills the fields, bindSpinnerSex and setSexDefault set
 * up the sex choice, showDialog and dismissDialog wrap a loading dialog, and picture-dialog taps,
 * activity results and permission results are forwarded back to it. getUser_2 writes the edits
 * into the same UserModel object that getOldUser returns.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.presenter.UserDataPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IUserDataView;
import com.cyvelin.smartlife.widget.CircleImageView;
import com.cyvelin.smartlife.widget.LoadingDialog;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.ArrayList;

public class UserDataActivity extends BaseActivity implements IUserDataView, View.OnClickListener,DialogInterface.OnClickListener {

    private TitleLayout titleLayout_userdata;
    private CircleImageView image_head;
    private EditText editText_name, editText_email;
    private TextView textView_code, textView_save;
    private SpinnerAdapter adapter;
    private Spinner spinner_sex;

    private UserModel user_info;
    private LoadingDialog dialog;
    private LoadingDialog.Builder builder;
    /**
     * Avatar shared by startIntent, bindBitmapHead and getUserBitmap. It is static so a caller can
     * hand over a Bitmap without putting it in the bundle.
     */
    private static Bitmap user_bitmap;

    //图片选择对话框
    private AlertDialog choose_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userdata);
        getIntentData();
        // Must come after getIntentData and before initData. initData calls
        // getPresenter().bindUser(), which needs both the presenter and user_info to be set.
        setPresenter(new UserDataPresenter(this, this));
        initView();
        initData();
    }

    public void initView() {
        titleLayout_userdata = (TitleLayout) findViewById(R.id.title_userdata);
        image_head = (CircleImageView) findViewById(R.id.image_head);
        editText_name = (EditText) findViewById(R.id.edit_nickname);
        textView_code = (TextView) findViewById(R.id.text_number);
        spinner_sex = (Spinner) findViewById(R.id.spinner_sex);
        editText_email = (EditText) findViewById(R.id.edit_email);
        textView_save = (TextView) findViewById(R.id.text_save);
    }

    public void initData() {
        titleLayout_userdata.setTitle(getString(R.string.user_data));
        image_head.setOnClickListener(this);
        textView_save.setOnClickListener(this);
        // dialog and choose_dialog are still null at this point, so nothing triggered by bindUser
        // may call showDialog or showChoosePicDialog.
        getPresenter().bindUser();
        initDialog();
        initChoosePicDialog();
    }

    @Override
    public UserDataPresenter getPresenter() {
        return (UserDataPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        getPresenter().onClick(v);
    }

    @Override
    public void bindSpinnerSex(ArrayList<String> sexList) {
        adapter = new SpinnerAdapter(this);
        adapter.setInfos(sexList);
        spinner_sex.setAdapter(adapter);
    }

    @Override
    public UserModel getUser_2() {
        String name = editText_name.getText().toString();
        String email = editText_email.getText().toString();
        // The old name is only shown as a hint, so an untouched nickname field reads back as ""
        // and the stored name is kept. Email is handled the same way: an untouched email field
        // keeps the stored email.
        if (!name.isEmpty()) {
            user_info.setName(name);
        }
        if (!email.isEmpty()) {
            user_info.setEmail(email);
        }
        // getSelectedItem is null when the spinner has no adapter or no items, so bindSpinnerSex
        // must have run before this call.
        user_info.setSex(spinner_sex.getSelectedItem().toString());
        // Returns the same object as getOldUser, now changed. After this call getOldUser no longer
        // holds the values the screen opened with.
        return user_info;
    }

    @Override
    public UserModel getOldUser(){
        return  user_info;
    }

    @Override
    public Bitmap getUserBitmap() {
        return user_bitmap;
    }

    @Override
    public void setSexDefault(int index) {
        // The second argument asks the spinner to animate the move to the chosen entry.
        spinner_sex.setSelection(index, true);
    }

    @Override
    public void bindBitmapHead(Bitmap bitmap) {
        // Written to the static field, so getUserBitmap returns the newly picked image and the
        // value outlives this activity instance.
        this.user_bitmap=bitmap;
        image_head.setImageBitmap(user_bitmap);
    }

    @Override
    public void bindUser(UserModel user, Bitmap bitmap) {
        image_head.setImageBitmap(bitmap);
        // Name and email go in as hints, not text, which is why getUser_2 sees empty strings for
        // fields the user never edited.
        editText_name.setHint(user.getName());
        textView_code.setText(user.getUsername());
        editText_email.setHint(user.getEmail());
        // What the spinner shows and selects is decided by the presenter from the user's stored
        // sex string.
        getPresenter().bindSpinner(user.getSex());
    }

    @Override
    public void initDialog() {
        builder = new LoadingDialog.Builder(this)
                .setMessage(getString(R.string.dialog_tip))
                .setCancelable(false);
        dialog = builder.create();
    }

    @Override
    public void showDialog() {
        dialog.show();
    }

    @Override
    public void dismissDialog() {
        dialog.dismiss();
    }

    @Override
    public void initChoosePicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
        builder.setTitle(getString(R.string.choose_img));
        String[] items = new String[]{getString(R.string.photos),getString(R.string.take_photos)};
        // A null listener means the cancel button just closes the dialog without telling the
        // presenter.
        builder.setNegativeButton(getString(R.string.cancel), null);
        // Taps on the items reach onClick(DialogInterface, int) below, with which = 0 for the
        // first entry (photos) and 1 for the second (take photos), following the order of the
        // items array.
        builder.setItems(items, this);
        choose_dialog = builder.create();
        choose_dialog.setCancelable(false);
    }

    @Override
    public void showChoosePicDialog() {
        choose_dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        getPresenter().onClick(dialog,which);
    }

    public void getIntentData(){
        user_info= (UserModel) getIntent().getExtras().getSerializable("info");
    }

    public static void startIntent(Context context, UserModel user, Bitmap user_bitmap){
        UserDataActivity.user_bitmap=user_bitmap;
        Intent intent=new Intent(context,UserDataActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("info",user);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded, so cancelled or failed picks never reach the
        // presenter.
        if (resultCode == RESULT_OK) {
            getPresenter().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded as is, including denied results; any check of grantResults is left to the
        // presenter.
        getPresenter().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
