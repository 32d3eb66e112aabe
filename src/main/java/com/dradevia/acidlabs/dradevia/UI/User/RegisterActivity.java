/*
 * One User object is filled step by step: the login-info fragment writes into it after page 0
 * validates, the personal-info fragment after page 1, and the summary fragment is shown it before
 * page 2 appears. The three fragments are created with the activity and handed to a
 * FragmentPagerAdapter, with every page kept alive so its fields are still bound when validate and
 * fill are called. Back moves one page at a time and restores the button label. The last page's
 * click sends the User to UserService.register, whose callbacks close the screen or re-enable the
 * button.
 */
package com.dradevia.acidlabs.dradevia.UI.User;

import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.ConnectivityService;
import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Service.User.UserAsyncResponse;
import com.dradevia.acidlabs.dradevia.Service.User.UserService;
import com.dradevia.acidlabs.dradevia.UI.User.RegisterFragments.FragmentRegisterLoginInfo;
import com.dradevia.acidlabs.dradevia.UI.User.RegisterFragments.FragmentRegisterPersonalInfo;
import com.dradevia.acidlabs.dradevia.UI.User.RegisterFragments.FragmentRegisterSubmit;

/**
 * Registration in three pages: login info, personal info, then a summary. nextButton validates the
 * current page before moving on (pages do not swipe); on the last page it creates the account,
 * which also logs the user in, and the screen closes with RESULT_OK.
 */
public class RegisterActivity extends AppCompatActivity implements UserAsyncResponse {

    @BindView(R.id.viewPagerRegister)
    ViewPager viewPager;
    @BindView(R.id.nextButton)
    Button nextButton;

    /**
     * The single User being built; each fill call adds to it, and register receives it.
     */
    private final User user = new User();
    private final FragmentRegisterLoginInfo loginInfo = new FragmentRegisterLoginInfo();
    private final FragmentRegisterPersonalInfo personalInfo = new FragmentRegisterPersonalInfo();
    private final FragmentRegisterSubmit submit = new FragmentRegisterSubmit();
    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        userService = new UserService(this, this);

        final Fragment[] steps = {loginInfo, personalInfo, submit};
        // A limit of 2 keeps all three pages in memory, so the fragments the user has moved past
        // are not destroyed and their views can still be read.
        viewPager.setOffscreenPageLimit(steps.length - 1);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED, while
        // the others stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the instances held in this activity's fields, so validate and fill act
                // on the fragments the pager shows.
                return steps[position];
            }

            @Override
            public int getCount() {
                return steps.length;
            }
        });
        // Consuming every touch stops swiping, so the only way forward is next, which validates
        // first.
        viewPager.setOnTouchListener((v, event) -> true);
        nextButton.setOnClickListener(v -> next());
    }

    private void next() {
        switch (viewPager.getCurrentItem()) {
            case 0:
                // Any value other than -1, -2 or -3 counts as valid, and each of those three codes
                // maps to its own message.
                int loginCheck = loginInfo.validate();
                if (loginCheck == -1) {
                    toast("L'identifiant et le mot de passe sont obligatoires");
                } else if (loginCheck == -2) {
                    toast("Les mots de passe ne correspondent pas");
                } else if (loginCheck == -3) {
                    toast("Adresse email invalide");
                } else {
                    loginInfo.fill(user);
                    viewPager.setCurrentItem(1);
                }
                break;
            case 1:
                int personalCheck = personalInfo.validate();
                if (personalCheck == -1) {
                    toast("Le nom et le prénom sont obligatoires");
                } else if (personalCheck == -2) {
                    toast("Numéro de mobile invalide");
                } else {
                    personalInfo.fill(user);
                    // The summary gets the user after both steps have filled it, so it shows the
                    // final values.
                    submit.show(user);
                    viewPager.setCurrentItem(2);
                    // The label changes only here, and onBackPressed sets it back to "Suivant"
                    // when leaving a page.
                    nextButton.setText("Créer mon compte");
                }
                break;
            // Page 2 and beyond: the account is sent only when the device is online, with the
            // button disabled until onFailure.
            default:
                if (ConnectivityService.isOnline(this)) {
                    nextButton.setEnabled(false);
                    userService.register(user);
                } else {
                    toast(getString(R.string.internet_connection_problem));
                }
        }
    }

    @Override
    public void onBackPressed() {
        // On pages 1 and 2, back moves one page left; only on page 0 does it close the screen.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            nextButton.setText("Suivant");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRegisterSuccess(User created) {
        // RESULT_OK is what LoginActivity checks for REQUEST_REGISTER, treating the new user as
        // logged in and returning to its own caller.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailure(String message) {
        nextButton.setEnabled(true);
        toast(message);
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
