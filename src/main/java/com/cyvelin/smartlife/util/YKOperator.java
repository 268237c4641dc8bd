/*
 * Looks up air-conditioner and infrared control codes in the local database and hands them to
 * MqttManager. A caller passes device and model ids plus either a key or a computed
 * air-conditioner index. DaoHelper finds the code, and a non-empty code is passed to
 * MqttManager.operate together with the YKCenterModel that YKManager returns for the device id.
 * The WithSpeak variants wrap the boolean result in an OperateResult, and getAirIndex turns an
 * AirIndexModel state into the index that selects the air-conditioner code.
 */
package com.cyvelin.smartlife.util;

import android.content.Context;

import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.greendao.model.NewAirDataInfo;
import com.cyvelin.smartlife.greendao.model.NewIRLearnInfo;
import com.cyvelin.smartlife.greendao.model.NewIrDataInfo;
import com.cyvelin.smartlife.model.AirIndexModel;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.manager.MqttManager;

public class YKOperator {
    public final int RESULT_SUCCESS = 1;     //执行操作成功
    public final int RESULT_NO_SUCH_CMD = 2;   //没有该设备或控制码
    public final int RESULT_EXCEPTION = 3;   //执行操作异常
    public final int RESULT_OFFLINE = 4;   //当前设备处于离线状态
    private Tools tools;
    private static volatile YKOperator ykOperator;

    public static YKOperator getYkOperator() {
        if (ykOperator == null) {
            synchronized (YKOperator.class) {
                if (ykOperator == null) {
                    ykOperator = new YKOperator();
                }
            }
        }
        return ykOperator;
    }

    /**
     * tools is always null at construction, so every new instance creates its own Tools.
     */
    public YKOperator() {
        if (tools == null) {
            tools = new Tools();
        }
    }

    //执行空调操作
    public boolean OperateNewAir(Context context, final String Iid, final String Mid, final String index) {
        YKCenterModel model = YKManager.getykManager().getDevicebyID(Iid);

        final NewAirDataInfo infoAir = DaoHelper.getHelper().queryNewAir(context, Iid, Mid, index);
        if (infoAir != null ) {
            final String codeAir = infoAir.getCode();
            // A null or empty code returns false. True means the code was handed to MqttManager,
            // not that the device responded.
            if (!("".equals(codeAir)) && codeAir != null) {
                LogUtil.d("JSHouse", "OperateNewAir: index  " + index + "   OperateNewAir: code  " + codeAir);
                MqttManager.getMqttManager().operate(model, codeAir);
                return true;
            }
        }
        return false;
    }

    //执行红外操作
    public boolean OperateNewIr(Context context, final String Iid, final String Mid, final String key){
        YKCenterModel model = YKManager.getykManager().getDevicebyID(Iid);

        LogUtil.d("JSHouse", "OperateNewIr: key  " + key + "   OperateNewIr: Iid  " + Iid + "   OperateNewIr: Mid  " + Mid);

        try {
            // A learned code for the key takes precedence. The built-in code table is checked only
            // when no learned record exists, and an empty learned code does not fall back to it.
            final NewIRLearnInfo infoLearn = DaoHelper.getHelper().queryNewIrLearn(context, Iid, Mid, key);
            if (infoLearn == null) {
                final NewIrDataInfo infoOther = DaoHelper.getHelper().queryNewIr(context, Iid, Mid, key);
                if (infoOther != null) {
                    final String codeOther = infoOther.getKeyvalue();
                    if (!("".equals(codeOther)) && codeOther != null) {
                        LogUtil.d("JSHouse", "OperateNewIr: key  " + key + "   OperateNewIr: code  " + codeOther);
                        MqttManager.getMqttManager().operate(model, codeOther);
                        return true;
                    }
                }
            } else {
                final String codeLearn = infoLearn.getKeyvalue();
                if (!("".equals(codeLearn)) && codeLearn != null) {
                    LogUtil.d("JSHouse", "OperateNewIrLearn: key  " + key + "   OperateNewIrLearn: code  " + codeLearn);
                    MqttManager.getMqttManager().operate(model, codeLearn);
                    return true;

                }
            }
        } catch (Exception e) {
            // Any exception from the lookups or from publishing is printed and reported as false.
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public OperateResult OperateNewAirWithSpeak(Context context, AirIndexModel airIndexModel, YKModel ykModel) {

        // The ids and the index become strings by concatenation. Failure maps to result code -1,
        // which is not one of the RESULT_ constants.
        if (OperateNewAir(context, ""+ykModel.getId(), ""+ykModel.getModelid(), ""+getAirIndex(airIndexModel,ykModel))){
            return  new OperateResult(RESULT_SUCCESS);
        }else{
            return  new OperateResult(-1);
        }

    }

    //执行红外操作
    public OperateResult OperateNewIRWithSpeak(Context context, YKModel ykModel, String key){
        if (OperateNewIr(context, ""+ykModel.getId(), ""+ykModel.getModelid(), key)){
            return new OperateResult(RESULT_SUCCESS);
        }else {
            return new OperateResult(-1);
        }

    }

    //根据码库类型计算空调控制码索引
    public int getAirIndex(AirIndexModel mAirIndex, YKModel ykModel) {
        // The index stays at 1 for key types other than 14, 3000 and 15000, and for c_key values
        // outside 0 to 4 under type 14. A non-numeric key sequence throws NumberFormatException.
        int index = 1;
        int key_type = Integer.parseInt(ykModel.getKey_squency());
        LogUtil.d("JSHouse", "YKOperator   RType: "+key_type + "  c_onoff: " + mAirIndex.getC_onoff() + "  c_mode: " + mAirIndex.getC_mode()+"  c_temp: " + mAirIndex.getC_temp()
                +"  c_wind: " + mAirIndex.getC_wind() + "  c_winddir: " + mAirIndex.getC_winddir() + "  c_key: " + mAirIndex.getC_key());
        switch (key_type) {
            // Type 14 has one code per button. Power uses c_onoff directly, mode codes start at 3,
            // temperature picks 7 or 8 from temp_f, wind starts at 9 and direction starts at 13.
            // For example, c_key 1 with c_mode 2 gives index 5.
            case 14:
                switch (mAirIndex.getC_key()) {
                    case 0://开关
                        index = mAirIndex.getC_onoff();
                        break;
                    case 1://模式
                        index = mAirIndex.getC_mode()+3;
                        break;
                    case 2://温度
                        index = mAirIndex.getTemp_f() ==0 ? 7:8;
                        break;
                    case 3://风速
                        index = mAirIndex.getC_wind()+9;
                        break;
                    case 4://风向
                        index = mAirIndex.getC_winddir()+13;
                        break;
                }
                break;
            // Weighted sum of the whole state plus one. For example, onoff 1, mode 2, temp 10,
            // wind 1 and winddir 0 give 1+1500+600+200+5+0 = 2306.
            case 3000:
                index = 1 +   (mAirIndex.getC_onoff()*1500+mAirIndex.getC_mode()*300+mAirIndex.getC_temp()*20+mAirIndex.getC_wind()*5+mAirIndex.getC_winddir());
                break;
            // Like type 3000 with larger weights, plus c_key as the last term. For example, onoff
            // 0, mode 1, temp 5, wind 2, winddir 1 and key 3 give 1+0+1500+500+50+5+3 = 2059.
            case 15000:
                index = 1 +  (mAirIndex.getC_onoff()*7500+mAirIndex.getC_mode()*1500+mAirIndex.getC_temp()*100+mAirIndex.getC_wind()*25+mAirIndex.getC_winddir()*5+mAirIndex.getC_key());
        }

        return index;
    }
}
