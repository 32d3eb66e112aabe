/*
 * Every getter funnels into create, which builds a new Retrofit instance and service proxy on each
 * call with nothing cached, so two calls never share a client. All clients convert JSON with the
 * shared Gson from Utils.getGsonInstance and accept both plain Call and RxJava 2 return types. The
 * user and account clients share ACCOUNT_BASE_URL but expose different interfaces.
 */
package com.dradevia.acidlabs.dradevia.Network;

import android.os.Handler;
import android.os.Looper;

import com.dradevia.acidlabs.dradevia.BuildConfig;
import com.dradevia.acidlabs.dradevia.Network.retrofit.AccountApiRetrofitServiceClient;
import com.dradevia.acidlabs.dradevia.Network.retrofit.BusinessApiRetrofitServiceClient;
import com.dradevia.acidlabs.dradevia.Network.retrofit.GeneralInfoApiRetrofitServiceClient;
import com.dradevia.acidlabs.dradevia.Network.retrofit.SemsemAccountApiRetrofitServiceClient;
import com.dradevia.acidlabs.dradevia.Network.retrofit.SemsemGeneralInfoApiRetrofitServiceClient;
import com.dradevia.acidlabs.dradevia.Network.retrofit.SemsemOrderApiRetrofitServiceClient;
import com.dradevia.acidlabs.dradevia.Network.retrofit.UserApiRetrofitServiceClient;
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of each backend service. The system property "backend.url", when set,
 * replaces every base URL (all services on one server); otherwise the BuildConfig URLs are used.
 */
public class RetrofitServiceFacotry {

    private static <T> T create(String baseUrl, Class<T> service) {
        // The property is read on every call, so setting it at run time affects only clients
        // created afterwards; an empty value is ignored like a missing one.
        String override = System.getProperty("backend.url");
        String url = override != null && !override.isEmpty() ? override : baseUrl;
        if (!url.endsWith("/")) url += "/";
        // Answers are delivered on the main thread, as Retrofit does on a device (it only detects
        // Android on a Dalvik VM).
        return new Retrofit.Builder()
                .baseUrl(url)
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create(Utils.getGsonInstance()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    public static BusinessApiRetrofitServiceClient getBusinessApiRetrofitServiceClient() {
        return create(BuildConfig.BUSINESS_BASE_URL, BusinessApiRetrofitServiceClient.class);
    }

    public static AccountApiRetrofitServiceClient getAccountApiRetrofitServiceClient() {
        return create(BuildConfig.ACCOUNT_BASE_URL, AccountApiRetrofitServiceClient.class);
    }

    public static GeneralInfoApiRetrofitServiceClient getGeneralInfoApiRetrofitServiceClient() {
        return create(BuildConfig.GENERAL_INFO_BASE_URL, GeneralInfoApiRetrofitServiceClient.class);
    }

    public static SemsemAccountApiRetrofitServiceClient getSemsemAccountApiRetrofitServiceClient() {
        return create(BuildConfig.SEMSEM_ACCOUNT_API_BASE_URL, SemsemAccountApiRetrofitServiceClient.class);
    }

    public static SemsemGeneralInfoApiRetrofitServiceClient getSemsemGeneralInfoApiRetrofitServiceClient() {
        return create(BuildConfig.SEMSEM_GENERAL_INFO_API_BASE_URL, SemsemGeneralInfoApiRetrofitServiceClient.class);
    }

    public static SemsemOrderApiRetrofitServiceClient getSemsemOrderApiRestrofitServiceClient() {
        return create(BuildConfig.SEMSEM_ORDER_API_BASE_URL, SemsemOrderApiRetrofitServiceClient.class);
    }

    /**
     * Same base URL as the account client; only the interface, and so the endpoints, differ.
     */
    public static UserApiRetrofitServiceClient getUserApiRetrofitServiceClient() {
        return create(BuildConfig.ACCOUNT_BASE_URL, UserApiRetrofitServiceClient.class);
    }
}
