/*
 * Dagger factory that asks RestModule for its Gson on each get and throws with the quoted message
 * if the module returns null. The static proxy does the same for a caller that already holds a
 * module instance.
 */
package com.landavo.base.v5.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

// Kết quả sinh tự động bởi thư viện dagger
public final class RestModule_ProvidesGsonFactory implements Factory<Gson> {
  private final RestModule module;

  public RestModule_ProvidesGsonFactory(RestModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        module.providesGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RestModule_ProvidesGsonFactory create(RestModule module) {
    return new RestModule_ProvidesGsonFactory(module);
  }

  /** Proxies {@link RestModule#providesGson()}. */
  public static Gson proxyProvidesGson(RestModule instance) {
    return Preconditions.checkNotNull(
        instance.providesGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
