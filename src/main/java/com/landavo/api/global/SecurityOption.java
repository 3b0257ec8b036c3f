package com.landavo.api.global;

/**
 * How a card's payments are approved: AUTO pays without asking, MANUAL waits for the user to
 * confirm each transaction.
 */
public enum SecurityOption
{
	AUTO("Auto"),
	MANUAL("Manual");

	public final String value;

	private SecurityOption(String value)
	{
		this.value = value;
	}

	/**
	 * Matching ignores case; an unmatched or null text gives AUTO, the default of a new card.
	 */
	public static SecurityOption fromDisplay(String display)
	{
		for(SecurityOption e : values())
			if(e.value.equalsIgnoreCase(display))
				return e;

		return AUTO;
	}
}
