/*
 * Keeps the signed-in account, the cart, the selected address and a few dismissed-tip flags in the
 * default SharedPreferences, with objects stored as Gson JSON under fixed keys; the account and
 * cart are also mirrored into VyndGlobal. Cart methods read the stored cart (or a fresh Cart when
 * none), change it, write it back, then broadcast the "cart_receiver" action so listeners can
 * reload. Address listeners sit in two static maps keyed by an int id: saving a selected address
 * calls the OnAddressChanged map, and refreshAdresses calls the OnNewAddress map. Most methods
 * take their context from FacebookSdk.getApplicationContext() rather than a parameter.
 */
package com.dradevia.acidlabs.dradevia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.Model.livraison.Address;
import com.dradevia.acidlabs.dradevia.Model.livraison.Business;
import com.dradevia.acidlabs.dradevia.Model.livraison.Cart;
import com.dradevia.acidlabs.dradevia.Model.livraison.PanierProduct;
import com.dradevia.acidlabs.dradevia.Model.livraison.Product;
import com.dradevia.acidlabs.dradevia.Model.livraison.Region;
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser;
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PreferenceManagerService {

    public static interface OnUserChanged{
        public void onChange(User user);
    }

    public static interface OnRegionChanged{
        public void onChange(Region region);
    }

    public static interface OnFreemiumTutorialStart{
        public void onStart();
    }

    /**
     * Listeners called by refreshSelectedAddress, keyed by an int id; being a HashMap, they are
     * called in no fixed order.
     */
    private static final Map<Integer, OnAddressChanged> onAddressChangedList = new HashMap<Integer, OnAddressChanged>();

    /**
     * Listeners filled by addOnNewAddress and called by refreshAdresses, at most one per id.
     */
    private static final Map<Integer, OnNewAddress> onNewAdressList = new HashMap<Integer,OnNewAddress>();

    public static interface OnNewAddress{
        public void onAdd(Address address);
    }

    public static interface OnAddressChanged{
        public void onChange(Address address);
    }

    /**
     * The global user is set before the write, so if serialization throws, memory already holds
     * the new user while preferences keep the old JSON. A null context does nothing, and every
     * exception is swallowed.
     */
    public static void saveInPreferences(Context context, StoredUser storedUser){
        if (context != null) {
            try {
                //Set Global user
                VyndGlobal.setLoggedInUser(storedUser);


                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();

                editor.remove("storeduser");
                editor.putString("storeduser", Utils.getGsonInstance().toJson(storedUser));
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after sees the new JSON.
                editor.apply();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Signs out of Facebook when its SDK is initialized, clears the global user, then removes
     * id_user, storeduser, the cart and the selected address. Each step has its own try, so one
     * failure does not stop the rest; if obtaining the preferences throws, the outer catch ends
     * the method after the user is cleared but before any key is removed.
     */
    public static void logout(Context context){
        try {
            if (FacebookSdk.isInitialized()){
                LoginManager
                        .getInstance()
                        .logOut();


            }
            try {
                VyndGlobal.setLoggedInUser(null);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            try {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("id_user").apply();
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("storeduser").apply();
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                // resetCart uses the Facebook SDK's application context, not the one passed in,
                // and also clears the global cart and broadcasts cart_receiver.
                resetCart();
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("vynd_selected_address").apply();
            } catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e){
        }
    }

    /**
     * A missing key makes fromJson(null) return null, and a parse error also returns null.
     * VyndGlobal is filled only when it holds no user yet, unlike the no-argument overload, which
     * always overwrites it.
     */
    public static StoredUser getCurrentCompte(Context context){
        if (context != null) {
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                String strUser = preferences.getString("storeduser", null);
                StoredUser storedUser = Utils.getGsonInstance().fromJson(strUser, StoredUser.class);
                if (storedUser != null) {
                    if (VyndGlobal.getLoggedInUser() == null) {
                        VyndGlobal.setLoggedInUser(storedUser);
                    }
                }
                return storedUser;
            } catch (Exception e) {
                return null;
            }
        }
        else{
            return null;
        }
    }

    /**
     * Same lookup through the Facebook SDK's application context; a found user always replaces the
     * global one.
     */
    public static StoredUser getCurrentCompte(){
        try {
            if (FacebookSdk.getApplicationContext()!=null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
                String strUser = preferences.getString("storeduser", null);
                StoredUser storedUser = Utils.getGsonInstance().fromJson(strUser, StoredUser.class);
                if (storedUser != null) {
                    VyndGlobal.setLoggedInUser(storedUser);
                }
                return storedUser;
            } else {
                return null;
            }
        }
        catch (Exception e){
            return null;
        }

    }

    /**
     * Logs analytics, loads the stored cart (a fresh Cart if none), makes partnerForCart the
     * current business and lists it as a partner if its id is new. It then copies order type,
     * table number and cross info, tags the product with the business name and id, and adds both
     * the product and its PanierProduct form. The cart is saved, mirrored into VyndGlobal and
     * announced with a cart_receiver broadcast.
     */
    public static void addToCart(Product product, Business partnerForCart, Integer orderType, Integer tableNumber){


        try {
            Application.logEventFirebase("add_to_cart");
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            Application.logSimpleEventFacebook("fb_mobile_add_to_cart");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();

        Gson gson = Utils.getGsonInstance();
        // The default JSON of an empty Cart means a first add starts from an empty cart instead of
        // null.
        String cartStr = preferences.getString("cart", gson.toJson(new Cart()));
        Cart cart = gson.fromJson(cartStr, Cart.class);
        editor.remove("cart");
        // Set unconditionally, even to null when no partner is passed.
        cart.setBusiness(partnerForCart);

        try {
            if (cart.getPartners()==null){
                cart.setPartners(new ArrayList<Business>());
            }
            // Business has no equals, so the partner is matched by its id and listed only once.
            boolean listed = false;
            for (Business partner : cart.getPartners()) {
                if (partner != null && partnerForCart != null && Objects.equals(partner.getObjectId(), partnerForCart.getObjectId())) listed = true;
            }
            // Example: partners with ids A and B plus a business with id B leaves two entries,
            // while id C makes three. A null partnerForCart never matches, so it is appended.
            if (!listed){
                cart.getPartners().add(partnerForCart);
            }
        }
        catch (Exception e){

        }


        // Each field copy sits in its own try, so one failing setter does not stop the cart from
        // being saved.
        try {
            cart.setOrderType(orderType);
        }
        catch (Exception e){

        }
        try {
            cart.setTableNumber(tableNumber);
        }
        catch (Exception e){

        }


        try {
            // The cart's previous cross info is kept when the partner has none.
            if (partnerForCart != null && partnerForCart.getCrossInfo()!=null){
                cart.setCrossInfo(partnerForCart.getCrossInfo());
            }
        }
        catch (Exception e){

        }

        // These setters change the caller's Product object itself before it enters the cart.
        try {
            if (partnerForCart != null){
                try {
                    product.setBusinessName(partnerForCart.getName());
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e){

        }

        try {
            if (partnerForCart != null){
                try {
                    product.setBusinessId(partnerForCart.getObjectId());
                } catch (Exception e){
                }
            }
        }
        catch (Exception e){

        }

        PanierProduct panierProduct;

        // Neither call is guarded, so an exception here leaves the method before anything is
        // written, although the analytics events were already logged.
        cart.addProduct(product);
        panierProduct = product.adaptToPanierProduct();

        // Fields are copied from the product onto the PanierProduct explicitly, each in its own
        // try.
        try {
            panierProduct.setBusinessName(product.getBusinessName());
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            panierProduct.setBusinessId(product.getBusinessId());
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            panierProduct.setProductFullName(product.getProductFullName());
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            panierProduct.setInstruction(product.getInstruction());
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            panierProduct.setCategoryId(product.getCatId());
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            panierProduct.setCategoryName(product.getCategoryName());
        } catch (Exception e){
            e.printStackTrace();
        }


        // Only an empty id is filled: product.getId() is preferred, and getProductId() is used
        // when getId() is null or empty. Example: panier id "", getId() null, getProductId() "p7"
        // gives "p7"; a non-empty panier id is never replaced.
        if ((panierProduct.getProductId()==null || panierProduct.getProductId().isEmpty()) && (product.getId()!=null && !product.getId().isEmpty())){
            panierProduct.setProductId(product.getId());
        }
        else if ((panierProduct.getProductId()==null || panierProduct.getProductId().isEmpty()) && (product.getProductId()!=null && !product.getProductId().isEmpty())){
            panierProduct.setProductId(product.getProductId());
        }
        cart.addPanierProduct(panierProduct);
        // The stored JSON and VyndGlobal come from the same Cart instance, and the broadcast
        // follows apply(), so receivers reading preferences see the new cart.
        editor.putString("cart", gson.toJson(cart));
        editor.apply();
        VyndGlobal.setCart(cart);

        // Receivers registered for the "cart_receiver" action get an Intent with no extras and
        // must read the cart themselves.
        Intent intent = new Intent();
        intent.setAction("cart_receiver");
        FacebookSdk.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Sets the reason, persists the cart, then updateCart writes it again, logs update_cart and
     * broadcasts, so each call sends two cart_receiver broadcasts. If the cart has no panier
     * products, updateCart removes the key, undoing this write while VyndGlobal still holds the
     * reason.
     */
    public static void addMissingItems(String reason){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = Utils.getGsonInstance();
        String cartStr = preferences.getString("cart", gson.toJson(new Cart()));
        Cart cart = gson.fromJson(cartStr, Cart.class);
        cart.setMissingItems(reason);
        editor.putString("cart", gson.toJson(cart));
        editor.apply();
        updateCart(cart);
        Intent intent = new Intent();
        intent.setAction("cart_receiver");
        FacebookSdk.getApplicationContext().sendBroadcast(intent);
    }


    /**
     * Same read, change and double-write pattern as addMissingItems, storing the last id.
     */
    public static void addOrderLastId(String lastId){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = Utils.getGsonInstance();
        String cartStr = preferences.getString("cart", gson.toJson(new Cart()));
        Cart cart = gson.fromJson(cartStr, Cart.class);
        cart.setLastId(lastId);
        editor.putString("cart", gson.toJson(cart));
        editor.apply();
        updateCart(cart);
        Intent intent = new Intent();
        intent.setAction("cart_receiver");
        FacebookSdk.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Same pattern as addMissingItems, storing order type and table number together.
     */
    public static void addOrderType(int orderType, int tableNumber){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = Utils.getGsonInstance();
        String cartStr = preferences.getString("cart", gson.toJson(new Cart()));
        Cart cart = gson.fromJson(cartStr, Cart.class);
        cart.setOrderType(orderType);
        cart.setTableNumber(tableNumber);
        editor.putString("cart", gson.toJson(cart));
        editor.apply();
        updateCart(cart);
        Intent intent = new Intent();
        intent.setAction("cart_receiver");
        FacebookSdk.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Same pattern as addMissingItems; the reason is cleared to an empty string rather than null.
     */
    public static void removeMissingItems(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = Utils.getGsonInstance();
        String cartStr = preferences.getString("cart", gson.toJson(new Cart()));
        Cart cart = gson.fromJson(cartStr, Cart.class);
        cart.setMissingItems("");
        editor.putString("cart", gson.toJson(cart));
        editor.apply();
        updateCart(cart);
        Intent intent = new Intent();
        intent.setAction("cart_receiver");
        FacebookSdk.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * After this, checkPickUpNotify returns true; nothing here resets the flag, not even logout.
     */
    public static void dismissPickUpNotify() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pickUpNotify", true);
        editor.apply();
    }

    public static void dismissPickUpInfo(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pickUpInfo", true);
        editor.apply();
    }

    /**
     * A true result means dismissPickUpInfo has run; the catch yields false if the key holds a
     * non-boolean value.
     */
    public static boolean checkPickUpInfo() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        boolean showPickUpInfo = false;
        try {
            showPickUpInfo = preferences.getBoolean("pickUpInfo", false);
        } catch (Exception e){

        }
        return showPickUpInfo;
    }

    /**
     * True once dismissPickUpNotify has run, false before.
     */
    public static boolean checkPickUpNotify() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        boolean showPickUpNotify = false;
        try {
            showPickUpNotify = preferences.getBoolean("pickUpNotify", false);
        } catch (Exception e){

        }
        return showPickUpNotify;
    }

    /**
     * After this, checkOnSiteInfo returns true; logout does not clear it.
     */
    public static void dismissOnSiteInfo(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("onSiteInfo", true);
        editor.apply();
    }

    public static boolean checkOnSiteInfo() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        boolean showOnSiteInfo = false;
        try {
            showOnSiteInfo = preferences.getBoolean("onSiteInfo", false);
        } catch (Exception e){

        }
        return showOnSiteInfo;
    }

    /**
     * Stores the cart only when it has at least one panier product; an empty list, or a null cart
     * or list whose check throws, leaves the key removed. VyndGlobal still receives the cart as
     * given, even null or empty, and a broadcast follows.
     */
    public static void updateCart(Cart cart){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = Utils.getGsonInstance();
        editor.remove("cart");
        try {
            if (!cart.getPanierProducts().isEmpty()) {
                editor.putString("cart", gson.toJson(cart));
            }
        }
        catch (Exception e){

        }
        try {
            Application.logEventFirebase("update_cart");
        }
        catch (Exception e){

        }
        try {
            Application.logSimpleEventFacebook("update_cart");
        }
        catch (Exception e){

        }
        // One apply() commits the removal and the optional put together.
        editor.apply();
        VyndGlobal.setCart(cart);
        Intent intent = new Intent();
        intent.setAction("cart_receiver");
        FacebookSdk.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Returns null when no cart is stored, since the default here is null rather than an empty
     * Cart; malformed JSON makes fromJson throw out of this method.
     */
    public static Cart getCart(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        Gson gson = Utils.getGsonInstance();
        String cartStr = preferences.getString("cart", null);
        Cart cart = gson.fromJson(cartStr, Cart.class);
        return cart;
    }

    /**
     * Clears the stored and global cart, logs the reset and broadcasts; each analytics call
     * swallows its own failure.
     */
    public static void resetCart(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("cart");
        VyndGlobal.setCart(null);
        editor.apply();
        try {
            Application.logEventFirebase("reset_cart");
        }
        catch (Exception e){

        }
        try {
            Application.logSimpleEventFacebook("reset_cart");
        }
        catch (Exception e){

        }
        Intent intent = new Intent();
        intent.setAction("cart_receiver");
        FacebookSdk.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Raises Utils.addressChanged, stores the address JSON, then calls the OnAddressChanged
     * listeners on the calling thread. A null address is written as the JSON text "null", which
     * getSelectedAddress reads back as null.
     */
    public static void saveSelectedAddress(Address selectedAddress){
        Utils.addressChanged = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = Utils.getGsonInstance();
        try {
            editor.remove("vynd_selected_address");
        } catch (Exception e){
            e.printStackTrace();
        }

        String addressJson = gson.toJson(selectedAddress);
        editor.putString("vynd_selected_address",addressJson);
        editor.apply();

        refreshSelectedAddress(selectedAddress);
    }

    /**
     * Calls each OnAddressChanged listener without saving anything; an exception from a listener
     * reaches the caller and skips the remaining listeners.
     */
    public static void refreshSelectedAddress(Address selectedAddress){
        if(onAddressChangedList.size()!=0){
            for(OnAddressChanged onAddressChanged : onAddressChangedList.values()){
                onAddressChanged.onChange(selectedAddress);
            }
        }
    }

    /**
     * Unlike refreshSelectedAddress, a listener's exception is swallowed, silently skipping later
     * listeners; a listener that registers or removes one during the loop makes the iterator throw
     * ConcurrentModificationException, which is also absorbed.
     */
    public static void refreshAdresses(Address selectedAddress){
        try {
            for (OnNewAddress onNewAddress : onNewAdressList.values()){
                onNewAddress.onAdd(selectedAddress);
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Returns null when no address has been saved or after logout removed it.
     */
    public static Address getSelectedAddress(){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        Gson gson = Utils.getGsonInstance();
        String addressJson = preferences.getString("vynd_selected_address", null);
        Address address = gson.fromJson(addressJson, Address.class);
        return address;
    }

    /**
     * Registering twice under one id keeps only the newer listener, for id 0 too, since put
     * replaces the entry.
     */
    public static void addOnNewAddress(OnNewAddress onNewAddress, int id){
        if (id != 0)
        {
            onNewAdressList.remove(id);
        }
        onNewAdressList.put(id, onNewAddress);
    }

    /**
     * Id 0 is never removed here, so a listener under id 0 stays until another replaces it.
     */
    public static void removeOnNewAdress(int id){
        if (id != 0) {
            try {
                onNewAdressList.remove(id);
            }
            catch (Exception e){}
        }
    }
}
