/*
 * Wires the login-info fragment's five text inputs, including the invitation code, to their layout
 * views and clears them on unbind. The constructor stores the fragment as target so that unbind
 * can null those same fields. A missing view or a wrong type for any id makes the lookup fail,
 * with the quoted field name in its message.
 */
package com.dradevia.acidlabs.dradevia.UI.User.RegisterFragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;

public class FragmentRegisterLoginInfo_ViewBinding implements Unbinder {
    private FragmentRegisterLoginInfo target;

    public FragmentRegisterLoginInfo_ViewBinding(FragmentRegisterLoginInfo target, View source) {
        this.target = target;

        target.tv_invitation_code = Utils.findRequiredViewAsType(source, R.id.tv_invitation_code, "field 'tv_invitation_code'", EditText.class);
        target.textLogin = Utils.findRequiredViewAsType(source, R.id.textLogin, "field 'textLogin'", EditText.class);
        target.textEmail = Utils.findRequiredViewAsType(source, R.id.textEmail, "field 'textEmail'", EditText.class);
        target.textPassword = Utils.findRequiredViewAsType(source, R.id.textPassword, "field 'textPassword'", EditText.class);
        target.textPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.textPasswordConfirm, "field 'textPasswordConfirm'", EditText.class);
    }

    @Override
    public void unbind() {
        FragmentRegisterLoginInfo target = this.target;
        // Calling unbind again after it has cleared target throws instead of nulling the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_invitation_code = null;
        target.textLogin = null;
        target.textEmail = null;
        target.textPassword = null;
        target.textPasswordConfirm = null;
    }
}
