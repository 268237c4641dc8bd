/*
 * Turns a recognized voice sentence and a family's rooms into a list of device and remote-control
 * operations. handleSpeechWord drives the work. For each room, getDevice finds room names,
 * open/close verbs and device or remote names, records each match's inclusive character span and
 * replaces the matched text with '*' of the same length, so positions stay aligned with the
 * original sentence. resovelData then gives every action a left and right window of positions and
 * pairs each found device or remote with an action whose window covers it. matchingAll and
 * Matching handle group commands with 所有, 都, 除了 and 的 by device type, room and exclusion.
 */
package com.cyvelin.smartlife.util.Speech;

import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 非xunfei语义分析
 *
 * */

public class SpeechManager {
    /**
     * 单例
     * */
    private static volatile SpeechManager speechManager;

    /**
     * Lazily creates the single shared instance with double-checked locking; the field is
     * volatile, so a thread that skips the lock sees a fully constructed object.
     */
    public static SpeechManager getSpeechManager()
    {
        if(speechManager==null){
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (SpeechManager.class){
                if(speechManager==null){
                    speechManager=new SpeechManager();
                }
            }
        }
        return speechManager;
    }


    /**
     * Devices of the room being processed; handleSpeechWord refills it for each room, and
     * getDevice reads it in name-length order.
     */
    ArrayList<DeviceModel> devices=new ArrayList<>();
    /**
     * matchingAll selects from this family-wide list by type, and by room when rooms were named.
     */
    ArrayList<DeviceModel> allDevices=new ArrayList<>();//所有room下的devices
    /**
     * Remote controls of the current room, refilled per room like devices.
     */
    ArrayList<YKModel> ykModels=new ArrayList<>();
    /**
     * matchingAll filters this family-wide list by numeric remote type.
     */
    ArrayList<YKModel> allYkModels=new ArrayList<>();//所有room下的yk
    /**
     * Phrases counted as an open command (operation 1). Negated close phrases such as 不要关闭 are
     * listed here and sit ahead of the plain verbs they contain, so the interleaved scan in
     * getDevice matches and masks them first. Must have the same length as closeVerb.
     */
    String[] openVerb={"不要关闭","工作模式","别关闭","打开","开启","别关","通电","亮","turn on", "open"};
    /**
     * Phrases counted as a close command (operation 0), mirrored with openVerb: 不要打开
     * (closeVerb[0], scanned at i=0) comes before 打开 (openVerb[3], scanned at i=7), so a negated
     * open is consumed as a close.
     */
    String[] closeVerb={"不要打开","休息模式","别打开","关闭","关掉","关了","断电","停","turn off", "close"};
    /**
     * Device/remote-to-action pairings built by resovelData; if it stays empty, handleSpeechWord
     * falls back to matchingAll.
     */
    ArrayList<OperateDevice> operateDeviceList=new ArrayList<>();
    /**
     * Open/close verbs found in the text with their spans and, after resovelData, their left and
     * right position windows.
     */
    ArrayList<Action> actions=new ArrayList<>();
    /**
     * Holds matched devices with [start, end] character spans; it accumulates over every room's
     * getDevice pass and is trimmed by resovelData and sort.
     */
    ArrayList<DeviceModel> findDevices=new ArrayList<>();//实际上操作的device
    /**
     * Matched remotes with spans, accumulated per room like findDevices.
     */
    ArrayList<YKModel> findykModels=new ArrayList<>();
    ArrayList<RoomModel> roomModels=new ArrayList<>();//所有对应的房间
    /**
     * Dictionary of spoken device-type words and the device types they stand for, loaded once in
     * the constructor.
     */
    ArrayList<DeviceAllType> deviceAllTypes=new ArrayList<>();
    ArrayList<YkAllType> ykAllTypes=new ArrayList<>();//遥控类型
    /**
     * Room names heard in the sentence, with spans; when not empty, resovelData keeps only devices
     * and remotes from these rooms.
     */
    ArrayList<RoomModel> findRooms=new ArrayList<>();//说的哪一个room
    /**
     * Length of the text after 的 is masked; the last action's right window runs up to contentLenth
     * - 1.
     */
    private int contentLenth;
    /**
     * Keys for sort(): DEV_PO orders findDevices, YK_PO orders findykModels and ACT_PO orders
     * actions.
     */
    private static final String DEV_PO="dev";
    private static final String YK_PO="yk";
    private static final String ACT_PO="act";//设备 遥控 操作的位置有没有冲突
    /**
     * Supplies the pinyin and initial-letter conversions used by getDevice.
     */
    private Tools tools=new Tools();


    /**
     * Loads the device-type and remote-type dictionaries from their managers, for use in
     * matchingAll.
     */
    public SpeechManager()
    {
        deviceAllTypes = DeviceAllTypeManager.getDeviceAllTypeManager().getDeviceAllType();
        ykAllTypes=YkAllTypeManager.getykAllTypeManager().getykAllType();
    }
    /**
     * 分装所有的设备与其对应的操作
     * */


    public ArrayList<OperateDevice> handleSpeechWord(String words, FamilyModel family)
    {
        // Resets the per-call results first; actions and findRooms are reset inside getDevice
        // instead. Example: for 打开客厅灯 with a device named 灯 in room 客厅, the 打开 action is paired
        // with that device, any 灯 in another room is dropped by the room filter, and the list goes
        // to Matching.
        allDevices.clear();
        allYkModels.clear();
        operateDeviceList.clear();
        findDevices.clear();
        findykModels.clear();
        roomModels.clear();
        //获取房间
        roomModels.addAll(family.getRooms());
        //获取对应房间的设备，以及遥控
        sortRoom();
        // Walks family.getRooms() in its given order, not the sorted roomModels. Each pass swaps
        // in that room's devices and remotes and runs getDevice on the unmodified sentence, so
        // findDevices gathers matches room by room. Two rooms that each own a device of the same
        // name yield two entries with the same span, which resovelData later separates by the
        // spoken room.
        for(RoomModel roomModel:family.getRooms())
        {

            devices.clear();
            devices.addAll(roomModel.getDevices());
            ykModels.clear();
            ykModels.addAll(roomModel.getYk());
            //有所的设备
            allDevices.addAll(roomModel.getDevices());
            allYkModels.addAll(roomModel.getYk());

            // Sorting longest names first means a device name contained in a longer one (灯 inside
            // 台灯) cannot claim characters the longer name should take, because getDevice masks
            // each match before trying the next name.
            sortDevice();
            sortYK();
            getDevice(words);
        }
        //根据位置对所欲的device整理
        resovelData(words);
        //将设备与操作 封装到一起

        if(operateDeviceList.size()==0)
        {
            // With no direct pairing, only sentences with 所有 or 都 can still produce operations by
            // type; otherwise matchingAll returns an empty list.
            return matchingAll(actions,words);

        }else {
            // Matching reads the sentence from the first entry, which exists because the list is
            // not empty here.
            return Matching(operateDeviceList);
        }

    }

    /**
     * 对设备按照名字长度,降序排列
     * */
    private void sortDevice()
    {
        // Stable sort of devices by name length, descending: lengths are collected and sorted high
        // to low, and for each length the first remaining device with that length is taken.
        // Example: 灯, 空调, 台灯 give lengths [2, 2, 1] and the order 空调, 台灯, 灯, with ties keeping
        // their original order.
        ArrayList<Integer> lengthlist=new ArrayList<>();
        ArrayList<DeviceModel> temps=new ArrayList<>();
        ArrayList<DeviceModel> sortDevices=new ArrayList<>();

        for(DeviceModel devie :devices)
        {
            int length=devie.getName().length();
            lengthlist.add(length);
        }
        Collections.sort(lengthlist);
        Collections.reverse(lengthlist);//降序
        temps.addAll(devices);
        for(int i=0;i<lengthlist.size();i++){
            Iterator<DeviceModel> f=temps.iterator();
            while (f.hasNext()){
                DeviceModel t=f.next();
                if(t.getName().length()==lengthlist.get(i)){
                    sortDevices.add(t);
                    // Removing the picked item lets the next equal length take the following
                    // device instead of the same one again.
                    f.remove();
                    break;
                }
            }
        }
        // devices is replaced in place because getDevice reads the field, not a returned list.
        devices.clear();
        devices.addAll(sortDevices);

    }

    /**
     * 对遥控按名字长度降序排列
     * */
    private void sortYK()
    {
        // Same descending name-length ordering as sortDevice, applied to the current room's
        // remotes.
        ArrayList<Integer> lengthlist=new ArrayList<>();
        ArrayList<YKModel> temps=new ArrayList<>();
        ArrayList<YKModel> sortYks=new ArrayList<>();

        for(YKModel yk :ykModels)
        {
            int length=yk.getName().length();
            lengthlist.add(length);
        }
        Collections.sort(lengthlist);
        Collections.reverse(lengthlist);//降序
        temps.addAll(ykModels);
        for(int i=0;i<lengthlist.size();i++){
            Iterator<YKModel> f=temps.iterator();
            while (f.hasNext()){
                YKModel t=f.next();
                if(t.getName().length()==lengthlist.get(i)){
                    sortYks.add(t);
                    f.remove();
                    break;
                }
            }
        }
        ykModels.clear();
        ykModels.addAll(sortYks);

    }

    /**
     * 按房间名称降序排列*/
    private void sortRoom()
    {
        // Orders roomModels by name length, descending; unlike the other sorts it clears
        // roomModels first and refills it straight from the temporary copy.
        ArrayList<Integer> lengthlist=new ArrayList<>();
        ArrayList<RoomModel> temps=new ArrayList<>();

        for(RoomModel room :roomModels)
        {
            int length=room.getName().length();
            lengthlist.add(length);
        }
        Collections.sort(lengthlist);
        Collections.reverse(lengthlist);//降序
        temps.addAll(roomModels);
        roomModels.clear();
        for(int i=0;i<lengthlist.size();i++){
            Iterator<RoomModel> f=temps.iterator();
            while (f.hasNext()){
                RoomModel t=f.next();
                if(t.getName().length()==lengthlist.get(i)){
                    roomModels.add(t);
                    f.remove();
                    break;
                }
            }
        }

    }

    /**
     * 按findDevice中的设备名字长度，降序排列
     * ***/
    private void sortFindDevice()
    {
        // Orders findDevices by name length, longest first, ahead of the overlap removal in
        // sort(DEV_PO).
        ArrayList<Integer> lengthlist=new ArrayList<>();
        ArrayList<DeviceModel> temps=new ArrayList<>();
        ArrayList<DeviceModel> sortDevices=new ArrayList<>();

        for(DeviceModel devie :findDevices)
        {
            int length=devie.getName().length();
            lengthlist.add(length);
        }
        Collections.sort(lengthlist);
        Collections.reverse(lengthlist);//降序
        temps.addAll(findDevices);
        for(int i=0;i<lengthlist.size();i++){
            Iterator<DeviceModel> f=temps.iterator();
            while (f.hasNext()){
                DeviceModel t=f.next();
                if(t.getName().length()==lengthlist.get(i)){
                    sortDevices.add(t);
                    f.remove();
                    break;
                }
            }
        }
        findDevices.clear();
        findDevices.addAll(sortDevices);

    }

    /***
     * 根据findykmodel中遥控的长度，降序排列
     * */
    private void sortFindYK()
    {
        // Same ordering for findykModels, used by sort(YK_PO).
        ArrayList<Integer> lengthlist=new ArrayList<>();
        ArrayList<YKModel> temps=new ArrayList<>();
        ArrayList<YKModel> sortYks=new ArrayList<>();

        for(YKModel yk :findykModels)
        {
            int length=yk.getName().length();
            lengthlist.add(length);
        }
        Collections.sort(lengthlist);
        Collections.reverse(lengthlist);//降序
        temps.addAll(findykModels);
        for(int i=0;i<lengthlist.size();i++){
            Iterator<YKModel> f=temps.iterator();
            while (f.hasNext()){
                YKModel t=f.next();
                if(t.getName().length()==lengthlist.get(i)){
                    sortYks.add(t);
                    f.remove();
                    break;
                }
            }
        }
        findykModels.clear();
        findykModels.addAll(sortYks);

    }

    /**
     * Reports whether the text contains any open or close phrase, without recording positions.
     */
    public boolean isOpenOrClose(String words)
    {
        // The loop visits closeVerb[0], openVerb[0], closeVerb[1] and so on, so i/2 and (i-1)/2
        // stay in range only while both arrays have equal length; with 10 each, i runs from 0 to
        // 19.
        for(int i=0;i<openVerb.length+closeVerb.length;i++){
            if(i%2==0){
               if(words.contains(closeVerb[i/2]))
               {
                   return true;
               }

            }else {
                if(words.contains(openVerb[(i-1)/2]))
                {
                    return true;
                }
            }
        }


        return false;
    }


    /**
     * Scans one room's names against the sentence in a fixed order: room names, open/close verbs,
     * device and remote names by full pinyin, then the same names again by initial letters. Every
     * match is recorded with its inclusive character span and replaced by the same number of '*'.
     * Later stages therefore skip text already used, while every span still points into the
     * original sentence.
     */
    private void getDevice(String words)
    {
        // 的 becomes '*' one for one, so the length is unchanged and spans found here line up with
        // the unmodified sentence used later by resovelData and Matching.
        words=words.replace("的","*");
        // Every mask below keeps the length, so this equals the length of the sentence as given.
        contentLenth=words.length();
        // Cleared on every call, so after handleSpeechWord's loop, actions and findRooms hold the
        // last room's pass. Every pass reads the same sentence and roomModels, so each pass gives
        // the same result.
        actions.clear();
        //获取说的哪一个房间
        findRooms.clear();
        for(RoomModel romModel:roomModels)
        {
            if(words.contains(romModel.getName()))
            {
                RoomModel findRoom=new RoomModel();
                String spc="*";
                // Only the first occurrence's span is stored, as [start, start + length - 1]; 客厅
                // at position 2 gives [2, 3]. The replace below masks every occurrence.
                int start=words.indexOf(romModel.getName());
                findRoom.setName(romModel.getName());
                ArrayList<Integer> index=new ArrayList<>();
                index.add(start);
                index.add(start+romModel.getName().length()-1);
                findRoom.setIndex(index);

                findRooms.add(findRoom);
                for(int i=0;i<romModel.getName().length()-1;i++)
                {
                    spc=spc+"*";

                }
                words= words.replace(romModel.getName(),spc);
            }
        }

        /*
        * 查找操作的动作词，和其在语音中的位置
        * */


        for(int i=0;i<openVerb.length+closeVerb.length;i++)
        {
            // Even i checks closeVerb[i/2] and odd i checks openVerb[(i-1)/2], so the two lists
            // are scanned pairwise, and the early negated entries claim their text before the
            // plain verbs inside them.
            if(i%2==0){
                if(words.contains(closeVerb[i/2]))
                {
                    int index=words.indexOf(closeVerb[i/2]);
                    // Each occurrence becomes its own Action, and masking it before the next
                    // indexOf moves the search on. Example: 打开灯再打开空调 yields two open actions
                    // spanning [0, 1] and [4, 5].
                    while (index!=-1)
                    {
                        Action action=new Action();
                        action.setName(closeVerb[i/2]);
                        // 0 marks a close; the open phrases below get 1.
                        action.setOprate(0);
                        ArrayList<Integer> iindex=new ArrayList<>();
                        iindex.add(index);
                        iindex.add(index+closeVerb[i/2].length()-1);
                        action.setIndex(iindex);

                        actions.add(action);//设置关闭
                        String spc="*";
                        for(int f=0;f<closeVerb[i/2].length()-1;f++)
                        {
                            spc=spc+"*";
                        }
                        // replaceFirst takes a regular expression; every listed verb is plain text
                        // with no special characters, so it matches literally and masks the
                        // occurrence just recorded.
                        words=words.replaceFirst(closeVerb[i/2],spc);

                        index=words.indexOf(closeVerb[i/2]);
                    }

                }

            }else {
                if(words.contains(openVerb[(i-1)/2]))
                {
                    int index=words.indexOf(openVerb[(i-1)/2]);
                    while (index!=-1)
                    {
                        Action action=new Action();
                        action.setName(openVerb[(i-1)/2]);
                        action.setOprate(1);//设置打开
                        ArrayList<Integer> iindex=new ArrayList<>();
                        iindex.add(index);
                        iindex.add(index+openVerb[(i-1)/2].length()-1);
                        action.setIndex(iindex);
                        actions.add(action);
                        String spc="*";
                        for(int f=0;f<openVerb[(i-1)/2].length()-1;f++)
                        {

                            spc=spc+"*";
                        }
                        words=words.replaceFirst(openVerb[(i-1)/2],spc);
                        index=words.indexOf(openVerb[(i-1)/2]);

                    }

                }

            }
        }

        /**
         * 转换speechwords 中的拼音为device的名称;
         *查找device的名字在语音中出现的位置
         *
        * */
        String speechwords=tools.getSpeechPinYin(words);
        // Matches each device name by pinyin, longest names first, so text whose characters differ
        // from the name but give an equal pinyin string still matches. A hit's pinyin offset is
        // converted back to a character position before it is recorded.
        for(DeviceModel device:devices)
        {
            String deviceName= tools.getPinYin(device.getName());
            if(speechwords.contains(deviceName))
            {

                int index=speechwords.indexOf(deviceName);
                while (index!=-1)
                {
                        // -1 means the pinyin hit does not begin where a character's pinyin
                        // begins, for example inside a syllable; the search resumes one pinyin
                        // character later.
                        if(getIndexFromPingYing(index,words)==-1){
                            index=speechwords.indexOf(deviceName,index+1);
                            continue;
                        }
                        //存储位置以及匹配到的设备
                        DeviceModel findDevice=new DeviceModel(device);//将其转为 新的对象，防止出现 被更改的情况，
                        ArrayList<Integer> iindex=new ArrayList<>();
                        // The span is sized by the device name's character count. Example: a hit
                        // that maps to character 2 for a two-character name gives [2, 3].
                        iindex.add(getIndexFromPingYing(index,words));
                        iindex.add(getIndexFromPingYing(index,words)+device.getName().length()-1);
                        findDevice.setIndex(iindex);
                        findDevices.add(findDevice);

                    //并以实际生成的长度将words中的该设备的名字 转换为*
                    String spc="*";
                    for(int f=0;f<device.getName().length()-1;f++)
                    {
                        spc=spc+"*";

                    }
                    // The span is masked by position with a StringBuilder rather than by
                    // String.replace, because the spoken characters may differ from the device
                    // name and only this one span should be hidden.
                    StringBuilder sb=new StringBuilder(words);
                    sb.replace(findDevice.getIndex().get(0),findDevice.getIndex().get(1)+1,spc);

                    words=sb.toString();
                    // The pinyin string is rebuilt from the masked text so its offsets match the
                    // new words, and the search starts again from the beginning.
                    speechwords=tools.getSpeechPinYin(words);
                    index=speechwords.indexOf(deviceName);



                }
            }
        }
        /**
         *
         * 转换speechwords 中的拼音为yk的名称;
         *查找yk的名字在语音中出现的位置
         *
         * */
         speechwords=tools.getSpeechPinYin(words);
        // Same pinyin pass for the room's remotes, run on the text left after device names are
        // masked.
        for(YKModel yk:ykModels)
        {
            String ykName= tools.getPinYin(yk.getName());
            if(speechwords.contains(ykName))
            {

                int index=speechwords.indexOf(ykName);
                while (index!=-1)
                {
                    // As for devices, a hit that does not start at a character boundary is skipped
                    // by searching again one pinyin character later.
                    if(getIndexFromPingYing(index,words)==-1){
                        index=speechwords.indexOf(ykName,index+1);
                        continue;
                    }
                    //存储位置以及匹配到的yk
                    YKModel ykModel=new YKModel(yk);
                    ArrayList<Integer> iindex=new ArrayList<>();
                    // Span conversion and sizing follow the device pass, using the remote's name
                    // length.
                    iindex.add(getIndexFromPingYing(index,words));
                    iindex.add(getIndexFromPingYing(index,words)+yk.getName().length()-1);

                    ykModel.setIndex(iindex);
                    findykModels.add(ykModel);
                    //并以实际生成的长度将words中的该设备的名字 转换为*
                    String spc="*";
                    for(int f=0;f<yk.getName().length()-1;f++)
                    {
                        spc=spc+"*";

                    }
                    StringBuilder sb=new StringBuilder(words);
                    sb.replace(ykModel.getIndex().get(0),ykModel.getIndex().get(1)+1,spc);

                    words=sb.toString();
                    speechwords=tools.getSpeechPinYin(words);
                    index=speechwords.indexOf(ykName);



                }
            }
        }


        /***
         * 拼音首字母再重新匹配一次
         * */
        String spellwords=tools.getSpelling(words);
        // Second pass by initial letters: the initial-letter string of the remaining text is
        // searched for each device's initials. The hit index is stored directly as a character
        // position, without the conversion used in the pinyin pass.
        for(DeviceModel device:devices)
        {
            String deviceName= tools.getDeviceSpelling(device.getName());
            if(spellwords.contains(deviceName))
            {

                int index=spellwords.indexOf(deviceName);
                while (index!=-1)
                {
                    //存储位置以及匹配到的设备
                    DeviceModel findDevice=new DeviceModel(device);//将其转为 新的对象，防止出现 被更改的情况，
                    ArrayList<Integer> iindex=new ArrayList<>();
                    iindex.add(index);
                    iindex.add(index+device.getName().length()-1);
                    findDevice.setIndex(iindex);
                    findDevices.add(findDevice);

                    //并以实际生成的长度将words中的该设备的名字 转换为*
                    String spc="*";
                    for(int f=0;f<device.getName().length()-1;f++)
                    {
                        spc=spc+"*";

                    }
                    StringBuilder sb=new StringBuilder(words);
                    // Same positional masking as in the pinyin pass; the initials are then rebuilt
                    // from the masked text.
                    sb.replace(findDevice.getIndex().get(0),findDevice.getIndex().get(1)+1,spc);

                    words=sb.toString();
                    spellwords=tools.getSpelling(words);
                    index=spellwords.indexOf(deviceName);



                }
            }
        }
        /**
         *
         * 转换spellwords 中的拼音为yk的名称;
         *查找yk的名字在语音中出现的位置
         *
         * */
        spellwords=tools.getSpelling(words);
        // Initial-letter pass for remotes, on the text left after all earlier masking.
        for(YKModel yk:ykModels)
        {
            String ykName= tools.getDeviceSpelling(yk.getName());
            if(spellwords.contains(ykName))
            {

                int index=spellwords.indexOf(ykName);
                while (index!=-1)
                {
                    //存储位置以及匹配到的yk
                    YKModel ykModel=new YKModel(yk);
                    ArrayList<Integer> iindex=new ArrayList<>();
                    iindex.add(index);
                    iindex.add(index+yk.getName().length()-1);

                    ykModel.setIndex(iindex);
                    findykModels.add(ykModel);
                    //并以实际生成的长度将words中的该设备的名字 转换为*
                    String spc="*";
                    for(int f=0;f<yk.getName().length()-1;f++)
                    {
                        spc=spc+"*";

                    }
                    StringBuilder sb=new StringBuilder(words);
                    sb.replace(ykModel.getIndex().get(0),ykModel.getIndex().get(1)+1,spc);

                    words=sb.toString();
                    spellwords=tools.getSpelling(words);
                    index=spellwords.indexOf(ykName);



                }
            }
        }





    }


    /**
     * Pairs found devices and remotes with actions by position. Each action gets a left window,
     * from position 0 to just before the action, and a right window, from just after it up to the
     * next action or the end of the text. Each device or remote is then paired with the first
     * action, in sentence order, whose left or right window covers part of its span. When rooms
     * were named, only items in those rooms are kept.
     */
    private void resovelData(String content){


        //对上面所有的index做处理

        /**
         * 设备名的消除1，删除设备和action相交的部分
         * */
        for(Action action:actions){
            // A device whose span overlaps any action span is dropped, so characters counted as a
            // verb are not also read as a device; remotes are not filtered here.
            Iterator<DeviceModel> f =findDevices.iterator();
            while (f.hasNext()){
                DeviceModel t =f.next();
                if(isIntersection(action.getIndex(),t.getIndex()))
                {
                    f.remove();
                }
            }
        }
        // Actions must be in sentence order, because each right window ends where the next action
        // starts.
        sort(ACT_PO);
        for(int i=0;i<actions.size();i++){

            ArrayList<Integer> indexs=actions.get(i).getIndex();
            ArrayList<Integer> le_index=new ArrayList<>();
            // The left window covers everything before the action, from position 0, not only the
            // text since the previous action.
            for (int le=0;le<indexs.get(0);le++){
                le_index.add(le);
            }
            actions.get(i).setLeft_index(le_index);

            ArrayList<Integer> ri_index=new ArrayList<>();
            // Example: in 打开灯关闭空调, 打开 [0, 1] gets left [] and right [2], and 关闭 [3, 4] gets left
            // [0, 1, 2] and right [5, 6]. 灯 [2, 2] then pairs with 打开 through its right window,
            // and 空调 [5, 6] pairs with 关闭.
            if(i==actions.size()-1){
                for (int l=indexs.get(1)+1;l<contentLenth;l++){
                    ri_index.add(l);
                }
            }else{
                ArrayList<Integer> ddd=actions.get(i+1).getIndex();
                for(int l=indexs.get(1)+1;l<ddd.get(0);l++){
                    ri_index.add(l);
                }
            }
            actions.get(i).setRight_index(ri_index);
        }

        /**
         * 将 actions 中动作关联的设备或者遥控，
         * */
        sort(DEV_PO);
        //遍历剩下的设备 和，
        if(findRooms.size()>0)
        {
            // When a room was spoken, a device is kept only if its room name equals one of the
            // spoken rooms, which also separates same-named devices in different rooms.
            for(DeviceModel device:findDevices){
                for (RoomModel rr:findRooms){
                    if(rr.getName().equals(device.getRoom().getName())){
                        for(Action action:actions){
                              // Actions are tried in order, left window before right window, and
                              // the loop stops at the first hit, so each device is paired with at
                              // most one action per matching room.
                              if(isIntersection(action.getLeft_index(),device.getIndex())){
                                  OperateDevice operateDevice=new OperateDevice();
                                  operateDevice.setContent(content);
                                  operateDevice.setAction(new Action(action));
                                  operateDevice.setDevice(device);
                                  operateDevice.setRoom(rr);

                                  operateDeviceList.add(operateDevice);
                                  break;
                              }else if(isIntersection(action.getRight_index(),device.getIndex())){
                                  OperateDevice operateDevice=new OperateDevice();
                                  operateDevice.setContent(content);
                                  operateDevice.setAction(new Action(action));
                                  operateDevice.setDevice(device);
                                  operateDevice.setRoom(rr);

                                  operateDeviceList.add(operateDevice);
                                  break;
                              }
                        }
                    }
                }
            }
            // Remotes go through the same room filter and pairing.
            for(YKModel ykModel:findykModels){
                for (RoomModel rr:findRooms){
                    if(rr.getName().equals(ykModel.getRoom().getName())){
                        for(Action action:actions){
                            if(isIntersection(action.getLeft_index(),ykModel.getIndex())){
                                OperateDevice operateDevice=new OperateDevice();
                                operateDevice.setContent(content);
                                operateDevice.setAction(new Action(action));
                                operateDevice.setYkModel(ykModel);
                                operateDevice.setRoom(rr);

                                operateDeviceList.add(operateDevice);
                                break;
                            }else if(isIntersection(action.getRight_index(),ykModel.getIndex())){
                                OperateDevice operateDevice=new OperateDevice();
                                operateDevice.setContent(content);
                                operateDevice.setAction(new Action(action));
                                operateDevice.setYkModel(ykModel);
                                operateDevice.setRoom(rr);

                                operateDeviceList.add(operateDevice);
                                break;
                            }
                        }
                    }
                }

            }
        }else {

            // When no room was spoken, every paired item keeps its own room, so devices sharing a
            // name in several rooms each get an entry.
            for(DeviceModel device:findDevices){
                for(Action action:actions){
                    if(isIntersection(action.getLeft_index(),device.getIndex())){
                        OperateDevice operateDevice=new OperateDevice();
                        operateDevice.setContent(content);
                        operateDevice.setAction(new Action(action));
                        operateDevice.setDevice(device);
                        operateDevice.setRoom(device.getRoom());

                        operateDeviceList.add(operateDevice);
                        break;
                    }else if(isIntersection(action.getRight_index(),device.getIndex())){
                        OperateDevice operateDevice=new OperateDevice();
                        operateDevice.setContent(content);
                        operateDevice.setAction(new Action(action));
                        operateDevice.setDevice(device);
                        operateDevice.setRoom(device.getRoom());

                        operateDeviceList.add(operateDevice);
                        break;
                    }
                }

            }
            // Same pairing for remotes, each keeping its own room.
            for(YKModel ykModel:findykModels){

                for(Action action:actions){
                    if(isIntersection(action.getLeft_index(),ykModel.getIndex())){
                        OperateDevice operateDevice=new OperateDevice();
                        operateDevice.setContent(content);
                        operateDevice.setAction(new Action(action));
                        operateDevice.setYkModel(ykModel);
                        operateDevice.setRoom(ykModel.getRoom());

                        operateDeviceList.add(operateDevice);
                         break;
                    }else if(isIntersection(action.getRight_index(),ykModel.getIndex())){
                        OperateDevice operateDevice=new OperateDevice();
                        operateDevice.setContent(content);
                        operateDevice.setAction(new Action(action));
                        operateDevice.setYkModel(ykModel);
                        operateDevice.setRoom(ykModel.getRoom());

                        operateDeviceList.add(operateDevice);
                        break;
                    }
                }

            }
        }




    }

    /**
     * Builds group operations for 所有 and 都. Each keyword occurrence is tied to the first action
     * whose left or right window contains it. The nearby text in that window is searched for room
     * names and for device- or remote-type words, and the result becomes a Special. The Specials
     * are then expanded into OperateDevice entries listing every family device or remote of those
     * types, limited to the named rooms when any were found.
     */
    private ArrayList<OperateDevice> matchingAll(ArrayList<Action> actions,String content)
    {
        // Without either keyword there is nothing to expand, so an empty list is returned.
        if(!content.contains("所有") && !content.contains("都"))
        {
         return  new ArrayList<>();
        }
        //type 1:都
        //type 2:所有
        ArrayList<Special> specials=new ArrayList<>();
        String tempContent = null;

        // Each pass masks one keyword occurrence before anything else, so the loop ends even when
        // no action window contains it; 所有 is handled before any 都.
        while (content.contains("所有") || content.contains("都")) {
            int type=2;
            int index=content.indexOf("所有");
            if(!content.contains("所有")){
                index=content.indexOf("都");
                type=1;

                content=content.replaceFirst("都","*");
            }else {

                content=content.replaceFirst("所有","**");
            }

            ArrayList<Integer> index_all=new ArrayList<>();

            // index_all lists the keyword's positions: 所有 at 2 gives [2, 3], and 都 at 1 gives [1].
            for(int i=index;i<index+type;i++)
            {
                index_all.add(i);
            }

            // Only the first action whose window holds the keyword is used; the break ends the
            // scan there.
            for(Action action:actions){
                if(isIntersection(action.getLeft_index(),index_all))
                {

                    String language;
                    String roomLanguage;
                    if (type==1){
                        // With 都 before the action, the subject sits before 都. Example: in 灯都打开,
                        // 打开 [2, 3] has left window [0, 1] and 都 is at 1, so both the type text
                        // and the room text are content.substring(0, 1), which is 灯.
                        language=content.substring(action.getLeft_index().get(0),index);
                        roomLanguage=language;
                    }else {
                        // With 所有 before the action, types are read from just after 所有 up to the
                        // action, rooms come from the whole left window, and that window's text is
                        // kept in tempContent to be masked afterwards. Example: in 所有灯打开, with 所有
                        // masked to **, the types come from substring(2, 3), which is 灯.
                        language=content.substring(index+type,action.getLeft_index().get(action.getLeft_index().size()-1)+1);
                        roomLanguage=content.substring(action.getLeft_index().get(0),action.getLeft_index().get(action.getLeft_index().size()-1)+1);
                        tempContent=roomLanguage;
                    }
                    Special special=new Special();
                    special.setAction(action);

                    ArrayList<RoomModel> rooms=new ArrayList<>();
                    ArrayList<DeviceAllType> deviceAllTypes1=new ArrayList<>();
                    ArrayList<YkAllType> ykAllTypes1=new ArrayList<>();

                    // roomModels is ordered longest first and each found name is masked, so a room
                    // name inside a longer one is not counted again; the same rooms list is set on
                    // the Special each time.
                    for(RoomModel room:roomModels)
                    {
                        if(roomLanguage.contains(room.getName())){
                            rooms.add(room);
                            special.setRoomModel(rooms);
                            String spc="*";
                            for(int i=0;i<room.getName().length()-1;i++){
                                spc=spc+"*";
                            }

                            roomLanguage=roomLanguage.replace(room.getName(),spc);
                        }
                    }

                    // Every dictionary name found in the text adds a one-name copy of its entry
                    // carrying that entry's types.
                    for(DeviceAllType deviceAllType:deviceAllTypes){
                        for (String name:deviceAllType.getName())
                        {
                            if(language.contains(name))
                            {
                                //如果language中有搜索到的dictionary

                                 DeviceAllType dd=new DeviceAllType();
                                 String[] ss={name};
                                 dd.setName(ss);
                                 dd.setType(deviceAllType.getType());
                                deviceAllTypes1.add(dd);
                                special.setDeviceAllType(deviceAllTypes1);

                                // 设备 is left in the text after matching, so any other entry
                                // listing 设备 still matches it; every other found name is masked so
                                // it is counted once.
                                if(!"设备".equals(name))
                                {
                                    String spc="*";
                                    for(int i=0;i<name.length()-1;i++)
                                    {
                                        spc=spc+"*";
                                    }
                                    language=language.replace(name,spc);
                                }


                            }
                        }
                    }

                    // Remote-type words are matched the same way, and each found name is masked.
                    for(YkAllType ykAllType:ykAllTypes){
                        for (String name:ykAllType.getName())
                        {
                            if(language.contains(name))
                            {
                                //如果language中有搜索到的dictionary
                                YkAllType ktCopy=new YkAllType();
                                String[] ss={name};
                                ktCopy.setName(ss);
                                ktCopy.setType(ykAllType.getType());
                                ykAllTypes1.add(ktCopy);
                                special.setYkAllType(ykAllTypes1);

                                String spc="*";
                                for(int i=0;i<name.length()-1;i++)
                                {
                                    spc=spc+"*";
                                }
                                language=language.replace(name,spc);

                            }
                        }
                    }

                    // Masks the stored window text in content.
                    if(tempContent!=null){String spc="*";
                        for(int i=0;i<tempContent.length()-1;i++)
                        {
                            spc=spc+"*";
                        }
                        content=content.replace(tempContent,spc);

                    }
                    specials.add(special);
                    break;

                }else if(isIntersection(action.getRight_index(),index_all)){






                    String language;
                    String scope;

                    // With the keyword after the action, types are read from just after the
                    // keyword to the end of the right window, and rooms from the whole right
                    // window. Example: in 打开所有灯, 打开 [0, 1] has right window [2, 3, 4]; with 所有
                    // masked, the type text is substring(4, 5), which is 灯, and the scope is **灯.
                    language=content.substring(index+type,action.getRight_index().get(action.getRight_index().size()-1)+1);
                    scope=content.substring(action.getRight_index().get(0),action.getRight_index().get(action.getRight_index().size()-1)+1);




                    Special special=new Special();
                    special.setAction(action);

                    ArrayList<RoomModel> rooms=new ArrayList<>();
                    ArrayList<DeviceAllType> deviceAllTypes1=new ArrayList<>();
                    ArrayList<YkAllType> ykAllTypes1=new ArrayList<>();

                    // Room names are searched and masked only in this copy of the scope; the scope
                    // itself stays intact for masking content below.
                    String roomLanguage=scope;
                    for(RoomModel room:roomModels)
                    {
                        if(roomLanguage.contains(room.getName())){
                            rooms.add(room);
                            special.setRoomModel(rooms);
                            String spc="*";
                            for(int i=0;i<room.getName().length()-1;i++){
                                spc=spc+"*";
                            }

                            roomLanguage=roomLanguage.replace(room.getName(),spc);
                        }
                    }

                    for(DeviceAllType deviceAllType:deviceAllTypes){
                        for (String name:deviceAllType.getName())
                        {
                            if(language.contains(name))
                            {
                                //如果language中有搜索到的dictionary

                                DeviceAllType dd=new DeviceAllType();
                                String[] ss={name};
                                dd.setName(ss);
                                dd.setType(deviceAllType.getType());
                                deviceAllTypes1.add(dd);
                                special.setDeviceAllType(deviceAllTypes1);

                                if(!"设备".equals(name))
                                {
                                    String spc="*";
                                    for(int i=0;i<name.length()-1;i++)
                                    {
                                        spc=spc+"*";
                                    }
                                    language=language.replace(name,spc);
                                }


                            }
                        }
                    }

                    for(YkAllType ykAllType:ykAllTypes){
                        for (String name:ykAllType.getName())
                        {
                            if(language.contains(name))
                            {
                                //如果language中有搜索到的dictionary
                                YkAllType ktCopy=new YkAllType();
                                String[] ss={name};
                                ktCopy.setName(ss);
                                ktCopy.setType(ykAllType.getType());
                                ykAllTypes1.add(ktCopy);
                                special.setYkAllType(ykAllTypes1);

                                String spc="*";
                                for(int i=0;i<name.length()-1;i++)
                                {
                                    spc=spc+"*";
                                }
                                language=language.replace(name,spc);

                            }
                        }
                    }

                    // Masks the window text in content, like tempContent in the left-window case.
                    if(scope!=null){
                        String spc="*";
                        for(int i=0;i<scope.length()-1;i++)
                        {
                            spc=spc+"*";
                        }
                        content=content.replace(scope,spc);

                    }
                    specials.add(special);
                    break;
                }
            }


        }

        /**
         * 匹配完毕和，对所有的内容进行转换
         * */
        ArrayList<OperateDevice> operateDevices=new ArrayList<>();

        // Expands each Special into OperateDevice entries, one per type entry (and per room when
        // rooms were named), each listing the matching devices or remotes; a type with no matches
        // still yields an entry with an empty list.
        for(Special special:specials)
        {
            ArrayList<RoomModel> roomModel=special.getRoomModel();
            ArrayList<DeviceAllType> dd=special.getDeviceAllType();
            ArrayList<YkAllType> kk=special.getYkAllType();
            // A Special may have no device or remote types; empty lists make the loops below do
            // nothing.
            if(dd==null){
                dd=new ArrayList<>();
            }
            if(kk==null){
                kk=new ArrayList<>();
            }
            // With no room named, matches come from every room's devices in allDevices.
            if(roomModel==null){
                for(DeviceAllType type:dd){
                    ArrayList<DeviceModel> lll=new ArrayList<>();
                    OperateDevice operateDevice=new OperateDevice();
                    operateDevice.setAction(special.getAction());
                    for(String types:type.getType())
                    {
                        for (DeviceModel deviceModel:allDevices)
                        {
                            // Device types are compared as strings against each type the
                            // dictionary entry lists.
                            if(deviceModel.getType().equals(types))
                            {
                                lll.add(deviceModel);
                            }
                        }
                    }
                    operateDevice.setDevices(lll);
                    operateDevices.add(operateDevice);
                }

                for(YkAllType type:kk){
                    ArrayList<YKModel> kkk=new ArrayList<>();
                    OperateDevice operateDevice=new OperateDevice();
                    operateDevice.setAction(special.getAction());
                    for(String types:type.getType())
                    {
                        for (YKModel ykModel:allYkModels)
                        {
                            // Remote types are ints, so each dictionary type string is parsed; a
                            // non-numeric string would throw NumberFormatException.
                            if(ykModel.getType()==Integer.parseInt(types))
                            {
                                kkk.add(ykModel);
                            }
                        }
                    }
                    operateDevice.setYkModels(kkk);
                    operateDevices.add(operateDevice);
                }
            }else {
                for(RoomModel room:roomModel)
                {
                    for(DeviceAllType type:dd){
                        ArrayList<DeviceModel> lll=new ArrayList<>();
                        OperateDevice operateDevice=new OperateDevice();
                        operateDevice.setAction(special.getAction());
                        operateDevice.setRoom(room);
                        for(String types:type.getType())
                        {
                            for (DeviceModel deviceModel:allDevices)
                            {
                                // Rooms are compared by name, so a device must be in the named
                                // room as well as of the type.
                                if(room.getName().equals(deviceModel.getRoom().getName())&&deviceModel.getType().equals(types))
                                {
                                    lll.add(deviceModel);
                                }
                            }
                        }
                        operateDevice.setDevices(lll);
                        operateDevices.add(operateDevice);
                    }
                }

                for(RoomModel room:roomModel)
                {
                    for(YkAllType type:kk){
                        ArrayList<YKModel> kkk=new ArrayList<>();
                        OperateDevice operateDevice=new OperateDevice();
                        operateDevice.setAction(special.getAction());
                        for(String types:type.getType())
                        {
                            for (YKModel ykModel:allYkModels)
                            {
                                // Same room-and-type filter for remotes.
                                if(room.getName().equals(ykModel.getRoom().getName())&&ykModel.getType()==Integer.parseInt(types))
                                {
                                    kkk.add(ykModel);
                                }
                            }
                        }
                        operateDevice.setYkModels(kkk);
                        operateDevices.add(operateDevice);
                    }
                }
            }


        }

        return operateDevices;


    }

    /**
     * Refines the direct pairings for sentences with 所有, 都, 除了 or 的. With 所有 or 都 plus 除了, it
     * masks every item named after 除了, expands the rest with matchingAll and then removes the
     * named items by name. With 所有 or 都 and neither 除了 nor 中的, it returns matchingAll directly. 除了
     * alone yields nothing. 的 marks some pairings with operation -1; otherwise the pairings are
     * returned as they are.
     */
    private ArrayList<OperateDevice> Matching(ArrayList<OperateDevice> operateDevices)
    {       //"除了所有的房间中的23333241de遥控器"
        // All entries share the sentence, so the first one's content is used; handleSpeechWord
        // calls this only with a non-empty list.
        String content=operateDevices.get(0).getContent();
        ArrayList<DeviceModel> deviceModels=new ArrayList<>();
        ArrayList<YKModel> ykModels=new ArrayList<>();
        ArrayList<OperateDevice> emm=new ArrayList<>();

        //优先处理 除了所有都等等再处理剩下的


        if(content.contains("所有") || content.contains("都"))
        {
            // Items named after 除了 are masked in a copy of the sentence, so the type text
            // matchingAll reads no longer contains them.
            if(content.contains("除了")){
                int index=content.indexOf("除了");
                String cc=content;
                String rest=cc;
              while (index!=-1){
                  for(OperateDevice device:operateDevices){
                    if(device.getDevice()==null&&device.getYkModel()!=null){
                        // Only items whose span starts after the current 除了 are masked; masking
                        // the same span again on a later pass changes nothing.
                        if(device.getYkModel().getIndex().get(0)>index){
                            String spc="*";
                            for(int f=0;f<device.getYkModel().getName().length()-1;f++)
                            {
                                spc=spc+"*";

                            }
                            StringBuilder sb=new StringBuilder(cc);
                            sb.replace(device.getYkModel().getIndex().get(0),device.getYkModel().getIndex().get(1)+1,spc);

                            cc=sb.toString();
                        }
                    }
                      if(device.getDevice()!=null && device.getYkModel()==null){
                          if(device.getDevice().getIndex().get(0)>index){
                              String spc="*";
                              for(int f=0;f<device.getDevice().getName().length()-1;f++)
                              {
                                  spc=spc+"*";

                              }
                              StringBuilder sb=new StringBuilder(cc);
                              sb.replace(device.getDevice().getIndex().get(0),device.getDevice().getIndex().get(1)+1,spc);

                              cc=sb.toString();
                          }
                      }
                  }
                  // Each pass masks one 除了 in rest, so indexOf finds the next one and the loop
                  // ends.
                  rest=rest.replaceFirst("除了","**");
                  index=rest.indexOf("除了");
              }

                emm= matchingAll(actions,cc);
            }else if(!content.contains("中的")){
                return matchingAll(actions,content);
            }

        }


        // Collects the items named after any 除了; they are removed from the group result at the
        // end.
        if(content.contains("除了") && (content.contains("所有") ||content.contains("都")))
        {     //"除了所有的房间中的23333yk"
            int index=content.indexOf("除了");
            String cc=content;
            while (index!=-1){
                for(OperateDevice device:operateDevices){
                    if(device.getDevice()==null&&device.getYkModel()!=null){
                        if(device.getYkModel().getIndex().get(0)>index){
                           // ykModels here is the local list, not the field of the same name.
                           ykModels.add(device.getYkModel());
                        }
                    }
                    if(device.getDevice()!=null && device.getYkModel()==null){
                        if(device.getDevice().getIndex().get(0)>index){
                           deviceModels.add(device.getDevice());
                        }
                    }
                }
                cc=cc.replaceFirst("除了","**");
                index=cc.indexOf("除了");
            }



        }



        // When 的 sits in an action's window, only the part of that window after 的 counts as the
        // target, and an item outside it gets operation -1. Example: in 打开空调的灯, devices 空调 [2, 3]
        // and 灯 [5, 5] are both paired with 打开 (right window [2..5], 的 at 4). 空调 lies outside [5]
        // and is marked -1; 灯 lies inside, keeps its operation, and the 的 is consumed.
        if(content.contains("的")){
            for(OperateDevice device : operateDevices)
            {int index=content.indexOf("的");
                if(index!=-1){
                    ArrayList<Integer> yu=new ArrayList<>();
                    yu.add(index);
                    if(isIntersection(device.getAction().getLeft_index(),yu)){
                        ArrayList<Integer> ziju=new ArrayList<>();
                        // ziju holds the window positions after 的, up to the window's last
                        // position.
                        for(int f=index+1;f<=device.getAction().getLeft_index().get(device.getAction().getLeft_index().size()-1);f++){
                            ziju.add(f);
                        }
                        // The item's span is its device's, or its remote's when it has no device.
                        if(!isIntersection(ziju,device.getDevice()!=null?device.getDevice().getIndex():device.getYkModel().getIndex())){
                            device.getAction().setOprate(-1);
                            continue;

                        }
                    }
                    if(isIntersection(device.getAction().getRight_index(),yu)){
                        ArrayList<Integer> ziju=new ArrayList<>();
                        for(int f=index+1;f<=device.getAction().getRight_index().get(device.getAction().getRight_index().size()-1);f++){
                            ziju.add(f);
                        }
                        if(!isIntersection(ziju,device.getDevice()!=null?device.getDevice().getIndex():device.getYkModel().getIndex())){
                            device.getAction().setOprate(-1);
                            continue;
                        }}
                    content=content.replaceFirst("的","*");
                }
            }

        }

        // Final exclusion step: 除了 without 所有 or 都 gives no operations.
        if(content.contains("除了")){
            if(!content.contains("所有") && !content.contains("都"))
            {
                return new ArrayList<>();
            }
            ArrayList<DeviceModel> ejen=new ArrayList<>();
            ArrayList<YKModel> szn=new ArrayList<>();
            // For each group from matchingAll, items whose names match an excluded device or
            // remote are gathered and then removed; only one of the device or remote lists is
            // handled per group, with devices checked first.
            for(OperateDevice all:emm){
                if(all.getDevices()!=null){
                    for (DeviceModel deviceModel:all.getDevices()){
                        for (DeviceModel yu:deviceModels){
                            if(deviceModel.getName().equals(yu.getName())){
                                ejen.add(deviceModel);
                            }
                        }
                    }
                }else if(all.getYkModels()!=null){
                    for (YKModel ykModel:all.getYkModels()){
                        for (YKModel yuk:ykModels){
                            if(yuk.getName().equals(ykModel.getName()))
                                szn.add(yuk);
                        }
                    }
                }

                // ejen collects across all groups, so removeAll also covers names gathered from
                // earlier groups.
                if(all.getDevices()!=null&&deviceModels.size()>0){
                    all.getDevices().removeAll(ejen);
                }else if(all.getYkModels()!=null&&ykModels.size()>0){
                    all.getYkModels().removeAll(szn);
                }
            }
            return emm;
        }


        //没有除了，只有的

        return operateDevices;
    }

    /**
     * 排序+消除重覆的word
     * */


    private void sort(String type)
    {
        // Removes overlapping matches from one found list and orders it, or orders the actions, by
        // start position, as chosen by type.
        ArrayList<Integer> leftList=new ArrayList<>();
        /**
         * 对设备按操作位置排序
         *
         *
        * */
        switch (type){
            case DEV_PO:
            {
                sortFindDevice();
                ArrayList<DeviceModel> deviceModels=new ArrayList<>();
                ArrayList<DeviceModel> temps=new ArrayList<>();
                // Pairwise check after ordering longest name first: of two matches sharing a
                // start, the one ending earlier is dropped, and of two sharing an end, the one
                // starting later is dropped, so the longer span survives. Example: [2, 3] and [2,
                // 2] drop [2, 2]. Identical spans, such as same-named devices from two rooms, are
                // both kept.
                for(int i=0;i<findDevices.size()-1;i++){

                    for(int d=findDevices.size()-1;d>i;d--){
                        if(findDevices.get(i).getIndex().get(0).equals(findDevices.get(d).getIndex().get(0))){

                            if(findDevices.get(i).getIndex().get(1)>findDevices.get(d).getIndex().get(1))
                            {
                                temps.add(findDevices.get(d));
                            }
                            if(findDevices.get(i).getIndex().get(1)<findDevices.get(d).getIndex().get(1))
                            {
                                temps.add(findDevices.get(i));
                            }
                        }
                        if(findDevices.get(i).getIndex().get(1).equals(findDevices.get(d).getIndex().get(1))){
                            if(findDevices.get(i).getIndex().get(0)>findDevices.get(d).getIndex().get(0))
                            {
                                temps.add(findDevices.get(i));
                            }
                            if(findDevices.get(i).getIndex().get(0)<findDevices.get(d).getIndex().get(0))
                            {
                                temps.add(findDevices.get(d));
                            }
                        }
                    }
                }



                // An entry may be listed in temps more than once; removeAll drops it either way.
                findDevices.removeAll(temps);

                for(DeviceModel device:findDevices)
                {
                    leftList.add(device.getIndex().get(0));
                }
                Collections.sort(leftList);
                // For each start position in ascending order, the first entry at that start not
                // yet placed is appended, so entries sharing a start are all placed in their
                // current order.
                for(int j=0;j<leftList.size();j++){
                    for(int k=0;k<findDevices.size();k++){
                        if(findDevices.get(k).getIndex().get(0).equals(leftList.get(j)) && !deviceModels.contains(findDevices.get(k))){
                            deviceModels.add(findDevices.get(k));
                            break;
                        }
                    }
                }

                findDevices.clear();
                findDevices.addAll(deviceModels);
                break;
            }case YK_PO:
        {


            // Same overlap removal and start ordering for remotes.
            sortFindYK();
            ArrayList<YKModel> ykmodels=new ArrayList<>();
            ArrayList<YKModel> temps=new ArrayList<>();
            for(int i=0;i<findykModels.size()-1;i++){

                for(int d=findykModels.size()-1;d>i;d--){
                    if(findykModels.get(i).getIndex().get(0).equals(findykModels.get(d).getIndex().get(0))){

                        if(findykModels.get(i).getIndex().get(1)>findykModels.get(d).getIndex().get(1))
                        {
                            temps.add(findykModels.get(d));
                        }
                        if(findykModels.get(i).getIndex().get(1)<findykModels.get(d).getIndex().get(1))
                        {
                            temps.add(findykModels.get(i));
                        }
                    }
                    if(findykModels.get(i).getIndex().get(1).equals(findykModels.get(d).getIndex().get(1))){
                        if(findykModels.get(i).getIndex().get(0)>findykModels.get(d).getIndex().get(0))
                        {
                            temps.add(findykModels.get(i));
                        }
                        if(findykModels.get(i).getIndex().get(0)<findykModels.get(d).getIndex().get(0))
                        {
                            temps.add(findykModels.get(d));
                        }
                    }
                }
            }
            findykModels.removeAll(temps);


            for(YKModel yykk:findykModels)
            {
                leftList.add(yykk.getIndex().get(0));
            }
            Collections.sort(leftList);
            for(int j=0;j<leftList.size();j++){
                for(int k=0;k<findykModels.size();k++){
                    if(findykModels.get(k).getIndex().get(0).equals(leftList.get(j)) && !ykmodels.contains(findykModels.get(k))){
                        ykmodels.add(findykModels.get(k));
                        break;
                    }
                }
            }

            findykModels.clear();
            findykModels.addAll(ykmodels);




            break;
        }
            // Actions are ordered by start only. Each verb is masked once found, so no two actions
            // share a start, and taking the first match per start loses none.
            case ACT_PO:
            {
                ArrayList<Action> iterator=new ArrayList<>();

                for(Action action:actions){
                    leftList.add(action.getIndex().get(0));
                }
                Collections.sort(leftList);
                for(int j=0;j<leftList.size();j++){
                    for(int k=0;k<actions.size();k++){
                        if(actions.get(k).getIndex().get(0).equals(leftList.get(j))){
                            iterator.add(actions.get(k));
                            break;
                        }
                    }
                }
                actions.clear();
                actions.addAll(iterator);
                break;
            }
        }


    }


    /**
     * 判断两个相交
     * */
    private boolean isIntersection(ArrayList<Integer> list1,ArrayList<Integer> list2)
    {
        // True when the two position lists share at least one value. The work is done on copies,
        // so retainAll leaves the callers' lists unchanged; an empty list never intersects.
        ArrayList<Integer> list1_C=new ArrayList<>();
        ArrayList<Integer> list2_C=new ArrayList<>();
        list1_C.addAll(list1);
        list2_C.addAll(list2);
        list1_C.retainAll(list2_C);

        if(list1_C.size()>0){
            //一块
            return true;
        }else {
            return false;
        }

    }
//从拼音index中中边 转换为word中实际index
    private int getIndexFromPingYing(int index,String words)
    {
        // Maps an offset in the pinyin string back to a character position in words. count is the
        // pinyin offset where character i starts: each earlier '*' adds 1, and each other
        // character adds the length of its getPinYin result. Returns the first i whose offset
        // equals index, or -1 when index falls inside a syllable.
        Tools tools=new Tools();
        tools.getSpeechPinYin(words);
        //从拼音中的位置转向words中的位置
        int count=0;

        // Example: for words 开*灯 where getPinYin(开) has 3 letters, the characters start at offsets
        // 0, 3 and 4, so index 4 maps to 2 and index 2 gives -1.
        for(int i=0;i<words.length();i++)
        {
            String word=""+words.charAt(i);
            String spc="*";
            // A '*' counts as exactly one pinyin character, whether it follows a '*' or a normal
            // character.
            if(spc.equals(word)){
                //如果word 是* 的时候，
                //上一个是不是*，如果是，在拼音里面加一，如果不是，上一个转成拼音
                if(i!=0){
                    String last=""+words.charAt((i-1));
                    if(!spc.equals(last)){
                       int length=tools.getPinYin(last).length();
                        count=count+length;
                    }else {
                        count++;
                    }

                }else {
                    count=0;
                }

            }else {
                if(i!=0){
                    String last=""+words.charAt((i-1));
                    if(spc.equals(last)){
                        //上一个是*
                       count++;
                    }else {
                        int length=tools.getPinYin(last).length();
                        count+=length;

                    }

                }else {
                    count=0;
                }

            }

            if(count==index){
                return i;
            }
        }

        // No character starts at this offset, so callers skip the hit and search again.
        return -1;
    }
}
