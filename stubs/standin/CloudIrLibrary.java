// Stand-in for the cloud's infrared code library (part of the CloudServer stand-in): the brands and models the
// app's bundled ir.db knows (src/main/greendao/ir.sql), each model known by its six-character modelid (two-digit
// device type + four-digit key file). A model's codes are computed from its protocol's base code: the key's
// number is added to the third byte, so key 0 (power; air-conditioner index 1) is the base code itself.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CloudIrLibrary {
    /** Brand id = position + 1. */
    static final String[] BRANDS = {"格力", "美的", "海尔", "海信", "大金", "志高", "LG", "三星", "索尼", "TCL", "创维",
            "小米", "华为", "天猫魔盒", "中兴", "艾美特", "先锋", "松下", "爱普生", "明基", "NEC", "奥图码"};
    /** modelid, brand, model name, base code. */
    static final String[][] MODELS = {
            {"010011", "格力", "YB0F2", "A6,8B,00,00,10,00,20,00,00,00,00,00,D1"},
            {"010012", "美的", "R51/BGE", "C3,E7,00,E0,00,20,00,00,00,00,05,00,E8"},
            {"010013", "海尔", "KFR-35GW", "4D,B2,DE,21,07,F8"},
            {"010014", "海信", "DG11J1", "A6,8B,00,00,10,00,20,00,00,00,00,00,D1"},
            {"010015", "大金", "ARC433", "C3,E7,00,E0,00,20,00,00,00,00,05,00,E8"},
            {"010016", "志高", "ZH/JT-03", "4D,B2,DE,21,07,F8"},
            {"020021", "LG", "AKB72915207", "20,DF,10,EF"},
            {"020022", "三星", "BN59-00678A", "E0,E0,40,BF"},
            {"020023", "索尼", "KDL-40", "40,BF,12,ED"},
            {"020024", "TCL", "RC199", "20,DF,10,EF"},
            {"020025", "海信", "CN-22601", "E0,E0,40,BF"},
            {"020026", "创维", "YK-60HB", "40,BF,12,ED"},
            {"030031", "小米", "MDZ-16-AA", "00,FF,A2,5D"},
            {"030032", "华为", "EC6108V9", "01,FE,48,B7"},
            {"030033", "天猫魔盒", "M13", "80,7F,68,97"},
            {"030034", "中兴", "B860AV1.1", "00,FF,A2,5D"},
            {"030035", "创维", "E900", "01,FE,48,B7"},
            {"050051", "美的", "FS40-13ER", "80,7F,02,FD"},
            {"050052", "格力", "FD-35X65Bh7", "00,FF,45,BA"},
            {"050053", "艾美特", "FSW52R", "01,FE,0C,F3"},
            {"050054", "先锋", "DQ3363", "80,7F,02,FD"},
            {"050055", "松下", "F-409U", "00,FF,45,BA"},
            {"080081", "爱普生", "CB-X05", "C1,AA,09,F6"},
            {"080082", "明基", "MS3081", "30,CF,40,BF"},
            {"080083", "索尼", "VPL-EX", "18,E9,2C,D3"},
            {"080084", "NEC", "NP-V302X", "C1,AA,09,F6"},
            {"080085", "奥图码", "HD26", "30,CF,40,BF"}};
    /** The keys of each non-air-conditioner type, as its remote screen names them. */
    private static final String[] TV = {"电源", "音量+", "音量-", "频道+", "频道-", "静音", "菜单", "信号源", "返回", "上", "下", "左", "右", "OK"};
    private static final String[] BOX = {"电源", "音量+", "音量-", "频道+", "频道-", "静音", "菜单", "返回", "上", "下", "左", "右", "OK"};
    private static final String[] FAN = {"电源", "风速", "摆风", "定时", "风类"};
    private static final String[] PROJECTOR = {"电源", "音量+", "音量-", "静音", "菜单", "信号源", "上", "下", "左", "右", "放大", "缩小", "OK"};
    /** Air conditioners use the 14-key index layout (YKOperator.getAirIndex): indexes 0..14. */
    static final int AC_KEYS = 14;

    private CloudIrLibrary() {
    }

    static int type(String[] m) {
        return Integer.parseInt(m[0].substring(0, 2));
    }

    static int brandId(String brand) {
        for (int i = 0; i < BRANDS.length; i++)
            if (BRANDS[i].equals(brand)) return i + 1;
        return 0;
    }

    static String[] model(String modelid) {
        for (String[] m : MODELS)
            if (m[0].equals(modelid)) return m;
        return null;
    }

    static List<String[]> models(int type, int brandId) {
        List<String[]> list = new ArrayList<>();
        for (String[] m : MODELS)
            if (type(m) == type && (brandId < 0 || brandId(m[1]) == brandId)) list.add(m);
        return list;
    }

    static String keySquency(String[] m) {
        return type(m) == 1 ? "" + AC_KEYS : "0";
    }

    /** The code of key number n (0 = power). */
    static String code(String[] m, int n) {
        String[] bytes = m[3].split(",");
        bytes[2] = String.format(Locale.US, "%02X", (Integer.parseInt(bytes[2], 16) + n) & 0xFF);
        return String.join(",", bytes);
    }

    /** The power-on code: index 1 of an air conditioner, key 0 of the others. */
    static String powerCode(String[] m) {
        return code(m, 0);
    }

    private static String[] keys(int type) {
        return type == 2 ? TV : type == 3 ? BOX : type == 5 ? FAN : PROJECTOR;
    }

    /** Air conditioner: [{ir_index, ir_code}] for indexes 0..14. */
    static JSONArray acCodes(String[] m) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i <= AC_KEYS; i++)
            a.put(new JSONObject().put("ir_index", "" + i).put("ir_code", code(m, i - 1)));
        return a;
    }

    /** Other types: {keylist, keyvalue}; m null gives empty lists. */
    static JSONObject keyCodes(String[] m) throws JSONException {
        JSONArray list = new JSONArray(), values = new JSONArray();
        if (m != null) {
            String[] keys = keys(type(m));
            for (int i = 0; i < keys.length; i++) {
                list.put(keys[i]);
                values.put(code(m, i));
            }
        }
        return new JSONObject().put("keylist", list).put("keyvalue", values);
    }
}
