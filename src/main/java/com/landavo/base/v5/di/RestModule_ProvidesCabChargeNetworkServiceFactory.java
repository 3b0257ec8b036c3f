/*
 * Adapts RestModule.providesCabChargeNetworkService to Dagger's provider interface. Each get pulls
 * a Retrofit from the held provider and passes it to the module, rejecting a null service with a
 * NullPointerException. The factory caches nothing itself; the component wraps it so the service
 * is built once, and the Retrofit provider it receives is itself cached.
 */
package com.landavo.base.v5.di;

import com.landavo.base.v5.rest.CabChargeApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

// Kết quả sinh tự động bởi thư viện dagger
public final class RestModule_ProvidesCabChargeNetworkServiceFactory
    implements Factory<CabChargeApiService> {
  private final RestModule module;

  private final Provider<Retrofit> retrofitProvider;

  public RestModule_ProvidesCabChargeNetworkServiceFactory(
      RestModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CabChargeApiService get() {
    return Preconditions.checkNotNull(
        module.providesCabChargeNetworkService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RestModule_ProvidesCabChargeNetworkServiceFactory create(
      RestModule module, Provider<Retrofit> retrofitProvider) {
    return new RestModule_ProvidesCabChargeNetworkServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link RestModule#providesCabChargeNetworkService(Retrofit)}. */
  public static CabChargeApiService proxyProvidesCabChargeNetworkService(
      RestModule instance, Retrofit retrofit) {
    // The static proxy does the same call and null check with a Retrofit supplied directly instead
    // of from a provider.
    return Preconditions.checkNotNull(
        instance.providesCabChargeNetworkService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
