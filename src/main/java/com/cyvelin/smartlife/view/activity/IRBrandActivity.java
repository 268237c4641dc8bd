/*
 * Shows the brands available for the device type passed in as the "tid" extra and lets the user
 * pick one to start matching. The presenter is created first, the views are wired up next, and
 * only then is the presenter asked to load brands, which come back through bindListAdapter. A side
 * slide bar of letters jumps the list to the first brand under the touched letter, using positions
 * the presenter works out. On each resume, the title reflects whether the current remote device is
 * online, and MQTT device-state updates keep it in step while the screen is shown.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListAdapter;
import com.cyvelin.smartlife.adapter.ViewHolder;
import com.cyvelin.smartlife.model.BrandModel;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.presenter.IRBrandPresenter;
import com.cyvelin.smartlife.util.Listener.IDeviceControllerListener;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IIRBrandView;
import com.cyvelin.smartlife.widget.IRTitleLayout;
import com.cyvelin.smartlife.widget.SlideBar;

import java.util.List;

public class IRBrandActivity extends BaseActivity implements IIRBrandView {

    private ListView ir_brand_list;
    private IRTitleLayout titleLayout;
    private int tid;
    private SlideBar slideBar;
    public TextView tvLetter;
    private ListAdapter listAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new IRBrandPresenter(this, this));
        setContentView(R.layout.activity_ir_brand);
        // A missing extra yields 0, which is not one of the tid values accepted on item click, so
        // every brand tap would then only show the error toast.
        tid = getIntent().getIntExtra("tid", 0);
        initView();
        initData();
        // Runs last because the result lands in bindListAdapter, which needs ir_brand_list to be
        // found already.
        getPresenter().initData(tid);
    }

    @Override
    public IRBrandPresenter getPresenter() {
        return (IRBrandPresenter) super.getPresenter();
    }

    public void initView() {
        ir_brand_list = (ListView) findViewById(R.id.ir_brand_list);
        titleLayout = (IRTitleLayout) findViewById(R.id.title);
        slideBar = (SlideBar) findViewById(R.id.slideBar);
        tvLetter = (TextView) findViewById(R.id.tvLetter);
        initOnTouchLetter();
        initOnItemClickListener();
    }

    public void initData() {
        if (YKManager.getykManager().gizWifiDevices.size() > 0) {
            // The title set here is overwritten in onResume, which always runs after onCreate.
            titleLayout.setTitle(getResources().getString(R.string.add_ir_title));
        } else {
            titleLayout.setTitle(getResources().getString(R.string.add_ir_title_no));
        }
    }

    public static void startIntent(Context context, int tid) {
        Intent intent = new Intent(context, IRBrandActivity.class);
        intent.putExtra("tid", tid);
        context.startActivity(intent);
    }

    @Override
    public void bindListAdapter(List<Category> modelList) {
        listAdapter = new ListAdapter(IRBrandActivity.this, modelList, R.layout.ir_brand_item) {
            @Override
            public void convert(ViewHolder helper, final Object item) {
                // Items are cast to BrandModel even though the list is declared as Category, so
                // the presenter must supply BrandModel instances.
                BrandModel model = (BrandModel) item;
                ((TextView) helper.getView(R.id.content)).setText(model.getBn());
            }
        };
        ir_brand_list.setAdapter(listAdapter);
    }

    @Override
    public void ishowLoading(boolean isshow) {
        if (isshow) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public void initOnTouchLetter() {
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(MotionEvent event, String s) {
                // The letter overlay stays visible while the finger is down or moving, and is
                // hidden 200 ms after any other action such as lifting the finger.
                tvLetter.setText(s);
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        tvLetter.setVisibility(View.VISIBLE);
                        break;
                    default:
                        tvLetter.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tvLetter.setVisibility(View.GONE);
                            }
                        }, 200);
                        break;
                }
                ir_brand_list.setAdapter(listAdapter);
                // The touched letter becomes a section index, and indexCount turns that index into
                // a list row. For example, if indexOf returned 2 and indexCount(2) returned 17,
                // the list would jump to row 17.
                int index = getPresenter().indexOf(s);
                int count = getPresenter().indexCount(index);
                ir_brand_list.setSelection(count);
            }
        });
    }

    public void initOnItemClickListener() {
        ir_brand_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as the adapter index, which holds because
                // the list has no header views.
                BrandModel brandModel = (BrandModel) listAdapter.getItem(position);
                // only these device types support brand matching
                if (tid == 1 || tid == 5 || tid == 10 || tid == 8 || tid == 2 || tid == 3) {
                    // The brand id is kept as a string and must parse as an int here; the match
                    // screen receives both tid and that number.
                    IRMatchActivity.startIntent(IRBrandActivity.this, tid, Integer.parseInt(brandModel.getId()));
                } else {
                    showToast(R.string.ir_brand_erro);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title shows the device name when the device is online, or the offline text when it
        // is not.
        if (YKManager.getykManager().getCurrentDevice().getOnline()) {
            titleLayout.setTitle(YKManager.getykManager().getCurrentDevice().getName());
            titleLayout.setOnline(true);
        } else {
            titleLayout.setTitle(getResources().getString(R.string.remote_offline));
            titleLayout.setOnline(false);
        }
        MqttManager.getMqttManager().reConnect();
        // Re-registered on every resume, so device-state pushes reach this screen while it is in
        // front.
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel model) {
                // Updates for any other device are ignored, so only the current device can change
                // the title.
                if (model.getId().equals(YKManager.getykManager().getCurrentDevice().getId())) {
                    if (model.getOnline()) {
                        titleLayout.setTitle(YKManager.getykManager().getCurrentDevice().getName());
                        titleLayout.setOnline(true);
                    } else {
                        titleLayout.setTitle(getResources().getString(R.string.remote_offline));
                        titleLayout.setOnline(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MqttManager.getMqttManager().setOnDeviceControllerListener(null);
    }

}
