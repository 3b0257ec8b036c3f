package com.landavo.api.global;

/**
 * Sent by name as the "flightType" parameter of the driver flight list.
 */
public enum FlightType
{
	ARRIVAL,
	DEPARTURE
}
