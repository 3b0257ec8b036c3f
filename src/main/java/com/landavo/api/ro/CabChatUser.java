/*
 * Chat participant identified by user type and id together.
 */
package com.landavo.api.ro;

import com.landavo.api.global.CabChatMessageUserType;

public class CabChatUser {
    public CabChatMessageUserType cabChatUserType = CabChatMessageUserType.USER;
    public long cabChatUserId = 0;
    public String name = "";

    /**
     * Name is ignored: the same type and id are equal even with different names, while the same id
     * under another type is not.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CabChatUser))
            return false;
        if (obj==this)
            return true;

        CabChatUser that = (CabChatUser) obj;
        return (cabChatUserType == that.cabChatUserType && cabChatUserId == that.cabChatUserId);
    }
}
