/*
 * Wraps asynchronous Retrofit requests for menus, products, businesses, opening status, pickup
 * days, home banners and orders, each built on a service client from RetrofitServiceFacotry,
 * enqueued, and answered through an OnActionPerformed callback. Methods that take a Context show a
 * LoadToast before the request and switch it to success or error when the response or failure
 * arrives. Menu and opening-status requests send the weekday and the HH:mm time read from the
 * device clock at the moment of the call. Placing an order through commander or commanderPickUp
 * then runs notifyCommandeAdded with the returned order. Every callback invocation is guarded by a
 * null check, so callers may pass null to ignore the result.
 */
package com.dradevia.acidlabs.dradevia.Utils;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dradevia.acidlabs.dradevia.Model.home.HomeBanner;
import com.dradevia.acidlabs.dradevia.Model.livraison.Business;
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande;
import com.dradevia.acidlabs.dradevia.Model.livraison.Menu;
import com.dradevia.acidlabs.dradevia.Model.livraison.Product;
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry;
import com.dradevia.acidlabs.dradevia.OnActionPerformed;
import com.dradevia.acidlabs.dradevia.PreferenceManagerService;
import com.dradevia.acidlabs.dradevia.VyndGlobal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebServicesUtils {

    /**
     * Hands the caller the raw, unread response body on HTTP 200, and null for any other status or
     * for a network failure, so callers must null-check before parsing.
     */
    public void getPickUpDays(OnActionPerformed<ResponseBody> onResponse) {
        Call<ResponseBody> call = RetrofitServiceFacotry.getGeneralInfoApiRetrofitServiceClient().getPickUpProduction();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only exactly 200 counts; another success code such as 204 still produces
                    // null, as does any 4xx or 5xx.
                    if (response.code() == 200 && onResponse != null) {
                        onResponse.onPerform(response.body());
                    } else if (onResponse != null) {
                        onResponse.onPerform(null);
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (onResponse != null) {
                    onResponse.onPerform(null);
                }
            }
        });
    }

    /**
     * Passes the menu body to the callback whenever a response arrives, which is null for a
     * non-2xx status because Retrofit leaves body() empty then; on a network failure only the
     * toast reports an error and the callback is never called.
     */
    public void getMenu(Context context, Business business, OnActionPerformed<Menu> onMenuRetrieved) {
        final LoadToast loadToast = new LoadToast(context);
        loadToast.show();

        Calendar current = Calendar.getInstance();
        // HH is the 24-hour field, so 2:05 in the afternoon is sent as 14:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String currentTime = "";
        try {
            currentTime = sdf.format(current.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 sends 0
        // to 6; a Wednesday, value 4, goes out as 3.
        Call<Menu> call = RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient().getDeliveryMenuOldPrice(current.get(Calendar.DAY_OF_WEEK) - 1, currentTime, business.getObjectId(), business.getName(), business.getDeliveryOfferId(), business.getId());
        call.enqueue(new Callback<Menu>() {
            @Override
            public void onResponse(Call<Menu> call, Response<Menu> response) {
                try {
                    if (onMenuRetrieved != null) {
                        onMenuRetrieved.onPerform(response.body());
                    }

                    // Reached even when the body was null, so the toast shows success for an error
                    // status; only an exception thrown by the callback leads to the error toast.
                    loadToast.success();
                } catch (Exception e) {
                    loadToast.error();
                }
            }

            @Override
            public void onFailure(Call<Menu> call, Throwable t) {
                loadToast.error();
            }
        });
    }

    /**
     * Same query as getMenu plus pickUpType, but with no toast and no Context; the callback runs
     * only when a response arrives, and both network failures and exceptions from the callback are
     * dropped silently.
     */
    public void getPickUpMenu(Business business, int pickUpType, OnActionPerformed<Menu> onMenuRetrieved) {
        Calendar current = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String currentTime = "";
        try {
            currentTime = sdf.format(current.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Call<Menu> call = RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient().getDeliveryMenuOldPricePickUp(current.get(Calendar.DAY_OF_WEEK) - 1, currentTime, business.getObjectId(), business.getName(), business.getDeliveryOfferId(), business.getId(), pickUpType);
        call.enqueue(new Callback<Menu>() {
            @Override
            public void onResponse(Call<Menu> call, Response<Menu> response) {
                try {
                    if (onMenuRetrieved != null) {
                        onMenuRetrieved.onPerform(response.body());
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(Call<Menu> call, Throwable t) {
            }
        });
    }

    /**
     * The toast is shown before the login check, so with no logged-in user the method returns
     * without a request, without calling the callback and without settling the toast.
     */
    public void getProductById(Context context, final String id, final OnActionPerformed<Product> onProductRetrieved) {
        final LoadToast loadToast = new LoadToast(context);
        loadToast.show();
        if (VyndGlobal.getLoggedInUser() == null) {
            return;
        }
        Call<Product> call = RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient().getPorductById(id);
        call.enqueue(new Callback<Product>() {
            @Override
            public void onResponse(Call<Product> call, Response<Product> response) {

                try {
                    if (onProductRetrieved != null) {
                        onProductRetrieved.onPerform(response.body());
                    }

                    loadToast.success();
                } catch (Exception e) {
                    loadToast.error();
                }
            }

            @Override
            public void onFailure(Call<Product> call, Throwable t) {
                loadToast.error();
            }
        });
    }

    /**
     * Decides openness from the HTTP status alone without reading the body: 200 reports true, any
     * other status reports false, and a network failure calls nothing, so callers waiting on this
     * value get no answer in that case.
     */
    public void getIsOpen(Business business, OnActionPerformed<Boolean> onIsOpen) {
        Calendar current = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String currentTime = "";
        try {
            currentTime = sdf.format(current.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Call<ResponseBody> call = RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient().getIsPartnerOpen(current.get(Calendar.DAY_OF_WEEK) - 1, currentTime, business.getObjectId(), business.getId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200 && onIsOpen != null) {
                        onIsOpen.onPerform(true);
                    } else if (onIsOpen != null) {
                        onIsOpen.onPerform(false);
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Static, like pickUpOrderWithType, so it can be called without a WebServicesUtils instance,
     * unlike the other methods here.
     */
    public static void pickUpOrder(String orderId,
                                   String userId, OnActionPerformed<Boolean> onResponse) {
        // The server call takes userId before orderId, the reverse of this method's
        // parameters. The callback gets true only for HTTP 200 and false on network failure.
        Call<ResponseBody> call = RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient().recupererCommande(userId, orderId, 2);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (onResponse != null) {
                        onResponse.onPerform(response.code() == 200);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (onResponse != null) {
                    onResponse.onPerform(false);
                }
            }
        });
    }

    /**
     * Same flow as pickUpOrder, including the userId-before-orderId argument order and the fixed
     * third argument, but sent through recupererCommandeAvecType.
     */
    public static void pickUpOrderWithType(String orderId,
                                           String userId, OnActionPerformed<Boolean> onResponse) {
        Call<ResponseBody> call = RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient().recupererCommandeAvecType(userId, orderId, 2);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (onResponse != null) {
                        onResponse.onPerform(response.code() == 200);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (onResponse != null) {
                    onResponse.onPerform(false);
                }
            }
        });
    }

    /**
     * Submits the JSON order and gives the callback the created Commande; with no logged-in user
     * it returns before any request, leaving the callback uncalled.
     */
    public void commander(Context context, JsonObject order, final OnActionPerformed<Commande> onActionPerformed) {
        final LoadToast loadToast = new LoadToast(context);
        loadToast.show();
        if (VyndGlobal.getLoggedInUser() == null) {
            return;
        }
        Call<Commande> call = RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient().commander(order);
        call.enqueue(new Callback<Commande>() {
            @Override
            public void onResponse(Call<Commande> call, Response<Commande> response) {

                try {
                    if (onActionPerformed != null) {
                        onActionPerformed.onPerform(response.body());
                    }

                    // Runs after the callback, so the caller already holds the order; if the body
                    // is null, getBusiness throws here, and the catch shows the error toast and
                    // calls the callback a second time, now with null.
                    notifyCommandeAdded(response.body());
                    loadToast.success();
                } catch (Exception e) {
                    // The same catch also handles exceptions thrown by the caller's own callback,
                    // which then receives null after its first call.
                    loadToast.error();
                    if (onActionPerformed != null) {
                        onActionPerformed.onPerform(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Commande> call, Throwable t) {
                loadToast.error();
                if (onActionPerformed != null) {
                    onActionPerformed.onPerform(null);
                }
            }
        });
    }

    /**
     * Identical to commander except that the order goes to the commanderPickUp endpoint; the same
     * double-callback path applies when the body is null.
     */
    public void commanderPickUp(Context context, JsonObject order, final OnActionPerformed<Commande> onActionPerformed) {
        final LoadToast loadToast = new LoadToast(context);
        loadToast.show();
        if (VyndGlobal.getLoggedInUser() == null) {
            return;
        }
        Call<Commande> call = RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient().commanderPickUp(order);
        call.enqueue(new Callback<Commande>() {
            @Override
            public void onResponse(Call<Commande> call, Response<Commande> response) {

                try {
                    if (onActionPerformed != null) {
                        onActionPerformed.onPerform(response.body());
                    }

                    notifyCommandeAdded(response.body());
                    loadToast.success();
                } catch (Exception e) {
                    loadToast.error();
                    if (onActionPerformed != null) {
                        onActionPerformed.onPerform(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Commande> call, Throwable t) {
                loadToast.error();
                if (onActionPerformed != null) {
                    onActionPerformed.onPerform(null);
                }
            }
        });
    }

    /**
     * Fire-and-forget notice carrying the ordered business id with an empty first argument; both
     * outcomes are ignored, so nothing reports whether it reached the server.
     */
    public void notifyCommandeAdded(Commande response) {

        // The login check comes before the dereference, so with no user a null order returns
        // quietly, while with a user it throws NullPointerException to the caller.
        if (VyndGlobal.getLoggedInUser() == null) return;

        Call<ResponseBody> call = RetrofitServiceFacotry.getAccountApiRetrofitServiceClient().commandeAdded("", response.getBusiness().getId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Starts from a request with an empty city argument and swaps it for one carrying the selected
     * address's city id when an address exists; the first call is never enqueued, so Retrofit does
     * not send it.
     */
    public void getHomeBanners(OnActionPerformed<ArrayList<HomeBanner>> onResponse) {
        Call<List<HomeBanner>> call = RetrofitServiceFacotry.getGeneralInfoApiRetrofitServiceClient().getHomeBanners("");
        // Any exception while reading the stored address keeps the empty-city request instead of
        // aborting the banner load.
        try {
            if (PreferenceManagerService.getSelectedAddress() != null)
                call = RetrofitServiceFacotry.getGeneralInfoApiRetrofitServiceClient().getHomeBanners(PreferenceManagerService.getSelectedAddress().getCityId());
        } catch (Exception e) {

        }
        call.enqueue(new Callback<List<HomeBanner>>() {
            @Override
            public void onResponse(Call<List<HomeBanner>> call, Response<List<HomeBanner>> response) {
                try {
                    if (onResponse != null) {
                        // Copying into an ArrayList fits the List body to the callback's ArrayList
                        // type; a null body from an error status makes the constructor throw,
                        // which the catch turns into a null result.
                        onResponse.onPerform(new ArrayList<>(response.body()));
                    }
                } catch (Exception e) {
                    if (onResponse != null) {
                        onResponse.onPerform(null);
                    }

                }
            }

            @Override
            public void onFailure(Call<List<HomeBanner>> call, Throwable t) {
                if (onResponse != null) {
                    onResponse.onPerform(null);
                }
            }
        });
    }

    /**
     * With a null Context nothing happens at all, neither a request nor a callback, so callers
     * relying on the callback must pass a Context.
     */
    public void getBusiness(Context context, String businessId, OnActionPerformed<Business> onResponse) {
        if (context != null) {
            final LoadToast loadToast = new LoadToast(context);
            loadToast.show();
            // The first argument is sent empty; only businessId selects the business.
            Call<Business> call = RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient().getBusiness("", businessId);
            call.enqueue(new Callback<Business>() {
                @Override
                public void onResponse(Call<Business> call, Response<Business> response) {
                    try {
                        if (onResponse != null) {
                            onResponse.onPerform(response.body());
                        }
                        // Reached for a null body too, so an error status still shows success
                        // while the callback gets null.
                        loadToast.success();
                    } catch (Exception e) {
                        if (onResponse != null) {
                            onResponse.onPerform(null);
                        }
                        loadToast.error();
                    }
                }

                @Override
                public void onFailure(Call<Business> call, Throwable t) {
                    if (onResponse != null) {
                        onResponse.onPerform(null);
                    }
                    loadToast.error();
                }
            });
        }
    }
}
