/*
 * Collects a new password twice and hands it to ResetPwdPresenter, for either a user account or a
 * door lock depending on the "type" extra. startIntent packs phone, type and mac into the intent,
 * and onCreate reads them back before it sets the title or builds the presenter, because both
 * depend on type. The presenter later reads the lock mac through getLockMac and can empty the
 * confirmation field through clearAffirmEdit.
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
import com.cyvelin.smartlife.presenter.ResetPwdPresenter;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IResetPwdView;
import com.cyvelin.smartlife.widget.TitleLayout;

public class ResetPwdActivity extends BaseActivity implements IResetPwdView, View.OnClickListener {

    private TitleLayout titleLayout_forget;
    private EditText editText_newpwd, editText_affirmpwd;
    private TextView textView_comffirm;
    private String phone = "";
    private String type = "";   //重设密码类型
    private String mac = "";    //门锁mac

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpwd);
        // Must run before initData and the presenter constructor, which both read type. An extra
        // that was never put leaves its field null rather than the empty default.
        getIntentExtra();
        initView();
        initData();
        setPresenter(new ResetPwdPresenter(this,this,type));

    }

    private void initView() {
        titleLayout_forget = (TitleLayout) findViewById(R.id.title_forget);
        editText_newpwd = (EditText) findViewById(R.id.edit_newpwd);
        editText_affirmpwd = (EditText) findViewById(R.id.edit_affirmpwd);
        textView_comffirm = (TextView) findViewById(R.id.text_confirm);
    }

    private void initData() {
        // Only the two known type values set a title. Any other value, or none, keeps whatever
        // title the layout already shows.
        switch (type == null ? "" : type){
            case "update_userpwd" :
                titleLayout_forget.setTitle(getString(R.string.forget));
                break;
            case "update_lockpwd" :
                titleLayout_forget.setTitle(getString(R.string.set_lock_pwd));
                break;
        }
        textView_comffirm.setOnClickListener(this);

    }

    @Override
    public ResetPwdPresenter getPresenter() {
        return (ResetPwdPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_confirm:
                String new_pwd = editText_newpwd.getText().toString().trim();
                String affirm_pwd = editText_affirmpwd.getText().toString().trim();
                // Both fields are trimmed first, so input of only spaces counts as empty. Whether
                // the two entries match is not checked here; resetPwd receives both and makes any
                // further check.
                if (new_pwd.isEmpty() || affirm_pwd.isEmpty()) {
                    ToastMessge.showMessage(this, getString(R.string.not_null));
                } else {
                    getPresenter().resetPwd(new_pwd, affirm_pwd, phone);
                }
                break;
        }
    }

    @Override
    public void clearAffirmEdit() {
        editText_affirmpwd.getText().clear();
    }

    @Override
    public String getLockMac() {
        return mac;
    }

    public void getIntentExtra() {
        phone = getIntent().getStringExtra("phone");
        type = getIntent().getStringExtra("type");
        mac = getIntent().getStringExtra("mac");
    }

    /**
     * Any of the three values may be null; the activity stores them exactly as given.
     */
    public static void startIntent(Context context,String phone,String type,String mac){
        Intent intent = new Intent(context,ResetPwdActivity.class);
        intent.putExtra("phone",phone);
        intent.putExtra("type",type);
        intent.putExtra("mac",mac);
        context.startActivity(intent);
    }

}
