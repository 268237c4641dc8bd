/*
 * Robolectric tests that walk through the three ways of adding a camera: by typing its ID, through
 * the camera's own hotspot, and by sound wave. Each test prepares SimCamera devices and the
 * StandIns cloud, logs in through openWay, steps through the add screens and checks the result in
 * the cloud's "cameras" rows and, where shown, in the current room's camera list. atHome and
 * joinWifi set what the shadowed WifiManager reports, so each screen sees the phone on a chosen
 * network. setUp starts StandIns before every test, and tearDown clears SimCamera and StandIns
 * after it, so no test sees another's devices or rows.
 */
package com.cyvelin.smartlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.EditText;

import com.cyvelin.smartlife.model.manager.RoomManager;
import com.cyvelin.smartlife.view.activity.AddCameraActivity;
import com.cyvelin.smartlife.view.activity.CameraAPHotFourActivity;
import com.cyvelin.smartlife.view.activity.CameraAPHotOneActivity;
import com.cyvelin.smartlife.view.activity.CameraAPHotThreeActivity;
import com.cyvelin.smartlife.view.activity.CameraAPHotTowActivity;
import com.cyvelin.smartlife.view.activity.CameraWaveOneActivity;
import com.cyvelin.smartlife.view.activity.CameraWaveThreeActivity;
import com.cyvelin.smartlife.view.activity.CameraWaveTwoActivity;
import com.cyvelin.smartlife.view.activity.CameraConnectionActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.p2p.core.SimCamera;
import com.p2p.core.utils.UDPApHander;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        SimCamera.reset();
        StandIns.stop();
        StandIns.resetApp();
    }

    /**
     * Camera 2001 starts with the password 123. Adding it must give the device a new password and
     * store that new one, not 123, in the cloud row.
     */
    @Test
    public void addByIdSetsPasswordAndShowsInRoom() throws Exception {
        SimCamera cam = SimCamera.add(2001, "123");
        CameraConnectionActivity add = openWay(R.id.layout_camera_by_id, CameraConnectionActivity.class);
        ((EditText) add.findViewById(R.id.camera_name)).setText("Hall");
        ((EditText) add.findViewById(R.id.camera_id)).setText("2001");
        add.findViewById(R.id.text_confirm).performClick();
        // The cloud row and the room's camera list are filled separately, so the wait covers both
        // before anything is asserted.
        StandIns.waitFor("camera saved", 8000, () -> StandIns.cloud.rows("cameras").length() == 1
                && !RoomManager.getRoomManager().getCurrentRoom().getCameras().isEmpty());
        JSONArray cameras = StandIns.cloud.rows("cameras");
        assertEquals("Hall", cameras.getJSONObject(0).getString("name"));
        // Fails if the add flow kept the factory password on the device; the next line then ties
        // the stored pass to whatever the device now holds.
        assertNotEquals("123", cam.password);
        assertEquals(cam.password, cameras.getJSONObject(0).getString("pass"));
        assertEquals("Hall", RoomManager.getRoomManager().getCurrentRoom().getCameras().get(0).getName());
        // Saving also closes the add screen, though perhaps shortly after the row appears, hence a
        // wait rather than a plain assert.
        StandIns.waitFor("screen closed", 2000, add::isFinishing);
    }

    /**
     * The fields are checked in order: the name first, then the ID, then whether the camera
     * answers. Each click here stops at the first failing check.
     */
    @Test
    public void addByIdRefusesEmptyFieldsAndSilentCamera() throws Exception {
        CameraConnectionActivity add = openWay(R.id.layout_camera_by_id, CameraConnectionActivity.class);
        EditText name = add.findViewById(R.id.camera_name);
        EditText id = add.findViewById(R.id.camera_id);
        // A single space is refused like an empty name, so whitespace alone does not count as a
        // name.
        name.setText(" ");
        add.findViewById(R.id.text_confirm).performClick();
        assertEquals("请为摄像头命名", String.valueOf(name.getError()));
        name.setText("Hall");
        add.findViewById(R.id.text_confirm).performClick();
        assertEquals("请输入摄像头ID", String.valueOf(id.getError()));
        // No SimCamera exists for 2999, so nothing answers. The result is the offline toast and no
        // cloud row.
        id.setText("2999");
        add.findViewById(R.id.text_confirm).performClick();
        StandIns.waitFor("offline notice", 3000, () -> add.getString(R.string.camera_offline).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, StandIns.cloud.rows("cameras").length());
    }

    /**
     * The hotspot flow sends its setup over UDP, so UDPApHander is pointed at the SimCamera AP
     * service on the local host. startApService(0) returns the port that service listens on.
     */
    @Test
    public void addThroughHotspot() throws Exception {
        SimCamera cam = SimCamera.pairing(3001, "123");
        UDPApHander.host = "127.0.0.1";
        UDPApHander.port = SimCamera.startApService(0);
        UDPApHander.listenPort = 0;
        atHome();
        hotspotStepsOneAndTwo();
        // Step three is only captured as an intent here. The phone can then join the camera's
        // hotspot before the screen is built, which matters because the screen reads the current
        // Wi-Fi when it starts.
        Intent three = StandIns.nextStarted(3000);
        joinWifi("GW_AP_3001"); // the user joins the camera's hotspot in the Wi-Fi settings
        CameraAPHotThreeActivity step3 = Robolectric.buildActivity(CameraAPHotThreeActivity.class, three).setup().get();
        step3.findViewById(R.id.text_confirm).performClick();
        CameraAPHotFourActivity four = StandIns.follow(CameraAPHotFourActivity.class, 3000);
        // The camera only comes online once it has received the home network's name and password
        // chosen in step two.
        StandIns.waitFor("camera on the home Wi-Fi", 5000, () -> cam.online);
        assertEquals("HomeWiFi", cam.wifiSsid);
        assertEquals("12345678", cam.wifiPassword);
        four.findViewById(R.id.text_confirm).performClick();
        StandIns.waitFor("camera saved", 5000, () -> StandIns.cloud.rows("cameras").length() == 1);
        assertEquals("Porch", StandIns.cloud.rows("cameras").getJSONObject(0).getString("name"));
        assertEquals(cam.password, StandIns.cloud.rows("cameras").getJSONObject(0).getString("pass"));
    }

    /**
     * The same path as addThroughHotspot, but the phone never leaves HomeWiFi. Step four must
     * refuse with its error toast and save nothing.
     */
    @Test
    public void hotspotConfirmWithoutJoiningTheCameraShowsErrorAndAddsNothing() throws Exception {
        atHome();
        hotspotStepsOneAndTwo();
        CameraAPHotThreeActivity three = StandIns.follow(CameraAPHotThreeActivity.class, 3000);
        three.findViewById(R.id.text_confirm).performClick(); // 设置WIFI opens the Wi-Fi picker
        // The Wi-Fi picker's launch is taken here, so the next follow waits for step four rather
        // than the picker.
        StandIns.nextStarted(3000);
        three.findViewById(R.id.text_confirm).performClick(); // 下一步 while the phone stays on HomeWiFi
        CameraAPHotFourActivity four = StandIns.follow(CameraAPHotFourActivity.class, 3000);
        four.findViewById(R.id.text_confirm).performClick();
        assertEquals(four.getString(R.string.connect_camera_hot_wifi_err), ShadowToast.getTextOfLatestToast());
        // Gives any late save time to land before asserting that the cloud still has no camera.
        StandIns.idle(1000);
        assertEquals(0, StandIns.cloud.rows("cameras").length());
    }

    /** Hotspot steps one and two: the camera is named Porch and is to join the first network, password 12345678. */
    private static void hotspotStepsOneAndTwo() throws Exception {
        CameraAPHotOneActivity one = openWay(R.id.layout_camera_ap, CameraAPHotOneActivity.class);
        one.findViewById(R.id.text_confirm).performClick();
        CameraAPHotTowActivity two = StandIns.follow(CameraAPHotTowActivity.class, 3000);
        ((EditText) two.findViewById(R.id.camera_name)).setText("Porch");
        two.findViewById(R.id.camera_wifi_name).performClick();
        // The network picker is the latest dialog. With atHome's scan results its first row is
        // HomeWiFi.
        ListView networks = ShadowDialog.getLatestDialog().findViewById(R.id.wifi_list);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);
        ((EditText) two.findViewById(R.id.camera_wifi_pwd)).setText("12345678");
        two.findViewById(R.id.text_confirm).performClick();
    }

    /**
     * SimCamera 4001 waits for pairing. The wave flow only asks for the Wi-Fi password, and the
     * camera's name is entered in a dialog that appears after the camera comes online, prefilled
     * with its ID.
     */
    @Test
    public void addBySoundWave() throws Exception {
        SimCamera cam = SimCamera.pairing(4001, "123");
        atHome();
        CameraWaveOneActivity one = openWay(R.id.layout_camera_wave, CameraWaveOneActivity.class);
        ((EditText) one.findViewById(R.id.edit_wifipwd)).setText("12345678");
        one.findViewById(R.id.text_confirm).performClick();
        CameraWaveTwoActivity two = StandIns.follow(CameraWaveTwoActivity.class, 3000);
        two.findViewById(R.id.text_confirm).performClick();
        CameraWaveThreeActivity three = StandIns.follow(CameraWaveThreeActivity.class, 3000);
        StandIns.waitFor("camera heard the wave", 8000, () -> cam.online && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etCameraName) != null);
        assertEquals("HomeWiFi", cam.wifiSsid);
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("4001", ((EditText) add.findViewById(R.id.etCameraId)).getText().toString());
        ((EditText) add.findViewById(R.id.etCameraName)).setText("Garden");
        add.findViewById(R.id.widget_dialog_positive).performClick();
        StandIns.waitFor("camera saved", 10000, () -> StandIns.cloud.rows("cameras").length() == 1
                && !RoomManager.getRoomManager().getCurrentRoom().getCameras().isEmpty());
        assertEquals(cam.password, StandIns.cloud.rows("cameras").getJSONObject(0).getString("pass"));
        assertEquals("Garden", RoomManager.getRoomManager().getCurrentRoom().getCameras().get(0).getName());
        three.finish();
    }

    /**
     * The shadow of the application's WifiManager. atHome and joinWifi change what it reports.
     */
    private static ShadowWifiManager wifi() {
        return shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
    }

    /** The phone sees and is on the home network HomeWiFi. */
    private static void atHome() {
        // One WPA2 network at -40 dBm on 2412 MHz, the only entry any Wi-Fi list on these screens
        // can show.
        wifi().setScanResults(Collections.singletonList(ShadowScanResult.newInstance("HomeWiFi", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
        joinWifi("HomeWiFi");
    }

    private static void joinWifi(String ssid) {
        // A fresh WifiInfo with its SSID set becomes the connection the app reads, which is how
        // the phone joins a network here.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        wifi().setConnectionInfo(info);
    }

    /** Logs in, waits for the camera account, opens AddCameraActivity and picks one way in. */
    private static <T extends android.app.Activity> T openWay(int row, Class<T> type) throws Exception {
        // Logging in starts the camera-account login in the background. The add screens need it,
        // so openWay waits until the user's cloud row has a non-empty session1.
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        int uid = StandIns.cloud.userId(StandIns.PHONE);
        StandIns.waitFor("camera account", 5000, () -> {
            JSONArray users = StandIns.cloud.rows("users");
            for (int i = 0; i < users.length(); i++) {
                // Rows are matched on id. While no row has that id, or its session1 is still
                // empty, the wait keeps going.
                if (users.getJSONObject(i).getInt("id") == uid) return !users.getJSONObject(i).optString("session1").isEmpty();
            }
            return false;
        });
        // AddCameraActivity is built directly with an intent from the main screen. row is the
        // layout that picks one way in, and the screen it starts is returned as type.
        AddCameraActivity ways = Robolectric.buildActivity(AddCameraActivity.class, new Intent(main, AddCameraActivity.class)).setup().get();
        ways.findViewById(row).performClick();
        return StandIns.follow(type, 3000);
    }
}
