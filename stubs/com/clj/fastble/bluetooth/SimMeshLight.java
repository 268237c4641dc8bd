// Simulated Telink-style Bluetooth mesh light behind the FastBle 1.x stand-in (no real radio).
// A test adds lights with add(mac, meshName, password, meshAddress); BleBluetooth's scan then
// finds them (advertising their mesh name as device name, company 529, an encrypted product id
// and their mesh address), and a connected light answers as the app's MeshAgreement expects:
// the pair request on ...1914 is checked against its own mesh name and password and answered
// with opcode 13 (or 14 when they differ), which fixes the session key; commands written to
// ...1912 are opened with that key, applied to every light of the same mesh they address (the
// mesh address or 0xFFFF), and once the app has written 0x01 (status on) to ...1911 each change
// comes back as an encrypted 0xDC status notification.
package com.clj.fastble.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.telink.crypto.AES;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimMeshLight {

    static final String CHARA_PAIR = "4a425453-4720-4d65-7368-204c45441914";
    static final String CHARA_STATUS = "4a425453-4720-4d65-7368-204c45441911";
    static final String CHARA_COMMAND = "4a425453-4720-4d65-7368-204c45441912";
    private static final int COMPANY = 529;
    private static final int PID_ENCRYPT = 0x4001;
    private static final List<SimMeshLight> LIGHTS = new CopyOnWriteArrayList<>();

    private final String mac;
    private final byte[] macBytes;
    private final String meshName;
    private final String password;
    private final int meshAddress;
    private final int rssi;
    private boolean on = true;
    private int level = 100;
    private int white;
    private int color = 0xFFFFFF;
    private byte[] sessionKey;
    private byte[] pairResponse;
    private boolean statusNotify;
    private int sno;

    private SimMeshLight(String mac, String meshName, String password, int meshAddress, int rssi) {
        this.mac = mac.toUpperCase();
        this.meshName = meshName;
        this.password = password;
        this.meshAddress = meshAddress;
        this.rssi = rssi;
        macBytes = new byte[6];
        String hex = this.mac.replace(":", "");
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
    }

    /** Test hook: a light in range, e.g. add("A4:C1:38:00:00:01", "Mesh", "123", 1). */
    public static SimMeshLight add(String mac, String meshName, String password, int meshAddress) {
        SimMeshLight light = new SimMeshLight(mac, meshName, password, meshAddress, -50 - LIGHTS.size() * 5);
        LIGHTS.add(light);
        return light;
    }

    /** Test hook: no light in range any more. */
    public static void clear() {
        LIGHTS.clear();
    }

    static List<SimMeshLight> all() {
        return LIGHTS;
    }

    static SimMeshLight find(String mac) {
        for (SimMeshLight light : LIGHTS) {
            if (light.mac.equalsIgnoreCase(mac)) {
                return light;
            }
        }
        return null;
    }

    public boolean isOn() {
        return on;
    }

    public int getLevel() {
        return level;
    }

    public int getWhite() {
        return white;
    }

    public int getColor() {
        return color;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    int getRssi() {
        return rssi;
    }

    /** The BluetoothDevice for this light, named by its mesh name as Telink lights advertise. */
    BluetoothDevice device() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        try {
            // Under Robolectric the device's name lives in its shadow.
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, meshName);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // not under Robolectric: the name is the radio's
        }
        return device;
    }

    byte[] advertisement() {
        byte[] name = meshName.getBytes(Charset.forName("UTF-8"));
        byte[] ad = new byte[3 + 2 + name.length + 15];
        int i = 0;
        ad[i++] = 2;
        ad[i++] = 0x01;
        ad[i++] = 0x06;
        ad[i++] = (byte) (1 + name.length);
        ad[i++] = 0x09;
        System.arraycopy(name, 0, ad, i, name.length);
        i += name.length;
        ad[i++] = 14;
        ad[i++] = (byte) 0xFF;
        ad[i++] = (byte) COMPANY;
        ad[i++] = (byte) (COMPANY >> 8);
        ad[i++] = (byte) COMPANY;
        ad[i++] = (byte) (COMPANY >> 8);
        for (int k = 5; k >= 2; k--) {
            ad[i++] = macBytes[k];
        }
        ad[i++] = (byte) PID_ENCRYPT;
        ad[i++] = (byte) (PID_ENCRYPT >> 8);
        ad[i++] = 1;
        ad[i++] = (byte) meshAddress;
        ad[i] = (byte) (meshAddress >> 8);
        return ad;
    }

    void disconnect() {
        sessionKey = null;
        pairResponse = null;
        statusNotify = false;
    }

    void stopStatus() {
        statusNotify = false;
    }

    byte[] read(String chara) {
        return CHARA_PAIR.equals(chara) ? pairResponse : null;
    }

    /** Handles one write; returns the status notifications it causes (already encrypted). */
    List<byte[]> write(String chara, byte[] data) {
        List<byte[]> notes = new ArrayList<>();
        if (CHARA_PAIR.equals(chara)) {
            if (data.length >= 17 && data[0] == 12) {
                pair(data);
            }
            return notes;
        }
        if (sessionKey == null) {
            return notes;
        }
        List<SimMeshLight> changed = new ArrayList<>();
        if (CHARA_STATUS.equals(chara) && data.length == 1 && data[0] == 1) {
            statusNotify = true;
            changed.addAll(mesh());
        } else if (CHARA_COMMAND.equals(chara)) {
            byte[] cmd = AES.decryptCommand(sessionKey, commandNonce(data), data);
            if (cmd == null || cmd.length < 10 || (cmd[7] & 0xFF) != 0xE4 || ((cmd[9] & 0xFF) << 8 | cmd[8] & 0xFF) != COMPANY) {
                return notes;
            }
            int dst = (cmd[5] & 0xFF) | (cmd[6] & 0xFF) << 8;
            byte[] params = Arrays.copyOfRange(cmd, 10, cmd.length);
            for (SimMeshLight light : mesh()) {
                if (dst == 0xFFFF || dst == light.meshAddress) {
                    light.apply(params);
                    changed.add(light);
                }
            }
        }
        if (statusNotify) {
            for (int k = 0; k < changed.size(); k += 2) {
                notes.add(statusPacket(changed.get(k), k + 1 < changed.size() ? changed.get(k + 1) : null));
            }
        }
        return notes;
    }

    private void pair(byte[] req) {
        byte[] mix = new byte[16];
        byte[] name = fixed(meshName.getBytes(Charset.forName("UTF-8")));
        byte[] pwd = fixed(password.getBytes(Charset.forName("UTF-8")));
        for (int i = 0; i < 16; i++) {
            mix[i] = (byte) (name[i] ^ pwd[i]);
        }
        byte[] randm = Arrays.copyOfRange(req, 1, 9);
        pairResponse = new byte[17];
        sessionKey = null;
        if (!Arrays.equals(proof(randm, mix), Arrays.copyOfRange(req, 9, 17))) {
            pairResponse[0] = 14;
            return;
        }
        byte[] r2 = new byte[8];
        new SecureRandom().nextBytes(r2);
        pairResponse[0] = 13;
        System.arraycopy(r2, 0, pairResponse, 1, 8);
        System.arraycopy(proof(r2, mix), 0, pairResponse, 9, 8);
        byte[] both = new byte[16];
        System.arraycopy(randm, 0, both, 0, 8);
        System.arraycopy(r2, 0, both, 8, 8);
        sessionKey = reverse(aes(mix, both));
    }

    /** The upper half of AES(random, name^password), reversed: what each side shows it knows. */
    private static byte[] proof(byte[] random, byte[] mix) {
        return reverse(Arrays.copyOfRange(aes(fixed(random), mix), 8, 16));
    }

    private void apply(byte[] p) {
        if (p.length == 2 && p[0] == 1) {
            // The power command carries its on/off flag after the state byte.
            on = p[1] == 1;
        } else if (p.length >= 7 && p[0] == 1 && p[1] == 1) {
            if (p[4] != 0 || p[5] != 0 || p[6] != 0) {
                color = (p[4] & 0xFF) << 16 | (p[5] & 0xFF) << 8 | p[6] & 0xFF;
                on = true;
            } else {
                white = p[2] & 0xFF;
                level = p[3] & 0xFF;
                on = level > 0;
            }
        }
    }

    private List<SimMeshLight> mesh() {
        List<SimMeshLight> list = new ArrayList<>();
        for (SimMeshLight light : LIGHTS) {
            if (light.meshName.equals(meshName) && light.password.equals(password)) {
                list.add(light);
            }
        }
        return list;
    }

    private byte[] statusPacket(SimMeshLight a, SimMeshLight b) {
        byte[] pt = new byte[20];
        sno++;
        pt[0] = (byte) sno;
        pt[1] = (byte) (sno >> 8);
        pt[2] = (byte) (sno >> 16);
        pt[3] = (byte) meshAddress;
        pt[4] = (byte) (meshAddress >> 8);
        pt[7] = (byte) 0xDC;
        pt[8] = (byte) COMPANY;
        pt[9] = (byte) (COMPANY >> 8);
        a.record(pt, 10);
        if (b != null) {
            b.record(pt, 15);
        }
        byte[] nonce = new byte[8];
        for (int i = 0; i < 3; i++) {
            nonce[i] = macBytes[5 - i];
        }
        System.arraycopy(pt, 0, nonce, 3, 5);
        return AES.encryptNotify(sessionKey, nonce, pt);
    }

    private void record(byte[] pt, int at) {
        pt[at] = (byte) meshAddress;
        pt[at + 1] = 1;
        pt[at + 2] = (byte) (on ? Math.max(level, 1) : 0);
        pt[at + 3] = (byte) white;
        pt[at + 4] = 0;
    }

    private byte[] commandNonce(byte[] data) {
        byte[] nonce = new byte[8];
        for (int i = 0; i < 4; i++) {
            nonce[i] = macBytes[5 - i];
        }
        nonce[4] = 1;
        System.arraycopy(data, 0, nonce, 5, 3);
        return nonce;
    }

    private static byte[] fixed(byte[] b) {
        return Arrays.copyOf(b, 16);
    }

    private static byte[] reverse(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = b[b.length - 1 - i];
        }
        return r;
    }

    private static byte[] aes(byte[] key, byte[] data) {
        try {
            return AES.encrypt(key, data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
