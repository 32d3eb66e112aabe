/*
 * Reads strings and colours by resource id through the application context held by the Facebook
 * SDK, so callers need no Context of their own.
 */
package com.dradevia.acidlabs.dradevia.Utils;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;

public final class ResourceUtils {

    public static String getString(int resId){
        return FacebookSdk.getApplicationContext().getApplicationContext().getString(resId);
    }
    /**
     * The format arguments follow String.format rules for the format string stored in the
     * resource.
     */
    public static String getString(int resId, Object... formatArgs){
        return FacebookSdk.getApplicationContext().getApplicationContext().getString(resId,formatArgs);
    }
    public static int getColor(int colorId){
        return  ContextCompat.getColor(FacebookSdk.getApplicationContext(),colorId);
    }
}
