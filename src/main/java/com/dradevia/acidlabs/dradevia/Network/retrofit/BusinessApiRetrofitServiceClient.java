/*
 * Retrofit declarations for business data: profiles, delivery contracts, promo codes, offers,
 * menus, products and paged business searches. Each method only describes one HTTP request, and
 * Retrofit generates the implementation. Call results run when executed or enqueued. Observable
 * results need an RxJava call adapter registered on the Retrofit instance. Int query parameters
 * cannot be omitted and always appear in the URL. Paging uses the exact names Offset and Limit.
 */
package com.dradevia.acidlabs.dradevia.Network.retrofit;

import com.google.gson.JsonObject;
import com.dradevia.acidlabs.dradevia.Model.livraison.Business;
import com.dradevia.acidlabs.dradevia.Model.livraison.Menu;
import com.dradevia.acidlabs.dradevia.Model.livraison.Offer;
import com.dradevia.acidlabs.dradevia.Model.livraison.Product;
import com.dradevia.acidlabs.dradevia.Model.livraison.PromoCode;
import com.welnovio.solution.features.livraison.entities.DeliveryContract;
import com.welnovio.solution.model.entites.networking.ListResponse;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BusinessApiRetrofitServiceClient {
    /**
     * The token goes into the Authorization header. The profile id is sent as _id, unlike the
     * contract lookup below, which uses id.
     */
    @GET(value = "business/profile")
    Call<Business> getBusiness(@Header("Authorization") String token,
                               @Query("_id") String id);

    @GET(value = "business/delivery/contract")
    Call<DeliveryContract> getDeliveryContract(@Header("Authorization") String token,
                                               @Query("id") String id);


    /**
     * Code, dradeviaId and phone go in the query, and a null value is left out of the URL.
     */
    @POST("promotion/activate/code/souce")
    Call<ResponseBody> activatePromoCode(@Query("code") String code,
                                         @Query("dradeviaId") String dradeviaId,
                                         @Query("phone") String phone);
    /**
     * Takes the same three query parameters as activatePromoCode, but it is a GET and parses the
     * response into a PromoCode instead of returning a raw body.
     */
    @GET(value = "promotion/code/source")
    Call<PromoCode> getPromoCodeByCode(@Query("code") String code,
                                          @Query("dradeviaId") String dradeviaId,
                                          @Query("phone") String phone);

    /**
     * Takes no arguments, so this POST carries no token, region or body; the region-filtered
     * variant is getAvailbleDeliveryOfferRegion.
     */
    @POST("promotion/offer/available")
    Call<ListResponse<Offer>> getAvailbleDeliveryOffer();

    @GET(value = "promotion/offer/id")
    Call<Offer> getAvailbleDeliveryOfferById(@Header("Authorization") String token,
                                             @Query("id") String id);

    @POST("promotion/offer/available/region")
    Call<ListResponse<Offer>> getAvailbleDeliveryOfferRegion(@Query("regionId") String regionId);

    /**
     * day and preMongifiedId are ints, so they are sent even when zero, while time and the partner
     * and offer strings drop out when null.
     */
    @GET(value = "delivery/menu/api/menu/available/old/price")
    Call<Menu> getDeliveryMenuOldPrice(@Query("day") int day,
                                       @Query("time") String time,
                                       @Query("partnerId") String partnerId,
                                       @Query("partnerName") String partnerName,
                                       @Query("offerId") String offerId,
                                       @Query("preMongifiedId") int preMongifiedId);
    /**
     * Same parameters as getDeliveryMenuOldPrice, plus an int orderType, on the pickup path.
     */
    @GET(value = "delivery/menu/api/menu/available/old/price/pickup")
    Call<Menu> getDeliveryMenuOldPricePickUp(@Query("day") int day,
                                             @Query("time") String time,
                                             @Query("partnerId") String partnerId,
                                             @Query("partnerName") String partnerName,
                                             @Query("offerId") String offerId,
                                             @Query("preMongifiedId") int preMongifiedId,
                                             @Query("orderType") int orderType);

    @GET(value = "delivery/menu/api/product/id")
    Call<Product> getPorductById(@Query("productId") String productId);

    /**
     * POSTs a filter JsonObject as the body, with Offset and Limit in the query. As an Observable,
     * it sends nothing until it is subscribed.
     */
    @POST(value = "delivery/search/all/filter")
    Observable<ListResponse<Business>> getFilterOrderTypeObservable(@Body JsonObject parameters,
                                                                    @Query("Offset") int offset,
                                                                    @Query("Limit") int limit);
    /**
     * Same parameters as getBusinessByRegion, on the free-delivery search path.
     */
    @GET(value = "delivery/search/free")
    Call<ListResponse<Business>> getFreeDeliveryBusinesses(@Header("Authorization") String token,
                                                           @Query("regionId") String regionId,
                                                           @Query("regionName") String regionName,
                                                           @Query("Offset") int offset,
                                                           @Query("Limit") int limit);
    @GET(value = "delivery/search/region")
    Call<ListResponse<Business>> getBusinessByRegion(@Header("Authorization") String token,
                                                     @Query("regionId") String regionId,
                                                     @Query("regionName") String regionName,
                                                     @Query("Offset") int offset,
                                                     @Query("Limit") int limit);

    /**
     * Returns a raw ResponseBody rather than a parsed type, so the caller must read the answer and
     * close the body.
     */
    @GET(value = "delivery/menu/api/menu/available/check")
    Call<ResponseBody> getIsPartnerOpen(@Query("day") int day,
                                        @Query("time") String time,
                                        @Query("partnerId") String partnerId,
                                        @Query("preMongifiedId") int preMongifiedId);

    /**
     * free is a boxed Boolean, so null leaves the filter out of the URL, while true or false is
     * sent as that text.
     */
    @GET(value = "delivery/search/specialities")
    Observable<ListResponse<Business>> getSpecialityResult(@Header("Authorization") String token,
                                                           @Query("specialityId") String specialityId,
                                                           @Query("regionId") String regionId,
                                                           @Query("regionName") String regionName,
                                                           @Query("free") Boolean free,
                                                           @Query("Offset") int offset,
                                                           @Query("Limit") int limit);

    /**
     * Sends no token header, and the answer comes back as an unparsed body.
     */
    @GET("delivery/search/ismarket")
    Call<ResponseBody> isMarket(@Query("id") String id);

}
