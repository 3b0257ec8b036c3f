/*
 * Adapts RestModule.providesOkHttpClient3 to Dagger's provider interface. Each get calls the
 * module, which builds a new client every time, so the single shared client comes only from the
 * component's caching wrapper. Null results fail with a NullPointerException.
 */
package com.landavo.base.v5.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

// Kết quả sinh tự động bởi thư viện dagger
public final class RestModule_ProvidesOkHttpClient3Factory implements Factory<OkHttpClient> {
  private final RestModule module;

  public RestModule_ProvidesOkHttpClient3Factory(RestModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.providesOkHttpClient3(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RestModule_ProvidesOkHttpClient3Factory create(RestModule module) {
    return new RestModule_ProvidesOkHttpClient3Factory(module);
  }

  /** Proxies {@link RestModule#providesOkHttpClient3()}. */
  public static OkHttpClient proxyProvidesOkHttpClient3(RestModule instance) {
    return Preconditions.checkNotNull(
        instance.providesOkHttpClient3(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
