package com.dradevia.acidlabs.dradevia;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

public class Utilities {

    public static boolean isNetworkAvailable(Context context) {
        return ConnectivityService.isOnline(context);
    }

    /**
     * False for null or empty text; otherwise Android's e-mail address pattern decides.
     */
    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
