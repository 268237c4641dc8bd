/*
 * Wraps an OkHttp cookie, which cannot be Java-serialized itself. writeObject stores the cookie's
 * fields one by one, and readObject rebuilds a cookie from them in the same order. The rebuilt
 * cookie goes into a separate field that getCookies prefers.
 */
package cn.garlefen.mysmartdemo.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

class SerializableHttpCookie implements Serializable {
    /**
     * Transient and final, so on a deserialized instance it stays null and only clientCookies
     * holds a cookie.
     */
    private final transient okhttp3.Cookie cookies;
 
    private transient okhttp3.Cookie clientCookies;
 
    public SerializableHttpCookie(okhttp3.Cookie cookies) {
        this.cookies = cookies;
    }


    /**
     * Returns the rebuilt cookie when this instance was read from a stream, otherwise the cookie
     * given to the constructor.
     */
    public okhttp3.Cookie getCookies() {
        okhttp3.Cookie bestCookies = cookies;
        if (clientCookies != null) {
            bestCookies = clientCookies;
        }
        return bestCookies;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());
    }
 
    /**
     * Must read in exactly the order writeObject writes. The persistent flag is read to keep the
     * stream aligned, and the builder gets no call for it.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        boolean persistent = in.readBoolean();
        okhttp3.Cookie.Builder builder = new okhttp3.Cookie.Builder();
        builder = builder.name(name).value(value).expiresAt(expiresAt);
        // A host-only cookie is rebuilt with hostOnlyDomain so it again matches only that exact
        // host; otherwise domain also lets it match subdomains.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;
        clientCookies = builder.build();
    }
}
