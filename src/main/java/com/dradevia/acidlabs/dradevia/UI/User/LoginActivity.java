/*
 * Checks that a login and a password are filled and the device is online, then passes them to
 * UserService.login with the button disabled; the service answers through onLoginSuccess or
 * onFailure. Registration is started for a result, so a successful sign-up ends this screen the
 * same way a login does. returnToCaller is the single exit on success, and reads the "from" and
 * "ask_for_select" extras of the intent that opened this screen.
 */
package com.dradevia.acidlabs.dradevia.UI.User;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.ConnectivityService;
import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Service.User.UserAsyncResponse;
import com.dradevia.acidlabs.dradevia.Service.User.UserService;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;

/**
 * Log in with a login (email or phone) and a password. On success the session is open and the
 * screen returns to its caller: RESULT_OK carrying "ask_for_select" back, or, when nothing is
 * below it, the FragmentFactoryActivity action given by "from".
 */
public class LoginActivity extends AppCompatActivity implements UserAsyncResponse {

    /**
     * The request code that onActivityResult matches; any value works as long as both places use
     * this constant.
     */
    private static final int REQUEST_REGISTER = 12;

    @BindView(R.id.registerButton)
    GoogleSansTextView registerButton;
    @BindView(R.id.forgotPasswordButton)
    Button forgotPasswordButton;
    @BindView(R.id.textLogin)
    EditText textLogin;
    @BindView(R.id.textPassword)
    EditText textPassword;
    @BindView(R.id.loginButton)
    Button loginButton;

    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        userService = new UserService(this, this);

        loginButton.setOnClickListener(v -> {
            String login = textLogin.getText().toString().trim();
            // The password is not trimmed, so leading or trailing spaces count as part of it; only
            // a fully empty password is rejected.
            String password = textPassword.getText().toString();
            if (login.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Veuillez saisir votre identifiant et votre mot de passe", Toast.LENGTH_SHORT).show();
            } else if (!ConnectivityService.isOnline(this)) {
                Toast.makeText(this, getString(R.string.internet_connection_problem), Toast.LENGTH_SHORT).show();
            } else {
                // The button stays disabled on success because the screen finishes; only onFailure
                // re-enables it.
                loginButton.setEnabled(false);
                userService.login(login, password);
            }
        });
        registerButton.setOnClickListener(v ->
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER));
        forgotPasswordButton.setOnClickListener(v ->
                startActivity(new Intent(this, ForgetActivity.class)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A registration logs the new user in, so the caller is done with this screen too.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            returnToCaller();
        }
    }

    @Override
    public void onLoginSuccess(User user) {
        returnToCaller();
    }

    @Override
    public void onFailure(String message) {
        loginButton.setEnabled(true);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void returnToCaller() {
        // 0 means no destination was passed, and in that case nothing new is started.
        int from = getIntent().getIntExtra("from", 0);
        // isTaskRoot is true when no activity of this task lies below this one, so finishing would
        // leave nothing on screen. In that case the requested FragmentFactoryActivity screen is
        // opened first. With a caller below, the result alone returns control to it.
        if (isTaskRoot() && from != 0) {
            Intent intent = new Intent(this, FragmentFactoryActivity.class);
            intent.putExtra("action", from);
            startActivity(intent);
        }
        Intent result = new Intent();
        // The caller's flag is echoed back unchanged, or false when it was not given.
        result.putExtra("ask_for_select", getIntent().getBooleanExtra("ask_for_select", false));
        setResult(RESULT_OK, result);
        finish();
    }
}
