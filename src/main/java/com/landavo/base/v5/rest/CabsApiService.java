/*
 * Declares booking API endpoints as Retrofit methods, each returning an RxJava Observable that
 * makes its request when subscribed. Paths are relative, so they resolve against the base URL of
 * the Retrofit instance that creates the interface.
 */
package com.landavo.base.v5.rest;

import com.landavo.api.newmodels.base.V2ResponseModel;
import com.landavo.api.newmodels.booking.DriverDetail;
import com.landavo.api.newmodels.booking.fare.FareResponse;
import com.landavo.api.newmodels.booking.fare.TaxiFareRequest;
import com.landavo.api.newmodels.getaddress.Airport;
import com.landavo.api.newmodels.getaddress.BccAddress;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit calls on the booking API host; paths are the same resources the Bcc clients call.
 */
public interface CabsApiService {

    /**
     * The 2/ endpoints answer with the V2ResponseModel wrapper around the payload; the others
     * return the payload or list directly.
     */
    @GET("2/Geocoding/reverseGeocode")
    Observable<V2ResponseModel<BccAddress>> reverseGeoCoding(@Query("latitude") double latitude,
                                                             @Query("longitude") double longitude);

    @POST("2/Fare/estimate")
    Observable<V2ResponseModel<FareResponse>> getFareEstimation(@Body TaxiFareRequest taxiFareRequest);

    @GET("Booking/{bookingId}/driver/details")
    Observable<DriverDetail> getDriverDetail(@Path("bookingId") long bookingId);

    /**
     * The trailing slash is part of the path, and both values go in the query string.
     */
    @GET("2/airports/")
    Observable<V2ResponseModel<List<Airport>>> getAirportAddress(@Query("state") String state,
                                                                 @Query("addressDbId") int addressDbId);

    @GET("GoogleService/searchAddressByGoogle")
    Observable<V2ResponseModel<BccAddress>> searchAddressByGoogle(@Query("placeId") String placeId,
                                                                  @Query("isFirstPickup") boolean isFirstPickup);

    /** The server wraps these in {"PreviousLocations": [...]}; BccAddressListSerializer unwraps it. */
    @GET("Location/UserLocations")
    Observable<List<BccAddress>> getPreviousAddresses();

    @GET("Location/addressPoints")
    Observable<List<BccAddress>> getAddressPoints();

    /**
     * The address goes out as the JSON request body, and the reply is read as a bare
     * V2ResponseModel with no payload type.
     */
    @POST("Location/addressPoint")
    Observable<V2ResponseModel> postAddressPoints(@Body BccAddress bccAddress);
}
