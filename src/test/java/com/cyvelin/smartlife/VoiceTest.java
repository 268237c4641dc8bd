/*
 * Robolectric tests of voice control. Each test starts the StandIns environment before it runs and
 * stops it afterwards. The environment's SpeechRecognizer returns whatever sentence was set with
 * setHeardText. Gestures on the main screen's voice button or the speak screen's button start
 * recognition. The app's replies are read back from SpeechSynthesizer.getSpokenTexts(), and their
 * effect is checked on the lamp, socket or IR-code state held by gateway. The last two tests skip
 * the UI and call SpeechManager directly on a family built in memory.
 */
package com.cyvelin.smartlife;

import static com.cyvelin.smartlife.StandIns.GATEWAY;
import static com.cyvelin.smartlife.StandIns.gateway;
import static com.cyvelin.smartlife.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.Speech.OperateDevice;
import com.cyvelin.smartlife.util.Speech.SpeechManager;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.SpeakActivity;
import com.cyvelin.smartlife.widget.SineWave;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.GatewaySim;

/** Voice control, hold to talk on the main screen and the speech chat screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * A reply can be any member of these lists, so the tests check membership rather than one
     * fixed text.
     */
    private static final List<String> POSITIVE = Arrays.asList("OK", "No problem", "As you wish", "That's it");
    private static final List<String> NEGATIVE = Arrays.asList("Sorry, I don't know what you are saying",
            "I don't understand you", "Pardon?", "I'm a little confused");
    /**
     * The remote centre's mac "18:fe:34:a1:b2:c3" (used at the seeding calls) with the colons
     * dropped and the letters uppercased; addIr, addRemoteCentre and sentCodes are keyed by this
     * form.
     */
    private static final String CENTRE = "18FE34A1B2C3";

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the sentence so that no later test recognises text left over from this one.
        SpeechRecognizer.setHeardText(null);
        StandIns.stop();
    }

    private static MainActivity login() throws Exception {
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        // Polls for up to 20 s until there is a current family, it has a room, its first room
        // holds a device, and MQTT is connected; only then can a spoken command find a device and
        // reach the gateway.
        waitFor("devices and MQTT", 20000, () -> FamilyManager.getFamilyManager().getCurrentFamily() != null
                && !FamilyManager.getFamilyManager().getCurrentFamily().getRooms().isEmpty()
                && FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(0).getDevices().size() > 0
                && MainScreenTest.mqttConnected());
        return main;
    }

    /** Waits until the app knows the gateway and the device as online (it sends commands only then). */
    private static void waitOnline(String mac) throws Exception {
        // Walks every gateway and its devices and returns at the first mac match: true only when
        // both the device and its gateway report online 1. A mac that is never found keeps
        // returning false until the 10 s wait runs out.
        waitFor("device online", 10000, () -> {
            for (GatewayModel g : FamilyManager.getFamilyManager().getCurrentFamily().getGateways()) {
                for (DeviceModel d : g.getDevices()) {
                    if (d.getMac().equals(mac)) {
                        return d.getOnline() == 1 && g.getOnline() == 1;
                    }
                }
            }
            return false;
        });
    }

    /** The user has named the living-room lamp (客厅灯 at the gateway) plainly 吊灯; returns its mac. */
    private static String nameLamp() throws Exception {
        // Renames the entry in the gateway's seed list and writes that list to the cloud, so the
        // app loads 吊灯 while gateway.findMac still finds the lamp as 客厅灯. Every caller runs this
        // before login, so the family the app loads already carries the new name.
        JSONArray equipment = GatewaySim.seedEquipment(GATEWAY);
        String lamp = gateway.findMac(GATEWAY, "客厅灯");
        for (int i = 0; i < equipment.length(); i++) {
            if (lamp.equals(equipment.getJSONObject(i).getString("mac"))) {
                equipment.getJSONObject(i).put("name", "吊灯");
            }
        }
        StandIns.cloud.setEquipment(GATEWAY, equipment);
        return lamp;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0 and meta state is 0. The event is recycled after
        // dispatch because obtain hands out pooled instances.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Moves the finger (x, y relative to the button) onto the centre of the cancel zone, as the activity maps it. */
    private static void slideIntoCancelZone(View button, View zone) {
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        Rect frame = new Rect();
        button.getRootView().getWindowVisibleDisplayFrame(frame);
        Rect hit = new Rect();
        zone.getHitRect(hit);
        // The hit rect is relative to the zone's parent, so the button's screen position is
        // subtracted and the visible frame's top is added back. For example, a zone centre at
        // (540, 300), a button at (500, 1700) and frame.top 0 give a move to (40, -1400) in button
        // coordinates.
        touch(button, MotionEvent.ACTION_MOVE, hit.centerX() - at[0], hit.centerY() - at[1] + frame.top);
    }

    private static String lastSpoken() {
        List<String> spoken = SpeechSynthesizer.getSpokenTexts();
        // Gives null when nothing has been spoken yet, so an assertion message shows null rather
        // than throwing.
        return spoken.isEmpty() ? null : spoken.get(spoken.size() - 1);
    }

    /** Long press on the main screen's voice button, a small move on it, release: the heard sentence is sent. */
    private static void holdToTalk(MainActivity main, String sentence) throws Exception {
        // The sentence has to be set before the long press starts listening. The looper is idled
        // so that the long-press work runs before the move and the release; the 5-pixel move keeps
        // the finger on the button, outside the cancel zone.
        SpeechRecognizer.setHeardText(sentence);
        main.imageView_voice.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        touch(main.imageView_voice, MotionEvent.ACTION_MOVE, 5, 5);
        touch(main.imageView_voice, MotionEvent.ACTION_UP, 5, 5);
    }

    @Test
    public void holdToTalkSwitchesLampOn() throws Exception {
        String lamp = nameLamp();
        MainActivity main = login();
        waitOnline(lamp);
        // The lamp is checked as off first, so status 1 later can only come from the voice
        // command.
        assertEquals(0, gateway.deviceState(GATEWAY, lamp).getInt("status"));
        // The reply count is taken before talking; the wait below passes only once a new reply is
        // appended.
        int before = SpeechSynthesizer.getSpokenTexts().size();
        holdToTalk(main, "打开客厅的吊灯");
        waitFor("a reply", 5000, () -> SpeechSynthesizer.getSpokenTexts().size() > before);
        assertTrue(lastSpoken(), POSITIVE.contains(lastSpoken()));
        waitFor("lamp on at the gateway", 10000, () -> gateway.deviceState(GATEWAY, lamp).getInt("status") == 1);
        // The voice button must be usable again once the exchange is over.
        assertTrue(main.imageView_voice.isEnabled());
    }

    @Test
    public void holdToTalkUnknownSentence() throws Exception {
        MainActivity main = login();
        int before = SpeechSynthesizer.getSpokenTexts().size();
        // This sentence names no known room, device or action, so the reply must come from
        // NEGATIVE.
        holdToTalk(main, "今天星期几");
        waitFor("a reply", 5000, () -> SpeechSynthesizer.getSpokenTexts().size() > before);
        assertTrue(lastSpoken(), NEGATIVE.contains(lastSpoken()));
    }

    @Test
    public void slideToCancelZoneCancels() throws Exception {
        String lamp = nameLamp();
        MainActivity main = login();
        waitOnline(lamp);
        int before = SpeechSynthesizer.getSpokenTexts().size();
        SpeechRecognizer.setHeardText("打开客厅的吊灯");
        main.imageView_voice.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        View zone = main.findViewById(R.id.cancelZoneIn);
        // Unlike holdToTalk, the finger moves into the cancel zone before release, and the zone
        // has to be shown while the finger is over it.
        slideIntoCancelZone(main.imageView_voice, zone);
        assertEquals(View.VISIBLE, zone.getVisibility());
        touch(main.imageView_voice, MotionEvent.ACTION_UP, 0, 0);
        // Three seconds of looper time are run, then the test sleeps half a second of real time
        // for background work, before checking that the zone is hidden, that nothing new was
        // spoken and that the lamp is still off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        assertEquals(View.INVISIBLE, zone.getVisibility());
        assertEquals(before, SpeechSynthesizer.getSpokenTexts().size());
        assertEquals(0, gateway.deviceState(GATEWAY, lamp).getInt("status"));
    }

    @Test
    public void tapOpensSpeakScreen() throws Exception {
        MainActivity main = login();
        // A DOWN and UP with no long press in between is a tap, which opens SpeakActivity; follow
        // waits up to 5 s for it.
        touch(main.imageView_voice, MotionEvent.ACTION_DOWN, 5, 5);
        touch(main.imageView_voice, MotionEvent.ACTION_UP, 5, 5);
        StandIns.follow(SpeakActivity.class, 5000);
    }

    private static SpeakActivity openSpeak(MainActivity main) throws Exception {
        SpeakActivity.startIntent(main);
        SpeakActivity speak = StandIns.follow(SpeakActivity.class, 5000);
        // Before any sentence the chat list holds two rows; row 0 is the welcome text, as checked
        // in speakScreenShowsConversation.
        waitFor("the greeting", 3000, () -> ((ListView) speak.findViewById(R.id.lvChatting)).getCount() == 2);
        return speak;
    }

    private static String row(ListView list, int i, int textId) {
        // Builds row i fresh from the adapter and reads the TextView with textId, so the check
        // does not depend on which rows the ListView has laid out.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString();
    }

    /** Long press on the speak button and release: the sentence is recognised; waits for it and the reply. */
    private static void say(SpeakActivity speak, String sentence) throws Exception {
        say(speak, sentence, sentence);
    }

    /** As say(speak, heard), where the screen shows the sentence as the app read it. */
    private static void say(SpeakActivity speak, String heard, String shown) throws Exception {
        ListView list = speak.findViewById(R.id.lvChatting);
        // Each exchange adds exactly two rows, the user's sentence and then the reply. The row at
        // the old count is therefore the sentence.
        int rows = list.getCount();
        SpeechRecognizer.setHeardText(heard);
        View button = speak.findViewById(R.id.btnSpeak);
        button.performLongClick();
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        // The button is disabled right after release, while recognition and the reply are pending,
        // and it is enabled again once both rows have arrived.
        assertFalse(button.isEnabled());
        waitFor("sentence and reply", 5000, () -> list.getCount() == rows + 2 && button.isEnabled());
        assertEquals(shown, row(list, rows, R.id.meTextBub));
    }

    @Test
    public void speakScreenShowsConversation() throws Exception {
        String lamp = nameLamp();
        MainActivity main = login();
        waitOnline(lamp);
        SpeakActivity speak = openSpeak(main);
        ListView list = speak.findViewById(R.id.lvChatting);
        assertEquals(main.getString(R.string.tv_speak_welcome), row(list, 0, R.id.opTextbub));

        // A tap listens until the speaker falls silent, with the sine wave running and the button disabled.
        SpeechRecognizer.setHeardText("打开吊灯");
        View button = speak.findViewById(R.id.btnSpeak);
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        SineWave wave = speak.findViewById(R.id.sine_wave);
        assertEquals(View.VISIBLE, wave.getVisibility());
        assertFalse(button.isEnabled());
        // Four rows: the two greeting rows, the user's sentence and the reply.
        waitFor("sentence and reply", 5000, () -> list.getCount() == 4);
        assertEquals("打开吊灯", row(list, 2, R.id.meTextBub));
        // The reply row must show the same text the synthesizer spoke last.
        assertEquals(lastSpoken(), row(list, 3, R.id.opTextbub));
        assertTrue(POSITIVE.contains(lastSpoken()));
        assertEquals(View.GONE, wave.getVisibility());
        assertTrue(button.isEnabled());
        waitFor("lamp on at the gateway", 10000, () -> gateway.deviceState(GATEWAY, lamp).getInt("status") == 1);
    }

    @Test
    public void speakScreenRunsRemoteAndScene() throws Exception {
        // Seeds a remote centre on the gateway with one TV IR remote in 客厅, and a scene 回家 on the
        // gateway whose single action sets the socket's status to 1.
        StandIns.cloud.addRemoteCentre(GATEWAY, "18:fe:34:a1:b2:c3", "遥控中心");
        StandIns.cloud.addIr(CENTRE, "电视", "2", "020022", "客厅");
        gateway.addRemoteCentre(CENTRE);
        String socket = gateway.findMac(GATEWAY, "插座");
        gateway.addScene(GATEWAY, "回家", 3, new JSONArray().put(new JSONObject().put("mac", socket).put("type", "socket").put("status", 1)));
        MainActivity main = login();
        // Waits until the first Wi-Fi remote device is online and the family's scenes have loaded,
        // so both sentences below can be resolved.
        waitFor("TV remote and scene", 15000, () -> !YKManager.getykManager().gizWifiDevices.isEmpty()
                && YKManager.getykManager().gizWifiDevices.get(0).getOnline()
                && !FamilyManager.getFamilyManager().getCurrentFamily().getScenes().isEmpty());
        SpeakActivity speak = openSpeak(main);

        say(speak, "打开电视");
        // The power key of TV model 020022 in the IR library.
        waitFor("TV power code sent by the centre", 10000, () -> gateway.sentCodes(CENTRE).contains("E0,E0,40,BF"));

        say(speak, "情景回家");
        // The scene's only action turns the socket on, so socket status 1 at the gateway shows
        // that the scene ran.
        waitFor("scene ran", 10000, () -> gateway.deviceState(GATEWAY, socket).getInt("status") == 1);
    }

    /** Seeds the remote-control centre with one remote in 客厅, logs in and waits until the centre is online with it. */
    private static MainActivity loginWithRemote(String name, String type, String modelid) throws Exception {
        // Seeds the same remote centre as speakScreenRunsRemoteAndScene but with only the given
        // remote. The wait requires exactly one remote model, so remoteId() picks that one.
        StandIns.cloud.addRemoteCentre(GATEWAY, "18:fe:34:a1:b2:c3", "遥控中心");
        StandIns.cloud.addIr(CENTRE, name, type, modelid, "客厅");
        gateway.addRemoteCentre(CENTRE);
        MainActivity main = login();
        waitFor("remote online", 15000, () -> !YKManager.getykManager().gizWifiDevices.isEmpty()
                && YKManager.getykManager().gizWifiDevices.get(0).getOnline()
                && YKManager.getykManager().gizWifiDevices.get(0).getYkModelList().size() == 1);
        return main;
    }

    private static String remoteId() {
        // The id of the first remote of the first remote device, as a string, which is the key the
        // DaoHelper queries take.
        return YKManager.getykManager().gizWifiDevices.get(0).getYkModelList().get(0).getId() + "";
    }

    @Test
    public void speakScreenRunsRemoteNamedWithItsRoom() throws Exception {
        MainActivity main = loginWithRemote("电视", "2", "020022");
        // Waits for the power key's codes of model 020022 to be stored locally before speaking, so
        // the command has a code to send.
        waitFor("TV codes", 10000, () -> DaoHelper.getHelper().queryNewIr(main, remoteId(), "020022", "电源") != null);
        SpeakActivity speak = openSpeak(main);
        say(speak, "打开客厅的电视");
        assertTrue(lastSpoken(), POSITIVE.contains(lastSpoken()));
        // The TV's power key is sent once.
        waitFor("TV power code sent by the centre", 10000, () -> !gateway.sentCodes(CENTRE).isEmpty());
        // After the first code arrives the test waits a further second, so a second send would
        // show up before the exact list comparison.
        Thread.sleep(1000);
        assertEquals(Arrays.asList("E0,E0,40,BF"), gateway.sentCodes(CENTRE));
    }

    @Test
    public void speakScreenSetsAirConditionerToSpokenTemperature() throws Exception {
        MainActivity main = loginWithRemote("空调", "1", "010011");
        waitFor("air conditioner codes", 10000, () -> DaoHelper.getHelper().queryNewAir(main, remoteId(), "010011", "0") != null);
        SpeakActivity speak = openSpeak(main);
        // 二十六 is read as 26 degrees, and the cooling key (index 4 of model 010011) is sent.
        say(speak, "空调制冷二十六度", "空调制冷26度");
        assertTrue(lastSpoken(), POSITIVE.contains(lastSpoken()));
        waitFor("cooling code sent by the centre", 10000,
                () -> gateway.sentCodes(CENTRE).contains("A6,8B,03,00,10,00,20,00,00,00,00,00,D1"));
    }

    private static void lamp(RoomModel room, String name) {
        // Both lamps built here get the mac 吊灯-mac, so the parser can tell them apart only by
        // their room.
        room.addDev(new DeviceModel("light_sw_1", name, name + "-mac", null, ""));
    }

    @Test
    public void parsesRoomDeviceAndAction() {
        FamilyModel family = new FamilyModel(1, "家", true);
        RoomModel living = new RoomModel(1, "客厅", 1, "");
        RoomModel bedroom = new RoomModel(2, "卧室", 0, "");
        family.getRooms().addAll(Arrays.asList(living, bedroom));
        lamp(living, "吊灯");
        lamp(bedroom, "吊灯");
        // Both rooms hold a 吊灯, and the sentence names 客厅, so exactly one operation must come
        // back: the living-room lamp with action 0 for 关闭.
        List<OperateDevice> ops = SpeechManager.getSpeechManager().handleSpeechWord("关闭客厅的吊灯", family);
        assertEquals(1, ops.size());
        assertEquals("吊灯", ops.get(0).getDevice().getName());
        assertEquals(living, ops.get(0).getDevice().getRoom());
        assertEquals(0, ops.get(0).getAction().getOprate());
    }

    @Test
    public void parsesSentenceWithNothingKnown() {
        FamilyModel family = new FamilyModel(1, "家", true);
        RoomModel living = new RoomModel(1, "客厅", 1, "");
        family.getRooms().add(living);
        lamp(living, "吊灯");
        // Neither the open/close check nor the full parse finds anything in this sentence: the
        // first gives false and the second an empty list.
        assertFalse(SpeechManager.getSpeechManager().isOpenOrClose("今天星期几"));
        assertTrue(SpeechManager.getSpeechManager().handleSpeechWord("今天星期几", family).isEmpty());
    }
}
