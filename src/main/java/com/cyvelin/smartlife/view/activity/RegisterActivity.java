/*
 * Registration form where the user first asks for a verification code for a username, then submits
 * a password, its confirmation and the code. Simple empty and match checks happen here. Sending
 * and verifying the code are handed to a RegisterPresenter, which drives the send-code button
 * through setSendCodeText and setSendCodeClick. The presenter is installed after the views and
 * listeners, and it is first used from a click or from onStop.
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
import com.cyvelin.smartlife.presenter.RegisterPresenter;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IRegisterView;
import com.cyvelin.smartlife.widget.TitleLayout;

public class RegisterActivity extends BaseActivity implements IRegisterView, View.OnClickListener {
    private TitleLayout titleLayout_register;
    private EditText editText_username;
    private EditText editText_pwd;
    private EditText editText_affirmpwd;
    private EditText editText_code;
    private TextView textView_code;
    private TextView textView_register;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initData();
        setPresenter(new RegisterPresenter(this, this));
    }

    @Override
    public RegisterPresenter getPresenter() {
        return (RegisterPresenter) super.getPresenter();
    }

    public void initView() {
        titleLayout_register = (TitleLayout) findViewById(R.id.title_register);
        editText_username = (EditText) findViewById(R.id.edit_username);
        editText_pwd = (EditText) findViewById(R.id.edit_pwd);
        editText_affirmpwd = (EditText) findViewById(R.id.edit_affirmpwd);
        editText_code = (EditText) findViewById(R.id.edit_code);
        textView_code = (TextView) findViewById(R.id.text_getcode);
        textView_register = (TextView) findViewById(R.id.text_register);
    }

    public void initData() {
        titleLayout_register.setTitle(getString(R.string.register));
        textView_code.setOnClickListener(this);
        textView_register.setOnClickListener(this);
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getEditPwd() {
        // Returns the raw password text, so unlike the check in onClick, surrounding spaces are
        // kept.
        return editText_pwd.getText().toString();
    }

    @Override
    public String getEditUserNumber() {
        // Trimmed, so "  user " becomes "user".
        return editText_username.getText().toString().trim();
    }

    @Override
    public void setSendCodeText(String str) {
        textView_code.setText(str);
    }

    @Override
    public void setSendCodeClick(Boolean clickable) {
        // Lets the presenter disable and re-enable the send-code button.
        textView_code.setClickable(clickable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The presenter is told about onStop after the base class has handled it.
        getPresenter().onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_getcode:
                String username = editText_username.getText().toString().trim();
                // A username made only of spaces trims to empty and gets the not-empty toast
                // instead of a code request.
                if (!username.isEmpty()) {
                    getPresenter().getRegisterCode(username);
                } else {
                    ToastMessge.showMessage(this,getString(R.string.not_null));
                }
                break;
            case R.id.text_register:
                String password = editText_pwd.getText().toString().trim();
                String n_password = editText_affirmpwd.getText().toString().trim();
                // Both password fields are trimmed before comparing, so "abc " and "abc" match. An
                // empty or mismatched password shows the combined not-empty and password hint
                // toast.
                if (!password.isEmpty() && password.equals(n_password)) {
                    String username1 = getEditUserNumber();//获取用户输入的账号
                    String code = editText_code.getText().toString().trim();//获取用户输入的验证码
                    // The code is verified only when the username and code are both non-empty. The
                    // password itself is not passed to verifyCode.
                    if (!username1.isEmpty() && !code.isEmpty()) {
                        getPresenter().verifyCode(username1, code);
                    } else {
                        ToastMessge.showMessage(this, getString(R.string.not_null));
                    }
                } else {
                    ToastMessge.showMessage(this, getString(R.string.not_null) + "，并且" + getString(R.string.resetpwd_tip));
                }
                break;
        }
    }


}
