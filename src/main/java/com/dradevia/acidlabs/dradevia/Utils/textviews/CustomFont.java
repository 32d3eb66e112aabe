/*
 * Holds three Typeface objects, read from the app's assets once in the constructor and then handed
 * out by getters. Utils.getCustomFont builds one instance with the application context, so the
 * text views share these typefaces instead of reading the files again.
 */
package com.dradevia.acidlabs.dradevia.Utils.textviews;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The three Google Sans weights the app draws its text with, loaded from assets/fonts.
 */
public class CustomFont {
    private final Typeface googleSansRegular;
    private final Typeface googleSansMedium;
    private final Typeface googleSansBold;

    public CustomFont(Context context) {
        // createFromAsset throws at runtime when the asset is missing, so one missing file makes
        // the constructor fail.
        googleSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/GoogleSans-Regular.ttf");
        googleSansMedium = Typeface.createFromAsset(context.getAssets(), "fonts/GoogleSans-Medium.ttf");
        googleSansBold = Typeface.createFromAsset(context.getAssets(), "fonts/GoogleSans-Bold.ttf");
    }

    public Typeface getGoogleSansRegular() {
        return googleSansRegular;
    }

    public Typeface getGoogleSansMedium() {
        return googleSansMedium;
    }

    public Typeface getGoogleSansBold() {
        return googleSansBold;
    }
}
