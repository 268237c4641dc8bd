package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IScanGatewayView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

/**
 * Finds gateways on the local network: broadcasts {"log":"ddzd","cmd":"scan"} over UDP a few
 * times and hands each reply (JSON with log, mac and uuid) to the view's nofiyData on the main
 * thread; the view drops duplicates and foreign replies.
 */
public class ScanGatewayPresenter extends BasePresenter {
    /**
     * Where the scan is sent; settings so that a run can point it at a stand-in gateway.
     */
    public static String SCAN_ADDRESS = "255.255.255.255";
    public static int SCAN_PORT = 9988;
    private static final int SCAN_TIMES = 3;
    private static final int SCAN_INTERVAL_MS = 2000;

    private Context context;
    private IScanGatewayView iview;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ScanGatewayPresenter(Context context, IScanGatewayView iview) {
        this.context = context;
        this.iview = iview;
    }

    @Override
    public void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        }).start();
    }

    private void scan() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(300);
            JSONObject query = new JSONObject();
            query.put("log", "ddzd");
            query.put("cmd", "scan");
            byte[] data = query.toString().getBytes("UTF-8");
            InetAddress address = InetAddress.getByName(SCAN_ADDRESS);
            byte[] buf = new byte[1024];
            for (int i = 0; i < SCAN_TIMES; i++) {
                socket.send(new DatagramPacket(data, data.length, address, SCAN_PORT));
                long end = System.currentTimeMillis() + SCAN_INTERVAL_MS;
                while (System.currentTimeMillis() < end) {
                    DatagramPacket reply = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(reply);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    final String json = new String(reply.getData(), 0, reply.getLength(), "UTF-8");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            iview.nofiyData(json);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) socket.close();
        }
    }
}
