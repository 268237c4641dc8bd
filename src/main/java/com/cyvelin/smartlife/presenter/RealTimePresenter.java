/*
 * Keeps a mesh light's power switch in sync and lets the user toggle it. colorChange subscribes to
 * mesh device events from RxBus. On each event it copies the application's device array into
 * LightManager and sets the view's switch from the status of the device whose mesh address matches
 * LightManager's current address. onCheckedChanged sends the chosen power state over BLE and
 * toasts on success. The static state field is shared by every instance.
 */
package com.cyvelin.smartlife.presenter;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.SparseArray;
import android.widget.CompoundButton;

import com.gartalin.mesh.IotApplication;
import com.gartalin.mesh.MeshDevice;
import com.gartalin.mesh.MeshDeviceEvent;
import com.gartalin.mesh.RxBus;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.manager.LightManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IRealTimeView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RealTimePresenter extends BasePresenter {
    private Context context;
    private IRealTimeView realTimeView;
    private SparseArray<MeshDevice> devicesList;
    /**
     * Static, so every instance shares it. It holds the last power value sent by onCheckedChanged.
     */
    public static boolean state =true;
    /**
     * Public so the owner can unsubscribe. Each colorChange call overwrites it with a new
     * subscription.
     */
    public Subscription subscription;



    public RealTimePresenter(Context context, IRealTimeView realTimeView) {
        this.context = context;
        this.realTimeView = realTimeView;
        initData();
    }

    public void initData() {
        devicesList = new SparseArray<>();
    }

    public void colorChange() {
        try {
            // Events are received on the io scheduler but handled on the main thread, because the
            // handler updates the view.
            subscription=RxBus.getInstance().toObserverable(MeshDeviceEvent.class)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<MeshDeviceEvent>() {
                        @Override
                        public void call(MeshDeviceEvent meshEvent) {
                            LightManager.getLightManager().setMeshDeviceList(IotApplication.getInstance().getDeviceArray());
                            for (int i = 0; i < LightManager.getLightManager().getMeshDeviceList().size(); i++) {
                                // Only the device at LightManager's current mesh address drives
                                // the switch: status 1 checks it, and any other status unchecks
                                // it.
                                if (LightManager.getLightManager().getMeshAddress() == LightManager.getLightManager().getMeshDeviceList().valueAt(i).getMeshAddress()) {
                                    if (LightManager.getLightManager().getMeshDeviceList().valueAt(i).getStatus() == 1) {
                                        realTimeView.setCheack(true);
                                    } else {
                                        realTimeView.setCheack(false);
                                    }
                                }
                            }

                        }
                    });
        } catch (Exception e) {
        }

    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (!checked) {
            state = false;
        } else {
            state = true;
        }
        // Sends to mesh address 0xffff whatever LightManager's current address is. A failure is
        // silent.
        IotApplication.getInstance().power(0xffff, state, new BleCharacterCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                ToastMessge.showMessage(context,context.getString(R.string.action_success));
            }

            @Override
            public void onFailure(BleException exception) {
            }
        });
    }
}
