package com.dradevia.acidlabs.dradevia.Utils.textviews;

import android.content.Context;

import com.google.gson.Gson;

/**
 * State the screens pass to each other through static flags, plus the shared Gson and fonts.
 */
public class Utils {
    /** Set when an order was placed; the home, business and cart screens react on resume. */
    public static boolean isOrderAdded = false;
    /** Read and cleared by the cart screen, which then reloads the cart. */
    public static boolean isAddedItems = false;
    /** Set when the cart's "add an item" opened a business menu; the cart reloads on resume. */
    public static boolean hasAddedItems = false;
    /** Set when the selected address changes; the home and results screens reload. */
    public static boolean addressChanged = false;
    /** Id of an order the user just marked as picked up; home drops it from its list. */
    public static String orderPickedId = "";
    /** While days is positive, the scan button shows the pick-up dialog ("J - days", description). */
    public static int days = 0;
    public static String description;

    private static Gson gson;
    private static CustomFont customFont;

    public static Gson getGsonInstance() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Loaded once with the application context, then shared.
     */
    public static CustomFont getCustomFont(Context context) {
        if (customFont == null) {
            customFont = new CustomFont(context.getApplicationContext());
        }
        return customFont;
    }
}
