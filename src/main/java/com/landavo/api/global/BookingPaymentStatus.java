package com.landavo.api.global;

public enum BookingPaymentStatus
{
	NOT_PAYABLE("NotPayable"),
	APPROVED("Approved");

	public final String value;

	private BookingPaymentStatus(String value)
	{
		this.value = value;
	}

	/**
	 * Matching ignores case; an unmatched or null text gives NOT_PAYABLE.
	 */
	public static BookingPaymentStatus fromValue(String value)
	{
		for(BookingPaymentStatus e : values())
			if(e.value.equalsIgnoreCase(value))
				return e;

		return NOT_PAYABLE;
	}
}
