package com.landavo.base.v5.common;

/**
 * The user's notification choices as stored codes: switch 100 = on, sound 111/112, vibrate 120,
 * booking status 131, rating 140 (the defaults Splash writes); 0 = never set.
 */
public class NotificationSetting {
    public int notificationSwitch;
    public int notificationSound;
    public int notificationVibrate;
    public int notificationBkgStatus;
    public int notificationRating;

    public NotificationSetting(int notificationSwitch, int notificationSound, int notificationVibrate,
                               int notificationBkgStatus, int notificationRating) {
        this.notificationSwitch = notificationSwitch;
        this.notificationSound = notificationSound;
        this.notificationVibrate = notificationVibrate;
        this.notificationBkgStatus = notificationBkgStatus;
        this.notificationRating = notificationRating;
    }
}
