/*
 * Builds and parses the mesh protocol's encrypted packets in one shared instance whose fields
 * connect the steps. pktAccountInfo stores the MAC and a reversed copy, then builds the login
 * request from the name, the password and fresh random bytes. checkLoginResult checks the device's
 * reply and derives the session key. After that, each command builder wraps its payload in a
 * 10-byte header with a rolling sequence number and AES-encrypts it with an IV made from the MAC
 * and that sequence. decryptData handles incoming notifications, and configureMesh encrypts new
 * credentials. Because the state is shared, a new login replaces the keys for every caller.
 */
package com.gartalin.mesh;

import android.graphics.Color;
import android.util.Log;

import com.telink.crypto.AES;
import com.telink.util.ArraysUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MeshAgreement {

    /**
     * Takes the class name from a stack trace made during class initialization.
     */
    private static final String LOG_TAG = (new Throwable()).getStackTrace()[0].getClassName();
    public static final int COMPANYCODE = 529;
    public static final String DEFAULT_PASSWORD = "123";
    public static final String DEFAULT_MESH_NAME = "Mesh";
    public static final String SERVICE_INFO = "";
    public static final String SERVICE_JBTMESH = "";
    public static final String CHARA_JBTMESH_COMMAND = "";
    public static final String CHARA_JBTMESH_PAIR = "";
    public static final String CHARA_JBTMESH_STATUS = "";
    public static final String CHARA_LBTMESH_OTA = "";

    public static final String CHARA_DEVICE_NAME = "";

    private static final int OFFSET = 10;
    private static final int MAX_MESH_NAME_LENGTH = 16;
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    private byte[] meshName;
    private byte[] password;
    private byte[] newMeshName;
    private byte[] newPassword;
    private byte[] macByteArray;
    private byte[] macReverseByteArray;
    /**
     * generateRandom fills this array while the login packet is built, and getSessionKey reads it
     * again, so pktAccountInfo must run before checkLoginResult.
     */
    private byte[] randm = new byte[8];
    private byte[] longtermKey = new byte[16];
    /**
     * Reset to 0 in checkLoginResult and increased before each packet; the low 24 bits go into
     * both the packet header and the IV.
     */
    private int seq;
    private byte[] mSessionKey;

    public boolean checkLoginResult(byte[] pair_3rd) {
        // Resetting here makes the first command after a login use sequence 1.
        this.seq = 0;
        return this._checkLoginResult(pair_3rd);
    }

    public byte[] pktAccountInfo(String mac, String meshName, String password) {
        // The MAC is expected as hex pairs, with colons allowed. For example, "AA:BB:CC:DD:EE:FF"
        // becomes the six bytes AA BB CC DD EE FF.
        macByteArray = this._hexStringToByteArray(mac);
        this.macReverseByteArray = new byte[this.macByteArray.length];
        for (int i = 0; i < this.macByteArray.length; i++) {
            this.macReverseByteArray[i] = this.macByteArray[i];
        }
        // The reverse call takes an inclusive end index, so length - 1 reverses the whole copy;
        // getSecIVS reads this reversed copy.
        ArraysUtils.reverse(macReverseByteArray, 0, macReverseByteArray.length - 1);
        return this.loginPacket(meshName, password);
    }

    public byte[] getChangeMeshAddressCmd(int address, int newAddress) {
        return this.getEncryptPktBytes(new byte[]{}, address);
    }

    public byte[] getPowerCmd(int address, boolean open) {
        return this.getEncryptPktBytes(new byte[]{1, (byte) (open ? 1 : 0)}, address);
    }

    public byte[] getLightCmd(int address, int w, int l) {
        return this.getEncryptPktBytes(new byte[]{1, 1, (byte) w, (byte) l, 0, 0, 0}, address);
    }

    public byte[] getColorCmd(int address, int color) {
        return this.getEncryptPktBytes(new byte[]{1, 1, 0, 0, (byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color)}, address);
    }

    public byte[] getResetCmd(int address) {
        return this.getEncryptPktBytes(new byte[]{}, address);
    }

    public byte[] getGroupIdCmd(int address, boolean add, int groupId) {
        return this.getEncryptPktBytes(new byte[]{}, address);
    }

    public byte[] getUpdateDeviceTimeCmd(int address) {
        Calendar date = Calendar.getInstance();
        int mYear = date.get(Calendar.YEAR) - 2000;
        // The month and the day minus one are both zero-based, and the year is sent as years since
        // 2000.
        int mMonth = date.get(Calendar.MONTH);
        int mDay = date.get(Calendar.DAY_OF_MONTH) - 1;
        int mHour = date.get(Calendar.HOUR_OF_DAY);
        int mMinute = date.get(Calendar.MINUTE);
        int mSecond = date.get(Calendar.SECOND);
        byte[] mData = new byte[]{2, (byte) mYear, (byte) mMonth, (byte) mDay, (byte) mHour, (byte) mMinute, (byte) mSecond, 0};
        // Together with the increment in getEncryptPktBytes, this moves the sequence forward by
        // two for a time command.
        ++this.seq;
        return this.getEncryptPktBytes(mData, address);
    }

    public byte[] getConfigureTimerCmd(int address, int timerIndex, boolean isOpen, int hour, int min, int whichDay, boolean gradient, int startW, int endW) {
        byte mRepeatType;
        // whichDay 127 (all seven low bits set) selects repeat type 1, 0 selects 7, and any other
        // mask selects 2. Gradient sets the high bit, so type 2 becomes 130.
        if (whichDay == 127) {
            mRepeatType = 1;
        } else if (whichDay == 0) {
            mRepeatType = 7;
        } else {
            mRepeatType = 2;
        }
        // An open timer sets the high bit of the index, so index 3 becomes 131.
        byte mOpenCloseType = (byte) (isOpen ? timerIndex + 128 : timerIndex);
        if (gradient) {
            mRepeatType = (byte) (128 + mRepeatType);
        } else {
            // Without gradient, both brightness bytes are forced to 100 and the caller's values
            // are ignored.
            startW = 100;
        }
        if (!gradient) {
            endW = 100;
        }
        byte[] mData = new byte[]{3, mOpenCloseType, mRepeatType, (byte) whichDay, (byte) hour, (byte) min, 0, (byte) endW, (byte) startW};
        return this.getEncryptPktBytes(mData, address);
    }

    private byte[] getEncryptPktBytes(byte[] cmd, int address) {
        ++this.seq;
        // The header and the IV use the same freshly increased sequence number.
        return this.encryptData(this.pktToTelinkData(cmd, address, this.seq), this.seq);
    }

    private byte[] encryptData(byte[] data, int seq) {
        byte[] encryptData = AES.encrypt(this.mSessionKey, this.getSecIVM(this.macByteArray, seq), data);
        return encryptData;
    }

    public byte[] decryptData(byte[] data) {
        // The IV starts with the first three bytes of the reversed MAC, and bytes 0 to 4 of the
        // incoming packet fill positions 3 to 7.
        byte[] mIVSArray = this.getSecIVS(this.macReverseByteArray);
        System.arraycopy(data, 0, mIVSArray, 3, 5);
        byte[] decryptData = AES.decrypt(this.mSessionKey, mIVSArray, data);
        return decryptData;
    }

    private byte[] loginPacket(String meshName, String password) {
        byte[] meshNameBytesTemp = meshName.getBytes(Charset.forName("UTF-8"));
        byte[] passwordBytesTemp = password.getBytes(Charset.forName("UTF-8"));
        // Both values are zero-padded or cut to 16 bytes, so longer UTF-8 names match on their
        // first 16 bytes only.
        this.meshName = this.copyBytesFixedSize(meshNameBytesTemp, 16);
        this.password = this.copyBytesFixedSize(passwordBytesTemp, 16);
        byte[] key = new byte[16];

        // The AES key is the name XOR the password, byte by byte.
        for (int e = 0; e < 16; ++e) {
            key[e] = (byte) (this.meshName[e] ^ this.password[e]);
        }

        byte[] randomBytes = this.generateRandom();
        byte[] encrypted = new byte[16];
        // The 8 random bytes fill the first half of the block and the rest stays zero.
        System.arraycopy(randomBytes, 0, encrypted, 0, randomBytes.length);

        try {
            encrypted = AES.encrypt(encrypted, key);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchProviderException e) {
            // On any cryptographic failure the login packet is null.
            return null;
        }

        // opcode, 8 random bytes, reversed upper half of the encrypted block
        byte[] pktData = new byte[17];
        // Opcode 12 marks the pairing request.
        pktData[0] = 12;
        System.arraycopy(randomBytes, 0, pktData, 1, randomBytes.length);
        System.arraycopy(encrypted, 8, pktData, 9, 8);
        // Reverses positions 9 to 16 inclusive, which are the 8 encrypted bytes just copied.
        ArraysUtils.reverse(pktData, 9, 16);
        return pktData;
    }

    private byte[] generateLtk(String nameTemp, String passwordTemp) {
        try {
            // Formats name and password into one string and hashes it with the MessageDigest named
            // by the given algorithm string; any exception gives null.
            String source = String.format("", nameTemp, passwordTemp);
            byte[] bytes = source.getBytes();
            MessageDigest digest = MessageDigest.getInstance("");
            bytes = digest.digest(bytes);
            String hex = bytesToHex(bytes);
            // The hex string uses bytesToHex's five-character groups, so the first 16 characters
            // cover three bytes plus one separator, like " 0x12,0x34,0x56,".
            bytes = hex.substring(0, 16).getBytes("UTF-8");
            byte[] keyTemp = this.copyBytesFixedSize(bytes, 16);
            return keyTemp;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to generate LTK");
            return null;
        }
    }

    private boolean _checkLoginResult(byte[] pair_3rd) {
        boolean result = true;
        byte errorCode = pair_3rd[0];
        // A first byte of 14 is the pairing-failure opcode and makes the result false without
        // deriving a key.
        if (errorCode == 14) {
            result = false;
        } else {
            byte[] response_all = new byte[16];
            byte[] response_head = new byte[8];
            // The reply must be at least 17 bytes: bytes 1 to 16 form the full response and bytes
            // 1 to 8 its head.
            System.arraycopy(pair_3rd, 1, response_all, 0, 16);
            System.arraycopy(pair_3rd, 1, response_head, 0, 8);

            try {
                // The session key is derived from the stored name and password and from the random
                // bytes of the last login packet.
                this.mSessionKey = this.getSessionKey(this.meshName, this.password, this.randm, response_head, response_all);
                if (this.mSessionKey == null) {
                    result = false;
                    Log.w(LOG_TAG, "Unable to decode session key.");
                } else {
                    Log.i(LOG_TAG, String.format("", bytesToHex(this.mSessionKey)));
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            return result;
        }
        return result;
    }

    private static String bytesToHex(byte[] bytes) {
        return bytesToHexFast(bytes);
    }

    /**
     * Each byte becomes five characters: a separator (a space for the first byte, a comma after
     * that), "0x" and two hex digits. For example, {0x0A, 0xFF} gives " 0x0A,0xFF".
     */
    private static String bytesToHexFast(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 5];
        boolean first = true;

        for (int j = 0; j < bytes.length; ++j) {
            if (first) {
                hexChars[j * 5] = 32;
                first = false;
            } else {
                hexChars[j * 5] = 44;
            }

            hexChars[j * 5 + 1] = 48;
            hexChars[j * 5 + 2] = 120;
            int v = bytes[j] & 255;
            hexChars[j * 5 + 3] = hexArray[v >>> 4];
            hexChars[j * 5 + 4] = hexArray[v & 15];
        }

        return new String(hexChars);
    }

    private byte[] copyBytesFixedSize(byte[] source, int size) {
        byte[] target = new byte[size];
        // The array is zero-filled, and only up to size bytes are copied, so longer input is cut
        // and shorter input is padded.
        Arrays.fill(target, (byte) 0);
        System.arraycopy(source, 0, target, 0, Math.min(size, source.length));
        return target;
    }

    private byte[] generateRandom() {
        SecureRandom r = new SecureRandom();
        // Overwrites the shared randm array and returns that same array, not a copy.
        r.nextBytes(this.randm);
        return this.randm;
    }


    /**
     * For MAC AA BB CC DD EE FF and sequence 258 (0x102), bytes 2 to 5 reversed give FF EE DD CC,
     * followed by 01, 02, 01, 00.
     */
    private byte[] getSecIVM(byte[] mac, int seq) {
        byte[] mIVMArray = new byte[8];
        System.arraycopy(mac, 2, mIVMArray, 0, 4);
        ArraysUtils.reverse(mIVMArray, 0, 3);
        mIVMArray[4] = 1;
        mIVMArray[5] = (byte) (seq & 255);
        mIVMArray[6] = (byte) (seq >> 8 & 255);
        mIVMArray[7] = (byte) (seq >> 16 & 255);
        return mIVMArray;
    }

    /**
     * These are the last three MAC bytes in reverse order (FF EE DD for the example MAC); bytes 3
     * to 7 stay zero until decryptData fills them.
     */
    private byte[] getSecIVS(byte[] macReverseByteArray) {
        byte[] mIVSArray = new byte[8];
        mIVSArray[0] = macReverseByteArray[0];
        mIVSArray[1] = macReverseByteArray[1];
        mIVSArray[2] = macReverseByteArray[2];
        return mIVSArray;
    }

    /**
     * The device's 8-byte head is zero-padded and encrypted with name XOR password. The head plus
     * the reversed upper half of the result must equal the device's 16-byte response, otherwise
     * the result is null. If they match, our random bytes followed by the head are encrypted and
     * the result is fully reversed to give the session key.
     */
    private byte[] getSessionKey(byte[] name, byte[] password, byte[] randm, byte[] response_head, byte[] response_all) throws Exception {
        byte[] key = response_head;
        byte[] input = new byte[16];
        System.arraycopy(key, 0, input, 0, key.length);
        byte[] mixKey = new byte[16];

        for (int output = 0; output < 16; ++output) {
            mixKey[output] = (byte) (name[output] ^ password[output]);
        }

        byte[] encrypted = AES.encrypt(input, mixKey);
        byte[] check = new byte[16];
        System.arraycopy(response_head, 0, check, 0, response_head.length);
        System.arraycopy(encrypted, 8, check, 8, 8);
        ArraysUtils.reverse(check, 8, 15);
        // the device's response must match the expected check value
        if (!ArraysUtils.equals(check, response_all)) {
            return null;
        } else {
            // The input block is reused: the random bytes overwrite the first half and the head
            // goes into the second.
            System.arraycopy(randm, 0, input, 0, randm.length);
            System.arraycopy(response_head, 0, input, 8, response_head.length);
            encrypted = AES.encrypt(mixKey, input);
            ArraysUtils.reverse(encrypted, 0, encrypted.length - 1);
            return encrypted;
        }
    }

    public List<byte[]> configureMesh(String name, String password) {
        List packetList = new ArrayList();

        try {
            byte[] nameBytes = name.getBytes("UTF-8");
            byte[] passwordBytes = password.getBytes("UTF-8");
            nameBytes = this.copyBytesFixedSize(nameBytes, 16);
            passwordBytes = this.copyBytesFixedSize(passwordBytes, 16);
            // These are kept as fields, and if UTF-8 encoding fails they keep their earlier
            // values.
            this.newMeshName = nameBytes;
            this.newPassword = passwordBytes;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // generateLtk returns null on failure, and that value is then encrypted like the other
        // fields.
        this.longtermKey = this.generateLtk(name, password);
        Log.e(LOG_TAG, "get LTK by name:" + name);

        try {
            byte[] encryptedName = AES.encrypt(this.mSessionKey, this.newMeshName);
            byte[] encryptedPassword = AES.encrypt(this.mSessionKey, this.newPassword);
            byte[] encryptedLtk = AES.encrypt(this.mSessionKey, this.longtermKey);
            // Each encrypted block is reversed before it is sent. The packets are 17 bytes,
            // prefixed 4 (name), 5 (password) and 6 (LTK), and are returned in that order; a
            // cryptographic error yields a partial or empty list.
            ArraysUtils.reverse(encryptedName, 0, encryptedName.length - 1);
            ArraysUtils.reverse(encryptedPassword, 0, encryptedPassword.length - 1);
            ArraysUtils.reverse(encryptedLtk, 0, encryptedLtk.length - 1);
            byte[] packetMeshName = new byte[17];
            packetMeshName[0] = 4;
            System.arraycopy(encryptedName, 0, packetMeshName, 1, encryptedName.length);
            byte[] packetMeshPass = new byte[17];
            packetMeshPass[0] = 5;
            System.arraycopy(encryptedPassword, 0, packetMeshPass, 1, encryptedPassword.length);
            byte[] packetLTK = new byte[17];
            packetLTK[0] = 6;
            System.arraycopy(encryptedLtk, 0, packetLTK, 1, encryptedLtk.length);
            packetList.add(packetMeshName);
            packetList.add(packetMeshPass);
            packetList.add(packetLTK);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchProviderException e) {
            e.printStackTrace();
        }

        return packetList;
    }

    /**
     * Header layout: sequence little-endian in bytes 0 to 2, zeros in 3 and 4, address
     * little-endian in 5 and 6, a fixed opcode byte in 7, then 17 and 2. These last two give
     * 0x0211 = 529, the vendor id that onChange checks. The payload follows from offset 10.
     */
    private byte[] pktToTelinkData(byte[] cmd, int address, int seq) {
        int OFFSET = 10;
        byte[] data = new byte[OFFSET + cmd.length];
        data[0] = (byte) (seq & 255);
        data[1] = (byte) (seq >> 8 & 255);
        data[2] = (byte) (seq >> 16 & 255);
        data[3] = 0;
        data[4] = 0;
        data[5] = (byte) (address & 255);
        data[6] = (byte) (address >> 8 & 255);
        data[7] = -28;
        data[8] = 17;
        data[9] = 2;
        System.arraycopy(cmd, 0, data, OFFSET, cmd.length);
        Log.w("", ArraysUtils.bytesToHexString(data, " , "));
        return data;
    }

    private byte[] _hexStringToByteArray(String s) {
        s = s.replace(":", "");
        int len = s.length();
        // After the colons are removed the string needs an even number of hex digits, because each
        // step reads two characters.
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }

        return data;
    }

    public static MeshAgreement getInstance() {
        // The holder class creates the single instance through class initialization on the first
        // call.
        return MeshAgreement.SingletonHolder.INSTANCE;
    }

    /**
     * Names the opcode bytes that loginPacket, _checkLoginResult and configureMesh write as
     * literal numbers.
     */
    private static final class Opcode {
        static final byte BLE_GATT_OP_PAIR_ENC_REQ = 12;
        static final byte BLE_GATT_OP_PAIR_ENC_RSP = 13;
        static final byte BLE_GATT_OP_PAIR_ENC_FAIL = 14;
        static final byte BLE_GATT_OP_PAIR_NETWORK_NAME = 4;
        static final byte BLE_GATT_OP_PAIR_PASS = 5;
        static final byte BLE_GATT_OP_PAIR_LTK = 6;

        public Opcode() {
        }
    }

    private static class SingletonHolder {
        static final MeshAgreement INSTANCE = new MeshAgreement();
    }
}
