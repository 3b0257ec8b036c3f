package com.landavo.api.ro;

import java.util.ArrayList;

/**
 * A chat between members about one context, e.g. a booking.
 */
public class CabChatMessageGroup {
    public long groupId = 0;
    public String name = "";
    public String contextType = "";
    public String contextId = "";
    public int lastSequence = 0;
    public ArrayList<CabChatMessageSummary> messageSummaries = new ArrayList<>();
    public ArrayList<CabChatUser> members = new ArrayList<>();
}
