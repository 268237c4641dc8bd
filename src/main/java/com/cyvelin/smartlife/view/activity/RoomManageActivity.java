/*
 * Shows the rooms as a pull-to-refresh list and routes every click, dialog choice and image result
 * to RoomManagePresenter, which calls back into this view to fill the list and to show or hide its
 * four dialogs. The edit, image-choice and loading dialogs are built once at start, while the room
 * settings dialog is rebuilt by initSetDialog for each room type. A pull down posts a refresh
 * event on the default EventBus, and refreshDone is the call that ends the refresh animation. The
 * presenter registers on that bus in initData and unregisters in onDestroy.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.RoomManageAdapter;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.presenter.RoomManagePresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IRoomManageView;
import com.cyvelin.smartlife.widget.LoadingDialog;
import com.cyvelin.smartlife.widget.PullToRefreshLayout;
import com.cyvelin.smartlife.widget.PullableListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RoomManageActivity extends BaseActivity implements IRoomManageView,View.OnClickListener, AdapterView.OnItemClickListener,DialogInterface.OnClickListener {

    private ImageView imageView_back, imageView_add;
    private PullableListView listView_room;
    /**
     * Created by bindListRoom and reused by updateRoomView, so it stays null until the first bind.
     */
    public RoomManageAdapter adapter;
    private AlertDialog dialog,dialog_edit,dialog_set;
    private AlertDialog.Builder builder,builder_edit,builder_set;
    private LoadingDialog.Builder builder_load;
    private LoadingDialog dialog_load;
    private EditText editText_roomname;
    private TextView textView_null;
    public PullToRefreshLayout layoutRefresh;   // 下拉刷新对象
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roommanager);
        // Set before initView and initData because initData calls into the presenter, so the
        // presenter must already exist.
        setPresenter(new RoomManagePresenter(this,this));
        initView();
        initData();
    }

    public void initView() {
        imageView_back = (ImageView) findViewById(R.id.image_back);
        imageView_add = (ImageView) findViewById(R.id.image_add);
        listView_room = (PullableListView) findViewById(R.id.lvPullable);
        // Allows pulling the list down, which is what lets the refresh layout call
        // mOnRefreshListener.
        listView_room.setPullDown(true);
        textView_null = (TextView) findViewById(R.id.text_null);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        layoutRefresh.setOnRefreshListener(mOnRefreshListener);
    }

    public void initData() {
        imageView_back.setOnClickListener(this);
        imageView_add.setOnClickListener(this);
        // These three dialogs are built before the presenter's initData runs, so presenter
        // callbacks that show them find them ready.
        initEditDialog();
        initLoadDialog();
        initChoosePicDialog();
        getPresenter().initData();
        // Pairs with unregisterEventBus in onDestroy.
        getPresenter().registerEventBus();
    }

    @Override
    public RoomManagePresenter getPresenter() {
        return (RoomManagePresenter) super.getPresenter();
    }

    @Override
    public void refreshDone() {
        // Ends the pull-down refresh state that mOnRefreshListener left running.
        layoutRefresh.refreshFinish(0);
    }

    @Override
    public void onClick(View v) {
        // Handles the back and add icons as well as the edit dialog's confirm and cancel buttons,
        // since all of them register this activity. The presenter receives the view and has to
        // tell them apart.
        getPresenter().onMyClick(v);
    }


    @Override
    public void initSetDialog(int roomType) {
        builder_set = new AlertDialog.Builder(this, R.style.MyDialog);
        builder_set.setTitle(getString(R.string.room_set));
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.update_roomimg));
        list.add(getString(R.string.recover_roomimg));
        list.add(getString(R.string.edit_room));
        // 仅房间类型为0时可删除
        if (roomType == 0)
            list.add(getString(R.string.delect_room));
        String[] items = list.toArray(new String[list.size()]);
        // Cancel has no listener, so it only closes the dialog.
        builder_set.setNegativeButton(getString(R.string.cancel), null);
        builder_set.setItems(items, this);
        dialog_set = builder_set.create();
        // Not cancelable, so back or an outside touch will not close it; only Cancel, an item or
        // dismissSetDialog do.
        dialog_set.setCancelable(false);
    }

    public void initEditDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_editfamily, null);
        // Only the inner linear_dialg container becomes the dialog's content, and the title, name
        // field and buttons are looked up inside it.
        View lin_edit = view.findViewById(R.id.linear_dialg);
        TextView textView_title = (TextView) lin_edit.findViewById(R.id.text_title);
        editText_roomname = (EditText) lin_edit.findViewById(R.id.edit_family);
        Button button_cancel = (Button) lin_edit.findViewById(R.id.button_cancel);
        Button button_affirm = (Button) lin_edit.findViewById(R.id.button_affirm);
        // Both buttons report to this activity's onClick and from there to the presenter's
        // onMyClick, not to the dialog.
        button_affirm.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        textView_title.setText(getString(R.string.edit_room));
        editText_roomname.setHint(getString(R.string.room_name));
        builder_edit = new AlertDialog.Builder(this, R.style.MyDialog);
        builder_edit.setView(lin_edit);
        dialog_edit = builder_edit.create();
        dialog_edit.setCancelable(false);
    }

    public void initChoosePicDialog() {
        builder = new AlertDialog.Builder(this, R.style.MyDialog);
        builder.setTitle(getString(R.string.choose_img));

        final String[] items = {getString(R.string.photos), getString(R.string.take_photos)};
        builder.setNegativeButton(getString(R.string.cancel), null);

        // Tagged "change_image" so the presenter can tell this choice (0 photos, 1 take photos)
        // apart from the settings dialog. That dialog passes "set" through the activity's own
        // DialogInterface callback.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPresenter().onClick(dialog,which,"change_image");
            }
        });

        dialog = builder.create();
        dialog.setCancelable(false);
    }

    public void initLoadDialog() {
        // Not cancelable, so the spinner stays until dismissLoadDialog is called.
        builder_load = new LoadingDialog.Builder(this).setMessage(getString(R.string.dialog_tip)).setCancelable(false);
        dialog_load = builder_load.create();
    }

    @Override
    public void bindListRoom(ArrayList<RoomModel> list, ArrayList<Bitmap> bitmaps, int resId) {
        if (list.size() > 0) {
            textView_null.setVisibility(View.GONE);
        } else {
            textView_null.setVisibility(View.VISIBLE);
        }
        adapter = new RoomManageAdapter(this);
        adapter.setInfos(list);
        adapter.setBitmaps(bitmaps);
        adapter.setV(resId);
        listView_room.setAdapter(adapter);
        listView_room.setOnItemClickListener(this);
    }

    @Override
    public void updateRoomView(ArrayList<RoomModel> list, ArrayList<Bitmap> bitmaps, int resId) {

        if (list.size() > 0) {
            textView_null.setVisibility(View.GONE);
        } else {
            textView_null.setVisibility(View.VISIBLE);
        }
        // Updates the existing adapter in place instead of replacing it, so the bound list view
        // and its item listener stay as they were.
        adapter.setInfos(list);
        adapter.setBitmaps(bitmaps);
        adapter.setV(resId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getPresenter().onItemClick(parent, view, position, id);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results never reach the presenter; only RESULT_OK is forwarded, with
        // its request code and data.
        if (resultCode == RESULT_OK) {
            getPresenter().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setAddImageVisible(int visible) {
        imageView_add.setVisibility(visible);
    }

    public static void startIntent(Context context){
        Intent intent = new Intent(context,RoomManageActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void showSetDialog() {
        dialog_set.show();
    }

    @Override
    public void dismissSetDialog() {
        dialog_set.dismiss();
    }

    @Override
    public void showEditDialog() {
        dialog_edit.show();
    }

    @Override
    public void dismissEditDialog() {
        dialog_edit.dismiss();
    }

    @Override
    public void showImageDialog() {
        dialog.show();
    }

    @Override
    public void dismissImageDialog() {
        dialog.dismiss();
    }

    @Override
    public void showLoadDialog() {
        dialog_load.show();
    }

    @Override
    public void dismissLoadDialog() {
        dialog_load.dismiss();
    }

    @Override
    public String getRoomEditText() {
        // Trims the typed name and runs it through GetLocalImageManager's format before the
        // presenter gets it.
        return GetLocalImageManager.getManager().format(editText_roomname.getText().toString().trim());
    }

    @Override
    public void setEditRoomName(String name) {
        // Same effect as setRoomEditText: both replace the name field's text.
        editText_roomname.setText(name);
    }
    @Override
    public void setRoomEditText(String text){
        editText_roomname.setText(text);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item choice from the settings dialog; which is the index into the items built by
        // initSetDialog.
        getPresenter().onClick(dialog,which,"set");
    }
    /**
     * 下拉刷新
     */
    PullToRefreshLayout.OnRefreshListener mOnRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Only posts the refresh event; the spinner keeps running until refreshDone is called.
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeMANAGER_REFRESH_ROOM"));
        }
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the EventBus registration made in initData, after the base teardown.
        getPresenter().unregisterEventBus();
    }
}
