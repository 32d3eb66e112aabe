/*
 * Retrofit declarations for vouchers, balances and location lookups. None of them sends an
 * Authorization header, so the phone, key, query or body fields carry all the request data.
 */
package com.dradevia.acidlabs.dradevia.Network.retrofit;

import com.google.gson.JsonObject;
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredArea;
import com.dradevia.acidlabs.dradevia.Model.livraison.Voucher;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface SemsemGeneralInfoApiRetrofitServiceClient {
    @GET(value = "voucher/api/check")
    Call<Voucher> checkVoucher(@Query("phone") String phone,
                               @Query("partnerId") String partnerId);
    /**
     * Activation is a PUT that has only query parameters and no body, and it returns the raw
     * response.
     */
    @PUT
            (value = "voucher/api/activate")
    Call<ResponseBody>  activateVoucher(@Query("phone") String phone,
                               @Query("code") String code);
    /**
     * Parsed straight into a Double, so the configured converter must accept a bare number body;
     * getBalanaceTnd works the same way on its own path.
     */
    @GET(value = "payment/api/balance/mcoin")
    Call<Double> getBalanace(@Query("key") String key);

    @GET(value = "payment/api/balance/tnd")
    Call<Double> getBalanaceTnd(@Query("key") String key);
    @POST(value = "location/api/find/city")
    Call<StoredArea> getAddressByLocation(@Body JsonObject parameters);
    @POST(value = "location/api/path")
    Call<ResponseBody>getPath(@Body JsonObject parameters,@Query("orderId") String orderId);
}
