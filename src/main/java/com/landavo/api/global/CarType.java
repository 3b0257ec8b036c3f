package com.landavo.api.global;

/**
 * Definition of the vehicle types that can be handled by the BCC API.
 */
public enum CarType {

	// general booking options first
	ANY("Next Available"),
	SEDAN("Sedan"),
	WAGON("Wagon"),
	MAXI("MAXI TAXI"),

	// wheelchair options
	ONE_WHEELCHAIR("Wheelchair"),
	/**
	 * ONE_WHEELCHAIR and TWO_WHEELCHAIRS share a display string, so fromDisplay("Wheelchair")
	 * always returns ONE_WHEELCHAIR, the first declared.
	 */
	TWO_WHEELCHAIRS("Wheelchair"),
	SCOOTER("Scooter"),

	// special options
	SILVER_SERVICE("Silver Service"),

	TAXI("Taxi"),
	PRIVATE_HIRE("Private Hire"),

	LIMO("13LIMO"),
	;

	public final String display;
	private CarType(String d) { display = d; }
	/**
	 * Matching ignores case, and an unmatched or null display name falls back to ANY rather than
	 * failing.
	 */
	public static CarType fromDisplay(String d) {
		for(CarType e : values()) if(e.display.equalsIgnoreCase(d)) return e;
		return ANY;
	}
	/**
	 * The returned names are display strings in declaration order, not enum constant names.
	 */
	public static String[] names() {
		CarType[] states = values();
		String[] names = new String[states.length];

		for (int i = 0; i < states.length; i++) {
			names[i] = states[i].toString();
		}

		return names;
	}
	@Override
	public String toString() {
		return display;
	}
}
