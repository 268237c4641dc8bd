/*
 * Screen for creating a room. Its presenter is created in onCreate and its initData is called once
 * the views are bound. Tapping the confirm text trims the typed name, passes it through
 * GetLocalImageManager's format, and then either asks the presenter to add the room or shows a
 * "not null" toast when the result is empty.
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
import com.cyvelin.smartlife.presenter.AddRoomPresenter;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IAddRoomView;
import com.cyvelin.smartlife.widget.TitleLayout;

public class AddRoomActivity extends BaseActivity implements IAddRoomView, View.OnClickListener {

    private TitleLayout titleLayout;

    private EditText editText_roomname;

    private TextView textView_affirm;//确定

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addroom);
        setPresenter(new AddRoomPresenter(this, this));
        initView();
        initData();
    }

    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title_addroom);
        editText_roomname = (EditText) findViewById(R.id.edit_roomname);
        textView_affirm = (TextView) findViewById(R.id.text_affirm);
    }

    public void initData() {
        titleLayout.setTitle(getString(R.string.add_room));
        textView_affirm.setOnClickListener(this);
        // Called after the click listener is set, so the presenter starts its own setup only once
        // the views are bound.
        getPresenter().initData();
    }

    @Override
    public AddRoomPresenter getPresenter() {
        return (AddRoomPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_affirm:
                // The name is trimmed before format is applied, so input made only of spaces
                // counts as empty.
                String room_name = GetLocalImageManager.getManager().format(editText_roomname.getText().toString().trim());
                if (!room_name.isEmpty()) {
                    getPresenter().addRoom(room_name);
                }else {
                    // An empty name shows a toast and does not reach the presenter.
                    ToastMessge.showMessage(AddRoomActivity.this,getString(R.string.not_null));
                }
                break;
        }
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, AddRoomActivity.class);
        context.startActivity(intent);
    }
}
