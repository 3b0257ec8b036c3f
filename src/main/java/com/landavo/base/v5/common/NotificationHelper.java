/*
 * Builds and posts the app's push notification. It first checks the notification settings read
 * through SharedPreferencesHelper, then uses the same settings to choose sound, vibration and
 * lights. sendPushNotification reads the settings, builds an intent that opens Splash in a fresh
 * task, and creates or reuses the channel on Android O and later. It then applies the accent
 * colour, vibrate and sound rules on every API level before posting. Every push uses one fixed id,
 * so a new push replaces the one already shown, and clearPushNotification removes it.
 */
package com.landavo.base.v5.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.landavo.api.global.LibUtilities;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.user.Splash;
import com.landavo.base.v5.lib.SharedPreferencesHelper;

public class NotificationHelper {
	// push notification notification_id
	private static final int NOTIFICATION_TYPE_PUSH = 1;
	// ongoing notification notification_id
	private static final int NOTIFICATION_TYPE_ONGOING = 2;

	/**
	 * Posts a push notification that opens the caller's PendingIntent. It builds without a channel
	 * and follows the same settings rules as sendPushNotification.
	 */
	private static void sendNotification(Context context, PendingIntent pendingNotificationIntent, String title, String msg, String ringtone) {
		// retrieve notification setting from share preference
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context);
		NotificationSetting setting = sharedPreferencesHelper.getNotificationSetting();

		// if the notification switch is off, do not send notification
		if (setting.notificationSwitch != 100) {
			return;
		}

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.notification_icon);

		if (LibUtilities.stringIsNullOrEmptyOrBlank(title)) {
			title = context.getString(R.string.info_title_notification);
		}
		builder.setContentTitle(title);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(msg);
		builder.setStyle(bigTextStyle);

		builder.setContentText(msg);
		builder.setContentIntent(pendingNotificationIntent);
		// setDefaults replaces the whole defaults mask rather than adding to it, so each later
		// setDefaults call below overwrites this lights-only value.
		builder.setDefaults(Notification.DEFAULT_LIGHTS);		// default flash light when message arrives

		// set accent color if supported
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(context.getResources().getColor(R.color.colorPrimary));
		}

		// if user only enable vibrate, turn off other alert
		if (setting.notificationVibrate == 120) {
			// With notificationVibrate 120 the mask becomes vibrate only, which drops the lights
			// set above.
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		// set sound according to notification setting
		switch (setting.notificationSound) {
			case 111:
				// ringtone must not be null when notificationSound is 111, because equals is
				// called on it. Any name other than these two falls back to the default sound, and
				// that call also replaces the earlier defaults.
				if (ringtone.equals("whistle")) {
					builder.setSound(Uri.parse("android.resource://au.com.zero200/2131689496"));
				} else if (ringtone.equals("default")) {
					builder.setSound(Uri.parse("android.resource://au.com.zero200/2131689493"));
				} else {
					builder.setDefaults(Notification.DEFAULT_SOUND);
				}
				break;
			case 112:
				builder.setDefaults(Notification.DEFAULT_SOUND);
				break;
			default:
				break;
		}

		Notification notification = builder.build();
		// Uses the same id as sendPushNotification, so either method replaces the notification the
		// other one posted.
		notificationManager.notify(NOTIFICATION_TYPE_PUSH, notification);
	}

	/**
	 * title falls back to the info_title_notification string when it is null, empty or blank. msg
	 * fills both the collapsed text and the expanded big-text view.
	 */
	public static void sendPushNotification(Context context, String service_type, String title, String msg, String ringtone) {
		// retrieve notification setting from share preference
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context);
		NotificationSetting setting = sharedPreferencesHelper.getNotificationSetting();

		// if the notification switch is off, do not send notification
		if (setting.notificationSwitch != 100) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, Splash.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The resulting flags are CLEAR_TOP, SINGLE_TOP, NEW_TASK and CLEAR_TASK. With NEW_TASK
		// and CLEAR_TASK, a tap discards the app's existing task and starts Splash at its root.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		NotificationCompat.Builder builder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Vibration and sound are applied to the channel only when "channel_01" does not exist
			// yet. An existing channel is reused as it is, so later setting changes do not reach
			// it through this code.
			NotificationChannel notificationChannel = notificationManager.getNotificationChannel("channel_01");
			if (notificationChannel == null) {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				notificationChannel = new NotificationChannel("channel_01", "sampletaxi_channel", importance);
				notificationChannel.setDescription("sampletaxi notification");

				// on Android O+ vibrate pattern needs to be set on notification channel
				switch (setting.notificationVibrate) {
					case 120:
						notificationChannel.enableVibration(true);
						notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
						break;
					case 121:
						notificationChannel.enableVibration(false);
						break;
				}

				// on Android O+ sound needs to be set on notification channel
				switch (setting.notificationSound) {
					case 111:
						AudioAttributes audioAttributes = new AudioAttributes.Builder()
								.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
								.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
								.build();
						if (ringtone.equals("whistle")) {
							notificationChannel.setSound(Uri.parse("android.resource://au.com.zero200/2131689496"), audioAttributes);
						} else if (ringtone.equals("default")) {
							notificationChannel.setSound(Uri.parse("android.resource://au.com.zero200/2131689493"), audioAttributes);
						}
						break;
				}

				notificationManager.createNotificationChannel(notificationChannel);
			}

			builder = new NotificationCompat.Builder(context, "channel_01");

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

			if (LibUtilities.stringIsNullOrEmptyOrBlank(title)) {
				title = context.getString(R.string.info_title_notification);
			}

			builder.setContentTitle(title)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setSmallIcon(R.drawable.notification_icon)
					.setContentText(msg)
					.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE) // default light and vibrate, no sound here
					.setAutoCancel(true)
					.setContentIntent(contentIntent)
					.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
		} else {
			PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0,
					intent, 0);

			builder = new NotificationCompat.Builder(context);
			builder.setAutoCancel(true)
					.setSmallIcon(R.drawable.notification_icon);

			if (LibUtilities.stringIsNullOrEmptyOrBlank(title)) {
				title = context.getString(R.string.info_title_notification);
			}
			builder.setContentTitle(title);

			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(msg);
			builder.setStyle(bigTextStyle)
					.setContentText(msg)
					.setContentIntent(pendingNotificationIntent)
					.setDefaults(setting.notificationVibrate == 121 ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE); // default flash light, and vibrate unless turned off
		}

		// set accent color if supported (this has to be set for all API level)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(context.getResources().getColor(R.color.colorPrimary));
		}

		// if user only enable vibrate, turn off other alert (this has to be set for all API level)
		if (setting.notificationVibrate == 120) {
			// This replaces the whole mask on both branches. On O and later, the channel's
			// settings still decide what the device plays.
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		// set sound according to notification setting (this has to be set for all API level)
		switch (setting.notificationSound) {
			case 111:
				if (ringtone.equals("whistle")) {
					builder.setSound(Uri.parse("android.resource://au.com.zero200/2131689496"));
				} else if (ringtone.equals("default")) {
					builder.setSound(Uri.parse("android.resource://au.com.zero200/2131689493"));
				} else {
					builder.setDefaults(Notification.DEFAULT_SOUND);
				}
				break;
			case 112:
				// Rebuilds the mask so sound is added without losing the vibrate choice. Vibrate
				// 120 gives sound plus vibrate, 121 gives sound plus lights, and any other value
				// gives sound, lights and vibrate.
				builder.setDefaults(Notification.DEFAULT_SOUND
						| (setting.notificationVibrate == 120 ? 0 : Notification.DEFAULT_LIGHTS)
						| (setting.notificationVibrate == 121 ? 0 : Notification.DEFAULT_VIBRATE));
				break;
			default:
				break;
		}

		Notification notification = builder.build();

		// Posting under the fixed push id replaces any push notification still showing.
		notificationManager.notify(NOTIFICATION_TYPE_PUSH, notification);
	}

	/**
	 * Removes only the notification posted under the push id.
	 */
	public static void clearPushNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFICATION_TYPE_PUSH);
	}

	public static void clearOngoingNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFICATION_TYPE_ONGOING);
	}

	// ongoing notifications are not shown; this does nothing
	public static void sendOngoingNotification(Context context, String title, String msg) {
	}
}
