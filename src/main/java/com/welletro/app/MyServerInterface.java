/*
 * Declares the server endpoints that Retrofit turns into calls; App creates the implementation.
 * The POST methods send their arguments as form fields and return Observable<Void>, so callers
 * only learn whether a call succeeded or failed. getWelleTro sends query parameters and returns a
 * parsed WelleTro. Because App installs the io scheduler, each call subscribes off the calling
 * thread.
 */
package com.welletro.app;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface MyServerInterface {
    @FormUrlEncoded
    @POST("createUser")
    Observable<Void> createUser(@Field("username") String username, @Field("gid") String tokenID, @Field("fcm_token") String fcmToken);

    @FormUrlEncoded
    @POST("updateGeoLocation")
    Observable<Void> updateGeoLocation(@Field("geo_lat") double lat, @Field("geo_lon") double lon, @Field("fcm_token") String tokenID);

    @FormUrlEncoded
    @POST("reportWelleTro")
    Observable<Void> reportWelleTro(@Field("geo_lat") double lat, @Field("geo_lon") double lon, @Field("type") int type, @Field("desc") String desc, @Field("google_id") String tokenID);

    @FormUrlEncoded
    @POST("updateFirebaseToken")
    Observable<Void> updateFirebaseToken(@Field("fcm_token") String newToken, @Field("old_token") String oldToken, @Field("geo_lat") double lat, @Field("geo_lon") double lon);

    @GET("getWelleTro?")
    Observable<WelleTro> getWelleTro(@Query("r") int r, @Query("geo_lat") double lat, @Query("geo_lon") double lon);
}
