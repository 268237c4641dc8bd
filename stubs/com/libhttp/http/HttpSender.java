/*
 * Stand-in for the Gwell account library's HttpSender (com.libhttp.http.HttpSender): only keeps the application
 * context the app hands it; the account calls themselves are served by P2PSpecial.HttpSend.
 */
package com.libhttp.http;

import android.content.Context;

public class HttpSender {
    private static HttpSender instance;
    private Context context;

    public static synchronized HttpSender getInstance() {
        if (instance == null) {
            instance = new HttpSender();
        }
        return instance;
    }

    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
