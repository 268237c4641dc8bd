/*
 * Drives MainActivity's room grid and the device screens it opens under Robolectric, with StandIns
 * supplying the login, the broker, StandIns.gateway and StandIns.cloud. Each test acts on the
 * screen and then checks the result twice: in the state StandIns.gateway reports for the device's
 * mac, and in what the grid or DeviceModel shows. setUp starts StandIns, logs in and waits until
 * 客厅灯 is listed, has gateway state and shows no offline mark; tearDown stops StandIns. The helpers
 * find cells by the name the adapter draws, so every lookup renders fresh cells.
 */
package com.cyvelin.smartlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyvelin.smartlife.view.activity.MainActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.SensorDM;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.view.activity.ChooseDevActivity;
import com.cyvelin.smartlife.view.activity.CurtainActivity;
import com.cyvelin.smartlife.view.activity.FreepActivity;
import com.cyvelin.smartlife.view.activity.GatewayNetworkingActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Devices of the gateway stand-in on the room tab, over the real MQTT broker. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private MainActivity main;
    /**
     * The room grid that position, item, icon, click and gangs read through its adapter; it must
     * be set in setUp before any helper runs.
     */
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        grid = main.findViewById(R.id.gridview_dev);
        // Three conditions must hold together: the light is listed, StandIns.gateway has a state
        // record for its mac, and its cell's offline mark is GONE. Every test therefore starts
        // with the light known to both sides and drawn as online.
        StandIns.waitFor("devices online with their state", 30000, () -> position("客厅灯") >= 0
                && StandIns.gateway.deviceState(StandIns.GATEWAY, mac("客厅灯")) != null
                && item(position("客厅灯")).findViewById(R.id.imageview_online).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() throws Exception {
        StandIns.stop();
    }

    private String mac(String name) throws Exception {
        // Looks the mac up by name on each call rather than fixing it in the test.
        return StandIns.gateway.findMac(StandIns.GATEWAY, name);
    }

    /** Position of the device of that name in the room grid, or -1. */
    private int position(String name) {
        ListAdapter adapter = grid.getAdapter();
        // The null check lets this be polled inside waitFor before the grid has an adapter, giving
        // -1 instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Matching on the drawn name text means a renamed or newly added device is found as
            // soon as the adapter's data changes.
            if (name.equals(((TextView) item(i).findViewById(R.id.textview_equipmentname)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** The grid cell as the adapter draws it. */
    private View item(int position) {
        // A null convert view makes getView build a new cell each time, so the result always
        // reflects the adapter's current data.
        return grid.getAdapter().getView(position, null, grid);
    }

    private int icon(String name) {
        ImageView image = item(position(name)).findViewById(R.id.imageview_equipmentimg);
        // Compares icons by the resource the drawable was made from, e.g. R.mipmap.lightoff for a
        // light that is off. The named device must be in the grid.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void click(String name) {
        int p = position(name);
        // Passes the found index as both position and id, calling the grid's item click listener
        // with a freshly built cell.
        grid.performItemClick(item(p), p, p);
    }

    @Test
    public void devicesAppearWithTheirOnlineState() throws Exception {
        // The light starts online (offline mark GONE) and off (lightoff icon), and the device
        // count text exists on the main screen.
        assertEquals(View.GONE, item(position("客厅灯")).findViewById(R.id.imageview_online).getVisibility());
        assertEquals(R.mipmap.lightoff, icon("客厅灯"));
        assertNotNull(main.findViewById(R.id.text_devnumber));
    }

    @Test
    public void switchFromGridAndOfflineGatewayRefused() throws Exception {
        click("客厅灯");
        // The toggle counts only when both sides agree: gateway status 1 and the lighton icon.
        StandIns.waitFor("light on at the gateway and on screen", 10000, () ->
                StandIns.gateway.deviceState(StandIns.GATEWAY, mac("客厅灯")).getInt("status") == 1
                        && icon("客厅灯") == R.mipmap.lighton);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // A toggle that goes through vibrates for 50 ms.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());

        StandIns.gateway.setOnline(StandIns.GATEWAY, false);
        // The app's view of the gateway is the online flag of the current family's first gateway;
        // clicking before it turns 0 would test the online path again.
        StandIns.waitFor("gateway offline", 10000, () -> com.cyvelin.smartlife.model.manager.FamilyManager.getFamilyManager()
                .getCurrentFamily().getGateways().get(0).getOnline() == 0);
        click("客厅灯");
        // The refused click vibrates for 500 ms instead of 50, and the gateway still reports
        // status 1 from the first click.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, StandIns.gateway.deviceState(StandIns.GATEWAY, mac("客厅灯")).getInt("status"));
    }

    private DeviceModel model(String name) {
        // Reads the app-side model from the first gateway of the current family; returns null if
        // no device has that name.
        for (DeviceModel d : FamilyManager.getFamilyManager().getCurrentFamily().getGateways().get(0).getDevices()) {
            if (name.equals(d.getName())) return d;
        }
        return null;
    }

    @Test
    public void curtainMovesToPosition() throws Exception {
        click("窗帘");
        // The curtain opens its own screen instead of toggling from the grid.
        CurtainActivity curtain = StandIns.follow(CurtainActivity.class, 5000);
        curtain.findViewById(R.id.layout_open).performClick();
        // The opening animation is set on the left panel as soon as open is tapped, before the
        // gateway reports position 100.
        assertNotNull(curtain.findViewById(R.id.image_left).getAnimation());
        StandIns.waitFor("curtain open at the gateway", 10000, () ->
                StandIns.gateway.deviceState(StandIns.GATEWAY, mac("窗帘")).getInt("position") == 100);

        SeekBar bar = curtain.findViewById(R.id.curtain_position);
        bar.setProgress(60);
        // setProgress does not produce a touch, so the listener's onStopTrackingTouch is called by
        // hand as at the end of a drag; the test expects the new position to be sent from there.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(View.GONE, curtain.findViewById(R.id.image_left).getVisibility());
        // Both sides must show 60: the gateway's position and the DeviceModel's curtain position.
        StandIns.waitFor("position 60 reported back", 10000, () ->
                StandIns.gateway.deviceState(StandIns.GATEWAY, mac("窗帘")).getInt("position") == 60
                        && model("窗帘").getCurtainPosition() == 60);
    }

    @Test
    public void keyPanelKeyRunsBoundDeviceAndUnboundKeyNothing() throws Exception {
        // FreepActivity is built directly with the four-key panel's mac as its mac extra.
        Intent open = new Intent(main, FreepActivity.class).putExtra("mac", mac("四键开关"));
        FreepActivity freep = Robolectric.buildActivity(FreepActivity.class, open).setup().get();
        int[] keys = {R.id.layout_key1, R.id.layout_key2, R.id.layout_key3, R.id.layout_key4};
        String[] devices = {null, "客厅灯", "插座", "卧室灯"}; // key 1 stays unbound
        // k starts at 1, so keys[0] never gets a device. For each other key the loop taps it,
        // picks the dialog's first entry, builds the ChooseDevActivity from the recorded intent,
        // selects the device by name, saves and returns the chooser's result to FreepActivity by
        // hand.
        for (int k = 1; k < 4; k++) {
            freep.findViewById(keys[k]).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // Robolectric only records the started activity, so the chooser is built from that
            // intent and its result handed back through receiveResult.
            Intent chooserIntent = shadowOf(freep).getNextStartedActivityForResult().intent;
            ChooseDevActivity chooser = Robolectric.buildActivity(ChooseDevActivity.class, chooserIntent).setup().get();
            ListView list = chooser.findViewById(R.id.list_dev);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (devices[k].equals(((DeviceModel) list.getAdapter().getItem(i)).getName())) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
            chooser.findViewById(R.id.text_save).performClick();
            shadowOf(freep).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        }
        // Key 2 (index 1) now shows the device chosen for it.
        assertEquals("客厅灯", ((TextView) freep.findViewById(R.id.text_devname2)).getText().toString());
        freep.findViewById(R.id.text_confirm).performClick();
        // The binding counts as saved once confirm makes FreepActivity finish.
        StandIns.waitFor("keys saved at the panel", 10000, freep::isFinishing);

        // pressKey returns false for unbound key 1 and true for key 2, whose press must then
        // switch 客厅灯 on in the grid.
        assertFalse(StandIns.gateway.pressKey(StandIns.GATEWAY, mac("四键开关"), 1));
        assertTrue(StandIns.gateway.pressKey(StandIns.GATEWAY, mac("四键开关"), 2));
        StandIns.waitFor("key 2 switched the light on screen", 10000, () -> icon("客厅灯") == R.mipmap.lighton);
    }

    /** Grid cells of the device with that mac: one per gang. */
    private int gangs(String mac) {
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object o = grid.getAdapter().getItem(i);
            // Items that are not DeviceModel instances are skipped.
            if (o instanceof DeviceModel && mac.equals(((DeviceModel) o).getMac())) n++;
        }
        return n;
    }

    @Test
    public void twoGangSwitchWithBlankSecondGangKeepsTheDevicesAfterIt() throws Exception {
        GatewayNetworkingActivity.startIntent(main);
        // The switch and socket are announced only after networking has been opened on
        // GatewayNetworkingActivity.
        StandIns.follow(GatewayNetworkingActivity.class, 3000).findViewById(R.id.text_opennetworking).performClick();
        String[] sw = new String[1];
        // The name ends in a comma, so the second gang's name is blank. The lambda keeps calling
        // announceNewDevice until it returns a mac, stored in a one-element array because a lambda
        // cannot assign a local.
        StandIns.waitFor("the switch joined", 5000, () -> (sw[0] = StandIns.gateway.announceNewDevice(StandIns.GATEWAY, "客厅开关,", "switch_2")) != null);
        StandIns.gateway.announceNewDevice(StandIns.GATEWAY, "新插座", "socket");
        // Two cells with the switch's mac, plus 新插座 and 客厅灯 still found, show the blank gang did
        // not drop the devices listed after it.
        StandIns.waitFor("the switch's two gangs and the socket after it in the room grid", 15000, () ->
                gangs(sw[0]) == 2 && position("客厅开关") >= 0 && position("新插座") >= 0 && position("客厅灯") >= 0);
    }

    @Test
    public void sensorAlertSoundsAndVibrates() throws Exception {
        SensorDM door = (SensorDM) model("门磁");
        // The door sensor starts in linkage mode 0.
        assertEquals(0, door.getLinkageModel());
        StandIns.gateway.raiseAlert(StandIns.GATEWAY, mac("门磁"));
        // The wait covers the warning mark on the sensor's cell and MainActivity's unread dot
        // image_circle.
        StandIns.waitFor("alert mark, vibration, record and unread dot", 10000, () ->
                item(position("门磁")).findViewById(R.id.warn_iv).getVisibility() == View.VISIBLE
                        && main.image_circle.getVisibility() == View.VISIBLE);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Alerts vibrate with a pattern, not a single duration, and write one row to the cloud's
        // alerts.
        assertNotNull(shadowOf(vibrator).getPattern());
        assertEquals(1, StandIns.cloud.rows("alerts").length());

        // Mode 1 is sent straight through MqttManager; the wait requires both the gateway's
        // linkage_mode and this same SensorDM object to read 1.
        MqttManager.getMqttManager().setAlertDevParameter(door, 1);
        StandIns.waitFor("sensor disarmed at the gateway and in the app", 10000, () ->
                StandIns.gateway.deviceState(StandIns.GATEWAY, mac("门磁")).getInt("linkage_mode") == 1
                        && door.getLinkageModel() == 1);
    }

    @Test
    public void lockOpensOnlyWithItsPassword() throws Exception {
        click("门锁");
        // Tapping the lock opens a password dialog instead of switching it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        EditText pwd = dialog.findViewById(R.id.edit_family);
        pwd.setText("000000");
        dialog.findViewById(R.id.button_affirm).performClick();
        // A refused password is seen as the field being cleared, while the dialog stays open and
        // the lock's status stays 0.
        StandIns.waitFor("wrong password refused", 10000, () -> pwd.getText().length() == 0);
        assertTrue(dialog.isShowing());
        assertEquals(0, StandIns.gateway.deviceState(StandIns.GATEWAY, mac("门锁")).getInt("status"));

        // The correct password is read from StandIns.cloud for the lock's mac.
        pwd.setText(StandIns.cloud.lockPass(mac("门锁")));
        dialog.findViewById(R.id.button_affirm).performClick();
        StandIns.waitFor("lock opened at the gateway", 10000, () ->
                StandIns.gateway.deviceState(StandIns.GATEWAY, mac("门锁")).getInt("status") == 1);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reconnectsWhenTheBrokerComesBack() throws Exception {
        StandIns.stopBroker();
        // Stopping the broker must make the app show the reconnecting toast.
        StandIns.waitFor("reconnecting shown", 15000, () ->
                main.getString(R.string.reconnecting).equals(ShadowToast.getTextOfLatestToast()));

        StandIns.restartBroker();

        // After restarting the broker, a CONNECTIVITY_ACTION broadcast is sent through main before
        // polling MainScreenTest.mqttConnected.
        main.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.waitFor("app connected again", 20000, MainScreenTest::mqttConnected);
        // Each poll clicks 卧室灯 until the gateway reports status 1, then also requires its icon to
        // be lighton, so clicks made before the connection was usable are simply repeated.
        StandIns.waitFor("switching works again", 30000, () -> {
            if (StandIns.gateway.deviceState(StandIns.GATEWAY, mac("卧室灯")).getInt("status") == 1) {
                return icon("卧室灯") == R.mipmap.lighton;
            }
            click("卧室灯");
            return false;
        });
    }

    @Test
    public void malformedOrForeignGatewayMessagesAreIgnored() throws Exception {
        // A separate client on the same broker publishes on the topic the test expects the app to
        // read for GATEWAY.
        MqttClient foreign = new MqttClient(StandIns.brokerUrl, "foreign", new MemoryPersistence());
        foreign.connect();
        String topic = "2018/" + StandIns.GATEWAY + "/toapp";
        // Three messages in order: text that is not JSON, a cmd 2002 report for 客厅灯 carrying
        // another uuid, and a valid report for 卧室灯. Once the last one shows on screen, 客厅灯 must
        // still be off.
        foreign.publish(topic, "not json".getBytes(), 1, false);
        foreign.publish(topic, ("{\"cmd\":2002,\"uuid\":\"GW9999\",\"mac\":\"" + mac("客厅灯")
                + "\",\"type\":\"switch_1\",\"status\":1}").getBytes(), 1, false);
        foreign.publish(topic, ("{\"cmd\":2002,\"uuid\":\"" + StandIns.GATEWAY + "\",\"mac\":\"" + mac("卧室灯")
                + "\",\"type\":\"switch_1\",\"status\":1}").getBytes(), 1, false);
        StandIns.waitFor("own gateway's report applied", 10000, () -> icon("卧室灯") == R.mipmap.lighton);
        assertEquals(R.mipmap.lightoff, icon("客厅灯"));
        foreign.disconnect();
        foreign.close();
    }
}
