/*
 * Stand-in for the Gwell P2P SDK's hotspot sender (com.p2p.core.utils.UDPApHander): a real UDP socket that
 * resends the Wi-Fi packet once a second to the camera and hands each answer (two little-endian ints:
 * result, device id) to the app's Handler as "result" and "deviceId". host, port and listenPort, when
 * set, replace what the app passes (tests: host "127.0.0.1", the SimCamera.startApService port, listenPort 0).
 */
package com.p2p.core.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UDPApHander {
    public static String host;
    public static int port = -1;
    public static int listenPort = -1;
    private static UDPApHander instance;

    private DatagramSocket socket;
    private volatile Handler handler;
    private Thread sender;

    public static synchronized UDPApHander getInstance(Context context) {
        if (instance == null) {
            instance = new UDPApHander();
        }
        return instance;
    }

    public synchronized void startListner(int port) throws SocketException {
        if (socket != null) return;
        final DatagramSocket s = new DatagramSocket(listenPort >= 0 ? listenPort : port);
        socket = s;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[256];
                while (!s.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        s.receive(p);
                        if (p.getLength() < 8 || handler == null) continue;
                        ByteBuffer in = ByteBuffer.wrap(p.getData(), 0, 8).order(ByteOrder.LITTLE_ENDIAN);
                        Bundle b = new Bundle();
                        b.putInt("result", in.getInt());
                        b.putString("deviceId", String.valueOf(in.getInt()));
                        Message m = handler.obtainMessage();
                        m.setData(b);
                        handler.sendMessage(m);
                    } catch (Exception e) {
                        // closed by StopListen, or a stray packet
                    }
                }
            }
        }, "udp-ap-listen");
        t.setDaemon(true);
        t.start();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized void send(final byte[] cmd, int port, String ip, String deviceId) throws Exception {
        stopSend();
        if (socket == null) startListner(port);
        final DatagramSocket s = socket;
        final DatagramPacket p = new DatagramPacket(cmd, cmd.length,
                InetAddress.getByName(host != null ? host : ip), UDPApHander.port >= 0 ? UDPApHander.port : port);
        sender = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 60 && !Thread.currentThread().isInterrupted() && !s.isClosed(); i++) {
                    try {
                        s.send(p);
                    } catch (Exception e) {
                        // network not ready yet: try again next second
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "udp-ap-send");
        sender.setDaemon(true);
        sender.start();
    }

    public synchronized void stopSend() {
        if (sender != null) {
            sender.interrupt();
            sender = null;
        }
    }

    public synchronized void StopListen() {
        stopSend();
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
