/*
 * Shows the session user's names, e-mail and mobile in editable fields, checks the edited values
 * in submit, and sends them to UserService.updateProfile as a new User that keeps the current id.
 * The service reports back through the UserAsyncResponse callbacks: onUpdateSuccess shows a toast
 * and closes the screen, and onFailure re-enables the submit button so the user can retry. The
 * button stays disabled from the moment a request is sent until one of those callbacks runs.
 */
package com.dradevia.acidlabs.dradevia.UI.Profile.Settings;

import android.os.Bundle;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.ConnectivityService;
import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Service.User.UserAsyncResponse;
import com.dradevia.acidlabs.dradevia.Service.User.UserService;

/**
 * Edits the session user's first name, last name, e-mail and phone. The account service's copy is
 * updated first; its answer then replaces the session and stored user.
 */
public class EditProfileActivity extends AppCompatActivity implements UserAsyncResponse {

    @BindView(R.id.buttonBack)
    ImageView buttonBack;
    @BindView(R.id.textFname)
    TextView textFname;
    @BindView(R.id.textLname)
    TextView textLname;
    @BindView(R.id.textEmail)
    TextView textEmail;
    @BindView(R.id.textPhoneNumber)
    TextView textPhoneNumber;
    @BindView(R.id.buttonSubmit)
    TextView buttonSubmit;

    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        ButterKnife.bind(this);
        userService = new UserService(this, this);
        buttonBack.setOnClickListener(v -> finish());

        User user = User.getInstance();
        // With no session user there is nothing to show and no id to send, so the screen closes
        // before any field is filled or the submit listener is set.
        if (user == null) {
            finish();
            return;
        }
        textFname.setText(user.getFname());
        textLname.setText(user.getLname());
        textEmail.setText(user.getEmail());
        textPhoneNumber.setText(user.getMobile());
        // submit receives the user captured here, and only its id is copied into the update.
        buttonSubmit.setOnClickListener(v -> submit(user));
    }

    private void submit(User current) {
        String fname = textFname.getText().toString().trim();
        String lname = textLname.getText().toString().trim();
        String email = textEmail.getText().toString().trim();
        String mobile = textPhoneNumber.getText().toString().trim();
        // Checks run in order, and the first failure shows its message and stops the rest: names,
        // then e-mail format, then mobile, then connectivity. The mobile must be 8 to 15 digits
        // with an optional leading +. For example, "+21612345678" passes with 11 digits, while
        // "1234567" fails with 7.
        if (fname.isEmpty() || lname.isEmpty()) {
            toast("Le nom et le prénom sont obligatoires");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            toast("Adresse email invalide");
        } else if (!mobile.matches("\\+?[0-9]{8,15}")) {
            toast("Numéro de téléphone invalide");
        } else if (!ConnectivityService.isOnline(this)) {
            toast(getString(R.string.internet_connection_problem));
        } else {
            // A fresh User carries only the id and the four edited fields; no other field of the
            // current user is copied into it.
            User edited = new User();
            edited.setId(current.getId());
            edited.setFname(fname);
            edited.setLname(lname);
            edited.setEmail(email);
            edited.setMobile(mobile);
            // Disabled so repeated taps cannot send duplicate updates; onFailure turns it back on,
            // and on success the screen finishes instead.
            buttonSubmit.setEnabled(false);
            userService.updateProfile(edited);
        }
    }

    @Override
    public void onUpdateSuccess(User user) {
        toast("Profil mis à jour");
        finish();
    }

    @Override
    public void onFailure(String message) {
        // Re-enables the button disabled in submit, so the user can correct the values and send
        // again.
        buttonSubmit.setEnabled(true);
        toast(message);
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
