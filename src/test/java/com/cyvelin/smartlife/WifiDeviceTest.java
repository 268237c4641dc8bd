/*
 * Robolectric tests of Wi-Fi sockets, run against the StandIns environment: the EspTouch
 * provisioning path (EsptouchTask.addWaitingDevice and setTimeoutMillis), naming and saving,
 * switching from the room grid, and rename, move and delete on the management screen. Results are
 * checked in several places at once: cloud rows, the local greendao database, the in-memory family
 * from FamilyManager, gateway switch state, and views rebuilt from adapters. Dialogs are reached
 * through ShadowDialog, and grid cells are inflated from the grid's adapter instead of being read
 * from the screen.
 */
package com.cyvelin.smartlife;

import static com.cyvelin.smartlife.StandIns.GATEWAY;
import static com.cyvelin.smartlife.StandIns.cloud;
import static com.cyvelin.smartlife.StandIns.follow;
import static com.cyvelin.smartlife.StandIns.gateway;
import static com.cyvelin.smartlife.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.greendao.DbManager;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.WifiEquipmentModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.view.activity.AddWifiActivity;
import com.cyvelin.smartlife.view.activity.AddWifiDevActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.ManageAllActivity;
import com.cyvelin.smartlife.view.activity.WifiDevManageActivity;
import com.espressif.iot.esptouch.EsptouchTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Wi-Fi sockets: provisioned through EspTouch, named and saved, switched from the room tab, managed. */
@RunWith(RobolectricTestRunner.class)
public class WifiDeviceTest {
    private static final String SOCKET_MAC = "18:fe:34:a1:b2:c3";
    /**
     * SOCKET_MAC with the colons dropped and the letters uppercased; the family, the cloud row and
     * gateway.wifiState identify the socket by this uuid.
     */
    private static final String SOCKET_UUID = "18FE34A1B2C3";
    /**
     * Set by openAdd or by the test itself and then read by the test body, for example to reach
     * the room grid.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        // Puts back the timeout that emptyPasswordAndTimeoutEndAsTheScreenSays lowers to 1000 ms,
        // since it is a static setting that would otherwise carry into the next test.
        EsptouchTask.setTimeoutMillis(58000);
        StandIns.stop();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts; a dismissed one gives null, so waits on
        // dialogText keep polling.
        return d != null && d.isShowing() ? d : null;
    }

    private static String dialogText() {
        // Null when no dialog is showing or it has no message view.
        TextView message = dialog() == null ? null : (TextView) dialog().findViewById(R.id.widget_dialog_message);
        return message == null ? null : message.getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The phone is on the home Wi-Fi; the add screen opens from the room tab's menu entry. */
    private AddWifiActivity openAdd() throws Exception {
        // The phone's Wi-Fi is set to HomeWiFi before login, because the add screen reads the
        // current network (checked on now_wifi_name below).
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        main.findViewById(R.id.image_add).performClick();
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Entry 7 of the add menu is checked by its text before it is clicked, so a reordered menu
        // fails here instead of opening another screen.
        assertEquals(main.getString(R.string.add_wifidev), text(rows.getChildAt(7), R.id.widget_trm_text));
        rows.getChildAt(7).performClick();
        AddWifiActivity add = follow(AddWifiActivity.class, 3000);
        assertEquals("HomeWiFi", text(add.getWindow().getDecorView(), R.id.now_wifi_name));
        return add;
    }

    private static WifiEquipmentModel socket() {
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms())
            for (WifiEquipmentModel w : room.getWifiEquipments()) if (SOCKET_UUID.equals(w.getUuid())) return w;
        return null;
    }

    @Test
    public void socketIsProvisionedNamedAndSaved() throws Exception {
        // The waiting device expects HomeWiFi and wifi-pass, the network and password this test
        // then supplies.
        EsptouchTask.addWaitingDevice(SOCKET_MAC, "HomeWiFi", "wifi-pass");
        AddWifiActivity add = openAdd();
        ((EditText) add.findViewById(R.id.edit_wifipwd)).setText("wifi-pass");
        add.findViewById(R.id.text_confirm).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.wifi_ll).getVisibility());
        // The progress layout shows at once, and its text starts at 0%.
        waitFor("the progress", 3000, () -> text(add.getWindow().getDecorView(), R.id.tv_finding).contains("0%"));

        // The naming screen may take up to 20 s, the length of the simulated provisioning.
        AddWifiDevActivity name = follow(AddWifiDevActivity.class, 20000);
        ((EditText) name.findViewById(R.id.edit_devname)).setText("台灯插座");
        name.findViewById(R.id.text_confirm).performClick();
        // Saving is done once the cloud holds exactly one wifi row and the naming screen is
        // finishing; the name is then checked in the cloud, the local database, the family and the
        // room grid.
        waitFor("the socket saved", 5000, () -> cloud.rows("wifi").length() == 1 && name.isFinishing());
        JSONObject row = cloud.rows("wifi").getJSONObject(0);
        assertEquals("台灯插座", row.getString("name"));
        assertEquals(SOCKET_UUID, row.getString("uuid"));
        assertEquals("台灯插座", DbManager.getInstance().getDaoSession(main).getWifiEquipmentInfoDao().loadAll().get(0).getName());
        assertEquals("台灯插座", socket().getName());
        GridView grid = main.findViewById(R.id.gridview_dev);
        waitFor("the socket in the room grid", 5000, () -> position(grid, "台灯插座") >= 0);
    }

    @Test
    public void emptyPasswordAndTimeoutEndAsTheScreenSays() throws Exception {
        AddWifiActivity add = openAdd();
        add.findViewById(R.id.text_confirm).performClick();
        // An empty password only shows a toast; no search starts.
        assertEquals("请输入WiFi密码", ShadowToast.getTextOfLatestToast());

        // No device waits in this test, so with a 1 s timeout the search fails; afterwards confirm
        // is usable again, progress is hidden and nothing is saved.
        EsptouchTask.setTimeoutMillis(1000);
        ((EditText) add.findViewById(R.id.edit_wifipwd)).setText("wifi-pass");
        add.findViewById(R.id.text_confirm).performClick();
        waitFor("the failure", 20000, () -> "连接失败，请稍后重试".equals(dialogText()));
        assertTrue(add.findViewById(R.id.text_confirm).isEnabled());
        assertEquals(View.GONE, add.findViewById(R.id.wifi_ll).getVisibility());
        assertEquals(0, cloud.rows("wifi").length());
    }

    /** Position of the device of that name in the room grid, or -1. */
    private static int position(GridView grid, String name) {
        ListAdapter adapter = grid.getAdapter();
        // A null adapter (grid not filled yet) gives -1, so waits can poll before the room tab
        // loads.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            if (name.equals(text(cell(grid, i), R.id.textview_equipmentname))) return i;
        return -1;
    }

    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static int icon(GridView grid) {
        ImageView image = cell(grid, position(grid, "台灯插座")).findViewById(R.id.imageview_equipmentimg);
        // The resource the drawable was created from, compared with the on and off mipmaps.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void socketSwitchesFromTheRoomTab() throws Exception {
        // The socket is registered in the cloud and also on the gateway, so it can come online and
        // be switched.
        gateway.addWifiSocket(cloud.addWifiDev(GATEWAY, "台灯插座", SOCKET_MAC));
        main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        GridView grid = main.findViewById(R.id.gridview_dev);
        // The offline badge is GONE while the socket is online; setOnline(false) below makes it
        // VISIBLE.
        waitFor("the socket online in the room tab", 20000, () -> position(grid, "台灯插座") >= 0
                && cell(grid, position(grid, "台灯插座")).findViewById(R.id.imageview_online).getVisibility() == View.GONE);
        assertEquals(R.mipmap.wifi_socketoff, icon(grid));

        int p = position(grid, "台灯插座");
        // Each item click toggles the socket; both the gateway state and the grid icon must
        // follow.
        grid.performItemClick(cell(grid, p), p, p);
        waitFor("the socket on", 10000, () -> gateway.wifiState(SOCKET_UUID) == 1 && icon(grid) == R.mipmap.wifi_socketon);
        grid.performItemClick(cell(grid, p), p, p);
        waitFor("the socket off", 10000, () -> gateway.wifiState(SOCKET_UUID) == 0 && icon(grid) == R.mipmap.wifi_socketoff);

        gateway.setOnline(SOCKET_UUID, false);
        waitFor("the socket offline", 10000, () ->
                cell(grid, position(grid, "台灯插座")).findViewById(R.id.imageview_online).getVisibility() == View.VISIBLE);
    }

    @Test
    public void socketIsRenamedMovedAndDeleted() throws Exception {
        // Registered only in the cloud: this test never switches the socket, so it need not be
        // online.
        cloud.addWifiDev(GATEWAY, "台灯插座", SOCKET_MAC);
        main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        waitFor("the socket in the family", 20000, () -> socket() != null);
        main.findViewById(R.id.linear_me).performClick();
        waitFor("the mine tab", 3000, () -> main.findViewById(R.id.layout_manageall) != null);
        // Path to the management screen: the me tab, then manage-all, then its Wi-Fi entry.
        main.findViewById(R.id.layout_manageall).performClick();
        follow(ManageAllActivity.class, 3000).findViewById(R.id.layout_wifi).performClick();
        WifiDevManageActivity screen = follow(WifiDevManageActivity.class, 3000);
        ListView list = screen.findViewById(R.id.lvPullable);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("客厅", text(list.getAdapter().getView(0, null, list), R.id.text_roomname));

        list.performItemClick(null, 0, 0);
        // Item 0 of the item menu is rename, item 2 is move and item 1 is delete, as the three
        // steps below use them.
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        ((EditText) dialog().findViewById(R.id.edit_family)).setText("床头插座");
        dialog().findViewById(R.id.button_affirm).performClick();
        waitFor("the new name", 10000, () -> "床头插座".equals(cloud.rows("wifi").getJSONObject(0).getString("name"))
                && "床头插座".equals(text(list.getAdapter().getView(0, null, list), R.id.textview_equipmentname)));

        list.performItemClick(null, 0, 0);
        shadowOf((AlertDialog) dialog()).clickOnItem(2);
        Spinner rooms = dialog().findViewById(R.id.spinner_room);
        // Spinner position 1 is the bedroom, as the wait below checks through the room name 卧室.
        rooms.setSelection(1);
        waitFor("the room chosen", 1000, () -> true);
        dialog().findViewById(R.id.button_affirms).performClick();
        // The move counts as done only when the cloud has a place row of kind wifi_dev, the list
        // shows 卧室, and the reloaded family holds the socket in 卧室.
        waitFor("moved to the bedroom", 10000, () -> cloud.rows("places").toString().contains("\"kind\":\"wifi_dev\"")
                && "卧室".equals(text(list.getAdapter().getView(0, null, list), R.id.text_roomname))
                && FamilyManager.getFamilyManager().getCurrentFamily().getRooms().stream().anyMatch(r -> "卧室".equals(r.getName())
                        && r.getWifiEquipments().stream().anyMatch(w -> SOCKET_UUID.equals(w.getUuid())))); // the family reloaded

        list.performItemClick(null, 0, 0);
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After deletion the cloud and the list are both empty, and the empty-state text is shown.
        waitFor("deleted", 10000, () -> cloud.rows("wifi").length() == 0 && list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_null).getVisibility());
    }
}
