/*
 * Holds a lazily built table that maps Chinese device names to device type strings. Each entry
 * pairs one or more names with one or more types, so one name can stand for several types and one
 * type can appear under several names. For example, light_sw_1 is listed under 一位开关, under 灯/开关,
 * and in both group entries. The table is filled on the first getDeviceAllType call, and the same
 * list is returned every time after that.
 */
package com.cyvelin.smartlife.util.Speech;

import java.util.ArrayList;

public class DeviceAllTypeManager {

    /**
     * Double-checked locking: volatile makes sure other threads see the fully constructed instance
     * once they skip the lock.
     */
    private static volatile DeviceAllTypeManager deviceAllTypeManager;

    public static DeviceAllTypeManager getDeviceAllTypeManager() {
        if (deviceAllTypeManager == null) {
            synchronized (DeviceAllTypeManager.class) {
                if (deviceAllTypeManager == null) {
                    deviceAllTypeManager = new DeviceAllTypeManager();
                }
            }
        }
        return deviceAllTypeManager;
    }

    /**
     * Filled by creatData. Callers receive this list itself, so any edits they make change the
     * shared table.
     */
    private ArrayList<DeviceAllType> deviceAllTypes = new ArrayList<>();
    /**
     * Scratch reference reused for each entry during the build; afterwards it points at the last
     * entry added.
     */
    DeviceAllType deviceAllType;

    /************************************************
     * door:门磁
     * water:水位
     * smoke:烟雾
     * gas:燃气
     * pir:红外
     * light_sw_1:一位开关
     * light_sw_2:二位开关
     * light_sw_3:三位开关
     * power_sw:插座
     * door_lock_1:指纹门锁
     * curtain:窗帘
     * energy_sw:计量插座
     * key4:随意贴
     * 感应:door water smoke gas pir
     * 设备:door water smoke gas pir light_sw_1 light_sw_2 light_sw_3 power_sw door_lock_1 curtain energy_sw key4
     **************************************************/
    public ArrayList<DeviceAllType> getDeviceAllType() {
        // The build is triggered only while the list is empty, which means on first use.
        if (deviceAllTypes.size() <= 0) {
            creatData();
        }
        return deviceAllTypes;
    }

    /**
     * Appends all 16 entries without clearing the list, so calling it again directly adds a second
     * copy of each.
     */
    public void creatData() {
        //创建并存储
        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"门磁感应", "门磁"});
        deviceAllType.setType(new String[]{"door"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"水位感应", "水位"});
        deviceAllType.setType(new String[]{"water"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"烟雾感应", "烟雾"});
        deviceAllType.setType(new String[]{"smoke"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"燃气感应", "燃气"});
        deviceAllType.setType(new String[]{"gas"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"红外感应"});
        deviceAllType.setType(new String[]{"pir"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"一位开关"});
        deviceAllType.setType(new String[]{"light_sw_1"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"二位开关"});
        deviceAllType.setType(new String[]{"light_sw_2"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"三位开关"});
        deviceAllType.setType(new String[]{"light_sw_3"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        // Group entry: either name resolves to all three switch types.
        deviceAllType.setName(new String[]{"灯", "开关"});
        deviceAllType.setType(new String[]{"light_sw_1", "light_sw_2", "light_sw_3"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"智能插座"});
        deviceAllType.setType(new String[]{"power_sw"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"指纹门锁", "门锁"});
        deviceAllType.setType(new String[]{"door_lock_1"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"智能窗帘", "窗帘"});
        deviceAllType.setType(new String[]{"curtain"});
        deviceAllTypes.add(deviceAllType);


        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"计量插座"});
        deviceAllType.setType(new String[]{"energy_sw"});
        deviceAllTypes.add(deviceAllType);

        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"随意贴"});
        deviceAllType.setType(new String[]{"key4"});
        deviceAllTypes.add(deviceAllType);

        // Group entry covering the five sensor types listed above it.
        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"感应"});
        deviceAllType.setType(new String[]{"door", "water", "smoke", "gas", "pir"});
        deviceAllTypes.add(deviceAllType);


        // Broadest entry: it lists all 13 single types in this table, so 设备 matches any device
        // type here.
        deviceAllType = new DeviceAllType();
        deviceAllType.setName(new String[]{"设备"});
        deviceAllType.setType(new String[]{"door", "water", "smoke", "gas", "pir",
                "light_sw_1", "light_sw_2", "light_sw_3", "power_sw", "door_lock_1", "curtain", "energy_sw", "key4"
        });
        deviceAllTypes.add(deviceAllType);


    }


}
