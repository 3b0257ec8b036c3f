/*
 * Plain holder that sign-in validation fills and the form reads. It stores one error string per
 * field, whether each field has been touched, which field is being edited as a small integer code,
 * and whether the sign-in button may be enabled. It has no logic of its own, so any rule about
 * when errors appear lives in the code that sets these values.
 */
package com.landavo.base.v5.activity.user.userutil;

/**
 * Holds the per-field error text and edit state for the sign-in form, plus whether sign-in may be
 * enabled.
 */
public class SignInValidationErrorResult {

    /**
     * Public with no setter, so callers assign isSignInEnable directly; the getter shares the
     * field's name.
     */
    public boolean isSignInEnable;
    public String emailError;
    public String passwordError;

    public boolean isSignInEnable() {
        return isSignInEnable;
    }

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

    /**
     * Both edited flags start false; this class only stores them and never resets them.
     */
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

    /**
     * 0 = none, 1 = email, 2 = password.
     */
    private int currentlyEditedField;

    public int getCurrentlyEditedField() {
        return currentlyEditedField;
    }

    public void setCurrentlyEditedField(int currentlyEditedField) {
        this.currentlyEditedField = currentlyEditedField;
    }
}
