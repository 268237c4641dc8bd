/*
 * Scans for Bluetooth LE mesh lights for a fixed window, records every advertisement, and then
 * picks one device to log in to through the IotApplication singleton. init must run first, because
 * scan and stopScan use the BleBluetooth object it creates. onLeScan fills three shared lists
 * during the scan. When the scan times out outside development mode, preLogin chooses the
 * strongest qualifying device, stores it in LightManager and calls LightLogin, which reports the
 * result to the view as a flag and a message.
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

public class BluetoothLightPresent extends BasePresenter {
    private Context context;
    private IBluetoothLightView iBluetoothLightView;
    /**
     * Only ever false in this class; if it were true, the scan timeout would just retitle the view
     * and set iscanClick instead of starting a login.
     */
    private boolean is_development=false;
    private BleBluetooth bluetooth;
    /**
     * One absolute RSSI per advertisement received, so a device heard three times contributes
     * three entries; a smaller number means a stronger signal.
     */
    private List<Integer>rssilist;
    /**
     * One model per advertisement, with no deduplication; preLogin searches it and getcurrentMesh
     * checks new addresses against it.
     */
    private List<BluetoothDeviceModel> bluetoothList;
    //按地址去重的扫描设备信息
    private List<BluetoothDeviceModel> meshbluetoothList;
    private List<BluetoothDevice>deviceList;
    private boolean iscanClick=false;
    private MeshAdDataUtil util;
    private boolean istarget=false;
    public BluetoothLightPresent(Context context, IBluetoothLightView iBluetoothLightView) {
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
     * Every list and the target flag are reset before the new scan, so results never mix across
     * scans; the view learns whether startLeScan accepted the request.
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
     * Scanning is stopped before login; context must be a BluetoothLightActivity or the cast
     * throws, and a destroyed activity skips the login entirely.
     */
    public void LightLogin(BluetoothDevice device){
        stopScan();
        if (((BluetoothLightActivity)context).isDestroyed()){
            return;
        }
        IotApplication.getInstance().login(device, "123", new MeshLogin.LoginCallback() {
            @Override
            public void onSuccess(String deviceId) {
               // After login, every other advertised device with the same mesh address as the one
               // isTargetDevice stored gets a request to move to a fresh address; the chosen
               // device is excluded by MAC address, and the change callbacks do nothing.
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
                iBluetoothLightView.LightLogin(true,"登陆成功");
                LogUtil.d("登陆成功");
            }

            @Override
            public void onFailed(String deviceId) {
                iBluetoothLightView.LightLogin(false,"登陆失败");
            }
        });

    }
    /**
     * Ascending sort puts the strongest signal first, e.g. readings 72, 55, 90 are tried as 55,
     * 72, 90; for each value the first model with that RSSI that also passes isTargetDevice wins,
     * and the return skips the clearing below.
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
        // istarget is cleared when each scan starts, so this message is shown on every scan
        // without a target.
        if(!istarget){
                iBluetoothLightView.LightLogin(false,"未扫描到在线设备");
        }
        // Reached only when no device matched; after a match the lists stay filled, and the login
        // success callback later reads meshbluetoothList.
        rssilist.clear();
        bluetoothList.clear();
    }
    /**
     * Draws 0 to 254, since the cast truncates Math.random()*255 and 255 never appears, then
     * recurses until the value matches no mesh address in bluetoothList; e.g. drawing 17 while a
     * device reports 17 forces another draw.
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
     * The 3000 is the timeout handed to ListScanCallback; when it elapses onScanTimeout drives the
     * next step.
     */
    public ListScanCallback callback=new ListScanCallback(3000) {
        @Override
        public void onDeviceFound(BluetoothDevice[] bluetoothDevices) {
                //可能不用到
        }

        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                // RSSI arrives as negative dBm and is stored as its absolute value, e.g. -65
                // becomes 65, which is the scale preLogin and isTargetDevice compare against.
                rssilist.add(Math.abs(rssi));
                // util is shared with isTargetDevice and holds only the last analysed record, so
                // analysis must come before getMeshAddress.
                util.analysis(scanRecord);
                BluetoothDeviceModel deviceModel=new BluetoothDeviceModel();
                deviceModel.setDevice(bluetoothDevice);
                deviceModel.setRssi(Math.abs(rssi));
                deviceModel.setBytes(scanRecord);
                deviceModel.setMeshadress(util.getMeshAddress());
                bluetoothList.add(deviceModel);
                // meshbluetoothList keeps only the first model seen for each MAC address, while
                // bluetoothList above still gets every repeat.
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
     * Accepts only an absolute RSSI below 80 (-79 dBm passes, -80 fails) whose record
     * MeshAdDataUtil reports as both a mesh and an encrypted device; as a side effect it stores
     * that record's mesh address in LightManager.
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
