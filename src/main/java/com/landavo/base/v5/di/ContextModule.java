/*
 * Dagger module that supplies the Context it was constructed with wherever a Context is injected.
 */
package com.landavo.base.v5.di;

import android.content.Context;

import dagger.Provides;

@dagger.Module
public class ContextModule {
    private Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    @Provides
    Context provideContext() {
        return context;
    }
}
