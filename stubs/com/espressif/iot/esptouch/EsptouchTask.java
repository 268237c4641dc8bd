// Stand-in for Espressif's EspTouch (com.espressif.iot.esptouch), which no registry here serves.
// Nothing is broadcast: the devices "waiting for Wi-Fi" are the ones a test (or a device
// stand-in) puts in the queue with addWaitingDevice. A waiting device joins when the SSID and
// password sent match the network it is told to expect (null = any); each one that joins is a
// successful result for the listener and the returned list. If none joined before the timeout,
// one failed result is given to the listener and returned, as the callers expect.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {

    private static final List<String[]> WAITING = new ArrayList<>();
    private static volatile long timeoutMillis = 58000;

    private final String ssid;
    private final String password;
    private IEsptouchListener listener;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        this.ssid = apSsid;
        this.password = apPassword;
    }

    /** Test hook: a device in provisioning mode, which joins the given network (null = any). */
    public static void addWaitingDevice(String deviceBssid, String expectSsid, String expectPassword) {
        synchronized (WAITING) {
            WAITING.add(new String[]{deviceBssid.replace(":", "").toLowerCase(), expectSsid, expectPassword});
        }
    }

    /** Test hook: how long a task looks for devices. */
    public static void setTimeoutMillis(long millis) {
        timeoutMillis = millis;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (results.size() < Math.max(1, expectTaskResultCount) && System.currentTimeMillis() < end) {
            for (String joined : takeJoining()) {
                Result r = new Result(joined);
                results.add(r);
                if (listener != null) {
                    listener.onEsptouchResultAdded(r);
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (results.isEmpty()) {
            Result failed = new Result(null);
            results.add(failed);
            if (listener != null) {
                listener.onEsptouchResultAdded(failed);
            }
        }
        return results;
    }

    private List<String> takeJoining() {
        List<String> joined = new ArrayList<>();
        synchronized (WAITING) {
            for (Iterator<String[]> it = WAITING.iterator(); it.hasNext(); ) {
                String[] d = it.next();
                if ((d[1] == null || d[1].equals(ssid)) && (d[2] == null || d[2].equals(password))) {
                    joined.add(d[0]);
                    it.remove();
                }
            }
        }
        return joined;
    }

    private static class Result implements IEsptouchResult {
        private final String bssid;
    
        Result(String bssid) {
            this.bssid = bssid;
        }

        @Override
        public boolean isSuc() {
            return bssid != null;
        }

        @Override
        public String getBssid() {
            return bssid;
        }
    }
}
