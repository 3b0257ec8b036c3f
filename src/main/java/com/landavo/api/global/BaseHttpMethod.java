package com.landavo.api.global;

/**
 * HTTP method of an ApiConnector2 call; the name is the method sent.
 */
public enum BaseHttpMethod
{
	GET,
	POST,
	PUT,
	DELETE
}
