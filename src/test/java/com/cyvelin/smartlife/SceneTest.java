/*
 * Drives the app's scene, linkage and timer screens under Robolectric and checks both what the
 * screens show and what the gateway recorded. Every test starts StandIns, logs in through
 * loginToMain and moves between activities with StandIns.follow. When a picker screen returns
 * data, deliver hands its result back to the caller through ShadowActivity.receiveResult. Gateway
 * calls such as addScene, raiseAlert and fireTimersAt set up or trigger state, and waitFor polls,
 * with a timeout, for the asynchronous updates that follow. The private helpers at the end find
 * rows, dialogs, popup items, views and device models for the tests.
 */
package com.cyvelin.smartlife;

import static com.cyvelin.smartlife.StandIns.GATEWAY;
import static com.cyvelin.smartlife.StandIns.gateway;
import static com.cyvelin.smartlife.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.view.activity.AddLinkageActivity;
import com.cyvelin.smartlife.view.activity.AriariActivity;
import com.cyvelin.smartlife.view.activity.AddSceneActivity;
import com.cyvelin.smartlife.view.activity.AddTimingActivity;
import com.cyvelin.smartlife.view.activity.AlterSceneActivity;
import com.cyvelin.smartlife.view.activity.ChooseDevActivity;
import com.cyvelin.smartlife.view.activity.ChooseImageActivity;
import com.cyvelin.smartlife.view.activity.ChooseSceneActivity;
import com.cyvelin.smartlife.view.activity.LinkageActivity;
import com.cyvelin.smartlife.view.activity.LinkageDetailsActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.TimingActivity;
import com.cyvelin.smartlife.view.fragment.SceneFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Scenes, linkages and timers kept and run by the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    @Before
    public void setUp() throws Exception {
        // Every test body runs between StandIns.start here and StandIns.stop in tearDown; JUnit
        // runs @After even when the test fails.
        StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIns.stop();
    }

    @Test
    public void sceneTabRunsAndDeletesScene() throws Exception {
        // The lamp's mac is looked up by its name, so the seeded scene and the later state checks
        // use the gateway's own id.
        String lamp = gateway.findMac(GATEWAY, "客厅灯");
        // Seeds one scene on the gateway before login, with picture 3 and one entry turning the
        // lamp on (status 1), so the scene tab has something to load without going through the add
        // screen.
        gateway.addScene(GATEWAY, "回家", 3, new JSONArray().put(new JSONObject().put("mac", lamp).put("type", "switch_1").put("status", 1)));
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        SceneFragment tab = sceneTab(main);
        GridView grid = (GridView) tab.getView().findViewById(R.id.gridview_scene);
        // The grid fills asynchronously after login, so the test polls for up to 15 seconds until
        // exactly the seeded scene is listed.
        waitFor("the scene in the grid", 15000, () -> grid.getAdapter().getCount() == 1);
        assertEquals("回家", cellText(grid, 0, R.id.text_scenename));

        // Tapping the cell brings up an alert dialog, and its positive button runs the scene.
        grid.performItemClick(null, 0, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Success is checked three ways: the app's DeviceModel for the lamp reports value 1, the
        // toast equals the actuating_scene and succeed strings joined, and the gateway's state for
        // the lamp has status 1.
        waitFor("the lamp on in the room tab", 5000, () -> device(lamp).getValue() == 1);
        waitToast(main.getString(R.string.actuating_scene) + main.getString(R.string.succeed));
        assertEquals(1, gateway.deviceState(GATEWAY, lamp).getInt("status"));

        // Item 1 of the more popup, then a tap on the scene and on text_affirm, must leave both
        // the grid and the gateway's scene list empty.
        tab.getView().findViewById(R.id.image_more).performClick();
        clickMenuItem(1);
        grid.performItemClick(null, 0, 0);
        tab.getView().findViewById(R.id.text_affirm).performClick();
        waitFor("the scene gone", 10000, () -> grid.getAdapter().getCount() == 0);
        assertEquals(0, gateway.scenes(GATEWAY).length());
    }

    @Test
    public void addSceneWithPictureAndDevice() throws Exception {
        String lamp = gateway.findMac(GATEWAY, "客厅灯");
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        SceneFragment tab = sceneTab(main);
        tab.getView().findViewById(R.id.text_add).performClick();
        AddSceneActivity add = StandIns.follow(AddSceneActivity.class, 5000);
        // With an empty form the first toast is not_null. Once a name is set, saving again gives
        // add_scenedev_tip because no device has been added yet.
        add.findViewById(R.id.text_finish).performClick();
        assertEquals(add.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edit_scenename)).setText("离家");
        add.findViewById(R.id.text_finish).performClick();
        assertEquals(add.getString(R.string.add_scenedev_tip), ShadowToast.getTextOfLatestToast());

        // Picks the image at position 4 and confirms it. deliver passes the picker's result back,
        // and the gateway is later expected to hold pic 4.
        add.findViewById(R.id.linear_chooseimg).performClick();
        ChooseImageActivity image = StandIns.follow(ChooseImageActivity.class, 5000);
        ((GridView) image.findViewById(R.id.gridview_image)).performItemClick(null, 4, 4);
        image.findViewById(R.id.text_affirm).performClick();
        deliver(add, image);
        chooseDevices(add, "客厅灯");
        ListView devs = (ListView) add.findViewById(R.id.list_dev);
        assertEquals("客厅灯", cellText(devs, 0, R.id.text_devname));
        // Tapping the device row switches its action text to the open string; the gateway then
        // stores status 1 for that device.
        devs.performItemClick(null, 0, 0);
        assertEquals(add.getString(R.string.open), cellText(devs, 0, R.id.text_operate));
        add.findViewById(R.id.text_finish).performClick();

        // A successful save finishes the add screen, shows add_scene_suc and puts one cell with
        // the new name in the scene tab's grid.
        waitFor("the add screen closed", 10000, add::isFinishing);
        waitToast(main.getString(R.string.add_scene_suc));
        GridView grid = (GridView) tab.getView().findViewById(R.id.gridview_scene);
        waitFor("the new scene in the grid", 10000, () -> grid.getAdapter().getCount() == 1);
        assertEquals("离家", cellText(grid, 0, R.id.text_scenename));
        // The gateway's stored scene must carry the chosen picture and the lamp's mac with status
        // 1 as its first dev_list entry.
        JSONObject scene = gateway.scenes(GATEWAY).getJSONObject(0);
        assertEquals(4, scene.getInt("pic"));
        assertEquals(lamp, scene.getJSONArray("dev_list").getJSONObject(0).getString("mac"));
        assertEquals(1, scene.getJSONArray("dev_list").getJSONObject(0).getInt("status"));
    }

    @Test
    public void editSceneKeepsChanges() throws Exception {
        String lamp = gateway.findMac(GATEWAY, "客厅灯");
        gateway.addScene(GATEWAY, "回家", 3, new JSONArray().put(new JSONObject().put("mac", lamp).put("type", "switch_1").put("status", 1)));
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        SceneFragment tab = sceneTab(main);
        GridView grid = (GridView) tab.getView().findViewById(R.id.gridview_scene);
        waitFor("the scene in the grid", 15000, () -> grid.getAdapter().getCount() == 1);
        // After item 0 of the more popup, tapping the scene opens AlterSceneActivity instead of
        // the run dialog used in the first test.
        tab.getView().findViewById(R.id.image_more).performClick();
        clickMenuItem(0);
        grid.performItemClick(null, 0, 0);
        AlterSceneActivity alter = StandIns.follow(AlterSceneActivity.class, 5000);
        EditText name = (EditText) alter.findViewById(R.id.edit_scenename);
        // The edit screen starts from the stored scene: its name and the lamp row showing the open
        // action.
        assertEquals("回家", name.getText().toString());
        ListView devs = (ListView) alter.findViewById(R.id.list_dev);
        assertEquals(alter.getString(R.string.open), cellText(devs, 0, R.id.text_operate));

        // Renames the scene, switches to picture 7 and adds the bedroom lamp, so the list holds 2
        // rows with the existing lamp first.
        name.setText("晚安");
        alter.findViewById(R.id.linear_chooseimg).performClick();
        ChooseImageActivity image = StandIns.follow(ChooseImageActivity.class, 5000);
        ((GridView) image.findViewById(R.id.gridview_image)).performItemClick(null, 7, 7);
        image.findViewById(R.id.text_affirm).performClick();
        deliver(alter, image);
        chooseDevices(alter, "卧室灯");
        assertEquals(2, devs.getAdapter().getCount());
        // Tapping row 0 flips the living-room lamp away from open, so the gateway later stores
        // status 0 for it.
        devs.performItemClick(null, 0, 0);
        alter.findViewById(R.id.text_finish).performClick();

        waitFor("the edit screen closed", 10000, alter::isFinishing);
        // Polls the cell's text rather than the count, because the count stays at 1 while the name
        // changes.
        waitFor("the renamed scene", 10000, () -> "晚安".equals(cellText(grid, 0, R.id.text_scenename)));
        // The gateway keeps pic 7 and both devices in list order: the toggled lamp with status 0,
        // then the added bedroom lamp.
        JSONObject scene = gateway.scenes(GATEWAY).getJSONObject(0);
        assertEquals(7, scene.getInt("pic"));
        JSONArray list = scene.getJSONArray("dev_list");
        assertEquals(2, list.length());
        assertEquals(0, list.getJSONObject(0).getInt("status"));
        assertEquals(gateway.findMac(GATEWAY, "卧室灯"), list.getJSONObject(1).getString("mac"));
    }

    @Test
    public void deviceLinkageRunsOnSensorAndIsDeleted() throws Exception {
        String bedroom = gateway.findMac(GATEWAY, "卧室灯");
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        LinkageActivity linkages = openLinkages(main);
        // Menu item 0 starts a linkage whose action switches devices, as opposed to item 1 for
        // scenes.
        AddLinkageActivity add = startLinkage(linkages, 0);
        // Saving with no name must stop at the not_null toast.
        add.findViewById(R.id.text_save).performClick();
        assertEquals(add.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edit_linkagename)).setText("开门亮灯");
        // The condition is the door sensor, switched to alarm by addDoorCondition.
        addDoorCondition(add);
        // The action is the bedroom lamp, picked in ChooseDevActivity and then switched on in the
        // execute list.
        add.findViewById(R.id.layout_execute).performClick();
        ChooseDevActivity dev = StandIns.follow(ChooseDevActivity.class, 5000);
        pickRow(dev, R.id.list_dev, "卧室灯");
        dev.findViewById(R.id.text_save).performClick();
        deliver(add, dev);
        ListView execute = (ListView) add.findViewById(R.id.list_execute);
        switchRow(execute, 0);
        // The window runs from 00:00 to 23:59 and today's weekday is ticked, so the alert raised
        // shortly after falls inside it on almost any day and hour the test runs.
        add.findViewById(R.id.text_setstart).performClick();
        setPickedTime(0, 0);
        add.findViewById(R.id.text_setend).performClick();
        setPickedTime(23, 59);
        assertEquals("23:59", ((TextView) add.findViewById(R.id.text_end)).getText().toString());
        tickToday(add);
        add.findViewById(R.id.text_save).performClick();

        ListView list = (ListView) linkages.findViewById(R.id.list_linkage);
        waitFor("the linkage in the list", 10000, () -> list.getAdapter().getCount() == 1);
        assertEquals("开门亮灯", cellText(list, 0, R.id.text_timingname));
        // Raising an alert on the door sensor's mac triggers the linkage; the app's model of the
        // bedroom lamp must reach value 1 within 5 seconds.
        gateway.raiseAlert(GATEWAY, gateway.findMac(GATEWAY, "门磁"));
        waitFor("the bedroom lamp on", 5000, () -> device(bedroom).getValue() == 1);

        // Tapping the linkage shows a dialog. Its btnAddDeviceTimer view opens the details screen,
        // which must show the name and the open_1 text followed by the lamp's name.
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddDeviceTimer).performClick();
        LinkageDetailsActivity details = StandIns.follow(LinkageDetailsActivity.class, 5000);
        assertEquals("开门亮灯", ((TextView) details.findViewById(R.id.text_linkagename)).getText().toString());
        assertEquals(details.getString(R.string.open_1) + "卧室灯", ((TextView) details.findViewById(R.id.text_equipment)).getText().toString());
        // A second tap and the dialog's btnAddSceneTimer view lead to a confirm dialog. Its
        // positive button deletes the linkage, shown by a fixed toast and by empty lists in the
        // app and on the gateway.
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddSceneTimer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        waitToast("联动删除成功");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, gateway.linkages(GATEWAY).length());
    }

    @Test
    public void ariariLauncherOpensTheLinkageList() throws Exception {
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        // AriariActivity.startIntent leads to LinkageActivity; with no linkage saved its list is
        // empty.
        AriariActivity.startIntent(main);
        LinkageActivity linkages = StandIns.follow(LinkageActivity.class, 5000);
        assertEquals(0, ((ListView) linkages.findViewById(R.id.list_linkage)).getAdapter().getCount());
    }

    @Test
    public void sceneLinkageRunsScene() throws Exception {
        String socket = gateway.findMac(GATEWAY, "插座");
        // Seeds a scene that turns the socket on; this scene is what the linkage will run.
        gateway.addScene(GATEWAY, "警报", 1, new JSONArray().put(new JSONObject().put("mac", socket).put("type", "socket").put("status", 1)));
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        // The scene must be in FamilyManager's current family before the scene picker opens, so
        // the test waits for it after login.
        waitFor("the scene loaded", 15000, () -> FamilyManager.getFamilyManager().getCurrentFamily().getScenes().size() == 1);
        LinkageActivity linkages = openLinkages(main);
        AddLinkageActivity add = startLinkage(linkages, 1);
        ((EditText) add.findViewById(R.id.edit_linkagename)).setText("开门警报");
        addDoorCondition(add);
        // Validation seen here: with no time set, save gives set_time_null; once the all-day box
        // is ticked, save gives choose_scene_notnull until a scene is picked.
        add.findViewById(R.id.text_save).performClick();
        assertEquals(add.getString(R.string.set_time_null), ShadowToast.getTextOfLatestToast());
        ((CompoundButton) add.findViewById(R.id.checkbox_allday)).setChecked(true);
        add.findViewById(R.id.text_save).performClick();
        assertEquals(add.getString(R.string.choose_scene_notnull), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.layout_execute).performClick();
        ChooseSceneActivity choose = StandIns.follow(ChooseSceneActivity.class, 5000);
        pickRow(choose, R.id.list_scene, "警报");
        choose.findViewById(R.id.text_affirm).performClick();
        deliver(add, choose);
        // After deliver, the execute list's first row shows the picked scene's name.
        assertEquals("警报", cellText((ListView) add.findViewById(R.id.list_execute), 0, R.id.text_name));
        add.findViewById(R.id.text_save).performClick();

        ListView list = (ListView) linkages.findViewById(R.id.list_linkage);
        waitFor("the linkage in the list", 10000, () -> list.getAdapter().getCount() == 1);
        // The door alert runs the 警报 scene, which must turn the socket on in the app's model.
        gateway.raiseAlert(GATEWAY, gateway.findMac(GATEWAY, "门磁"));
        waitFor("the socket on", 5000, () -> device(socket).getValue() == 1);
    }

    @Test
    public void timersFireAndAreDeleted() throws Exception {
        String socket = gateway.findMac(GATEWAY, "插座");
        String lamp = gateway.findMac(GATEWAY, "客厅灯");
        gateway.addScene(GATEWAY, "起床", 2, new JSONArray().put(new JSONObject().put("mac", lamp).put("type", "switch_1").put("status", 1)));
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        waitFor("the scene loaded", 15000, () -> FamilyManager.getFamilyManager().getCurrentFamily().getScenes().size() == 1);
        // The timer list is reached through the everyday tab and its timing card.
        main.findViewById(R.id.linear_everyday).performClick();
        main.findViewById(R.id.card_timing).performClick();
        TimingActivity timing = StandIns.follow(TimingActivity.class, 5000);
        ListView list = (ListView) timing.findViewById(R.id.list_timing);

        // startTimer opens the more menu and presses the device-timer button of the dialog that
        // appears.
        AddTimingActivity add = startTimer(timing, R.id.btnAddDeviceTimer);
        add.findViewById(R.id.text_save).performClick();
        // Saving before a device is chosen must show this fixed toast.
        assertEquals("请先选择设备", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.layout_choosedev).performClick();
        ChooseDevActivity dev = StandIns.follow(ChooseDevActivity.class, 5000);
        pickRow(dev, R.id.list_dev, "插座");
        dev.findViewById(R.id.text_save).performClick();
        deliver(add, dev);
        assertEquals("插座", ((TextView) add.findViewById(R.id.text_devname)).getText().toString());
        ((CompoundButton) add.findViewById(R.id.switch_onoff)).setChecked(true);
        setTime(add, 7, 30);
        ((CompoundButton) add.findViewById(R.id.checkbox_monday)).setChecked(true);
        add.findViewById(R.id.text_save).performClick();
        waitFor("the device timer listed", 10000, () -> list.getAdapter().getCount() == 1);
        assertEquals("07:30", cellText(list, 0, R.id.text_time));
        assertEquals(timing.getString(R.string.open_1) + "插座", cellText(list, 0, R.id.text_timingname));

        // The second timer runs the 起床 scene at 08:00, with no weekday box ticked.
        add = startTimer(timing, R.id.btnAddSceneTimer);
        add.findViewById(R.id.layout_choosedev).performClick();
        ChooseSceneActivity scene = StandIns.follow(ChooseSceneActivity.class, 5000);
        pickRow(scene, R.id.list_scene, "起床");
        scene.findViewById(R.id.text_affirm).performClick();
        deliver(add, scene);
        setTime(add, 8, 0);
        add.findViewById(R.id.text_save).performClick();
        waitFor("the scene timer listed", 10000, () -> list.getAdapter().getCount() == 2);

        // fireTimersAt takes hour, minute and a Calendar weekday. 7:30 on MONDAY matches the
        // device timer, and 8:00 on TUESDAY is expected to run the scene timer and turn the lamp
        // on.
        gateway.fireTimersAt(7, 30, Calendar.MONDAY);
        waitFor("the socket on", 5000, () -> device(socket).getValue() == 1);
        gateway.fireTimersAt(8, 0, Calendar.TUESDAY);
        waitFor("the lamp on", 5000, () -> device(lamp).getValue() == 1);

        // Calls the long-click listener directly for row 0, which holds the device timer, and
        // confirms the alert. The list must drop to 1 and no gateway timer may still mention the
        // socket's mac.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the device timer deleted", 10000, () -> list.getAdapter().getCount() == 1);
        assertFalse(gateway.timers(GATEWAY).toString().contains(socket));
    }

    @Test
    public void deviceTimerKeepsSwitchWhenDeviceIsChanged() throws Exception {
        String socket = gateway.findMac(GATEWAY, "插座");
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        main.findViewById(R.id.linear_everyday).performClick();
        main.findViewById(R.id.card_timing).performClick();
        TimingActivity timing = StandIns.follow(TimingActivity.class, 5000);
        ListView list = (ListView) timing.findViewById(R.id.list_timing);

        // The switch turned on for one device stays on when another device is picked.
        AddTimingActivity add = startTimer(timing, R.id.btnAddDeviceTimer);
        // The switch is turned on while the living-room lamp is the chosen device, and only then
        // is the device changed to the socket.
        chooseTimerDevice(add, "客厅灯");
        ((CompoundButton) add.findViewById(R.id.switch_onoff)).setChecked(true);
        chooseTimerDevice(add, "插座");
        assertEquals("插座", ((TextView) add.findViewById(R.id.text_devname)).getText().toString());
        setTime(add, 7, 30);
        ((CompoundButton) add.findViewById(R.id.checkbox_monday)).setChecked(true);
        add.findViewById(R.id.text_save).performClick();
        waitFor("the device timer listed", 10000, () -> list.getAdapter().getCount() == 1);
        assertEquals(timing.getString(R.string.open_1) + "插座", cellText(list, 0, R.id.text_timingname));

        // The gateway reports the socket off before firing, so a later status 1 can only come from
        // the timer.
        assertEquals(0, gateway.deviceState(GATEWAY, socket).getInt("status"));
        gateway.fireTimersAt(7, 30, Calendar.MONDAY);
        // Polls the gateway's state rather than the app's model, so the check holds even if the
        // app never refreshes.
        waitFor("the socket on", 5000, () -> gateway.deviceState(GATEWAY, socket).getInt("status") == 1);
    }

    private static void waitToast(String text) throws Exception {
        // Polls for up to 5 seconds until the latest toast equals the text exactly. An older toast
        // with the same text that is still the latest satisfies it at once.
        waitFor("the toast " + text, 5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the device picker from a scene screen, ticks the named devices and returns. */
    private static void chooseDevices(Activity caller, String... names) throws Exception {
        // Each name is tapped in turn in the picker before text_save closes it and deliver passes
        // the selection back.
        caller.findViewById(R.id.linear_adddev).performClick();
        ChooseDevActivity dev = StandIns.follow(ChooseDevActivity.class, 5000);
        for (String name : names) {
            pickRow(dev, R.id.list_dev, name);
        }
        dev.findViewById(R.id.text_save).performClick();
        deliver(caller, dev);
    }

    private static LinkageActivity openLinkages(MainActivity main) throws Exception {
        // The linkage list is reached through the everyday tab and its linkage card.
        main.findViewById(R.id.linear_everyday).performClick();
        main.findViewById(R.id.card_linkage).performClick();
        return StandIns.follow(LinkageActivity.class, 5000);
    }

    /** The more menu's item (0 device action, 1 scenes), then the gateway dialog's confirm. */
    private static AddLinkageActivity startLinkage(LinkageActivity linkages, int item) throws Exception {
        linkages.findViewById(R.id.image_more).performClick();
        clickMenuItem(item);
        // After the menu item, a gateway dialog appears; the test waits up to 2 seconds for it and
        // accepts it with its positive view.
        waitFor("the gateway dialog", 2000, () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        return StandIns.follow(AddLinkageActivity.class, 5000);
    }

    /** The door sensor as condition, switched to "alarm". */
    private static void addDoorCondition(AddLinkageActivity add) throws Exception {
        // Picks 门磁 in the condition picker, passes the result back, then flips the switch of the
        // first condition row.
        add.findViewById(R.id.layout_term).performClick();
        ChooseDevActivity term = StandIns.follow(ChooseDevActivity.class, 5000);
        pickRow(term, R.id.list_dev, "门磁");
        term.findViewById(R.id.text_save).performClick();
        deliver(add, term);
        switchRow((ListView) add.findViewById(R.id.list_condition), 0);
    }

    private static AddTimingActivity startTimer(TimingActivity timing, int button) throws Exception {
        // button is the id of a view inside the dialog the more button opens, either
        // btnAddDeviceTimer or btnAddSceneTimer.
        timing.findViewById(R.id.image_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return StandIns.follow(AddTimingActivity.class, 5000);
    }

    private static void chooseTimerDevice(AddTimingActivity add, String name) throws Exception {
        // Opens the device picker from the timer screen, taps the named row, saves and hands the
        // result back, leaving the screen's other inputs untouched.
        add.findViewById(R.id.layout_choosedev).performClick();
        ChooseDevActivity dev = StandIns.follow(ChooseDevActivity.class, 5000);
        pickRow(dev, R.id.list_dev, name);
        dev.findViewById(R.id.text_save).performClick();
        deliver(add, dev);
    }

    private static void setTime(Activity add, int hour, int minute) {
        // Sets the timer screen's inline tpPicker directly; no dialog is involved, unlike
        // setPickedTime.
        TimePicker picker = (TimePicker) add.findViewById(R.id.tpPicker);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    /** Sets the borax12 time picker dialog just shown and confirms it. */
    private static void setPickedTime(int hour, int minute) throws Exception {
        // The dialog's TimePicker is found by a view-tree search from its decor view, since no id
        // is used for it. Waiting for the dialog to close keeps the next call from finding this
        // one still latest and showing.
        waitFor("the time picker", 2000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the picker closed", 2000, () -> !dialog.isShowing());
    }

    private static void tickToday(Activity add) {
        // Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so subtracting 1 indexes this
        // array. A Monday gives 2, index 1 and checkbox_monday.
        int[] days = {R.id.checkbox_sunday, R.id.checkbox_monday, R.id.checkbox_tuesday, R.id.checkbox_wednesday,
                R.id.checkbox_thursday, R.id.checkbox_friday, R.id.checkbox_saturday};
        ((CompoundButton) add.findViewById(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1])).setChecked(true);
    }

    /** Flips the switch in a row of a linkage condition or action list. */
    private static void switchRow(ListView list, int position) {
        // Asks the adapter for the row at position with no view to reuse and clicks that row's
        // switch_on, so the test does not depend on which rows the ListView currently has as
        // children.
        list.getAdapter().getView(position, null, list).findViewById(R.id.switch_on).performClick();
    }

    /** Taps the row of a picker list whose name text is the given one. */
    private static void pickRow(Activity picker, int listId, String name) {
        ListView list = (ListView) picker.findViewById(listId);
        // Scene lists name their rows in text_scene; every other picker list here uses
        // text_devname.
        int nameId = listId == R.id.list_scene ? R.id.text_scene : R.id.text_devname;
        // Scans rows in order and taps the first whose name matches, passing the position as both
        // position and id. If none matches, an AssertionError names the missing row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(cellText(list, i, nameId))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Hands a finished picker's result back to the screen that started it. */
    private static void deliver(Activity caller, Activity picker) {
        // The picker must already be finishing. Its own launching intent is passed as the request
        // intent so Robolectric can match the caller's pending request and call its
        // onActivityResult.
        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        shadowOf(caller).receiveResult(picker.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * Depth-first search that returns the first view of the given type, checking root before its
     * children. It returns null when the tree holds none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SceneFragment sceneTab(MainActivity main) {
        // Taps the scene tab, then returns the first SceneFragment among the support fragment
        // manager's fragments, or fails if none is attached.
        main.findViewById(R.id.linear_scene).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SceneFragment) {
                return (SceneFragment) f;
            }
        }
        throw new AssertionError("no scene tab");
    }

    private static String cellText(AdapterView<?> list, int position, int id) {
        // Builds the row at position from the adapter with no view to reuse and reads the TextView
        // with the given id as a String.
        return ((TextView) list.getAdapter().getView(position, null, (ViewGroup) list).findViewById(id)).getText().toString();
    }

    private static void clickDialog(int which) {
        // Acts on the most recent AlertDialog Robolectric saw; which is a DialogInterface button
        // constant such as BUTTON_POSITIVE.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
    }

    private static void clickMenuItem(int index) {
        // Clicks the child at index of the latest popup window's content view, so the index
        // follows the order of the menu's child views.
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.getChildAt(index).performClick();
    }

    private static DeviceModel device(String mac) {
        // Searches every gateway of the current family and returns the first device whose mac
        // matches; it fails with the mac when none does.
        for (GatewayModel g : FamilyManager.getFamilyManager().getCurrentFamily().getGateways()) {
            for (DeviceModel d : g.getDevices()) {
                if (d.getMac().equals(mac)) {
                    return d;
                }
            }
        }
        throw new AssertionError("no device " + mac);
    }
}
