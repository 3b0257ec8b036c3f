/*
 * Driver record with dispatch ids, number, PIN, names, contact details and a comment, checked by
 * isValid, whose messages are read back with getError.
 */
package com.landavo.api.ro;

import com.landavo.api.global.LibUtilities;

public class Driver {

    private StringBuilder errors = new StringBuilder();

    public int driverId = 0;
    public int dispatchDriverId = 0;

    public int dispatchSystemId;
    public String driverNumber;
    public String pin;
    public String driverName;
    public String surname;
    public String firstName;
    public String phone;
    public String email;
    public String comment;


    /**
     * driverId and dispatchDriverId are not parameters and stay 0, and comment always starts
     * empty; note that firstName comes before driverName in the parameter list.
     */
    public Driver (int dispatchSystemId, String driverNumber, String pin, String surname, String firstName, String driverName,  String phone, String email) {

        this.dispatchSystemId = dispatchSystemId;
        this.driverNumber = driverNumber;
        this.pin = pin;
        this.driverName = driverName;
        this.surname = surname;
        this.firstName = firstName;
        this.phone = phone;
        this.email = email;
        comment = "";

    }

    public Driver() {
        this(0, "", "", "", "", "","", "");
    }


    /**
     * All three checks run and each failure adds a newline-ended line, so a blank surname and a
     * bad phone produce two lines; getError trims the final newline.
     */
    public boolean isValid() {
        boolean result = true;
        errors.setLength(0);

        if (!LibUtilities.validateNotBlank(surname)) {
            errors.append("Surname cannot be blank.\n");
            result = false;
        }

        if (!LibUtilities.validateNotBlank(firstName)) {
            errors.append("First name cannot be blank.\n");
            result = false;
        }

        if (!LibUtilities.validatePhoneNumber(phone)) {
            errors.append("Invalid phone number\n");
            result = false;
        }

        return result;

    }

    public String getError() {
        return errors.toString().trim();
    }

}
