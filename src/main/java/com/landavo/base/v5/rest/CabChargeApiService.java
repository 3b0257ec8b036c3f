package com.landavo.base.v5.rest;

import com.landavo.api.newmodels.booking.polyline.SnailTrainModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit calls on the gateway host.
 */
public interface CabChargeApiService {

    /** origin and destination are "lat,lng". */
    @GET("v3/route/polyline")
    Observable<SnailTrainModel> getPolylinePoints(@Query("origin") String origin,
                                                  @Query("destination") String destination);
}
