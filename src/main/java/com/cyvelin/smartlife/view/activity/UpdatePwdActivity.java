/*
 * Changes the account password: the old password, the new one and its confirmation are read by
 * UpdatePwdPresenter when the confirm text is tapped; the presenter checks them, sends the change
 * and closes the screen on success.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.presenter.UpdatePwdPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IUpdatePwdView;
import com.cyvelin.smartlife.widget.TitleLayout;

public class UpdatePwdActivity extends BaseActivity implements IUpdatePwdView, View.OnClickListener {
    private TitleLayout titleLayout;
    private EditText editText_oldpwd, editText_newpwd, editText_affirmpwd;
    private TextView textView_confirm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepwd);
        setPresenter(new UpdatePwdPresenter(this, this));
        initView();
    }

    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title_updatepwd);
        titleLayout.setTitle(getString(R.string.update_pwd));
        editText_oldpwd = (EditText) findViewById(R.id.edit_oldpwd);
        editText_newpwd = (EditText) findViewById(R.id.edit_newpwd);
        editText_affirmpwd = (EditText) findViewById(R.id.edit_affirmpwd);
        textView_confirm = (TextView) findViewById(R.id.text_confirm);
        textView_confirm.setOnClickListener(this);
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, UpdatePwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    public UpdatePwdPresenter getPresenter() {
        return (UpdatePwdPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        getPresenter().onClick(v);
    }

    @Override
    public String getOldPwd() {
        // The passwords are returned exactly as typed, spaces included; any checks are left to the
        // presenter.
        return editText_oldpwd.getText().toString();
    }

    @Override
    public String getNewPwd() {
        return editText_newpwd.getText().toString();
    }

    @Override
    public String getAffirmpwd() {
        return editText_affirmpwd.getText().toString();
    }

    @Override
    public void setConfirmPwd(String pwd) {
        // Lets the presenter overwrite the confirmation field, for example with an empty string to
        // clear it.
        editText_affirmpwd.setText(pwd);
    }

    @Override
    public void showLoadDialog() {
        // Both loading methods just forward to BaseActivity's showLoading and hideLoading.
        showLoading();
    }

    @Override
    public void dismissLoadDialog() {
        hideLoading();
    }
}
