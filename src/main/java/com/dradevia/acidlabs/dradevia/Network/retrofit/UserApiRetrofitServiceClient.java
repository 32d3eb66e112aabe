package com.dradevia.acidlabs.dradevia.Network.retrofit;

import com.dradevia.acidlabs.dradevia.Model.SupportMessage;
import com.dradevia.acidlabs.dradevia.Model.User;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Account endpoints (log in, register, password reset, profile) and the support conversation. A
 * refused request answers with an error status and a JSON body {"message": ...}.
 */
public interface UserApiRetrofitServiceClient {
    @POST(value = "user/login")
    Call<User> login(@Body JsonObject parameters);

    @POST(value = "user/register")
    Call<User> register(@Body JsonObject parameters);

    @POST(value = "user/forget")
    Call<JsonObject> forget(@Body JsonObject parameters);

    @PUT(value = "user/profile")
    Call<User> updateProfile(@Body JsonObject parameters);

    @GET(value = "support/messages")
    Call<List<SupportMessage>> getSupportMessages(@Query("userId") String userId);

    /**
     * Answers with the whole conversation, the new message included.
     */
    @POST(value = "support/messages")
    Call<List<SupportMessage>> sendSupportMessage(@Body JsonObject parameters);
}
