/*
 * Dagger factory for the base Retrofit instance. Each get pulls an OkHttpClient and a Gson from
 * their providers and passes both to RestModule.provideBaseRetrofit. A null result throws with the
 * quoted message. create bundles the three dependencies for wiring the graph, and the static proxy
 * calls the module with values the caller already holds.
 */
package com.landavo.base.v5.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

// Kết quả sinh tự động bởi thư viện dagger
public final class RestModule_ProvideBaseRetrofitFactory implements Factory<Retrofit> {
  private final RestModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public RestModule_ProvideBaseRetrofitFactory(
      RestModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are asked again on every get, so sharing of the client and Gson depends on
    // their scopes, and the module method decides whether a new Retrofit is built each time.
    return Preconditions.checkNotNull(
        module.provideBaseRetrofit(okHttpClientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RestModule_ProvideBaseRetrofitFactory create(
      RestModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new RestModule_ProvideBaseRetrofitFactory(module, okHttpClientProvider, gsonProvider);
  }

  /** Proxies {@link RestModule#provideBaseRetrofit(OkHttpClient, Gson)}. */
  public static Retrofit proxyProvideBaseRetrofit(RestModule instance, OkHttpClient okHttpClient, Gson gson) {
    return Preconditions.checkNotNull(
        instance.provideBaseRetrofit(okHttpClient, gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
