/*
 * Profile tab shown to users who are not signed in. It inflates its layout, binds its one button
 * and makes that button open LoginActivity.
 */
package com.dradevia.acidlabs.dradevia.UI.Profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.UI.User.LoginActivity;

public class FragmentProfileNoLogin extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Here container only supplies layout parameters.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_profile_no_login, container, false);
        ButterKnife.bind(this, rootView);
        // The listener is set after binding, because buttonGoToLogin stays null until
        // ButterKnife.bind fills it.
        buttonGoToLogin.setOnClickListener(v ->
                startActivity(new Intent(getActivity(), LoginActivity.class)));
        return rootView;
    }

    @BindView(R.id.buttonGoToLogin)
    Button buttonGoToLogin;

}
