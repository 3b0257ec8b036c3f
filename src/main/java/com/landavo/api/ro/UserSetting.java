package com.landavo.api.ro;

import com.landavo.api.global.UserSettingType;

import java.util.GregorianCalendar;

/**
 * A user's stored setting, e.g. the payment passcode.
 */
public class UserSetting {
    public int settingId;
    public String value = "";
    public String description = "";
    public UserSettingType type = UserSettingType.UNKNOWN;
    public GregorianCalendar lastUpdated = new GregorianCalendar();
}
