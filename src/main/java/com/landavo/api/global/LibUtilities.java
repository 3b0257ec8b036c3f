/*
 * Provides stateless static helpers. They build a calendar in a fixed-offset zone with
 * daylight-saving rules, and format and parse web service date strings. They validate user input
 * such as blanks, email, phone, referral code and password, and turn cent amounts into dollar
 * text. They also check a location's conditions against a chosen car type and passenger count.
 */
package com.landavo.api.global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibUtilities
{
	public static TimeZone getLocalTimeZone()
	{
		// The first platform zone ID with a raw offset of -10 hours (-36,000,000 ms) only names
		// the zone; the offset and rules below are set here.
		String[] timeZoneNames = TimeZone.getAvailableIDs(-10 * 3600 * 1000);
		// Null means the platform lists no zone at that offset, and getLocalDate then uses the
		// default zone.
		if (timeZoneNames.length == 0)
			return null;

		SimpleTimeZone tz = new SimpleTimeZone(-10 * 3600 * 1000, timeZoneNames[0]);
		// daylight saving from the first Sunday of April to the last Sunday of October, at 2am
		tz.setStartRule(Calendar.APRIL, 1, Calendar.SUNDAY, 2 * 3600 * 1000);
		tz.setEndRule(Calendar.OCTOBER, -1, Calendar.SUNDAY, 2 * 3600 * 1000);


		return tz;
	}

	public static GregorianCalendar getLocalDate()
	{
		TimeZone tz = getLocalTimeZone();
		if(tz != null)
			return new GregorianCalendar(tz);
		else
			return new GregorianCalendar();
	}

	public static String toDisplayDateString(GregorianCalendar date)
	{
		// No zero padding, 24-hour clock: day 5, month index 2, hour 9, minute 7 prints as
		// "5/3/<year> 9:7". MONTH is zero-based, hence the +1.
		return "" + date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.YEAR) + " " + date.get(Calendar.HOUR_OF_DAY) + ":" + date.get(Calendar.MINUTE);
	}

	public static String toLogDateString(GregorianCalendar date)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(LibParams.DATETIME_WEBSERVICE_FORMAT_FULL);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(date.getTime());
	}

	public static String dateFormat(GregorianCalendar date, String format)
	{
		// SimpleDateFormat formats in the default time zone, not the zone of the given calendar.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date.getTime());
	}

	public static GregorianCalendar dateFromDBDateTime(String dateTimeString)
	{
		// Starts at the current time; this is returned unchanged when the string does not split
		// into exactly two parts on "T".
		GregorianCalendar date = new GregorianCalendar();
		String[] dateTimeArray = dateTimeString.split("T");

		if (dateTimeArray.length == 2)
		{
			String[] dateArray = dateTimeArray[0].split("-");
			String[] timeArray = dateTimeArray[1].split(":");

			int year = Integer.parseInt(dateArray[0]);
			int month =  Integer.parseInt(dateArray[1]) - 1;
			int day = Integer.parseInt(dateArray[2]);

			int hour = Integer.parseInt(timeArray[0]);
			int minute = Integer.parseInt(timeArray[1]);
			int second = 0;
			try {
				// Parsing as float and then truncating drops the fraction, so "45.123" gives 45. A
				// missing or unparsable seconds part is swallowed and leaves 0.
				second = (int)Float.parseFloat(timeArray[2]);
				} catch(Exception e) {}

			date.set(year, month, day, hour, minute, second);
		}

		return date;
	}

	public static GregorianCalendar utcDateFromDBDateTime(String dateTimeString)
	{
		GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

		try
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(LibParams.DATETIME_WEBSERVICE_FORMAT_FULL);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			// The text must match the full pattern with milliseconds and a literal Z. On
			// ParseException the current time in GMT is returned.
			Date d = dateFormat.parse(dateTimeString);

			date.setTime(d);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return date;
	}

	public static boolean validateNotBlank(String x)
	{
		// Throws on null, unlike stringIsNullOrEmptyOrBlank.
		if (x.trim().length() == 0)
			return false;
		return true;
	}

	/**
	 * Check if string is null or empty or blank
	 * @param str - the string to check if null
	 * @return true if null or empty or blank, otherwise false
	 */
	public static boolean stringIsNullOrEmptyOrBlank(String str)
	{
		return (str == null || str.trim().equals(""));
	}

	public static String formatPostalCode(String postalCode)
	{
		// Unless the text contains "AS REQUESTED", the last four characters are dropped, so the
		// input must be at least four characters long.
		if (!postalCode.contains("AS REQUESTED"))
			return postalCode.substring(0, postalCode.length() - 4);
		else
			return postalCode;
	}


	public static boolean validateEmailAddress(String emailAddress)
	{
		Pattern pattern;
		Matcher matcher;
		// Matched case-insensitively; the part after the final dot must be two to four letters, so
		// a longer ending fails.
		final String EMAIL_PATTERN = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$";

        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(emailAddress);

        return matcher.matches();
	}

	public static boolean isValidDigitOnly(String number)
	{
		// Because of the * quantifier, an empty string also counts as digits only.
		Pattern pattern = Pattern.compile("^[0-9]*$");
		Matcher matcher = pattern.matcher(number);

		return matcher.matches();
	}

	public static boolean validatePhoneNumber(String x)
	{
		if (x == null)
			return false;

		x = x.trim();
		// Only spaces are removed and any character counts toward the length, so "1234 5678"
		// passes with 8.
		x = x.replace(" ", "");

		return x.length() >= 8;
	}

	public static boolean validateReferralCode(String referralCode)
	{
		if (referralCode.length() < 3)
			return false;

		Pattern pattern;
		Matcher matcher;
		final String REFERRAL_CODE_PATTERN = "^[a-zA-Z0-9]*$";

		pattern = Pattern.compile(REFERRAL_CODE_PATTERN);
		matcher = pattern.matcher(referralCode);

		return matcher.matches();
	}

	public static boolean validatePassword(String pass)
	{
		if (stringIsNullOrEmptyOrBlank(pass))
			return false;

		// Uses the same four-character minimum as LibErrors.PASSWORD_BLANK, and spaces inside the
		// password count toward it.
		return pass.length() >= 4;
	}

	/**
	 * The webservice sends all the values in cents.
	 * This function will convert the cents into a string to display on the interface.
	 *
	 * @param cents - must already be in cents.
	 */
	public static String centToString(int cents)
	{
		if (cents <= 0)
			return "$0.00";
		else
		{
			// For example, 1234 cents becomes 12.34 and prints as "$12.34".
			float dollars = (float)cents/100.0f;
			return String.format("$%.2f", dollars);
		}
	}

	public static boolean validateLocationCondition(ArrayList<Condition> condition, CarType ct, int selectedPassengerId)
	{
		switch(ct)
		{
			case MAXI:
				// Only 5 to 11 passengers are handled; any other count leaves the switch and
				// returns false below.
				switch (selectedPassengerId)
				{
					case 5: return condition.contains(Condition.FIVE_SEATER);
					case 6: return condition.contains(Condition.SIX_SEATER);
					case 7: return condition.contains(Condition.SEVEN_SEATER);
					case 8: return condition.contains(Condition.EIGHT_SEATER);
					case 9: return condition.contains(Condition.NINE_SEATER);
					case 10: return condition.contains(Condition.TEN_SEATER);
					case 11: return condition.contains(Condition.ELEVEN_SEATER);
				}
				break;

			case ONE_WHEELCHAIR:
				return condition.contains(Condition.ONE_WHEELCHAIR);

			case TWO_WHEELCHAIRS:
				return condition.contains(Condition.TWO_WHEELCHAIRS);

			case SCOOTER:
				return condition.contains(Condition.SCOOTER);

			case WAGON:
				return condition.contains(Condition.WAGON);

			case SILVER_SERVICE:
				return condition.contains(Condition.SILVER_SERVICE);

			// ANY, SEDAN, TAXI, PRIVATE_HIRE and LIMO need no condition and always pass.
			default: return true;

		}
		return false;
	}
}
