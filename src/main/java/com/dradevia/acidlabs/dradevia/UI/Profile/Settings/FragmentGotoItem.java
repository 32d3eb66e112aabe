/*
 * Builds a settings row fragment whose label, icon resource and optional target Intent travel in
 * its arguments Bundle, so they survive the fragment being recreated. It must be created through
 * newInstance, because onCreateView reads the arguments with requireArguments, which throws when
 * none were set. The click handler on the row chooses between starting the Intent and calling back
 * the host activity.
 */
package com.dradevia.acidlabs.dradevia.UI.Profile.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.OnActionPerformed;
import com.dradevia.acidlabs.dradevia.R;

/**
 * One row of the profile settings: an icon and a label. A tap starts the row's intent; a row
 * without one is reported to the host activity when it is an OnActionPerformed of this row.
 */
public class FragmentGotoItem extends Fragment {

    @BindView(R.id.profileSettingLabel)
    TextView label;
    @BindView(R.id.profileSettingIcon)
    ImageView icon;
    @BindView(R.id.itemProfileSetting)
    ConstraintLayout constraintLayout;

    /**
     * icon is a drawable resource id. target may be null for a row the host handles itself, as the
     * log-out row in ProfileSettingsActivity is.
     */
    public static FragmentGotoItem newInstance(String label, int icon, Intent target) {
        FragmentGotoItem fragment = new FragmentGotoItem();
        Bundle args = new Bundle();
        args.putString("label", label);
        args.putInt("icon", icon);
        args.putParcelable("target", target);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_goto_item, container, false);
        ButterKnife.bind(this, rootView);
        Bundle args = requireArguments();
        label.setText(args.getString("label"));
        icon.setImageResource(args.getInt("icon"));
        constraintLayout.setOnClickListener(v -> {
            Intent target = args.getParcelable("target");
            // A null target falls back to the host. The cast is unchecked because the generic type
            // argument cannot be tested at runtime, and a host that is not an OnActionPerformed
            // makes the tap do nothing.
            if (target != null) {
                startActivity(target);
            } else if (getActivity() instanceof OnActionPerformed) {
                ((OnActionPerformed<FragmentGotoItem>) getActivity()).onPerform(this);
            }
        });
        return rootView;
    }
}
