// Stand-in for SingleDateAndTimePicker: three number wheels (day, hour, minute) that pick a time between a minimum and a maximum.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SingleDateAndTimePicker extends LinearLayout {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final NumberPicker days;
    private final NumberPicker hours;
    private final NumberPicker minutes;
    private int stepMinutes = 1;
    private Date minDate;
    private Date maxDate;
    private boolean mustBeOnFuture;

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        days = wheel(context);
        hours = wheel(context);
        minutes = wheel(context);
        hours.setMaxValue(23);
        hours.setFormatter(value -> String.format(Locale.getDefault(), "%02d", value));
        minDate = new Date();
        maxDate = new Date(minDate.getTime() + 365 * DAY_MS);
        setDays();
        setMinuteStep();
        setDefaultDate(minDate);
    }

    private NumberPicker wheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(wheel);
        return wheel;
    }

    public void setStepMinutes(int stepMinutes) {
        Date date = getDate();
        this.stepMinutes = Math.max(1, stepMinutes);
        setMinuteStep();
        setDefaultDate(date);
    }

    public void setMinDate(Date minDate) {
        Date date = getDate();
        this.minDate = minDate;
        setDays();
        setDefaultDate(date);
    }

    public void setMaxDate(Date maxDate) {
        Date date = getDate();
        this.maxDate = maxDate;
        setDays();
        setDefaultDate(date);
    }

    /**
     * Turns the wheels to date, kept between the minimum and the maximum.
     */
    public void setDefaultDate(Date date) {
        long time = Math.max(minDate.getTime(), Math.min(maxDate.getTime(), date.getTime()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        days.setValue((int) ((startOfDay(time) - startOfDay(minDate.getTime()) + DAY_MS / 2) / DAY_MS));
        hours.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutes.setValue(calendar.get(Calendar.MINUTE) / stepMinutes);
    }

    public void setDisplayDays(boolean display) {
        days.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void setDisplayHours(boolean display) {
        hours.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void setDisplayMinutes(boolean display) {
        minutes.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    /**
     * Colours the wheels' text where the platform allows it (Android 10 and later).
     */
    public void setSelectedTextColor(int color) {
        // Below Android 10 this stub drops the colour, because NumberPicker only gained
        // setTextColor in API 29; the library draws its own wheels and takes the colour on any
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            days.setTextColor(color);
            hours.setTextColor(color);
            minutes.setTextColor(color);
        }
    }

    /**
     * From now on getDate never answers a time already past.
     */
    public void mustBeOnFuture() {
        mustBeOnFuture = true;
    }

    /**
     * The picked time, kept between the minimum and the maximum (and not in the past once
     * mustBeOnFuture was called).
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(minDate.getTime()));
        calendar.add(Calendar.DAY_OF_YEAR, days.getValue());
        calendar.set(Calendar.HOUR_OF_DAY, hours.getValue());
        calendar.set(Calendar.MINUTE, minutes.getValue() * stepMinutes);
        long time = Math.max(minDate.getTime(), Math.min(maxDate.getTime(), calendar.getTimeInMillis()));
        if (mustBeOnFuture) {
            time = Math.max(System.currentTimeMillis(), time);
        }
        return new Date(time);
    }

    private void setDays() {
        int count = (int) ((startOfDay(maxDate.getTime()) - startOfDay(minDate.getTime()) + DAY_MS / 2) / DAY_MS) + 1;
        String[] names = new String[Math.max(1, count)];
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(minDate);
        for (int i = 0; i < names.length; i++) {
            names[i] = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        setValues(days, names);
    }

    private void setMinuteStep() {
        String[] names = new String[(59 / stepMinutes) + 1];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.format(Locale.getDefault(), "%02d", i * stepMinutes);
        }
        setValues(minutes, names);
    }

    private static void setValues(NumberPicker wheel, String[] names) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
