package com.landavo.base.v5;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.landavo.base.v5.service.UpdateStatusWidgetService;

/**
 * The home-screen widget that shows the active booking's status; UpdateStatusWidgetService
 * fetches it and puts it on every instance.
 */
public class BookingStatusWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, UpdateStatusWidgetService.class));
    }
}
