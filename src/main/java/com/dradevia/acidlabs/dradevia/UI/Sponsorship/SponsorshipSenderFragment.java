/*
 * Reads the sponsorship code from the session User when the view is built. It then either shows
 * the code with a working share action or, when there is no code, shows a sign-in prompt and greys
 * out the share view. The share action builds a plain-text ACTION_SEND message containing the code
 * and a store link made from the application id, and wraps it in a chooser. The back arrow
 * finishes the host activity rather than popping the fragment.
 */
package com.dradevia.acidlabs.dradevia.UI.Sponsorship;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dradevia.acidlabs.dradevia.BuildConfig;
import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;

/**
 * Sponsorship (action 187): shows the session user's sponsorship code and sends an invitation to
 * install the app, carrying that code, through the system share sheet.
 */
public class SponsorshipSenderFragment extends Fragment {

    public SponsorshipSenderFragment() {
        // Required empty public constructor
    }

    public static SponsorshipSenderFragment newInstance() {
        return new SponsorshipSenderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsorship_sender, container, false);
        ImageView back = view.findViewById(R.id.iv_back);
        back.setOnClickListener(v -> {
            // getActivity returns null once the fragment is detached, hence the check.
            if (getActivity() != null) getActivity().finish();
        });
        // The code is read once here, so a code obtained later, for example after logging in,
        // shows only when the view is rebuilt.
        String code = User.getInstance() != null ? User.getInstance().getSponsorshipCode() : null;
        GoogleSansTextView tvCode = view.findViewById(R.id.tv_sponsorship_code);
        GoogleSansTextView tvShare = view.findViewById(R.id.tv_share_invitation);
        // An empty code is treated the same as a missing one.
        if (code == null || code.isEmpty()) {
            // Without a session user there is no code to send.
            tvCode.setText("Connectez-vous pour obtenir votre code de parrainage");
            // The share view is disabled and dimmed to 40% opacity, and no click listener is set
            // in this branch.
            tvShare.setEnabled(false);
            tvShare.setAlpha(0.4f);
        } else {
            tvCode.setText(code);
            tvShare.setOnClickListener(v -> share(code));
        }
        return view;
    }

    private void share(String code) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The link is built from BuildConfig.APPLICATION_ID, so it follows the package of
        // whichever build variant is running.
        send.putExtra(Intent.EXTRA_TEXT, "Installe l'application et utilise mon code de parrainage " + code
                + " à ton inscription : https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
        startActivity(Intent.createChooser(send, "Inviter un ami"));
    }
}
