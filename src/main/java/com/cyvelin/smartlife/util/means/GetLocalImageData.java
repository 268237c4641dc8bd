/*
 * Maps app data to display values: a timestamp in seconds to a date string, a seven-character
 * repeat mask to localized weekday text, and device type, switch name and state to drawable
 * resource ids. The constructor's context is read only by getRepeatDay to load strings, and the
 * image methods never touch it. getAllSceneImageData lists scene images in the same order as the
 * ids that getSceneImage accepts, while getAllLampSceneImages keeps its own fixed order. Each list
 * method builds a new ArrayList on every call.
 */
package com.cyvelin.smartlife.util.means;

import android.content.Context;

import com.cyvelin.smartlife.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Description:获取本地图片数据
 */


public class GetLocalImageData {
    private Context context;
    private String message="";
    public GetLocalImageData(Context context) {
        this.context = context;
    }

    /**
     * 把传递过来的秒级时间戳转换成字符串
     * @param publishTime
     */
    public static String turnTime(String publishTime){
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe and
        // this method is static; it formats in the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        Long time=Long.valueOf(publishTime);
        int a=Integer.parseInt(publishTime);
        String d = df.format(new Date(a*1000L));
        return d;
    }

    /**
     * 获取重复日期
     * @param repeatDay
     * @return
     */
    public String getRepeatDay(String repeatDay){
        String dayString="";
        if(repeatDay.equals("1111111")){
            dayString=context.getString(R.string.every_day)+",";
        }else if(repeatDay.equals("0000000")){
            dayString=context.getString(R.string.only_once)+",";
        }else{
            dayString+=context.getString(R.string.week);
            String index1=repeatDay.substring(0,1);
            if(index1.equals("1")) dayString+=context.getString(R.string.sunday)+",";
            String index2=repeatDay.substring(1,2);
            if(index2.equals("1")) dayString+=context.getString(R.string.monday)+",";
            String index3=repeatDay.substring(2,3);
            if(index3.equals("1")) dayString+=context.getString(R.string.tuesday)+",";
            String index4=repeatDay.substring(3,4);
            if(index4.equals("1")) dayString+=context.getString(R.string.wednesday)+",";
            String index5=repeatDay.substring(4,5);
            if(index5.equals("1")) dayString+=context.getString(R.string.thursday)+",";
            String index6=repeatDay.substring(5,6);
            if(index6.equals("1")) dayString+=context.getString(R.string.friday)+",";
            String index7=repeatDay.substring(6);
            if(index7.equals("1")) dayString+=context.getString(R.string.saturday)+",";
        }
        // Every day name is appended with a trailing comma, and this drops the last one: "0100010"
        // builds week+Monday+","+Friday+"," and returns week+Monday+","+Friday.
        return dayString.substring(0,dayString.length()-1);
    }

    /**
     * 获取所有灯光场景图片
     * @return
     */
    public  ArrayList<Integer> getAllLampSceneImages(){
        ArrayList<Integer> lists = new ArrayList<>();
        lists.add(R.mipmap.image_1);
        lists.add(R.mipmap.image_8);
        lists.add(R.mipmap.image_2);
        lists.add(R.mipmap.image_11);
        lists.add(R.mipmap.image_10);
        lists.add(R.mipmap.image_3);
        lists.add(R.mipmap.image_4);
        lists.add(R.mipmap.image_12);
        lists.add(R.mipmap.image_5);
        lists.add(R.mipmap.image_6);
        lists.add(R.mipmap.image_7);
        lists.add(R.mipmap.image_9);
        return lists;
    }

    /**
     * 获取所有场景图片
     * @return
     */
    public  ArrayList<Integer> getAllSceneImageData(){
        ArrayList<Integer> lists = new ArrayList<>();
        lists.add(R.mipmap.scene_0);
        lists.add(R.mipmap.scene_1);
        lists.add(R.mipmap.scene_2);
        lists.add(R.mipmap.scene_3);
        lists.add(R.mipmap.scene_4);
        lists.add(R.mipmap.scene_5);
        lists.add(R.mipmap.scene_6);
        lists.add(R.mipmap.scene_7);
        lists.add(R.mipmap.scene_8);
        lists.add(R.mipmap.scene_9);
        lists.add(R.mipmap.scene_10);
        lists.add(R.mipmap.scene_11);
        lists.add(R.mipmap.scene_12);
        lists.add(R.mipmap.scene_13);
        lists.add(R.mipmap.scene_14);
        lists.add(R.mipmap.scene_15);
        lists.add(R.mipmap.scene_16);
        lists.add(R.mipmap.scene_17);
        lists.add(R.mipmap.scene_18);
        lists.add(R.mipmap.scene_19);
        return lists;
    }

    /**
     * 获取特定设备关闭的图片
     * @param switchName
     * @return
     */
    public int getDevOffImageId(String sateTypeStr,String switchName){

        int resId=0;
        if(sateTypeStr.equals("7")){  //空调
            resId=R.mipmap.airoff;
        }else if(sateTypeStr.equals("0")) { //红外遥控网关,1机顶盒电源（IR_box）
            resId=R.mipmap.boxoff;
        }else if(sateTypeStr.equals("1")) { //机顶盒
            resId=R.mipmap.boxoff;
        }  else if(sateTypeStr.equals("2")) { //电视
            resId=R.mipmap.tvoff;
        }  else if(sateTypeStr.equals("5")) { //投影仪
            resId=R.mipmap.projectoroff;
        }  else if(sateTypeStr.equals("6")) { //风扇
            resId=R.mipmap.fanoff;
        }  else if(sateTypeStr.equals("ir_remote")) { //自定义遥控器
            resId=R.mipmap.hongwaioff;
        }else if(sateTypeStr.equals("curtain")){ //窗帘
            resId=R.mipmap.curtainoff;
        }else if(sateTypeStr.equals("pir")) { //人体传感器
            resId=R.mipmap.hongwaioff;
        }else if(sateTypeStr.equals("gas")) { //煤气感应器
            resId=R.mipmap.gasoff;
        }else if(sateTypeStr.equals("smoke")) { //烟雾感应器
            resId=R.mipmap.smokeoff;
        }else if(sateTypeStr.equals("water")) { //水浸感应器
            resId=R.mipmap.wateroff;
        }else if(sateTypeStr.equals("door_lock_1")) { //门锁
            resId=R.mipmap.doorlockoff;
        }else if(sateTypeStr.equals("energy_sw")) { //电量插座
            resId=R.mipmap.dianliangoff;
        }else if(sateTypeStr.equals("door")) { //门
            resId=R.mipmap.dooroff;
        }else if(sateTypeStr.equals("power_sw")) { //插座
            resId=R.mipmap.chazuooff;
        }else if(sateTypeStr.equals("light_sw_1")) { //灯光
            resId=R.mipmap.lightoff;
        }else if(sateTypeStr.equals("light_sw_2")) { //灯光
            // ("light_sw_2", "switch1") returns light2off_2, while ("light_sw_2", "switch2")
            // matches nothing here and returns 0.
            if(switchName.equals("switch0")) return  R.mipmap.light2off_1;
            else if(switchName.equals("switch1")) return  R.mipmap.light2off_2;
        }else if(sateTypeStr.equals("light_sw_3")) { //灯光
            if(switchName.equals("switch0")) return  R.mipmap.light3off_1;
            else if(switchName.equals("switch1")) return  R.mipmap.light3off_2;
            else if(switchName.equals("switch2")) return  R.mipmap.light3off_3;
        }else{
            return R.mipmap.unknow;
        }
        return resId;
    }

    /**
     * 根据设备id获取设备图片
     * @param deviceId
     * @return
     */
    public int getDevImageBySateType(String deviceId,String switchName){
        int imageResId = R.mipmap.hongwaioff;
        if(deviceId.equals("7")){//空调
            imageResId=R.mipmap.airoff;
        }else if(deviceId.equals("0")){//红外遥控网关
            imageResId=R.mipmap.boxoff;
        }else if(deviceId.equals("1")){//机顶盒
            imageResId=R.mipmap.boxoff;
        } else if(deviceId.equals("2")) {//电视
            imageResId = R.mipmap.tvoff;
        } else if(deviceId.equals("5")) {//投影仪
            imageResId = R.mipmap.projectoroff;
        } else if(deviceId.equals("6")) {//风扇
            imageResId = R.mipmap.fanoff;
        } else if(deviceId.equals("ir_remote")) {//自定义遥控器
            imageResId = R.mipmap.hongwaioff;
        }else if(deviceId.equals("curtain")){ //窗帘
            imageResId=R.mipmap.curtainoff;
        }else if(deviceId.equals("pir")) { //人体传感器
            imageResId=R.mipmap.hongwaioff;
        }else if(deviceId.equals("gas")) { //煤气感应器
            imageResId=R.mipmap.gasoff;
        }else if(deviceId.equals("smoke")) { //烟雾感应器
            imageResId=R.mipmap.smokeoff;
        }else if(deviceId.equals("water")) { //水浸感应器
            imageResId=R.mipmap.wateroff;
        }else if(deviceId.equals("door_lock_1")) { //门锁
            imageResId=R.mipmap.doorlockoff;
        }else if(deviceId.equals("energy_sw")) { //电量插座
            imageResId=R.mipmap.dianliangoff;
        }else if(deviceId.equals("door")) { //门
            imageResId=R.mipmap.dooroff;
        }else if(deviceId.equals("power_sw")) { //插座
            imageResId=R.mipmap.chazuooff;
        }else if(deviceId.equals("light_sw_1")) { //灯光
            imageResId =R.mipmap.lightoff;
        }else if(deviceId.equals("light_sw_2")||deviceId.equals("light_sw_3")) {
            imageResId = 0;
        }else{
            imageResId=R.mipmap.unknow;
        }
        return imageResId;
    }

    /**
     * 通过设备类型、状态、switchName获取设备图片
     * @param deviceId
     * @param switchName
     * @param state
     * @return
     */
    public int getDevImageId(String deviceId,String switchName,int state){
        int imageResId = R.mipmap.hongwaion;
        if(deviceId.equals("7")){//空调
            imageResId=  R.mipmap.airon;
        }else if(deviceId.equals("0")){//红外遥控网关,
            imageResId=R.mipmap.boxon;
        }else if(deviceId.equals("1")){//机顶盒
            imageResId=R.mipmap.boxon;
        } else if(deviceId.equals("2")) {//电视
            imageResId = R.mipmap.tvon;
        } else if(deviceId.equals("5")) {//投影仪
            imageResId = R.mipmap.projectoron;
        } else if(deviceId.equals("6")) {//风扇
            imageResId = R.mipmap.fanon;
        } else if(deviceId.equals("ir_remote")) {//自定义遥控器
            imageResId = R.mipmap.hongwaion;
        }else if(deviceId.equals("curtain")){ //窗帘
            imageResId =R.mipmap.curtainon;
        }else if(deviceId.equals("pir")) { //人体传感器
            imageResId=state ==1?R.mipmap.hongwaion:R.mipmap.hongwaioff;
        }else if(deviceId.equals("gas")) { //煤气传感器
            imageResId=R.mipmap.gason;
        }else if(deviceId.equals("smoke")) { //烟雾传感器
            imageResId=R.mipmap.smokeon;
        }else if(deviceId.equals("water")) { //水浸感应器
            imageResId=R.mipmap.wateron;
        }else if(deviceId.equals("door_lock_1")) { //门锁
            imageResId=state ==1?R.mipmap.doorlockon: R.mipmap.doorlockoff;
        }else if(deviceId.equals("energy_sw")) { //电量插座
            imageResId=state ==1?R.mipmap.dianliangon:R.mipmap.dianliangoff;
        }else if(deviceId.equals("door")) { //门
            imageResId=state ==1?R.mipmap.dooron:R.mipmap.dooroff;
        }else if(deviceId.equals("power_sw")) { //插座
            imageResId=state ==1?R.mipmap.chazuoon:R.mipmap.chazuooff;
        }else if(deviceId.equals("light_sw_1")) { //灯光
            imageResId =state ==1?R.mipmap.lighton:R.mipmap.lightoff;
        }else if(deviceId.equals("light_sw_2")) { //灯光
            if(switchName.equals("switch0")) return  state ==1?R.mipmap.light2on_1:R.mipmap.light2off_1;
            else if(switchName.equals("switch1")) return  state ==1?R.mipmap.light2on_2:R.mipmap.light2off_2;
            imageResId = 0;
        }else if(deviceId.equals("light_sw_3")) { //灯光
            if(switchName.equals("switch0")) return  state ==1?R.mipmap.light3on_1:R.mipmap.light3off_1;
            else if(switchName.equals("switch1")) return  state ==1?R.mipmap.light3on_2:R.mipmap.light3off_2;
            else if(switchName.equals("switch2")) return  state ==1?R.mipmap.light3on_3:R.mipmap.light3off_3;
            imageResId = 0;
        }else{
            return R.mipmap.unknow;
        }
        return imageResId;
    }

    /**
     * Maps the ids "0" to "19" to scene_0 to scene_19; any other id, such as "20" or "05", falls
     * back to scene_20. A null id throws NullPointerException, because a switch on a String calls
     * hashCode.
     */
    public int getSceneImage(String sceneId) {
        int sceneImageType = R.mipmap.scene_20;
        switch (sceneId) {
            case "0":
                sceneImageType = R.mipmap.scene_0;
                break;
            case "1":
                sceneImageType = R.mipmap.scene_1;
                break;
            case "2":
                sceneImageType = R.mipmap.scene_2;
                break;
            case "3":
                sceneImageType = R.mipmap.scene_3;
                break;
            case "4":
                sceneImageType = R.mipmap.scene_4;
                break;
            case "5":
                sceneImageType = R.mipmap.scene_5;
                break;
            case "6":
                sceneImageType = R.mipmap.scene_6;
                break;
            case "7":
                sceneImageType = R.mipmap.scene_7;
                break;
            case "8":
                sceneImageType = R.mipmap.scene_8;
                break;
            case "9":
                sceneImageType = R.mipmap.scene_9;
                break;
            case "10":
                sceneImageType = R.mipmap.scene_10;
                break;
            case "11":
                sceneImageType = R.mipmap.scene_11;
                break;
            case "12":
                sceneImageType = R.mipmap.scene_12;
                break;
            case "13":
                sceneImageType = R.mipmap.scene_13;
                break;
            case "14":
                sceneImageType = R.mipmap.scene_14;
                break;
            case "15":
                sceneImageType = R.mipmap.scene_15;
                break;
            case "16":
                sceneImageType = R.mipmap.scene_16;
                break;
            case "17":
                sceneImageType = R.mipmap.scene_17;
                break;
            case "18":
                sceneImageType = R.mipmap.scene_18;
                break;
            case "19":
                sceneImageType = R.mipmap.scene_19;
                break;
        }
        return sceneImageType;
    }
}
