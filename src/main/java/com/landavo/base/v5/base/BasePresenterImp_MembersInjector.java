/*
 * Dagger members injector that sets the API service field of a BasePresenterImp from a provider. A
 * value is fetched from the provider on every injectMembers call, while the static setter lets a
 * component assign an instance it already holds.
 */
package com.landavo.base.v5.base;

import com.landavo.base.v5.rest.CabsApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasePresenterImp_MembersInjector implements MembersInjector<BasePresenterImp> {
  private final Provider<CabsApiService> cabsApiServiceProvider;

  public BasePresenterImp_MembersInjector(Provider<CabsApiService> cabsApiServiceProvider) {
    this.cabsApiServiceProvider = cabsApiServiceProvider;
  }

  public static MembersInjector<BasePresenterImp> create(
      Provider<CabsApiService> cabsApiServiceProvider) {
    return new BasePresenterImp_MembersInjector(cabsApiServiceProvider);
  }

  @Override
  public void injectMembers(BasePresenterImp instance) {
    injectCabsApiService(instance, cabsApiServiceProvider.get());
  }

  public static void injectCabsApiService(BasePresenterImp instance,
      CabsApiService cabsApiService) {
    // Writes the protected field directly, which works because this class shares the presenter's
    // package.
    instance.cabsApiService = cabsApiService;
  }
}
