/*
 * Lets the user name a gateway and attach it to a family, either by picking an existing family
 * from a spinner or by typing a new family name. The uuid and mac arrive as intent extras and go
 * to AddGatewayPresenter, which owns the logic. The activity acts as that presenter's view: it
 * feeds it the gateway name, family name and selection mode, and forwards clicks and spinner
 * selections to it. The text of textView_new records which mode is active, "新建" or "选择", and both
 * the click toggle and getFamilyName branch on it.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.presenter.AddGatewayPresenter;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IAddGatewayView;
import com.cyvelin.smartlife.widget.HintDialog;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.ArrayList;

public class AddGatewayActivity extends BaseActivity implements IAddGatewayView,
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    private EditText editText_gatewayname;
    private Spinner spinner_family;
    private EditText editText_familyname;
    private TextView textView_new;
    private TextView textView_affrim;

    private TitleLayout titleLayout_add;
    private SpinnerAdapter adapter;
    private HintDialog dialog;

    private String uuid = "";
    private String mac = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addgateway);
        // The extras must be read before the presenter is built, because its constructor takes
        // uuid and mac.
        getIntentData();
        setPresenter(new AddGatewayPresenter(this, this, uuid, mac));
        // Views are bound before initData, which sets the title, attaches listeners and asks the
        // presenter to load data.
        initView();
        initData();
    }

    public void initView() {
        titleLayout_add = (TitleLayout) findViewById(R.id.title_add);
        editText_gatewayname = (EditText) findViewById(R.id.edit_name);
        spinner_family = (Spinner) findViewById(R.id.spinner_family);
        editText_familyname = (EditText) findViewById(R.id.edit_familyname);
        textView_new = (TextView) findViewById(R.id.text_new);
        textView_affrim = (TextView) findViewById(R.id.text_affirm);
    }

    public void initData() {
        titleLayout_add.setTitle(getString(R.string.add_gateway));
        textView_new.setOnClickListener(this);
        textView_affrim.setOnClickListener(this);
        getPresenter().initData();

        // The dialog is built once here and reused by every later showDialoge call.
        initDailog();
    }

    @Override
    public AddGatewayPresenter getPresenter() {
        return (AddGatewayPresenter) super.getPresenter();
    }

    public void initDailog() {
        dialog = new HintDialog(this, getString(R.string.gateway_isadd),
                getString(R.string.gateway_isadd_tip), true);
    }

    public void getIntentData() {
        // getExtras is null when the intent carries no extras, so this screen must be launched
        // through startIntent.
        Bundle bundle = getIntent().getExtras();
        uuid = bundle.getString("uuid");
        mac = bundle.getString("mac");
    }

    public static void startIntent(Context context, String uuid, String mac){
        Intent intent = new Intent(context, AddGatewayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uuid",uuid);
        bundle.putString("mac",mac);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void bindSpinnerFamily(ArrayList<String> familyNames) {
        // An empty list gets one placeholder entry so the spinner never renders empty. The
        // caller's list is changed in place.
        if (familyNames.size()<=0)
            familyNames.add(getString(R.string.not_data));
        adapter = new SpinnerAdapter(this);
        adapter.setInfos(familyNames);
        spinner_family.setAdapter(adapter);
        spinner_family.setOnItemSelectedListener(this);
    }

    @Override
    public String getGatewayName() {
        return editText_gatewayname.getText().toString();
    }

    @Override
    public String getFamilyName() {
        String selectType = textView_new.getText().toString();
        // Returns an empty string while the spinner mode is active, because the "新建" case leaves
        // familyName unchanged.
        String familyName = "";
        // "选择" is shown while the new-family input is visible
        switch (selectType){
            case "选择":
                familyName = editText_familyname.getText().toString();
                // The typed name is passed through GetLocalImageManager's format before it is
                // returned.
                familyName = GetLocalImageManager.getManager().format(familyName);
                break;
            case "新建":
                break;
        }
        return familyName;
    }

    @Override
    public String getFamilySelectType() {
        // The raw label text is returned as the mode; the presenter receives either "新建" or "选择".
        return textView_new.getText().toString();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner selections are forwarded unchanged, so the presenter resolves the position
        // against its own family list.
        getPresenter().onItemSelected(parent, view, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void setAddTextVis(int visibility) {
        textView_new.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // The toggle only works while R.string.select and R.string.new_it render as the literals
        // "选择" and "新建". Any other label text matches neither case and leaves the views as they
        // are.
        switch (v.getId()){
            case R.id.text_new:
                String selectType = textView_new.getText().toString();
                switch (selectType){
                    case "新建":
                        // In new-family mode the label switches to "选择" so the user can return to
                        // the spinner. The typed field is shown and the spinner is hidden.
                        textView_new.setText(getString(R.string.select));
                        editText_familyname.setVisibility(View.VISIBLE);
                        spinner_family.setVisibility(View.GONE);
                        break;
                    case "选择":
                        textView_new.setText(getString(R.string.new_it));
                        editText_familyname.setVisibility(View.GONE);
                        spinner_family.setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
        // The presenter runs after the toggle, so for text_new it already sees the updated label
        // and visibility.
        getPresenter().onClick(v);
    }

    @Override
    public void showDialoge() {
        dialog.showDialog();
    }
}
