/*
 * Sets the SharedPreferencesHelper field on a BaseRecyclerAdapter from a provider, for the
 * dependency graph to apply after the adapter is constructed.
 */
package com.landavo.base.v5.activity.core.adapter;

import com.landavo.base.v5.lib.SharedPreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseRecyclerAdapter_MembersInjector
    implements MembersInjector<BaseRecyclerAdapter> {
  private final Provider<SharedPreferencesHelper> sharedPreferencesHelperProvider;

  public BaseRecyclerAdapter_MembersInjector(
      Provider<SharedPreferencesHelper> sharedPreferencesHelperProvider) {
    this.sharedPreferencesHelperProvider = sharedPreferencesHelperProvider;
  }

  public static MembersInjector<BaseRecyclerAdapter> create(
      Provider<SharedPreferencesHelper> sharedPreferencesHelperProvider) {
    return new BaseRecyclerAdapter_MembersInjector(sharedPreferencesHelperProvider);
  }

  @Override
  public void injectMembers(BaseRecyclerAdapter instance) {
    // Asks the provider for a value on every call, so each adapter gets whatever the provider
    // returns at that moment.
    injectSharedPreferencesHelper(instance, sharedPreferencesHelperProvider.get());
  }

  public static void injectSharedPreferencesHelper(
      BaseRecyclerAdapter instance, SharedPreferencesHelper sharedPreferencesHelper) {
    // Writes the field directly, so it must stay visible to this package.
    instance.sharedPreferencesHelper = sharedPreferencesHelper;
  }
}
