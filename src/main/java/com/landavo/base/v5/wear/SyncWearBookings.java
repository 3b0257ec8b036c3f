/*
 * Gives code outside an activity a single call, syncWear, that sends the booking history list to
 * wear through its own PhoneCommsManager, created at construction.
 */
package com.landavo.base.v5.wear;

import android.content.Context;
import android.util.Log;

import com.landavo.base.v5.wear.comms.PhoneCommsManager;
import com.landavo.base.v5.wear.sender.BookingHistoryListSender;

public class SyncWearBookings {
    PhoneCommsManager phoneCommsManager;

    public SyncWearBookings(Context context) {
        phoneCommsManager = new PhoneCommsManager(context);
    }

    public void syncWear(){
        new BookingHistoryListSender(phoneCommsManager).send();
        Log.e("Sync Wear", "Done");
    }
}
