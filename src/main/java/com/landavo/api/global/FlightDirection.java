package com.landavo.api.global;

/**
 * Sent by name as the "flightDirection" parameter of the driver flight list.
 */
public enum FlightDirection
{
	NATIONAL,
	INTERNATIONAL
}
