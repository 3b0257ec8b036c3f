package com.landavo.api.global;

import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public enum CardType {

	/**
	 * "Unknown" Card Type, and "More digits required" are for internal use.
	 */

	CABCHARGE("Cabcharge"),
	AMEX("AmericanExpress"),
	VISA("Visa"),
	MASTERCARD("Mastercard"),
	MOTORPASS("Motorpass"),
	MOTORCHARGE("Motorcharge"),
	UNION_PAY("CUP"),

	DINERS_CLUB("Diners"),
	JCB("JCB"),

	UNKNOWN("Unknown"),
	// the input matches more than one card type, so more digits are needed to decide.
	INSUFFICIENT_DIGITS("More digits required");

	private final String display;

	/**
	 * Two int String pair (lower first) ===> to CardType (ONLY FOR CARDS WITH KNOWN RANGE)
	 */
	private static HashMap<Pair<String, String>, CardType> intervalLookup = new HashMap<Pair<String, String>, CardType>();

	/**
	 * Set by the static block to the longest prefix length in the rules, 5 for the Cabcharge
	 * prefix, and used as a fallback card number length.
	 */
	private static int minDigits = 1;

	// rules for interval lookup
	static {
		intervalLookup.put(getNewPair("30830", null), CABCHARGE);

		intervalLookup.put(getNewPair("300", "305"), DINERS_CLUB);
		intervalLookup.put(getNewPair("309", null), DINERS_CLUB);
		intervalLookup.put(getNewPair("36", null), DINERS_CLUB);
		intervalLookup.put(getNewPair("38", "39"), DINERS_CLUB);

		intervalLookup.put(getNewPair("34", null), AMEX);
		intervalLookup.put(getNewPair("37", null), AMEX);

		intervalLookup.put(getNewPair("3528", "3589"), JCB);

		intervalLookup.put(getNewPair("4", null), VISA);

		intervalLookup.put(getNewPair("51", "55"), MASTERCARD);

		intervalLookup.put(getNewPair("62", null), UNION_PAY);

		// minDigits is the longest prefix used by any of the rules
		for(Map.Entry<Pair<String, String>, CardType> e : getIntervalLookup().entrySet()) {
			minDigits = Math.max(minDigits, e.getKey().first.length());
			if(e.getKey().second != null) minDigits = Math.max(minDigits, e.getKey().second.length());
		}
	}
	/**
	 * The match is against the API display string, ignoring case, and unmatched input gives
	 * UNKNOWN.
	 */
	public static CardType fromValue(String d) {
		for(CardType e : values()) if(e.display.equalsIgnoreCase(d)) return e;
		return UNKNOWN;
	}

	/**
	 * As long as the input number is definitely OUTSIDE the interval, return false. return true only as good as possible
	 */
	private static boolean isNumberInInterval(String inputNum, String lower, String upper) {
		int numLower = Integer.parseInt(inputNum.substring(0, Math.min(inputNum.length(), lower.length())));
		int iLower = Integer.parseInt(lower.substring(0, Math.min(inputNum.length(), lower.length())));
		int numUpper = Integer.parseInt(inputNum.substring(0, Math.min(inputNum.length(), upper.length())));
		int iUpper = Integer.parseInt(upper.substring(0, Math.min(inputNum.length(), upper.length())));

		return	numLower >= iLower &&
				numUpper <= iUpper;
	}
	/**
	 * Get the card type of a given Card Number
	 */
	public static CardType fromCardNumber(String cardNum) {
		// Null or empty input gives UNKNOWN before any parsing.
		if(TextUtils.isEmpty(cardNum)) return CardType.UNKNOWN;

		// set only contains distinct CardTypes.
		HashSet<CardType> set = new HashSet<CardType>();
		for(Map.Entry<Pair<String, String>, CardType> entry : getIntervalLookup().entrySet()) {
			// check if the input card number is in any of these intervals
			if(isNumberInInterval(cardNum, entry.getKey().first, entry.getKey().second)) {
				set.add(entry.getValue());
			}
		}

		// Several candidate types mean the prefix is still ambiguous. For example "3" gives
		// INSUFFICIENT_DIGITS, while "34" gives only AMEX.
		if(set.size() > 1) return INSUFFICIENT_DIGITS;
		return set.size() == 1 ? set.iterator().next() : UNKNOWN;
	}

	/**
	 * Get card number length (safe, includes Cabcharge specific check).
	 */
	public int numberLength() {
		switch(this) {
			case CABCHARGE: return 17;
			case AMEX: return 15;
			case VISA:
			case MASTERCARD:
			case MOTORPASS:
			case MOTORCHARGE: return 16;
			case UNION_PAY:
			case DINERS_CLUB: return 19;
			case JCB: return 16;
			// UNKNOWN and INSUFFICIENT_DIGITS fall through to minDigits.
			default: return minDigits;
		}
	}

	public int cvvLength() {
		switch(this) {
		case CABCHARGE: return 0;
		case AMEX: return 4;
		case VISA:
		case MASTERCARD:
		case MOTORPASS:
		case MOTORCHARGE:
		case UNION_PAY:
		case DINERS_CLUB:
		case JCB: return 3;
		// -1 marks types with no known CVV length. Cabcharge returns 0 because it takes no CVV.
		default: return -1;
		}
	}

	private CardType(String d) { display = d; }

	@Override
	public String toString() {
		return display;
	}

	private static HashMap<Pair<String, String>, CardType> getIntervalLookup() {
		return intervalLookup;
	}
	private static Pair<String, String> getNewPair(String f, String s) {
		return new Pair<String, String>(f, s == null ? f : s);
	}
}
