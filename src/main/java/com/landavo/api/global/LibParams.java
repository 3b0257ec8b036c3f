package com.landavo.api.global;

public class LibParams
{

	public static final String LIB_VERSION = "2.1.4";
	public static final String API_VERSION = "1";



	/**
	 * This is the format for getting dates from the Webservice.
	 */
	public static final String DATETIME_WEBSERVICE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String DATETIME_WEBSERVICE_FORMAT_FULL = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";


	/**
	 * This is the output format that we use to display the dates on the ui.
	 */
	public static final String DATETIME_DISPLAY_FORMAT = "dd MMM hh:mm aa";
	public static final String DAY_OF_WEEK_AND_DATE_TIME_DISPLAY_FORMAT = "EEE dd MMM hh:mma";
	public static final String DATETIME_DISPLAY_FORMAT_SHORT = "dd/MM h:mma";
	public static final String DATETIME_DISPLAY_FORMAT_FULL = "dd/MM/yyyy h:mma";
	public static final String DATE_FORMAT = "MM/dd/yyyy";
	public static final String TIME_FORMAT = "h:mm a";



	/**
	 * This is the type of booking the user wants to make.
	 */
	public enum BookingPreference
	{
		Map,
		Address,
		Favourite,
		PreviousLocation,
		FareEstimator,
		History,
		Watch,
	}

}
