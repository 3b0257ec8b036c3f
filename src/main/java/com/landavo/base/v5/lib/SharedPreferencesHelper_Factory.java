/*
 * Dagger factory that builds SharedPreferencesHelper through its injected constructor, with the
 * SharedPreferences taken from a provider.
 */
package com.landavo.base.v5.lib;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedPreferencesHelper_Factory implements Factory<SharedPreferencesHelper> {

    private final Provider<SharedPreferences> mSharedPreferencesProvider;

    public SharedPreferencesHelper_Factory(Provider<SharedPreferences> sharedPreferencesProvider) {
        this.mSharedPreferencesProvider = sharedPreferencesProvider;
    }

    @Override
    public SharedPreferencesHelper get() {
        // The provider is asked on each call and no instance is kept here, so each get() returns a
        // new helper.
        SharedPreferencesHelper instance = new SharedPreferencesHelper(mSharedPreferencesProvider.get());
        return instance;
    }

    public static SharedPreferencesHelper_Factory create(Provider<SharedPreferences> sharedPreferencesProvider) {
        return new SharedPreferencesHelper_Factory(sharedPreferencesProvider);
    }
}
