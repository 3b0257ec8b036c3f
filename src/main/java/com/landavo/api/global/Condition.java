/*
 * Pairs each numeric condition id with a display name. fromId scans values() in declaration order
 * and returns UNKNOWN for any id that matches no constant.
 */
package com.landavo.api.global;

/**
 * This corresponds to condition in BookingLocation in the BCC API.
 */
public enum Condition {
	UNKNOWN(0, "Unknown"),
	SILVER_SERVICE(3, "Silver Service"),
	WAGON(11,"Wagon"),
	SEDAN(12,"Sedan"),
	M50(13,"M50"),
	ONE_WHEELCHAIR(14,"One Wheelchair"),
	TWO_WHEELCHAIRS(15,"Two Wheelchair"),
	SCOOTER(23,"Scooter"),
	/**
	 * Seat-count ids are not contiguous: one to four passengers use 101–104, five uses 26, and six
	 * to eleven use 16–21. Never compute an id from a passenger count.
	 */
	ONE_SEATER(101, "One Passenger"),
	TWO_SEATER(102, "Two Passengers"),
	THREE_SEATER(103, "Three Passengers"),
	FOUR_SEATER(104, "Four Passengers"),
	FIVE_SEATER(26, "Five Passengers"),
	SIX_SEATER(16, "Six Passengers"),
	SEVEN_SEATER(17, "Seven Passengers"),
	EIGHT_SEATER(18, "Eight Passengers"),
	NINE_SEATER(19, "Nine Passengers"),
	TEN_SEATER(20, "Ten Passengers"),
	ELEVEN_SEATER(21, "Eleven Passengers"),
	LIMO(31,"13LIMO"),
	PRIVATE_HIRE(36,"Private Hire"),
	NON_PRIVATE_HIRE(37,"Non Private Hire");

	public final int id;
	public final String name;

	private Condition(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
	public static Condition fromId(int id) {
		for(Condition e : values()) if(e.id == id) return e;
		return UNKNOWN;
	}
	/**
	 * Returns the display name; name() still returns the constant identifier, such as ONE_SEATER.
	 */
	public String toString() {
		return name;
	}
}
