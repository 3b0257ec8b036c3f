package com.landavo.base.v5.wear.listener;

import android.util.Log;

import com.landavo.base.v5.wear.comms.PhoneCommsManager;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.List;

/**
 * The service to control all input coming from wear devices. It is responsible to
 * process data comming in differend forms(messages, data items). Also forwards
 * the signal to the correct reciver.
 *
 */
public class MessageListenerService extends WearableListenerService {

    private final static String TAG = "HMLS";

    private PhoneCommsManager phoneCommsManager;

    private List<DataItemListener> dataItemListeners;
    private List<MessageListener> messageListeners;

    /**
     * Called when new message is recieved on connected wear device.
     * Gets message and forws call to processMessageChain method so
     * the message is processed by the correct receiver
     *
     * @param messageEvent with parameter passed by wear device
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The path carries both the command and its parameters, e.g. "/createBooking..." or
        // "/cancelBooking...".
        String message = messageEvent.getPath();
        Log.d(TAG, "Message from wear: " + message);
        processMessageChain(message);
    }

    /**
     * Called when data from wear device received. Getd DataItem with paramaters
     * from the wear device and forwards call to processDataItemChain method so the
     * item is processesd by the correct reciever.
     *
     * @param dataEvent with item information.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvent) {
        // Only the first event in the buffer is handled; any further events in the same delivery
        // are ignored.
        DataEvent event = dataEvent.get(0);
        Log.d(TAG, "Data changed from wear: " + event.getDataItem().getUri());

        DataItem dataItem = event.getDataItem();
        DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();

        String path = dataItem.getUri().getPath();

        processDataItemChain(path, dataMap);
    }

    /**
     * Called when the service is created. Creates a new PhoneCommsManager object and
     * connects it to the Wear Device for communication
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "Created");

        // The service's manager is shared by the listeners that take one; the create and cancel
        // listeners use their own context-based clients.
        phoneCommsManager = new PhoneCommsManager(getApplicationContext());
        if (!phoneCommsManager.isConnected() || !phoneCommsManager.isConnecting()) {
            phoneCommsManager.connectClient();
        }

        // Listeners must be registered here, before any message can be dispatched to them.
        registerDataListeners();
        registerMessageListeners();
    }

    /**
     * Called when the service is destroyed. Disconnects the PhoneComsManager from
     * the Wear devices.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "Destroyed");

        // Disconnects while connecting too, so a pending connection does not outlive the service.
        if (phoneCommsManager.isConnected() || phoneCommsManager.isConnecting())
            phoneCommsManager.disconnectClient();
    }

    /**
     * iterates across data listeners(which has to be implemented)
     * and if path of listener is matched, passes dataMap to this listener
     *
     * @param path of data item
     * @param dataMap which will be passed to the right listener
     */
    private void processDataItemChain(String path, DataMap dataMap) {
        // First match wins; later listeners never see a path already claimed.
        for (DataItemListener listener : dataItemListeners) {
            if (listener.match(path)) {
                listener.process(dataMap);
                break;
            }
        }
    }

    /**
     * iterates across message listeners
     * and if path of listener is matched, passes the message to this listener
     *
     * @param resyncAction message passed from wear
     */
    private void processMessageChain(String resyncAction) {
        // First match wins, so order in registerMessageListeners decides which listener gets a
        // path both would match.
        for (MessageListener listener : messageListeners) {
            if (listener.match(resyncAction)) {
                listener.process(resyncAction);
                break;
            }
        }
    }

    /**
     * Add data listeners to a container. Number will depende on requirements and
     * implementations of how wear data will be processed
     */
    private void registerDataListeners() {
        // No data listeners are added, so incoming data items reach no listener.
        dataItemListeners = new ArrayList<>();

        Log.d(TAG, "registered " + dataItemListeners.size() + " listeners");
    }

    /**
     * Add message listeners to a container. Number will depende on requirements and
     * implementations of how wear messages will be processed
     */
    private void registerMessageListeners() {
        messageListeners = new ArrayList<>();

        // Registration order is the matching order used by processMessageChain.
        messageListeners.add(new ActiveBookingListListener(phoneCommsManager));
        messageListeners.add(new CreateQuickBookingListener(getApplicationContext()));
        messageListeners.add(new CancelBookingListener(getApplicationContext()));
        messageListeners.add(new BookingStatusListener(phoneCommsManager));

        Log.d(TAG, "registered " + messageListeners.size() + " listeners");
    }
}
