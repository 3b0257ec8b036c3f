/*
 * Holds a user's account and contact details and validates them, with username checked as an email
 * address. isValid clears errors, then adds one line for each failed check on phone, email, name
 * and password, so several problems are reported together. getError returns them trimmed. The
 * default constructor sets empty strings and both flags to false.
 */
package com.landavo.api.ro;

import com.landavo.api.global.LibUtilities;

public class BccUser {
  private StringBuilder errors = new StringBuilder();
  public long userId =0;
  public String username;
  public String password;
  public String contactName;
  public String contactPhone;
  public String contactEmail;
  public boolean isActive;
  public boolean isVerified;

  public BccUser(String username, String password, String contactName, String contactPhone, String contactEmail, boolean isActive, boolean isVerified) {
    this.username = username;
    this.password = password;
    this.contactName = contactName;
    this.contactPhone = contactPhone;
    this.contactEmail = contactEmail;
    this.isActive = isActive;
    this.isVerified = isVerified;
  }

  public BccUser() {
    this("",
        "",
        "",
        "",
        "",
        false,
        false);
  }

  public boolean isValid() {
    errors.setLength(0);

    if (!LibUtilities.validatePhoneNumber(contactPhone))
      errors.append("Invalid phone number\n");

    if (!LibUtilities.validateEmailAddress(username))
      errors.append("Invalid email address\n");

    if (!LibUtilities.validateNotBlank(contactName))
      errors.append("Name cannot be blank\n");

    if (!LibUtilities.validatePassword(password))
      errors.append("Password must be at least 4 characters long\n");

    // The user is valid only when no check added a message. For example, a bad phone alone gives
    // false, and getError then returns "Invalid phone number".
    return (errors.length() == 0);
  }

  public String getError() {
    return errors.toString().trim();
  }
}
