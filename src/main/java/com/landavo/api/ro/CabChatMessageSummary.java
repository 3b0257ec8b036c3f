/*
 * One chat message in a group, with sender, content type, text or file, duration and delivery
 * status. Equality goes by messageId while ordering goes by timestamp, so sorting arranges
 * messages by time.
 */
package com.landavo.api.ro;

import com.landavo.api.global.CabChatMessageContentSource;
import com.landavo.api.global.CabChatMessageStatus;
import com.landavo.api.global.CabChatMessageUserType;
import com.landavo.api.global.LibUtilities;

import java.util.GregorianCalendar;

public class CabChatMessageSummary implements Comparable<CabChatMessageSummary> {
    public long messageId = 0;
    public long tmpMessageId = 0;
    public long groupId = 0;
    public long senderUserId = 0;
    public CabChatMessageUserType senderUserType = CabChatMessageUserType.USER;
    public CabChatMessageContentSource contentSource = CabChatMessageContentSource.TEXT;
    public String messageText = "";
    public int duration = 0;
    public int sequence = 0;

    public String fileName;

    public CabChatMessageStatus status = CabChatMessageStatus.CREATED;

    public GregorianCalendar timestamp = LibUtilities.getLocalDate();

    /**
     * Hours are dropped by the modulo: a duration of 3725 seconds leaves 125 seconds past the
     * hour, shown as "02:05".
     */
    public String getDurationString() {

        int minutes = (duration % 3600) / 60;
        int seconds = duration % 60;

        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Only messageId is compared, so two messages with the same id but different text are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CabChatMessageSummary))
           return false;
        if (obj==this)
           return true;

        CabChatMessageSummary that = (CabChatMessageSummary) obj;
        return messageId == that.messageId;
    }

    /**
     * A null argument, or one without a timestamp, sorts before this one, since 1 is returned.
     */
    @Override
    public int compareTo(CabChatMessageSummary that) {
        if (that != null && that.timestamp != null) {
            return this.timestamp.compareTo( that.timestamp );
        }
        return 1;
    }

}
