/*
 * Holds the provider name, provider key and expiry for a social sign-in; the no-argument
 * constructor sets empty strings and zero expiry, and getError returns the trimmed error text.
 */
package com.landavo.api.ro;

import java.io.Serializable;

public class BccSocialLogin implements Serializable {
  private StringBuilder errors = new StringBuilder();
  public String loginProvider;
  public String providerKey;
  public int expiresIn;

  public String getError() {
    return errors.toString().trim();
  }

  public BccSocialLogin(String loginProvider, String providerKey, int expiresIn) {
    this.loginProvider = loginProvider;
    this.providerKey = providerKey;
    this.expiresIn = expiresIn;
  }

  public BccSocialLogin() {
    this("","",0);
  }
}
