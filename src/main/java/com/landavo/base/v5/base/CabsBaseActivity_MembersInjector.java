/*
 * Dagger members injector for CabsBaseActivity. It holds one provider each for the preferences
 * helper, the main API service and the charge API service, and on injectMembers it fetches a value
 * from each and writes it into the matching protected field. The activity calls the component's
 * inject in onCreate, so these fields are set only from that point on. The static setters let any
 * one field be set from an instance already in hand, and create only wraps the constructor.
 */
package com.landavo.base.v5.base;

import com.landavo.base.v5.lib.SharedPreferencesHelper;
import com.landavo.base.v5.rest.CabChargeApiService;
import com.landavo.base.v5.rest.CabsApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CabsBaseActivity_MembersInjector implements MembersInjector<CabsBaseActivity> {
  private final Provider<SharedPreferencesHelper> sharedPreferencesHelperProvider;

  private final Provider<CabsApiService> cabsApiServiceProvider;

  private final Provider<CabChargeApiService> cabChargeApiServiceProvider;

  public CabsBaseActivity_MembersInjector(
      Provider<SharedPreferencesHelper> sharedPreferencesHelperProvider,
      Provider<CabsApiService> cabsApiServiceProvider,
      Provider<CabChargeApiService> cabChargeApiServiceProvider) {
    this.sharedPreferencesHelperProvider = sharedPreferencesHelperProvider;
    this.cabsApiServiceProvider = cabsApiServiceProvider;
    this.cabChargeApiServiceProvider = cabChargeApiServiceProvider;
  }

  public static MembersInjector<CabsBaseActivity> create(
      Provider<SharedPreferencesHelper> sharedPreferencesHelperProvider,
      Provider<CabsApiService> cabsApiServiceProvider,
      Provider<CabChargeApiService> cabChargeApiServiceProvider) {
    return new CabsBaseActivity_MembersInjector(
        sharedPreferencesHelperProvider, cabsApiServiceProvider, cabChargeApiServiceProvider);
  }

  /**
   * Fields are set in declaration order. Whether each get() returns a new or a shared instance
   * depends on the provider's scope, which this class does not decide.
   */
  @Override
  public void injectMembers(CabsBaseActivity instance) {
    injectSharedPreferencesHelper(instance, sharedPreferencesHelperProvider.get());
    injectCabsApiService(instance, cabsApiServiceProvider.get());
    injectCabChargeApiService(instance, cabChargeApiServiceProvider.get());
  }

  public static void injectSharedPreferencesHelper(
      CabsBaseActivity instance, SharedPreferencesHelper sharedPreferencesHelper) {
    // Direct field writes work because the injector sits in the same package as the activity's
    // protected fields.
    instance.sharedPreferencesHelper = sharedPreferencesHelper;
  }

  public static void injectCabsApiService(CabsBaseActivity instance, CabsApiService cabsApiService) {
    instance.cabsApiService = cabsApiService;
  }

  public static void injectCabChargeApiService(
      CabsBaseActivity instance, CabChargeApiService cabChargeApiService) {
    instance.cabChargeApiService = cabChargeApiService;
  }
}
