/*
 * Dagger factory for the CabCharge Retrofit instance, built the same way as the base one but
 * through RestModule.provideCabChargeRetrofit. Each get takes a fresh OkHttpClient and Gson from
 * the providers and passes them in. A null result throws with the quoted message. The static proxy
 * accepts the module, client and Gson directly for callers outside the provider graph.
 */
package com.landavo.base.v5.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

// Kết quả sinh tự động bởi thư viện dagger
public final class RestModule_ProvideCabChargeRetrofitFactory implements Factory<Retrofit> {
  private final RestModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public RestModule_ProvideCabChargeRetrofitFactory(
      RestModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Dependencies are resolved on every call rather than cached here, so repeated gets return a
    // shared Retrofit only if the module or an outer scope makes it so.
    return Preconditions.checkNotNull(
        module.provideCabChargeRetrofit(okHttpClientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RestModule_ProvideCabChargeRetrofitFactory create(
      RestModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new RestModule_ProvideCabChargeRetrofitFactory(module, okHttpClientProvider, gsonProvider);
  }

  /** Proxies {@link RestModule#provideCabChargeRetrofit(OkHttpClient, Gson)}. */
  public static Retrofit proxyProvideCabChargeRetrofit(RestModule instance, OkHttpClient okHttpClient, Gson gson) {
    return Preconditions.checkNotNull(
        instance.provideCabChargeRetrofit(okHttpClient, gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
