/*
 * Assigns the personal-info fragment's first name, last name, phone and mobile inputs from a root
 * view, and sets them back to null on unbind so the fragment no longer holds those views.
 */
package com.dradevia.acidlabs.dradevia.UI.User.RegisterFragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;

public class FragmentRegisterPersonalInfo_ViewBinding implements Unbinder {
    private FragmentRegisterPersonalInfo target;

    public FragmentRegisterPersonalInfo_ViewBinding(FragmentRegisterPersonalInfo target, View source) {
        this.target = target;

        target.textLastName = Utils.findRequiredViewAsType(source, R.id.textLastName, "field 'textLastName'", EditText.class);
        target.textFirstName = Utils.findRequiredViewAsType(source, R.id.textFirstName, "field 'textFirstName'", EditText.class);
        target.textPhoneNumber = Utils.findRequiredViewAsType(source, R.id.textPhoneNumber, "field 'textPhoneNumber'", EditText.class);
        target.textMobileNumber = Utils.findRequiredViewAsType(source, R.id.textMobileNumber, "field 'textMobileNumber'", EditText.class);
    }

    @Override
    public void unbind() {
        FragmentRegisterPersonalInfo target = this.target;
        // The target reference is dropped before the fields are nulled, so any later unbind on
        // this object throws rather than acting on the fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textLastName = null;
        target.textFirstName = null;
        target.textPhoneNumber = null;
        target.textMobileNumber = null;
    }
}
