/*
 * Hands off straight to FragmentFactoryActivity, whose "action" extra picks the screen to show,
 * and shows nothing itself.
 */
package com.dradevia.acidlabs.dradevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments;

/**
 * The app's entry point: opens the home screen (LivraisonFragment) and finishes.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, FragmentFactoryActivity.class).putExtra("action", Fragments.DELIVERY_FRAGMENT));
        // Finishing now keeps this activity off the back stack, so Back from the next screen does
        // not land here.
        finish();
    }
}
