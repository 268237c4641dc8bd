/*
 * Drives the app's account flows end to end under Robolectric, from the splash screen through
 * login, registration, password resets, profile edits, avatar upload and logout. Each test first
 * starts StandIns and resets the static session and the cached current user. It then opens screens
 * from OneActivity or through StandIns.loginToMain, clicking views and typing straight into
 * EditTexts. Screen changes are followed with StandIns.follow and nextStarted, and server replies
 * are awaited by polling with a timeout. Outcomes are checked against NetManager and
 * ConstantManager statics, SPManager preferences, the DaoHelper database and the rows held by
 * StandIns.cloud.
 */
package com.cyvelin.smartlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.activity.ForgetPwdActivity;
import com.cyvelin.smartlife.view.activity.LoginActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.OneActivity;
import com.cyvelin.smartlife.view.activity.RegisterActivity;
import com.cyvelin.smartlife.view.activity.ResetPwdActivity;
import com.cyvelin.smartlife.view.activity.UpdatePwdActivity;
import com.cyvelin.smartlife.view.activity.UserActivity;
import com.cyvelin.smartlife.view.activity.UserDataActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import standin.GatewaySim;

/** The account jobs, from the app's start against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A second account number, used only by the forgotten-password test to reset that account's
     * password and then log in with it.
     */
    private static final String NO_FAMILY = "13900000000";
    /**
     * The Robolectric application context, fetched anew in setUp and used for preferences, string
     * resources and database queries.
     */
    private Context app;

    /**
     * USER_SESSION and the UserManager singleton are statics that live beyond one test, so they
     * are reset here; otherwise one test's login would carry into the next.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        NetManager.USER_SESSION = "";
        UserManager.getUserManager().clearCurrentUser();
    }

    /**
     * Pairs with the StandIns.start call in setUp, so each test runs against a freshly started
     * StandIns.
     */
    @After
    public void tearDown() throws Exception {
        StandIns.stop();
    }

    /**
     * Gets a real session by calling NetManager.login directly and saves it as the stored login.
     * The splash must then reach MainActivity within 8 s, finish itself, restore USER_SESSION from
     * preferences and save the user id that the cloud assigned to the phone.
     */
    @Test
    public void savedCookieLogsInAutomatically() throws Exception {
        String session = new JSONObject(NetManager.getNetManager().login(StandIns.PHONE, StandIns.PASSWORD)).getString("session_id");
        SPManager.getSPManager().saveUser(app, StandIns.PHONE, session);
        // Blanked so that the assertion below can only pass if the session was read back from the
        // saved cookie.
        NetManager.USER_SESSION = "";

        Activity splash = Robolectric.buildActivity(OneActivity.class).setup().get();
        assertStarted(MainActivity.class, StandIns.nextStarted(8000));
        assertTrue(splash.isFinishing());
        assertEquals(session, NetManager.USER_SESSION);
        assertEquals(StandIns.cloud.userId(StandIns.PHONE), SPManager.getSPManager().getUserID(app));
    }

    /**
     * Saves a session string the server does not know, so the splash's automatic login is refused
     * and the test expects LoginActivity with the given toast.
     */
    @Test
    public void refusedCookieOpensLoginWithServerInfo() throws Exception {
        SPManager.getSPManager().saveUser(app, StandIns.PHONE, "expired");
        Robolectric.buildActivity(OneActivity.class).setup();
        StandIns.follow(LoginActivity.class, 8000);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each click on switch_network toggles ConstantManager.SERVER: the first sets IN_SERVER and
     * the second restores the cloud URL. The toggle therefore has to be pressed an even number of
     * times before logging in. After login, the preferences and the database row keyed by the
     * cloud's user id must both hold the phone.
     */
    @Test
    public void loginStoresUserAndOpensMain() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.switch_network).performClick();
        assertEquals(ConstantManager.IN_SERVER, ConstantManager.SERVER);
        login.findViewById(R.id.switch_network).performClick();
        assertEquals(StandIns.cloud.url(), ConstantManager.SERVER);

        submitLogin(login, StandIns.PHONE, StandIns.PASSWORD);
        assertStarted(MainActivity.class, StandIns.nextStarted(10000));
        assertTrue(login.isFinishing());
        assertEquals(StandIns.PHONE, SPManager.getSPManager().getUsername(app));
        assertEquals(NetManager.USER_SESSION, SPManager.getSPManager().getCookie(app));
        int uid = StandIns.cloud.userId(StandIns.PHONE);
        assertEquals(StandIns.PHONE, DaoHelper.getHelper().queryUserInfoForUid(app, uid).getUsername());
    }

    /**
     * Covers both failure paths: first the server refuses a wrong password, then no server answers
     * at all.
     */
    @Test
    public void loginRefusedByServerOrUnreachable() throws Exception {
        LoginActivity login = loginScreen();
        submitLogin(login, StandIns.PHONE, "wrong-password");
        waitToast("密码错误");

        // Binding port 0 makes the OS hand out a free port, and closing the socket at the end of
        // the try leaves nothing listening on it. The next click therefore cannot connect, and the
        // app must show not_network and stay on the login screen. The fields still hold the
        // earlier input, which is enough because only reachability is being tested.
        try (ServerSocket closed = new ServerSocket(0)) {
            ConstantManager.SERVER = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        login.findViewById(R.id.buttom_login).performClick();
        waitToast(app.getString(R.string.not_network));
        assertFalse(login.isFinishing());
    }

    /**
     * First asks for a code for the already registered number and expects a refusal. It then
     * registers a fresh number, checking a wrong code before the right one.
     */
    @Test
    public void registerNewNumber() throws Exception {
        loginScreen().findViewById(R.id.text_register).performClick();
        RegisterActivity register = StandIns.follow(RegisterActivity.class, 3000);
        type(register, R.id.edit_username, StandIns.PHONE);
        register.findViewById(R.id.text_getcode).performClick();
        waitToast("该手机号已注册");

        String phone = "13700000000";
        type(register, R.id.edit_username, phone);
        register.findViewById(R.id.text_getcode).performClick();
        waitToast("验证码已发送");
        final TextView getCode = register.findViewById(R.id.text_getcode);
        // The button text ending with counttimer_tip shows that the resend countdown has started
        // after the code was sent.
        StandIns.waitFor("the countdown", 3000, () -> getCode.getText().toString().endsWith(app.getString(R.string.counttimer_tip)));
        type(register, R.id.edit_pwd, "abc123");
        type(register, R.id.edit_affirmpwd, "abc123");
        // Appending a digit guarantees the typed code differs from the one the cloud issued, so
        // registration must be refused.
        type(register, R.id.edit_code, StandIns.cloud.smsCode(phone) + "0");
        register.findViewById(R.id.text_register).performClick();
        waitToast("验证码错误");

        type(register, R.id.edit_code, StandIns.cloud.smsCode(phone));
        register.findViewById(R.id.text_register).performClick();
        assertStarted(LoginActivity.class, StandIns.nextStarted(5000));
        assertEquals(app.getString(R.string.register_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(StandIns.cloud.userId(phone) > 0);
    }

    /**
     * verifyPhone carries the flow to ResetPwdActivity. After reset_suc shows on LoginActivity,
     * logging in with the new password must reach MainActivity, which proves the server stored it.
     */
    @Test
    public void forgottenPasswordIsResetAndLogsIn() throws Exception {
        loginScreen().findViewById(R.id.text_forget).performClick();
        ResetPwdActivity reset = verifyPhone(StandIns.follow(ForgetPwdActivity.class, 3000), NO_FAMILY);
        type(reset, R.id.edit_newpwd, "654321");
        type(reset, R.id.edit_affirmpwd, "654321");
        reset.findViewById(R.id.text_confirm).performClick();
        LoginActivity login = StandIns.follow(LoginActivity.class, 5000);
        assertEquals(app.getString(R.string.reset_suc), ShadowToast.getTextOfLatestToast());

        submitLogin(login, NO_FAMILY, "654321");
        assertStarted(MainActivity.class, StandIns.nextStarted(10000));
    }

    /**
     * Scans the gateway's seeded equipment for a "lock" entry and keeps its mac; if several match
     * the last one wins. The forget screen is opened in "update_lockpwd" mode for that mac.
     * Success must finish the reset screen and set the cloud's lock password for that mac.
     */
    @Test
    public void lockPasswordIsResetAfterVerification() throws Exception {
        String lock = null;
        JSONArray equipment = GatewaySim.seedEquipment(StandIns.GATEWAY);
        for (int i = 0; i < equipment.length(); i++)
            if ("lock".equals(equipment.getJSONObject(i).getString("type"))) lock = equipment.getJSONObject(i).getString("mac");
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);

        ForgetPwdActivity.startIntent(main, "update_lockpwd", lock); // as the lock's settings open it
        ResetPwdActivity reset = verifyPhone(StandIns.follow(ForgetPwdActivity.class, 3000), StandIns.PHONE);
        type(reset, R.id.edit_newpwd, "246810");
        type(reset, R.id.edit_affirmpwd, "246810");
        reset.findViewById(R.id.text_confirm).performClick();
        waitToast("密码修改成功");
        assertTrue(reset.isFinishing());
        assertEquals("246810", StandIns.cloud.lockPass(lock));
    }

    /**
     * The final check logs in directly through NetManager with the new password, so it confirms
     * the change on the server and not only in the UI.
     */
    @Test
    public void changePasswordThenNewOneLogsIn() throws Exception {
        UserActivity user = userScreen();
        user.findViewById(R.id.layout_updatepwd).performClick();
        UpdatePwdActivity update = StandIns.follow(UpdatePwdActivity.class, 3000);
        type(update, R.id.edit_oldpwd, StandIns.PASSWORD);
        type(update, R.id.edit_newpwd, "112233");
        type(update, R.id.edit_affirmpwd, "112233");
        update.findViewById(R.id.text_confirm).performClick();
        waitToast(app.getString(R.string.action_success));
        assertTrue(update.isFinishing());
        assertTrue(new JSONObject(NetManager.getNetManager().login(StandIns.PHONE, "112233")).getBoolean("success"));
    }

    /**
     * Saves a nickname, an email and spinner index 1. UserActivity must show the new name without
     * being reopened, and the cloud's first users row must hold the new name and sex. Reopening
     * must show the saved values as hints in the fields, not as text, and must restore the spinner
     * selection. Row 0 is read as the logged-in user's row.
     */
    @Test
    public void profileEditsShowAfterReopening() throws Exception {
        UserActivity user = userScreen();
        assertEquals(StandIns.PHONE, ((TextView) user.findViewById(R.id.text_number)).getText().toString());
        assertTrue(((ImageView) user.findViewById(R.id.image_head)).getDrawable() != null);
        user.findViewById(R.id.layout_evip).performClick();
        UserDataActivity data = StandIns.follow(UserDataActivity.class, 3000);
        type(data, R.id.edit_nickname, "Pamela");
        type(data, R.id.edit_email, "alice@mail.com");
        ((Spinner) data.findViewById(R.id.spinner_sex)).setSelection(1);
        data.findViewById(R.id.text_save).performClick();
        waitToast("修改成功");
        assertTrue(data.isFinishing());
        assertEquals("Pamela", ((TextView) user.findViewById(R.id.text_name)).getText().toString());
        assertEquals("女", StandIns.cloud.rows("users").getJSONObject(0).getString("sex"));
        assertEquals("Pamela", StandIns.cloud.rows("users").getJSONObject(0).getString("name"));

        user.findViewById(R.id.layout_evip).performClick();
        UserDataActivity reopened = StandIns.follow(UserDataActivity.class, 3000);
        assertEquals("Pamela", ((EditText) reopened.findViewById(R.id.edit_nickname)).getHint().toString());
        assertEquals("alice@mail.com", ((EditText) reopened.findViewById(R.id.edit_email)).getHint().toString());
        assertEquals("女", ((Spinner) reopened.findViewById(R.id.spinner_sex)).getSelectedItem().toString());
    }

    /**
     * Saves an email containing digits. Then, because reopened fields show saved values only as
     * hints, the second save leaves the email field empty and changes only the nickname; the
     * stored email must survive that save.
     */
    @Test
    public void emailWithDigitsIsSavedAndKeptWhenOnlyNicknameChanges() throws Exception {
        UserActivity user = userScreen();
        user.findViewById(R.id.layout_evip).performClick();
        UserDataActivity data = StandIns.follow(UserDataActivity.class, 3000);
        type(data, R.id.edit_email, "alice@163.com");
        data.findViewById(R.id.text_save).performClick();
        waitToast("修改成功");
        assertEquals("alice@163.com", StandIns.cloud.rows("users").getJSONObject(0).getString("email"));

        user.findViewById(R.id.layout_evip).performClick();
        UserDataActivity renamed = StandIns.follow(UserDataActivity.class, 3000);
        type(renamed, R.id.edit_nickname, "Pamela");
        renamed.findViewById(R.id.text_save).performClick();
        // The success toast from the first save is still the latest toast, so waiting for it would
        // pass at once; waiting for the screen to finish is what shows the second save completed.
        StandIns.waitFor("the nickname saved", 10000, renamed::isFinishing);
        assertEquals("Pamela", StandIns.cloud.rows("users").getJSONObject(0).getString("name"));
        assertEquals("alice@163.com", StandIns.cloud.rows("users").getJSONObject(0).getString("email"));

        user.findViewById(R.id.layout_evip).performClick();
        UserDataActivity reopened = StandIns.follow(UserDataActivity.class, 3000);
        assertEquals("alice@163.com", ((EditText) reopened.findViewById(R.id.edit_email)).getHint().toString());
    }

    /**
     * Mounts external storage and grants read permission so the picker path can run. Choosing
     * dialog item 0 must start an ACTION_PICK; the test answers it with a PNG it wrote. The app
     * then starts a crop. The upload must change the cloud's head_id, and the current user's head
     * must end with "/" plus the new id.
     */
    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String oldHead = StandIns.cloud.rows("users").getJSONObject(0).getString("head_id");
        userScreen().findViewById(R.id.layout_evip).performClick();
        UserDataActivity data = StandIns.follow(UserDataActivity.class, 3000);
        data.findViewById(R.id.image_head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        ShadowActivity screen = shadowOf(data);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = picture(new File(Environment.getExternalStorageDirectory(), "picked.png"));
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // The crop result below carries no data, so the app has to read the file named by
        // EXTRA_OUTPUT; the test writes a PNG there first so that file exists.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        screen.receiveResult(crop, Activity.RESULT_OK, null);

        waitToast("上传成功");
        String head = StandIns.cloud.rows("users").getJSONObject(0).getString("head_id");
        assertFalse(head.equals(oldHead));
        assertTrue(UserManager.getUserManager().getCurrentUser(app).getHead().endsWith("/" + head));
    }

    /**
     * Logging out must blank the saved cookie and USER_SESSION while keeping the saved username.
     */
    @Test
    public void logoutClearsSavedLoginAndOpensLogin() throws Exception {
        UserActivity user = userScreen();
        user.findViewById(R.id.text_exit).performClick();
        assertStarted(LoginActivity.class, StandIns.nextStarted(3000));
        assertTrue(user.isFinishing());
        assertEquals("", SPManager.getSPManager().getCookie(app));
        assertEquals(StandIns.PHONE, SPManager.getSPManager().getUsername(app));
        assertEquals("", NetManager.USER_SESSION);
    }

    // ---------------------------------------------------------------------------------------

    private LoginActivity loginScreen() throws Exception {
        // No login has been saved in this test, so the splash proceeds to LoginActivity, which
        // must appear within 6 s.
        Robolectric.buildActivity(OneActivity.class).setup();
        return StandIns.follow(LoginActivity.class, 6000);
    }

    /**
     * Fills in both fields and clicks, then returns at once; callers wait for the toast or for the
     * started activity themselves.
     */
    private static void submitLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.edit_number, phone);
        type(login, R.id.edit_pwd, password);
        login.findViewById(R.id.buttom_login).performClick();
    }

    /** Logs in on the login screen and opens the user screen with the stored user. */
    private UserActivity userScreen() throws Exception {
        // Waits until the me tab's avatar drawable is set, showing the user data has loaded,
        // before clicking it to open UserActivity.
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        main.findViewById(R.id.linear_me).performClick();
        final ImageView head = main.findViewById(R.id.image_head);
        StandIns.waitFor("the avatar", 5000, () -> head.getDrawable() != null);
        head.performClick();
        return StandIns.follow(UserActivity.class, 3000);
    }

    /** Asks for a code for the number, types the code the stand-in made and goes on. */
    private ResetPwdActivity verifyPhone(ForgetPwdActivity forget, String phone) throws Exception {
        // The code comes from StandIns.cloud after the sent toast, so the code typed is the one
        // issued for this request. The forget screen must finish once the flow moves on.
        type(forget, R.id.edit_number, phone);
        forget.findViewById(R.id.text_getcode).performClick();
        waitToast("验证码已发送");
        type(forget, R.id.edit_code, StandIns.cloud.smsCode(phone));
        forget.findViewById(R.id.text_next).performClick();
        ResetPwdActivity reset = StandIns.follow(ResetPwdActivity.class, 5000);
        assertTrue(forget.isFinishing());
        return reset;
    }

    /** Writes a small PNG, as the gallery or the crop tool would. */
    private static File picture(File file) throws Exception {
        // Creates any missing parent directories. The 16x16 ARGB bitmap gives a small valid PNG;
        // the quality value of 100 has no effect on PNG output.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Sets the text directly without key events; the view must be an EditText or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Polls for up to 10 s comparing only the latest toast. An identical toast from an earlier
     * step satisfies it immediately, and a matching toast that has since been replaced by another
     * does not.
     */
    private static void waitToast(String text) throws Exception {
        StandIns.waitFor("toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Compares only the class name of the intent's component, ignoring extras and flags.
     */
    private static void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }
}
