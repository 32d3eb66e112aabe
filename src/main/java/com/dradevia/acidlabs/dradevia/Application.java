/*
 * Starts Firebase, Facebook app events, OneSignal and the Places client when the process is
 * created, and offers static helpers that send a named event, with or without a Bundle, to
 * Firebase Analytics or the Facebook logger. The helpers use firebaseAnalytics and Config.logger,
 * which onCreate assigns. Each helper catches any exception and only prints its stack trace, so a
 * failed log never reaches the caller.
 */
package com.dradevia.acidlabs.dradevia;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.onesignal.OneSignal;

import java.util.Locale;

public class Application extends android.app.Application {

    /**
     * Null until onCreate runs, so a helper called earlier throws inside its try and just prints
     * the trace.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    public static void logEventFirebase(String eventName) {
        try {
            firebaseAnalytics.logEvent(eventName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logSimpleEventFacebook(String eventName) {
        try {
            Config.logger.logEvent(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void logEventFirebaseBundel(String eventName, Bundle bundle) {
        try {
            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static void logEventFacebookBundel(String eventName, Bundle bundle) {
        try {
            Config.logger.logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // FirebaseApp is set up first because the performance and analytics calls below rely on
        // the default app.
        FirebaseApp.initializeApp(this);
        FirebasePerformance.startTrace( "" );
        // A failure here is caught so the rest of the setup still runs.
        try {
            AppEventsLogger.activateApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        Config.logger = AppEventsLogger.newLogger(this);

        //initialize Places API
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.api_key), Locale.US);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


}
