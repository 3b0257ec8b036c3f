/*
 * Incoming SMS parts are joined into one text before the code is searched for. If no part carries
 * a four-digit number, nothing is broadcast.
 */
package com.landavo.base.v5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import com.landavo.base.v5.global.BundleKey;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the four-digit verification code out of an incoming SMS and passes it on as the local
 * broadcast "VerificationSMS" that the verify screen listens for.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Word boundaries keep longer numbers out: "Code 4821" yields 4821, but "123456" gives no
     * match.
     */
    private static final Pattern CODE = Pattern.compile("\\b(\\d{4})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        // A long SMS can arrive split into several parts, so they are joined in order so a code
        // can be found even when it straddles a split.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher matcher = CODE.matcher(body);
        // Only the first match is sent.
        if (matcher.find()) {
            Intent codeIntent = new Intent("VerificationSMS");
            codeIntent.putExtra(BundleKey.SMS_VERIFICATION_CODE.key, matcher.group(1));
            // The broadcast is local, so only receivers in this app process get the code.
            LocalBroadcastManager.getInstance(context).sendBroadcast(codeIntent);
        }
    }
}
