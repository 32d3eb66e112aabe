/*
 * Retrofit declaration of one PUT to user/settings/delivery that sends the Authorization token
 * header and an id query parameter, and returns the raw body.
 */
package com.dradevia.acidlabs.dradevia.Network.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface AccountApiRetrofitServiceClient {
    @PUT(value = "user/settings/delivery")
    Call<ResponseBody> commandeAdded(@Header("Authorization") String token,
                                     @Query("id") String id);
}
