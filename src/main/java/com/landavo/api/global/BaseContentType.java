package com.landavo.api.global;

/**
 * Request or response body type of an ApiConnector2 call.
 */
public enum BaseContentType
{
	DEFAULT,
	JSON,
	XML,
	MULTIPART
}
