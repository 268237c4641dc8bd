/*
 * A screen for one family, chosen by the family_id Intent extra, which is -1 when absent. onCreate
 * sets a ThisFamilyPresenter, reads the extra, finds the views, and then initData builds the
 * loading and edit dialogs before asking the presenter to load. The presenter then calls back into
 * bindThisUser, bindUserList, bindIsMainUser and the dialog show and dismiss methods, all of which
 * use those objects. Clicks on back, invite and the edit dialog's buttons all go to the
 * presenter's onClick, and member list clicks go to its onItemClick. The edit icon opens a
 * drop-down menu with rename and delete.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.UserAdapter;
import com.cyvelin.smartlife.model.MenuItemModel;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.presenter.ThisFamilyPresenter;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IThisFamilyView;
import com.cyvelin.smartlife.widget.CircleImageView;
import com.cyvelin.smartlife.widget.LoadingDialog;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 此家庭Activity
 */

public class ThisFamilyAcitivity extends BaseActivity implements IThisFamilyView,AdapterView.OnItemClickListener,View.OnClickListener{

    private CardView cardView_head;
    private CircleImageView imageView_head;
    private TextView textView_name;
    private TextView textView_number;
    private UserAdapter adapter;
    private Button button_invite;
    private ListView listView_users;
    private ImageView imageView_back;
    private ImageView imageView_edit;
    private TopRightMenu mTopRightMenu;//弹出的菜单
    private Dialog dialog_eidt;
    private LoadingDialog dialog;
    private AlertDialog.Builder builder_edit;
    private EditText editText_family;
    private LoadingDialog.Builder builder;
    private TextView textView_familyname;
    /**
     * Stays -1 when the activity is started without the extra. The same value is passed to
     * deleteFamily and returned by getThisFamily.
     */
    private int family_id = -1;
    /**
     * A placeholder shown only when the member list given to bindUserList or updateUserView is
     * empty.
     */
    public TextView textview_null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thisfamily);
        // The presenter is set first because initData ends with getPresenter().initData().
        setPresenter(new ThisFamilyPresenter(this,this));
        getIntentData();
        initView();
        // initData must follow initView: it sets listeners on views that initView looks up.
        initData();
    }

    public void initView(){
        cardView_head = (CardView)findViewById(R.id.caed_head);
        imageView_head = (CircleImageView)findViewById(R.id.image_head);
        textView_name = (TextView)findViewById(R.id.text_name);
        textView_number = (TextView)findViewById(R.id.text_number);
        button_invite = (Button)findViewById(R.id.button_invite);
        listView_users = (ListView)findViewById(R.id.list_users);
        imageView_back = (ImageView)findViewById(R.id.image_back);
        imageView_edit = (ImageView)findViewById(R.id.image_edit);
        textView_familyname = (TextView)findViewById(R.id.text_familyname);
        textview_null = (TextView)findViewById(R.id.text_null);
        imageView_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindMenuData();
            }
        });

    }

    public void initData(){
        cardView_head.setClipToOutline(false);
        imageView_back.setOnClickListener(this);
        button_invite.setOnClickListener(this);
        initLoadDialoge();
        initEditDialog();
        // Comes last, so both dialogs, editText_family and the click listeners exist before any
        // presenter callback uses them.
        getPresenter().initData();
    }

    @Override
    public ThisFamilyPresenter getPresenter(){
        return (ThisFamilyPresenter) super.getPresenter();
    }

    public void initLoadDialoge(){
        builder = new LoadingDialog.Builder(this)
                .setMessage(getString(R.string.dialog_tip))
                .setCancelable(false);
        // One non-cancelable loading dialog, built once and reused by showLoadDialog and
        // dismissLoadDialog.
        dialog = builder.create();
    }

    /**
     * 自定义弹出menu
     */
    public void bindMenuData(){
        // A new menu is built on each tap of the edit icon. The item order (rename at 0, delete at
        // 1) must match the positions handled in the switch below.
        mTopRightMenu = new TopRightMenu(ThisFamilyAcitivity.this);
        List<MenuItemModel> menuItems = new ArrayList<>();
        menuItems.add(new MenuItemModel(getString(R.string.edit_family_name)));
        menuItems.add(new MenuItemModel(getString(R.string.delete_family_name)));
        mTopRightMenu
                .showIcon(false)     //不显示菜单图标
                .dimBackground(true)        //背景变暗
                .needAnimationStyle(true)   //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemModelClickListener() {
                    @Override
                    public void onMenuItemModelClick(int position) {
                        switch (position){
                            case 0:
                                // Prefills the field with the current name from the presenter
                                // before the rename dialog opens.
                                editText_family.setText(getPresenter().getThisFamilyName());
                                showEditDialog();
                                break;
                            case 1:
                                MAlertDialog.Builder builder = new MAlertDialog.Builder(ThisFamilyAcitivity.this);
                                builder.setTitle(R.string.delete_family_name);
                                builder.setMessage("确定删除家庭？");
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Closes the confirmation first, then deletes the family
                                        // given by the Intent, which is -1 if no id was passed.
                                        getPresenter().deleteFamily(family_id);
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, null);
                                builder.create().show();
                                break;
                            default:break;
                        }
                    }
                })
                .showAsDropDown(imageView_edit, 0, 0);
    }

    public void initEditDialog(){
        LayoutInflater inflater= LayoutInflater.from(this);
        //将xml布局转换为view对象,并找到自定义对话框的布局
        View layout= inflater.inflate(R.layout.dialog_editfamily,null).findViewById(R.id.linear_dialg);
        editText_family=(EditText)layout.findViewById(R.id.edit_family);
        Button button_cancel=(Button)layout.findViewById(R.id.button_cancel);
        Button button_affirm=(Button)layout.findViewById(R.id.button_affirm);
        // Both buttons route through this activity's onClick to the presenter's onClick, which
        // must tell them apart by view id.
        button_affirm.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        //定义对话框
        builder_edit = new AlertDialog.Builder(this,R.style.MyDialog);
        //将自定义布局转换为对话框
        builder_edit.setView(layout);
        dialog_eidt=builder_edit.create();
        // Back and outside touches do not close it; it closes only through dismissEditDialog.
        dialog_eidt.setCancelable(false);
    }

    @Override
    public void iFinish() {
        finish();
    }

    /**
     * 初始化信息
     * @param model
     * @param bitmap
     */
    @Override
    public void bindThisUser(UserModel model,Bitmap bitmap) {
        imageView_head.setImageBitmap(bitmap);
        textView_name.setText(model.getName());
        textView_number.setText(model.getUsername());
    }

    /**
     * 设置是否是主人
     * @param text
     * @param v
     */
    @Override
    public void bindIsMainUser(String text, int v) {
        // Only View.GONE changes the button's visibility; any other value leaves it as it is. The
        // text is set in every case.
        if (v == View.GONE){
            button_invite.setVisibility(v);
        }else {
            button_invite.setText(text);
        }
        button_invite.setText(text);
    }

    /**
     * 设置是否是主人
     * @param v
     */
    @Override
    public void setImageEditVis(int v) {
        imageView_edit.setVisibility(v);
    }

    /**
     * 绑定家庭成员列表
     * @param list
     */
    @Override
    public void bindUserList(ArrayList<UserModel> list,ArrayList<Bitmap> bitmaps,int v) {
        // Each call builds a fresh adapter with the list, bitmaps and v, and replaces the previous
        // one on the ListView.
        if (list.size() > 0){
            textview_null.setVisibility(View.GONE);
        }else {
            textview_null.setVisibility(View.VISIBLE);
        }
        adapter = new UserAdapter(this);
        adapter.setInfos(list);
        adapter.setBitmaps(bitmaps);
        adapter.setV(v);
        listView_users.setAdapter(adapter);
        listView_users.setOnItemClickListener(this);
    }

    /**
     * 更新界面
     * @param list
     */
    @Override
    public void updateUserView(ArrayList<UserModel> list){
        if (list.size() > 0){
            textview_null.setVisibility(View.GONE);
        }else {
            textview_null.setVisibility(View.VISIBLE);
        }
        // Reuses the adapter created by bindUserList, so that method must have run first or
        // adapter is still null here.
        adapter.setInfos(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getPresenter().onItemClick(parent,view,position,id);
    }

    /**
     * 获取Intent数据
     */
    public void getIntentData(){
        // Uses -1 as the default so a missing extra can be told apart from a real id.
        family_id = getIntent().getIntExtra("family_id",-1);

    }

    /**
     * 打开activity
     * @param context
     * @param family_id
     */
    public static void startIntent(Context context,int family_id){
        Intent intent = new Intent(context, ThisFamilyAcitivity.class);
        intent.putExtra("family_id", family_id);
        context.startActivity(intent);
    }

    /**
     * 获取当前家庭对象id
     * @return
     */
    @Override
    public int getThisFamily() {
        return family_id;
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The only click handler for back, invite and the dialog's confirm and cancel buttons; the
        // presenter decides from the view.
        getPresenter().onClick(v);
    }

    /**
     * 设置标题栏家庭名字
     * @param name
     */
    @Override
    public void setTextFamily(String name) {
        textView_familyname.setText(name);
    }

    /**
     * 更新adapter
     */
    @Override
    public void updateUserAdapter() {
        // Like updateUserView, this needs the adapter that bindUserList creates.
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示dialog
     */
    @Override
    public void showLoadDialog(){
        dialog.show();

    }

    /**
     * 隐藏dialog
     */
    @Override
    public void dismissLoadDialog(){
        dialog.dismiss();
    }

    /**
     * 显示Dialog
     */
    @Override
    public void showEditDialog(){
        dialog_eidt.show();
    }

    /**
     * 隐藏Dialog
     */
    @Override
    public void dismissEditDialog(){
        dialog_eidt.dismiss();
    }

    /**
     * 获取Edit的文字
     * @return
     */
    @Override
    public String getFamilyEditText() {
        // Trims surrounding whitespace and then passes the text through the manager's format; the
        // caller gets the formatted result, not the raw input.
        return GetLocalImageManager.getManager().format(editText_family.getText().toString().trim());
    }

    @Override
    public void setEditTextFamily(String str) {
        // Lets the presenter overwrite the edit field, the same field the rename menu prefills.
        editText_family.setText(str);
    }
}
