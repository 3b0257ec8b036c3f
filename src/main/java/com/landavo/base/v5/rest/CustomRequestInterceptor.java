/*
 * Rebuilds each outgoing OkHttp request with the client headers from Utilities.getBccApiHeader,
 * plus a Basic Authorization header when there is a username, then passes the request down the
 * chain. The header values are read anew for each request, so a sign-in or sign-out shows up on
 * the next call.
 */
package com.landavo.base.v5.rest;

import android.content.Context;

import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.activity.core.CabsApplication;
import com.landavo.base.v5.global.Utilities;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.inject.Inject;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds to every Retrofit request the headers the Bcc clients send (BccApiClient.setHeader).
 */
public class CustomRequestInterceptor implements Interceptor {

    @Inject
    Context context;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Made with new in RestModule, so it asks the component for its context on first use.
        if (context == null) {
            CabsApplication.getAppComponent().inject(this);
        }
        BccApiHeader header = Utilities.getBccApiHeader(context);
        Request.Builder builder = chain.request().newBuilder();
        set(builder, "AppKey", header.applicationKey);
        set(builder, "DeviceID", header.deviceId);
        set(builder, "IpAddress", header.ipAddress);
        set(builder, "AppVersion", header.appVersion);
        set(builder, "OsVersion", header.osVersion);
        set(builder, "PushID", header.notificationPushId);
        set(builder, "State", header.state);
        set(builder, "ApiVersion", header.apiVersion);
        // No username means no Authorization header at all; the name and password are joined and
        // Base64-encoded as UTF-8.
        if (header.username != null && header.username.length() > 0) {
            builder.header("Authorization", Credentials.basic(header.username, header.password, Charset.forName("UTF-8")));
        }
        return chain.proceed(builder.build());
    }

    private static void set(Request.Builder builder, String name, String value) {
        // header() replaces any earlier value of the same name, and OkHttp rejects a null value,
        // so a missing field goes out as an empty header.
        builder.header(name, value == null ? "" : value);
    }
}
