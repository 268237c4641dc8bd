/*
 * Stand-in for the Gwell camera account service client (com.p2p.core.P2PSpecial.HttpSend), served here
 * in-process: a login by e-mail yields the camera account's user id (a negative number derived from the
 * e-mail), its P2P verify codes and sessions (derived from the user id), so P2PHandler.p2pConnect can
 * check what it is given. Answers arrive on the main looper like the SDK's RxJava subscriber.
 */
package com.p2p.core.P2PSpecial;

import android.os.Handler;
import android.os.Looper;

import com.libhttp.entity.ThirdPartyLoginResult;
import com.libhttp.subscribers.SubscriberListener;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpSend {
    private static HttpSend instance;

    public static synchronized HttpSend getInstance() {
        if (instance == null) {
            instance = new HttpSend();
        }
        return instance;
    }

    public void SpecialEmailLogin(String email, final SubscriberListener<ThirdPartyLoginResult> listener)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final ThirdPartyLoginResult result;
        if (email == null || email.trim().isEmpty()) {
            result = new ThirdPartyLoginResult("10902011", "", "", "", "", "");
        } else {
            String userId = String.valueOf(number(email.trim().toLowerCase(), "user") | 0x80000000);
            result = new ThirdPartyLoginResult("0", userId, String.valueOf(number(userId, "session1")),
                    String.valueOf(number(userId, "session2")), String.valueOf(number(userId, "verify1")),
                    String.valueOf(number(userId, "verify2")));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onNext(result);
            }
        });
    }

    /** True when the sessions and verify codes are the ones a login issued for this user id. */
    public static boolean isValidSession(String userId, int session1, int session2, int verify1, int verify2) {
        try {
            return userId != null && session1 == number(userId, "session1") && session2 == number(userId, "session2")
                    && verify1 == number(userId, "verify1") && verify2 == number(userId, "verify2");
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            return false;
        }
    }

    private static int number(String text, String purpose) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] d = MessageDigest.getInstance("MD5").digest((purpose + ":" + text).getBytes("UTF-8"));
        return ((d[0] & 0x7F) << 24) | ((d[1] & 0xFF) << 16) | ((d[2] & 0xFF) << 8) | (d[3] & 0xFF);
    }
}
