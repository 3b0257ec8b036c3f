package com.landavo.api.global;

/**
 * Local delivery state of a chat message.
 */
public enum CabChatMessageStatus
{
	CREATED,
	SENT,
	NOT_SENT,
	RETRIEVED,
	NOT_RETRIEVED
}
