/*
 * Handles each incoming Firebase message in two steps: sendNotification may show a notification,
 * then an UpdateStatusWidgetJob runs with the shared eventLogger and stopHandler. A notification
 * is only considered for a logged-in user, and the pushMessageType entry of the data payload
 * decides what happens. Booking event pushes always notify with their bookingId. Chat pushes go
 * through checkAppRunning, which checks the stored chat context and, on older platforms, the
 * running tasks, so that it does not notify about a chat that is already open.
 */
package com.landavo.base.v5.service.firebase;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.landavo.api.global.LibUtilities;
import com.landavo.api.ro.CabChatMessageGroup;
import com.landavo.base.v5.analytics.AppEventLogger;
import com.landavo.base.v5.common.NotificationHelper;
import com.landavo.base.v5.global.Params;
import com.landavo.base.v5.global.PushMessageType;
import com.landavo.base.v5.lib.SharedPreferencesHelper;
import com.landavo.base.v5.service.UpdateStatusWidgetJob;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

/** Service to handle the Firebase messaging. */
@SuppressWarnings("deprecation")
public class CabFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * Possible results of checkAppRunning. Only NOTIFICATION_DISMISS suppresses the chat notification.
	 */
	private final static int NOTIFICATION_DISMISS = 1;
	private final static int NOTIFICATION_BRING_TO_FRONT = 2;
	private final static int NOTIFICATION_GO_TO_CHAT = 3;


	/**
	 * Compared with getShortClassName, which gives the class name relative to the package, hence
	 * the leading dot.
	 */
	private static final String CHAT_ACTIVITY_CLASS_NAME = ".activity.cabchat.ChatActivity";

	/**
	 * Created with the service, so it is bound to the looper of the thread that builds the
	 * service, and handed to every widget update job.
	 */
	private Handler stopHandler = new Handler();

	AppEventLogger eventLogger;

	@Override
	public void onCreate() {
		super.onCreate();

		eventLogger = new AppEventLogger();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		sendNotification(remoteMessage);

		// Runs for every message, even when sendNotification returned early because nobody is
		// logged in.
		UpdateStatusWidgetJob updateStatusWidget = new UpdateStatusWidgetJob(this, eventLogger, stopHandler);
		updateStatusWidget.doService();
	}

	/** Creates and shows a notification containing the received message. */
	private void sendNotification(RemoteMessage notificationMessage) {
	    SharedPreferencesHelper sPref = new SharedPreferencesHelper(this);
		// A blank user name means no signed-in user, so no message type shows a notification.
		if (LibUtilities.stringIsNullOrEmptyOrBlank(sPref.getLoggedInUser().username))
			return;

        Map<String, String> data = notificationMessage.getData();

		String pushMessageType = data.get("pushMessageType");
		String message = data.get("message");
        String sound = data.get("sound");

		String title = data.get("title");
		String bookingId = data.get("bookingId");
		String txnId = data.get("TxnID");

        // Types without a case below fall to default and show nothing.
        PushMessageType pushEnum = PushMessageType.fromString(pushMessageType);
		switch (pushEnum) {
		case PUSH_ON_APPROACH:
        case PUSH_ON_ACCEPTED:
        case PUSH_ON_PICKUP:
        case PUSH_ON_DROP_OFF:
			NotificationHelper.sendPushNotification(getApplicationContext(), bookingId, title, message, sound);
			break;
		case CABCHAT_UNREAD_MESSAGE:
			int apkRunningMode = checkAppRunning(bookingId);
			if(apkRunningMode==NOTIFICATION_DISMISS){
				// do nothing
			}else {
				// Unlike the booking event pushes, the chat notification is sent with an empty
				// booking id.
				NotificationHelper.sendPushNotification(getApplicationContext(), "", title, message, sound);
			}
			break;
		case PAYMENT_REQUIRED:
			if (LibUtilities.stringIsNullOrEmptyOrBlank(txnId))
				return;
			break;
		case PAYMENT_COMPLETED:
			if (LibUtilities.stringIsNullOrEmptyOrBlank(txnId))
				return;
			break;
		default:
			break;
		}
	}



	/** 
	 * Check if app is running or not and if it is in foreground.
	 * */
	private int checkAppRunning(String bookingId){
		// Default result, also kept when any step below throws, so a failure leads to showing the
		// notification.
		int actionMode = NOTIFICATION_GO_TO_CHAT;
		try{

			final ActivityManager activityManager = 
					(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

			CabChatMessageGroup chatMessageGroup = new SharedPreferencesHelper(this).getCabChatContext();

			// From API level 21 getRunningTasks is no longer usable
			if(Build.VERSION.SDK_INT < 21){ 
				Log.v(Params.LOG_TAG, "API level not above Lollipop 21");
				ComponentName componentInfo;
				String packageName;
				// Only the first ten tasks are read, and index 0 is the task in front.
				List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(10); 
				componentInfo = tasksInfo.get(0).topActivity;
				packageName = componentInfo.getPackageName();
				if(Params.PACKAGE_NAME.equals(packageName)){
					if(CHAT_ACTIVITY_CLASS_NAME.equalsIgnoreCase(componentInfo.getShortClassName())){
						// Example: the chat screen is in front, the stored context type is Booking
						// and its id equals the pushed bookingId, so the result is dismiss; a chat
						// open for another booking still notifies.
						if(chatMessageGroup.contextType.equalsIgnoreCase("Booking") &&
                                chatMessageGroup.contextId.equals(bookingId)) {
							actionMode = NOTIFICATION_DISMISS;  //app running, chat active page open, then do nothing
						} else {
							actionMode = NOTIFICATION_GO_TO_CHAT;
						}
						return actionMode;
					}else{
						actionMode = NOTIFICATION_GO_TO_CHAT;
					}
				}else{
					// Another app is in front. If any of our tasks has the chat screen on top, the
					// result is bring-to-front, which still shows the notification.
					for(ActivityManager.RunningTaskInfo info : tasksInfo){
						componentInfo = info.topActivity;
						packageName = componentInfo.getPackageName();
						if (Params.PACKAGE_NAME.equals(packageName)) { 
							String className = componentInfo.getShortClassName();
							if(CHAT_ACTIVITY_CLASS_NAME.equalsIgnoreCase(className)){
								actionMode = NOTIFICATION_BRING_TO_FRONT;
								break;
							}
						}
					}

					return actionMode;
				}
			}
			else  // API level is 21 or above
			{ 
				Log.v(Params.LOG_TAG, "API level above Lollipop 21");
				// From API 21 the running tasks are not read, and the stored chat context alone
				// decides.
				if (chatMessageGroup.contextType.equalsIgnoreCase("Booking") &&
                        chatMessageGroup.contextId.equals(bookingId)) {
					actionMode =  NOTIFICATION_DISMISS ; 
				} else {
					actionMode = NOTIFICATION_GO_TO_CHAT;
				}
                return actionMode;
			}
		}catch(Exception ex){
			actionMode = NOTIFICATION_GO_TO_CHAT;
		}
 
		return actionMode;
	}

}
