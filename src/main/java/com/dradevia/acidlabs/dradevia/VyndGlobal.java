/*
 * Holds the signed-in user and the cart for the whole process in static fields. Each is loaded
 * from PreferenceManagerService on first read, and the setters can replace it. The same class is
 * the Application: it installs MultiDex when the base context is attached and activates Facebook
 * app events on create.
 */
package com.dradevia.acidlabs.dradevia;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.appevents.AppEventsLogger;
import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.Model.livraison.Cart;
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser;

public class VyndGlobal extends Application {
    private static StoredUser loggedInUser;
    /**
     * Shared by every screen through getCart and setCart. It is null until it is first read or
     * set.
     */
    private static Cart cart;

    /**
     * Loads the user from preferences on the first call. If loading throws, the error is printed
     * and null is returned, and the next call tries again. A restored user also becomes
     * Model.User's instance, so both say the same session.
     */
    public static StoredUser getLoggedInUser() {
        if (loggedInUser == null) {
            try {
                loggedInUser = PreferenceManagerService.getCurrentCompte();
                if (loggedInUser != null && User.getInstance() == null) {
                    User user = new User();
                    user.setId(loggedInUser.getId());
                    user.setFname(loggedInUser.getFirstName());
                    user.setLname(loggedInUser.getLastName());
                    user.setEmail(loggedInUser.getEmail());
                    user.setMobile(loggedInUser.getPhone());
                    user.setIsConfirmed(loggedInUser.getConfirmed() ? 1 : 0);
                    User.setInstance(user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loggedInUser;
    }

    public static Cart getCart() {
        // The cart is loaded only while the field is null. If preferences give null or throw,
        // every later call tries again, and after setCart(null) the next read reloads it.
        if (cart == null) {
            try {
                cart = PreferenceManagerService.getCart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cart;
    }

    public static void setCart(Cart cart) {
        VyndGlobal.cart = cart;
    }

    /**
     * Setting null makes the next getLoggedInUser reload from preferences. User's instance is not
     * touched.
     */
    public static void setLoggedInUser(StoredUser loggedInUser) {
        VyndGlobal.loggedInUser = loggedInUser;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // MultiDex has to be installed after super.attachBaseContext, because it needs the
            // attached base context.
            MultiDex.install(this);
        } catch (NoClassDefFoundError ignored) {}
    }

    //Overriden method from base Application class
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            AppEventsLogger.activateApp(this);
        } catch (Exception ignored) {}
    }

    public static boolean isProd() {
        // Returns a fixed true, so any branch that depends on it always takes the production path.
        return true;
    }
}
