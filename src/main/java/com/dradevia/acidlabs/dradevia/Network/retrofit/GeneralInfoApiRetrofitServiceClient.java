/*
 * Retrofit declarations for home data: a parameterless GET of pick-up days returned as a raw body,
 * and the banners for a region parsed into a HomeBanner list.
 */
package com.dradevia.acidlabs.dradevia.Network.retrofit;

import com.dradevia.acidlabs.dradevia.Model.home.HomeBanner;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GeneralInfoApiRetrofitServiceClient {
    @GET(value = "home/pickup/days")
    Call<ResponseBody> getPickUpProduction();
    @GET(value = "home/banners/new")
    Call<List<HomeBanner>> getHomeBanners(@Query("regionId") String regionId);
}
