/*
 * Adapts RestModule.providesNetworkService to Dagger's provider interface. Each get pulls a
 * Retrofit from the held provider, passes it to the module and rejects a null service with a
 * NullPointerException. Nothing is cached here; the component's wrapper makes the service a single
 * instance, and the static proxy offers the same call for a Retrofit passed in directly.
 */
package com.landavo.base.v5.di;

import com.landavo.base.v5.rest.CabsApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

// Kết quả sinh tự động bởi thư viện dagger
public final class RestModule_ProvidesNetworkServiceFactory
    implements Factory<CabsApiService> {
  private final RestModule module;

  private final Provider<Retrofit> retrofitProvider;

  public RestModule_ProvidesNetworkServiceFactory(
      RestModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CabsApiService get() {
    // retrofitProvider.get runs before the module call, so the first get here may also build the
    // client, Gson and Retrofit.
    return Preconditions.checkNotNull(
        module.providesNetworkService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RestModule_ProvidesNetworkServiceFactory create(
      RestModule module, Provider<Retrofit> retrofitProvider) {
    return new RestModule_ProvidesNetworkServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link RestModule#providesNetworkService(Retrofit)}. */
  public static CabsApiService proxyProvidesNetworkService(
      RestModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.providesNetworkService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
