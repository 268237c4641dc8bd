/*
 * Robolectric tests that drive the app's gateway screens end to end: finding a gateway by scanning
 * and adding it, adding one from a QR picture, renaming, updating, refreshing and deleting a
 * gateway, joining devices, managing devices, and lock records. Each test logs in through
 * StandIns.loginToMain and presses real views. It then polls with waitFor, because the app fills
 * its models asynchronously, and checks both the FamilyManager model and the server rows read
 * through StandIns.row and cloud.rows. The tests share static state in ScanGatewayPresenter's scan
 * target, SpeechRecognizer's heard text and Pictures.path. tearDown resets the first two after
 * every test.
 */
package com.cyvelin.smartlife;

import static com.cyvelin.smartlife.StandIns.GATEWAY;
import static com.cyvelin.smartlife.StandIns.PASSWORD;
import static com.cyvelin.smartlife.StandIns.PHONE;
import static com.cyvelin.smartlife.StandIns.cloud;
import static com.cyvelin.smartlife.StandIns.follow;
import static com.cyvelin.smartlife.StandIns.gateway;
import static com.cyvelin.smartlife.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.presenter.ScanGatewayPresenter;
import com.cyvelin.smartlife.view.activity.AddGatewayActivity;
import com.cyvelin.smartlife.view.activity.CaptureActivity;
import com.cyvelin.smartlife.view.activity.EquipmentManageActivity;
import com.cyvelin.smartlife.view.activity.ForgetPwdActivity;
import com.cyvelin.smartlife.view.activity.FreepActivity;
import com.cyvelin.smartlife.view.activity.GatewayManageActivity;
import com.cyvelin.smartlife.view.activity.GatewayNetworkingActivity;
import com.cyvelin.smartlife.view.activity.LockRecordActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.ManageAllActivity;
import com.cyvelin.smartlife.view.activity.ScanGatewayActivity;
import com.cyvelin.smartlife.view.activity.SpeakActivity;
import com.cyvelin.smartlife.view.activity.ThisGatewayActivity;
import com.cyvelin.smartlife.view.fragment.RoomFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.GatewaySim;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    /**
     * Uuid of a gateway that no family owns yet. The add tests bind it; the other tests work with
     * the already bound GATEWAY.
     */
    private static final String NEW_GW = "GW0002";

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one begins against a fresh StandIns environment.
        StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        // scanAndPick points the static scan target at loopback and a per-test port. Restoring the
        // broadcast address and default port keeps a later test from scanning a responder that no
        // longer exists.
        ScanGatewayPresenter.SCAN_ADDRESS = "255.255.255.255";
        ScanGatewayPresenter.SCAN_PORT = 9988;
        // Clears the phrase set by the voice test so no later recognition hears it by accident.
        SpeechRecognizer.setHeardText(null);
        StandIns.stop();
    }

    // ---- helpers ----

    private static RoomFragment roomTab(MainActivity main) {
        // Searches the fragments attached to the main screen. It fails with a named AssertionError
        // rather than a NullPointerException when the room tab is missing.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof RoomFragment) return (RoomFragment) f;
        throw new AssertionError("no room tab");
    }

    /** Taps the room tab's menu item (0 scan, 1 find gateway, 5 joining). */
    private static void roomMenu(MainActivity main, int index) {
        // Opens the room tab's popup through its add button, then taps the popup's child at index.
        // The indices used in this class are 0, 1, 5 and 6, so they depend on the popup's child
        // order.
        roomTab(main).getView().findViewById(R.id.image_add).performClick();
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.getChildAt(index).performClick();
    }

    /**
     * Types into an EditText of an activity; the cast fails if the id names any other view.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Same as the activity overload, but looks the field up inside a dialog's own view tree.
     */
    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /**
     * Returns the latest dialog only while it is showing, so a dismissed one reads as null. A wait
     * on dialog() != null therefore waits for a visible dialog.
     */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static void waitToast(String text) throws Exception {
        // Only the most recent toast is compared. A matching toast that a later one replaces
        // before a poll sees it does not satisfy the wait.
        waitFor("toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }


    private static GatewayModel gatewayModel(String uuid) {
        // Reads the gateway from the current family's model. It returns null when there is no
        // current family or no gateway with that uuid, which lets waits poll until the model is
        // loaded.
        FamilyModel f = FamilyManager.getFamilyManager().getCurrentFamily();
        if (f == null) return null;
        for (GatewayModel g : f.getGateways()) if (uuid.equals(g.getUuid())) return g;
        return null;
    }

    /** Logs in, scans with the given gateways answering on 127.0.0.1, and taps the first one found. */
    private static AddGatewayActivity scanAndPick(String phone, String uuid) throws Exception {
        // Both statics are set before the scan screen opens, so that screen's scan goes to the
        // local responder on the port startScanResponder returns.
        ScanGatewayPresenter.SCAN_ADDRESS = "127.0.0.1";
        ScanGatewayPresenter.SCAN_PORT = gateway.startScanResponder(uuid);
        MainActivity main = StandIns.loginToMain(phone, PASSWORD);
        roomMenu(main, 1);
        ScanGatewayActivity scan = follow(ScanGatewayActivity.class, 5000);
        ListView list = scan.findViewById(R.id.listView_scan_gateway);
        // Exactly one result is expected. The row's text_uuid is then checked before the item at
        // position 0 is tapped, which opens AddGatewayActivity.
        waitFor("a gateway found", 10000, () -> list.getAdapter().getCount() == 1);
        assertEquals(uuid, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_uuid)).getText().toString());
        list.performItemClick(null, 0, 0);
        return follow(AddGatewayActivity.class, 5000);
    }

    // ---- find and add a gateway ----

    @Test
    public void foundGatewayIsAddedToFamilyAndItsDevicesShow() throws Exception {
        // Seeds the server's equipment for the new gateway. The later wait expects seven devices
        // in the model once the gateway joins the family.
        cloud.setEquipment(NEW_GW, GatewaySim.seedEquipment(NEW_GW));
        AddGatewayActivity add = scanAndPick(PHONE, NEW_GW);
        type(add, R.id.edit_name, "二楼网关");
        // No new family is chosen here, so affirming adds the gateway to the current family. The
        // next assertions check that its row's family_id equals the id of the "My home" family.
        add.findViewById(R.id.text_affirm).performClick();
        waitToast("添加成功");
        assertTrue(add.isFinishing());
        assertEquals(StandIns.row("families", "name", "My home").getInt("id"), StandIns.row("gateways", "uuid", NEW_GW).getInt("family_id"));
        waitFor("the new gateway's devices in the family", 15000,
                () -> gatewayModel(NEW_GW) != null && gatewayModel(NEW_GW).getDevices().size() == 7);
        // The name typed before affirming must reach the model, not only the server row.
        assertEquals("二楼网关", gatewayModel(NEW_GW).getName());
    }

    @Test
    public void gatewayOfAnotherUserIsRefused() throws Exception {
        // Logs in as the second account, which does not own GATEWAY. Opening the add screen for it
        // shows the gateway_isadd_tip dialog at once.
        AddGatewayActivity add = scanAndPick("13900000000", GATEWAY);
        waitFor("the already-added dialog", 5000, () -> dialog() != null);
        assertEquals(add.getString(R.string.gateway_isadd_tip), shadowOf((AlertDialog) dialog()).getMessage().toString());
        dialog().dismiss();
        type(add, R.id.edit_name, "我的网关");
        // Even after dismissing the tip, the test tries to add the gateway under a new family. It
        // expects the refusal toast, the gateway row still pointing at "My home", and no "新家"
        // family row (row returns null).
        add.findViewById(R.id.text_new).performClick();
        type(add, R.id.edit_familyname, "新家");
        add.findViewById(R.id.text_affirm).performClick();
        waitToast("网关已被其他用户绑定");
        assertEquals(StandIns.row("families", "name", "My home").getInt("id"), StandIns.row("gateways", "uuid", GATEWAY).getInt("family_id"));
        assertEquals(null, StandIns.row("families", "name", "新家"));
    }

    private static BufferedImage image(BitMatrix m) {
        // Renders the matrix as an RGB image the same size as the matrix. Set modules become black
        // (0) and clear ones white (0xFFFFFF), with x as column and y as row; a 240 by 240 matrix
        // gives a 240 by 240 PNG.
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        return img;
    }

    /** The picture the gallery hands back: a content uri whose DATA column is the file's path. */
    public static class Pictures extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; it must point at
         * an existing image before the capture screen queries it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void gatewayQrPictureOpensAddingToNewFamily() throws Exception {
        // The QR image goes into a temp file that is removed when the JVM exits.
        File png = File.createTempFile("gwqr", ".png");
        png.deleteOnExit();
        // The QR payload is JSON with type, uuid and ma fields. The ma value is checked later as
        // the mac column of the new gateway's row.
        BitMatrix qr = new QRCodeWriter().encode(new JSONObject().put("type", "gw").put("uuid", NEW_GW)
                .put("ma", "00158D00000000AB").toString(), BarcodeFormat.QR_CODE, 240, 240);
        ImageIO.write(image(qr), "png", png);
        Pictures.path = png.getAbsolutePath();
        // Registers the provider under the authority used by the content uri handed back as the
        // pick result.
        Robolectric.setupContentProvider(Pictures.class, "gwtest.pictures");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity main = StandIns.loginToMain(PHONE, PASSWORD);
        roomMenu(main, 0);
        CaptureActivity capture = follow(CaptureActivity.class, 5000);
        capture.findViewById(R.id.image_photo).performClick();
        // The photo button must start an ACTION_PICK intent. The test then answers it with
        // RESULT_OK and the provider's uri, as a gallery would. The capture screen then opens
        // AddGatewayActivity and finishes itself.
        Intent pick = StandIns.nextStarted(3000);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(capture).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gwtest.pictures/1")));
        AddGatewayActivity add = follow(AddGatewayActivity.class, 10000);
        assertTrue(capture.isFinishing());

        type(add, R.id.edit_name, "书房网关");
        // Switches the add screen to a new family, so affirming creates the "新家" family, binds the
        // gateway to it and stores the QR's mac.
        add.findViewById(R.id.text_new).performClick();
        type(add, R.id.edit_familyname, "新家");
        add.findViewById(R.id.text_affirm).performClick();
        waitToast("添加成功");
        JSONObject family = StandIns.row("families", "name", "新家");
        assertEquals(family.getInt("id"), StandIns.row("gateways", "uuid", NEW_GW).getInt("family_id"));
        assertEquals("00158D00000000AB", StandIns.row("gateways", "uuid", NEW_GW).getString("mac"));
        // The server rows change before the app reloads, so this waits until familyList in the
        // model also holds the new family.
        waitFor("the new family in the app", 10000, () -> {
            for (FamilyModel f : FamilyManager.getFamilyManager().familyList) if ("新家".equals(f.getName())) return true;
            return false;
        });
    }

    // ---- gateway management ----

    private static <T extends android.app.Activity> T manage(MainActivity main, int item, Class<T> type) throws Exception {
        // Opens the mine tab, waits for its manage-all entry, then taps the given item on
        // ManageAllActivity and follows the screen it starts.
        main.findViewById(R.id.linear_me).performClick();
        waitFor("the mine tab", 3000, () -> main.findViewById(R.id.layout_manageall) != null);
        main.findViewById(R.id.layout_manageall).performClick();
        ManageAllActivity all = follow(ManageAllActivity.class, 3000);
        all.findViewById(item).performClick();
        return follow(type, 3000);
    }

    private static void clickDialogButton(int which) throws Exception {
        // Waits up to five seconds for a showing AlertDialog, presses the requested button, and
        // ends with the same always-true "idle" wait the other helpers use after a click.
        waitFor("a dialog", 5000, () -> dialog() != null);
        ((AlertDialog) dialog()).getButton(which).performClick();
        waitFor("idle", 100, () -> true);
    }

    @Test
    public void gatewayIsRenamedRefreshedUpdatedAndDeleted() throws Exception {
        // Gives the server newer gw433 and gwha versions so the screen offers an update. After
        // updating and refreshing, the version text must contain "HA: 1.6".
        cloud.setVersion("gw433", "1.1");
        cloud.setVersion("gwha", "1.6");
        MainActivity main = StandIns.loginToMain(PHONE, PASSWORD);
        waitFor("the gateway online", 10000, () -> gatewayModel(GATEWAY) != null && gatewayModel(GATEWAY).getOnline() == 1);
        GatewayManageActivity list = manage(main, R.id.layout_gateway, GatewayManageActivity.class);
        ListView gateways = list.findViewById(R.id.lvPullable);
        // The gateway sits at position 1 of the list, not 0, so both the name check and the tap
        // use position 1.
        assertEquals("网关", ((TextView) gateways.getAdapter().getView(1, null, gateways).findViewById(R.id.text_familyname)).getText().toString());
        gateways.performItemClick(null, 1, 1);
        ThisGatewayActivity one = follow(ThisGatewayActivity.class, 3000);
        TextView state = one.findViewById(R.id.text_gateway_state);
        assertEquals(one.getString(R.string.views_online), state.getText().toString());

        // Renames through the edit dialog. Both the screen's name field and the server row must
        // show the new name.
        one.findViewById(R.id.image_edit).performClick();
        type(dialog(), R.id.edit_family, "客厅网关");
        dialog().findViewById(R.id.button_affirm).performClick();
        waitToast("修改成功");
        assertEquals("客厅网关", ((TextView) one.findViewById(R.id.text_gateway_name)).getText().toString());
        assertEquals("客厅网关", StandIns.row("gateways", "uuid", GATEWAY).getString("name"));

        Button update = one.findViewById(R.id.button_update);
        // The update button's text switches to gateway_update only once the version check returns,
        // hence the wait before clicking.
        waitFor("an update offered", 5000, () -> one.getString(R.string.gateway_update).equals(update.getText().toString()));
        update.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        one.findViewById(R.id.layout_refresh).performClick();
        TextView version = one.findViewById(R.id.text_gateway_version);
        waitFor("the new Zigbee version shown", 10000, () -> version.getText().toString().contains("HA: 1.6"));

        // Deleting after confirming finishes the screen. The gateway row stays but its family_id
        // becomes 0.
        one.findViewById(R.id.layout_delectgateway).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitToast("删除成功");
        assertTrue(one.isFinishing());
        assertEquals(0, StandIns.row("gateways", "uuid", GATEWAY).getInt("family_id"));
    }

    @Test
    public void gatewayScreenOpenedByVoiceWithoutFamilyShowsEmptyList() throws Exception {
        // The second account has no family. The voice command "网关管理" must still open the gateway
        // list, showing the empty-state text and no items.
        MainActivity main = StandIns.loginToMain("13900000000", PASSWORD);
        SpeakActivity.startIntent(main);
        View speak = follow(SpeakActivity.class, 5000).findViewById(R.id.btnSpeak);
        SpeechRecognizer.setHeardText("网关管理");
        // A down and an up event at (5, 5), with zero times and meta state, press and release the
        // speak button so the recognizer returns the heard text.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        GatewayManageActivity list = follow(GatewayManageActivity.class, 5000);
        assertEquals(View.VISIBLE, list.findViewById(R.id.text_null).getVisibility());
        assertEquals(0, ((ListView) list.findViewById(R.id.lvPullable)).getAdapter().getCount());
    }

    // ---- join devices ----

    @Test
    public void openedGatewayJoinsNewDevice() throws Exception {
        MainActivity main = StandIns.loginToMain(PHONE, PASSWORD);
        waitFor("the gateway online", 10000, () -> gatewayModel(GATEWAY) != null && gatewayModel(GATEWAY).getOnline() == 1);
        // The device count is taken before joining. The new device is expected at that index, one
        // past the old end of the list.
        int before = gatewayModel(GATEWAY).getDevices().size();
        roomMenu(main, 5);
        GatewayNetworkingActivity net = follow(GatewayNetworkingActivity.class, 3000);
        TextView open = net.findViewById(R.id.text_opennetworking);
        open.performClick();
        // The open button's text ends with "s" once the join countdown is running.
        waitFor("the countdown", 3000, () -> open.getText().toString().endsWith("s"));
        String[] mac = new String[1];
        // announceNewDevice gives null until the gateway accepts joins, so it is retried. The
        // array holds the returned mac because a lambda can only capture an effectively final
        // variable.
        waitFor("the gateway open for joining", 5000, () -> (mac[0] = gateway.announceNewDevice(GATEWAY)) != null);
        waitFor("the joined device in the gateway's list", 15000,
                () -> gatewayModel(GATEWAY) != null && gatewayModel(GATEWAY).getDevices().size() == before + 1);
        assertEquals(mac[0], gatewayModel(GATEWAY).getDevices().get(before).getMac());
        // The success dialog's message is the add_dev and succeed strings joined with no
        // separator.
        assertEquals(net.getString(R.string.add_dev) + net.getString(R.string.succeed), shadowOf((AlertDialog) dialog()).getMessage().toString());
    }

    // ---- equipment management ----

    /** Taps the device of that name in the equipment list and picks the settings item. */
    private static void deviceItem(EquipmentManageActivity screen, String name, int item) throws Exception {
        // Only the first group row of the outer list is searched, and its inner list is matched by
        // DeviceModel name. As this class uses them, item 0 deletes, 1 renames, 2 moves, and 3
        // opens lock or key settings.
        ListView outer = screen.findViewById(R.id.lvPullable);
        ListView devices = outer.getAdapter().getView(0, null, outer).findViewById(R.id.list_equipment);
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            if (name.equals(((DeviceModel) devices.getAdapter().getItem(i)).getName())) {
                devices.performItemClick(null, i, i);
                shadowOf((AlertDialog) dialog()).clickOnItem(item);
                waitFor("idle", 100, () -> true);
                return;
            }
        }
        throw new AssertionError("no device " + name);
    }

    @Test
    public void devicesAreRenamedMovedDeletedAndLocksAndKeysRouted() throws Exception {
        MainActivity main = StandIns.loginToMain(PHONE, PASSWORD);
        waitFor("the gateway online", 10000, () -> gatewayModel(GATEWAY) != null && gatewayModel(GATEWAY).getOnline() == 1);
        GatewayNetworkingActivity.startIntent(main);
        follow(GatewayNetworkingActivity.class, 3000).findViewById(R.id.text_opennetworking).performClick();
        String[] joined = new String[1];
        // A socket named "新插座" is joined first, so there is one device the test is allowed to
        // delete. The wait expects eight devices afterwards.
        waitFor("a joined device", 5000, () -> (joined[0] = gateway.announceNewDevice(GATEWAY, "新插座", "socket")) != null);
        waitFor("it in the app", 15000, () -> gatewayModel(GATEWAY) != null && gatewayModel(GATEWAY).getDevices().size() == 8);
        // Closes the join result dialog before the management screens are opened.
        dialog().dismiss();
        EquipmentManageActivity screen = manage(main, R.id.layout_dev, EquipmentManageActivity.class);

        deviceItem(screen, "客厅灯", 1);
        type(dialog(), R.id.edit_family, "主灯");
        dialog().findViewById(R.id.button_affirm).performClick();
        waitToast("修改成功");
        String lamp = gateway.findMac(GATEWAY, "客厅灯");
        // The device name is checked anywhere in the server's gateways rows, which here only needs
        // to contain the new name.
        assertTrue(cloud.rows("gateways").toString().contains("主灯"));

        deviceItem(screen, "主灯", 2);
        Spinner rooms = dialog().findViewById(R.id.spinner_room);
        // Room entry 1 is picked. The assertions then require the lamp's places row (ref is its
        // mac plus "_0") to point at the "卧室" room, and the reloaded family model to list the lamp
        // in that room.
        rooms.setSelection(1);
        waitFor("idle", 100, () -> true);
        dialog().findViewById(R.id.button_affirms).performClick();
        waitToast("移动成功");
        int bedroom = StandIns.row("rooms", "room_name", "卧室").getInt("id");
        assertEquals(bedroom, StandIns.row("places", "ref", lamp + "_0").getInt("room_id"));
        waitFor("the family reloaded, the lamp in the bedroom", 10000, () -> FamilyManager.getFamilyManager().getCurrentFamily().getRooms().stream()
                .anyMatch(r -> r.getId() == bedroom && r.getDevices().stream().anyMatch(d -> lamp.equals(d.getMac()))));

        // Choosing delete on the seeded "插座" shows the delect_tip toast at once. Deleting the
        // joined socket must instead remove it both at the gateway (deviceState null) and from the
        // model.
        deviceItem(screen, "插座", 0);
        assertEquals(screen.getString(R.string.delect_tip), ShadowToast.getTextOfLatestToast());
        deviceItem(screen, "新插座", 0);
        waitFor("the joined device deleted at the gateway and the app's devices reloaded", 10000, () -> gateway.deviceState(GATEWAY, joined[0]) == null
                && gatewayModel(GATEWAY) != null && gatewayModel(GATEWAY).getDevices().stream().noneMatch(d -> joined[0].equals(d.getMac())));

        // Item 3 routes by device: the lock opens ForgetPwdActivity with type update_lockpwd, and
        // the four-key switch opens FreepActivity carrying that switch's mac.
        deviceItem(screen, "门锁", 3);
        Intent lock = StandIns.nextStarted(3000);
        assertEquals(ForgetPwdActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("update_lockpwd", lock.getStringExtra("type"));
        deviceItem(screen, "四键开关", 3);
        assertEquals(gateway.findMac(GATEWAY, "四键开关"), follow(FreepActivity.class, 3000).getIntent().getStringExtra("mac"));
    }

    // ---- lock records ----

    @Test
    public void lockRecordsAreListedAndDeleted() throws Exception {
        String lock = gateway.findMac(GATEWAY, "门锁");
        // Three records are stored for the lock, in the order 0001, 0002, 0003. The list shows the
        // last one added at position 0.
        cloud.addLockRecord(GATEWAY, lock, "0001");
        cloud.addLockRecord(GATEWAY, lock, "0002");
        cloud.addLockRecord(GATEWAY, lock, "0003");
        MainActivity main = StandIns.loginToMain(PHONE, PASSWORD);
        main.findViewById(R.id.linear_everyday).performClick();
        waitFor("the everyday tab", 3000, () -> main.findViewById(R.id.card_unlockingmes) != null);
        main.findViewById(R.id.card_unlockingmes).performClick();
        LockRecordActivity records = follow(LockRecordActivity.class, 3000);
        ListView list = records.findViewById(R.id.list_lockrecord);
        waitFor("three records", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("用户0003开锁了[门锁]", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_message)).getText().toString());

        list.performItemClick(null, 0, 0);
        // Dialog item 0 deletes only the tapped record, leaving two in the list and on the server.
        // Item 1, used next, clears every record.
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitToast("删除成功");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, cloud.rows("locks").length());

        list.performItemClick(null, 0, 0);
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("all records gone", 5000, () -> list.getAdapter().getCount() == 0);
        assertEquals(0, cloud.rows("locks").length());
    }

    @Test
    public void lockRecordsOfFamilyWithoutGatewaysOpenEmpty() throws Exception {
        MainActivity main = StandIns.loginToMain("13900000000", PASSWORD);
        // Room menu item 6 opens the create-family dialog, so the second account gains a family
        // with no gateways. The lock record screen must then show an empty list and stay open.
        roomMenu(main, 6);
        Dialog create = MainScreenTest.dialogWith(R.id.add_family_name);
        type(create, R.id.add_family_name, "我的家");
        create.findViewById(R.id.widget_dialog_positive).performClick();
        waitFor("the new family current", 15000, () -> FamilyManager.getFamilyManager().getCurrentFamily() != null
                && "我的家".equals(FamilyManager.getFamilyManager().getCurrentFamily().getName()));
        main.findViewById(R.id.linear_everyday).performClick();
        waitFor("the everyday tab", 3000, () -> main.findViewById(R.id.card_unlockingmes) != null);
        main.findViewById(R.id.card_unlockingmes).performClick();
        LockRecordActivity records = follow(LockRecordActivity.class, 3000);
        ListView list = records.findViewById(R.id.list_lockrecord);
        waitFor("the empty list", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 0);
        assertTrue(!records.isFinishing());
    }
}
