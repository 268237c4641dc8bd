/*
 * Stand-in for the Gwell account library's HttpMethods (com.libhttp.http.HttpMethods): only keeps the application
 * context the app hands it; the account calls themselves are served by P2PSpecial.HttpSend.
 */
package com.libhttp.http;

import android.content.Context;

public class HttpMethods {
    private static HttpMethods instance;
    private Context context;

    public static synchronized HttpMethods getInstance() {
        if (instance == null) {
            instance = new HttpMethods();
        }
        return instance;
    }

    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
