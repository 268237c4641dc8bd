/*
 * The current family's timers, kept by MqttManager in the family model: the list redraws on
 * GET_TIMER_COMPLETE, the plus image offers a device timer or a scene timer (AddTimingActivity),
 * and a long press asks before TimingPresenter deletes the timer.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListTimingAdapter;
import com.cyvelin.smartlife.model.TimerModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.presenter.TimingPresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.ITimingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimingActivity extends BaseActivity implements ITimingView, View.OnClickListener {
    private ImageView image_back, image_more;
    private ListView list_timing;
    private TextView text_null;
    /**
     * The adapter reads the timers itself, so this activity only tells it when to redraw.
     */
    private ListTimingAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing);
        setPresenter(new TimingPresenter(this, this));
        // Registered here and unregistered in onDestroy, so GET_TIMER_COMPLETE events arrive only
        // while this screen exists.
        EventBus.getDefault().register(this);
        initView();
        adapter = new ListTimingAdapter(this);
        list_timing.setAdapter(adapter);
        // The presenter decides between showEmpty and hideEmpty, so the empty text matches the
        // list from the start.
        getPresenter().notifyEmpty();
    }

    public void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        image_more = (ImageView) findViewById(R.id.image_more);
        list_timing = (ListView) findViewById(R.id.list_timing);
        text_null = (TextView) findViewById(R.id.text_null);
        image_back.setOnClickListener(this);
        image_more.setOnClickListener(this);
        list_timing.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item ends the long press without a dialog; the long press is still
                // reported as handled.
                final TimerModel timer = adapter.getItem(position);
                if (timer == null) return true;
                new AlertDialog.Builder(TimingActivity.this)
                        .setTitle(R.string.views_delect_timing)
                        .setMessage(R.string.views_delect_timing_tip)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The timer is captured when the long press happens, so the
                                // confirm deletes that exact timer even if the list redraws while
                                // the dialog is open.
                                getPresenter().resovel(timer);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                // Returning true consumes the long press, so no plain item click follows it.
                return true;
            }
        });
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, TimingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public TimingPresenter getPresenter() {
        return (TimingPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_more:
                // Adding a timer needs a current family; without one, a hint dialog appears
                // instead of the menu.
                if (FamilyManager.getFamilyManager().getCurrentFamily() == null) {
                    ToastMessge.getManager().showNotFamilyDialog(this);
                    return;
                }
                showAddMenu();
                break;
        }
    }

    /**
     * The timer menu layout's two buttons: a device timer or a scene timer.
     */
    private void showAddMenu() {
        // The menu layout holds the two timer buttons used below.
        View menu = LayoutInflater.from(this).inflate(R.layout.layout_linkage_menu, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(menu).create();
        menu.findViewById(R.id.btnAddDeviceTimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The type string, "dev_timing" here and "scene_timing" below, tells
                // AddTimingActivity which kind of timer to build; each button dismisses the menu
                // before opening it.
                AddTimingActivity.startIntent(TimingActivity.this, "dev_timing");
            }
        });
        menu.findViewById(R.id.btnAddSceneTimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AddTimingActivity.startIntent(TimingActivity.this, "scene_timing");
            }
        });
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        // Any other action is ignored; on this one the list redraws from the updated family data
        // and the empty text is decided again.
        if (ConstantManager.GET_TIMER_COMPLETE.equals(message.getAction())) {
            adapter.notifyDataSetChanged();
            getPresenter().notifyEmpty();
        }
    }

    @Override
    public void showEmpty() {
        // showEmpty and hideEmpty only toggle the empty text; the list itself stays visible in
        // both cases.
        text_null.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        text_null.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed adapter.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
