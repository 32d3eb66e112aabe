/*
 * Retrofit declarations for orders: listing a user's orders and recent businesses, fetching one
 * order, placing delivery or pick-up orders, rating the driver, marking a pick-up, and cancelling.
 * The creation calls send a JsonObject body and return a parsed Commande. The state changes are
 * PUTs with query parameters that return raw bodies.
 */
package com.dradevia.acidlabs.dradevia.Network.retrofit;

import com.google.gson.JsonObject;
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande;
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredBusiness;
import com.welnovio.solution.model.entites.networking.ListResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface SemsemOrderApiRetrofitServiceClient {
    /**
     * source is an int, so it is always present in the URL, while a null id is dropped.
     */
    @GET(value = "order/search/api")
    Call<ListResponse<Commande>> getUserCommandes(@Query("id") String id,
                                                  @Query("source") int source);
    @GET(value = "order/search/api/last/orders")
    Call<ListResponse<StoredBusiness>> getLastBusinessOrders(@Query("id") String id);


    @GET(value = "order/general/api/id")
    Call<Commande> getOrderById(@Query("id") String id);

    /**
     * The order id is sent as "id". Both pick-up endpoints take the same three parameters
     * and differ only by path.
     */
    @PUT(value = "order/general/api/pickedupfromclient")
    Call<ResponseBody> recupererCommande(@Query("userId") String userId,
                                           @Query("id") String orderId,
                                           @Query("source") int source);
    @PUT(value = "order/general/api/pickedupfromclient/type")
    Call<ResponseBody> recupererCommandeAvecType(@Query("userId") String userId,
                                                 @Query("id") String orderId,
                                                 @Query("source") int source);

    /**
     * Delivery and pick-up orders go to separate POST paths but share the JsonObject body and the
     * Commande result, so choosing the method picks the order kind.
     */
    @POST(value = "order/general/api")
    Call<Commande> commander(@Body JsonObject parameters);

    @POST(value = "order/driver/api/rate/user")
    Call<ResponseBody> feedbackLivreur(@Body JsonObject parameters);

    /**
     * A null reason is left out of the URL, while the int source is always sent.
     */
    @PUT(value = "order/general/api/cancel")
    Call<ResponseBody> cancelOrder(@Query("userId") String userId,
                                     @Query("id") String id,
                                     @Query("source") int source,
                                     @Query("reason") String reason);
    @POST(value = "order/general/api/pickup")
    Call<Commande> commanderPickUp(@Body JsonObject parameters);
}
