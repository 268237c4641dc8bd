/*
 * Drives the app's main screen through Robolectric, with StandIns started before each test and
 * stopped after it. Most tests log in with loginAndWaitForDevices and then click MainActivity's
 * views: the tabs, the top-right popup menu, the family drawer and the Back key. Results are read
 * from view state, the resource ids behind drawables, Robolectric's record of started activities,
 * shown dialogs and toasts, and the rows the cloud keeps. The helpers at the end find a shown
 * dialog by a child view id, read the MQTT client's connection state through reflection, and read
 * an HTTP response body.
 */
package com.cyvelin.smartlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvelin.smartlife.adapter.DevAdapter;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.view.MyApplication;
import com.cyvelin.smartlife.view.activity.EquipmentManageActivity;
import com.cyvelin.smartlife.view.activity.LoginActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.ManageAllActivity;
import com.cyvelin.smartlife.view.activity.ScanGatewayActivity;
import com.cyvelin.smartlife.view.activity.SettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The main screen after login: tabs, room pager, family drawer, unread dot, me tab, leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIns.stop();
    }

    /**
     * The room grid on the room page. Its adapter is null until devices load, which is why callers
     * check it for null before calling getCount.
     */
    private static GridView grid(MainActivity main) {
        return main.findViewById(R.id.gridview_dev);
    }

    /**
     * Logs in with the default account and blocks until the grid has an adapter holding at least
     * one device, failing after 20000 ms. Tests that start here can then touch rooms and menus
     * without racing the first load.
     */
    private static MainActivity loginAndWaitForDevices() throws Exception {
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        StandIns.waitFor("room grid shows devices", 20000, () ->
                grid(main).getAdapter() != null && grid(main).getAdapter().getCount() > 0);
        return main;
    }

    /**
     * Gives the resource id the shown drawable was loaded from, so a tab icon can be compared with
     * an R.mipmap id. The ImageView must already hold a drawable.
     */
    private static int icon(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenOpensAfterLogin() throws Exception {
        MainActivity main = loginAndWaitForDevices();
        // mAppStatu is 1 once the login has gone through.
        assertEquals(1, MyApplication.app.mAppStatu);
        // Waits for the gateway MQTT client, as read by mqttConnected, before the tab checks
        // begin.
        StandIns.waitFor("MQTT connected", 10000, MainScreenTest::mqttConnected);

        // The scene tab selects pager page 1, shows the on icon for scene and the off icon for
        // room. The me tab then selects page 3 and turns scene back to its off icon.
        main.findViewById(R.id.linear_scene).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager_main)).getCurrentItem());
        assertEquals(R.mipmap.scene_tbon, icon(main.imageView_scene));
        assertEquals(R.mipmap.room_tb, icon(main.imageView_room));
        main.findViewById(R.id.linear_me).performClick();
        assertEquals(3, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager_main)).getCurrentItem());
        assertEquals(R.mipmap.scene_tb, icon(main.imageView_scene));
        assertEquals(R.mipmap.me_tbon, icon(main.imageView_me));
    }

    @Test
    public void devicesSavedAtTheSamePositionAreBothListed() throws Exception {
        // Two lamps saved at the same grid position 0, with empty IR and Wi-Fi lists, so only the
        // lamps can make up the count.
        DevAdapter adapter = new DevAdapter(RuntimeEnvironment.getApplication());
        ArrayList<DeviceModel> lamps = new ArrayList<>();
        for (String name : new String[]{"客厅灯", "卧室灯"}) {
            DeviceModel lamp = new DeviceModel("light_sw_1", name, name + "-mac", null, "");
            lamp.setDevPosition(0);
            lamps.add(lamp);
        }
        adapter.setEquipmentList(lamps);
        adapter.setIrEquipments(new ArrayList<>());
        adapter.setWifiModels(new ArrayList<>());
        // the room grid's sort ends, with both lamps listed
        Thread sort = new Thread(adapter::sortDevice);
        // The daemon flag stops a sort that never returns from holding the JVM open. The join
        // waits at most 10000 ms, so isAlive fails the test instead of the run hanging.
        sort.setDaemon(true);
        sort.start();
        sort.join(10000);
        assertFalse("the sort still runs", sort.isAlive());
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void roomPagerDotsAndTopRightMenu() throws Exception {
        MainActivity main = loginAndWaitForDevices();
        // The default account's current family is named My home. There is one dot per room page,
        // and at least two pages, so there is paging to show.
        assertEquals("My home", ((TextView) main.findViewById(R.id.text_familyname)).getText().toString());
        android.support.v4.view.ViewPager rooms = main.findViewById(R.id.viewpager_room);
        assertEquals(rooms.getAdapter().getCount(), ((ViewGroup) main.findViewById(R.id.linear_dot)).getChildCount());
        assertTrue(rooms.getAdapter().getCount() >= 2);

        // The plus image opens a popup, and Robolectric's latest popup window holds its rows. Row
        // 1 is the scan-gateway entry; its label is checked before it is clicked.
        main.findViewById(R.id.image_add).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) menu.getContentView();
        assertEquals(main.getString(R.string.scan_gateway),
                ((TextView) rows.getChildAt(1).findViewById(R.id.widget_trm_text)).getText().toString());
        rows.getChildAt(1).performClick();
        // nextStarted waits up to 3000 ms for the intent of the launched activity.
        assertEquals(ScanGatewayActivity.class.getName(), StandIns.nextStarted(3000).getComponent().getClassName());
    }

    @Test
    public void userWithoutFamilyCreatesOne() throws Exception {
        // 13900000000 logs in as an account other than StandIns.PHONE. That login raises a notice
        // dialog, which the test waits for and dismisses before it touches the menu.
        MainActivity main = StandIns.loginToMain("13900000000", StandIns.PASSWORD);
        StandIns.waitFor("no-family notice", 15000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.image_add).performClick();
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Row 6 of the popup opens the add-family dialog. dialogWith finds it by its name field,
        // because other dialogs were shown before it.
        rows.getChildAt(6).performClick();
        Dialog create = dialogWith(R.id.add_family_name);
        ((EditText) create.findViewById(R.id.add_family_name)).setText("New home");
        create.findViewById(R.id.widget_dialog_positive).performClick();
        // The header shows the new name once the create round trip has finished.
        StandIns.waitFor("family created and shown", 15000, () ->
                "New home".equals(((TextView) main.findViewById(R.id.text_familyname)).getText().toString()));
        // Counts how often the name appears in the cloud's families rows. Splitting with limit -1
        // keeps trailing empty pieces, so a text holding New home once gives 2 pieces and a count
        // of 1, even when the text ends with the name. Two rows would give 2.
        assertEquals(1, StandIns.cloud.rows("families").toString().split("New home", -1).length - 1);
    }

    @Test
    public void familyDrawerSwitchesFamily() throws Exception {
        MainActivity main = loginAndWaitForDevices();
        // Menu row 6 and the same dialog add an Office family beside My home, and the drawer list
        // must then reach two entries.
        main.findViewById(R.id.image_add).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(6).performClick();
        Dialog create = dialogWith(R.id.add_family_name);
        ((EditText) create.findViewById(R.id.add_family_name)).setText("Office");
        create.findViewById(R.id.widget_dialog_positive).performClick();
        ListView families = main.findViewById(R.id.listview_family);
        StandIns.waitFor("two families in the drawer", 15000, () -> families.getAdapter() != null && families.getAdapter().getCount() == 2);

        // image_location opens the drawer. Office's index is read from FamilyManager's list,
        // because nothing here fixes the order of the two families.
        main.findViewById(R.id.image_location).performClick();
        int office = FamilyManager.getFamilyManager().familyList.get(0).getName().equals("Office") ? 0 : 1;
        // performItemClick needs a row view, so one is built from the adapter for that position,
        // and the index is passed as both position and id.
        families.performItemClick(families.getAdapter().getView(office, null, families), office, office);
        // Office has no rooms with devices, so after the switch the grid count drops to 0 along
        // with the header name changing.
        StandIns.waitFor("Office current, its empty rooms shown", 15000, () ->
                "Office".equals(((TextView) main.findViewById(R.id.text_familyname)).getText().toString())
                        && grid(main).getAdapter().getCount() == 0);
        assertEquals("Office", FamilyManager.getFamilyManager().getCurrentFamily().getName());
    }

    @Test
    public void unreadDotShowsCloudAlerts() throws Exception {
        // The alert is stored in the cloud before login, so the first fetch after login already
        // finds it.
        StandIns.cloud.addAlert(StandIns.GATEWAY, "00158D0000000005", "door");
        MainActivity main = loginAndWaitForDevices();
        StandIns.waitFor("unread dot", 10000, () -> main.findViewById(R.id.image_circle).getVisibility() == View.VISIBLE);
    }

    @Test
    public void meTabShowsUserAndOpensEntries() throws Exception {
        MainActivity main = loginAndWaitForDevices();
        // The me tab shows the logged-in phone number. Settings only has its start checked, while
        // manage all is followed into a live ManageAllActivity so that its device row can be
        // clicked.
        main.findViewById(R.id.linear_me).performClick();
        StandIns.waitFor("user shown", 5000, () ->
                StandIns.PHONE.equals(((TextView) main.findViewById(R.id.text_number)).getText().toString()));
        main.findViewById(R.id.layout_settings).performClick();
        assertEquals(SettingActivity.class.getName(), StandIns.nextStarted(3000).getComponent().getClassName());
        main.findViewById(R.id.layout_manageall).performClick();
        ManageAllActivity manage = StandIns.follow(ManageAllActivity.class, 3000);
        manage.findViewById(R.id.layout_dev).performClick();
        assertEquals(EquipmentManageActivity.class.getName(), StandIns.nextStarted(3000).getComponent().getClassName());
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        MainActivity main = loginAndWaitForDevices();
        // The first Back shows the exit toast and keeps the activity open. A second Back sent
        // straight after it finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginElsewhereShowsOfflineDialogThatReturnsToLogin() throws Exception {
        MainActivity main = loginAndWaitForDevices();
        // MQTT must be connected first, because the offline notice is expected to arrive after a
        // second login of the same account.
        StandIns.waitFor("MQTT connected", 10000, MainScreenTest::mqttConnected);
        // setDoOutput makes HttpURLConnection send a POST. The body is the phone and password,
        // form-encoded, sent to the cloud's login_2 path, and the JSON reply must report success.
        HttpURLConnection other = (HttpURLConnection) new URL(StandIns.cloud.url() + "login_2").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(("phone=" + StandIns.PHONE + "&password=" + StandIns.PASSWORD).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new JSONObject(new String(readAll(other), StandardCharsets.UTF_8)).getBoolean("success"));
        // The offline alert is titled off_line, and its negative button leads back to
        // LoginActivity.
        StandIns.waitFor("offline dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.off_line), shadowOf(offline).getTitle().toString());
        offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), StandIns.nextStarted(3000).getComponent().getClassName());
    }

    /** The last shown dialog holding a view of that id. */
    static Dialog dialogWith(int id) {
        // found is overwritten on each match while walking every shown dialog, so the last showing
        // dialog that contains the id wins. It stays null when none does.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) found = d;
        }
        return found;
    }

    /** Whether the app's gateway MQTT client is connected to the broker. */
    static boolean mqttConnected() throws Exception {
        // mqttClient is private in MqttManager, so reflection reads it from the singleton. A
        // client not yet created counts as not connected.
        java.lang.reflect.Field f = MqttManager.class.getDeclaredField("mqttClient");
        f.setAccessible(true);
        org.eclipse.paho.client.mqttv3.MqttClient c = (org.eclipse.paho.client.mqttv3.MqttClient) f.get(MqttManager.getMqttManager());
        return c != null && c.isConnected();
    }

    /**
     * Copies the response body in 4096-byte chunks until read returns -1, then returns the bytes.
     * Try-with-resources closes the stream.
     */
    private static byte[] readAll(HttpURLConnection c) throws Exception {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        }
        return b.toByteArray();
    }
}
