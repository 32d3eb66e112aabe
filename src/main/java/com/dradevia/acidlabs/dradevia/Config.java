package com.dradevia.acidlabs.dradevia;

import com.facebook.appevents.AppEventsLogger;

public class Config {
    /**
     * Facebook events logger; Application.onCreate assigns it, and null before that.
     */
    public static AppEventsLogger logger;
}
