/*
 * Robolectric tests that run the doorbell screens end to end. Each test seeds a DoorbellServer
 * with accounts, doorbells and bindings and saves credentials where the doorbell part reads them.
 * It then starts the real activities and services and clicks through them, ringing or hanging up
 * doorbells through AnyChatCoreSDK's hooks. setUp clears the part's singletons and static flags,
 * starts the server and points HttpUtil at it, and tearDown stops it. Robolectric neither binds
 * services nor runs follow-up screens by itself, so helpers register service binders and deliver
 * start commands and activity results by hand, while StandIns picks up each next screen. Tests
 * that need the whole app's login first swap the server through startAppStandIns.
 */
package cn.garlefen.mysmartdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.cyvelin.smartlife.service.DoorRegistService;

import cn.garlefen.mysmartdemo.control.ControlCenter;
import cn.garlefen.mysmartdemo.control.DoorBellControlCenter;
import cn.garlefen.mysmartdemo.doorbell.AddDoorBellActivity;
import cn.garlefen.mysmartdemo.activity.user.AboutActivity;
import cn.garlefen.mysmartdemo.doorbell.CallActivity;
import cn.garlefen.mysmartdemo.doorbell.DoorBellHomeActivity;
import cn.garlefen.mysmartdemo.doorbell.ImgRecordDescActivity;
import cn.garlefen.mysmartdemo.doorbell.MediaRecordActivity;
import cn.garlefen.mysmartdemo.doorbell.MediaVideoFragment;
import cn.garlefen.mysmartdemo.doorbell.PullMsgActivity;
import cn.garlefen.mysmartdemo.doorbell.VideoActivity;
import cn.garlefen.mysmartdemo.util.FileUtils;
import cn.garlefen.mysmartdemo.doorbell.SettingActivity;
import cn.garlefen.mysmartdemo.doorbell.DoorBellParamsActivity;
import cn.garlefen.mysmartdemo.doorbell.PrepareActivity;
import cn.garlefen.mysmartdemo.http.HttpUtil;
import cn.garlefen.mysmartdemo.http.action.DoorBellAction;
import cn.garlefen.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.garlefen.mysmartdemo.service.DownloadService;
import cn.garlefen.mysmartdemo.service.KeepBackLocalService;
import cn.garlefen.mysmartdemo.util.SharePreUtil;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.cyvelin.smartlife.StandIns;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import standin.DoorbellServer;
import uk.co.senab.photoview.PhotoView;

/**
 * The doorbell part: login, doorbell list, binding, settings, against the doorbell
 * server and AnyChat stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorbellTest {
    /**
     * The doorbell account that savedAccount creates on the server and saves under "account"; PWD
     * is its password, saved under "pwd".
     */
    static final String USER = "13800000000";
    static final String PWD = "123456";
    /**
     * Reassigned by startAppStandIns to StandIns.doorbell, so savedAccount and the assertions then
     * work on that server.
     */
    DoorbellServer server;
    /**
     * Set by openHome or appLoginRunsDoorRegistService; tests use it to deliver start commands and
     * unbinding by hand and to check whether it stopped itself.
     */
    KeepBackLocalService service;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts, so each test begins logged out, with fresh
        // DoorBellControlCenter, HttpUtil, SharePreUtil and DoorBellAction instances.
        resetDoorbellPart();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage, for the media folders
        server = DoorbellServer.start();
        // Every HTTP call through HttpUtil goes to this server for the rest of the test; tearDown
        // sets the URL back to null.
        HttpUtil.sBaseUrl = server.url();
    }

    @After
    public void tearDown() throws Exception {
        // Tests that called startAppStandIns have already stopped the setUp server and hold
        // StandIns.doorbell in `server`, so everything is stopped through StandIns; otherwise the
        // setUp server is stopped directly.
        if (StandIns.cloud != null)
            StandIns.stop();
        else
            server.stop();
        HttpUtil.sBaseUrl = null;
    }

    /** The doorbell part's singletons outlive a test in Robolectric's sandbox: a fresh start for each. */
    static void resetDoorbellPart() throws Exception {
        AnyChatCoreSDK.resetServer();
        // Only fields typed exactly as their declaring class, the held instances, are cleared, so
        // the next getInstance builds a new one; other static state is reset by the assignments
        // below.
        for (Class<?> c : new Class<?>[]{DoorBellControlCenter.class, HttpUtil.class, SharePreUtil.class, DoorBellAction.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    // Lets the write through a non-public modifier; f.set(null, null) works only
                    // because such fields are static.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Plain static flags are not instances and are set back by hand: logged out of the
        // doorbell server and AnyChat, no call running, and no AnyChat user id (-1).
        ControlCenter.sIsLogin = false;
        DoorBellControlCenter.sIsAnychatLogin = false;
        DoorBellControlCenter.sIsCalling = false;
        DoorBellControlCenter.mSelfUserId = -1;
    }

    /** The account with its doorbells bound, its credentials saved as the doorbell part saves them. */
    void savedAccount(String... bells) {
        // Each bell is created as "bell <id>" and bound under the alias "door <id>", which is what
        // the screens then show, e.g. "door DB0001" in the home title. Called with no bells, it
        // creates only the account and the saved credentials.
        server.addAccount(USER, PWD);
        for (String bell : bells) {
            server.addDoorbell(bell, "bell " + bell);
            server.bindDoorbell(USER, bell, "door " + bell);
        }
        // The same keys appLoginRegistersDoorbellAccountAndEverydayEntryOpensIt checks after
        // DoorRegistService has written them.
        SharePreUtil.getInstance(RuntimeEnvironment.getApplication()).setString("account", USER);
        SharePreUtil.getInstance(RuntimeEnvironment.getApplication()).setString("pwd", PWD);
    }

    /** PrepareActivity logs in with the saved credentials and opens the doorbell home, logged in to AnyChat. */
    DoorBellHomeActivity openHome() throws Exception {
        // setup() runs create, start and resume, which starts the login with the saved
        // credentials.
        Robolectric.buildActivity(PrepareActivity.class).setup();
        // The binder is registered before the home screen is created, so the home screen's bind to
        // KeepBackLocalService finds it.
        service = serviceToBind();
        // Waits up to 5000 ms for the home screen PrepareActivity opens after the login.
        DoorBellHomeActivity home = StandIns.follow(DoorBellHomeActivity.class, 5000);
        // The start request recorded by the application reaches the service built in serviceToBind
        // only through this explicit call, with flags 0 and startId 1.
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
        // The AnyChat login finishes asynchronously after that start, and the call tests need it
        // before ringing.
        StandIns.waitFor("AnyChat login", 5000, () -> DoorBellControlCenter.sIsAnychatLogin);
        return home;
    }

    /**
     * KeepBackLocalService as Android runs it for the screen that binds it (Robolectric creates
     * no service by itself).
     */
    static KeepBackLocalService serviceToBind() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate; the binder from onBind is then what any bindService for this
        // component receives.
        KeepBackLocalService service = Robolectric.buildService(KeepBackLocalService.class).create().get();
        Intent intent = new Intent(app, KeepBackLocalService.class);
        // The Intent was built from the class, so getComponent() names KeepBackLocalService.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        return service;
    }

    /**
     * Both overloads cast to TextView, so the id must name a TextView or a subclass such as
     * EditText, otherwise a ClassCastException is thrown.
     */
    static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows the doorbell list window shows (after the header row). */
    static ViewGroup shownList(DoorBellHomeActivity home) {
        // Clicking the list header opens the doorbell list as a popup, taken as the application's
        // latest popup window.
        home.findViewById(R.id.ll_door_bell_list).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ViewGroup rv = window.getContentView().findViewById(R.id.rv_content);
        // Rows only exist after layout, so measuring and laying out at a fixed 480×800 px makes
        // getChildCount reflect the list; child 0 is the header.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    @Test
    public void prepareLogsInWithSavedCredentialsAndListsDoorbells() throws Exception {
        // The first bell, DB0001, becomes the current device shown in the title.
        savedAccount("DB0001", "DB0002");
        DoorBellHomeActivity home = openHome();
        assertTrue(ControlCenter.sIsLogin);
        assertEquals(USER, text(home, R.id.tv_account));
        assertEquals(home.getString(R.string.current_device) + "door DB0001", text(home, R.id.tv_title));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_conncet_video).getVisibility());

        ViewGroup rows = shownList(home);
        // The header plus two doorbells; index 2 is DB0002.
        assertEquals(3, rows.getChildCount());
        assertEquals("door DB0002", text(rows.getChildAt(2), R.id.tv_name));
        assertEquals(home.getString(R.string.string_online), text(rows.getChildAt(2), R.id.tv_state));
        // Choosing the row makes DB0002 the current device.
        rows.getChildAt(2).performClick();
        assertEquals(home.getString(R.string.current_device) + "door DB0002", text(home, R.id.tv_title));

        home.onRefresh(); // pull to refresh: the doorbell is told to restart
        // The reboot request goes to the device now selected, DB0002.
        StandIns.waitFor("reboot", 5000, () -> server.getRebootCount("DB0002") == 1);
    }

    @Test
    public void bindDoorbellReadFromQrCodeAndListIt() throws Exception {
        // These tests use 14-character doorbell ids.
        savedAccount("DB000000000001");
        // A second doorbell the server knows but that is not yet bound to the account.
        server.addDoorbell("DB000000000002", "new bell");
        DoorBellHomeActivity home = openHome();
        home.findViewById(R.id.ibtn_add).performClick();
        // The intent is kept, so the add screen's result can later be delivered to the home screen
        // for the same request.
        Intent addIntent = StandIns.nextStarted(2000);
        AddDoorBellActivity add = Robolectric.buildActivity(AddDoorBellActivity.class, addIntent).setup().get();

        // The camera permission is granted first, so tapping scan opens the scanner instead of
        // asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.ibtn_sao).performClick();
        Intent scan = StandIns.nextStarted(2000);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's answer comes back under the "result_string" extra and fills in the device
        // number.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_string", "DB000000000002"));
        assertEquals("DB000000000002", text(add, R.id.et_device_no));

        ((EditText) add.findViewById(R.id.et_device_name)).setText("front door");
        add.findViewById(R.id.tv_right_msg).performClick();
        // Confirming opens a popup of choices; tv_single_camera is the one tapped.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_single_camera).performClick();
        StandIns.waitFor("bound", 5000, add::isFinishing);
        assertEquals(add.getString(R.string.bind_succ), ShadowToast.getTextOfLatestToast());
        // The name typed on screen becomes the server's alias for the binding.
        assertEquals("front door", server.getAlias(USER, "DB000000000002"));

        // Hands the add screen's result code and data to the home screen, which reloads its list.
        shadowOf(home).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // shownList clicks the header again on each poll, so every check reopens the window.
        StandIns.waitFor("list again", 5000, () -> shownList(home).getChildCount() == 3);
        assertEquals("front door", text(shownList(home).getChildAt(2), R.id.tv_name));
    }

    @Test
    public void bindRefusesEmptyAndUnknownIds() throws Exception {
        savedAccount("DB000000000001");
        // AnyChatCoreSDK reports this id online as user 30001.
        AnyChatCoreSDK.addDoorBell(30001, "XX000000000009"); // online, but the doorbell server does not know it
        DoorBellHomeActivity home = openHome();
        home.findViewById(R.id.ibtn_add).performClick();
        AddDoorBellActivity add = StandIns.follow(AddDoorBellActivity.class, 2000);
        ((EditText) add.findViewById(R.id.et_device_name)).setText("door");
        EditText number = add.findViewById(R.id.et_device_no);
        // The first confirm, with the number still empty, sets an error on the field and stays on
        // the screen.
        add.findViewById(R.id.tv_right_msg).performClick();
        // getError returns a CharSequence, so String.valueOf turns it into text for the
        // comparison; a missing error would compare as "null".
        assertEquals(add.getString(R.string.input_error), String.valueOf(number.getError()));

        number.setText("XX000000000009");
        add.findViewById(R.id.tv_right_msg).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_single_camera).performClick();
        StandIns.waitFor("refused", 5000, () -> add.getString(R.string.bind_failure).equals(ShadowToast.getTextOfLatestToast()));
        // A refused bind leaves the screen open, and the account's bindings stay as they were.
        assertFalse(add.isFinishing());
        assertTrue(server.getBoundDoorbells(USER).equals(java.util.Collections.singletonList("DB000000000001")));
    }

    @Test
    public void doorbellSettingsEditUsersAndUnbind() throws Exception {
        savedAccount("DB000000000001");
        // A second account bound to the same bell as "mum's door", so it shows up among the
        // doorbell's users.
        server.addAccount("13900000000", PWD);
        server.bindDoorbell("13900000000", "DB000000000001", "mum's door");
        DoorBellHomeActivity home = openHome();

        home.findViewById(R.id.ll_user_list).performClick(); // the doorbell's users
        StandIns.waitFor("users", 5000, () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ViewGroup users = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_content);
        users.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        users.layout(0, 0, 480, 800);
        // Child 0 is the header, so child 1 is the first user.
        assertEquals("13900000000", text(users.getChildAt(1), R.id.tv_account));

        home.findViewById(R.id.rl_params).performClick();
        Intent paramsIntent = StandIns.nextStarted(2000);
        DoorBellParamsActivity params = Robolectric.buildActivity(DoorBellParamsActivity.class, paramsIntent).setup().get();
        // The settings are loaded from the server; monitoring starts closed.
        StandIns.waitFor("params", 5000, () -> params.getString(R.string.close).equals(text(params, R.id.tv_monitor_state)));
        // At the start only push notification is on, and the SMS mode is hidden.
        assertEquals(View.VISIBLE, params.findViewById(R.id.fl_mode_push).getVisibility());
        assertEquals(View.GONE, params.findViewById(R.id.fl_mode_sms).getVisibility());

        params.findViewById(R.id.rl_doorbell_set).performClick(); // ring notification: add "send a message"
        View dialog = dialogView(params, "DoorBellParamDialog");
        dialog.findViewById(R.id.my_send_msg).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Once the server accepts the new mode the SMS row shows, and the server stores mode_sms
        // as 1.
        StandIns.waitFor("sms mode", 5000, () -> params.findViewById(R.id.fl_mode_sms).getVisibility() == View.VISIBLE);
        assertEquals(1, server.getParam("DB000000000001", "mode_sms"));

        params.findViewById(R.id.rl_monitor).performClick(); // monitor on, with the alarm
        View monitor = dialogView(params, "MonitorParamDialog");
        // The switch's first child gets a DOWN/UP touch pair through tap rather than performClick.
        tap(((ViewGroup) monitor.findViewById(R.id.my_switch)).getChildAt(0));
        monitor.findViewById(R.id.my_ring_alarm).performClick();
        monitor.findViewById(R.id.tv_confirm).performClick();
        StandIns.waitFor("monitor on", 5000, () -> params.getString(R.string.open).equals(text(params, R.id.tv_monitor_state)));
        assertEquals(View.VISIBLE, params.findViewById(R.id.fl_sensor_alarm).getVisibility());
        assertEquals(1, server.getParam("DB000000000001", "sensor_alarm"));

        params.findViewById(R.id.btn_unbind).performClick();
        // Unbinding asks for confirmation in a HintDialogFragmemt.
        dialogView(params, "HintDialogFragmemt").findViewById(R.id.tv_confirm).performClick();
        StandIns.waitFor("unbound", 5000, params::isFinishing);
        assertTrue(server.getBoundDoorbells(USER).isEmpty());
        // The home screen gets RESULT_OK with no data, reloads, finds no doorbell and shows its
        // empty view ll_home1.
        shadowOf(home).receiveResult(paramsIntent, Activity.RESULT_OK, null);
        StandIns.waitFor("empty home", 5000, () -> home.findViewById(R.id.ll_home1).getVisibility() == View.VISIBLE);
    }

    static View dialogView(FragmentActivity screen, String tag) throws Exception {
        // Waits up to 2000 ms for the fragment with that tag to be added, then returns its
        // dialog's decor view, so ids inside the dialog layout can be found.
        StandIns.waitFor(tag, 2000, () -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    static void tap(View view) {
        // obtain(downTime 0, eventTime 0, action, x 1, y 1, meta 0): a press and release at (1,
        // 1), inside the view, through the normal touch dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void keepAliveSettingIsFollowedByTheServiceAndAboutShows() throws Exception {
        savedAccount("DB000000000001");
        DoorBellHomeActivity home = openHome();
        home.findViewById(R.id.rl_more_setting).performClick();
        SettingActivity setting = StandIns.follow(SettingActivity.class, 2000);
        Switch alive = setting.findViewById(R.id.setting_open_cb);
        // Keep-alive starts off.
        assertFalse(alive.isChecked());
        alive.performClick();
        assertEquals(setting.getString(R.string.door_bell_alive_on), text(setting, R.id.door_bell_alive));
        // The switch is stored under "door_isalive".
        assertTrue(SharePreUtil.getInstance(setting).getBoolean("door_isalive", false));

        home.findViewById(R.id.iv_drawer).performClick(); // the home screen closes and unbinds
        // The unbinding is delivered to the service by hand, and idling the main looper runs
        // whatever it posted.
        service.onUnbind(new Intent(home, KeepBackLocalService.class));
        shadowOf(Looper.getMainLooper()).idle();
        // With keep-alive on, the unbound service keeps running.
        assertFalse(shadowOf(service).isStoppedBySelf());
        alive.performClick(); // off: the unbound service ends
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(setting.getString(R.string.door_bell_alive_off), text(setting, R.id.door_bell_alive));
        // Turning keep-alive off while unbound makes the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.doorbell_about), text(about, R.id.tv_about));
    }

    @Test
    public void ringingDoorbellCallsAndRefusingEndsTheCall() throws Exception {
        savedAccount("DB000000000001");
        // The id the bell uses in AnyChat, which is what ringDoorBell takes.
        int bell = server.getAnychatId("DB000000000001");
        openHome();
        AnyChatCoreSDK.ringDoorBell(bell);
        // followScreen returns the controller as well, so the test can run the screen's pause,
        // stop and destroy.
        ActivityController<CallActivity> callScreen = StandIns.followScreen(CallActivity.class, 2000);
        CallActivity call = callScreen.get();
        // The call shows "alias(id)".
        assertEquals("door DB000000000001(DB000000000001)", text(call, R.id.tv_call_name));
        StandIns.waitFor("ring picture", 2000, () -> call.findViewById(R.id.iv_image).getBackground() != null);
        PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
        // A keyguard lock obtained only to read, through its shadow, whether the keyguard is
        // enabled.
        KeyguardManager.KeyguardLock keyguard = call.getSystemService(KeyguardManager.class).newKeyguardLock("check");
        // While ringing, the screen is held on and the keyguard is disabled.
        assertTrue(screenOn.isHeld());
        assertFalse(shadowOf(keyguard).isEnabled());
        call.findViewById(R.id.ibtn_reject).performClick();
        StandIns.waitFor("call ended", 2000, call::isFinishing);
        // Rejecting the call opens no other screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        callScreen.pause().stop().destroy(); // the screen may turn off and lock again
        assertFalse(screenOn.isHeld());
        assertTrue(shadowOf(keyguard).isEnabled());
    }

    @Test
    public void answeredCallShowsVideoWithItsControlsUntilHangUpAndSnapshotIsAPictureRecord() throws Exception {
        savedAccount("DB000000000001");
        int bell = server.getAnychatId("DB000000000001");
        DoorBellHomeActivity home = openHome();
        AnyChatCoreSDK.ringDoorBell(bell);
        CallActivity call = StandIns.follow(CallActivity.class, 2000);
        call.findViewById(R.id.ibtn_accept).performClick();
        VideoActivity video = StandIns.follow(VideoActivity.class, 2000);
        // Accepting the call replaces the call screen with the video screen.
        assertTrue(call.isFinishing());
        // fl_anim is hidden once the doorbell's video arrives.
        StandIns.waitFor("doorbell video", 3000, () -> video.findViewById(R.id.fl_anim).getVisibility() == View.GONE);
        // The title is the alias and the id separated by two spaces.
        assertEquals("door DB000000000001  DB000000000001", text(video, R.id.tv_title));

        video.findViewById(R.id.btn_change_camera).performClick();
        // Changing the camera sends the bell a message containing "ChangeCamera".
        assertTrue(AnyChatCoreSDK.getDoorBellReceived(bell).toString().contains("ChangeCamera"));
        ImageButton mute = video.findViewById(R.id.ibtn_mute);
        mute.performClick();
        // Each tap toggles the mute icon between icon_mute_p and icon_mute_n.
        assertEquals(R.drawable.icon_mute_p, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.icon_mute_n, shadowOf(mute.getDrawable()).getCreatedFromResId());

        // Any file name will do; only the parent folder, where today's records go, is used.
        File today = new File(FileUtils.getInstance().getDoorBellRecordFileSrc("x")).getParentFile();
        video.findViewById(R.id.ibtn_shortcut).performClick();
        StandIns.waitFor("snapshot", 2000, () -> video.getString(R.string.cut_picture).equals(ShadowToast.getTextOfLatestToast()));
        video.findViewById(R.id.ibtn_record).performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.rl_record).getVisibility());
        video.findViewById(R.id.ibtn_record).performClick();
        // The snapshot and the recording give two files in today's folder.
        StandIns.waitFor("recording saved", 2000, () -> today.list() != null && today.list().length == 2);

        video.findViewById(R.id.rl_back).performClick();
        // Leaving the video asks for confirmation before hanging up.
        dialogView(video, "HintDialogFragmemt").findViewById(R.id.tv_confirm).performClick();
        StandIns.waitFor("hung up", 2000, video::isFinishing);

        home.findViewById(R.id.rl_pull_msg).performClick(); // picture records: today's snapshot
        PullMsgActivity msgs = StandIns.follow(PullMsgActivity.class, 2000);
        // Fragment 1 of the message screen holds the picture records.
        View records = msgs.getSupportFragmentManager().getFragments().get(1).getView();
        ViewGroup days = records.findViewById(R.id.rv_content);
        StandIns.waitFor("today's pictures", 2000, () -> days.getChildCount() == 1);
        // Each day's group is headed by its folder name.
        assertEquals(today.getName(), text(days.getChildAt(0), R.id.tv_head));
        records.findViewById(R.id.tv_choose_more).performClick();
        // Choose-more mode redraws the grid, so 100 ms of main-looper time lets it settle before
        // the first picture is selected.
        shadowOf(Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        ((ViewGroup) days.getChildAt(0).findViewById(R.id.rv_contents)).getChildAt(0).performClick();
        records.findViewById(R.id.ibtn_delete).performClick();
        dialogView(msgs, "HintDialogFragmemt").findViewById(R.id.tv_confirm).performClick();
        // Deleting the only picture empties the list, and its header disappears.
        StandIns.waitFor("picture deleted", 5000, () -> records.findViewById(R.id.rl_header1).getVisibility() == View.GONE);
        // The recording is left in the folder.
        assertEquals(1, today.list().length); // the recording stays
    }

    @Test
    public void monitoringFromHomeOpensVideoAndDoorbellHangingUpClosesIt() throws Exception {
        savedAccount("DB000000000001");
        DoorBellHomeActivity home = openHome();
        home.findViewById(R.id.tv_conncet_video).performClick();
        VideoActivity video = StandIns.follow(VideoActivity.class, 2000);
        StandIns.waitFor("doorbell video", 3000, () -> video.findViewById(R.id.fl_anim).getVisibility() == View.GONE);
        // The bell hangs up from its side.
        AnyChatCoreSDK.hangUpDoorBell(server.getAnychatId("DB000000000001"));
        StandIns.waitFor("closed", 2000, video::isFinishing);
    }

    @Test
    public void messageRecordsListAndDeleteOneThenEmpty() throws Exception {
        savedAccount("DB000000000001");
        // One message record, at 10:01, for the bound bell.
        server.addMessageRecord("DB000000000001", "有人按门铃", "10:01");
        DoorBellHomeActivity home = openHome();
        home.findViewById(R.id.rl_pull_msg).performClick();
        PullMsgActivity msgs = StandIns.follow(PullMsgActivity.class, 2000);
        ViewGroup list = msgs.findViewById(R.id.rv_content);
        // Records load from the server asynchronously.
        StandIns.waitFor("records", 5000, () -> list.getChildCount() == 1);
        assertEquals("有人按门铃", text(list.getChildAt(0), R.id.tv_title));

        list.getChildAt(0).findViewById(R.id.fl_delete).performClick();
        // The delete button opens a popup, whose tv_delete confirms.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        // The record is removed on the server and from the list.
        StandIns.waitFor("deleted", 5000, () -> server.getMessageCount(USER) == 0 && list.getChildCount() == 0);
        ((SwipeRefreshLayout.OnRefreshListener) msgs.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        StandIns.waitFor("empty list", 5000, () -> msgs.findViewById(R.id.rl_header1).getVisibility() == View.GONE);
    }

    @Test
    public void localMediaListsCallPicturesAndDownloadedVideosShowsPlaysAndDeletes() throws Exception {
        savedAccount("DB000000000001");
        DoorBellHomeActivity home = openHome();
        AnyChatCoreSDK.ringDoorBell(server.getAnychatId("DB000000000001")); // the ring leaves a picture and a video
        CallActivity call = StandIns.follow(CallActivity.class, 2000);
        StandIns.waitFor("ring picture", 2000, () -> call.findViewById(R.id.iv_image).getBackground() != null);
        call.findViewById(R.id.ibtn_reject).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // DownloadService is built and its binder registered for bind intents, since the video
        // download runs through it; it is destroyed at the end.
        ServiceController<DownloadService> downloads = Robolectric.buildService(DownloadService.class).create();
        Intent bind = new Intent(app, DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), downloads.get().onBind(bind));

        home.findViewById(R.id.rl_media).performClick();
        MediaRecordActivity media = StandIns.follow(MediaRecordActivity.class, 2000);
        View pictures = media.getSupportFragmentManager().getFragments().get(0).getView();
        MediaVideoFragment videoTab = (MediaVideoFragment) media.getSupportFragmentManager().getFragments().get(1);
        View videos = videoTab.getView();
        // The video tab shows its empty message before any video is listed.
        assertEquals(View.VISIBLE, videos.findViewById(R.id.tv_msg).getVisibility()); // no video yet
        ViewGroup grid = pictures.findViewById(R.id.rv_content);
        // The ring left one picture.
        StandIns.waitFor("call picture", 2000, () -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        ImgRecordDescActivity shown = StandIns.follow(ImgRecordDescActivity.class, 2000);
        ViewGroup page = (ViewGroup) ((ViewGroup) shown.findViewById(R.id.vp_content)).getChildAt(0);
        // A picture opens in a pager whose page holds a PhotoView.
        assertTrue(page.getChildAt(0) instanceof PhotoView);

        // Refreshing asks for the doorbell's videos.
        videoTab.onRefresh(); // the doorbell's videos, as pictures until downloaded
        ViewGroup videoGrid = videos.findViewById(R.id.rv_content);
        StandIns.waitFor("video listed", 5000, () -> videoGrid.getChildCount() == 1);
        videoGrid.getChildAt(0).performClick();
        // Tapping a video that is not downloaded asks to download it.
        dialogView(media, "HintDialogFragmemt").findViewById(R.id.tv_confirm).performClick();
        // Waits for the state value 2 together with the file being present on disk.
        StandIns.waitFor("downloaded", 8000, () -> videoTab.mVideoFiles.get(0).getDownloadState() == 2
                && videoTab.isExits(videoTab.mVideoFiles.get(0)));
        // Tapping the downloaded video now starts a player.
        videoGrid.getChildAt(0).performClick();
        Intent play = StandIns.nextStarted(2000);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The player gets a URI with the file provider's authority, not a file path.
        assertEquals("cn.garlefen.mysmartdemo.fileprovider", play.getData().getAuthority());

        pictures.findViewById(R.id.tv_choose_more).performClick(); // select the picture and delete it
        // The grid is redrawn for selection before the first cell is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS); // the grid redrawn for selection
        grid.getChildAt(0).performClick();
        pictures.findViewById(R.id.ibtn_delete).performClick();
        dialogView(media, "HintDialogFragmemt").findViewById(R.id.tv_confirm).performClick();
        // Deleting the only picture brings back the empty message.
        StandIns.waitFor("deleted", 5000, () -> pictures.findViewById(R.id.tv_msg).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getChildCount());
        downloads.destroy();
    }

    /** The app's login (cloud stand-in): MainActivity starts DoorRegistService, run here as Android runs it. */
    MainActivity appLoginRunsDoorRegistService() throws Exception {
        // Logs in through the app's own login screens.
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        // The first started service is skipped.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // SmartLifeService, from MyApplication
        // The second started service must be DoorRegistService.
        Intent regist = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DoorRegistService.class.getName(), regist.getComponent().getClassName());
        // KeepBackLocalService's binder is registered before DoorRegistService runs, so any bind
        // to it finds one.
        service = serviceToBind();
        // DoorRegistService is built from the recorded intent and its start command is run.
        Robolectric.buildService(DoorRegistService.class, regist).create().startCommand(0, 1);
        return main;
    }

    /** The whole app's stand-ins (cloud, broker, gateway, doorbell server) instead of the doorbell server alone. */
    void startAppStandIns() throws Exception {
        // The server started by setUp is stopped before StandIns.start.
        server.stop();
        StandIns.start();
        // From here on, `server` names the doorbell server that StandIns started.
        server = StandIns.doorbell;
    }

    @Test
    public void appLoginRegistersDoorbellAccountAndEverydayEntryOpensIt() throws Exception {
        startAppStandIns();
        MainActivity main = appLoginRunsDoorRegistService();
        // DoorRegistService creates the doorbell account for the app's phone number and saves it
        // under "account".
        StandIns.waitFor("doorbell account", 5000, () -> server.hasAccount(StandIns.PHONE)
                && StandIns.PHONE.equals(SharePreUtil.getInstance(main).getString("account", "")));
        // The saved doorbell password matches the one the server holds for that account.
        assertEquals(server.getPassword(StandIns.PHONE), SharePreUtil.getInstance(main).getString("pwd", ""));

        // The doorbell card is reached through the everyday tab.
        main.findViewById(com.cyvelin.smartlife.R.id.linear_everyday).performClick();
        StandIns.waitFor("everyday tab", 2000, () -> main.findViewById(com.cyvelin.smartlife.R.id.card_doorbell) != null);
        main.findViewById(com.cyvelin.smartlife.R.id.card_doorbell).performClick();
        DoorBellHomeActivity home = StandIns.follow(DoorBellHomeActivity.class, 5000);
        assertTrue(ControlCenter.sIsLogin);
        assertEquals(StandIns.PHONE, text(home, R.id.tv_account));
        // With no doorbell bound, the home screen shows its empty view.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_home1).getVisibility()); // no doorbell yet
    }

    @Test
    public void doorbellLoginAnsweredAfterTheMainScreenClosedOpensNothing() throws Exception {
        startAppStandIns();
        // Only the account and saved credentials; no doorbell.
        savedAccount();
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        main.findViewById(com.cyvelin.smartlife.R.id.linear_everyday).performClick();
        StandIns.waitFor("everyday tab", 2000, () -> main.findViewById(com.cyvelin.smartlife.R.id.card_doorbell) != null);
        main.findViewById(com.cyvelin.smartlife.R.id.card_doorbell).performClick();
        // The main screen is destroyed before the doorbell server answers the login.
        StandIns.mainScreen.pause().stop().destroy(); // closed before the doorbell server answers
        StandIns.idle(1000);
        // The abandoned login leaves the part logged out and opens no screen.
        assertFalse(ControlCenter.sIsLogin);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changedDoorbellPasswordIsKeptByTheServer() throws Exception {
        savedAccount();
        // The anonymous listener can only capture effectively final locals, so the answer is
        // written into a one-element array.
        String[] answer = new String[1];
        DoorBellAction.getInstance(RuntimeEnvironment.getApplication()).editPwd(USER, PWD, "654321", new HttpCallBackListener<Boolean>() {
            @Override
            public void onSuccess(Boolean changed) {
                answer[0] = "changed";
            }

            @Override
            public void onFailure(String errorCode) {
                answer[0] = errorCode;
            }
        });
        // Waits for either callback.
        StandIns.waitFor("answer", 5000, () -> answer[0] != null);
        assertEquals("changed", answer[0]);
        // The server now holds the new password.
        assertEquals("654321", server.getPassword(USER));
    }

    @Test
    public void existingDoorbellAccountIsLoggedInAndItsDoorbellCanRing() throws Exception {
        startAppStandIns();
        // The account already exists with its own password, which the login flow must use.
        server.addAccount(StandIns.PHONE, "DOORBELL_PASSWORD");
        server.addDoorbell("DB000000000001", "bell");
        server.bindDoorbell(StandIns.PHONE, "DB000000000001", "front door");
        appLoginRunsDoorRegistService();
        StandIns.waitFor("AnyChat login", 5000, () -> DoorBellControlCenter.sIsAnychatLogin);
        // The saved account is the app's phone number.
        assertEquals(StandIns.PHONE, SharePreUtil.getInstance(RuntimeEnvironment.getApplication()).getString("account", ""));
        // As in openHome, the start command is delivered to KeepBackLocalService by hand.
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);

        AnyChatCoreSDK.ringDoorBell(server.getAnychatId("DB000000000001"));
        CallActivity call = StandIns.follow(CallActivity.class, 2000);
        // The call shows the alias bound to this account.
        assertEquals("front door(DB000000000001)", text(call, R.id.tv_call_name));
    }

    @Test
    public void prepareWithWrongSavedPasswordShowsToastAndStays() throws Exception {
        savedAccount();
        // Replaces the saved password with one the server rejects.
        SharePreUtil.getInstance(RuntimeEnvironment.getApplication()).setString("pwd", "000000");
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class).setup().get();
        StandIns.waitFor("toast", 5000, () -> ShadowToast.getLatestToast() != null);
        // The toast is login_error followed by the code "002".
        assertEquals(prepare.getString(R.string.login_error) + "002", ShadowToast.getTextOfLatestToast());
        assertFalse(prepare.isFinishing());
        // The screen stays open and opens no other screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
