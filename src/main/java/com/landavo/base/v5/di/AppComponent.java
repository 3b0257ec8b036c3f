/*
 * Declares the singleton-scoped injection graph built from the REST, preferences and context
 * modules, with one inject method per base type that fills that object's injected fields from the
 * graph.
 */
package com.landavo.base.v5.di;

import com.landavo.base.v5.activity.core.adapter.BaseRecyclerAdapter;
import com.landavo.base.v5.base.BaseFragment;
import com.landavo.base.v5.base.BasePresenterImp;
import com.landavo.base.v5.base.CabsBaseActivity;
import com.landavo.base.v5.rest.CustomRequestInterceptor;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {RestModule.class,
        PrefModule.class, ContextModule.class})
public interface AppComponent {

    void inject(CabsBaseActivity activity);

    void inject(BasePresenterImp presenterImp);

    void inject(BaseFragment fragment);

    void inject(BaseRecyclerAdapter adapter);

    void inject(CustomRequestInterceptor interceptor);
}
