/*
 * Singleton helper that maps device, scene, room and alarm type codes to drawable resource ids. It
 * also turns times and weekly repeat masks into display text, strips emoji and punctuation from
 * titles, and shrinks a Bitmap to a Base64 JPEG string. Callers get the shared instance from
 * getManager(), and the other methods keep no state between calls. Emoji removal runs through
 * containsEmoji, which relies on isEmojiCharacter, and format removes punctuation on top of that.
 * The image getters are if/else or switch tables keyed on string codes, and each has a fallback
 * resource for codes that match no branch.
 */
package com.cyvelin.smartlife.util.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.cyvelin.smartlife.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GetLocalImageManager {


    /**
     * Created lazily and shared by all callers. It is volatile so that a thread taking the
     * unlocked fast path in getManager never sees a half-built object.
     */
    private static volatile GetLocalImageManager manager;

    /**
     * Double-checked creation. The first null test skips the lock once the instance exists. The
     * second test, inside the lock, makes sure two threads racing on first use still end up
     * sharing one instance.
     */
    public static GetLocalImageManager getManager() {
        if (manager == null) {
            synchronized (CommonalityManager.class) {
                if (manager == null) {
                    manager = new GetLocalImageManager();
                }
            }
        }
        return manager;
    }

    private String message = "";


    /**
     * Reads beginTime as whole seconds since the Unix epoch and formats it in the device's default
     * time zone as year年month月day日, then two spaces, then the 24-hour hour:minute. beginTime must
     * be a base-10 integer within int range, or parseInt throws NumberFormatException. For
     * example, "0" in a UTC zone gives 1970年01月01日  00:00.
     */
    public String turnTime(String beginTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        Long time = Long.valueOf(beginTime);
        int times = Integer.parseInt(beginTime);
        // Multiplying by 1000L makes the product a long, so millisecond values beyond int range do
        // not wrap around.
        return format.format(new Date(times * 1000L));
    }

    public String format(String string) {
        // containsEmoji returns only the characters it keeps. A null string fails there on
        // length().
        String newTitle = containsEmoji(string);
        // Emoji are stripped first, then every character in this class: ASCII and full-width
        // punctuation, tab, CR and LF. Letters and spaces stay.
        newTitle = newTitle.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|\\t|\\r|\\n\n|-]", "");
        return newTitle;
    }

    /**
     * 过滤掉emoji字符，返回剩下的字符
     */
    public String containsEmoji(String source) {
        // This local shadows the field of the same name. Only characters that pass
        // isEmojiCharacter are appended, so despite the method name the result is the filtered
        // text, not a yes/no answer.
        String message = "";
        int len = source.length();
        for (int i = 0; i < len; i++) {
            // The loop works on UTF-16 units, not code points. An emoji above U+FFFF arrives as
            // two surrogate halves, and each half falls outside the ranges accepted by
            // isEmojiCharacter.
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint) || String.valueOf(codePoint).indexOf("\\u") != -1) { //如果不能匹配,则该字符是Emoji表情
                source = source.replaceAll("" + codePoint, "");
            } else {
                message = message + codePoint;
            }
        }
        return message;
    }


    /**
     * Short weekday labels starting with Sunday, each three characters long including its trailing
     * comma. getDays depends on that length to spot all seven days.
     */
    private final String[] DAYS = {"周日,", "周一,", "周二,", "周三,", "周四,", "周五,", "周六,"};

    /**
     * Builds a localized repeat description from a seven-flag mask, where index 0 is Sunday and
     * index 6 is Saturday. All ones gives the every-day text and all zeros gives the only-once
     * text. Otherwise the week prefix is followed by each set day plus a separator. For example,
     * "0100010" becomes week + Monday + "," + Friday + ",", and the last step trims the final
     * comma. The mask needs at least seven characters, or substring throws.
     */
    public String getRepeatDay(String string, Context activity) {
        //1111111
        String result = "";
        if (string.equals("1111111")) {
            result += activity.getString(R.string.every_day) + ",";
        } else if (string.equals("0000000")) {
            result += activity.getString(R.string.only_once) + ",";
        } else {
            result += activity.getString(R.string.week);
            if (string.substring(0, 1).equals("1")) {
                result += activity.getString(R.string.sunday)+ ",";
            }
            if (string.substring(1, 2).equals("1")) {
                result += activity.getString(R.string.monday) + ",";
            }
            if (string.substring(2, 3).equals("1")) {
                result += activity.getString(R.string.tuesday) + ",";
            }
            if (string.substring(3, 4).equals("1")) {
                result += activity.getString(R.string.wednesday) + ",";
            }
            if (string.substring(4, 5).equals("1")) {
                result += activity.getString(R.string.thursday) + ", ";
            }
            if (string.substring(5, 6).equals("1")) {
                result += activity.getString(R.string.friday) + ",";
            }
            // substring(6) takes the rest of the string, so this matches only when the mask is
            // exactly seven characters long and its last flag is 1.
            if (string.substring(6).equals("1")) {
                result += activity.getString(R.string.saturday) + ",";
            }

        }

        // Removes the trailing separator added after the last text. An empty result cannot occur
        // here, because every branch appends something first.
        return result.substring(0, result.length() - 1);
    }

    /**
     * Chinese-only variant of getRepeatDay. Each '1' at position i appends DAYS[i]. Any character
     * other than '1' counts as unset, and a '1' past index 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getDays(String week) {
        String day = "";
        for (int i = 0; i < week.length(); i++) {
            if ("1".equals(String.valueOf(week.charAt(i)))) {
                day += DAYS[i];
            }
        }
        // Seven labels of three characters make 21, which means every day. No labels means an
        // empty string, which gives "仅一次". Otherwise the text is cut at the last comma. For
        // example, "1000001" builds "周日,周六," and returns "周日,周六".
        day = day.length() == 21 ? "每日" : day.length() > 0 ? day.substring(0, day.lastIndexOf(",")) : "仅一次";
        return day;
    }

    /**
     * Returns a new list on each call, so callers may change it freely. The order is fixed but not
     * numeric: position 1 holds image_8 and position 3 holds image_11.
     */
    public ArrayList<Integer> getAllLampSceneImages(){
        ArrayList<Integer> imageData=new ArrayList<>();
        imageData.add(R.mipmap.image_1);
        imageData.add(R.mipmap.image_8);
        imageData.add(R.mipmap.image_2);
        imageData.add(R.mipmap.image_11);
        imageData.add(R.mipmap.image_10);
        imageData.add(R.mipmap.image_3);
        imageData.add(R.mipmap.image_4);
        imageData.add(R.mipmap.image_12);
        imageData.add(R.mipmap.image_5);
        imageData.add(R.mipmap.image_6);
        imageData.add(R.mipmap.image_7);
        imageData.add(R.mipmap.image_9);
        return imageData;
    }
    /**
     * Lists scene_0 through scene_19 in order, so position i holds the same resource that
     * getSceneImage(String.valueOf(i)) returns for i from 0 to 19. scene_20, which getSceneImage
     * uses as its fallback, is not in the list.
     */
    public ArrayList<Integer> getAllSceneImageData(){

        ArrayList<Integer> imageData=new ArrayList<>();
        imageData.add(R.mipmap.scene_0);
        imageData.add(R.mipmap.scene_1);
        imageData.add(R.mipmap.scene_2);
        imageData.add(R.mipmap.scene_3);
        imageData.add(R.mipmap.scene_4);
        imageData.add(R.mipmap.scene_5);
        imageData.add(R.mipmap.scene_6);
        imageData.add(R.mipmap.scene_7);
        imageData.add(R.mipmap.scene_8);
        imageData.add(R.mipmap.scene_9);
        imageData.add(R.mipmap.scene_10);
        imageData.add(R.mipmap.scene_11);
        imageData.add(R.mipmap.scene_12);
        imageData.add(R.mipmap.scene_13);
        imageData.add(R.mipmap.scene_14);
        imageData.add(R.mipmap.scene_15);
        imageData.add(R.mipmap.scene_16);
        imageData.add(R.mipmap.scene_17);
        imageData.add(R.mipmap.scene_18);
        imageData.add(R.mipmap.scene_19);
        return imageData;
    }

    /**
     * Returns the "off" icon for a device type code. Numeric codes and named types share one
     * chain, and "pir" and "ir_remote" map to the same icon. Any code that matches no branch gets
     * the unknow resource.
     */
    public int getDevOffImageId(String devType,int segment) {
        int result = 0;
        if (devType.equals("1")) {
            result = R.mipmap.airoff;
        } else if (devType.equals("2") ) {
            result = R.mipmap.tvoff;
        } else if (devType.equals("0")||devType.equals("3")) {
            result = R.mipmap.boxoff;
         }else if (devType.equals("8")) {
            result = R.mipmap.projectoroff;
        }  else if (devType.equals("5")) {
            result = R.mipmap.fanoff;
        } else if (devType.equals("ir_remote")) {
            result = R.mipmap.hongwaioff;
        }  else if (devType.equals("key4")||devType.equals("key3")||devType.equals("key6")) {
            result = R.mipmap.freepofftb;
        } else if (devType.equals("curtain")||devType.equals("curtain_no_pos") ) {
            result = R.mipmap.curtainoff;
        } else if (devType.equals("pir")) {
            result = R.mipmap.hongwaioff;
        } else if (devType.equals("gas")) {
            result = R.mipmap.gasoff;
        } else if (devType.equals("smoke")) {
            result = R.mipmap.smokeoff;
        }else if(devType.equals("sound_light")){
            result = R.mipmap.acoustooptic_off;
        }else if(devType.equals("wind_rain")){
            result = R.mipmap.rain_off;
        }else if(devType.equals("broken")){
            result = R.mipmap.glass_off;
        }else if(devType.equals("danger_btn")){
           result = R.mipmap.sos_off;
        }else if(devType.equals("arm")){
           result = R.mipmap.robotarm_off;
        }else if (devType.equals("water")) {
            result = R.mipmap.wateroff;
        } else if (devType.equals("lock")) {
            result = R.mipmap.doorlockoff;
        } else if (devType.equals("meter_socket")) {
            result = R.mipmap.dianliangoff;
        } else if (devType.equals("door")) {
            result = R.mipmap.dooroff;
        } else if (devType.equals("socket")) {
            result = R.mipmap.chazuooff;
        } else if (devType.equals("switch_1")) {
            result = R.mipmap.lightoff;
        } else if (devType.equals("switch_2")) {
            // For multi-gang switches, segment picks the gang starting at 0. A segment outside 0–1
            // here, or outside 0–2 for switch_3, leaves result at 0, which names no resource.
            if (segment == 0) {
                result = R.mipmap.light2off_1;
            }else if (segment == 1) {
                result = R.mipmap.light2off_2;
            }
        } else if (devType.equals("switch_3")) {
            if (segment == 0) {
                result = R.mipmap.light3off_1;
            }else if (segment == 1) {
                result = R.mipmap.light3off_2;
            }else if (segment == 2) {
                result = R.mipmap.light3off_3;
            }
        } else if (devType.equals("wifi_socket")) {
            result = R.mipmap.wifi_socketoff;
        } else {
            result = R.mipmap.unknow;
        }

        return result;
    }


    /**
     * Action-list variant of the off-icon table. It has a few differences from getDevOffImageId:
     * "-2" maps to the matching icon, key4 maps to its "on" icon, and switch_2 and switch_3 return
     * 0, so callers must handle a zero id. Unmatched codes get unknow.
     */
    public int getDevImageBySateType(String devActionType,String state) {
        int result = 0;
        if (devActionType.equals("1")) {
            result = R.mipmap.airoff;
        } else if (devActionType.equals("2")) {
            result = R.mipmap.tvoff;
        } else if (devActionType.equals("0")||devActionType.equals("3")) {
            result = R.mipmap.boxoff;
        } else if (devActionType.equals("8")) {
            result = R.mipmap.projectoroff;
        }  else if (devActionType.equals(0)) {
            result = R.mipmap.boxoff;
        }else if (devActionType.equals("5")) {
            result = R.mipmap.fanoff;
        } else if (devActionType.equals("-2")) {
            result = R.mipmap.tid_matchingtb;
        }else if (devActionType.equals("curtain")) {
            result = R.mipmap.curtainoff;
        } else if (devActionType.equals("pir")) {
            result = R.mipmap.hongwaioff;
        } else if (devActionType.equals("gas")) {
            result = R.mipmap.gasoff;
        } else if (devActionType.equals("smoke")) {
            result = R.mipmap.smokeoff;
        } else if (devActionType.equals("water")) {
            result = R.mipmap.wateroff;
        } else if (devActionType.equals("lock")) {
            result = R.mipmap.doorlockoff;
        } else if (devActionType.equals("meter_socket")) {
            result = R.mipmap.dianliangoff;
        } else if (devActionType.equals("door")) {
            result = R.mipmap.dooroff;
        } else if (devActionType.equals("socket")) {
            result = R.mipmap.chazuooff;
        } else if (devActionType.equals("switch_1")) {
            result = R.mipmap.lightoff;
        } else if (devActionType.equals("switch_2")) {
            result = 0;
        } else if (devActionType.equals("switch_3")) {
            result = 0;
        }else if (devActionType.equals("key4")) {
            result = R.mipmap.freepontb;
        } else if (devActionType.equals(0)) {
            result = R.mipmap.boxoff;
        } else {
            result = R.mipmap.unknow;
        }

        return result;
    }


    /**
     * Returns a device icon that reflects state. For sensors, sockets, switches and alarm types,
     * playType 1 selects the "on" image and any other value selects "off". IR-remote, box, TV,
     * projector, fan, air-conditioner and curtain types always get their "on" image. For example,
     * ("switch_3", 2, 1) gives light3on_3.
     */
    public int getDevImageId(String devType, int segment,int playType) {
        int   result = 0;
        if (devType.equals("1")) {
            result = R.mipmap.airon;
        } else if (devType.equals("0") || devType.equals("3")) {
            result = R.mipmap.boxon;
        }  else if (devType.equals("2")) {
            result = R.mipmap.tvon;
        } else if (devType.equals("8")) {
            result = R.mipmap.projectoron;
        } else if (devType.equals("5")) {
            result = R.mipmap.fanon;
        }  else if (devType.equals("ir_remote")) {
            result = R.mipmap.hongwaion;
        }  else if (devType.equals("curtain") || devType.equals("curtain_no_pos")) {
            result = R.mipmap.curtainon;
        } else if (devType.equals("pir")) {
            result = (playType == 1) ? R.mipmap.hongwaion : R.mipmap.hongwaioff;
        } else if (devType.equals("gas")) {
            result = (playType == 1) ? R.mipmap.gason : R.mipmap.gasoff;
        } else if (devType.equals("smoke")) {
            result = (playType == 1) ? R.mipmap.smokeon : R.mipmap.smokeoff;
        } else if (devType.equals("water")) {
            result = (playType == 1) ? R.mipmap.wateron : R.mipmap.wateroff;
        } else if (devType.equals("lock")) {
            result = (playType == 1) ? R.mipmap.doorlockon : R.mipmap.doorlockoff;
        } else if (devType.equals("meter_socket")) {
            result = (playType == 1) ? R.mipmap.dianliangon : R.mipmap.dianliangoff;
        } else if (devType.equals("door")) {
            result = (playType == 1) ? R.mipmap.dooron : R.mipmap.dooroff;
        } else if (devType.equals("socket")) {
            result = (playType == 1) ? R.mipmap.chazuoon : R.mipmap.chazuooff;
        } else if (devType.equals("wifi_socket")) {
            result = (playType == 1) ? R.mipmap.wifi_socketon : R.mipmap.wifi_socketoff;
        } else if (devType.equals("switch_1")) {
            result = (playType == 1) ? R.mipmap.lighton : R.mipmap.lightoff;
        } else if (devType.equals("switch_2")) {
            // Same segment rule as getDevOffImageId: a gang index outside the handled range leaves
            // result at 0.
            if (segment == 0) {
                result = (playType == 1) ? R.mipmap.light2on_1 : R.mipmap.light2off_1;
            }else if (segment == 1) {
                result = (playType == 1) ? R.mipmap.light2on_2 : R.mipmap.light2off_2;
            }
        } else if (devType.equals("switch_3")) {
            if (segment == 0) {
                result = (playType == 1) ? R.mipmap.light3on_1 : R.mipmap.light3off_1;
            }else if (segment == 1) {
                result = (playType == 1) ? R.mipmap.light3on_2 : R.mipmap.light3off_2;
            }else if (segment == 2) {
                result = (playType == 1) ? R.mipmap.light3on_3 : R.mipmap.light3off_3;
            }
        }  else if (devType.equals("wind_rain")) {
            result = (playType == 1) ? R.mipmap.rain_on : R.mipmap.rain_off;
        } else if (devType.equals("danger_btn")) {
            result = (playType == 1) ? R.mipmap.sos_on : R.mipmap.sos_off;
        }else if(devType.equals("sound_light")){
            result = (playType == 1) ? R.mipmap.acoustooptic_on : R.mipmap.acoustooptic_off;
        } else if(devType.equals("broken")){
            result = (playType == 1) ? R.mipmap.glass_on : R.mipmap.glass_off;
        }else if(devType.equals("arm")){
            result = (playType == 1) ? R.mipmap.robotarm_on : R.mipmap.robotarm_off;
        } else {
            result = R.mipmap.unknow;
        }

        return result;
    }


    /**
     * 根据序号获取场景图片
     */
    public  int getSceneImage(String sceneIndex) {
        int result;
        // Scene codes "0" to "19" map to scene_0 to scene_19. Any other code, "20" included, falls
        // through to scene_20. A null code throws NullPointerException, because switch on a String
        // calls hashCode.
        switch (sceneIndex) {
            case "0":
                result = R.mipmap.scene_0;
                break;
            case "1":
                result = R.mipmap.scene_1;
                break;
            case "2":
                result = R.mipmap.scene_2;
                break;
            case "3":
                result = R.mipmap.scene_3;
                break;
            case "4":
                result = R.mipmap.scene_4;
                break;
            case "5":
                result = R.mipmap.scene_5;
                break;
            case "6":
                result = R.mipmap.scene_6;
                break;
            case "7":
                result = R.mipmap.scene_7;
                break;
            case "8":
                result = R.mipmap.scene_8;
                break;
            case "9":
                result = R.mipmap.scene_9;
                break;
            case "10":
                result = R.mipmap.scene_10;
                break;
            case "11":
                result = R.mipmap.scene_11;
                break;
            case "12":
                result = R.mipmap.scene_12;
                break;
            case "13":
                result = R.mipmap.scene_13;
                break;
            case "14":
                result = R.mipmap.scene_14;
                break;
            case "15":
                result = R.mipmap.scene_15;
                break;
            case "16":
                result = R.mipmap.scene_16;
                break;
            case "17":
                result = R.mipmap.scene_17;
                break;
            case "18":
                result = R.mipmap.scene_18;
                break;
            case "19":
                result = R.mipmap.scene_19;
                break;

            default:
                result = R.mipmap.scene_20;
                break;
        }
        return result;
    }
    /**
     * 根据序号获取房间图片
     */
    public int getRoomIamge(String roomIndex) {
        int result;
        // Room codes "0" to "17" map to room_tb0 to room_tb17. Unknown codes also get room_tb0, so
        // they look the same as room 0. A null code throws NullPointerException.
        switch (roomIndex) {
            case "0":
                result = R.mipmap.room_tb0;
                break;
            case "1":
                result = R.mipmap.room_tb1;
                break;
            case "2":
                result = R.mipmap.room_tb2;
                break;
            case "3":
                result = R.mipmap.room_tb3;
                break;
            case "4":
                result = R.mipmap.room_tb4;
                break;
            case "5":
                result = R.mipmap.room_tb5;
                break;
            case "6":
                result = R.mipmap.room_tb6;
                break;
            case "7":
                result = R.mipmap.room_tb7;
                break;
            case "8":
                result = R.mipmap.room_tb8;
                break;
            case "9":
                result = R.mipmap.room_tb9;
                break;
            case "10":
                result = R.mipmap.room_tb10;
                break;
            case "11":
                result = R.mipmap.room_tb11;
                break;
            case "12":
                result = R.mipmap.room_tb12;
                break;
            case "13":
                result = R.mipmap.room_tb13;
                break;
            case "14":
                result = R.mipmap.room_tb14;
                break;
            case "15":
                result = R.mipmap.room_tb15;
                break;
            case "16":
                result = R.mipmap.room_tb16;
                break;
            case "17":
                result = R.mipmap.room_tb17;
                break;
            default:
                result = R.mipmap.room_tb0;
                break;
        }
        return result;
    }



    /**
     * Encodes the bitmap as JPEG and returns its Base64 text, or null for a null bitmap.
     * Base64.DEFAULT inserts line breaks into long output, so callers that need one unbroken line
     * must strip them.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // The first pass uses quality 10; the loop then lowers the JPEG quality until the
                // data fits.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                // Quality used by the retry loop. It starts at 100 and drops by 10 on each retry,
                // so a bitmap still too large after the first pass is re-encoded at 100, 90, …, 0,
                // which is at most eleven more passes.
                int i= 100;
               // The size check uses integer division, so anything under 16384 bytes counts as 15
               // KB or less and ends the loop. For example, 16000 / 1024 is 15.
               while ((baos.toByteArray().length / 1024)>15 ) {  //循环判断如果压缩后图片是否大于15kb,大于继续压缩
                    baos.reset();//重置baos即清空baos
                    bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);//这里压缩i%，把压缩后的数据存放到baos中
                    i -= 10;
                   // After the quality-0 pass, i becomes -10 and the loop stops. That last output
                   // is kept even if it is still over 15 KB.
                   if (i==-10){
                       break;
                   }

                }
                baos.flush();
                baos.close();
                // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
                // still returns the compressed bytes after close.
                result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the normal path and the exception path. The earlier flush and close
            // make this a second, harmless close on the normal path.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Picks an alarm icon for a sensor type. door, water, smoke and gas have their own icons, and
     * every other type, pir included, uses iv_pir. A null type throws NullPointerException.
     */
    public int getWaringImage(String type) {
        int iconId = R.mipmap.iv_pir;
        switch (type) {
            case "door":
                iconId = R.mipmap.iv_door;
                break;
            case "water":
                iconId = R.mipmap.iv_water;
                break;
            case "smoke":
                iconId = R.mipmap.iv_smoke;
                break;
            case "gas":
                iconId = R.mipmap.iv_gas;
                break;
            default:
                iconId = R.mipmap.iv_pir;
                break;
        }
        return iconId;
    }
    /**
     * 判断字符是否为普通字符（不是emoji表情）
     */
    private  boolean isEmojiCharacter(char codePoint) {
        // Returns true for ordinary characters: NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD.
        // Surrogate halves (0xD800–0xDFFF), which carry emoji and other characters above U+FFFF,
        // return false, as do the other C0 control characters and 0xFFFE–0xFFFF. Because the
        // parameter is a char, it is at most 0xFFFF.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
              (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
        ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
