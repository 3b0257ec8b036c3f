package com.landavo.api.global;

/**
 * Sender kind of a chat message; the name is also the first path segment of the chat calls.
 */
public enum CabChatMessageUserType
{
	USER("User"),
	DRIVER("Driver");

	public final String name;

	private CabChatMessageUserType(String name)
	{
		this.name = name;
	}

	/**
	 * Matching ignores case; an unmatched or null name gives USER.
	 */
	public static CabChatMessageUserType fromName(String name)
	{
		for(CabChatMessageUserType e : values())
			if(e.name.equalsIgnoreCase(name))
				return e;

		return USER;
	}
}
