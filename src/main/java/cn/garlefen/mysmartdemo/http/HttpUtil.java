/*
 * Builds one shared OkHttp client whose cookie jar writes each host's cookies into private
 * preferences, so a session survives restarts. The public send methods turn a map of parameters
 * into a form body or a query string and pass the request to send. send runs it asynchronously and
 * reduces every outcome to a text or null. deliver then posts that to the main thread as success
 * or failure. resolve lets all addresses be redirected to another base at run time.
 */
package cn.garlefen.mysmartdemo.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the doorbell server requests (addresses in HttpUrlIble) and hands the answer text back on
 * the main thread. The session cookie the server sets at login is kept in the preferences, so
 * later requests and later starts stay logged in.
 */
public class HttpUtil {
    /** When set (e.g. "http://127.0.0.1:PORT/"), it replaces the HttpUrlIble.EAGLERKING_IP prefix of each address. */
    public static String sBaseUrl = null;
    /**
     * The one instance, made on the first getInstance call.
     */
    private static HttpUtil sHttpUtil;
    private final OkHttpClient mClient;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though OkHttp
     * answers on its own threads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnRequestListener {
        void success(String result);

        void failure();
    }

    private HttpUtil(Context context) {
        // Every request waits at most 10 seconds to connect and 15 seconds for data. Cookies go to
        // the "doorbell_cookies" preference file.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .cookieJar(new PersistentCookieJar(context.getSharedPreferences("doorbell_cookies", Context.MODE_PRIVATE)))
                .build();
    }

    /**
     * The context is only used on the first call, and only its application context is kept, so
     * passing an activity does not keep that activity alive.
     */
    public static HttpUtil getInstance(Context context) {
        if (sHttpUtil == null) {
            synchronized (HttpUtil.class) {
                if (sHttpUtil == null)
                    sHttpUtil = new HttpUtil(context.getApplicationContext());
            }
        }
        return sHttpUtil;
    }

    /** The address to call: url with its EAGLERKING_IP prefix replaced by sBaseUrl when that is set. */
    public static String resolve(String url) {
        // For example, with sBaseUrl set, EAGLERKING_IP + "user/login" becomes sBaseUrl +
        // "user/login". Addresses with any other prefix are returned unchanged.
        if (sBaseUrl != null && url.startsWith(HttpUrlIble.EAGLERKING_IP))
            return sBaseUrl + url.substring(HttpUrlIble.EAGLERKING_IP.length());
        return url;
    }

    public void sendPostRequest(String url, Map<String, Object> params, OnRequestListener listener) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Each value is turned into text with String.valueOf, so a null value is sent as
                // the text "null". A null map gives an empty form.
                body.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        send(new Request.Builder().url(resolve(url)).post(body.build()).build(), listener);
    }

    public void sendGetRequest(String url, Map<String, Object> params, OnRequestListener listener) {
        // parse returns null for an address it cannot read; the listener then gets failure()
        // without any network call.
        HttpUrl httpUrl = HttpUrl.parse(resolve(url));
        if (httpUrl == null) {
            deliver(listener, null);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        send(new Request.Builder().url(builder.build()).get().build(), listener);
    }

    private void send(Request request, final OnRequestListener listener) {
        // Runs on OkHttp's threads. Both the failure path and the response path end in deliver.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text = null;
                try {
                    // A non-2xx status leaves text null, just as a network error does, so
                    // failure() does not tell a server error from a lost connection.
                    if (response.isSuccessful() && response.body() != null) {
                        text = response.body().string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally frees the connection even when reading the body throws.
                    response.close();
                }
                deliver(listener, text);
            }
        });
    }

    /**
     * null means the request failed.
     */
    private void deliver(final OnRequestListener listener, final String result) {
        // Without a listener the request is still sent, but its result is dropped.
        if (listener == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null)
                    listener.failure();
                else
                    listener.success(result);
            }
        });
    }

    /**
     * Cookies by host, saved through SerializableHttpCookie.
     */
    private static class PersistentCookieJar implements CookieJar {
        private final SharedPreferences mPrefs;

        PersistentCookieJar(SharedPreferences prefs) {
            mPrefs = prefs;
        }

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Merges by name: a stored cookie is kept only if the response sets no cookie with the
            // same name. For example, stored {A, B} and a response setting {B2 named B} save {A,
            // B2}.
            List<Cookie> kept = new ArrayList<>();
            for (Cookie old : loadForRequest(url)) {
                boolean replaced = false;
                for (Cookie c : cookies) {
                    if (c.name().equals(old.name())) {
                        replaced = true;
                        break;
                    }
                }
                if (!replaced)
                    kept.add(old);
            }
            kept.addAll(cookies);
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bos);
                out.writeInt(kept.size());
                for (Cookie c : kept) {
                    out.writeObject(new SerializableHttpCookie(c));
                }
                out.close();
                // Stored under the host alone, as a count followed by that many serialized
                // cookies, in Base64 without line breaks, so loadForRequest can read it back in
                // the same order.
                mPrefs.edit().putString(url.host(), Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)).apply();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            // A host never saved gives an empty list.
            String saved = mPrefs.getString(url.host(), null);
            if (saved == null)
                return result;
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)));
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    Cookie c = ((SerializableHttpCookie) in.readObject()).getCookies();
                    // Expired cookies are skipped here. Because saveFromResponse starts from this
                    // list, they also drop out of storage at the next save.
                    if (c.expiresAt() > System.currentTimeMillis())
                        result.add(c);
                }
            } catch (IOException | ClassNotFoundException e) {
                // If the stored data cannot be read, the cookies read before the error are still
                // returned.
                e.printStackTrace();
            }
            return result;
        }
    }
}
