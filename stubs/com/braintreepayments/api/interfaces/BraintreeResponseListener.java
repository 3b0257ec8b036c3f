// Stand-in for Braintree's BraintreeResponseListener: told a response.
package com.braintreepayments.api.interfaces;

public interface BraintreeResponseListener<T> {
    void onResponse(T response);
}
