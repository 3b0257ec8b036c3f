/*
 * Maps alias strings to a time mode; fromAlias matches ignoring case and returns NONE for null or
 * any unmatched alias.
 */
package com.landavo.api.global;

public enum TimeMode
{
	SPECIFIC_TIME("SpecificTime"),
	NEXT_AVAILABLE("NextAvailable"),
	NONE("None"),
	;

	public final String alias;

	private TimeMode(String alias)
	{
		this.alias = alias;
	}

	public static TimeMode fromAlias(String alias)
	{
		for(TimeMode e : values())
			if(e.alias.equalsIgnoreCase(alias))
				return e;

		return NONE;
	}

	public String toString() {
		return alias;
	}
}
