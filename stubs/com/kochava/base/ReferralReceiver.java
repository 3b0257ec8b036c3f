// Stand-in for Kochava's ReferralReceiver: records the install referrer for tests to read.
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {
    /**
     * Test hook: the "referrer" extra of the last install-referrer broadcast.
     */
    public static volatile String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
    }
}
