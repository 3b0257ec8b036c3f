/*
 * Adapts PrefModule.providePreference to Dagger's provider interface, calling the module on every
 * get with no caching of its own; the component adds caching by wrapping it. Both get and the
 * static proxy turn a null result into a NullPointerException carrying the given message.
 */
package com.landavo.base.v5.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

// Kết quả sinh tự động bởi thư viện dagger
public final class PrefModule_ProvidePreferenceFactory
    implements Factory<SharedPreferences> {
  private final PrefModule module;

  public PrefModule_ProvidePreferenceFactory(PrefModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return Preconditions.checkNotNull(
        module.providePreference(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PrefModule_ProvidePreferenceFactory create(PrefModule module) {
    return new PrefModule_ProvidePreferenceFactory(module);
  }

  /** Proxies {@link PrefModule#providePreference()}. */
  public static SharedPreferences proxyProvidePreference(PrefModule instance) {
    return Preconditions.checkNotNull(
        instance.providePreference(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
