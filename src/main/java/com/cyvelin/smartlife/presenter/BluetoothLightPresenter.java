/*
 * Finds a nearby Bluetooth LE mesh light and logs in to it, tying a BleBluetooth scanner to the
 * IotApplication login and reporting results to an IBluetoothLightView. init creates the scanner
 * and starts the first scan, so init must precede any call to scan or stopScan. Each advertisement
 * seen updates three shared lists. When the scan times out, preLogin ranks the readings by signal
 * strength, records the winner in LightManager and calls LightLogin, which fixes conflicting mesh
 * addresses, enables notifications and tells the view the outcome.
 */
package com.cyvelin.smartlife.presenter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.gartalin.mesh.IotApplication;
import com.gartalin.mesh.MeshAdDataUtil;
import com.gartalin.mesh.MeshLogin;
import com.clj.fastble.bluetooth.BleBluetooth;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.ListScanCallback;
import com.cyvelin.smartlife.model.BluetoothDeviceModel;
import com.cyvelin.smartlife.model.manager.LightManager;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.BluetoothLightActivity;
import com.cyvelin.smartlife.view.iview.IBluetoothLightView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BluetoothLightPresenter extends BasePresenter {
    private Context context;
    private IBluetoothLightView iBluetoothLightView;
    /**
     * Only ever false here, so the scan timeout always goes to preLogin rather than just retitling
     * the view.
     */
    private boolean is_development=false;
    private BleBluetooth bluetooth;
    /**
     * Absolute RSSI values, one per advertisement, so a device heard several times appears several
     * times.
     */
    private List<Integer>rssilist;
    /**
     * Every advertisement as a model; preLogin picks from it and getcurrentMesh avoids its
     * addresses.
     */
    private List<BluetoothDeviceModel> bluetoothList;
    //按地址去重的扫描设备信息
    private List<BluetoothDeviceModel> meshbluetoothList;
    private List<BluetoothDevice>deviceList;
    private boolean iscanClick=false;
    private MeshAdDataUtil util;
    private boolean istarget=false;
    public BluetoothLightPresenter(Context context, IBluetoothLightView iBluetoothLightView) {
        this.context = context;
        this.iBluetoothLightView = iBluetoothLightView;
        rssilist=new ArrayList<>();
        bluetoothList=new ArrayList<>();
        meshbluetoothList=new ArrayList<>();
        deviceList=new ArrayList<>();
        util=new MeshAdDataUtil();
    }
    public void init(){
        bluetooth=new BleBluetooth(context);
        scan();
    }
    /**
     * Clearing first keeps results from separate scans apart; the view receives startLeScan's
     * result together with the development flag.
     */
    public void scan(){
        rssilist.clear();
        bluetoothList.clear();
        meshbluetoothList.clear();
        istarget=false;
        boolean result=bluetooth.startLeScan(callback);
        iBluetoothLightView.scan(result,is_development);
    }
    public void stopScan(){
        if(bluetooth.isInScanning()){
            bluetooth.stopScan(callback);
        }
    }

    /**
     * Stops the scan before logging in, and returns quietly when the hosting
     * BluetoothLightActivity is already destroyed.
     */
    public void LightLogin(BluetoothDevice device){
        // Any exception thrown by stopScan, the activity cast or the login call is reported to the
        // view as a failed login rather than propagating.
        try {
            stopScan();
            if (((BluetoothLightActivity)context).isDestroyed()){
                return;
            }

            IotApplication.getInstance().login(device, "123", new MeshLogin.LoginCallback() {

                @Override
                public void onSuccess(String deviceId) {
                    // Every other device that advertises the mesh address stored by isTargetDevice
                    // is asked to move to a new address from getcurrentMesh; the logged-in device
                    // is skipped by MAC comparison, and the outcome of each change is ignored.
                    for (BluetoothDeviceModel model1:meshbluetoothList){
                        if (LightManager.getLightManager().getMeshAddress()==model1.getMeshadress()){
                            if (!(model1.getDevice().getAddress().equals(LightManager.getLightManager().getCurrentdevice().getDevice().getAddress()))){
                                IotApplication.getInstance().changeMeshAddress(getcurrentMesh(), new BleCharacterCallback() {
                                    @Override
                                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                                    }

                                    @Override
                                    public void onFailure(BleException exception) {

                                    }
                                });
                            }
                        }
                    }
                    // Notifications are enabled only on success, after the address conflicts have
                    // been handled, and before the view is told.
                    IotApplication.getInstance().enableNotification(true);
                    iBluetoothLightView.LightLogin(true,"登陆成功");
                    LogUtil.d("登陆成功");
                }

                @Override
                public void onFailed(String deviceId) {
                    iBluetoothLightView.LightLogin(false,"登陆失败");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            iBluetoothLightView.LightLogin(false,"登陆失败");
        }

    }
    /**
     * Sorting ascending makes the strongest signal come first: readings 80, 40, 62 are tried as
     * 40, 62, 80, and the first model with the same RSSI that passes isTargetDevice is logged in
     * to.
     */
    public void preLogin(){
        Collections.sort(rssilist);
        for (int i = 0; i <rssilist.size() ; i++) {
            for (int j = 0; j <bluetoothList.size() ; j++) {
                LogUtil.d("bluetoothDevice",String.valueOf(rssilist.get(i))+"rssi和bluetoothList的rssi:" + bluetoothList.get(j).getRssi());
                if ((rssilist.get(i)==bluetoothList.get(j).getRssi())&&(isTargetDevice(bluetoothList.get(j).getRssi(),bluetoothList.get(j).getBytes()))){
                    istarget=true;
                    BluetoothDeviceModel model=bluetoothList.get(j);
                    LightManager.getLightManager().setCurrentdevice(model);
                    LightLogin(model.getDevice());
                    return;
                }
            }
        }
        // istarget is cleared when each scan starts, so this failure is reported on every scan
        // without a match.
        if(!istarget){
            iBluetoothLightView.LightLogin(false,"未扫描到在线设备");
        }
        // Only the no-match path clears the lists; on a match the early return keeps
        // meshbluetoothList for the login success callback.
        rssilist.clear();
        bluetoothList.clear();
    }
    /**
     * Picks a random value from 0 to 254 (255 cannot occur because the cast truncates) and
     * recurses until it equals no mesh address held in bluetoothList.
     */
    public int getcurrentMesh(){
        boolean issame=false;
        int currentmesh=(int)(Math.random()*255);
        for (BluetoothDeviceModel model:bluetoothList){
            if(currentmesh==model.getMeshadress()){
                issame=true;
                break;
            }
        }
        if (!issame){
            LogUtil.d("getcurrentMesh: "+currentmesh);
            return currentmesh;
        }
        return getcurrentMesh();
    }
    /**
     * 3000 is the timeout given to ListScanCallback; onScanTimeout runs when it expires.
     */
    public ListScanCallback callback=new ListScanCallback(3000) {
        @Override
        public void onDeviceFound(BluetoothDevice[] bluetoothDevices) {
            //可能不用到
        }

        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            // Negative dBm values are stored as positive numbers, e.g. -70 as 70, matching what
            // isTargetDevice and preLogin expect.
            rssilist.add(Math.abs(rssi));
            // The shared util keeps only the latest parsed record, so getMeshAddress below refers
            // to this advertisement.
            util.analysis(scanRecord);
            BluetoothDeviceModel deviceModel=new BluetoothDeviceModel();
            deviceModel.setDevice(bluetoothDevice);
            deviceModel.setRssi(Math.abs(rssi));
            deviceModel.setBytes(scanRecord);
            deviceModel.setMeshadress(util.getMeshAddress());
            bluetoothList.add(deviceModel);
            // Deduplicates by MAC address: only the first model per device enters
            // meshbluetoothList, though repeats still go into bluetoothList.
            if (meshbluetoothList.size()>0){
                boolean istready=false;
                for (BluetoothDeviceModel model:meshbluetoothList){
                    if (model.getDevice().getAddress().equals(deviceModel.getDevice().getAddress())){
                        istready=true;
                        break;
                    }
                }
                if (!istready)meshbluetoothList.add(deviceModel);
            }else{
                meshbluetoothList.add(deviceModel);
            }
        }

        @Override
        public void onScanTimeout() {
            if (!is_development){
                preLogin();
            }else{
                iBluetoothLightView.changeTitle("搜索完成");
                iscanClick=true;
            }
        }
    };
    /**
     * True only when the absolute RSSI is under 80 and the parsed record is both a mesh and an
     * encrypted device; it also overwrites the mesh address kept in LightManager whenever the
     * signal check passes.
     */
    public boolean isTargetDevice( int rssi, byte[] scanRecord) {
        int rss = Math.abs(rssi);
        if (rss <80) {
            // check Mesh device
            util.analysis(scanRecord);
            LightManager.getLightManager().setMeshAddress(util.getMeshAddress());
            if (util.isMeshDevice()) {
                // check encrypt device
                if (util.isEncryptDevice()) {
                    return true;
                }
            }
        }
        return false;
    }
}
