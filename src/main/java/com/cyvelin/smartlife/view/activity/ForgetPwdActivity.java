/*
 * Phone-verification screen used for two flows chosen by the type extra: resetting the user
 * password, and setting a lock password for the device given by the mac extra. The activity only
 * checks that fields are not empty and passes them to ForgetPwdPresenter. The presenter sends and
 * verifies the code and drives the send button's text and clickability through setSendCodeText and
 * setSendCodeClick.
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
import com.cyvelin.smartlife.presenter.ForgetPwdPresenter;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IForgetPwdView;
import com.cyvelin.smartlife.widget.TitleLayout;

public class ForgetPwdActivity extends BaseActivity implements IForgetPwdView, View.OnClickListener {
    private TitleLayout titleLayout_forget;
    private EditText editText_number, editText_code;
    private TextView textView_getcode, textView_next;
    /**
     * Both are overwritten from the extras in getIntentData before any other use.
     */
    private String type = "", mac = ""; // 用于区分操作

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        getIntentData();
        initView();
        initData();
        // Created last, with type already read. Clicks can only arrive after onCreate returns, so
        // the listeners attached in initData always find the presenter set.
        setPresenter(new ForgetPwdPresenter(this, this, type));
    }

    public void initView() {
        titleLayout_forget = (TitleLayout) findViewById(R.id.title_forget);
        editText_number = (EditText) findViewById(R.id.edit_number);
        editText_code = (EditText) findViewById(R.id.edit_code);
        textView_getcode = (TextView) findViewById(R.id.text_getcode);
        textView_next = (TextView) findViewById(R.id.text_next);
    }

    public void initData() {
        // Any type other than these two leaves the layout's default title.
        switch (type) {
            case "update_userpwd":
                titleLayout_forget.setTitle(getString(R.string.forget));
                break;
            case "update_lockpwd":
                titleLayout_forget.setTitle(getString(R.string.set_lock_pwd));
                break;
        }
        textView_getcode.setOnClickListener(this);
        textView_next.setOnClickListener(this);
    }

    @Override
    public ForgetPwdPresenter getPresenter() {
        return (ForgetPwdPresenter) super.getPresenter();
    }

    @Override
    public String getLockMac() {
        // Only meaningful in the lock flow; it returns whatever mac startIntent received.
        return mac;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_getcode:
                String number = editText_number.getText().toString();
                if (!number.isEmpty()) {
                    getPresenter().getCode(number); // 发送验证码
                } else {
                    ToastMessge.showMessage(this, getString(R.string.not_null));
                }
                break;
            case R.id.text_next:
                String number1 = editText_number.getText().toString();
                String code1 = editText_code.getText().toString();
                // Both fields must be non-empty. The non-short-circuit & evaluates both checks but
                // gives the same result as &&.
                if (!(number1.isEmpty()) & !(code1.isEmpty())) {
                    getPresenter().verifyCode(number1, code1); // 验证验证码，并跳转下一界面
                } else {
                    ToastMessge.showMessage(this, getString(R.string.not_null));
                }
                break;
        }
    }

    @Override
    public void setSendCodeText(String text) {
        textView_getcode.setText(text);
    }

    @Override
    public void setSendCodeClick(Boolean click) {
        textView_getcode.setClickable(click);
    }

    public void getIntentData() {
        Bundle mBundle = getIntent().getExtras();
        // startIntent always puts both keys, so starting through it guarantees the extras exist.
        type = mBundle.getString("type");
        mac = mBundle.getString("mac");
    }

    public static void startIntent(Context context, String type, String mac) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("mac", mac);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    // 停止界面操作
    @Override
    protected void onStop() {
        super.onStop();
        // Forwarded after super.onStop each time the screen leaves view, so the presenter can end
        // its on-screen work.
        getPresenter().onStop();
    }
}
