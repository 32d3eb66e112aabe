/*
 * Holds the four personal-info fields of registration; RegisterActivity calls validate first and
 * calls fill only when validate does not return -1 or -2. validate and fill read the bound views
 * directly, so both need onCreateView to have run, which the pager's offscreen page limit provides
 * during registration.
 */
package com.dradevia.acidlabs.dradevia.UI.User.RegisterFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.R;

/**
 * Personal-info step of registration: names, phone and mobile.
 */
public class FragmentRegisterPersonalInfo extends Fragment {

    @BindView(R.id.textLastName)
    EditText textLastName;
    @BindView(R.id.textFirstName)
    EditText textFirstName;
    @BindView(R.id.textPhoneNumber)
    EditText textPhoneNumber;
    @BindView(R.id.textMobileNumber)
    EditText textMobileNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_register_personal_info, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Returns -1 for an empty first or last name, -2 for a mobile that is not 8 to 15 digits (an
     * optional leading +), and 1 otherwise. The phone is optional.
     */
    public int validate() {
        if (textFirstName.getText().toString().trim().isEmpty() ||
                textLastName.getText().toString().trim().isEmpty()) {
            return -1;
        }
        // For example, "+21612345678" has 11 digits after the + and passes, while "12 34 56 78"
        // fails because trim does not remove the inner spaces.
        if (!textMobileNumber.getText().toString().trim().matches("\\+?[0-9]{8,15}")) {
            return -2;
        }
        return 1;
    }

    public void fill(User user) {
        user.setFname(textFirstName.getText().toString().trim());
        user.setLname(textLastName.getText().toString().trim());
        // The phone is written even when empty, as an empty string, since validate does not check
        // it.
        user.setPhone(textPhoneNumber.getText().toString().trim());
        user.setMobile(textMobileNumber.getText().toString().trim());
    }
}
