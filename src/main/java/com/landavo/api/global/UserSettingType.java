package com.landavo.api.global;

public enum UserSettingType
{
	PAYMENT_PASSCODE("PaymentPasscode"),
	UNKNOWN("Unknown");

	public final String value;

	private UserSettingType(String value)
	{
		this.value = value;
	}

	/**
	 * Matching ignores case; an unmatched or null text gives UNKNOWN.
	 */
	public static UserSettingType fromString(String value)
	{
		for(UserSettingType e : values())
			if(e.value.equalsIgnoreCase(value))
				return e;

		return UNKNOWN;
	}

	public String toString() {
		return value;
	}
}
