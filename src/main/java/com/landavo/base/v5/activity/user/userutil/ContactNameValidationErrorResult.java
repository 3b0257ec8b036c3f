/*
 * Holds the validation state of a first-name/last-name form: whether the next step is enabled, one
 * error message per field, whether each field has been edited, and which field is currently being
 * edited. It only stores values through public fields and matching accessors, so whatever fills it
 * decides every value.
 */
package com.landavo.base.v5.activity.user.userutil;

public class ContactNameValidationErrorResult {

    public boolean isNextEnable() {
        return isNextEnable;
    }

    public void setNextEnable(boolean nextEnable) {
        isNextEnable = nextEnable;
    }

    /**
     * Public, but also read and written by isNextEnable and setNextEnable, so both routes share
     * one value.
     */
    public boolean isNextEnable;
    public String firstNameError;
    public String lastnameError;

    /**
     * Codes for currentlyEditedField; a new instance starts at NONE, meaning no field is recorded
     * as being edited.
     */
    public static final int NONE = 0;
    public static final int FIRST_NAME = 1;
    public static final int LAST_NAME = 2;

    public String getFirstNameError() {
        return firstNameError;
    }

    public void setFirstNameError(String firstNameError) {
        this.firstNameError = firstNameError;
    }

    public String getLastnameError() {
        return lastnameError;
    }

    public void setLastnameError(String lastnameError) {
        this.lastnameError = lastnameError;
    }


    private boolean firstNameHasBeenEdited;
    private boolean lastNameHasBeenEdited;

    public boolean isFirstNameHasBeenEdited() {
        return firstNameHasBeenEdited;
    }

    public void setFirstNameHasBeenEdited(boolean firstNameHasBeenEdited) {
        this.firstNameHasBeenEdited = firstNameHasBeenEdited;
    }

    public boolean isLastNameHasBeenEdited() {
        return lastNameHasBeenEdited;
    }

    public void setLastNameHasBeenEdited(boolean lastNameHasBeenEdited) {
        this.lastNameHasBeenEdited = lastNameHasBeenEdited;
    }

    private int currentlyEditedField = NONE;

    public int getCurrentlyEditedField() {
        return currentlyEditedField;
    }

    public void setCurrentlyEditedField(int currentlyEditedField) {
        this.currentlyEditedField = currentlyEditedField;
    }
}
