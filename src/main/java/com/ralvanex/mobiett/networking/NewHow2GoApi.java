/*
 * Declares two Retrofit 1 GET endpoints, a route query and a place search, each returning an
 * RxJava Observable.
 */
package com.ralvanex.mobiett.networking;

import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoRouteListData;
import com.ralvanex.mobiett.models.newmodels.How2Go.How2GoSearchData;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface NewHow2GoApi {

    /**
     * All six values are query parameters; isarrival is sent as true or false, and any null value
     * is omitted.
     */
    @GET("/router")
    public Observable<How2GoRouteListData> getHow2GoRouteListData(@Query("from") String fromAddresLatitudeAndLongitude, @Query("to") String toAddresLatitudeAndLongitude, @Query("time") String time, @Query("date") String date, @Query("isarrival") Boolean arrivalOrDeparture, @Query("optimizefor") String optimizeFor);

    @GET("/search/")
    public Observable<How2GoSearchData> getHow2GoSearchData(@Query("query") String query);
}
