/*
 * Tests the app's background services and its settings, about, help, update and music screens
 * under Robolectric, with StandIns running the cloud, gateway, doorbell and MQTT servers on
 * 127.0.0.1. Each test drives real screens by clicking their views. It then runs the main looper
 * through StandIns.waitFor until the app's asynchronous work shows up in views, toasts, the
 * database, SPManager or the shadow application's queue of started services and activities. That
 * queue is shared by all steps of a test, so tests drain it before the step whose starts they
 * count.
 */
package com.cyvelin.smartlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyvelin.smartlife.greendao.DbManager;
import com.cyvelin.smartlife.greendao.model.GatewayInfo;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.presenter.UpdatePresenter;
import com.cyvelin.smartlife.service.DoorRegistService;
import com.cyvelin.smartlife.service.MyJobService;
import com.cyvelin.smartlife.service.SmartLifeGuardService;
import com.cyvelin.smartlife.service.SmartLifeService;
import com.cyvelin.smartlife.shengbike.ui.activity.JdDeviceListActivity;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.util.means.AndroidtoJs;
import com.cyvelin.smartlife.view.activity.AboutActivity;
import com.cyvelin.smartlife.view.activity.HelpCenterActivity;
import com.cyvelin.smartlife.view.activity.LoginActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.OneActivity;
import com.cyvelin.smartlife.view.activity.SettingActivity;
import com.cyvelin.smartlife.view.activity.UpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.JdSpeaker;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the music test; tearDown stops it when it is non-null.
     */
    private JdSpeaker speaker;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including those that never called StandIns.start, since stop
        // skips each server field that is still null.
        StandIns.stop();
        if (speaker != null) speaker.stop();
    }

    /** Class names of the services started since the last call. */
    private Set<String> startedServices() {
        Set<String> names = new HashSet<>();
        // Each getNextStartedService call removes the intent it returns, so the loop empties the
        // queue. The set collapses repeated starts of one class, so two starts of the same service
        // count once.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    private <T extends android.app.Activity> T open(Class<T> type) throws Exception {
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    @Test
    public void keepAliveServiceLogsInWithTheSavedLoginAndKeepsMqttConnected() throws Exception {
        // Consumed here, before anything else drains the queue, and kept so that the same intent
        // starts the service below.
        Intent started = shadowOf(app).getNextStartedService(); // by the app at its start
        assertEquals(SmartLifeService.class.getName(), started.getComponent().getClassName());
        StandIns.start();
        Robolectric.buildActivity(OneActivity.class).setup(); // a login saved on the login screen
        LoginActivity login = StandIns.follow(LoginActivity.class, 6000);
        ((EditText) login.findViewById(R.id.edit_number)).setText(StandIns.PHONE);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(StandIns.PASSWORD);
        login.findViewById(R.id.buttom_login).performClick();
        assertEquals(MainActivity.class.getName(), StandIns.nextStarted(5000).getComponent().getClassName());
        // Emptying the family list and draining earlier starts mean that the family and the
        // services checked below come from the service's own run, not from the login.
        FamilyManager.getFamilyManager().familyList.clear();
        startedServices();

        Robolectric.buildService(SmartLifeService.class, started).create().startCommand(0, 1);
        // The timeout is doubled by waitFor, so this waits up to 20 s for SPManager's getRealive
        // to become nonzero and for the app's MQTT client to connect.
        StandIns.waitFor("families, gateways and MQTT", 10000, () -> SPManager.getSPManager().getRealive(app) != 0
                && MqttManager.getMqttManager().mqttClient != null && MqttManager.getMqttManager().mqttClient.isConnected());
        FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
        assertEquals("My home", family.getName());
        assertEquals(StandIns.GATEWAY, family.getGateways().get(0).getUuid());
        // Compared as a set, so the guard and door services must each be started, and nothing
        // else.
        assertEquals(new HashSet<>(Arrays.asList(SmartLifeGuardService.class.getName(),
                DoorRegistService.class.getName())), startedServices());
    }

    @Test
    public void guardsRestartTheServiceOnlyWhenItIsNotRunning() throws Exception {
        // Drains starts left by the application's launch, so only the guard's starts are counted.
        startedServices();
        String service = SmartLifeService.class.getName();
        Robolectric.buildService(SmartLifeGuardService.class).create();
        // No running services are registered on the shadow ActivityManager yet, so creating the
        // guard starts SmartLifeService.
        assertEquals(Collections.singleton(service), startedServices());
        for (String action : new String[]{Intent.ACTION_TIME_TICK, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF}) {
            app.sendBroadcast(new Intent(action));
            // The condition is already true, so this runs one 50 ms looper pass, which delivers
            // the broadcast and then returns.
            StandIns.waitFor(action, 1000, () -> true);
            assertEquals(action, Collections.singleton(service), startedServices());
        }
        // get(0) relies on the guard having scheduled a job. Its periodic flag is checked rather
        // than its interval.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        MyJobService jobService = Robolectric.buildService(MyJobService.class).create().get();
        // The job is driven with null parameters; its start must restart the service just like the
        // broadcasts.
        jobService.onStartJob(null);
        assertEquals(Collections.singleton(service), startedServices());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SmartLifeService.class);
        // Reports SmartLifeService as running, so from here on the guard's and the job's checks
        // see it alive.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // A fresh guard, created after the running list is set, so its own start check also sees
        // the service.
        Robolectric.buildService(SmartLifeGuardService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        StandIns.waitFor("tick", 1000, () -> true);
        jobService.onStartJob(null);
        // Neither the new guard's creation, nor the tick, nor the job may start anything now.
        assertTrue(startedServices().isEmpty());
    }

    @Test
    public void vibrateSwitchIsStoredAndGovernsTheControlVibration() throws Exception {
        StandIns.start();
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        GridView grid = main.findViewById(R.id.gridview_dev);
        // Up to 60 s after doubling, until the first device cell hides its offline icon.
        StandIns.waitFor("the room's devices online", 30000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                && grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview_online).getVisibility() == View.GONE);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // Off runs first, so the 0 below is read before this loop has made any vibration.
        for (boolean on : new boolean[]{false, true}) {
            main.findViewById(R.id.linear_me).performClick();
            StandIns.waitFor("the me tab", 2000, () -> main.findViewById(R.id.layout_settings) != null);
            main.findViewById(R.id.layout_settings).performClick();
            Switch vibrate = StandIns.follow(SettingActivity.class, 2000).findViewById(R.id.setting_open_cb);
            // Clicked only when the state differs, so the switch ends at on whatever it was stored
            // as.
            if (vibrate.isChecked() != on) vibrate.performClick();
            assertEquals(on, SPManager.getSPManager().getVibrateMode(app));
            main.findViewById(R.id.linear_room).performClick();
            StandIns.waitFor("the room tab", 2000, () -> grid.isShown());
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // 客厅灯
            StandIns.waitFor("the click", 500, () -> true);
            // Last vibration length: 50 ms with the switch on, 0 with it off.
            assertEquals(on ? 50 : 0, vibrator.getMilliseconds());
        }
    }

    @Test
    public void clearEmptiesTheLocalDatabase() throws Exception {
        GatewayInfo stored = new GatewayInfo();
        stored.setGid("1");
        stored.setUuid(StandIns.GATEWAY);
        // Writing a row through greenDAO makes the table non-empty, so a count of 0 afterwards
        // proves the clear.
        DbManager.getInstance().getDaoSession(app).getGatewayInfoDao().insert(stored);
        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.setting_clear).performClick();
        // Waits up to 10 s for the success toast text.
        StandIns.waitFor("success", 5000, () -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, DbManager.getInstance().getDaoSession(app).getGatewayInfoDao().count());
        // The clear also sets this SPManager flag.
        assertTrue(SPManager.getSPManager().getGWIsClearSqlite(app));
    }

    @Test
    public void clearOfABrokenDatabaseFailsAfterThirtyTicks() throws Exception {
        // With the gateway table gone, clearing cannot succeed and the screen ends with its
        // failure toast.
        DbManager.getInstance().getDaoSession(app).getDatabase().execSQL("DROP TABLE GATEWAY_INFO");
        SettingActivity settings = open(SettingActivity.class);
        long start = System.currentTimeMillis();
        settings.findViewById(R.id.setting_clear).performClick();
        // The timeout doubles to 80 s, room for a failure that only comes after about thirty
        // seconds.
        StandIns.waitFor("failure", 40000, () -> "清除失败".equals(ShadowToast.getTextOfLatestToast()));
        // 29000 ms leaves one second of slack below the thirty seconds the test name gives.
        assertTrue(System.currentTimeMillis() - start >= 29000);
    }

    @Test
    public void aboutShowsTheInstalledVersion() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        // Read from the package manager, so the label follows whatever version Robolectric
        // installs.
        String installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("版本号：" + installed, ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void helpOpensTheHelpPageWithItsScriptInterface() throws Exception {
        HelpCenterActivity help = open(HelpCenterActivity.class);
        WebView page = help.findViewById(R.id.webView1);
        assertEquals("http://www.helpcenter.example/Home/Help/", shadowOf(page).getLastLoadedUrl());
        // The page's script object, registered under the name jsj_help_plugin.
        AndroidtoJs js = (AndroidtoJs) shadowOf(page).getJavascriptInterface("jsj_help_plugin");
        js.closeActivity(); // the page's close button
        assertTrue(help.isFinishing());
    }

    @Test
    public void updateDownloadsTheNewerPackageAndAsksToInstallIt() throws Exception {
        StandIns.start();
        // The cloud reports version 1.2 for the app, so the update check finds a newer one.
        StandIns.cloud.setVersion("app", "1.2");
        UpdatePresenter.DOWNLOAD_HOST = StandIns.cloud.url().replaceFirst("/$", "");
        // Granted before the screen is built, so the screen sees the permission from its start.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateActivity update = open(UpdateActivity.class);
        View button = update.findViewById(R.id.text_update);
        // The update button turns visible only once the check has found the newer version.
        StandIns.waitFor("the new version", 5000, () -> button.getVisibility() == View.VISIBLE);
        assertEquals(update.getString(R.string.views_new_version, "1.2"), text(update, R.id.text_version));
        button.performClick();
        // The install intent must start within 20 s of the click, after the download.
        Intent install = StandIns.nextStarted(10000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Progress reads 100%, the download's end.
        assertEquals("100%", text(update, R.id.text_progress));
        assertTrue(update.isFinishing());
    }

    @Test
    public void updateSaysAlreadyNewestWhenNoNewerVersion() throws Exception {
        StandIns.start();
        UpdateActivity update = open(UpdateActivity.class);
        // No version was set on the cloud, so the check shows the already-newest string as a
        // toast.
        StandIns.waitFor("the check", 5000, () -> update.getString(R.string.lastest_version_already).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, update.findViewById(R.id.text_update).getVisibility());
    }

    @Test
    public void musicEntryListsTheJdPlaySpeakers() throws Exception {
        speaker = JdSpeaker.start("JD play speaker");
        // The device list's SSDP discovery is pointed at the speaker's port on localhost.
        JdDeviceListActivity.SSDP_HOST = "127.0.0.1";
        JdDeviceListActivity.SSDP_PORT = speaker.port();
        StandIns.start();
        MainActivity main = StandIns.loginToMain(StandIns.PHONE, StandIns.PASSWORD);
        main.findViewById(R.id.linear_everyday).performClick();
        StandIns.waitFor("the everyday tab", 2000, () -> main.findViewById(R.id.card_sbk) != null);
        main.findViewById(R.id.card_sbk).performClick();
        JdDeviceListActivity list = StandIns.follow(JdDeviceListActivity.class, 2000);
        ListView devices = list.findViewById(R.id.list_device);
        // Exactly one device, the single speaker started above.
        StandIns.waitFor("the speaker", 5000, () -> devices.getAdapter().getCount() == 1);
        // Each entry is the speaker's name, two spaces, then its address.
        assertEquals("JD play speaker  127.0.0.1", devices.getAdapter().getItem(0));
        // The empty-list text is hidden once a device is listed.
        assertEquals(View.GONE, list.findViewById(R.id.text_null).getVisibility());
    }

    private static String text(android.app.Activity screen, int id) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
