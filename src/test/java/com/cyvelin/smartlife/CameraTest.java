/*
 * Robolectric tests of everything done with a camera after it is added: the stored camera login,
 * live view, panorama, the management menu (rename, time, firmware, password, image reversal,
 * network, memory card, recording, move and delete) and alarms. Each test creates SimCamera
 * devices and matching cloud rows through StandIns, logs in and then waits for the app's
 * background loading before touching the screens. Results are checked on the SimCamera fields, the
 * cloud rows and the views. openManage, menu and click share one pattern: open the management
 * list, tap the camera row at position 1, press a button in the latest dialog and run the main
 * looper. setUp and tearDown reset SimCamera and StandIns around every test.
 */
package com.cyvelin.smartlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.RoomManager;
import com.cyvelin.smartlife.view.BaseCameraFragment;
import com.cyvelin.smartlife.view.activity.AlarmImageActivity;
import com.cyvelin.smartlife.view.activity.CameraManageActivity;
import com.cyvelin.smartlife.view.activity.ImageActivity;
import com.cyvelin.smartlife.view.activity.PanoActivity;
import com.cyvelin.smartlife.view.activity.PlayBackActivity;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PView;
import com.cyvelin.smartlife.view.fragment.MonitorFragment;
import com.cyvelin.smartlife.widget.WheelView;
import com.p2p.core.P2PSpecial.HttpSend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import static org.junit.Assert.assertTrue;

import com.cyvelin.smartlife.view.activity.MainActivity;
import com.p2p.core.SimCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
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
     * After login, the user's cloud row receives the camera account's user ID, sessions and verify
     * codes, and HttpSend must accept them as a valid session.
     */
    @Test
    public void cameraLoginIsSaved() throws Exception {
        StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        StandIns.waitFor("camera account saved", 5000, () -> !cloudUser().optString("session1").isEmpty());
        JSONObject user = cloudUser();
        // session1 and camera_verify2 are read as long and then cast to int, because values above
        // 2147483647 would make Integer.parseInt throw. The cast keeps the low 32 bits, so
        // "4294967295" becomes -1.
        assertTrue(HttpSend.isValidSession(user.getString("camera_userid"), (int) Long.parseLong(user.getString("session1")),
                Integer.parseInt(user.getString("session2")), Integer.parseInt(user.getString("camera_verify1")),
                (int) Long.parseLong(user.getString("camera_verify2"))));
    }

    /**
     * Camera 1001 is stored in the living room with its real password, so the monitor connects.
     * The test then goes through picture, traffic rate, video mode, lamp, screenshot, full screen,
     * talk and hang-up in one session.
     */
    @Test
    public void liveViewShowsPictureAndControls() throws Exception {
        SimCamera cam = SimCamera.add(1001, "abc123");
        // The lamp starts off, so the later wait shows that the button switched it on.
        cam.lamp = 0;
        StandIns.cloud.addCamera(StandIns.GATEWAY, 1001, "Cam1", "abc123", "客厅");
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        MonitorFragment monitor = openMonitor(main);
        View root = monitor.getView();
        StandIns.waitFor("picture", 5000, () -> BaseCameraFragment.pView.isShowingPicture());
        // The rate is compared as formatted text: 60.0kb/s in the default mode and, after
        // switching, 120.0kb/s in HD.
        StandIns.waitFor("traffic rate", 5000, () -> text(root, R.id.net_speed).equals("60.0kb/s"));
        assertEquals("Cam1", text(root, R.id.tvCurrentCamera));

        root.findViewById(R.id.video_mode_hd).performClick();
        StandIns.waitFor("hd rate", 5000, () -> text(root, R.id.net_speed).equals("120.0kb/s"));
        assertEquals(main.getString(R.string.video_mode_hd), text(root, R.id.btn_video_mode));

        main.findViewById(R.id.btnLamp).performClick();
        StandIns.waitFor("lamp on", 3000, () -> cam.lamp == 1);

        // The write permission is granted first. The screenshot is expected as exactly one file
        // under ddzd/screent on external storage, together with the screen_ok toast.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root.findViewById(R.id.btnPrtsc).performClick();
        File[] shots = new File(Environment.getExternalStorageDirectory(), "ddzd/screent").listFiles();
        assertEquals(1, shots.length);
        assertEquals(main.getString(R.string.screen_ok), ShadowToast.getTextOfLatestToast());

        // The full-screen button toggles: the first press asks for landscape and the second for
        // portrait again.
        root.findViewById(R.id.btnFullPtr).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        root.findViewById(R.id.btnFullPtr).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // Holding the talk button unmutes the player. A cancelled press, as when the touch is
        // taken away, must mute again and hide the voice state, just as a release would.
        View voice = root.findViewById(R.id.send_voice);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(MediaPlayer.getInstance().isMute());
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0)); // the press is taken away
        assertEquals(View.GONE, root.findViewById(R.id.layout_voice_state).getVisibility());
        assertTrue(MediaPlayer.getInstance().isMute());

        // Back while the monitor is showing hangs up: the picture stops and the room tab's monitor
        // view is hidden.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StandIns.waitFor("hang-up", 3000, () -> !BaseCameraFragment.pView.isShowingPicture()
                && main.getRoomsFragment().getMonitor().getVisibility() == View.GONE);
    }

    /**
     * The cloud holds other1 while the device expects abc123. Instead of the monitor, a
     * viewMonitor fragment shows camera_pass_error and a refresh button.
     */
    @Test
    public void wrongCameraPasswordIsReported() throws Exception {
        SimCamera.add(1001, "abc123");
        StandIns.cloud.addCamera(StandIns.GATEWAY, 1001, "Cam1", "other1", "客厅");
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        clickCamera(main);
        StandIns.waitFor("error view", 5000, () -> main.getFragmentManager().findFragmentByTag("viewMonitor") != null);
        View root = main.getFragmentManager().findFragmentByTag("viewMonitor").getView();
        StandIns.waitFor("password error", 3000, () -> text(root, R.id.tvContent).equals(main.getString(R.string.camera_pass_error)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnRefresh).getVisibility());
    }

    @Test
    public void panoramicCameraOpensPanoScreen() throws Exception {
        // subType 30 makes the app open PanoActivity instead of the monitor fragment.
        SimCamera.add(1002, "abc123").subType = 30;
        StandIns.cloud.addCamera(StandIns.GATEWAY, 1002, "Pano", "abc123", "客厅");
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickCamera(main);
        // The started intent is built into a controller, so the test can later run the screen's
        // lifecycle down to destroy.
        ActivityController<PanoActivity> screen = Robolectric.buildActivity(PanoActivity.class, StandIns.nextStarted(5000)).setup();
        PanoActivity pano = screen.get();
        // The video view is the first child of rl_p2pview.
        P2PView video = (P2PView) ((ViewGroup) pano.findViewById(R.id.rl_p2pview)).getChildAt(0);
        StandIns.waitFor("panorama", 5000, video::isShowingPicture);
        assertEquals("Pano", ((TextView) pano.findViewById(R.id.tvCurrentCamera)).getText().toString());
        assertTrue(((GridView) pano.findViewById(R.id.gridview_dev)).getAdapter().getCount() > 0);
        // Pausing, stopping and destroying the screen must end the picture.
        screen.pause().stop().destroy(); // leaving the screen hangs up
        assertFalse(video.isShowingPicture());
    }

    /**
     * newVersion differs from the device's version, so the firmware check offers an update. The
     * camera is row 1 of the list, below its room's title at row 0.
     */
    @Test
    public void manageRenamesSetsTimeAndUpdatesFirmware() throws Exception {
        SimCamera cam = SimCamera.add(1001, "abc123");
        cam.newVersion = "13.0.2.0";
        StandIns.cloud.addCamera(StandIns.GATEWAY, 1001, "Cam1", "abc123", "客厅");
        CameraManageActivity manage = openManage();
        ListView list = manage.findViewById(R.id.lvPullable);
        assertEquals("Cam1", text(list.getAdapter().getView(1, null, list), R.id.tvItem));

        menu(manage, list, R.id.btn_updatename);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.btn_editename)).setText("Map room");
        edit.findViewById(R.id.widget_dialog_positive).performClick();
        StandIns.waitFor("renamed", 5000, () -> "Map room".equals(StandIns.cloud.rows("cameras").getJSONObject(0).getString("name")));

        menu(manage, list, R.id.btn_update_time);
        Dialog time = ShadowDialog.getLatestDialog();
        // The device time is shown as text of 16 characters once the camera has answered, and only
        // then is the year wheel changed.
        StandIns.waitFor("device time", 3000, () -> text(time.getWindow().getDecorView(), R.id.tv_device_time).length() == 16);
        WheelView year = time.findViewById(R.id.date_year);
        year.setCurrentItem(year.getCurrentItem() + 1);
        time.findViewById(R.id.widget_dialog_positive).performClick();
        // One year ahead is about 365 days, and the check asks only for more than 300 days
        // (25,920,000,000 ms). The L suffix keeps that product out of int overflow.
        StandIns.waitFor("time set a year ahead", 3000, () -> cam.timeOffset > 300L * 86400000L);

        // The update offer is the latest dialog with update_soft as its message. Confirming it
        // must bring cam.version to newVersion and end with the down_complete toast.
        menu(manage, list, R.id.btn_update_device);
        StandIns.waitFor("update offered", 3000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_message) != null
                && manage.getString(R.string.update_soft).equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.widget_dialog_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        StandIns.waitFor("updated", 8000, () -> "13.0.2.0".equals(cam.version));
        StandIns.waitFor("done", 3000, () -> manage.getString(R.string.down_complete).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Memory-card screen: the capacity reads 7580M, the record switch turns the device's remote
     * recording on, and the recording list opens a playback screen.
     */
    @Test
    public void memoryCardRecordingsPlayBack() throws Exception {
        SimCamera.add(1001, "abc123");
        StandIns.cloud.addCamera(StandIns.GATEWAY, 1001, "Cam1", "abc123", "客厅");
        CameraManageActivity manage = openManage();
        menu(manage, manage.findViewById(R.id.lvPullable), R.id.btn_record);
        StandIns.waitFor("capacity", 3000, () -> manage.findViewById(R.id.sd_capacity) != null
                && "7580M".equals(text(manage.getWindow().getDecorView(), R.id.sd_capacity)));

        manage.findViewById(R.id.record_img).performClick();
        StandIns.waitFor("recording on", 3000, () -> SimCamera.get(1001).remoteRecord == 1);

        manage.findViewById(R.id.play_video).performClick();
        StandIns.waitFor("recording list", 3000, () -> manage.getFragmentManager().findFragmentByTag("vedio_list") != null);
        ListView records = manage.getFragmentManager().findFragmentByTag("vedio_list").getView().findViewById(R.id.lvPullable);
        // Four rows are expected: a header and three recordings, so row 1 is the first recording.
        StandIns.waitFor("recordings", 5000, () -> records.getCount() == 4); // a header and three files
        records.performItemClick(records.getAdapter().getView(1, null, records), 1, 1);
        PlayBackActivity play = StandIns.follow(PlayBackActivity.class, 3000);
        StandIns.waitFor("playing", 5000, () -> ((P2PView) play.findViewById(R.id.play_back_view)).isShowingPicture());
        // Progress above 0 shows that playback is advancing, not just that a picture appeared.
        StandIns.waitFor("progress", 5000, () -> ((SeekBar) play.findViewById(R.id.play_progress)).getProgress() > 0);
    }

    /**
     * Before the move, the list has the living room's title at 0 and the camera at 1. Afterwards
     * the living room is empty, so the bedroom's title is at 1 and the camera at 2.
     */
    @Test
    public void manageMovesAndDeletesCamera() throws Exception {
        SimCamera.add(1001, "abc123");
        StandIns.cloud.addCamera(StandIns.GATEWAY, 1001, "Cam1", "abc123", "客厅");
        CameraManageActivity manage = openManage();
        ListView list = manage.findViewById(R.id.lvPullable);
        menu(manage, list, R.id.btnMoveRoom);
        Spinner rooms = ShadowDialog.getLatestDialog().findViewById(R.id.spinnerFamily);
        rooms.setSelection(1);
        // The listener is also called directly, so the dialog gets the selection even if
        // setSelection alone fires no callback.
        rooms.getOnItemSelectedListener().onItemSelected(rooms, null, 1, 1);
        click(R.id.widget_dialog_positive);
        // The bedroom's id is read from the cloud's rooms table to check both the place row and
        // the app's room model.
        int bedroom = StandIns.row("rooms", "room_name", "卧室").getInt("id");
        StandIns.waitFor("moved", 5000, () -> StandIns.row("places", "ref", "1001").getInt("room_id") == bedroom);
        // The room model and the list rebuild separately; the list is ready once row 2 has a
        // tvItem.
        StandIns.waitFor("shown in the bedroom", 5000, () -> inRoom(bedroom) && !inRoom(StandIns.row("rooms", "room_name", "客厅").getInt("id"))
                && list.getAdapter().getView(2, null, list).findViewById(R.id.tvItem) != null); // the list rebuilt too
        assertEquals("Cam1", text(list.getAdapter().getView(2, null, list), R.id.tvItem)); // under the bedroom's title

        // Tapping the camera's row opens its menu, where delete is then pressed and confirmed.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        click(R.id.btn_delete);
        click(R.id.widget_dialog_positive);
        StandIns.waitFor("deleted", 5000, () -> StandIns.cloud.rows("cameras").length() == 0);
        // With the camera gone, only the two room titles remain, and tvEmpty is shown even though
        // those titles are still listed.
        StandIns.waitFor("gone from the list", 5000, () -> list.getAdapter().getCount() == 2); // the two rooms' titles
        assertEquals(View.VISIBLE, manage.findViewById(R.id.tvEmpty).getVisibility());
    }

    /**
     * Runs several menu actions on one camera: password change, image reversal, cancelled update
     * and the network view.
     */
    @Test
    public void manageChangesPasswordReversesImageCancelsUpdateAndShowsNetwork() throws Exception {
        SimCamera cam = SimCamera.add(1001, "abc123");
        cam.newVersion = "13.0.2.0";
        StandIns.cloud.addCamera(StandIns.GATEWAY, 1001, "Cam1", "abc123", "客厅");
        CameraManageActivity manage = openManage();
        ListView list = manage.findViewById(R.id.lvPullable);
        menu(manage, list, R.id.btn_updatepass);
        Dialog pass = ShadowDialog.getLatestDialog();
        ((EditText) pass.findViewById(R.id.edit_oldpass)).setText("abc123");
        ((EditText) pass.findViewById(R.id.edit_newpass)).setText("Kq7w9Zx2");
        ((EditText) pass.findViewById(R.id.edit_enturepass)).setText("Kq7w9Zx2");
        click(R.id.widget_dialog_positive);
        // The new password must reach both the device and the cloud row, or later logins with the
        // stored pass would fail.
        StandIns.waitFor("password changed", 5000, () -> "Kq7w9Zx2".equals(cam.password)
                && "Kq7w9Zx2".equals(StandIns.cloud.rows("cameras").getJSONObject(0).getString("pass")));

        menu(manage, list, R.id.btn_reverse);
        click(R.id.widget_dialog_positive);
        StandIns.waitFor("image reversed", 3000, () -> cam.imageReverse == 1
                && manage.getString(R.string.camera_revesal).equals(ShadowToast.getTextOfLatestToast()));

        menu(manage, list, R.id.btn_update_device);
        StandIns.waitFor("update offered", 3000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_message) != null
                && manage.getString(R.string.update_soft).equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.widget_dialog_message)));
        click(R.id.widget_dialog_positive);
        // The update is allowed to start before the cancel button is pressed.
        StandIns.idle(600);
        click(R.id.updatecancel);
        StandIns.waitFor("cancelled", 3000, () -> manage.getString(R.string.cancel_update).equals(ShadowToast.getTextOfLatestToast()));
        // After a wait longer than a full update, the version must still be the device's starting
        // 13.0.1.23.
        StandIns.idle(3000); // longer than the whole update would take
        assertEquals("13.0.1.23", cam.version);

        // The network view is the "net" fragment. It shows the Wi-Fi type and a two-entry list
        // with HomeWiFi first.
        menu(manage, list, R.id.btn_net_set);
        View net = manage.getFragmentManager().findFragmentByTag("net").getView();
        ListView wifi = net.findViewById(R.id.list_wifi);
        StandIns.waitFor("network shown", 3000, () -> manage.getString(R.string.views_net_wifi).equals(text(net, R.id.text_net_type))
                && wifi.getCount() == 2);
        assertEquals("HomeWiFi", wifi.getItemAtPosition(0));
    }

    /**
     * Before formatting, 7526M of 7580M is free, as the stored recordings take up space. After
     * formatting, the free space equals the full 7580M and the device has no recordings left.
     */
    @Test
    public void memoryCardIsFormatted() throws Exception {
        SimCamera cam = SimCamera.add(1001, "abc123");
        StandIns.cloud.addCamera(StandIns.GATEWAY, 1001, "Cam1", "abc123", "客厅");
        CameraManageActivity manage = openManage();
        menu(manage, manage.findViewById(R.id.lvPullable), R.id.btn_record);
        View root = manage.getWindow().getDecorView();
        StandIns.waitFor("remaining space", 3000, () -> manage.findViewById(R.id.sd_remainning_capacity) != null
                && "7526M".equals(text(root, R.id.sd_remainning_capacity)));
        manage.findViewById(R.id.sd_format).performClick();
        click(R.id.widget_dialog_positive);
        StandIns.waitFor("card emptied", 3000, () -> "7580M".equals(text(root, R.id.sd_remainning_capacity)));
        assertTrue(cam.recordings.isEmpty());
    }

    /**
     * The recording screen loads with the right password, then the device's password is changed.
     * The next switch press must fail with the device's refusal text, hide the progress bar and
     * leave recording off.
     */
    @Test
    public void recordingSwitchReportsWrongDevicePassword() throws Exception {
        SimCamera cam = SimCamera.add(1001, "abc123");
        StandIns.cloud.addCamera(StandIns.GATEWAY, 1001, "Cam1", "abc123", "客厅");
        CameraManageActivity manage = openManage();
        menu(manage, manage.findViewById(R.id.lvPullable), R.id.btn_record);
        StandIns.waitFor("recording state", 3000, () -> manage.findViewById(R.id.progressBar_record) != null
                && manage.findViewById(R.id.progressBar_record).getVisibility() == View.GONE);
        cam.password = "Kq7w9Zx2"; // changed on the device meanwhile
        manage.findViewById(R.id.record_img).performClick();
        StandIns.waitFor("refusal shown", 3000, () -> "设备密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, manage.findViewById(R.id.progressBar_record).getVisibility());
        assertEquals(0, cam.remoteRecord);
    }

    /**
     * Native graphics let the alarm snapshot be decoded from its file into an actual drawable.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the snapshot is decoded from its file
    public void cameraAlarmShowsSnapshotAndIsListed() throws Exception {
        SimCamera cam = SimCamera.add(1001, "abc123");
        StandIns.cloud.addCamera(StandIns.GATEWAY, 1001, "Cam1", "abc123", "客厅");
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The camera's alarm is only sent to user IDs in alarmIds, so the user's camera_userid
        // must be stored first. The camera must be armed with defence 1 for raiseAlarm to return
        // true.
        StandIns.waitFor("camera account", 5000, () -> !cloudUser().optString("session1").isEmpty());
        StandIns.waitFor("camera in the room", 10000, () -> !RoomManager.getRoomManager().getCurrentRoom().getCameras().isEmpty());
        cam.defence = 1;
        cam.alarmIds.add(cloudUser().getString("camera_userid"));
        assertTrue(cam.raiseAlarm());

        // The alarm opens ImageActivity on its own, showing the camera and room names and the
        // snapshot, with no error.
        ImageActivity image = StandIns.follow(ImageActivity.class, 5000);
        View root = image.getWindow().getDecorView();
        assertEquals("Cam1", text(root, R.id.tvCameraName));
        assertEquals("客厅", text(root, R.id.tvRoomName));
        assertEquals(View.GONE, root.findViewById(R.id.tvError).getVisibility());
        assertNotNull(((ImageView) root.findViewById(R.id.ivAlarm)).getDrawable());

        // The same alarm is then listed as the only entry on the alarm image screen.
        AlarmImageActivity alarms = Robolectric.buildActivity(AlarmImageActivity.class, new Intent(main, AlarmImageActivity.class)).setup().get();
        assertEquals(1, ((ListView) alarms.findViewById(R.id.lvPullable)).getAdapter().getCount());
    }

    /**
     * The camera must already be in the current room's model before CameraManageActivity is built,
     * or the list would open without it.
     */
    private static CameraManageActivity openManage() throws Exception {
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        StandIns.waitFor("camera in the room", 10000, () -> RoomManager.getRoomManager().getCurrentRoom() != null
                && !RoomManager.getRoomManager().getCurrentRoom().getCameras().isEmpty());
        return Robolectric.buildActivity(CameraManageActivity.class, new Intent(main, CameraManageActivity.class)).setup().get();
    }

    /** Opens the camera's menu in the management list and clicks one of its buttons. */
    private static void menu(CameraManageActivity manage, ListView list, int button) {
        // Position 1 is the first camera under the first room's title. Tapping it opens the menu
        // dialog that button is looked up in.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The main looper is run so that whatever the button posts takes effect before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button in the latest dialog and then runs the main looper.
     */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the room tab's model of that room holds the camera 1001. */
    private static boolean inRoom(int roomId) {
        // Reads the current family's model for that room, not the cloud, so it shows what the room
        // tab would display.
        for (CameraModel c : FamilyManager.getFamilyManager().getCurrentFamily().getRoom(roomId).getCameras())
            if (c.getCameraId() == 1001) return true;
        return false;
    }


    /**
     * Tapping the camera in the room opens the live view as a fragment tagged monitor.
     */
    private static MonitorFragment openMonitor(MainActivity main) throws Exception {
        clickCamera(main);
        StandIns.waitFor("monitor", 5000, () -> main.getFragmentManager().findFragmentByTag("monitor") != null);
        return (MonitorFragment) main.getFragmentManager().findFragmentByTag("monitor");
    }

    /** Waits for the camera login and the room's camera, then taps the room's camera icon. */
    private static void clickCamera(MainActivity main) throws Exception {
        StandIns.waitFor("camera account", 5000, () -> !cloudUser().optString("session1").isEmpty());
        StandIns.waitFor("camera in the room", 10000, () -> RoomManager.getRoomManager().getCurrentRoom() != null
                && !RoomManager.getRoomManager().getCurrentRoom().getCameras().isEmpty());
        // The 3000 ms bound only needs to exceed this 2000 ms delay. The wait ends once the time
        // has passed.
        long settled = System.currentTimeMillis() + 2000; // the main screen's own loading rebuilds the rooms meanwhile
        StandIns.waitFor("main screen settled", 3000, () -> System.currentTimeMillis() > settled);
        main.findViewById(R.id.ivCamera).performClick();
    }

    /**
     * Casts to TextView, so id must name a text view inside root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds the cloud user row whose phone is StandIns.PHONE, and returns null if there is none.
     */
    private static JSONObject cloudUser() throws Exception {
        JSONArray users = StandIns.cloud.rows("users");
        for (int i = 0; i < users.length(); i++) {
            if (StandIns.PHONE.equals(users.getJSONObject(i).optString("phone"))) return users.getJSONObject(i);
        }
        return null;
    }
}
