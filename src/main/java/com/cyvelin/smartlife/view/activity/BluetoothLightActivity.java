/*
 * Hosts the Bluetooth lamp screen. On creation it attaches a BluetoothLightPresenter, asks for
 * location, audio, storage and Bluetooth permissions on API 23 and above, and then asks for
 * Bluetooth to be turned on. The presenter's init runs only when that request comes back with
 * RESULT_OK; a cancel or a permission denial ends the activity through LightLogin. Four tab
 * layouts drive a pager of LampAdapter pages that cannot be swiped, and oldLayoutId remembers
 * which tab is highlighted. On destroy, the real-time page presenter's subscription, if there is
 * one, is torn down together with the mesh notification and connection.
 */
package com.cyvelin.smartlife.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.gartalin.mesh.IotApplication;
import com.clj.fastble.utils.BluetoothUtil;
import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.LampAdapter;
import com.cyvelin.smartlife.adapter.LightDeviceAdapter;
import com.cyvelin.smartlife.presenter.BluetoothLightPresenter;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IBluetoothLightView;
import com.cyvelin.smartlife.widget.CustomViewPager;
import com.cyvelin.smartlife.widget.PercentLinearLayout;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

public class BluetoothLightActivity extends BaseActivity implements View.OnClickListener, IBluetoothLightView {

    /**
     * Request code that onActivityResult matches to recognise the answer to the enable-Bluetooth
     * prompt.
     */
    public static final int REQUEST_CODE_BLUETOOTH_ON = 1313;
    //灯 View
    private CustomViewPager viewPager;
    private ImageView imageView_back, imageView_list;
    private PercentLinearLayout linear_time, linear_scene, linear_music, linear_mic;
    private LampAdapter adapter;
    /**
     * View id of the highlighted tab layout; changeTitle compares taps against it to decide
     * whether to clear the old highlight.
     */
    public int oldLayoutId;

    private LightDeviceAdapter lightDeviceAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetoothlight);
        // The presenter must exist before the Bluetooth prompt can answer, because
        // onActivityResult calls getPresenter().init().
        setPresenter(new BluetoothLightPresenter(this, this));
        checkPermission();
        initView();
    }

    @Override
    public BluetoothLightPresenter getPresenter() {
        return (BluetoothLightPresenter) super.getPresenter();
    }

    /**
     * 初始化控件
     */
    public void initView() {


        imageView_back = (ImageView) findViewById(R.id.image_back);
        imageView_list = (ImageView) findViewById(R.id.image_list);

        //灯 View
        viewPager = (CustomViewPager) findViewById(R.id.viewpager_lamp);
        linear_time = (PercentLinearLayout) findViewById(R.id.linear_time);
        linear_scene = (PercentLinearLayout) findViewById(R.id.linear_scene);
        linear_music = (PercentLinearLayout) findViewById(R.id.linear_music);
        linear_mic = (PercentLinearLayout) findViewById(R.id.linear_mic);

        // initData registers listeners on the fields just looked up, so it must run after them.
        initData();
    }

    public void initData() {

        imageView_back.setOnClickListener(this);
        imageView_list.setOnClickListener(this);

        //灯view
        linear_time.setOnClickListener(this);
        linear_scene.setOnClickListener(this);
        linear_music.setOnClickListener(this);
        linear_mic.setOnClickListener(this);
        // Matches pager page 0, so a first tap on the time tab leaves the highlight and page as
        // they are.
        oldLayoutId = R.id.linear_time;     //设置默认选中标注
        viewPager.setScanScroll(false);     //禁用手势滑动
        bindViewPager();                    //绑定PagerAdapter
    }

    /**
     * 绑定PagerAdapter
     */
    public void bindViewPager() {

        adapter = new LampAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With four pages and a limit of 4, every page stays retained, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(4);
    }

    //页面切换
    private void changeView(int id) {
        // The false argument jumps straight to the page without the scroll animation.
        viewPager.setCurrentItem(id, false);
    }


    public static void startIntent(Context context) {
        Intent intent = new Intent(context, BluetoothLightActivity.class);
        context.startActivity(intent);
    }

    public void checkPermission() {

        // API 22 and lower grant manifest permissions at install time, so only newer versions ask
        // at runtime.
        if (Build.VERSION.SDK_INT > 22) {
            TedPermission.with(this)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // code after granted successfully
                            LogUtil.d("bluetoothDevice", "onPermissionGranted: ");
                            openBluetooth();
                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            // A denial shows the message and closes the screen through the failure
                            // branch of LightLogin.
                            LightLogin(false, "缺少权限");
                            LogUtil.d("bluetoothDevice", "onPermissionDenied: " + deniedPermissions.size());
                            // code after denied
                            finish();
                        }
                    })
                    .setDeniedMessage("如果你拒绝权限，将不能使用该服务。\n\n请打开这些权限 [Setting] > [权限]")
                    .setPermissions(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.BLUETOOTH
                    )
                    .check();
        } else
            openBluetooth();

    }

    //实现点击事件
    @Override
    public void onClick(View v) {
        // The back arrow and list icon have their own ids; every other view registered here is one
        // of the four tab layouts, handled by changeTitle.
        switch (v.getId()) {

            case R.id.image_back:         //返回箭头点击事件

                finish();
                break;
            case R.id.image_list:

                break;
            default:
                changeTitle(v);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs only when the real-time page's presenter holds a subscription; with none,
        // the mesh notification and connection are left as they are.
        if (adapter.getRealTimeFragment().getPresenter().subscription != null) {
            if (!adapter.getRealTimeFragment().getPresenter().subscription.isUnsubscribed())
                adapter.getRealTimeFragment().getPresenter().subscription.unsubscribe();
            IotApplication.getInstance().enableNotification(false);
            IotApplication.getInstance().disConnect();
        }
    }


    //标题栏切换
    public void changeTitle(View v) {
        // Tapping the already highlighted tab skips both switches, though oldLayoutId is still
        // reassigned at the end.
        if (oldLayoutId != v.getId()) {
            // Clears the background of the previously highlighted tab.
            switch (oldLayoutId) {
                case R.id.linear_time:
                    linear_time.setBackgroundResource(0);
                    break;
                case R.id.linear_scene:
                    linear_scene.setBackgroundResource(0);
                    break;
                case R.id.linear_music:
                    linear_music.setBackgroundResource(0);
                    break;
                case R.id.linear_mic:
                    linear_mic.setBackgroundResource(0);
                    break;
            }
            // Highlights the tapped tab and shows its page: time 0, scene 1, music 2, mic 3. For
            // example, going from time to music clears linear_time, paints linear_music and
            // selects page 2.
            switch (v.getId()) {


                case R.id.linear_time:
                    linear_time.setBackgroundResource(R.drawable.shap_room);
                    changeView(0);
                    break;
                case R.id.linear_scene:
                    linear_scene.setBackgroundResource(R.drawable.shap_room);
                    changeView(1);
                    break;
                case R.id.linear_music:
                    linear_music.setBackgroundResource(R.drawable.shap_room);
                    changeView(2);
                    break;
                case R.id.linear_mic:
                    linear_mic.setBackgroundResource(R.drawable.shap_room);
                    changeView(3);
                    break;
            }


        }
        oldLayoutId = v.getId();
    }

    @Override
    public void changeTitle(String title) {

    }

    @Override
    public void LightLogin(boolean successd, String msg) {
        // Both branches show the message and hide the loading view; only failure also closes the
        // screen.
        if (successd) {
            showToast(msg);
            hideLoading();
        } else {
            showToast(msg);
            hideLoading();
            finish();
        }
    }

    @Override
    public void scan(boolean on, boolean non) {
        // When the scan reports off, Bluetooth is switched off and the enable prompt is shown
        // again, so the flow goes back through onActivityResult.
        if (!on) {
            Toast.makeText(this, getResources().getString(R.string.light_erro),
                    Toast.LENGTH_LONG).show();
            BluetoothUtil.disableBluetooth(this);
            openBluetooth();
        } else {

            showLoading();
        }
    }

    /**
     * open blue tooth
     */
    private void openBluetooth() {
        // onActivityResult picks out the answer to this prompt by REQUEST_CODE_BLUETOOTH_ON.
        BluetoothUtil.enableBluetooth(this, REQUEST_CODE_BLUETOOTH_ON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and any result besides OK or cancel does nothing.
        if (requestCode == REQUEST_CODE_BLUETOOTH_ON) {
            switch (resultCode) {
                // 点击确定按钮
                case Activity.RESULT_OK: {
                    // The presenter starts its work only once Bluetooth has been confirmed on.
                    getPresenter().init();

                    break;
                }
                // 点击取消按钮或点击返回键
                case Activity.RESULT_CANCELED: {
                    LightLogin(false, "蓝牙未打开");
                    break;
                }
                default:
                    break;
            }

        }

    }
}
