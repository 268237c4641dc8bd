/*
 * Sends a firmware file to a BLE device. The file is read into memory and split into 20-byte
 * packets, each holding a 2-byte index, 16 data bytes and a CRC-16, followed by one 4-byte packet
 * carrying the packet count. A background thread posts one packet about every 50 ms to a
 * main-looper handler, which writes it to a characteristic and reports progress through
 * OTACallback as writes are confirmed. pktList and the isException flag are shared by that thread
 * and the handler, and the first failed write stops further sending and withholds the success
 * report.
 */
package com.gartalin.mesh;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.telink.util.ArraysUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MeshOTA {

    /**
     * Handler codes: SEND_OTA_MSG carries one packet to write, UPDATE a confirmed progress count,
     * and SUCCESS and FAILED the outcome.
     */
    private static final int SEND_OTA_MSG = 100;
    private static final int START = 101;
    private static final int UPDATE = 102;
    private static final int SUCCESS = 103;
    private static final int FAILED = 104;

    /**
     * Bundle keys for the packet bytes, its 1-based position in pktList, and the total count.
     */
    private static final String DATA = "data";
    private static final String PROGRESS = "progress";
    private static final String MAX_PROGRESS = "maxProgress";


    /**
     * Packets to send in order, built in full by subpkt before the sender thread starts and then
     * read by both that thread and the handler.
     */
    private List<byte[]> pktList = new ArrayList<>();
    private byte[] firmware;

    private OTACallback otaCallback;

    private BleManager bleManager;

    /**
     * Set on the main thread by a failed write; the sender thread stops at its next check and the
     * success report is suppressed.
     */
    private boolean isException = false;

    MeshOTA(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    /**
     * Returns false only if reading the file throws; otherwise packets are built, sending starts
     * in the background, and the result arrives through otaCallback.
     */
    boolean start(String filePath, OTACallback otaCallback) {
        this.otaCallback = otaCallback;
        try {
            readAndPktFirmware(filePath);
            startOTA();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void readAndPktFirmware(String filePath) throws IOException {
        InputStream inputStream = new FileInputStream(filePath);
        // 获取FileInputStream中的可用数据字节数，这里也就是文件的总字节数
        final int size = inputStream.available();
        firmware = new byte[size];
        inputStream.read(firmware);
        inputStream.close();
        Log.e("readFirmware", ArraysUtils.bytesToHexString(firmware, ",  "));
        Log.e("size", "size" + size);
        subpkt();
    }

    private void subpkt() {

        // With no firmware, pktList is emptied and no packets are built.
        if (firmware == null || firmware.length == 0) {
            pktList.clear();
            Log.e("打包前的验证", "------------------------固件未选取------------------------------------");
            return;
        }


        // Each data packet is 20 bytes: a 2-byte little-endian index, 16 firmware bytes and a
        // 2-byte CRC. For a 40-byte file pktCount is 2 and remain is 8.
        int per = 16;
        int pktCount = firmware.length / per;
        int remain = firmware.length % per;


        pktList.clear();
        byte[] per_packet ;


        for (int i = 0; i < pktCount; i++) {
            per_packet = new byte[20];
            System.arraycopy(firmware, i * per, per_packet, 2, per);
            // Only the low 16 bits of the index are stored, so indices are taken modulo 65536.
            per_packet[0] = (byte) ((i) & 0xFF);
            per_packet[1] = (byte) (((i) >> 8) & 0xFF);

            // Bytes 18 and 19 are still zero here, and crc16 leaves them out anyway.
            int byte16 = crc16(per_packet);
            per_packet[18] = (byte) (byte16 & 0xFF);
            per_packet[19] = (byte) ((byte16 >> 8) & 0xFF);

            pktList.add(per_packet);

        }

        // The short last packet is padded with 0xFF, and the CRC covers that padding; in the
        // 40-byte example, packet 2 holds 8 data bytes at offsets 2 to 9 and 0xFF at 10 to 17.
        if (remain > 0) {
            per_packet = new byte[20];
            for (int i = 0; i < 20; i++)
                per_packet[i] = (byte) 0xFF;
            System.arraycopy(firmware, pktCount * per, per_packet, 2, remain);
            per_packet[0] = (byte) ((pktCount) & 0xFF);
            per_packet[1] = (byte) (((pktCount) >> 8) & 0xFF);

            int byte16 = crc16(per_packet);
            per_packet[18] = (byte) (byte16 & 0xFF);
            per_packet[19] = (byte) ((byte16 >> 8) & 0xFF);
            pktList.add(per_packet);
        }

        // A closing 4-byte packet holds the packet count as two little-endian bytes plus their
        // CRC; in the example it holds 3, which makes pktList 4 entries long.
        int xx = pktList.size();
        int per_num_p1 = xx & 0xFF;
        int per_num_p2 = (xx >> 8) & 0xFF;


        byte[] per_num_packet = new byte[4];
        for (int i = 0; i < per_num_packet.length; i++)
            per_num_packet[i] = (byte) 0xFF;

        per_num_packet[0] = (byte) per_num_p1;
        per_num_packet[1] = (byte) per_num_p2;
        int byte16 = crc16(per_num_packet);

        per_num_packet[2] = (byte) (byte16 & 0xFF);
        per_num_packet[3] = (byte) ((byte16 >> 8) & 0xFF);
        pktList.add(per_num_packet);

        Log.e("打包", "------------------------------------打包完成-----------------------------------");


    }

    /**
     * CRC-16 with start value 0xFFFF and the reflected polynomial 0xA001, fed bit by bit from the
     * low end over every byte except the last two, where the caller stores the result.
     */
    private int crc16(byte[] packet) {
        Log.e("crc16", "packet len" + packet.length);
        int len = packet.length - 2;
        int crc = 0xffff;
        short[] ta = {0, (short) 0xa001};
        for (int i = 0; i < len; i++) {
            // The byte is sign-extended here, but only its low 8 bits are shifted down and used,
            // so negative bytes give the same result as unsigned ones.
            int ds = packet[i];
            for (int j = 0; j < 8; j++) {
                // crc never exceeds 16 bits: it starts at 0xFFFF, and each step shifts it right
                // and XORs it with 0 or 0xA001.
                crc = ((crc & 0xffff) >> 1) ^ (ta[(crc ^ ds) & 1] & 0xffff);
                ds = ds >> 1;
            }
        }
        return crc;
    }


    private void startOTA() {

        isException = false;
        // onStart runs on the thread that called start, with a total that includes the count
        // packet; every later callback comes through the main-thread handler.
        otaCallback.onStart(pktList.size());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts packets on a fixed 50 ms pace without waiting for earlier writes; progress
                // is 1-based, so the last packet carries pktList.size().
                for (int i = 0; i < pktList.size(); i++) {
                    if (isException) {
                        return;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putByteArray(DATA, pktList.get(i));
                    bundle.putInt(PROGRESS, i + 1);

                    message.what = SEND_OTA_MSG;
                    message.setData(bundle);

                    handler.sendMessage(message);
                }

                // Success is reported on the main thread once the last packet's write is confirmed.


            }
        }).start();
    }

    private void sendMsg(Message message) {
        Bundle extras = message.getData();
        final byte[] pkt = extras.getByteArray(DATA);
        final int progress = extras.getInt(PROGRESS);

        Log.e("readFirmware", ArraysUtils.bytesToHexString(pkt, ",  "));

        // Writes one packet to the ...1913 characteristic on the main thread; the write callback
        // echoes its progress back.
        bleManager.writeDevice("4a425453-4720-4d65-7368-204c45441910", "4a425453-4720-4d65-7368-204c45441913", pkt, new BleCharacterCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                Log.e("writeDevice", "success");
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt(PROGRESS, progress);
                message.what = UPDATE;
                message.setData(bundle);
                // UPDATE is posted before SUCCESS, so the final progress update reaches the
                // callback first.
                handler.sendMessage(message);
                if (progress == pktList.size()) {
                    handler.sendEmptyMessage(SUCCESS);
                }
            }

            @Override
            public void onFailure(BleException exception) {
                handler.sendEmptyMessage(FAILED);
                Log.e("writeDevice", "false");
            }
        });


    }

    private void onStart(Message message) {
        Bundle extras = message.getData();
        int maxProgress = extras.getInt(MAX_PROGRESS);
        otaCallback.onStart(maxProgress);
    }

    private void onUpdate(Message message) {
        Bundle extras = message.getData();
        int progress = extras.getInt(PROGRESS);
        Log.e("onUpdate", "" + progress);

        otaCallback.onProgressUpdated(progress);
    }


    /**
     * Runs every packet write and every outcome report on the main looper, in the order the
     * messages were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case START:
                    onStart(msg);
                    break;
                case SEND_OTA_MSG:
                    sendMsg(msg);
                    break;
                case UPDATE:
                    onUpdate(msg);
                    break;
                case SUCCESS:
                    // A success after any failure is dropped.
                    if (!isException) {
                        otaCallback.onSuccess();
                    }
                    break;
                case FAILED:
                    // The flag is set first so the sender thread stops posting further packets.
                    isException = true;
                    otaCallback.onFailed();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Progress runs from 1 up to the maxProgress given to onStart, and onSuccess is withheld once
     * any write has failed.
     */
    public interface OTACallback {

        void onStart(int maxProgress);

        void onProgressUpdated(int progress);

        void onSuccess();

        void onFailed();
    }
}
