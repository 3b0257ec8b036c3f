/*
 * Builds the networking stack: one OkHttp client with a request interceptor and 60-second read,
 * write and connect timeouts, one Gson with custom adapters for place and address types, and two
 * Retrofit instances that share both but target different base URLs. Each Retrofit then yields its
 * own API service interface. The @Named qualifiers tie each Retrofit to its client and Gson and
 * each service to its Retrofit, since two Retrofit bindings of one type would otherwise clash.
 */
package com.landavo.base.v5.di;

import com.landavo.api.client.BccApiClient;
import com.landavo.api.newmodels.base.BasePlaceItem;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.newmodels.getaddress.Suburb;
import com.landavo.base.v5.rest.BccAddressListSerializer;
import com.landavo.base.v5.rest.BccAddressSerializer;
import com.landavo.base.v5.rest.CabChargeApiService;
import com.landavo.base.v5.rest.CabsApiService;
import com.landavo.base.v5.rest.CustomRequestInterceptor;
import com.landavo.base.v5.rest.IdConflictSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import dagger.Provides;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class RestModule {
    @Singleton
    @Provides
    @Named("baseOkhttp3")
    public OkHttpClient providesOkHttpClient3() {
        // The interceptor is constructed directly here, not taken from the graph, and runs on
        // every request made through either Retrofit.
        return new OkHttpClient.Builder()
                .addInterceptor(new CustomRequestInterceptor())
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    @Singleton
    @Provides
    @Named("gson")
    public Gson providesGson() {
        // The list adapter is keyed on the full generic type List<BccAddress>, so it applies only
        // where that exact type is requested, while the single-item adapter handles BccAddress
        // values elsewhere.
        return new GsonBuilder()
                .registerTypeAdapter(BasePlaceItem.class,
                        new IdConflictSerializer<>(BasePlaceItem.class))
                .registerTypeAdapter(Suburb.class,
                        new IdConflictSerializer<>(Suburb.class))
                .registerTypeAdapter(BccAddress.class,
                        new BccAddressSerializer())
                .registerTypeAdapter(new TypeToken<List<BccAddress>>() {
                        }.getType(),
                        new BccAddressListSerializer()
                ).create();
    }

    @Singleton
    @Provides
    @Named("baseRetrofit")
    public Retrofit provideBaseRetrofit(@Named("baseOkhttp3") OkHttpClient okHttpClient,
                                 @Named("gson") Gson gson) {
        // Responses are converted with the shared Gson and can be returned as RxJava 2 types
        // through the call adapter.
        return new Retrofit.Builder()
                .baseUrl(BccApiClient.BccApiServerOption.PRODUCTION.url)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @Singleton
    @Provides
    @Named("cabChargeRetrofit")
    public Retrofit provideCabChargeRetrofit(@Named("baseOkhttp3") OkHttpClient okHttpClient,
                                      @Named("gson") Gson gson) {
        return new Retrofit.Builder()
                .baseUrl(BccApiClient.BccApiServerOption.CAB_CHARGE_PRODUCTION.url)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }


    /**
     * Retrofit.create builds a proxy for the interface; being singleton, it is made once per
     * component.
     */
    @Singleton
    @Provides
    public CabsApiService providesNetworkService(@Named("baseRetrofit") Retrofit retrofit) {
        return retrofit.create(CabsApiService.class);
    }

    @Singleton
    @Provides
    public CabChargeApiService providesCabChargeNetworkService(@Named("cabChargeRetrofit") Retrofit retrofit) {
        return retrofit.create(CabChargeApiService.class);
    }
}
