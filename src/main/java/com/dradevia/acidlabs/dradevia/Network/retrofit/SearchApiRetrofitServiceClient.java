/*
 * Retrofit declaration of one POST to the roulette count path that sends a token header and a
 * JsonObject filter body, and returns the raw response.
 */
package com.dradevia.acidlabs.dradevia.Network.retrofit;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface SearchApiRetrofitServiceClient {
    @POST("api/Roulette/count")
    Call<ResponseBody> rouletteFiltreCount(@Header("Authorization") String token,
                                           @Body JsonObject parameters);

}
