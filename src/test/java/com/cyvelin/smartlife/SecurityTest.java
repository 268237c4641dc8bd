/*
 * Drives the security, alarm-message and alarm-picture screens reached from the mine tab, using
 * the gateway and cloud objects from StandIns and cameras registered through SimCamera. Each test
 * starts StandIns, notes the door sensor's mac, logs in and waits until FamilyManager reports that
 * sensor online. mine then taps an entry of the mine tab and follows the activity it starts.
 * Assertions compare the lists and dialogs with the cloud's rows, the gateway's device state, a
 * camera's defence value or the files in the camera download folder.
 */
package com.cyvelin.smartlife;

import static com.cyvelin.smartlife.StandIns.GATEWAY;
import static com.cyvelin.smartlife.StandIns.cloud;
import static com.cyvelin.smartlife.StandIns.follow;
import static com.cyvelin.smartlife.StandIns.gateway;
import static com.cyvelin.smartlife.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.CameraManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.view.activity.AlarmImageActivity;
import com.cyvelin.smartlife.view.activity.ImageActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.SecurityActivity;
import com.cyvelin.smartlife.view.activity.WaringDetailsActivity;
import com.cyvelin.smartlife.view.activity.WaringMessageActivity;
import com.cyvelin.smartlife.widget.PullToRefreshLayout;
import com.p2p.core.SimCamera;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Arming the family's sensors and cameras, the alarm messages, their details and the alarm pictures. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * Set by login; it stays null until a test calls login.
     */
    private MainActivity main;
    /**
     * The door sensor's mac, read from the gateway in setUp before any login.
     */
    private String door;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        door = gateway.findMac(GATEWAY, "门磁");
    }

    @After
    public void tearDown() throws Exception {
        // SimCamera.reset runs before StandIns.stop, after every test whether or not it registered
        // a camera.
        SimCamera.reset();
        StandIns.stop();
    }

    private void login() throws Exception {
        main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        // Waits up to 20 seconds until the door sensor's model exists and reports online 1, since
        // the tests act on that sensor.
        waitFor("the door sensor reported", 20000, () -> doorModel() != null && doorModel().getOnline() == 1);
    }

    private DeviceModel doorModel() {
        // Returns null instead of failing so the login wait can keep polling before the gateways
        // and devices have loaded.
        for (GatewayModel g : FamilyManager.getFamilyManager().getCurrentFamily().getGateways())
            for (DeviceModel d : g.getDevices()) if (door.equals(d.getMac())) return d;
        return null;
    }

    /** Opens an entry of the mine tab. */
    private <T extends Activity> T mine(int item, Class<T> type) throws Exception {
        main.findViewById(R.id.linear_me).performClick();
        // Polls for the entry's view after the tab click, because it may not be found straight
        // away.
        waitFor("the mine tab", 3000, () -> main.findViewById(item) != null);
        main.findViewById(item).performClick();
        return follow(type, 3000);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean armed(ListView list, int position) {
        // Reads the checked state of switch_open on a freshly built row, which reflects the
        // adapter's current data.
        return ((CompoundButton) row(list, position).findViewById(R.id.switch_open)).isChecked();
    }

    /** A finger pulling the list down (dy > 0) or up (dy < 0) and letting go. */
    private static void pull(View layout, float dy) {
        // Presses at y 400, moves in five equal steps and releases at 400 + dy. With dy -600 the
        // moves go to 280, 160, 40, -80 and -200, one millisecond apart.
        long t = SystemClock.uptimeMillis();
        float y = 400;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 5; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is returned; otherwise the result is null, so a
        // closed dialog is never clicked by mistake.
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void sensorsAndCamerasAreArmedAndDisarmed() throws Exception {
        // Camera 1001 with "123" is registered in SimCamera and on the cloud in room 客厅; the test
        // waits until CameraManager knows it.
        SimCamera cam = SimCamera.add(1001, "123");
        cloud.addCamera(GATEWAY, 1001, "门口摄像头", "123", "客厅");
        login();
        waitFor("the camera in the family", 10000, () -> CameraManager.getCameraManager().getCamera(1001) != null);
        SecurityActivity screen = mine(R.id.layout_protection, SecurityActivity.class);
        ListView list = screen.findViewById(R.id.list_security);
        // The list holds the armed door sensor and the unarmed camera, one of two armed, hence
        // 50%.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("门磁", text(row(list, 0), R.id.text_devname));
        assertEquals("门口摄像头", text(row(list, 1), R.id.text_devname));
        assertTrue(armed(list, 0));
        assertFalse(armed(list, 1));
        assertEquals("已布防  50%", text(screen.getWindow().getDecorView(), R.id.text_opened));

        // image_deployment arms the camera too: its defence becomes 1 and the header reads 100%.
        screen.findViewById(R.id.image_deployment).performClick();
        waitFor("the camera armed", 5000, () -> cam.defence == 1);
        assertTrue(armed(list, 1));
        assertEquals("已布防  100%", text(screen.getWindow().getDecorView(), R.id.text_opened));

        // Switching the sensor's row off must set linkage_mode 1 on the gateway and take the
        // header back to 50%.
        row(list, 0).findViewById(R.id.switch_open).performClick();
        waitFor("the sensor disarmed at the gateway", 10000,
                () -> gateway.deviceState(GATEWAY, door).getInt("linkage_mode") == 1);
        assertFalse(armed(list, 0));
        assertEquals("已布防  50%", text(screen.getWindow().getDecorView(), R.id.text_opened));

        // image_disarming sets the camera's defence to 0; with the sensor already off the header
        // reads 0%.
        screen.findViewById(R.id.image_disarming).performClick();
        waitFor("the camera disarmed", 5000, () -> cam.defence == 0);
        assertEquals("已布防  0%", text(screen.getWindow().getDecorView(), R.id.text_opened));

        // The gateway's report is what the list shows when the screen opens again.
        screen.findViewById(R.id.image_back).performClick();
        // The reopened screen still shows the sensor off, following the gateway's report.
        screen = mine(R.id.layout_protection, SecurityActivity.class);
        assertFalse(armed((ListView) screen.findViewById(R.id.list_security), 0));
    }

    @Test
    public void alarmMessagesAreListedRefreshedPagedAndDeleted() throws Exception {
        // Eleven alerts on the cloud fill a first page of 10 and leave one for the next page.
        for (int i = 0; i < 11; i++) cloud.addAlert(GATEWAY, door, "door");
        login();
        WaringMessageActivity screen = mine(R.id.layout_alarm, WaringMessageActivity.class);
        ListView list = screen.findViewById(R.id.lvPullable);
        waitFor("the first page", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("门磁", text(row(list, 0), R.id.text_devname));
        assertEquals(View.GONE, screen.findViewById(R.id.tvEmpty).getVisibility());

        // Tapping linear_time shows imageview_time and hides imageview_all.
        screen.findViewById(R.id.linear_time).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageview_time).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageview_all).getVisibility());

        PullToRefreshLayout refresh = screen.findViewById(R.id.layoutRefresh);
        // Pulling up loads the next page, adding the eleventh alert.
        pull(refresh, -600);
        waitFor("the next page", 5000, () -> list.getAdapter().getCount() == 11);

        // An alarm raised at the gateway reaches the cloud; pulling down shows it first.
        gateway.raiseAlert(GATEWAY, door);
        // The gateway alert must reach the cloud as a twelfth row; pulling down then reloads only
        // the first 10.
        waitFor("the alarm at the cloud", 5000, () -> cloud.rows("alerts").length() == 12);
        pull(refresh, 600);
        waitFor("the refreshed list", 5000, () -> list.getAdapter().getCount() == 10);
        // The id of the last cloud row, which the test expects to be the first list row and to be
        // deleted next.
        int newest = cloud.rows("alerts").getJSONObject(11).getInt("id");

        list.performItemClick(null, 0, 0);
        // Dialog item 1 then the positive button removes one alarm from both the cloud and the
        // list.
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("one alarm deleted", 5000, () -> cloud.rows("alerts").length() == 11 && list.getAdapter().getCount() == 9);
        // The trailing comma keeps, for example, id 12 from matching "id":120.
        assertFalse(cloud.rows("alerts").toString().contains("\"id\":" + newest + ","));

        list.performItemClick(null, 0, 0);
        // Dialog item 2 then the positive button removes every alarm, shows tvEmpty and leaves the
        // fixed success toast.
        shadowOf((AlertDialog) dialog()).clickOnItem(2);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("all alarms deleted", 5000, () -> cloud.rows("alerts").length() == 0 && list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmDetailsShowDeviceGatewayTypeAndTime() throws Exception {
        cloud.addAlert(GATEWAY, door, "door");
        login();
        WaringMessageActivity screen = mine(R.id.layout_alarm, WaringMessageActivity.class);
        ListView list = screen.findViewById(R.id.lvPullable);
        waitFor("the alarm", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Dialog item 0 opens the details, whose time must equal the list row's time.
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        WaringDetailsActivity details = follow(WaringDetailsActivity.class, 3000);
        View root = details.getWindow().getDecorView();
        assertEquals("门磁", text(root, R.id.text_devname));
        assertEquals(text(row(list, 0), R.id.text_time), text(root, R.id.text_waringtime));
        assertEquals("门磁感应", text(root, R.id.text_devtype));
        assertEquals("网关", text(root, R.id.text_withgateway));
        assertEquals("客厅", text(root, R.id.text_withroom));
        assertEquals("门磁报警", text(root, R.id.widget_title_text));
    }

    /**
     * Opens the alarm pictures from the security screen. With pictures the screen is not drawn: Robolectric
     * cannot decode a picture file for an ImageView's setImageURI.
     */
    private AlarmImageActivity alarmPictures(boolean drawn) throws Exception {
        SecurityActivity security = mine(R.id.layout_protection, SecurityActivity.class);
        security.findViewById(R.id.image_more).performClick();
        // When drawn, the started activity is followed normally. Otherwise the started intent is
        // built by hand through resume only, without being made visible.
        if (drawn) return follow(AlarmImageActivity.class, 3000);
        return Robolectric.buildActivity(AlarmImageActivity.class, StandIns.nextStarted(3000)).create().start().resume().get();
    }

    @Test
    public void alarmPicturesAreListedOpenedAndDeleted() throws Exception {
        SimCamera cam = SimCamera.add(1001, "123");
        cloud.addCamera(GATEWAY, 1001, "门口摄像头", "123", "客厅");
        login();
        waitFor("the camera in the family", 10000, () -> CameraManager.getCameraManager().getCamera(1001) != null);
        File dir = new File(CameraManager.getCameraManager().getDownloadDir());
        // The user allowed storage; the camera, armed and pushing alarms to this account, sees movement.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The camera is armed and sends alarms to the logged-in user's camera id, so raiseAlarm
        // leaves one picture in the download folder.
        cam.defence = 1;
        cam.alarmIds.add(UserManager.getUserManager().getCurrentUser(main).getCamera_userid());
        assertTrue(cam.raiseAlarm());
        waitFor("the alarm picture", 10000, () -> dir.list().length == 1);
        // Twenty pictures of earlier alarms are in the folder too.
        for (int i = 10; i < 30; i++) Files.copy(dir.listFiles()[0].toPath(), new File(dir, "202401011200" + i + ".jpg").toPath());

        AlarmImageActivity screen = alarmPictures(false);
        ListView list = screen.findViewById(R.id.lvPullable);
        // Only 20 of the 21 pictures are listed at first.
        assertEquals(20, list.getAdapter().getCount()); // the first batch

        list.performItemClick(null, 0, 0);
        // btnCheckAlarm must start ImageActivity.
        dialog().findViewById(R.id.btnCheckAlarm).performClick();
        assertEquals(ImageActivity.class.getName(), StandIns.nextStarted(3000).getComponent().getClassName());

        list.performItemClick(null, 0, 0);
        // Deleting one picture removes a list row and its file: 19 rows and 20 files remain.
        dialog().findViewById(R.id.btnDeleteAlarm).performClick();
        assertEquals(19, list.getAdapter().getCount());
        assertEquals(20, dir.list().length);

        list.performItemClick(null, 0, 0);
        // btnClearAlarm empties both the list and the folder and shows tvEmpty.
        dialog().findViewById(R.id.btnClearAlarm).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, dir.list().length);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void noAlarmPictureFolderShowsTheEmptyText() throws Exception {
        // No camera has raised an alarm, so the screen can be drawn and must show the empty text.
        login();
        AlarmImageActivity screen = alarmPictures(true);
        TextView empty = screen.findViewById(R.id.tvEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无报警图片", empty.getText().toString());
    }
}
