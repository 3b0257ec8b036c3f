/*
 * Supplies the app's private SharedPreferences file, opened from the context given at
 * construction; the component caches the result as a singleton.
 */
package com.landavo.base.v5.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class PrefModule {
    private Context context;

    public PrefModule(Context context) {
        this.context = context;
    }

    @Singleton
    @Provides
    SharedPreferences providePreference() {
        return context.getSharedPreferences("sp13cabs", Context.MODE_PRIVATE);
    }
}
