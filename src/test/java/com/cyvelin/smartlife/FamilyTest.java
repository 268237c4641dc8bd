/*
 * Tests family, member, invitation, message and room screens against StandIns.cloud. The helper
 * call sends form requests straight to the cloud, acting as another phone: the owner's second
 * phone or the invitee's own. setUp starts StandIns and empties FamilyManager's family list and
 * current family; login then waits for the family data the app loads. Lists are read through their
 * adapters with row and pixel, dialogs are answered with answer, and idle runs the main looper in
 * real time so replies posted to it get handled. Each test checks the screen and the cloud's rows.
 */
package com.cyvelin.smartlife;

import static com.cyvelin.smartlife.StandIns.PASSWORD;
import static com.cyvelin.smartlife.StandIns.PHONE;
import static com.cyvelin.smartlife.StandIns.cloud;
import static com.cyvelin.smartlife.StandIns.follow;
import static com.cyvelin.smartlife.StandIns.nextStarted;
import static com.cyvelin.smartlife.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.view.activity.AddRoomActivity;
import com.cyvelin.smartlife.view.activity.FamilyManageActivity;
import com.cyvelin.smartlife.view.activity.InviteActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.MessageActivity;
import com.cyvelin.smartlife.view.activity.RoomManageActivity;
import com.cyvelin.smartlife.view.activity.ThisFamilyAcitivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

/** Families, members, invitations and their messages, rooms; against the cloud stand-in and the broker. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    /**
     * The second user: invited, logged in as, or made a member of PHONE's family.
     */
    private static final String OTHER = "13900000000";

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // FamilyManager is reached through a static getter, so its data outlives a test. Clearing
        // it lets login's wait see only freshly loaded data.
        FamilyManager.getFamilyManager().familyList.clear();
        FamilyManager.getFamilyManager().clearCurrentFamily();
    }

    @After
    public void tearDown() throws Exception {
        StandIns.stop();
    }

    @Test
    public void familiesAreListedPullingDownReloadsAndATapOpensOne() throws Exception {
        // Cottage is added by a direct call before login, so the app loads two families for PHONE.
        call("add_family", session(PHONE), "uid", "" + cloud.userId(PHONE), "family_name", "Cottage");
        Context main = login(PHONE);
        FamilyManageActivity.startIntent(main);
        FamilyManageActivity screen = follow(FamilyManageActivity.class, 3000);
        final ListView list = screen.findViewById(R.id.lvPullable);
        assertEquals(main.getString(R.string.my_family), row(list, 0, R.id.tvTitle));
        assertEquals("My home", row(list, 1, R.id.text_familyname));
        // Rows are 0 the my_family header, 1 My home, 2 Cottage and 3 the add_family header
        // followed by (无).
        assertEquals(main.getString(R.string.add_family) + " (无)", row(list, 3, R.id.tvTitle));

        // renaming the other family leaves the current one's name alone
        shadowOf(list).performItemClick(2);
        ThisFamilyAcitivity cottageScreen = follow(ThisFamilyAcitivity.class, 3000);
        // Drop-down entry 0 opens the rename dialog.
        menu(cottageScreen, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_family)).setText("山间别墅");
        edit.findViewById(R.id.button_affirm).performClick();
        waitFor("the renamed family", 5000, () -> "山间别墅".equals(row(list, 2, R.id.text_familyname)));
        // Row 1 still reads My home, so the rename changed only the other family.
        assertEquals("My home", row(list, 1, R.id.text_familyname));

        // renamed on the owner's other phone; pulling the list down reloads it
        call("edit_family_name", session(PHONE), "family_id", "" + homeId(), "family_name", "Beach house");
        View refresh = screen.findViewById(R.id.layoutRefresh);
        // A down, a move of 590 pixels and an up on layoutRefresh, at t, t+50 and t+100 ms, make
        // the pull-down that reloads the list.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
        // Only a reload from the cloud can show Beach house, since the app itself never set that
        // name.
        waitFor("the reloaded list", 10000, () -> "Beach house".equals(row(list, 1, R.id.text_familyname)));

        shadowOf(list).performItemClick(1);
        Intent opened = nextStarted(3000);
        assertEquals(ThisFamilyAcitivity.class.getName(), opened.getComponent().getClassName());
        // The family's id travels as the family_id extra; -1 is only the default for a missing
        // extra.
        assertEquals(homeId(), opened.getIntExtra("family_id", -1));
    }

    @Test
    public void theOwnerSeesMembersRenamesRemovesOneAndDissolvesTheFamily() throws Exception {
        // OTHER is made a member before login, so the owner's screen lists one user.
        join(OTHER);
        Context main = login(PHONE);
        int home = homeId();
        ThisFamilyAcitivity.startIntent(main, home);
        ThisFamilyAcitivity screen = follow(ThisFamilyAcitivity.class, 3000);
        final ListView users = screen.findViewById(R.id.list_users);
        // The member list arrives from the cloud after the screen opens, so its adapter is polled.
        // The owner is not in it but shown apart in text_number, with the invite button.
        waitFor("the members", 10000, () -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
        assertEquals(OTHER, row(users, 0, R.id.text_number));
        assertEquals(PHONE, text(screen, R.id.text_number));
        assertEquals(main.getString(R.string.invite), text(screen, R.id.button_invite));
        // The owner's head picture must have been decoded into a bitmap.
        assertTrue(((ImageView) screen.findViewById(R.id.image_head)).getDrawable() instanceof BitmapDrawable);

        menu(screen, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_family)).setText("海边小屋");
        edit.findViewById(R.id.button_affirm).performClick();
        waitFor("the new name", 5000, () -> "海边小屋".equals(text(screen, R.id.text_familyname)));
        // The new name must reach the cloud, and then the drawer list on MainActivity.
        assertEquals("海边小屋", cloud.rows("families").getJSONObject(0).getString("name"));
        final ListView drawer = ((Activity) main).findViewById(R.id.listview_family);
        waitFor("the drawer's new name", 5000, () -> "海边小屋".equals(row(drawer, 0, R.id.text_familyname)));

        // Tapping a member and answering yes removes them from both the list and the cloud's
        // members.
        shadowOf(users).performItemClick(0);
        answer(true);
        waitFor("the member removed", 5000, () -> users.getAdapter().getCount() == 0);
        assertEquals(0, cloud.rows("members").length());

        // Drop-down entry 1, confirmed, dissolves the family: the screen finishes, the cloud has
        // no families and FamilyManager's list becomes empty.
        menu(screen, 1);
        answer(true);
        waitFor("the family dissolved", 5000, screen::isFinishing);
        assertEquals(0, cloud.rows("families").length());
        waitFor("the family list reloaded", 5000, () -> FamilyManager.getFamilyManager().familyList.isEmpty());
    }

    @Test
    public void aMemberLeavesTheFamily() throws Exception {
        join(OTHER);
        Context main = login(OTHER);
        waitFor("the joined family", 10000, () -> !FamilyManager.getFamilyManager().familyList.isEmpty());
        ThisFamilyAcitivity.startIntent(main, homeId());
        ThisFamilyAcitivity screen = follow(ThisFamilyAcitivity.class, 3000);
        // For a member the button reads exit_str and the edit icon is hidden, so there is no
        // drop-down.
        assertEquals(main.getString(R.string.exit_str), text(screen, R.id.button_invite));
        assertEquals(View.GONE, screen.findViewById(R.id.image_edit).getVisibility());

        // The same button, confirmed, leaves the family.
        screen.findViewById(R.id.button_invite).performClick();
        answer(true);
        waitFor("leaving", 5000, screen::isFinishing);
        assertEquals(0, cloud.rows("members").length());
        waitFor("the family list reloaded", 5000, () -> FamilyManager.getFamilyManager().familyList.isEmpty());
    }

    @Test
    public void inviteAContactAndAnUnknownNumberIsRefused() throws Exception {
        // Registers Contacts under the contacts authority, so the invite screen reads its one
        // contact.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Context main = login(PHONE);
        InviteActivity.startIntent(main, homeId());
        InviteActivity screen = follow(InviteActivity.class, 3000);
        EditText number = screen.findViewById(R.id.edit_code);

        // A number with no account is refused with a toast and the screen stays open.
        number.setText("13700000000");
        screen.findViewById(R.id.text_affirm).performClick();
        waitFor("the refusal", 5000, () -> "该用户未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!screen.isFinishing());

        number.setText("");
        ListView contacts = screen.findViewById(R.id.list_contacts);
        // The contact list is grouped: row 0 is the header B, row 1 is Bob.
        assertEquals("B", row(contacts, 0, R.id.tvTitle));
        assertEquals("Bob", row(contacts, 1, R.id.tvItem));
        shadowOf(contacts).performItemClick(1);
        // Tapping Bob fills in OTHER, so the spaces in 139 0000 0000 were removed.
        assertEquals(OTHER, number.getText().toString());
        screen.findViewById(R.id.text_affirm).performClick();
        waitFor("the invitation", 5000, screen::isFinishing);
        assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());
        // The invitation is stored as a msgs row addressed to OTHER's user id with kind join.
        JSONObject msg = cloud.rows("msgs").getJSONObject(0);
        assertEquals(cloud.userId(OTHER), msg.getInt("to"));
        assertEquals("join", msg.getString("kind"));
    }

    @Test
    public void theInviteeAcceptsOneInvitationRefusesAnotherAndDeletesAMessage() throws Exception {
        String owner = session(PHONE);
        // Set-up through direct calls: OTHER joins Cabin and is removed, then is invited to My
        // home and to Cabin again. Logged in as OTHER, the messages screen lists four messages.
        int cabin = call("add_family", owner, "uid", "" + cloud.userId(PHONE), "family_name", "Cabin").getInt("id");
        join(OTHER, cabin);
        call("remove_children", owner, "uid", "" + cloud.userId(OTHER), "family_id", "" + cabin);
        call("invite_join_family", owner, "family_id", "" + homeId(), "phone", OTHER);
        call("invite_join_family", owner, "family_id", "" + cabin, "phone", OTHER);

        Context main = login(OTHER);
        MessageActivity.startIntent(main);
        MessageActivity screen = follow(MessageActivity.class, 3000);
        final ListView list = screen.findViewById(R.id.list_message);
        waitFor("the messages", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Row 0 already shows 已同意; rows 1 and 3 carry message_tip with My home and message_tip2
        // with [Cabin].
        assertEquals("已同意", row(list, 0, R.id.text_status));
        assertEquals(main.getString(R.string.message_tip) + "My home", row(list, 1, R.id.text_message));
        assertEquals(main.getString(R.string.message_tip2) + "[Cabin]", row(list, 3, R.id.text_message));

        // Row 1 is accepted and row 2 refused, leaving OTHER in My home only.
        shadowOf(list).performItemClick(1);
        answer(true);
        waitFor("accepted", 5000, () -> "已同意".equals(row(list, 1, R.id.text_status)));
        shadowOf(list).performItemClick(2);
        answer(false);
        waitFor("refused", 5000, () -> "已拒绝".equals(row(list, 2, R.id.text_status)));
        waitFor("the joined family", 5000, () -> FamilyManager.getFamilyManager().familyList.size() == 1);
        assertEquals("My home", FamilyManager.getFamilyManager().familyList.get(0).getName());

        // Tapping row 3 and answering yes deletes that message from the list and from the cloud,
        // leaving 3.
        shadowOf(list).performItemClick(3);
        answer(true);
        waitFor("the message deleted", 5000, () -> list.getAdapter().getCount() == 3);
        assertEquals(3, cloud.rows("msgs").length());
    }

    @Test
    public void anInvitationReachesTheLoggedInInviteeOverMqtt() throws Exception {
        login(OTHER);
        // The invitation must arrive while the app's MQTT client is connected; the private
        // mqttClient field is read by reflection.
        waitFor("the app's MQTT connection", 10000, () -> {
            Field field = MqttManager.class.getDeclaredField("mqttClient");
            field.setAccessible(true);
            MqttClient client = (MqttClient) field.get(MqttManager.getMqttManager());
            return client != null && client.isConnected();
        });
        // Gives the app 500 ms of looper time after connecting before the invitation goes out.
        idle(500);
        call("invite_join_family", session(PHONE), "family_id", "" + homeId(), "phone", OTHER);
        // The invitation shows as a dialog over the current screen, without opening the messages
        // screen; yes joins the family.
        waitFor("the invitation dialog", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answer(true);
        waitFor("the joined family", 5000, () -> FamilyManager.getFamilyManager().familyList.size() == 1);
        assertEquals(1, cloud.rows("members").length());
    }

    @Test
    public void roomsAreListedWithPicturesAndOneIsAddedButNotWithoutAName() throws Exception {
        Context main = login(PHONE);
        RoomManageActivity.startIntent(main);
        RoomManageActivity screen = follow(RoomManageActivity.class, 3000);
        final ListView list = screen.findViewById(R.id.lvPullable);
        // The owner's family starts with two rooms, the first named 客厅, each drawn with a bitmap
        // picture.
        waitFor("the rooms", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("客厅", row(list, 0, R.id.text_roomname));
        View first = list.getAdapter().getView(0, null, list);
        assertTrue(((ImageView) first.findViewById(R.id.image_room)).getDrawable() instanceof BitmapDrawable);

        screen.findViewById(R.id.image_add).performClick();
        AddRoomActivity add = follow(AddRoomActivity.class, 3000);
        // An empty name is refused with the not_null toast; a name then adds a third room in the
        // cloud, in the list and in FamilyManager.
        add.findViewById(R.id.text_affirm).performClick();
        assertEquals(main.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edit_roomname)).setText("书房");
        add.findViewById(R.id.text_affirm).performClick();
        waitFor("the room added", 5000, add::isFinishing);
        assertEquals(3, cloud.rows("rooms").length());
        waitFor("the list updated", 5000, () -> list.getAdapter().getCount() == 3 && "书房".equals(row(list, 2, R.id.text_roomname)));
        assertEquals(3, FamilyManager.getFamilyManager().getCurrentFamily().getRooms().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures' colours are read
    public void aRoomIsRenamedGivenAPictureResetAndDeleted() throws Exception {
        // 客厅 and a new 书房 got pictures on the owner's other phone
        call("edit_room", session(PHONE), "room_id", StandIns.row("rooms", "room_name", "客厅").getString("id"), "room_img", "x");
        // With 客厅 edited and 书房 added, the list holds three rooms; row 1 is the room the rest of
        // the test works on.
        call("add_room", session(PHONE), "family_id", "" + homeId(), "room_name", "书房", "room_img", "x");
        Context main = login(PHONE);
        RoomManageActivity.startIntent(main);
        RoomManageActivity screen = follow(RoomManageActivity.class, 3000);
        final ListView list = screen.findViewById(R.id.lvPullable);
        waitFor("the rooms", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // roomSetting entries: 0 picks a picture, 1 resets it, 2 renames, 3 deletes.
        roomSetting(list, 1, 2);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_family)).setText("主卧");
        edit.findViewById(R.id.button_affirm).performClick();
        waitFor("the new name", 5000, () -> "主卧".equals(row(list, 1, R.id.text_roomname)));
        assertEquals("主卧", cloud.rows("rooms").getJSONObject(1).getString("room_name"));

        // a picture from the gallery, cropped: the crop screen writes where it was told
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Picking from the gallery: the test answers the pick intent with a file URI, which makes
        // the screen start a crop intent; the test then writes a 16x16 JPEG at its EXTRA_OUTPUT
        // path and answers RESULT_OK.
        roomSetting(list, 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picked = new File(Environment.getExternalStorageDirectory(), "pick.jpg");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri out = (Uri) crop.getExtras().get(MediaStore.EXTRA_OUTPUT);
        // The output's folder is created first, as it need not exist on the emulated storage.
        new File(out.getPath()).getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload is seen as the room's room_img no longer being 0.png.
        waitFor("the uploaded picture", 5000, () -> !"0.png".equals(cloud.rows("rooms").getJSONObject(1).getString("room_img")));

        roomSetting(list, 1, 1);
        // The reset is checked by colour: OR with 0xFF000000 keeps the low 24 bits of
        // "0.png".hashCode() and makes the colour opaque, which is what the cloud paints for that
        // name.
        waitFor("the default picture", 5000, () -> pixel(list, 1) == (0xFF000000 | "0.png".hashCode()));
        assertEquals("0.png", cloud.rows("rooms").getJSONObject(1).getString("room_img"));

        roomSetting(list, 1, 3);
        waitFor("the room deleted", 5000, () -> list.getAdapter().getCount() == 2);
        assertEquals(2, cloud.rows("rooms").length());
        // After the delete, whichever room moved up to row 1 must show the colour of its own
        // picture name.
        assertEquals(0xFF000000 | cloud.rows("rooms").getJSONObject(1).getString("room_img").hashCode(), pixel(list, 1));
    }

    // ------------------------------------------------------------------ helpers

    /** The phone book the invite screen reads: one contact, number written with spaces. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores every argument and always returns the same single row with name and number
            // columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"Bob", "139 0000 0000"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    /** Logs the app in and waits for the family data it loads after login. */
    private static Context login(String phone) throws Exception {
        Context main = StandIns.loginToMain(phone, PASSWORD);
        // PHONE owns a family; another user has one only once some member row exists. The wait is
        // skipped when no family is expected.
        final boolean hasFamily = PHONE.equals(phone) || cloud.rows("members").length() > 0;
        waitFor("the family data", 10000, () -> !hasFamily || FamilyManager.getFamilyManager().getCurrentFamily() != null);
        // A further 300 ms of looper time runs what was posted after the family data arrived.
        idle(300);
        return main;
    }

    private static int homeId() throws Exception {
        // The first family PHONE owns, or -1 if there is none.
        JSONArray families = cloud.rows("families");
        for (int i = 0; i < families.length(); i++)
            if (families.getJSONObject(i).getInt("owner") == cloud.userId(PHONE)) return families.getJSONObject(i).getInt("id");
        return -1;
    }

    /** The user joins the owner's family (invited and accepting on their own phones). */
    private static void join(String phone, int... family) throws Exception {
        // The family is optional; without it the owner's home is used.
        int fid = family.length > 0 ? family[0] : homeId();
        call("invite_join_family", session(PHONE), "family_id", "" + fid, "phone", phone);
        String mine = session(phone);
        // As the invitee, fetches received invitations and accepts (status 1) every one whose
        // family_id matches.
        JSONArray received = call("get_join_family", mine, "uid", "" + cloud.userId(phone)).getJSONArray("receive_family");
        for (int i = 0; i < received.length(); i++)
            if (received.getJSONObject(i).getInt("family_id") == fid)
                call("edit_join_family", mine, "id", received.getJSONObject(i).getString("id"), "status", "1");
    }

    private static String session(String phone) throws Exception {
        // Logs in again on each call, so every request gets a new session id.
        return call("login_2", null, "phone", phone, "password", PASSWORD).getString("session_id");
    }

    /** A request another phone makes to the cloud. */
    private static JSONObject call(String action, String session, String... kv) throws Exception {
        // Sends the form to cloud.url() + action; setDoOutput makes HttpURLConnection send a body,
        // as a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.url() + action).openConnection();
        c.setDoOutput(true);
        // The PHPSESSID cookie ties the request to a user; only login_2 is sent without one.
        if (session != null) c.setRequestProperty("Cookie", "PHPSESSID=" + session);
        StringBuilder form = new StringBuilder();
        // kv holds name, value pairs, and only values are encoded: {"uid","7","family_name","My
        // home"} gives uid=7&family_name=My+home.
        for (int i = 0; i < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body. Any answer without success true
            // fails the test, with the action and answer in the message.
            JSONObject answer = new JSONObject(s.useDelimiter("\\A").next());
            assertTrue(action + ": " + answer, answer.getBoolean("success"));
            return answer;
        }
    }

    /** The text of a view in the list's row, as the adapter draws it. */
    private static String row(ListView list, int position, int id) {
        ListAdapter adapter = list.getAdapter();
        // Returns null while the adapter or the row is missing, so it can be polled while a list
        // loads.
        if (adapter == null || position >= adapter.getCount()) return null;
        TextView view = adapter.getView(position, null, list).findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The colour of the room's picture in the list's row (the cloud paints a picture by its name's hash). */
    private static int pixel(ListView list, int position) {
        ImageView image = list.getAdapter().getView(position, null, list).findViewById(R.id.image_room);
        // Reads pixel (0,0) of the bitmap; the drawable must be a BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps an entry of the family's drop-down menu. */
    private static void menu(Activity screen, int item) {
        // Opens the drop-down with image_edit and clicks the item-th child of the popup's content
        // view; idle(0) then runs what the click posted.
        screen.findViewById(R.id.image_edit).performClick();
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.getChildAt(item).performClick();
        idle(0);
    }

    /** Taps a room, then an entry of its settings dialog. */
    private static void roomSetting(ListView list, int position, int item) {
        // The room's settings are an AlertDialog list, and clickOnItem picks an entry by index.
        shadowOf(list).performItemClick(position);
        idle(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(0);
    }

    /** Answers the dialog on top (a platform or the app's own alert dialog) yes or no. */
    private static void answer(boolean yes) {
        // Searches from the dialog shown last backwards and clicks the first one that is showing
        // with a visible matching button. For an AlertDialog that is its positive or negative
        // button, for the app's own dialogs widget_dialog_positive or negative. Throws if no
        // dialog qualifies.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            View button = dialog instanceof AlertDialog
                    ? ((AlertDialog) dialog).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                    : dialog.findViewById(yes ? R.id.widget_dialog_positive : R.id.widget_dialog_negative);
            if (dialog.isShowing() && button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                idle(0);
                return;
            }
        }
        throw new AssertionError("no dialog to answer");
    }

    private static void idle(long ms) {
        // Runs the main looper once, then again every 50 ms until ms have passed; 0 gives exactly
        // one pass. An interrupted sleep ends the loop early.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end && sleep());
    }

    private static boolean sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }
}
