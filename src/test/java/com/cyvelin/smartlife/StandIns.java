package com.cyvelin.smartlife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyvelin.smartlife.util.manager.ConstantManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.Callable;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

/**
 * Test harness: starts the stand-ins of stubs/ and a real MQTT broker (Moquette) on 127.0.0.1,
 * points the app's settings at them, and runs the main looper while the app's background work
 * goes on. Call start() in @Before and stop() in @After.
 */
public final class StandIns {
    public static String brokerUrl;
    private static Server broker;

    private StandIns() {
    }


    /** Starts the broker too, for the jobs that use MQTT. */
    public static void startBroker() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        props.setProperty("allow_anonymous", "true");
        broker = new Server();
        broker.startServer(new MemoryConfig(props));
        brokerUrl = "tcp://127.0.0.1:" + port;
        ConstantManager.MQTT_SERVER = brokerUrl;
        ConstantManager.MQTT_IR_SERVER = brokerUrl;
    }

    public static void stop() {
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted(long timeoutMs) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", timeoutMs, () -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** Waits for the next started activity, checks its class and builds it as Android would. */
    public static <T extends Activity> T follow(Class<T> type, long timeoutMs) throws Exception {
        Intent intent = nextStarted(timeoutMs);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + " but " + intent.getComponent().getClassName() + " started");
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
