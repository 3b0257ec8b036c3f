/*
 * Shows a prompt asking the user to rate the app, at most once a month. rate is the entry point:
 * checkTime reads the time stored in shared preferences, and the dialog opens only if a month has
 * passed since then. Each button logs the choice as true or false, saves the current time, and
 * closes the dialog; the rate button then opens the app's store listing. disposeData removes the
 * stored time so that the next rate call shows the dialog.
 */
package com.landavo.base.v5.view.rating;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.landavo.base.v5.R;
import com.landavo.base.v5.analytics.AppEventLogger;

import java.util.Calendar;
import java.util.Date;

public class RatingDialog extends Dialog {

    public static final String LAST_RATE_TIME = "lastRatedTime";

    AppEventLogger eventLogger;

    public RatingDialog(@NonNull final Context context) {
        super(context, R.style.transparent_dialog_borderless);
        setContentView(R.layout.dialog_rating);
        // Back can still cancel the dialog, and then no time is saved, so the next rate call shows
        // it again.
        setCanceledOnTouchOutside(false);

        eventLogger = new AppEventLogger();

        findViewById(R.id.rating_nothanks_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventLogger.setValue(AppEventLogger.vFalse, AppEventLogger.kRatePlayStoreSelected, AppEventLogger.kEventRatePlayStore);
                AppEventLogger.logEventWithName(AppEventLogger.kEventRatePlayStore, eventLogger.logParameters(AppEventLogger.kEventRatePlayStore));
                RatingDialog.saveCurrentTime(context);
                RatingDialog.this.dismiss();
            }
        });

        findViewById(R.id.rating_rate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventLogger.setValue(AppEventLogger.vTrue, AppEventLogger.kRatePlayStoreSelected, AppEventLogger.kEventRatePlayStore);
                AppEventLogger.logEventWithName(AppEventLogger.kEventRatePlayStore, eventLogger.logParameters(AppEventLogger.kEventRatePlayStore));
                RatingDialog.saveCurrentTime(context);
                RatingDialog.this.dismiss();
                gotoPlayStore();
            }
        });
    }

    /**
     * commit writes synchronously, so a rate call right after this one already sees the key gone.
     */
    public static void disposeData(@NonNull Context context) {
        SharedPreferences.Editor edit = getPref(context).edit();
        edit.remove(LAST_RATE_TIME);
        edit.commit();
    }

    public static void rate(@NonNull Context context) {
        if (checkTime(context)) new RatingDialog(context).show();
    }

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("13cabs", Context.MODE_PRIVATE);
    }

    private static void saveCurrentTime(Context context) {
        SharedPreferences.Editor edit = getPref(context).edit();
        edit.putLong(LAST_RATE_TIME, new Date().getTime());
        edit.commit();
    }

    private static boolean checkTime(Context context) {
        // With no saved value the default 0 is the epoch, which is long past, so the first call
        // shows the dialog.
        long last = getPref(context).getLong(LAST_RATE_TIME, 0);
        Date lastDate = new Date(last);
        Date currentDate = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(lastDate);
        // Calendar month arithmetic in the default time zone: a day that does not exist in the
        // next month is clamped to that month's last day.
        c.add(Calendar.MONTH, 1);
        Date expDate = c.getTime();

        // before is strict, so at the exact expiry moment the dialog is not yet shown.
        return expDate.before(currentDate);
    }

    void gotoPlayStore() {
        // The market scheme is handled by a store app. If none is installed, startActivity throws
        // and the catch opens the same listing over http in whatever app handles web links.
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try {
            getContext().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getContext().getPackageName())));
        }
    }
}
