/*
 * Passes every broadcast this receiver gets straight to a new Kochava ReferralReceiver, with the
 * same context and intent.
 */
package com.landavo.base.v5.kochava;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kochava.base.ReferralReceiver;

public class ReferrerForwarder extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new ReferralReceiver().onReceive(context, intent);
	}
}
