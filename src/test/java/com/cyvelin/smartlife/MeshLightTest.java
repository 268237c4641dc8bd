/*
 * Drives BluetoothLightActivity in Robolectric against SimMeshLight's simulated mesh lights, whose
 * colour, level, white and power the tests read back. setUp clears the lights, resets the app's
 * static music player and power flag, and installs a microphone whose loudness follows micLevel.
 * tearDown destroys the music service and the activity. open grants permissions and answers the
 * Bluetooth enable request, connect then waits for the login toast, and page finds each tab's
 * fragment so its views can be tapped. The music tests add a media store provider, generated WAV
 * files, a MusicService driven by hand and a shadow that supplies visualizer capture limits.
 */
package com.cyvelin.smartlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.clj.fastble.bluetooth.SimMeshLight;
import com.cyvelin.smartlife.view.activity.BluetoothLightActivity;
import com.cyvelin.smartlife.view.activity.ThisPicActivity;
import com.cyvelin.smartlife.model.manager.LightManager;
import com.cyvelin.smartlife.presenter.RealTimePresenter;
import com.cyvelin.smartlife.util.manager.MusicPlayManager;
import com.cyvelin.smartlife.service.MusicService;
import com.cyvelin.smartlife.view.fragment.MicFragment;
import com.cyvelin.smartlife.view.fragment.MusicLampFragment;
import com.cyvelin.smartlife.view.fragment.RealTimeFragment;
import com.cyvelin.smartlife.view.fragment.ScenarioFragment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth mesh lights screen, opened from the everyday tab, on the simulated lights. */
@RunWith(RobolectricTestRunner.class)
public class MeshLightTest {
    /**
     * Address of the light each test logs in to; connectScansAndLogsInToTheStrongestLight compares
     * the current device with it.
     */
    private static final String MAC = "A4:C1:38:00:00:01";
    /**
     * Kept so tearDown can pause, stop and destroy an activity that is not already destroyed.
     */
    private ActivityController<BluetoothLightActivity> controller;
    /**
     * The light under test, read back for its colour, level, white and power.
     */
    private SimMeshLight light;
    /** Amplitude of the tone the microphone hears (0: silence). */
    private volatile int micLevel;
    /**
     * Created from the first queued startService intent by startServices, and destroyed in
     * tearDown.
     */
    private ServiceController<MusicService> music;
    /**
     * Goes up by one for each onStartCommand call.
     */
    private int startId;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        SimMeshLight.clear();
        // each test starts the app afresh: no player or power state left by an earlier one
        ReflectionHelpers.setStaticField(MusicPlayManager.class, "musicPlayManager", null);
        RealTimePresenter.state = true;
        // A microphone that blocks for a buffer's time, as a real one does.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Each sample is micLevel times sin(i*0.3), so at micLevel 3000 samples swing
                // between -3000 and 3000, and at 0 they are all zero.
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (micLevel * Math.sin(i * 0.3));
                }
                try {
                    // Sleeps size/8 ms, at least 5: a read of 1024 samples takes 128 ms. An
                    // interrupt returns 0 samples read.
                    Thread.sleep(Math.max(5, size / 8));
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // music and controller stay unset when a test fails early, hence the checks. The audio
        // source is cleared so the next test installs its own.
        if (music != null) {
            music.destroy();
        }
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
        SimMeshLight.clear();
    }

    /** Lets the app's clock run (scan window, playback ticks) until the condition holds. */
    private static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Each poll first advances the main looper by 100 ms of simulated time, so delays the app
        // has posted run while waiting. The wait gives up after 10000 ms.
        StandIns.waitFor(what, 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Opens the screen as the everyday tab does, grants its permissions and answers its Bluetooth request. */
    private BluetoothLightActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With these permissions granted up front, the activity goes straight to its Bluetooth
        // enable request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH);
        controller = Robolectric.buildActivity(BluetoothLightActivity.class, new Intent(app, BluetoothLightActivity.class)).setup();
        BluetoothLightActivity activity = controller.get();
        ShadowActivity.IntentForResult[] ask = new ShadowActivity.IntentForResult[1];
        // The one-slot array lets the lambda hand the request back. The wait polls for up to 3000
        // ms until the activity has asked for a result.
        StandIns.waitFor("the Bluetooth request", 3000, () -> (ask[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask[0].intent.getAction());
        // The adapter is switched on before RESULT_OK is delivered. The request is also taken off
        // the application's queue of started activities, so later checks of started activities
        // don't meet it.
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(app).getNextStartedActivity();
        shadowOf(activity).receiveResult(ask[0].intent, Activity.RESULT_OK, null);
        return activity;
    }

    private BluetoothLightActivity connect() throws Exception {
        BluetoothLightActivity activity = open();
        // Waits for the toast shown after a successful login. A refused login finishes the
        // activity instead, as refusedLoginEndsTheScreen checks.
        await("the login", () -> "登陆成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        return activity;
    }

    /** A finger tapping the view at the given fraction of its width, half way down. */
    private static void tap(View view, float fraction) {
        // x runs from 0 to width-1, so fraction 1 lands on the last pixel; for a view 200 px wide,
        // 0.25 gives x 49.75. The up event follows the down at the same point 10 ms later, which
        // makes a tap.
        float x = (view.getWidth() - 1) * fraction, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(BluetoothLightActivity activity, Class<T> type) {
        // Returns the first attached fragment of the given type, or fails with an AssertionError.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void connectScansAndLogsInToTheStrongestLight() throws Exception {
        // Both lights accept password 123. The light added with 1 as the last argument is the one
        // expected as the current device.
        light = SimMeshLight.add(MAC, "Mesh", "123", 1);
        SimMeshLight.add("A4:C1:38:00:00:02", "Mesh", "123", 2); // farther away
        connect();
        assertEquals(MAC, LightManager.getLightManager().getCurrentdevice().getDevice().getAddress());
    }

    @Test
    public void refusedLoginEndsTheScreen() throws Exception {
        // The password other differs from the 123 the other tests use, so the login is refused and
        // the activity finishes.
        SimMeshLight.add(MAC, "Mesh", "other", 1);
        BluetoothLightActivity activity = open();
        await("the refusal", activity::isFinishing);
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realTimeSetsColourLevelAndPower() throws Exception {
        light = SimMeshLight.add(MAC, "Mesh", "123", 1);
        View page = page(connect(), RealTimeFragment.class).getView();
        tap(page.findViewById(R.id.rainbow), 1f); // the red at three o'clock
        await("the red light", () -> light.getColor() == 0xFF0000);

        SeekBar y = page.findViewById(R.id.y_seek_bar);
        SeekBar w = page.findViewById(R.id.w_seek_bar);
        tap(y, 0.8f);
        tap(w, 0.25f);
        // warm is y's progress scaled by w's progress out of 100, then truncated. With y at 80 and
        // w at 25, warm is 20, so the light must show level 20 and white 60, the rest of y.
        int warm = (int) (y.getProgress() * (w.getProgress() / 100f));
        assertTrue(warm > 0);
        await("the level", () -> light.getLevel() == warm && light.getWhite() == y.getProgress() - warm);

        // Each click of the power switch toggles the light, and the switch's checked state
        // follows.
        Switch power = page.findViewById(R.id.switch_onoff);
        power.performClick();
        await("the light off", () -> !light.isOn());
        assertFalse(power.isChecked());
        power.performClick();
        await("the light on", () -> light.isOn());
    }

    /** The power command carries its state, so the switch works whatever the level. */
    @Test
    public void powerSwitchTurnsTheLightOffAndOnWhateverTheLevel() throws Exception {
        light = SimMeshLight.add(MAC, "Mesh", "123", 1);
        View page = page(connect(), RealTimeFragment.class).getView();
        Switch power = page.findViewById(R.id.switch_onoff);
        tap(page.findViewById(R.id.y_seek_bar), 0f); // level 0: the light goes dark and the switch follows it
        await("the light and the switch off", () -> !light.isOn() && !power.isChecked());
        // Half a second of idle time gives the mirrored command time to reach the light before the
        // check that it stayed off.
        StandIns.idle(500);
        assertFalse(light.isOn()); // the mirrored off, sent back to the light, changes nothing
        power.performClick();
        await("the light and the switch on", () -> light.isOn() && power.isChecked());
        power.performClick();
        await("the light and the switch off again", () -> !light.isOn() && !power.isChecked());
    }

    /** The status the light reports once logged in is mirrored on the switch. */
    @Test
    public void switchShowsTheLightsState() throws Exception {
        light = SimMeshLight.add(MAC, "Mesh", "123", 1);
        View page = page(connect(), RealTimeFragment.class).getView();
        Switch power = page.findViewById(R.id.switch_onoff);
        tap(page.findViewById(R.id.w_seek_bar), 0.5f); // level 0: the light goes dark
        await("the switch off", () -> !light.isOn() && !power.isChecked());
        // Raising y brings the level back above 0, and the switch turns on to match.
        tap(page.findViewById(R.id.y_seek_bar), 0.8f);
        await("the switch on", () -> light.isOn() && power.isChecked());
    }

    @Test
    public void scenarioPictureOpensFullSize() throws Exception {
        light = SimMeshLight.add(MAC, "Mesh", "123", 1);
        BluetoothLightActivity activity = connect();
        // The scene tab's picture grid fills once the looper has run. The second picture opens
        // ThisPicActivity, whose bitmap must have a width, and tapping that picture finishes the
        // activity.
        activity.findViewById(R.id.linear_scene).performClick();
        GridView grid = page(activity, ScenarioFragment.class).getView().findViewById(R.id.gridview_image);
        await("the pictures", () -> grid.getChildCount() > 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ThisPicActivity pic = StandIns.follow(ThisPicActivity.class, 3000);
        ImageView image = pic.findViewById(R.id.image_pic);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
        image.performClick();
        assertTrue(pic.isFinishing());
    }

    @Test
    public void micSetsTheLightFromTheLevelItHears() throws Exception {
        light = SimMeshLight.add(MAC, "Mesh", "123", 1);
        BluetoothLightActivity activity = connect();
        activity.findViewById(R.id.linear_mic).performClick();
        // With micLevel 3000, the light must be on and not white (0xFFFFFF). In silence it must go
        // dark.
        Switch mic = page(activity, MicFragment.class).getView().findViewById(R.id.switch_onoff);
        micLevel = 3000;
        mic.performClick();
        await("a colour from the sound", () -> light.isOn() && light.getColor() != 0xFFFFFF);
        micLevel = 0;
        await("the light dark in silence", () -> !light.isOn());
        mic.performClick(); // off: the sound no longer drives the light
        micLevel = 3000;
        // One second of loud input with the mic switch off must leave the light dark.
        StandIns.idle(1000);
        assertFalse(light.isOn());
    }

    /** An open microphone in a quiet room leaves the light as it is while the mic switch is off. */
    @Test
    public void quietMicrophoneLeavesTheLightOnWhileItsSwitchIsOff() throws Exception {
        light = SimMeshLight.add(MAC, "Mesh", "123", 1);
        BluetoothLightActivity activity = connect();
        // micLevel is still 0 and the mic switch is off, so after 1500 ms the light must still be
        // on.
        StandIns.idle(1500);
        assertTrue(light.isOn());
        assertFalse(((Switch) page(activity, MicFragment.class).getView().findViewById(R.id.switch_onoff)).isChecked());
    }

    @Test
    @Config(shadows = VisualizerLimits.class)
    public void musicListsPlaysPausesSeeksSkipsAndColoursTheLight() throws Exception {
        // The one-slot array lets the create listener hand out the shadow of the MediaPlayer the
        // app creates.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        View page = musicPage(player);
        TextView title = page.findViewById(R.id.text_singname);
        TextView time = page.findViewById(R.id.text_time);
        // The first song is shown as selected, with its 3000 ms length shown as 00:03.
        assertEquals("Morning", title.getText().toString());
        assertEquals("00:03", ((TextView) page.findViewById(R.id.text_alltime)).getText().toString());

        // The pause button toggles playback through a startService intent, which startServices
        // then delivers to MusicService.
        page.findViewById(R.id.image_pause).performClick();
        startServices();
        // a real MediaPlayer reports "prepared" after prepare() returns; the shadow did it inside
        player[0].invokePreparedListener();
        // Playback must reach one second, shown as 00:01.
        await("the position", () -> "00:01".equals(time.getText().toString()));

        // The service's private mVisualizer is read by reflection, and its shadow is fed a
        // spectrum with every byte 40. triggerDataCapture hands that spectrum to the app, which
        // must send the colour checked next.
        ShadowVisualizer visualizer = Shadow.extract(ReflectionHelpers.getField(music.get(), "mVisualizer"));
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 40);
                return 0;
            }
        });
        visualizer.triggerDataCapture();
        await("the beat colour", () -> light.getColor() == 0xF9092B);

        // A second press of the same button pauses the player.
        page.findViewById(R.id.image_pause).performClick();
        startServices();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());

        SeekBar seek = page.findViewById(R.id.seekbar_sing);
        // Calls the listener as a user's drag to 2500 ms would, and the seek restarts playback
        // through the service. From 00:02 the 3000 ms song runs out, so the title moves on to the
        // second song and its artist.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 2500, true);
        startServices();
        player[0].invokePreparedListener();
        await("the seek", () -> "00:02".equals(time.getText().toString()));
        await("the next song", () -> "Night".equals(title.getText().toString()));
        assertEquals("Band B", ((TextView) page.findViewById(R.id.text_singer)).getText().toString());
    }

    /** After a pick from the list, the pause button pauses that song. */
    @Test
    @Config(shadows = VisualizerLimits.class)
    public void pauseAfterAListPickPausesThatSong() throws Exception {
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        View page = musicPage(player);
        ListView list = page.findViewById(R.id.list_sing);
        // Picking row 1 plays Night. The following pause must pause that song, which is checked by
        // the player's data source path.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        startServices();
        player[0].invokePreparedListener();
        page.findViewById(R.id.image_pause).performClick();
        startServices();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        assertEquals(DataSource.toDataSource(new File(folder.getRoot(), "Night.wav").getPath()), player[0].getDataSource());
    }

    /** Two songs on the phone and the light connected: opens the music page once its list shows them. */
    private View musicPage(ShadowMediaPlayer[] player) throws Exception {
        // The provider is registered under the media store authority before the songs are
        // inserted. The create listener is set before connect, so the player the music page makes
        // is captured.
        light = SimMeshLight.add(MAC, "Mesh", "123", 1);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        song("Morning", "Band A", 3000);
        song("Night", "Band B", 6000);
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        BluetoothLightActivity activity = connect();
        activity.findViewById(R.id.linear_music).performClick();
        View page = page(activity, MusicLampFragment.class).getView();
        ListView list = page.findViewById(R.id.list_sing);
        // The page is returned only once both inserted songs are listed.
        await("the music list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return page;
    }

    /** Android runs MusicService for the app's startService calls: each goes to the one running service. */
    private void startServices() {
        Intent intent;
        // Drains every startService intent queued since the last call, in order. The service is
        // built and created once, and each intent goes to onStartCommand with the next start id.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (music == null) {
                music = Robolectric.buildService(MusicService.class, intent).create();
            }
            music.get().onStartCommand(intent, 0, ++startId);
        }
    }

    /** A short plain tone file, listed in the media store as music. */
    private void song(String title, String artist, int millis) throws Exception {
        // 8000 one-byte samples a second make n 8 bytes per millisecond: 3000 ms gives 24000 data
        // bytes after the 44-byte header.
        int n = 8 * millis;
        ByteBuffer wav = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // The PCM WAV header: RIFF size 36+n, then a 16-byte fmt chunk for format 1, mono, 8000
        // Hz, 8000 bytes per second and 1-byte frames of 8 bits, then a data chunk of n bytes.
        wav.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            // 8-bit WAV samples are unsigned, so the tone swings 60 either side of 128.
            wav.put((byte) (128 + 60 * Math.sin(i * 0.35)));
        }
        File file = folder.newFile(title + ".wav");
        Files.write(file.toPath(), wav.array());
        // MediaInfo gives the shadow player the song's duration and no preparation delay for this
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // The provider's query filters on IS_MUSIC, and DATA holds the file path the player opens.
        values.put(MediaStore.Audio.Media.ALBUM_ID, 1);
        values.put(MediaStore.Audio.Media.DURATION, millis);
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The device's Visualizer capture limits, which Robolectric's shadow leaves out. */
    @Implements(Visualizer.class)
    public static class VisualizerLimits extends ShadowVisualizer {
        /**
         * Capture sizes range from 128 to 1024.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        /**
         * The rate is in millihertz, so 20000 is 20 captures a second.
         */
        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    /** The device's media store: audio rows inserted through the ContentResolver, the music among them listed back. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Columns returned by query, in this order, whatever projection is asked for.
         */
        private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA};
        /**
         * Inserted rows in insertion order, kept for as long as the provider lives.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // _ID is set before the row is added, so the first row gets 1, and the returned URI
            // carries that same id.
            values.put(MediaStore.Audio.Media._ID, rows.size() + 1);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the projection, selection, arguments and sort order, and returns the rows
            // whose IS_MUSIC is not 0 in insertion order. Each row needs an IS_MUSIC value; song
            // always puts 1.
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (ContentValues row : rows) {
                if (row.getAsInteger(MediaStore.Audio.Media.IS_MUSIC) != 0) {
                    Object[] values = new Object[COLUMNS.length];
                    for (int i = 0; i < COLUMNS.length; i++) {
                        values[i] = row.get(COLUMNS[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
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
}
