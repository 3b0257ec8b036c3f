package com.landavo.api.global;

public enum CabChatMessageContentSource
{
	TEXT("Text"),
	AUDIO("Audio");

	public final String name;

	private CabChatMessageContentSource(String name)
	{
		this.name = name;
	}

	/**
	 * Matching ignores case; an unmatched or null name gives TEXT.
	 */
	public static CabChatMessageContentSource fromName(String name)
	{
		for(CabChatMessageContentSource e : values())
			if(e.name.equalsIgnoreCase(name))
				return e;

		return TEXT;
	}
}
