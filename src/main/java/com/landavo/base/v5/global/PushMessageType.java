/*
 * Identifies push message kinds by numeric id and message name, and fromString resolves incoming
 * names.
 */
package com.landavo.base.v5.global;

public enum PushMessageType {
    UNKNOWN(0, "Unknown"),
    PUSH_ON_APPROACH(1, "PushOnApproach"),
    PAYMENT_REQUIRED(2, "PaymentRequired"),
    PAYMENT_COMPLETED(3, "PaymentCompleted"),
    CABCHAT_UNREAD_MESSAGE(4, "CabChatUnreadMessage"),
    PUSH_ON_ACCEPTED(5, "PushOnAccepted"),
    PUSH_ON_PICKUP(6, "PushOnPickup"),
    PUSH_ON_DROP_OFF(7, "PushOnDropOff"),
    DROP_OFF_WITH_PAYMENT(8, "DropOffWithPayment"),
    VOIP_WAKE_UP(9, "VoipWakeup");

    public final int id;
    /**
     * This field is separate from Enum.name(): PUSH_ON_APPROACH.name is "PushOnApproach", while
     * name() returns "PUSH_ON_APPROACH".
     */
    public final String name;

    PushMessageType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Matches ignoring case, so "pushonpickup" gives PUSH_ON_PICKUP; a null or unrecognised name
     * gives UNKNOWN.
     */
    public static PushMessageType fromString(String _messageName) {
        for (PushMessageType item : values()) {
            if (item.name.equalsIgnoreCase(_messageName)) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
