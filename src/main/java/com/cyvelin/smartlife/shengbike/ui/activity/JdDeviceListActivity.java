/*
 * onCreate binds the list to an adapter and calls search. search sends a single SSDP M-SEARCH for
 * MediaRenderer devices from a background thread, then reads replies until a deadline passes or
 * onDestroy clears the searching flag. Each reply becomes one label that is posted to the main
 * thread, where addDevice adds it to the list if it is new. When reading stops, whether by
 * deadline, error or destruction, the empty-list text is shown only if nothing was added. The
 * devices list is changed only on the main thread; the background thread reaches it only by
 * posting to the handler.
 */
package com.cyvelin.smartlife.shengbike.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * Lists the music-cast (JD play) speakers on the local network, found by an SSDP search for
 * media renderers; each answering device is listed once, by the SERVER name it gives and its
 * address.
 */
public class JdDeviceListActivity extends BaseActivity {
    /**
     * SSDP multicast group and port; settings so that a run can point the search elsewhere.
     */
    public static String SSDP_HOST = "239.255.255.250";
    public static int SSDP_PORT = 1900;
    /**
     * The search window. Because each receive gives up after 500 ms, the loop rechecks the clock
     * and the flag at least that often, so reading ends at most about half a second after this
     * window closes.
     */
    private static final int SEARCH_MS = 4000;

    private ListView list_device;
    private TextView text_null;
    private final ArrayList<String> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that the search thread sees onDestroy's false right away; without it the loop
     * might keep reading until the deadline.
     */
    private volatile boolean searching;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_device_list);
        ((TitleLayout) findViewById(R.id.title_jd_device)).setTitle(getString(R.string.views_jd_devices));
        list_device = (ListView) findViewById(R.id.list_device);
        text_null = (TextView) findViewById(R.id.text_null);
        // The adapter wraps the devices list itself, so new entries appear by adding them to
        // devices and then calling notifyDataSetChanged.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, devices);
        list_device.setAdapter(adapter);
        search();
    }

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, JdDeviceListActivity.class));
    }

    private void search() {
        searching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MulticastSocket socket = null;
                try {
                    socket = new MulticastSocket();
                    // Without a timeout, receive would block until a packet arrived, and the loop
                    // could never notice the deadline or a stopped search.
                    socket.setSoTimeout(500);
                    // MX: 2 asks devices to spread their answers over up to two seconds, which
                    // falls inside the four-second window. The request must end with an empty line
                    // (\r\n\r\n), as the HTTP-style format requires.
                    byte[] query = ("M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_HOST + ":" + SSDP_PORT + "\r\n"
                            + "MAN: \"ssdp:discover\"\r\nMX: 2\r\n"
                            + "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n").getBytes("UTF-8");
                    socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(SSDP_HOST), SSDP_PORT));
                    long end = System.currentTimeMillis() + SEARCH_MS;
                    // One buffer is reused for every reply; each reply's text is copied out using
                    // reply.getLength() before the next receive overwrites the buffer.
                    byte[] buf = new byte[2048];
                    while (searching && System.currentTimeMillis() < end) {
                        DatagramPacket reply = new DatagramPacket(buf, buf.length);
                        try {
                            socket.receive(reply);
                        } catch (SocketTimeoutException e) {
                            // A timeout only loops back to recheck the flag and the deadline.
                            continue;
                        }
                        String text = new String(reply.getData(), 0, reply.getLength(), "UTF-8");
                        String name = header(text, "SERVER");
                        addDevice((name.isEmpty() ? "JD play" : name) + "  " + reply.getAddress().getHostAddress());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // finally runs after a normal finish, after the deadline and after an
                    // exception alike, so the socket is closed and the empty-list text updated in
                    // every case.
                    if (socket != null) socket.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            text_null.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Splits the reply into lines and returns the trimmed text after the first colon of the first
     * line whose name matches case-insensitively; for example, "server: X/1.0" gives "X/1.0" when
     * asked for "SERVER". Only the first colon splits, so the value may itself contain colons.
     * Lines with no colon or a colon in first position are skipped, and "" is returned when no
     * line matches.
     */
    private static String header(String response, String name) {
        for (String line : response.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    private void addDevice(final String device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // contains compares whole labels, so the same device is listed twice if its SERVER
                // text or address differs between replies.
                if (!devices.contains(device)) {
                    devices.add(device);
                    adapter.notifyDataSetChanged();
                    text_null.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        searching = false;
        // Drops posted runnables that have not run yet, so that pending replies and the final
        // visibility update do not touch the views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
