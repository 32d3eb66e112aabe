// Stand-in for com.google.android.libraries.places.api.Places, written for this app's calls only:
// the served Places SDK lacks initialize(Context, String, Locale); this only records the call.
package com.google.android.libraries.places.api;

import android.content.Context;
import java.util.Locale;

public final class Places {

    private static boolean initialized;

    private Places() {
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void initialize(Context context, String apiKey, Locale locale) {
        initialized = true;
    }
}
