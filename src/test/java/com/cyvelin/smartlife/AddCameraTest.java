package com.cyvelin.smartlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.EditText;

import com.cyvelin.smartlife.model.manager.RoomManager;
import com.cyvelin.smartlife.view.activity.AddCameraActivity;
import com.cyvelin.smartlife.view.activity.CameraConnectionActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.p2p.core.SimCamera;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
    }

    @Test
    public void addByIdSetsPasswordAndShowsInRoom() throws Exception {
        SimCamera cam = SimCamera.add(2001, "123");
        CameraConnectionActivity add = openWay(R.id.layout_camera_by_id, CameraConnectionActivity.class);
        ((EditText) add.findViewById(R.id.camera_name)).setText("Hall");
        ((EditText) add.findViewById(R.id.camera_id)).setText("2001");
        add.findViewById(R.id.text_confirm).performClick();
        try { StandIns.waitFor("camera saved", 8000, () -> StandIns.cloud.rows("cameras").length() == 1); } catch (AssertionError e) {
            System.err.println("DBG rows=" + StandIns.cloud.rows("cameras") + " srv=" + com.cyvelin.smartlife.util.manager.ConstantManager.SERVER + " " + StandIns.cloud.url() + " pwd=" + cam.password + " toasts=" + org.robolectric.shadows.ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast() + " err=" + ((EditText) add.findViewById(R.id.camera_name)).getError()); throw e; }
        JSONArray cameras = StandIns.cloud.rows("cameras");
        assertEquals("Hall", cameras.getJSONObject(0).getString("name"));
        assertNotEquals("123", cam.password);
        assertEquals(cam.password, cameras.getJSONObject(0).getString("pass"));
        assertEquals("Hall", RoomManager.getRoomManager().getCurrentRoom().getCameras().get(0).getName());
        StandIns.waitFor("screen closed", 2000, add::isFinishing);
    }

    @Test
    public void addByIdRefusesEmptyFieldsAndSilentCamera() throws Exception {
        CameraConnectionActivity add = openWay(R.id.layout_camera_by_id, CameraConnectionActivity.class);
        EditText name = add.findViewById(R.id.camera_name);
        EditText id = add.findViewById(R.id.camera_id);
        name.setText(" ");
        add.findViewById(R.id.text_confirm).performClick();
        assertEquals("请为摄像头命名", String.valueOf(name.getError()));
        name.setText("Hall");
        add.findViewById(R.id.text_confirm).performClick();
        assertEquals("请输入摄像头ID", String.valueOf(id.getError()));
        id.setText("2999");
        add.findViewById(R.id.text_confirm).performClick();
        StandIns.waitFor("offline notice", 3000, () -> add.getString(R.string.camera_offline).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, StandIns.cloud.rows("cameras").length());
    }

    /** Logs in, waits for the camera account, opens AddCameraActivity and picks one way in. */
    private static <T extends android.app.Activity> T openWay(int row, Class<T> type) throws Exception {
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        int uid = StandIns.cloud.userId(StandIns.PHONE);
        StandIns.waitFor("camera account", 5000, () -> {
            JSONArray users = StandIns.cloud.rows("users");
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).getInt("id") == uid) return !users.getJSONObject(i).optString("session1").isEmpty();
            }
            return false;
        });
        AddCameraActivity ways = Robolectric.buildActivity(AddCameraActivity.class, new Intent(main, AddCameraActivity.class)).setup().get();
        ways.findViewById(row).performClick();
        return StandIns.follow(type, 3000);
    }
}
