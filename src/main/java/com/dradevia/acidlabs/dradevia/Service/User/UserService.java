/*
 * Each public call builds a JSON body from its arguments, enqueues it on the user client, and
 * routes the answer through userCallback (or forget's own callback) to the delegate by posting on
 * mainHandler. On a user answer the success path runs openSession first, so the session is already
 * set when the delegate hears of it. Failures of any kind reach onFailure with either the
 * service's "message" or a string resource. openSession is static and usable without a
 * UserService.
 */
package com.dradevia.acidlabs.dradevia.Service.User;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.Model.livraison.Address;
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser;
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry;
import com.dradevia.acidlabs.dradevia.PreferenceManagerService;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.VyndGlobal;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Calls the account service and hands each answer to the UserAsyncResponse on the main thread.
 * Successful log in, registration and profile update open (or refresh) the session.
 */
public class UserService {

    /**
     * Success step for one request; userCallback runs it only with a non-null user, on the main
     * thread.
     */
    private interface OnUser {
        void onUser(User user);
    }

    private final Context context;
    private final UserAsyncResponse delegate;
    /**
     * Every delegate call is posted here, so answers reach the delegate on the main thread on a
     * later pass of its loop, never inside the Retrofit callback itself.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context receives the answers when it implements UserAsyncResponse.
     */
    public UserService(Context context) {
        this(context, context instanceof UserAsyncResponse ? (UserAsyncResponse) context : null);
    }

    public UserService(Context context, UserAsyncResponse delegate) {
        this.context = context;
        // With no delegate the requests and openSession still run; the answers just fall into the
        // empty defaults.
        this.delegate = delegate != null ? delegate : new UserAsyncResponse() {};
    }

    public void login(String login, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        body.addProperty("password", password);
        RetrofitServiceFacotry.getUserApiRetrofitServiceClient().login(body).enqueue(userCallback(user -> {
            openSession(context, user);
            delegate.onLoginSuccess(user);
        }));
    }

    /**
     * Creates the account from the fields the registration steps filled, then logs the new user in.
     */
    public void register(User user) {
        JsonObject body = new JsonObject();
        body.addProperty("login", user.getLogin());
        body.addProperty("fname", user.getFname());
        body.addProperty("lname", user.getLname());
        body.addProperty("email", user.getEmail());
        body.addProperty("mobile", user.getMobile());
        body.addProperty("phone", user.getPhone());
        body.addProperty("password", user.getPassword());
        RetrofitServiceFacotry.getUserApiRetrofitServiceClient().register(body).enqueue(userCallback(created -> {
            openSession(context, created);
            delegate.onRegisterSuccess(created);
        }));
    }

    /**
     * Only id, names, email and mobile are sent; the answered user then replaces the whole session
     * through openSession.
     */
    public void updateProfile(User user) {
        JsonObject body = new JsonObject();
        body.addProperty("id", user.getId());
        body.addProperty("fname", user.getFname());
        body.addProperty("lname", user.getLname());
        body.addProperty("email", user.getEmail());
        body.addProperty("mobile", user.getMobile());
        RetrofitServiceFacotry.getUserApiRetrofitServiceClient().updateProfile(body).enqueue(userCallback(updated -> {
            openSession(context, updated);
            delegate.onUpdateSuccess(updated);
        }));
    }

    /**
     * The service's message comes back through onForgetSuccess for a known login; a refusal
     * (unknown login) or a network failure goes to onFailure.
     */
    public void forget(String login) {
        JsonObject body = new JsonObject();
        body.addProperty("login", login);
        RetrofitServiceFacotry.getUserApiRetrofitServiceClient().forget(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // A successful answer without a readable message still calls onForgetSuccess,
                    // with the technical_error text.
                    String message = messageOf(response.body());
                    mainHandler.post(() -> delegate.onForgetSuccess(message));
                } else {
                    String message = errorMessage(response);
                    mainHandler.post(() -> delegate.onFailure(message));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mainHandler.post(() -> delegate.onFailure(context.getString(R.string.internet_connection_problem)));
            }
        });
    }

    /**
     * Makes user the session user: Model.User's instance, VyndGlobal's logged-in user and the
     * stored one. The stored user is confirmed when isConfirmed is 1.
     */
    public static void openSession(Context context, User user) {
        User.setInstance(user);
        // Null names become empty so the full name never contains "null"; fname "A" with lname
        // null gives "A ", with its trailing space.
        String fname = user.getFname() != null ? user.getFname() : "";
        String lname = user.getLname() != null ? user.getLname() : "";
        // Each session starts the stored user with an empty list of Address and the same fixed
        // values for the "", 0 and false arguments.
        StoredUser storedUser = new StoredUser(
                user.getId() != null ? user.getId() : "",
                fname,
                lname,
                fname + " " + lname,
                user.getMobile() != null ? user.getMobile() : "",
                user.getEmail() != null ? user.getEmail() : "",
                "",
                0,
                false,
                user.getIsConfirmed() == 1,
                new ArrayList<Address>());
        VyndGlobal.setLoggedInUser(storedUser);
        PreferenceManagerService.saveInPreferences(context, storedUser);
    }

    private Callback<User> userCallback(OnUser onUser) {
        return new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A successful status with an empty body is treated as a refusal; it has no error
                // body, so errorMessage falls back to technical_error.
                if (response.isSuccessful() && response.body() != null) {
                    User user = response.body();
                    mainHandler.post(() -> onUser.onUser(user));
                } else {
                    String message = errorMessage(response);
                    mainHandler.post(() -> delegate.onFailure(message));
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                mainHandler.post(() -> delegate.onFailure(context.getString(R.string.internet_connection_problem)));
            }
        };
    }

    /**
     * Returns the "message" string, e.g. {"message": "Unknown login"} gives "Unknown login"; a
     * null object, a missing key or a non-text value gives technical_error.
     */
    private String messageOf(JsonObject json) {
        try {
            return json.get("message").getAsString();
        } catch (Exception e) {
            return context.getString(R.string.technical_error);
        }
    }

    private String errorMessage(Response<?> response) {
        try {
            // The error body is a stream read once here; a body that is not a JSON object, such as
            // an HTML error page, ends in technical_error.
            return messageOf(JsonParser.parseString(response.errorBody().string()).getAsJsonObject());
        } catch (Exception e) {
            return context.getString(R.string.technical_error);
        }
    }
}
