/*
 * Holds user-facing error message texts as public constants, grouped into authentication,
 * malformed-value and empty-field messages. The class has no state and no methods, so code reads
 * the strings directly.
 */
package com.landavo.api.global;

public class LibErrors
{
	// *********************************************************************************************** //
	// ****************************************** MESSAGES ******************************************* //
	// *********************************************************************************************** //

	// ERROR MESSAGE FOR AUTHENTICATION
	public static final String INVALID_USERNAME_PASSWORD = "Invalid username or password";

	// ERROR MESSAGE FOR VALIDATION
	public static final String FIRST_NAME_BLANK = "First name cannot be blank.";
	public static final String SURNAME_BLANK = "Surname cannot be blank.";
	public static final String INVALID_EMAIL_ADDRESS = "Invalid email address";
	/**
	 * LibUtilities.validatePhoneNumber fails any input shorter than eight characters once spaces
	 * are removed.
	 */
	public static final String INVALID_PHONE_NUMBER = "Invalid phone number";
	public static final String INVALID_CARD_NAME = "Invalid card Name";
	public static final String INVALID_CARD_NUMBER = "Invalid card number";
	public static final String INVALID_CARD_EXPIRY = "Invalid Expiry Date";
	public static final String INVALID_CARD_CVV = "Invalid CVV";
	/**
	 * Despite the name, this text states the four-character minimum that
	 * LibUtilities.validatePassword enforces.
	 */
	public static final String PASSWORD_BLANK = "Password must be at least 4 characters long";
	public static final String JSON_NOT_DESERIALIZED = "Cannot deserialise this object.";
	public static final String CONTACT_NAME_BLANK = "Name cannot be blank";
	/**
	 * CONTACT_NAME_BLANK covers an empty name; this one covers a name that begins with a space.
	 */
	public static final String INVALID_CONTACT_NAME = "Name cannot start with space";

	// Fields cannot be empty
	public static final String FIELD_EMPTY_FIRST_NAME_ERROR = "First name is required";
	public static final String FIELD_EMPTY_LAST_NAME_ERROR = "Last name is required";
	public static final String FIELD_EMPTY_PHONE_NUMBER_ERROR = "Mobile number is required";
	public static final String FIELD_EMPTY_EMAIL_ADDRESS_ERROR = "Email address is required";
	public static final String FIELD_EMPTY_PASSWORD_ERROR = "Password is required";
	/**
	 * Has the same text as FIELD_EMPTY_PASSWORD_ERROR, so users see identical wording for both
	 * password fields.
	 */
	public static final String FIELD_EMPTY_NEW_PASSWORD_ERROR = "Password is required";
	public static final String FIELD_EMPTY_CARD_NAME_ERROR = "Card Name is required";
	public static final String FIELD_EMPTY_CARD_NUMBER_ERROR = "Card Number is required";
	public static final String FIELD_EMPTY_CARD_EXPIRY_ERROR = "Expiry Date is required";
	public static final String FIELD_EMPTY_CARD_CVV_ERROR = "CVV is required";

	// Invalid email address
	public static final String FIELD_INVALID_EMAIL_ADDRESS = "Please enter a valid email address";
}
