package com.landavo.base.v5.global;

/**
 * How the user signed in; the value is what is stored and, for social sign-ins, sent as the
 * username. A stored value matching no constant, including the empty default, becomes BCC.
 */
public enum SignInMethod {
    BCC("Bcc"),
    GOOGLE("Google"),
    FACEBOOK("Facebook");

    public final String value;

    SignInMethod(String value) {
        this.value = value;
    }

    public static SignInMethod fromValue(String value) {
        for (SignInMethod signInMethod : values()) {
            if (signInMethod.value.equals(value)) {
                return signInMethod;
            }
        }
        return BCC;
    }
}
