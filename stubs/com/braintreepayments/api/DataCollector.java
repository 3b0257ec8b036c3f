// Stand-in for Braintree's DataCollector: makes up a Kount device-data JSON string and hands it back on the main looper.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;

import java.util.UUID;

public final class DataCollector {
    private static final String FRAUD_MERCHANT_ID = "600000";

    private DataCollector() {
    }

    public static void collectDeviceData(BraintreeFragment fragment, BraintreeResponseListener<String> listener) {
        String deviceData = "{\"device_session_id\":\"" + UUID.randomUUID().toString().replace("-", "")
                + "\",\"fraud_merchant_id\":\"" + FRAUD_MERCHANT_ID + "\"}";
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(deviceData));
    }
}
