/*
 * Robolectric tests drive the app's infrared remote-control screens end to end against
 * StandIns.cloud and StandIns.gateway. They then check cloud rows, codes the gateway received, the
 * local database through DaoHelper, and the in-memory models of YKManager and FamilyManager. setUp
 * starts StandIns before each test; tearDown stops it and also resets static EsptouchTask state so
 * one test cannot leak into the next. Most tests begin with loginWithCentre and then use the
 * helpers to find remotes by name, tap views inside dialogs and poll with StandIns.waitFor until
 * an effect shows or a time limit runs out.
 */
package com.cyvelin.smartlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.model.BrandModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.view.activity.AddIRActivity;
import com.cyvelin.smartlife.view.activity.AddRemoteCenterActivity;
import com.cyvelin.smartlife.view.activity.AirConditionActivity;
import com.cyvelin.smartlife.view.activity.FanActivity;
import com.cyvelin.smartlife.view.activity.IRBrandActivity;
import com.cyvelin.smartlife.view.activity.IRCustomActivity;
import com.cyvelin.smartlife.view.activity.IRFastMatchActivity;
import com.cyvelin.smartlife.view.activity.IRManageActivity;
import com.cyvelin.smartlife.view.activity.IRMatchActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.ProjectorActivity;
import com.cyvelin.smartlife.view.activity.TVActivity;
import com.cyvelin.smartlife.view.activity.TVBoxActivity;
import com.cyvelin.smartlife.view.activity.YKCenterManagerActivity;
import com.espressif.iot.esptouch.EsptouchTask;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.List;

/** Infrared remote control: centres, adding, matching and learning remotes, the remote screens. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    /**
     * UUID is CENTRE_MAC with the colons removed and upper-cased: 18:fe:34:a1:b2:c3 becomes
     * 18FE34A1B2C3. addRemoteCentre checks that provisioning this MAC stores exactly that uuid.
     */
    private static final String CENTRE_MAC = "18:fe:34:a1:b2:c3";
    private static final String UUID = "18FE34A1B2C3";
    /**
     * Set by each test when it logs in; waitCodes and the screen launches use it as their Context.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIns.stop();
        // A centre left waiting for Wi-Fi (the wrong-password case) must not join in the next test.
        Field waiting = EsptouchTask.class.getDeclaredField("WAITING");
        // getDeclaredField plus setAccessible reads the static list whatever its access modifier;
        // get(null) works because the field is static.
        waiting.setAccessible(true);
        ((List<?>) waiting.get(null)).clear();
        // Undoes the 1000 ms timeout set by addRemoteCentreEmptyOrWrongPassword.
        EsptouchTask.setTimeoutMillis(58000);
    }

    // ---- helpers ----

    /** Seeds a centre (and IR devices: name, type, modelid, in 客厅), logs in and waits until the centre is online. */
    private void loginWithCentre(String... irs) throws Exception {
        StandIns.cloud.addRemoteCentre(StandIns.GATEWAY, CENTRE_MAC, "遥控中心");
        // Arguments are read in triples of name, type and modelid; the i + 2 bound drops an
        // incomplete tail. For example, 9 arguments give i = 0, 3, 6, so three remotes are seeded,
        // while 4 arguments give only one.
        for (int i = 0; i + 2 < irs.length; i += 3) StandIns.cloud.addIr(UUID, irs[i], irs[i + 1], irs[i + 2], "客厅");
        // The gateway gets the same UUID that the cloud row was derived from, so the centre the
        // app loads can come online.
        StandIns.gateway.addRemoteCentre(UUID);
        main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        // Ready only when the first centre is online and holds as many remotes as were seeded
        // (irs.length / 3, which is 0 with no arguments). This matches the loop above, which also
        // ignores a partial triple.
        StandIns.waitFor("centre online", 10000, () -> !YKManager.getykManager().gizWifiDevices.isEmpty()
                && YKManager.getykManager().gizWifiDevices.get(0).getOnline()
                && YKManager.getykManager().gizWifiDevices.get(0).getYkModelList().size() == irs.length / 3);
    }

    /**
     * Scans only the first centre and returns the first remote whose name matches, or null. get(0)
     * throws if no centre has loaded yet.
     */
    private static YKModel remote(String name) {
        for (YKModel m : YKManager.getykManager().gizWifiDevices.get(0).getYkModelList())
            if (name.equals(m.getName())) return m;
        return null;
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as none, so a wait on dialog() ends only once a
        // new one is showing.
        return d != null && d.isShowing() ? d : null;
    }

    private static String dialogText() {
        // Null both when no dialog is showing and when the dialog has no message view, so callers
        // can poll this safely in a wait.
        TextView message = dialog() == null ? null : (TextView) dialog().findViewById(R.id.widget_dialog_message);
        return message == null ? null : message.getText().toString();
    }

    private static void click(int id) throws Exception {
        // The view may belong to a dialog that has not opened yet, so this waits up to 5 s for the
        // showing dialog to contain it.
        StandIns.waitFor("dialog view " + id, 5000, () -> dialog() != null && dialog().findViewById(id) != null);
        dialog().findViewById(id).performClick();
        // The condition is always true, so this is a single StandIns.waitFor pass after the click
        // before control returns to the test.
        StandIns.waitFor("idle", 100, () -> true);
    }

    private static void clickItem(ListView list, int position) {
        // Builds a fresh row view from the adapter and passes the position as the id too, so
        // listeners reading either argument get the same index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The user picks an entry of a spinner (its listener runs as on a tap). */
    private static void pick(Spinner spinner, int position) {
        // setSelection alone is not relied on to reach the listener, so the listener is also
        // called directly.
        spinner.setSelection(position);
        // The view argument is null, so this works only with listeners that ignore it.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    /** Waits until a remote's screen shows its centre online (a reload of the centres may pass through offline). */
    private static <T extends Activity> T online(T screen) throws Exception {
        // Compares the title's text with the widget_online string resource, so the check follows
        // whatever that resource holds.
        TextView online = screen.findViewById(R.id.widget_title_online);
        StandIns.waitFor("centre shown online", 10000, () -> screen.getString(R.string.widget_online).equals(online.getText().toString()));
        return screen;
    }

    private static String lastSent() {
        List<String> sent = StandIns.gateway.sentCodes(UUID);
        // Null when nothing has been sent to the centre yet.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private static void waitSent(String code) throws Exception {
        try {
            StandIns.waitFor("code " + code + " sent", 5000, () -> code.equals(lastSent()));
        } catch (AssertionError e) {
            // Rethrows the timeout with the last code sent and the latest toast attached, which
            // shows what the screen did instead.
            throw new AssertionError(e.getMessage() + "; last sent " + lastSent() + ", toast " + ShadowToast.getTextOfLatestToast());
        }
    }


    /** Whether the room tab's model of a room holds the remote. */
    private static boolean inRoom(int roomId, int irId) {
        // getRoom must find roomId in the current family, or the loop has nothing to iterate.
        for (YKModel m : FamilyManager.getFamilyManager().getCurrentFamily().getRoom(roomId).getYk())
            if (m.getId() == irId) return true;
        return false;
    }

    private <T extends Activity> T open(Class<T> type) throws Exception {
        // Returns the screen that StandIns.follow yields for the type, allowing it 5000 ms.
        return StandIns.follow(type, 5000);
    }

    /** Waits until the remote's codes are downloaded into the local database. */
    private void waitCodes(String name, String key) throws Exception {
        // The id is turned into text with + "" because the DAO query takes it as a string.
        // remote(name) is looked up again on each poll because the remote list can be reloaded.
        StandIns.waitFor("codes of " + name, 10000, () -> remote(name) != null
                && DaoHelper.getHelper().queryNewIr(main, remote(name).getId() + "", remote(name).getModelid(), key) != null);
    }

    // ---- add a remote-control centre ----

    private AddRemoteCenterActivity openAddCentre(String password) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The shadowed WifiManager reports this SSID and BSSID, so the screen shows HomeWiFi as
        // the current network, which the assert below checks.
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        AddRemoteCenterActivity.startIntent(main);
        AddRemoteCenterActivity add = open(AddRemoteCenterActivity.class);
        assertEquals("HomeWiFi", ((TextView) add.findViewById(R.id.now_wifi_name)).getText().toString());
        ((EditText) add.findViewById(R.id.edit_wifipwd)).setText(password);
        // Confirm starts provisioning. The screen is returned so a caller can change the password
        // and confirm again.
        add.findViewById(R.id.text_confirm).performClick();
        return add;
    }

    @Test
    public void addRemoteCentre() throws Exception {
        main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        // Registers a device that accepts only this SSID and password pair; openAddCentre sends
        // the matching password.
        EsptouchTask.addWaitingDevice(CENTRE_MAC, "HomeWiFi", "wifi-pass");
        openAddCentre("wifi-pass");
        try {
            StandIns.waitFor("configured", 20000, () -> "配置成功".equals(dialogText()));
        } catch (AssertionError e) {
            // On timeout, the failure shows the dialog text, cloud remote rows and latest toast so
            // the stage that failed is visible.
            throw new AssertionError(e.getMessage() + "; dialog " + dialogText() + ", remotes " + StandIns.cloud.rows("remotes") + ", toast " + ShadowToast.getTextOfLatestToast());
        }
        assertEquals(UUID, StandIns.cloud.rows("remotes").getJSONObject(0).getString("uuid"));
        // The local name is the last two MAC octets, a1:b2:c3 → b2c3, in lower case.
        assertEquals("b2c3", DaoHelper.getHelper().queryNewYKfromUUid(main, UUID).getName());
    }

    @Test
    public void addRemoteCentreEmptyOrWrongPassword() throws Exception {
        main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        AddRemoteCenterActivity add = openAddCentre("");
        // With an empty password only a toast appears and nothing is provisioned.
        assertEquals("请输入WiFi密码", ShadowToast.getTextOfLatestToast());
        // Lowered so the wrong-password attempt gives up after 1 s instead of waiting out the
        // longer limit.
        EsptouchTask.setTimeoutMillis(1000);
        EsptouchTask.addWaitingDevice(CENTRE_MAC, "HomeWiFi", "wifi-pass");
        ((EditText) add.findViewById(R.id.edit_wifipwd)).setText("wrong");
        add.findViewById(R.id.text_confirm).performClick();
        // "wrong" does not match "wifi-pass", so the waiting device never joins, the attempt times
        // out and the failure dialog shows.
        StandIns.waitFor("failed", 10000, () -> "连接失败，请稍后重试".equals(dialogText()));
        // After the failure the confirm button is enabled again and no remote row was created.
        assertTrue(add.findViewById(R.id.text_confirm).isEnabled());
        assertEquals(0, StandIns.cloud.rows("remotes").length());
    }

    // ---- manage centres ----

    @Test
    public void manageCentres() throws Exception {
        // The cloud offers firmware 1.1 while the centre reports 1.0, as asserted below, so the
        // update has a newer version to install.
        StandIns.cloud.setVersion("ir", "1.1");
        loginWithCentre();
        YKCenterManagerActivity.startIntent(main);
        YKCenterManagerActivity screen = open(YKCenterManagerActivity.class);
        ListView list = screen.findViewById(R.id.lvPullable);
        // Row 1 holds the seeded centre, as its firmware text shows; each later action reopens
        // that row's menu by clicking it again.
        View item = list.getAdapter().getView(1, null, list);
        assertEquals("固件版本：1.0", ((TextView) item.findViewById(R.id.tvItemInfo)).getText().toString());

        clickItem(list, 1);
        click(R.id.btn_update_fw);
        // Checked on the gateway side: the centre's firmware itself must reach 1.1, not just the
        // screen's text.
        StandIns.waitFor("firmware updated", 5000, () -> "1.1".equals(StandIns.gateway.firmware(UUID)));
        StandIns.waitFor("toast", 5000, () -> ShadowToast.showedToast("升级成功"));

        clickItem(list, 1);
        click(R.id.btn_renameIR);
        ((EditText) dialog().findViewById(R.id.btn_editeirname)).setText("客厅中心");
        click(R.id.widget_dialog_positive);
        StandIns.waitFor("renamed", 5000, () -> "客厅中心".equals(StandIns.row("remotes", "uuid", UUID).getString("name")));

        clickItem(list, 1);
        click(R.id.btn_deleteIR);
        click(R.id.widget_dialog_positive);
        StandIns.waitFor("deleted", 5000, () -> StandIns.cloud.rows("remotes").length() == 0);
        // Deleting removes both the cloud row and the centre from YKManager's in-memory list.
        assertTrue(YKManager.getykManager().gizWifiDevices.isEmpty());
    }

    // ---- add a remote ----

    private static void nameAndAdd(String name) throws Exception {
        // Fills the naming dialog and picks room entry 1. The tests that check the room find the
        // remote in 卧室, the bedroom room.
        StandIns.waitFor("naming dialog", 5000, () -> dialog() != null && dialog().findViewById(R.id.etYKName) != null);
        ((EditText) dialog().findViewById(R.id.etYKName)).setText(name);
        pick((Spinner) dialog().findViewById(R.id.spDeviceRoom), 1);
        click(R.id.widget_dialog_positive);
    }

    @Test
    public void addRemoteByTryingBrandCodes() throws Exception {
        loginWithCentre();
        AddIRActivity.startIntent(main);
        open(AddIRActivity.class).findViewById(R.id.layout_tv).performClick();
        IRBrandActivity brands = open(IRBrandActivity.class);
        ListView list = brands.findViewById(R.id.ir_brand_list);
        StandIns.waitFor("brands", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Stays -1 if no 三星 entry exists. The loop keeps the last match and skips adapter items
        // that are not BrandModel.
        int samsung = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof BrandModel && "三星".equals(((BrandModel) list.getAdapter().getItem(i)).getBn())) samsung = i;
        clickItem(list, samsung);
        IRMatchActivity match = open(IRMatchActivity.class);
        // Waits for the presenter's candidate codes, because image_next needs a loaded list to
        // send from.
        StandIns.waitFor("models and codes", 5000, () -> !match.getPresenter().brandCodeList.isEmpty());
        // image_next sends a candidate code, and the centre must receive E0,E0,40,BF before the
        // user confirms.
        match.findViewById(R.id.image_next).performClick();
        waitSent("E0,E0,40,BF");
        match.findViewById(R.id.text_confirm).performClick();
        nameAndAdd("三星电视");
        StandIns.waitFor("remote added", 5000, () -> StandIns.row("irs", "name", "三星电视") != null);
        // The stored modelid comes from the candidate that was confirmed.
        assertEquals("020022", StandIns.row("irs", "name", "三星电视").getString("modelid"));
        int bedroom = StandIns.row("rooms", "room_name", "卧室").getInt("id");
        // The places row whose ref is the new remote's id holds its room, which must be the
        // bedroom chosen in nameAndAdd.
        assertEquals(bedroom, StandIns.row("places", "ref", StandIns.row("irs", "name", "三星电视").getInt("id")).getInt("room_id"));
        StandIns.waitFor("remote shown in the bedroom", 5000, () -> remote("三星电视") != null && inRoom(bedroom, remote("三星电视").getId()));
    }

    @Test
    public void fastMatchFindsTheRemotesCode() throws Exception {
        loginWithCentre();
        AddIRActivity.startIntent(main);
        open(AddIRActivity.class).findViewById(R.id.layout_match).performClick();
        IRFastMatchActivity fast = open(IRFastMatchActivity.class);
        // The checkbox puts the centre into match mode, and only then is the key press below
        // turned into candidates.
        fast.findViewById(R.id.tv_checkbox).performClick();
        StandIns.waitFor("matching", 5000, () -> "match".equals(StandIns.gateway.remoteMode(UUID)));
        // The pressed raw code 40BF12ED reappears below as its bytes separated by commas,
        // 40,BF,12,ED, once the first candidate is tried.
        StandIns.gateway.pressRemoteKey(UUID, "40BF12ED");
        ListView list = fast.findViewById(R.id.list_dev);
        StandIns.waitFor("candidates", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.match_name)).getText().toString().startsWith("Sony"));
        clickItem(list, 0);
        waitSent("40,BF,12,ED");
        fast.findViewById(R.id.text_confirm).performClick();
        nameAndAdd("索尼电视");
        StandIns.waitFor("remote added", 5000, () -> StandIns.row("irs", "name", "索尼电视") != null);
        assertEquals("020023", StandIns.row("irs", "name", "索尼电视").getString("modelid"));
    }

    @Test
    public void customRemoteStartsALearnSession() throws Exception {
        loginWithCentre();
        AddIRActivity.startIntent(main);
        open(AddIRActivity.class).findViewById(R.id.layout_custom).performClick();
        // Opening the custom option puts the centre into learn mode before any name is given.
        StandIns.waitFor("learning", 5000, () -> "learn".equals(StandIns.gateway.remoteMode(UUID)));
        nameAndAdd("我的遥控");
        StandIns.waitFor("custom remote added", 5000, () -> StandIns.row("irs", "name", "我的遥控") != null);
        // A custom remote is stored with type "0".
        assertEquals("0", StandIns.row("irs", "name", "我的遥控").getString("type"));
        int bedroom = StandIns.row("rooms", "room_name", "卧室").getInt("id");
        StandIns.waitFor("custom remote shown in the bedroom", 5000, () -> remote("我的遥控") != null && inRoom(bedroom, remote("我的遥控").getId()));
    }

    @Test
    public void closedAddRemoteScreenLeavesTheEventBus() throws Exception {
        loginWithCentre();
        AddIRActivity.startIntent(main);
        // Uses the controller rather than only the activity so the test can drive the lifecycle to
        // destroy.
        ActivityController<AddIRActivity> add = StandIns.followScreen(AddIRActivity.class, 5000);
        assertTrue(EventBus.getDefault().isRegistered(add.get()));
        // The screen is registered while running and unregistered once destroyed.
        add.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(add.get()));
    }

    // ---- use a remote ----

    @Test
    public void airConditionerFoldsItsStateIntoOneCode() throws Exception {
        // One remote of type 1 with modelid 010011 in 客厅.
        loginWithCentre("空调", "1", "010011");
        YKModel ac = remote("空调");
        // The air-conditioner screen reads its codes through queryNewAir with key "0", so the
        // codes must be in the local database before it opens.
        StandIns.waitFor("codes", 10000, () -> DaoHelper.getHelper().queryNewAir(main, ac.getId() + "", "010011", "0") != null);
        // The key sequence comes from the loaded remote model.
        AirConditionActivity.startIntent(main, "空调", "客厅", "010011", ac.getKey_squency(), ac.getId() + "");
        AirConditionActivity air = online(open(AirConditionActivity.class));
        air.findViewById(R.id.air_open).performClick();
        waitSent("A6,8B,FF,00,10,00,20,00,00,00,00,00,D1");   // index 0: on
        air.findViewById(R.id.air_add).performClick();
        waitSent("A6,8B,06,00,10,00,20,00,00,00,00,00,D1");   // index 7: temperature up
        air.findViewById(R.id.air_close).performClick();
        waitSent("A6,8B,00,00,10,00,20,00,00,00,00,00,D1");   // index 1: off
    }

    @Test
    public void tvKeysAndLearnedKey() throws Exception {
        loginWithCentre("电视", "2", "020022");
        // Waits for the 电源 key's codes before the screen opens.
        waitCodes("电视", "电源");
        YKModel tv = remote("电视");
        TVActivity.startIntent(main, "电视", "客厅", "020022", tv.getId() + "");
        TVActivity screen = online(open(TVActivity.class));
        screen.findViewById(R.id.tv_open_rl).performClick();
        waitSent("E0,E0,40,BF");
        screen.findViewById(R.id.tv_vol_add).performClick();
        waitSent("E0,E0,41,BF");

        // The learn entry asks for confirmation first; after that, the next key tapped (音量+ here)
        // is the one to learn.
        screen.findViewById(R.id.tv_learn_ll).performClick();
        click(R.id.widget_dialog_positive);
        screen.findViewById(R.id.tv_vol_add).performClick();
        StandIns.waitFor("learning", 5000, () -> "learn".equals(StandIns.gateway.remoteMode(UUID)));
        StandIns.gateway.pressRemoteKey(UUID, "A1B2C3D4");
        // learnType 2 marks a key whose code has been captured.
        StandIns.waitFor("key learned", 5000, () -> screen.learnModels.stream().anyMatch(m -> m.getLearnType() == 2));
        // Tapping learn again ends the session and saves the code to the cloud row (learn_key) and
        // the local database.
        screen.findViewById(R.id.tv_learn_ll).performClick();
        StandIns.waitFor("learned code saved", 5000, () -> StandIns.row("irs", "name", "电视").has("learn_key")
                && DaoHelper.getHelper().queryNewIrLearn(main, tv.getId() + "", "020022", "音量+") != null);
        // 音量+ now sends the learned raw code A1B2C3D4 instead of E0,E0,41,BF.
        screen.findViewById(R.id.tv_vol_add).performClick();
        waitSent("A1B2C3D4");
    }

    @Test
    public void boxProjectorAndFanSendTheirKeys() throws Exception {
        // Three triples seed three remotes on the same centre.
        loginWithCentre("盒子", "3", "030031", "投影仪", "8", "080082", "风扇", "5", "050051");
        // Only the fan's 风速 codes are waited for before the three screens are opened in turn.
        waitCodes("风扇", "风速");
        TVBoxActivity.startIntent(main, "盒子", "客厅", "030031", remote("盒子").getId() + "");
        online(open(TVBoxActivity.class)).findViewById(R.id.tv_box_open_rl).performClick();
        waitSent("00,FF,A2,5D");
        ProjectorActivity.startIntent(main, "投影仪", "客厅", "080082", remote("投影仪").getId() + "");
        online(open(ProjectorActivity.class)).findViewById(R.id.projector_vol_add).performClick();
        waitSent("30,CF,41,BF");
        FanActivity.startIntent(main, "风扇", "客厅", "050051", remote("风扇").getId() + "");
        FanActivity fan = online(open(FanActivity.class));
        fan.findViewById(R.id.fan_speed_iv).performClick();
        waitSent("80,7F,03,FD");
        // The close key sends the power code, as the open key does.
        fan.findViewById(R.id.fan_close_rl).performClick();
        waitSent("80,7F,02,FD");
    }

    @Test
    public void customKeysAddRenameSendDelete() throws Exception {
        // A custom remote with type 0 and modelid 000000.
        loginWithCentre("自定义", "0", "000000");
        IRCustomActivity.startIntent(main, "自定义", "客厅", remote("自定义").getId() + "");
        IRCustomActivity screen = online(open(IRCustomActivity.class));
        screen.findViewById(R.id.text_getcode).performClick();
        ((EditText) dialog().findViewById(R.id.custom_key_name)).setText("开灯");
        // Kept because the learn dialog opened next becomes the latest dialog, and the learned
        // code is filled into this one.
        Dialog add = dialog();
        click(R.id.learn_btn);
        // Confirms the second dialog, which starts learning on the centre.
        click(R.id.widget_dialog_positive);
        StandIns.waitFor("learning", 5000, () -> "learn".equals(StandIns.gateway.remoteMode(UUID)));
        StandIns.gateway.pressRemoteKey(UUID, "0102A0B0");
        StandIns.waitFor("learned code shown", 5000, () -> "0102A0B0".equals(((EditText) add.findViewById(R.id.custom_key_code)).getText().toString()));
        // Clicked through the saved reference because dialog() may no longer return the add
        // dialog.
        add.findViewById(R.id.widget_dialog_positive).performClick();
        StandIns.waitFor("key added", 5000, () -> StandIns.row("learn", "name", "开灯") != null);

        ListView keys = screen.findViewById(R.id.list_custom_dev);
        StandIns.waitFor("key listed", 5000, () -> keys.getAdapter() != null && keys.getAdapter().getCount() == 1);
        // Tapping a custom key sends its stored code as is, without commas.
        clickItem(keys, 0);
        waitSent("0102A0B0");

        keys.getAdapter().getView(0, null, keys).findViewById(R.id.setting_tv).performClick();
        // Despite its id, this button opens the rename dialog, as the wait for 关灯 shows.
        click(R.id.btnAddDeviceTimer);
        ((EditText) dialog().findViewById(R.id.custom_key_name)).setText("关灯");
        click(R.id.widget_dialog_positive);
        StandIns.waitFor("key renamed", 5000, () -> StandIns.row("learn", "name", "关灯") != null);

        keys.getAdapter().getView(0, null, keys).findViewById(R.id.setting_tv).performClick();
        // This button leads to deletion, which the empty learn table confirms.
        click(R.id.btnAddSceneTimer);
        click(R.id.widget_dialog_positive);
        StandIns.waitFor("key deleted", 5000, () -> StandIns.cloud.rows("learn").length() == 0);
    }

    // ---- manage remotes ----

    @Test
    public void manageRemotesMoveRenameDelete() throws Exception {
        loginWithCentre("电视", "2", "020022");
        IRManageActivity.startIntent(main);
        IRManageActivity screen = open(IRManageActivity.class);
        ListView list = screen.findViewById(R.id.lvPullable);
        // Read before the remote is moved, renamed or deleted, because remote("电视") stops matching
        // once it is renamed.
        int irId = remote("电视").getId();

        clickItem(list, 1);
        click(R.id.btnMoveRoom);
        // Entry 1 of the spinner is the bedroom, as the waits below check.
        pick((Spinner) dialog().findViewById(R.id.spinnerFamily), 1);
        click(R.id.widget_dialog_positive);
        int bedroom = StandIns.row("rooms", "room_name", "卧室").getInt("id");
        int livingRoom = StandIns.row("rooms", "room_name", "客厅").getInt("id");
        StandIns.waitFor("moved", 5000, () -> StandIns.row("places", "ref", irId).getInt("room_id") == bedroom);
        // The move must show both in the cloud places row and in FamilyManager's room models: in
        // the bedroom and no longer in the living room.
        StandIns.waitFor("shown in the bedroom", 5000, () -> inRoom(bedroom, irId) && !inRoom(livingRoom, irId));

        clickItem(list, 1);
        click(R.id.btn_updateIR);
        ((EditText) dialog().findViewById(R.id.btn_editeirname)).setText("卧室电视");
        click(R.id.widget_dialog_positive);
        StandIns.waitFor("renamed", 5000, () -> StandIns.row("irs", "name", "卧室电视") != null);

        clickItem(list, 1);
        click(R.id.btn_deleteIR);
        click(R.id.widget_dialog_positive);
        // Deleting removes the only remote row from the cloud.
        StandIns.waitFor("deleted", 5000, () -> StandIns.cloud.rows("irs").length() == 0);
    }
}
