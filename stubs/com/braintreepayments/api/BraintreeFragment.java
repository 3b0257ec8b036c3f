// Stand-in for Braintree's BraintreeFragment: holds the client token that DataCollector works under; not a real fragment.
package com.braintreepayments.api;

import android.app.Activity;

import com.braintreepayments.api.exceptions.InvalidArgumentException;

public class BraintreeFragment {
    private BraintreeFragment() {
    }

    /**
     * Refuses an empty authorization.
     */
    public static BraintreeFragment newInstance(Activity activity, String authorization) throws InvalidArgumentException {
        if (authorization == null || authorization.trim().isEmpty()) {
            throw new InvalidArgumentException("Authorization is empty");
        }
        return new BraintreeFragment();
    }
}
