/*
 * Shared helpers for the UI, reached through one lazily created instance. They turn a seconds
 * timestamp into a formatted time, a seven-character day mask into a localized weekday list, and a
 * device type string into a display name, an alarm message or an "off" icon resource ID. The
 * methods keep no state between calls. String resources are read through the Context each call
 * receives, and unmatched types fall back to a generic text or icon.
 */
package com.cyvelin.smartlife.util.manager;

import android.content.Context;

import com.cyvelin.smartlife.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonalityManager {

    /**
     * Marked volatile so the double-checked locking in getCommonalityManager hands other threads a
     * fully constructed instance.
     */
    private static volatile CommonalityManager manager;

    public static CommonalityManager getCommonalityManager() {
        // The outer check skips locking once the instance exists. The inner check keeps two
        // threads that both saw null from creating two instances.
        if (manager == null) {
            synchronized (CommonalityManager.class) {
                if (manager == null) {
                    manager = new CommonalityManager();
                }
            }
        }
        return manager;
    }

    /**
     * 将时间戳（秒）转换为时间字符串
     *
     * @return
     */
    public String turnTime(String s) {
        String res;
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe. It
        // formats in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        Long lt = new Long(s);
        // s must be a decimal integer within int range, or parseInt throws NumberFormatException.
        int i = Integer.parseInt(s);
        // The 1000L literal makes the seconds-to-milliseconds multiplication long, so it cannot
        // overflow int; "90" becomes 90000 ms after the epoch.
        Date date = new Date(i * 1000L);
        res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * 从字符串中获取星期描述
     *
     * @param day
     * @return
     */
    public String getRepeatDay(Context context, String day) {
        // day is a seven-character mask of '1'/'0', with index 0 for Sunday through index 6 for
        // Saturday. Every entry ends with a comma so the final substring can drop the last one.
        String days = "";
        // All-ones and all-zeros produce a single word instead of a list; "1111111" returns the
        // every_day text once its comma is cut.
        if (day.equals("1111111")) {
            days = context.getString(R.string.every_day) + ",";
        } else if (day.equals("0000000")) {
            days = context.getString(R.string.only_once) + ",";
        } else {
            days = days + context.getString(R.string.week);
            // A mask shorter than seven characters makes one of these substring calls throw
            // StringIndexOutOfBoundsException.
            String day1 = day.substring(0, 1);
            if (day1.equals("1")) {
                days = days + context.getString(R.string.sunday) + ",";
            }
            String day2 = day.substring(1, 2);
            if (day2.equals("1")) {
                days = days + context.getString(R.string.monday) + ",";
            }

            String day3 = day.substring(2, 3);
            if (day3.equals("1")) {
                days = days + context.getString(R.string.tuesday) + ",";
            }

            String day4 = day.substring(3, 4);
            if (day4.equals("1")) {
                days = days + context.getString(R.string.wednesday) + ",";
            }

            String day5 = day.substring(4, 5);
            if (day5.equals("1")) {
                days = days + context.getString(R.string.thursday) + ",";
            }

            String day6 = day.substring(5, 6);
            if (day6.equals("1")) {
                days = days + context.getString(R.string.friday) + ",";
            }

            String day7 = day.substring(6);
            if (day7.equals("1")) {
                days = days + context.getString(R.string.saturday) + ",";
            }
        }
        // Drops the trailing comma: "0100010" builds week + Monday + "," + Friday + "," and
        // returns it without the last comma.
        return days.substring(0, days.length() - 1);
    }

    /**
     * 设备类型通用
     *
     * @param dev_type
     * @return
     */
    public String getDevTypeName(Context context, String dev_type) {
        // Only the five sensor types below get fixed Chinese names that ignore the device locale;
        // any other type uses the unidentification resource. A null dev_type throws
        // NullPointerException at the first equals.
        String str = "";

        // 红外感应
        if (dev_type.equals("pir")) {
            str = "红外感应";
        }
        // 燃气感应
        else if (dev_type.equals("gas")) {
            str = "燃气感应";
        }
        // 烟雾感应
        else if (dev_type.equals("smoke")) {
            str = "烟雾感应";
        }
        // 水位感应
        else if (dev_type.equals("water")) {
            str = "水位感应";
        }
        // 门磁感应
        else if (dev_type.equals("door")) {
            str = "门磁感应";
        }
        // 未识别
        else {
            str = context.getString(R.string.unidentification);
        }
        return str;
    }
    /**
     * 获取信息内容
     * @param type
     * @return
     */
    public String getWaringdMessage(Context context, String type){
        // Nine types map to string resources: the five sensor types plus danger_btn, wind_rain,
        // sound_light and broken. Any other type gets find_alarm, and a null type throws at the
        // first equals.
        String str="";
        // 红外感应
        if (type.equals("pir"))
            str = context.getString(R.string.someone_broke_into);
            // 燃气感应
        else if (type.equals("gas")) {
            str = context.getString(R.string.gas_alarm);
            // 烟雾感应
        } else if (type.equals("smoke")) {
            str = context.getString(R.string.smoke_alarm);
            // 水位感应
        } else if (type.equals("water")) {
            str = context.getString(R.string.water_overflow);
            // 门磁感应
        } else if (type.equals("door")) {
            str = context.getString(R.string.iv_door);
        } else if(type.equals("danger_btn")){
            str = context.getString(R.string.asking_help);
        } else if(type.equals("wind_rain")){
            str = context.getString(R.string.wind_rain);
        } else if(type.equals("sound_light")){
            str = context.getString(R.string.sound_light);
        } else if(type.equals("broken")){
            str = context.getString(R.string.broken);
        } else {
            str = context.getString(R.string.find_alarm);
        }
        return str;
    }

    //主页设备界面，设备ID图标获取，already off
    public int getDevOffImageId(String dev_tid,int dev_number){
        // Stays 0 only when switch_2 or switch_3 gets a dev_number with no matching case. Every
        // other path assigns a resource ID, and unknown types get the unknow icon.
        int imageID=0;

        // A switch on a null String throws NullPointerException. dev_number is read only for the
        // multi-way switch types in the default branch.
        switch (dev_tid) {


            case "switch_1":
                imageID = R.mipmap.lightoff;
                break;
            case "2":
                imageID = R.mipmap.tid_tvtb;
                break;
            case "0":
                imageID = R.mipmap.tid_customtb;
                break;
            case "-2":
                imageID = R.mipmap.tid_matchingtb;
                break;

            case "1":
                imageID = R.mipmap.tid_airtb;
                break;

            case "5":
                imageID = R.mipmap.tid_fantb;
                break;

            case "3":
                imageID = R.mipmap.tid_tvboxtb;
                break;
            case "8":
                imageID = R.mipmap.tid_projectortb;
                break;

            case "socket":
                imageID = R.mipmap.chazuooff;
                break;

            case "pir":
                imageID = R.mipmap.hongwaioff;
                break;

            case "smoke":
                imageID = R.mipmap.smokeoff;
                break;

            case "door":
                imageID = R.mipmap.dooroff;
                break;
            case "gas":
                imageID = R.mipmap.gasoff;
                break;
            case "water":
                imageID = R.mipmap.wateroff;
                break;

            case "danger_btn":
                imageID = R.mipmap.sos_off;
                break;

            case "wind_rain":
                imageID = R.mipmap.rain_off;
                break;

            case "sound_light":
                imageID = R.mipmap.acoustooptic_off;
                break;

            case "broken":
                imageID = R.mipmap.glass_off;
                break;


            case "arm":
                imageID = R.mipmap.robotarm_off;
                break;
            case "lock":
                imageID = R.mipmap.doorlockoff;
                break;

            default:
                // Switches on dev_tid again for the types whose icon depends on dev_number, plus
                // meter_socket and the final fallback.
                switch (dev_tid){


                    // 多路开关按路数取图标，未知路数返回0
                    case "switch_2":
                        // ("switch_2", 1) gives light2off_2, while ("switch_2", 2) matches no case
                        // and the method returns 0.
                        switch (dev_number){
                            case 0:
                                imageID = R.mipmap.light2off_1;
                                break;
                            case 1:
                                imageID = R.mipmap.light2off_2;
                                break;

                        }
                        break;
                    case "switch_3":
                        switch (dev_number){
                            case 0:
                                imageID = R.mipmap.light3off_1;
                                break;
                            case 1:
                                imageID = R.mipmap.light3off_2;
                                break;
                            case 2:
                                imageID = R.mipmap.light3off_3;
                                break;

                        }
                        break;



                    //电量仪表
                    case "meter_socket":
                        imageID = R.mipmap.dianliangoff;
                        break;


                    //未识别设备
                    default:
                        imageID = R.mipmap.unknow;
                        break;

                }
                break;


        }
        return imageID;


    }


}
