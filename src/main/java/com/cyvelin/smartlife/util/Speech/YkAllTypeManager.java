/*
 * Lazily builds and returns a table that maps Chinese appliance names to numeric type codes held
 * as strings. It uses the same double-checked singleton and first-call build as the device table,
 * and callers get the shared list itself.
 */
package com.cyvelin.smartlife.util.Speech;

import java.util.ArrayList;

public class YkAllTypeManager {

    private static volatile YkAllTypeManager ykAllTypeManager;

    public static YkAllTypeManager getykAllTypeManager() {
        if (ykAllTypeManager == null) {
            synchronized (YkAllTypeManager.class) {
                if (ykAllTypeManager == null) {
                    ykAllTypeManager = new YkAllTypeManager();
                }
            }
        }
        return ykAllTypeManager;
    }

    private ArrayList<YkAllType> ykAllTypes = new ArrayList<>();
    YkAllType ykAllType;

    /************************************************
     * 机顶盒:1 3
     * 电视:2
     * 空调:7(1)
     * 投影仪:5 8
     * 风扇:6(5)
     * 自定义电器:0
     * 设备:1 3 2 7 5 10 6 0 8
     **************************************************/
    public ArrayList<YkAllType> getykAllType() {
        if (ykAllTypes.size() <= 0) {
            creatData();
        }
        return ykAllTypes;
    }

    /**
     * Each single appliance lists exactly two codes, sometimes the same code twice (电视 has 2
     * twice). Calling this again directly appends duplicate entries.
     */
    public void creatData() {
        //创建并存储
        ykAllType = new YkAllType();
        ykAllType.setName(new String[]{"电视机顶盒", "机顶盒"});
        ykAllType.setType(new String[]{"1", "3"});
        ykAllTypes.add(ykAllType);

        ykAllType = new YkAllType();
        ykAllType.setName(new String[]{"电视"});
        ykAllType.setType(new String[]{"2", "2"});
        ykAllTypes.add(ykAllType);

        ykAllType = new YkAllType();
        ykAllType.setName(new String[]{"空调"});
        ykAllType.setType(new String[]{"7", "1"});
        ykAllTypes.add(ykAllType);

        ykAllType = new YkAllType();
        ykAllType.setName(new String[]{"投影仪"});
        ykAllType.setType(new String[]{"5", "8"});
        ykAllTypes.add(ykAllType);

        ykAllType = new YkAllType();
        ykAllType.setName(new String[]{"风扇"});
        ykAllType.setType(new String[]{"6", "5"});
        ykAllTypes.add(ykAllType);

        ykAllType = new YkAllType();
        ykAllType.setName(new String[]{"自定义电器"});
        ykAllType.setType(new String[]{"0", "0"});
        ykAllTypes.add(ykAllType);

        ykAllType = new YkAllType();
        // Catch-all entry: its nine codes include every code from the entries above, plus 10.
        ykAllType.setName(new String[]{"设备"});
        ykAllType.setType(new String[]{"1", "3", "2", "7", "5", "10","6", "0", "8"});
        ykAllTypes.add(ykAllType);

    }


}
