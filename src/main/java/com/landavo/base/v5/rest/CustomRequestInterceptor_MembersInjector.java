/*
 * Dagger members injector that sets the context field of a CustomRequestInterceptor.
 */
package com.landavo.base.v5.rest;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the context field in place, so an instance created outside Dagger can be injected after
 * construction.
 */
public final class CustomRequestInterceptor_MembersInjector
    implements MembersInjector<CustomRequestInterceptor> {
  private final Provider<Context> contextProvider;

  public CustomRequestInterceptor_MembersInjector(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<CustomRequestInterceptor> create(Provider<Context> contextProvider) {
    return new CustomRequestInterceptor_MembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(CustomRequestInterceptor instance) {
    // The provider is asked for a Context on each injection, not once when the injector is built.
    injectContext(instance, contextProvider.get());
  }

  /**
   * The field must stay non-private for this assignment to compile.
   */
  public static void injectContext(CustomRequestInterceptor instance, Context context) {
    instance.context = context;
  }
}
