/*
 * Login screen: it checks that the phone number and password are not empty, then hands them to
 * LoginPresenter, which reports back through ishowLoading and ifinish. A checkbox switches the
 * network, and its state is kept in step in both SPManager and NetManager from the start. The
 * number field suggests saved usernames and starts out holding the username stored in SPManager.
 * An error on either field disappears as soon as that field is edited, and the back key closes
 * every activity through finishAll.
 */
package com.cyvelin.smartlife.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.AutoCompleteAdapter;
import com.cyvelin.smartlife.presenter.LoginPresenter;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.ILoginView;

/**
 * Description:登录页
 */

public class LoginActivity extends BaseActivity implements ILoginView, View.OnClickListener {

    private Button button_login;//登录按钮
    private AutoCompleteTextView editText_number;  //输入手机号码
    private EditText editText_pwd; //输入密码
    private TextView textView_forget, //忘记密码
            textView_register; //注册
    private CheckBox switch_network; //切换网络


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        // The presenter is set after initData, which is fine because the listeners set there only
        // reach it on later user events.
        setPresenter(new LoginPresenter(this, this));
    }

    public void initView() {
        editText_number = (AutoCompleteTextView) findViewById(R.id.edit_number);
        editText_pwd = (EditText) findViewById(R.id.edit_pwd);
        button_login = (Button) findViewById(R.id.buttom_login);
        textView_forget = (TextView) findViewById(R.id.text_forget);
        textView_register = (TextView) findViewById(R.id.text_register);
        switch_network = (CheckBox) findViewById(R.id.switch_network);
    }


    public void initData() {
        //设置好网络
        SPManager.getSPManager().changeInNetwork(this, switch_network.isChecked());
        NetManager.getNetManager().changeNetWork(switch_network.isChecked());

        //设置用户名
        setUsername(SPManager.getSPManager().getUsername(this));

        // Suggestions come from the usernames saved in SPManager.
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, SPManager.getSPManager().getUsernames(this));
        editText_number.setAdapter(adapter);

        button_login.setOnClickListener(this);
        textView_forget.setOnClickListener(this);
        textView_register.setOnClickListener(this);

        editText_number.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the chosen name into the field and moves the cursor to its end.
                String username = (String) parent.getAdapter().getItem(position);
                editText_number.setText(username);
                editText_number.setSelection(username.length());
            }
        });

        switch_network.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle updates the stored setting and the active network together.
                SPManager.getSPManager().changeInNetwork(LoginActivity.this, isChecked);
                NetManager.getNetManager().changeNetWork(isChecked);
            }
        });

        editText_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears an error shown on the number field.
                hideUsernameError();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears an error shown on the password field.
                hidePasswordError();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public LoginPresenter getPresenter() {
        return (LoginPresenter) super.getPresenter();
    }

    @Override
    public void ishowLoading(boolean isshow) {
        if (isshow) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void ifinish() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttom_login:
                // Both inputs are trimmed before checking. An empty number is reported first, and
                // Login runs only when both are filled; for example, a number with a password of
                // only spaces shows the not-null error on the password field.
                String number = editText_number.getText().toString().trim();
                String pwd = editText_pwd.getText().toString().trim();
                if (number.isEmpty()) {
                    showUsernameError(getString(R.string.not_null));
                } else if (pwd.isEmpty()) {
                    showPasswordError(getString(R.string.not_null));
                } else {
                    getPresenter().Login(number, pwd);
                }
                break;
        }
        // Every click, including the login button, is also passed to the presenter after the
        // switch, so the forget and register actions are handled there.
        getPresenter().onClick(v);
    }

    /**
     * 设置用户名
     *
     * @param username
     */
    public void setUsername(String username) {
        editText_number.setText(username);
        // Puts the cursor after the last character of the restored name.
        editText_number.setSelection(username.length());
    }

    /**
     * 显示用户名的错误提示
     *
     * @param error
     */
    public void showUsernameError(String error) {
        editText_number.setError(error);
    }

    public void hideUsernameError() {
        // Passing null removes the error message and its icon.
        editText_number.setError(null);
    }

    /**
     * 显示密码的错误提示
     *
     * @param error
     */
    public void showPasswordError(String error) {
        editText_pwd.setError(error);
    }

    public void hidePasswordError() {
        editText_pwd.setError(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed: finishAll runs instead of the default action, and returning
        // true stops further handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
            finishAll();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
