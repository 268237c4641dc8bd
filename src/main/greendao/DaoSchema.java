import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

/**
 * The local database schema. The build runs this with the greenDAO generator, which writes the
 * entities (com.cyvelin.smartlife.greendao.model), their DAOs, DaoMaster and DaoSession
 * (com.cyvelin.smartlife.greendao) to the folder given as the first argument.
 */
public class DaoSchema {
    public static void main(String[] args) throws Exception {
        Schema schema = new Schema(1, "com.cyvelin.smartlife.greendao.model");
        schema.setDefaultJavaPackageDao("com.cyvelin.smartlife.greendao");
        String[][] entities = {
                {"CameraInfo", "Cid", "Family_id"},
                {"FormatsInfo", "Device_id"},
                {"GatewayInfo", "Family_id", "Uuid"},
                {"ModelInfo", "Device_id"},
                {"NewAirDataInfo", "Iid", "Index", "Modeid"},
                {"NewIRInfo", "Iid", "Yid"},
                {"NewIRLearnInfo", "Iid", "Key", "Modeid"},
                {"NewIrDataInfo", "Iid", "Key", "Modeid"},
                {"NewYKInfo", "Family_id", "Uuid"},
                {"RoomInfo", "Family_id", "Room_id"},
                {"UserInfo", "Uid"},
                {"WifiEquipmentInfo", "Family_id", "Mac"},
        };
        for (String[] e : entities) {
            Entity entity = schema.addEntity(e[0]);
            entity.addIdProperty();
            for (int i = 1; i < e.length; i++) {
                entity.addStringProperty(e[i].toLowerCase());
            }
        }
        new java.io.File(args[0]).mkdirs();
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
