/*
 * Assigns the submit fragment's five text views, for login, email, first name, last name and
 * mobile, from a root view, and nulls them on unbind.
 */
package com.dradevia.acidlabs.dradevia.UI.User.RegisterFragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;

public class FragmentRegisterSubmit_ViewBinding implements Unbinder {
    private FragmentRegisterSubmit target;

    public FragmentRegisterSubmit_ViewBinding(FragmentRegisterSubmit target, View source) {
        this.target = target;

        // Each lookup requires the id to exist under source as a TextView; otherwise ButterKnife
        // raises an error naming the quoted field.
        target.textLoginFinal = Utils.findRequiredViewAsType(source, R.id.textLoginFinal, "field 'textLoginFinal'", TextView.class);
        target.textEmailFinal = Utils.findRequiredViewAsType(source, R.id.textEmailFinal, "field 'textEmailFinal'", TextView.class);
        target.textFnameFinal = Utils.findRequiredViewAsType(source, R.id.textFnameFinal, "field 'textFnameFinal'", TextView.class);
        target.textLnameFinal = Utils.findRequiredViewAsType(source, R.id.textLnameFinal, "field 'textLnameFinal'", TextView.class);
        target.textMobileFinal = Utils.findRequiredViewAsType(source, R.id.textMobileFinal, "field 'textMobileFinal'", TextView.class);
    }

    @Override
    public void unbind() {
        FragmentRegisterSubmit target = this.target;
        // Unbind works once per binding; a repeat call sees target as null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textLoginFinal = null;
        target.textEmailFinal = null;
        target.textFnameFinal = null;
        target.textLnameFinal = null;
        target.textMobileFinal = null;
    }
}
