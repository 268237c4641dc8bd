/*
 * Collects a code or phone number for an invite to the family given by family_id, with a contact
 * list beneath the field. family_id comes from the starting Intent and reaches InvitePresenter
 * through getFamilyId. The presenter loads contacts in initContact, narrows them on each text
 * change through selectPhone or resetList, and hands lists back through bindListData and
 * updateList. Tapping a contact fills the field with its number, and confirm clicks and permission
 * results are forwarded to the presenter.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListAdapter;
import com.cyvelin.smartlife.adapter.ViewHolder;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.ContactModel;
import com.cyvelin.smartlife.presenter.InvitePresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IInviteView;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.util.List;

public class InviteActivity extends BaseActivity implements IInviteView,View.OnClickListener,AdapterView.OnItemClickListener{

    private TitleLayout titleLayout;
    private EditText editText_code;
    private TextView textView_affirm,textView_null;
    public ListView listView_contacts;
    private ListAdapter adapter;
    /**
     * Holds -1 when the activity is started without a family_id extra.
     */
    private int family_id = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setPresenter(new InvitePresenter(this,this));
        // Runs before initData so that family_id is set before the presenter starts work in
        // initContact.
        getIntentData();
        initView();
        initData();
    }

    public void initView(){
        titleLayout = (TitleLayout)findViewById(R.id.title_invite);
        editText_code = (EditText)findViewById(R.id.edit_code);
        textView_affirm = (TextView)findViewById(R.id.text_affirm);
        listView_contacts = (ListView)findViewById(R.id.list_contacts);
        textView_null = (TextView)findViewById(R.id.text_null);
    }

    public void initData(){
        titleLayout.setTitle(getString(R.string.invite));
        textView_affirm.setOnClickListener(this);
        editText_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit clears any error shown on the field. Empty text restores the full
                // list; otherwise the trimmed text filters it, so " 138" and "138" give the same
                // result.
                editText_code.setError(null);
                if("".equals(s.toString())){
                    getPresenter().resetList();
                }else{
                    String str = s.toString().trim();
                    getPresenter().selectPhone(str);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Contacts are loaded only after the watcher is attached.
        getPresenter().initContact();
    }

    @Override
    public InvitePresenter getPresenter() {
        return (InvitePresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        // Every registered click, which here is only the confirm text, goes to the presenter,
        // which can read the field through getCodeEditText.
        getPresenter().onClick(v);
    }

    @Override
    public void setEditText(String code) {
        editText_code.setText(code);
    }

    @Override
    public String getCodeEditText() {
        return editText_code.getText().toString();
    }

    @Override
    public int getFamilyId() {
        return family_id;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to the presenter after the base class has handled them.
        getPresenter().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void getIntentData(){
        family_id = getIntent().getIntExtra("family_id",-1);
    }

    public static void startIntent(Context context,int family_id){
        Intent intent = new Intent(context,InviteActivity.class);
        intent.putExtra("family_id",family_id);
        context.startActivity(intent);
    }

    @Override
    public void bindListData(List<Category> data) {
        // An empty list shows textView_null in place of contacts.
        if(data.size()>0){
            textView_null.setVisibility(View.GONE);
        }else{
            textView_null.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on each bind. Each row is cast to ContactModel and shows its name
        // and phone number.
        adapter = new ListAdapter(this, data, R.layout.lv_family) {
            @Override
            public void convert(ViewHolder holder, Object item) {
                ContactModel model = (ContactModel) item;
                TextView textView_name = (TextView) holder.getView(R.id.tvItem);
                textView_name.setText(model.name);
                TextView textView_phone = (TextView) holder.getView(R.id.tvItemSub);
                textView_phone.setText(model.phoneNumber);


            }
        };
        listView_contacts.setAdapter(adapter);
        // Tapping a row copies its number into the field, and the watcher then filters the list by
        // that number.
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactModel contactModel = (ContactModel) adapter.getItem(position);
                editText_code.setText(contactModel.phoneNumber);

            }
        };
        listView_contacts.setOnItemClickListener(itemClickListener);
    }

    /**
     * Does the same as the row listener set in bindListData, copying the tapped contact's number
     * into the field.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactModel contactModel = (ContactModel) adapter.getItem(position);
        editText_code.setText(contactModel.phoneNumber);
    }

    /**
     * Reuses the adapter created in bindListData, so bindListData must have run first.
     */
    @Override
    public void updateList( List<Category> data) {
        adapter.setList(data);
    }
}
