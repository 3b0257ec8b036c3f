/*
 * Implements the component. The builder collects the module instances, initialize wires each
 * binding's factory into a caching provider, and each inject method pulls values from those
 * providers and hands them to the matching members injector. The chain runs from preferences
 * alone, to the OkHttp client and Gson, to two Retrofit instances built from those same two, to
 * one API service per Retrofit. Every binding except the context and the preferences helper is
 * built on first get and then reused for the life of this component, so every injected object
 * shares the same client, Gson and services.
 */
package com.landavo.base.v5.di;

import android.content.SharedPreferences;

import com.landavo.base.v5.activity.core.adapter.BaseRecyclerAdapter;
import com.landavo.base.v5.activity.core.adapter.BaseRecyclerAdapter_MembersInjector;
import com.landavo.base.v5.base.BaseFragment;
import com.landavo.base.v5.base.BaseFragment_MembersInjector;
import com.landavo.base.v5.base.BasePresenterImp;
import com.landavo.base.v5.base.BasePresenterImp_MembersInjector;
import com.landavo.base.v5.base.CabsBaseActivity;
import com.landavo.base.v5.base.CabsBaseActivity_MembersInjector;
import com.landavo.base.v5.lib.SharedPreferencesHelper;
import com.landavo.base.v5.rest.CabChargeApiService;
import com.landavo.base.v5.rest.CabsApiService;
import com.landavo.base.v5.rest.CustomRequestInterceptor;
import com.landavo.base.v5.rest.CustomRequestInterceptor_MembersInjector;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

// Kết quả sinh tự động bởi thư viện dagger
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider below wraps its factory in DoubleCheck, so the first get builds the value and
   * later calls return the cached one.
   */
  private Provider<SharedPreferences> providePreferenceProvider;

  private Provider<OkHttpClient> providesOkHttpClient3Provider;

  private Provider<Gson> providesGsonProvider;

  private Provider<Retrofit> provideBaseRetrofitProvider;

  private Provider<CabsApiService> providesNetworkServiceProvider;

  private Provider<Retrofit> provideCabChargeRetrofitProvider;

  private Provider<CabChargeApiService> providesCabChargeNetworkServiceProvider;

  private ContextModule contextModule;

  /**
   * Private so the only way in is Builder.build, which has already checked or defaulted every
   * module.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a fresh helper on each call, but every helper wraps the one cached SharedPreferences,
   * so helpers differ only as objects.
   */
  private SharedPreferencesHelper getSharedPreferencesHelper() {
    return new SharedPreferencesHelper(providePreferenceProvider.get());
  }

  /**
   * Order matters: the OkHttp client and Gson providers must exist before the Retrofit providers
   * that take them, and each Retrofit must exist before its service, because the factories keep
   * the provider objects they are given.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.providePreferenceProvider =
        DoubleCheck.provider(PrefModule_ProvidePreferenceFactory.create(builder.prefModule));

    this.providesOkHttpClient3Provider =
        DoubleCheck.provider(RestModule_ProvidesOkHttpClient3Factory.create(builder.restModule));

    this.providesGsonProvider =
        DoubleCheck.provider(RestModule_ProvidesGsonFactory.create(builder.restModule));

    // Both Retrofit providers receive the same client and Gson providers, so the two services
    // share one OkHttp client and one Gson.
    this.provideBaseRetrofitProvider =
        DoubleCheck.provider(
            RestModule_ProvideBaseRetrofitFactory.create(
                builder.restModule, providesOkHttpClient3Provider, providesGsonProvider));

    this.providesNetworkServiceProvider =
        DoubleCheck.provider(
            RestModule_ProvidesNetworkServiceFactory.create(
                builder.restModule, provideBaseRetrofitProvider));

    this.provideCabChargeRetrofitProvider =
        DoubleCheck.provider(
            RestModule_ProvideCabChargeRetrofitFactory.create(
                builder.restModule, providesOkHttpClient3Provider, providesGsonProvider));

    this.providesCabChargeNetworkServiceProvider =
        DoubleCheck.provider(
            RestModule_ProvidesCabChargeNetworkServiceFactory.create(
                builder.restModule, provideCabChargeRetrofitProvider));

    // The context module is kept as is rather than wrapped, and is asked for a context only when
    // an interceptor is injected.
    this.contextModule = builder.contextModule;
  }

  @Override
  public void inject(CabsBaseActivity activity) {
    injectCabsBaseActivity(activity);
  }

  @Override
  public void inject(BasePresenterImp presenterImp) {
    injectBasePresenterImp(presenterImp);
  }

  @Override
  public void inject(BaseFragment fragment) {
    injectBaseFragment(fragment);
  }

  @Override
  public void inject(BaseRecyclerAdapter adapter) {
    injectBaseRecyclerAdapter(adapter);
  }

  @Override
  public void inject(CustomRequestInterceptor interceptor) {
    injectCustomRequestInterceptor(interceptor);
  }

  /**
   * Sets the helper and both API services; getting the services here triggers the first build of
   * the whole REST chain if nothing has built it yet.
   */
  private CabsBaseActivity injectCabsBaseActivity(CabsBaseActivity instance) {
    CabsBaseActivity_MembersInjector.injectSharedPreferencesHelper(
        instance, getSharedPreferencesHelper());
    CabsBaseActivity_MembersInjector.injectCabsApiService(
        instance, providesNetworkServiceProvider.get());
    CabsBaseActivity_MembersInjector.injectCabChargeApiService(
        instance, providesCabChargeNetworkServiceProvider.get());
    return instance;
  }

  private BasePresenterImp injectBasePresenterImp(BasePresenterImp instance) {
    BasePresenterImp_MembersInjector.injectCabsApiService(
        instance, providesNetworkServiceProvider.get());
    return instance;
  }

  private BaseFragment injectBaseFragment(BaseFragment instance) {
    BaseFragment_MembersInjector.injectSharedPreferencesHelper(
        instance, getSharedPreferencesHelper());
    return instance;
  }

  private BaseRecyclerAdapter injectBaseRecyclerAdapter(BaseRecyclerAdapter instance) {
    BaseRecyclerAdapter_MembersInjector.injectSharedPreferencesHelper(
        instance, getSharedPreferencesHelper());
    return instance;
  }

  /**
   * The context is fetched from the module on every injection, with no caching in this class.
   */
  private CustomRequestInterceptor injectCustomRequestInterceptor(CustomRequestInterceptor instance) {
    CustomRequestInterceptor_MembersInjector.injectContext(
        instance, ContextModule_ProvideContextFactory.proxyProvideContext(contextModule));
    return instance;
  }

  public static final class Builder {
    private RestModule restModule;

    private PrefModule prefModule;

    private ContextModule contextModule;

    private Builder() {}

    /**
     * prefModule and contextModule are required and fail with IllegalStateException naming the
     * module's class, while restModule alone falls back to a new default instance. prefModule is
     * checked first, so with both missing the message names PrefModule.
     */
    public AppComponent build() {
      if (prefModule == null) {
        throw new IllegalStateException(PrefModule.class.getCanonicalName() + " must be set");
      }
      if (restModule == null) {
        this.restModule = new RestModule();
      }
      if (contextModule == null) {
        throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Setters reject null at once through checkNotNull, so an unset module can only come from
     * never calling the setter.
     */
    public Builder restModule(RestModule restModule) {
      this.restModule = Preconditions.checkNotNull(restModule);
      return this;
    }

    public Builder prefModule(PrefModule prefModule) {
      this.prefModule = Preconditions.checkNotNull(prefModule);
      return this;
    }

    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }
  }
}
