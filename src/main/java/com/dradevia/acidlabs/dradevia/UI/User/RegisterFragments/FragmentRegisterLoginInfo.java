/*
 * A registration step that holds login, email, password, confirmation and invitation code inputs,
 * checks them, and copies some of them into a User. onCreateView must run first, because it binds
 * the input fields that validate and fill read. validate reports a status code, and fill writes
 * into a User supplied by the caller.
 */
package com.dradevia.acidlabs.dradevia.UI.User.RegisterFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Utilities;

public class FragmentRegisterLoginInfo extends Fragment {

    @BindView(R.id.textLogin)
    EditText textLogin;
    @BindView(R.id.textEmail)
    EditText textEmail;
    @BindView(R.id.textPassword)
    EditText textPassword;
    @BindView(R.id.textPasswordConfirm)
    EditText textPasswordConfirm;
    @BindView(R.id.tv_invitation_code)
    EditText tv_invitation_code;

    /**
     * While true, each dialog request builds a new dialog; otherwise the instance stored by an
     * earlier request is shown again.
     */
    boolean once = true;
    InvalidInvitaionCodeDialog invalidInvitaionCodeDialog ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_register_login_info, container, false);

        // Sets the @BindView fields from this layout, so validate and fill work only after this
        // point.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    private void showAlertDialog() {

        FragmentManager manager =  getParentFragmentManager();
        if (once) {
            this.invalidInvitaionCodeDialog = new InvalidInvitaionCodeDialog();
        }
        invalidInvitaionCodeDialog.show(manager, "dialog_invalid_invitation_code");

    }


    /**
     * Returns -1 if login or password is empty, -2 if password and confirmation differ, -3 if the
     * email fails Utilities.isValidEmail, and otherwise 1, checking in that order. For example,
     * login "ana", password "a1" and confirmation "a2" give -2. An exception thrown during the
     * checks is printed and also yields 1.
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    public int validate() {
        try {
            if (textLogin.getText() == null ||
                    textLogin.getText().toString().equals("") ||
                    textPassword.getText().toString().equals("") ||
                    textLogin.getText().toString().equals("")) {
                return -1;
            }
            if (!textPassword.getText().toString().equals(textPasswordConfirm.getText().toString())) {
                return -2;
            }
            if (!Utilities.isValidEmail(textEmail.getText())) {
                return -3;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Copies login, email and password into user, each in its own try block so that one failing
     * read does not skip the rest; the confirmation and invitation code are not copied.
     */
    public void fill(User user) {

        try {
            user.setLogin(textLogin.getText().toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            user.setEmail(textEmail.getText().toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            user.setPassword(textPassword.getText().toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
