package com.landavo.api.global;

public enum LocationType
{
	PICKUP("PickUp"),
	DROP_OFF("DropOff");

	public final String alias;

	private LocationType(String alias)
	{
		this.alias = alias;
	}

	/**
	 * Matching ignores case; an unmatched or null alias gives DROP_OFF, like any non-pickup stop.
	 */
	public static LocationType fromAlias(String alias)
	{
		for(LocationType e : values())
			if(e.alias.equalsIgnoreCase(alias))
				return e;

		return DROP_OFF;
	}

	public String toString() {
		return alias;
	}
}
