/*
 * Full-screen dialog that back presses and outside taps cannot dismiss, so the update button is
 * its only action. The button opens the app's store listing through the activity passed in. It
 * tries an app-market link first and a web page second.
 */
package com.dradevia.acidlabs.dradevia.UI.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradevia.acidlabs.dradevia.R;

public class DialogDradeviaForcedUpdate extends Dialog {
    private final Activity activity;

    public DialogDradeviaForcedUpdate(Activity activity) {
        super(activity, R.style.DialogFullScreen);
        this.activity = activity;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_dradevia_forced_update);
        ButterKnife.bind(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @OnClick(R.id.btn_update)
    void openStore() {
        try {
            // If no installed app handles the market scheme, ActivityNotFoundException sends the
            // user to the web listing instead. The dialog itself stays open in both cases.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=com.mappnet.dradevia")));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mappnet.dradevia")));
        }
    }
}
