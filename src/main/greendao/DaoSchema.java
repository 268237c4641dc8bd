import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

/**
 * The local database schema. The build runs this with the greenDAO generator, which writes the
 * entities (com.cyvelin.smartlife.greendao.model), their DAOs, DaoMaster and DaoSession
 * (com.cyvelin.smartlife.greendao) to the folder given as the first argument.
 * Each row: entity name, then its properties as name:type (s String, i int, l long primary key).
 * Entities without an "l" property get greenDAO's Long id (column _id).
 * FormatsInfo and ModelInfo are the tables of the bundled IR library (res/raw/ir, made by ir.sql).
 */
public class DaoSchema {
    public static void main(String[] args) throws Exception {
        Schema schema = new Schema(1, "com.cyvelin.smartlife.greendao.model");
        schema.setDefaultJavaPackageDao("com.cyvelin.smartlife.greendao");
        String[][] entities = {
                {"UserInfo", "uid:i", "username:s", "qrId:s", "email:s", "sex:s", "head:s", "name:s",
                        "camera_userid:s", "camera_verify1:s", "camera_verify2:s", "session1:s", "session2:s", "ip:s"},
                {"RoomInfo", "family_id:s", "room_id:s", "room_name:s", "room_img:s", "is_main:s",
                        "mac:s", "camera_id:s", "ir_id:s", "wifi_id:s"},
                {"GatewayInfo", "family_id:s", "gid:s", "uuid:s", "name:s", "equipment:s"},
                {"CameraInfo", "family_id:s", "cid:s", "name:s", "pass:s", "mainType:s", "subType:s"},
                {"WifiEquipmentInfo", "family_id:s", "wifi_id:i", "name:s", "uuid:s", "mac:s", "type:s"},
                {"NewYKInfo", "family_id:s", "yid:s", "uuid:s", "name:s", "mac:s"},
                {"NewIRInfo", "yid:s", "iid:s", "mid:s", "name:s", "type:s", "version:s", "key_squency:s"},
                {"NewAirDataInfo", "iid:s", "modeid:s", "index:s", "code:s"},
                {"NewIrDataInfo", "iid:s", "modeid:s", "key:s", "keyvalue:s"},
                {"NewIRLearnInfo", "iid:s", "modeid:s", "key:s", "keyvalue:s"},
                {"FormatsInfo", "fid:i", "device_id:i", "matchs:s"},
                {"ModelInfo", "id:l", "device_id:i", "m_format_id:s", "m_rank:s", "m_keyfile:s",
                        "m_key_squency:i", "m_code:s", "m_label:s", "m_search_string:s"},
        };
        for (String[] e : entities) {
            Entity entity = schema.addEntity(e[0]);
            if (!String.join(",", e).contains(":l"))
                entity.addIdProperty();
            for (int i = 1; i < e.length; i++) {
                String name = e[i].split(":")[0];
                switch (e[i].split(":")[1]) {
                    case "i": entity.addIntProperty(name).notNull(); break;
                    case "l": entity.addLongProperty(name).primaryKey().notNull(); break;
                    default: entity.addStringProperty(name);
                }
            }
        }
        new java.io.File(args[0]).mkdirs();
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
