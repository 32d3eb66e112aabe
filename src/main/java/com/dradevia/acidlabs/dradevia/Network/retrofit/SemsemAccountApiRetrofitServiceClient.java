/*
 * Retrofit declaration of a single GET that checks promotions for a phone number and parses the
 * reply into an OrganizationPromotion.
 */
package com.dradevia.acidlabs.dradevia.Network.retrofit;

import com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotion;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SemsemAccountApiRetrofitServiceClient {
    @GET(value = "organization/api/promotions/subscribers/check")
    Call<OrganizationPromotion> checkPromotion(@Query("phone") String phone);
}
