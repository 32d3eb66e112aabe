/*
 * Builds the settings screen from four FragmentGotoItem rows, added into a LinearLayout in one
 * committed transaction. Three rows carry an Intent and open their screen directly. The log-out
 * row has none, so its tap comes back through onPerform, which tells it apart by its fragment tag.
 * The title is refreshed in onResume from the session User, or from the stored user when there is
 * no session.
 */
package com.dradevia.acidlabs.dradevia.UI.Profile.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser;
import com.dradevia.acidlabs.dradevia.OnActionPerformed;
import com.dradevia.acidlabs.dradevia.PreferenceManagerService;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments;
import com.dradevia.acidlabs.dradevia.VyndGlobal;

/**
 * The logged-in user's settings: edit profile, order history, sponsorship and log out, each a
 * FragmentGotoItem row (order history is FragmentFactoryActivity action 188, sponsorship 187). The
 * title shows the user's name.
 */
public class ProfileSettingsActivity extends AppCompatActivity implements OnActionPerformed<FragmentGotoItem> {

    @BindView(R.id.imageCloseProfileSettings)
    ImageView imageClose;
    @BindView(R.id.linearLayoutProfileSettings)
    LinearLayout linearLayout;
    @BindView(R.id.textProfileTitle)
    TextView textProfileTitle;

    /**
     * This tag is given only to the log-out row when it is added, and onPerform compares against
     * it, so both places must use this same constant.
     */
    private static final String LOGOUT_TAG = "logout";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        ButterKnife.bind(this);
        imageClose.setOnClickListener(v -> finish());

        // Rows are added only on first creation. After a configuration change the fragment manager
        // restores them itself, and adding them again would show each row twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.linearLayoutProfileSettings, FragmentGotoItem.newInstance("Modifier mon profil",
                            android.R.drawable.ic_menu_edit, new Intent(this, EditProfileActivity.class)))
                    .add(R.id.linearLayoutProfileSettings, FragmentGotoItem.newInstance("Historique des commandes",
                            android.R.drawable.ic_menu_recent_history, factoryIntent(Fragments.ORDER_HISTORY_FRAGMENT)))
                    .add(R.id.linearLayoutProfileSettings, FragmentGotoItem.newInstance("Parrainage",
                            android.R.drawable.ic_menu_share, factoryIntent(Fragments.SPONSORSHIP_FRAGMENT)))
                    .add(R.id.linearLayoutProfileSettings, FragmentGotoItem.newInstance("Déconnexion",
                            android.R.drawable.ic_lock_power_off, null), LOGOUT_TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a name edited in EditProfileActivity shows at once.
        User user = User.getInstance();
        // Used only as a fallback when the session User is null; if both are null, the title keeps
        // whatever text it already had.
        StoredUser storedUser = VyndGlobal.getLoggedInUser();
        if (user != null) {
            // Null names become empty strings so the title never shows "null"; when both names are
            // missing, the title is a single space.
            textProfileTitle.setText((user.getFname() != null ? user.getFname() : "") + " " + (user.getLname() != null ? user.getLname() : ""));
        } else if (storedUser != null) {
            textProfileTitle.setText(storedUser.getName());
        }
    }

    /**
     * FragmentFactoryActivity receives the int under the "action" key; LoginActivity builds its
     * intent with the same key.
     */
    private Intent factoryIntent(int action) {
        Intent intent = new Intent(this, FragmentFactoryActivity.class);
        intent.putExtra("action", action);
        return intent;
    }

    /**
     * The only row without an intent is log out: the session and the stored user, cart and
     * address are cleared and the screen closes.
     */
    @Override
    public void onPerform(FragmentGotoItem item) {
        // Rows with an intent do not reach here, since FragmentGotoItem starts their intent
        // instead; a call from any row without this tag is ignored.
        if (LOGOUT_TAG.equals(item.getTag())) {
            PreferenceManagerService.logout(this);
            User.setInstance(null);
            finish();
        }
    }
}
