/*
 * Holds the validation state of an email/password sign-in form: whether signing in is enabled, an
 * error message per field, per-field edited flags and which field is being edited. It has no logic
 * of its own; callers set every value and read it back through the accessors or the public fields.
 */
package com.landavo.base.v5.activity.user.userutil;

public class CreateAccountValidationErrorResult {

    public boolean isSignInEnable() {
        return isSignInEnable;
    }

    public void setSignInEnable(boolean signInEnable) {
        isSignInEnable = signInEnable;
    }

    /**
     * Shared with isSignInEnable and setSignInEnable; writing the field directly has the same
     * effect as calling the setter.
     */
    public boolean isSignInEnable;
    public String emailError;
    public String passwordError;

    /**
     * Values for currentlyEditedField, which starts at NONE until a caller records EMAIL or
     * PASSWORD.
     */
    public static final int NONE = 0;
    public static final int EMAIL = 1;
    public static final int PASSWORD = 2;

    public String getEmailError() {
        return emailError;
    }

    public void setEmailError(String emailError) {
        this.emailError = emailError;
    }

    public String getPasswordError() {
        return passwordError;
    }

    public void setPasswordError(String passwordError) {
        this.passwordError = passwordError;
    }

    private boolean emailHasBeenEdited;
    private boolean passwordHasBeenEdited;

    public boolean isEmailHasBeenEdited() {
        return emailHasBeenEdited;
    }

    public void setEmailHasBeenEdited(boolean emailHasBeenEdited) {
        this.emailHasBeenEdited = emailHasBeenEdited;
    }

    public boolean isPasswordHasBeenEdited() {
        return passwordHasBeenEdited;
    }

    public void setPasswordHasBeenEdited(boolean passwordHasBeenEdited) {
        this.passwordHasBeenEdited = passwordHasBeenEdited;
    }

    private int currentlyEditedField = NONE;

    public int getCurrentlyEditedField() {
        return currentlyEditedField;
    }

    public void setCurrentlyEditedField(int currentlyEditedField) {
        this.currentlyEditedField = currentlyEditedField;
    }
}
