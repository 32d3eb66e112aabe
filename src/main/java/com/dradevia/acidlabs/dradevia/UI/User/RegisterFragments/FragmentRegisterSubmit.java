/*
 * Registration's last page inflates its layout, binds five read-only text fields with ButterKnife,
 * and fills them from a User through show. The fields are set only by the bind call in
 * onCreateView, so show can run only after the view has been created.
 */
package com.dradevia.acidlabs.dradevia.UI.User.RegisterFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.R;

/**
 * Last step of registration: shows what will be sent, for the user to check.
 */
public class FragmentRegisterSubmit extends Fragment {

    /**
     * ButterKnife.bind fills these five views from the ids in fragment_register_submit. Each one
     * is null until onCreateView has run.
     */
    @BindView(R.id.textLoginFinal)
    TextView textLoginFinal;
    @BindView(R.id.textEmailFinal)
    TextView textEmailFinal;
    @BindView(R.id.textFnameFinal)
    TextView textFnameFinal;
    @BindView(R.id.textLnameFinal)
    TextView textLnameFinal;
    @BindView(R.id.textMobileFinal)
    TextView textMobileFinal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_register_submit, container, false);
        // Binding has to follow inflation, because it looks the ids up in rootView, and it has to
        // come before show, which uses every bound field.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * The view must exist, so the pager keeps this page created ahead of time.
     */
    public void show(User user) {
        // Each getter's value goes straight into its view, without formatting or checks. A null
        // value shows as empty text, since TextView treats null as "".
        textLoginFinal.setText(user.getLogin());
        textEmailFinal.setText(user.getEmail());
        textFnameFinal.setText(user.getFname());
        textLnameFinal.setText(user.getLname());
        textMobileFinal.setText(user.getMobile());
    }
}
