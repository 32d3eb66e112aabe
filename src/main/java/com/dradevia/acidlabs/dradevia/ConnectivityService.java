/*
 * Reports whether the device has an active network that is connected or still connecting.
 */
package com.dradevia.acidlabs.dradevia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Classe pour vérifier l'etat du internet
 */
public class ConnectivityService {
    /**
     * Returns false when the context is null, the system service is unavailable or there is no
     * active network.
     */
    public static boolean isOnline(Context context) {
        boolean isOnline = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = null;

            if (cm != null) {
                activeNetwork = cm.getActiveNetworkInfo();
            }

            isOnline = (activeNetwork != null) && activeNetwork.isConnectedOrConnecting();
        }
        return isOnline;
    }
}
