/*
 * Password recovery screen: a tap on the button checks the network, swaps the button for a
 * progress bar and sends the entered login to UserService.forget. The activity is handed to
 * UserService and implements UserAsyncResponse, and its onForgetSuccess and onFailure callbacks
 * restore the button; success also closes the screen.
 */
package com.dradevia.acidlabs.dradevia.UI.User;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Service.User.UserAsyncResponse;
import com.dradevia.acidlabs.dradevia.Service.User.UserService;
import com.dradevia.acidlabs.dradevia.Utilities;

import java.util.Objects;

public class ForgetActivity extends AppCompatActivity implements UserAsyncResponse {

    @BindView(R.id.textLogin)
    EditText textLogin ;
    @BindView(R.id.loginButton)
    Button loginButton ;
    @BindView(R.id.progressBar2)
    ProgressBar progressBar2 ;

    private UserService userService ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        // Must follow setContentView, because binding looks up the @BindView views in the inflated
        // layout.
        ButterKnife.bind(this);
        userService = new UserService(this);
        loginButton.setOnClickListener(v->{
            if(Utilities.isNetworkAvailable(this)) {
                // The login is sent as typed, so an empty field still reaches the service.
                String login = Objects.requireNonNull(textLogin.getText()).toString();
                // The button is hidden during the request so it cannot be tapped twice.
                progressBar2.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.INVISIBLE);
                userService.forget(login);
            }else {
                Toast.makeText(this, getResources().getString(R.string.internet_connection_problem), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onForgetSuccess(String message) {
        progressBar2.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        // Shown with the application context, which stays valid after finish() closes the
        // activity.
        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
        try {
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restores the button so the user can retry after an error.
     */
    @Override
    public void onFailure(String message) {
        progressBar2.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
