// Stand-in for Telink's mesh SDK AES (com.telink.crypto), which no registry here serves.
// Real AES through javax.crypto, Telink style: a block is AES-128-ECB of the byte-reversed key and
// data, reversed again. A mesh packet is sealed CCM style with such blocks: a 2-byte MIC over the
// payload and a counter-mode keystream over it, both keyed with the session key and built on the
// 8-byte nonce. Commands (encrypt) hold the MIC at bytes 3-4 and the payload from byte 5;
// notifications (decrypt, encryptNotify) hold it at bytes 5-6 and the payload from byte 7.
package com.telink.crypto;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    /** One 16-byte block, Telink style (key, data and result byte-reversed around AES-ECB). */
    public static byte[] encrypt(byte[] key, byte[] content) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException,
            NoSuchProviderException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(reversed(key), "AES"));
        return reversed(cipher.doFinal(reversed(content)));
    }

    /** Seals a command packet (MIC at 3-4, payload from 5); returns a new array. */
    public static byte[] encrypt(byte[] key, byte[] nonce, byte[] plaintext) {
        return seal(key, nonce, plaintext, 3);
    }

    /** Opens a notification packet (MIC at 5-6, payload from 7); returns a new array. */
    public static byte[] decrypt(byte[] key, byte[] nonce, byte[] data) {
        byte[] out = data.clone();
        crypt(key, nonce, out, 7);
        return out;
    }

    /** Seals a notification packet, as a mesh device does (used by the simulated light). */
    public static byte[] encryptNotify(byte[] key, byte[] nonce, byte[] plaintext) {
        return seal(key, nonce, plaintext, 5);
    }

    /** Opens a command packet, as a mesh device does; null when its MIC does not match. */
    public static byte[] decryptCommand(byte[] key, byte[] nonce, byte[] data) {
        byte[] out = data.clone();
        crypt(key, nonce, out, 5);
        byte[] mic = mic(key, nonce, out, 5);
        return mic[0] == out[3] && mic[1] == out[4] ? out : null;
    }

    private static byte[] seal(byte[] key, byte[] nonce, byte[] plaintext, int micAt) {
        byte[] out = plaintext.clone();
        byte[] mic = mic(key, nonce, out, micAt + 2);
        out[micAt] = mic[0];
        out[micAt + 1] = mic[1];
        crypt(key, nonce, out, micAt + 2);
        return out;
    }

    private static byte[] mic(byte[] key, byte[] nonce, byte[] data, int from) {
        byte[] r = new byte[16];
        System.arraycopy(nonce, 0, r, 0, Math.min(8, nonce.length));
        r[8] = (byte) (data.length - from);
        r = block(key, r);
        for (int i = from; i < data.length; i++) {
            r[(i - from) % 16] ^= data[i];
            if ((i - from) % 16 == 15 || i == data.length - 1) {
                r = block(key, r);
            }
        }
        return r;
    }

    /** XORs data[from..] with the counter keystream (the same call encrypts and decrypts). */
    private static void crypt(byte[] key, byte[] nonce, byte[] data, int from) {
        byte[] stream = null;
        for (int i = from; i < data.length; i++) {
            int k = (i - from) % 16;
            if (k == 0) {
                byte[] ctr = new byte[16];
                ctr[0] = 1;
                System.arraycopy(nonce, 0, ctr, 1, Math.min(8, nonce.length));
                ctr[9] = (byte) ((i - from) / 16);
                stream = block(key, ctr);
            }
            data[i] ^= stream[k];
        }
    }

    private static byte[] block(byte[] key, byte[] data) {
        try {
            return encrypt(key, data);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] reversed(byte[] a) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[a.length - 1 - i];
        }
        return r;
    }
}
