/*
 * Drives the account screens end to end under Robolectric. Each test builds or follows activities,
 * types into fields and clicks, then checks toasts, activity results, the User singleton, the
 * stored current account and answers from the backend. Tests that need a logged-in user go through
 * the real login screen via logIn. newAccount first registers a fresh account, so edits to the
 * profile or phone never change the seeded one. Asynchronous outcomes are awaited with waitFor on
 * something visible, and in places the main looper is idled so posted work ends before assertions.
 * The static accounts counter is shared by newAccount and the registration test, giving each
 * created login, e-mail and mobile a distinct number within a run.
 */
package com.dradevia.acidlabs.dradevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.Model.livraison.Address;
import com.dradevia.acidlabs.dradevia.UI.Profile.Settings.EditProfileActivity;
import com.dradevia.acidlabs.dradevia.UI.Profile.Settings.ProfileSettingsActivity;
import com.dradevia.acidlabs.dradevia.UI.Sponsorship.SponsorshipSenderFragment;
import com.dradevia.acidlabs.dradevia.UI.SupportChatActivity;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.UI.User.ForgetActivity;
import com.dradevia.acidlabs.dradevia.UI.User.LoginActivity;
import com.dradevia.acidlabs.dradevia.UI.User.RegisterActivity;
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils;
import com.dradevia.acidlabs.dradevia.livraison.LivraisonFragment;
import com.dradevia.acidlabs.dradevia.livraison.historique.OrderHistoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J25-J31 (account, profile, phone, support, sponsorship) and J2's address picker. */
public class AccountTest extends AppTest {

    /**
     * Static because JUnit builds a new instance for each test method. Numbers therefore keep
     * rising across every test in one run instead of restarting. It is incremented before use, so
     * the first account gets 1.
     */
    private static int accounts;

    /**
     * Tapping a business while logged out leads to login with "from" set to 176, the same action
     * number home() opens. After logging in, the screen returns RESULT_OK with ask_for_select
     * true. The user id, the stored account and the global user all match the seeded account.
     */
    @Test
    public void businessTapWhileLoggedOutLogsIn() {
        FragmentFactoryActivity home = home();
        RecyclerView free = home.findViewById(R.id.rv_livraison_gratuite);
        // Waits for more than one child because the click goes to the child at index 1.
        waitFor("free-delivery businesses", () -> free.getChildCount() > 1);
        free.getChildAt(1).performClick();
        LoginActivity login = next(home, LoginActivity.class);
        assertEquals(176, login.getIntent().getIntExtra("from", 0));

        logIn(login, "sami@example.com", "secret123");
        assertEquals("u-1", User.getInstance().getId());
        assertEquals("sami@example.com", PreferenceManagerService.getCurrentCompte(login).getEmail());
        assertEquals("Sami Ben Ali", VyndGlobal.getLoggedInUser().getName());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("ask_for_select", false));
    }

    /**
     * The empty-field refusal is synchronous, so its toast is read at once. The wrong-password
     * refusal arrives asynchronously and is awaited. Afterwards the button must be usable again,
     * the screen must stay open, and neither the singleton nor a stored account may exist.
     */
    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Veuillez saisir votre identifiant et votre mot de passe", ShadowToast.getTextOfLatestToast());

        type(login, R.id.textLogin, "20123456");
        type(login, R.id.textPassword, "wrong");
        login.findViewById(R.id.loginButton).performClick();
        waitFor("the refusal", () -> "identifiant ou mot de passe incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        assertFalse(login.isFinishing());
        assertNull(User.getInstance());
        assertNull(PreferenceManagerService.getCurrentCompte(login));
    }

    @Test
    public void registerFromLoginCreatesAccountAndLogsIn() {
        FragmentFactoryActivity home = home();
        home.findViewById(R.id.iv_user).performClick();
        LoginActivity login = next(home, LoginActivity.class);
        login.findViewById(R.id.registerButton).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
        // Idling lets the registration screen finish the work it posted during setup before the
        // fragment manager is queried.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Starting a registration is not an invalid invitation code.
        assertNull(register.getSupportFragmentManager().findFragmentByTag("dialog_invalid_invitation_code"));

        // The shared counter keeps the login, e-mail and mobile new each time. For example,
        // counter 2 gives login lina2 and mobile 55500002, whose prefix differs from newAccount's
        // 5660000.
        String n = String.valueOf(++accounts);
        type(register, R.id.textLogin, "lina" + n);
        type(register, R.id.textEmail, "lina" + n + "@example.com");
        type(register, R.id.textPassword, "pw12345");
        type(register, R.id.textPasswordConfirm, "pw12345");
        // Three Next clicks walk the pages: credentials, then name and mobile, then a summary. The
        // summary's fields are checked before the last click submits.
        register.findViewById(R.id.nextButton).performClick();
        type(register, R.id.textFirstName, "Lina");
        type(register, R.id.textLastName, "Trabelsi");
        type(register, R.id.textMobileNumber, "5550000" + n);
        register.findViewById(R.id.nextButton).performClick();
        assertEquals("lina" + n + "@example.com", text(register, R.id.textEmailFinal));
        assertEquals("Trabelsi", text(register, R.id.textLnameFinal));
        register.findViewById(R.id.nextButton).performClick();
        waitFor("the new account", register::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("Lina", User.getInstance().getFname());
        assertNotNull(User.getInstance().getSponsorshipCode());
        assertEquals("lina" + n + "@example.com", PreferenceManagerService.getCurrentCompte(register).getEmail());
        // The login screen finishes only after it receives RESULT_OK for its registration request,
        // which is fed back here by hand.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        // The chosen login is the one to log in with from now on.
        assertEquals(200, call("POST", "user/login", "{\"login\":\"lina" + n + "\",\"password\":\"pw12345\"}").get("code").getAsInt());
    }

    /**
     * Checks run page by page in order: required login and password, matching passwords, then
     * e-mail form. The pager stays on page 0 until all of them pass. The mobile "123" is refused
     * locally. "20123456" passes locally but is refused asynchronously as already used, leaving
     * Next enabled, the screen open and no user set.
     */
    @Test
    public void registrationStepsRefuseBadInput() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View next = register.findViewById(R.id.nextButton);
        next.performClick();
        assertEquals("L'identifiant et le mot de passe sont obligatoires", ShadowToast.getTextOfLatestToast());
        type(register, R.id.textLogin, "sami");
        type(register, R.id.textPassword, "pw12345");
        type(register, R.id.textPasswordConfirm, "pw1234");
        next.performClick();
        assertEquals("Les mots de passe ne correspondent pas", ShadowToast.getTextOfLatestToast());
        type(register, R.id.textPasswordConfirm, "pw12345");
        type(register, R.id.textEmail, "sami@");
        next.performClick();
        assertEquals("Adresse email invalide", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) register.findViewById(R.id.viewPagerRegister)).getCurrentItem());

        type(register, R.id.textEmail, "sami@example.com");
        next.performClick();
        type(register, R.id.textFirstName, "Sami");
        type(register, R.id.textLastName, "Ben Ali");
        type(register, R.id.textMobileNumber, "123");
        next.performClick();
        assertEquals("Numéro de mobile invalide", ShadowToast.getTextOfLatestToast());
        type(register, R.id.textMobileNumber, "20123456");
        next.performClick();
        // The first click leaves the name page and the second submits from the summary.
        next.performClick();
        waitFor("the refusal", () -> "email ou mobile déjà utilisé".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(next.isEnabled());
        assertFalse(register.isFinishing());
        assertNull(User.getInstance());
    }

    /**
     * An unknown login is refused while the button is shown again and the progress bar hidden, so
     * the user can retry. A known mobile number is then accepted, the screen finishes, and the
     * toast names the account's e-mail.
     */
    @Test
    public void forgottenPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPasswordButton).performClick();
        ForgetActivity forget = next(login, ForgetActivity.class);
        View button = forget.findViewById(R.id.loginButton);

        type(forget, R.id.textLogin, "nobody@example.com");
        button.performClick();
        waitFor("the refusal", () -> "aucun compte pour cet identifiant".equals(ShadowToast.getTextOfLatestToast()));
        // The user can correct the login and ask again.
        assertTrue(shown(button));
        assertFalse(shown(forget.findViewById(R.id.progressBar2)));
        assertFalse(forget.isFinishing());

        type(forget, R.id.textLogin, "20123456");
        button.performClick();
        waitFor("the reset", forget::isFinishing);
        assertEquals("Demande de réinitialisation enregistrée pour sami@example.com", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Rows are used by index across these tests: 0 edits the profile, 1 opens order history, 2
     * opens sponsorship and 3 logs out. The title joins first and last name, so a fresh account
     * shows "Nour Test".
     */
    @Test
    public void profileSettingsRowsFromHomeUserIcon() {
        String email = newAccount("Nour");
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, "pw12345");
        FragmentFactoryActivity home = home();
        home.findViewById(R.id.iv_user).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileSettingsActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ProfileSettingsActivity> controller = Robolectric.buildActivity(ProfileSettingsActivity.class, open).setup();
        ProfileSettingsActivity settings = controller.get();
        assertEquals("Nour Test", text(settings, R.id.textProfileTitle));
        LinearLayout rows = settings.findViewById(R.id.linearLayoutProfileSettings);
        assertEquals(4, rows.getChildCount());

        row(rows, 1).performClick();
        FragmentFactoryActivity history = next(settings, FragmentFactoryActivity.class);
        waitFor("order history", () -> fragment(history) instanceof OrderHistoryFragment);

        row(rows, 0).performClick();
        EditProfileActivity edit = next(settings, EditProfileActivity.class);
        assertEquals("Nour", text(edit, R.id.textFname));
        type(edit, R.id.textLname, "Mansour");
        type(edit, R.id.textPhoneNumber, "98765432");
        edit.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the update", edit::isFinishing);
        assertEquals("98765432", VyndGlobal.getLoggedInUser().getPhone());
        assertEquals("Mansour", PreferenceManagerService.getCurrentCompte(edit).getLastName());
        // Logging in with the new phone as identifier shows that the edit reached the backend, not
        // only the local copies.
        assertEquals("Mansour", call("POST", "user/login", "{\"login\":\"98765432\",\"password\":\"pw12345\"}").get("lname").getAsString());
        // The settings title is expected to show the edited last name only after a pause and
        // resume cycle.
        controller.pause().resume();
        assertEquals("Nour Mansour", text(settings, R.id.textProfileTitle));

        // Logging out finishes settings and clears both the singleton and the stored account, so
        // the home user icon leads to login again.
        row(rows, 3).performClick();
        assertTrue(settings.isFinishing());
        assertNull(User.getInstance());
        assertNull(PreferenceManagerService.getCurrentCompte(settings));
        home.findViewById(R.id.iv_user).performClick();
        next(home, LoginActivity.class);
    }

    /**
     * A blank first name, a malformed e-mail, and then an e-mail already held by the seeded
     * account are refused in turn. Only the last refusal is asynchronous. After it, Submit stays
     * enabled and the singleton still holds the account's original e-mail.
     */
    @Test
    public void editProfileRefusesBadInput() {
        String email = newAccount("Rim");
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, "pw12345");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        View submit = edit.findViewById(R.id.buttonSubmit);
        type(edit, R.id.textFname, " ");
        submit.performClick();
        assertEquals("Le nom et le prénom sont obligatoires", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.textFname, "Rim");
        type(edit, R.id.textEmail, "rim.example.com");
        submit.performClick();
        assertEquals("Adresse email invalide", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.textEmail, "sami@example.com");
        submit.performClick();
        waitFor("the refusal", () -> "email ou mobile déjà utilisé".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(submit.isEnabled());
        assertFalse(edit.isFinishing());
        assertEquals(email, User.getInstance().getEmail());
    }

    @Test
    public void phoneEntryReturnsTel() {
        String email = newAccount("Amel");
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, "pw12345");
        FragmentFactoryActivity phone = open(action(161));
        waitFor("the phone screen", () -> phone.findViewById(R.id.et_phone) != null);
        type(phone, R.id.et_phone, "22 33");
        phone.findViewById(R.id.tv_confirm_phone).performClick();
        assertTrue(shown(phone.findViewById(R.id.tv_phone_error)));
        assertFalse(phone.isFinishing());

        // Spaces are stripped before validation, so this input passes as "22333444" and is both
        // returned under "tel" and saved as the confirmed phone.
        type(phone, R.id.et_phone, "22 333 444");
        phone.findViewById(R.id.tv_confirm_phone).performClick();
        assertTrue(phone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertEquals("22333444", shadowOf(phone).getResultIntent().getStringExtra("tel"));
        assertTrue(PreferenceManagerService.getCurrentCompte(phone).getConfirmed());
        assertEquals("22333444", PreferenceManagerService.getCurrentCompte(phone).getPhone());
    }

    /**
     * Opening support while logged out finishes the chat at once and starts login. After logging
     * in, a sent message appears as one row and the input is emptied. A newly built chat screen
     * shows the same single message, so the conversation outlives the activity.
     */
    @Test
    public void supportChatFromHome() {
        FragmentFactoryActivity home = home();
        home.findViewById(R.id.iv_support).performClick();
        SupportChatActivity loggedOut = next(home, SupportChatActivity.class);
        assertTrue(loggedOut.isFinishing());
        next(loggedOut, LoginActivity.class);

        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), newAccount("Hedi"), "pw12345");
        home.findViewById(R.id.iv_support).performClick();
        SupportChatActivity chat = next(home, SupportChatActivity.class);
        LinearLayout messages = chat.findViewById(R.id.layout_messages);
        type(chat, R.id.et_message, "Où est ma commande ?");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the sent message", () -> messages.getChildCount() == 1);
        assertEquals("Où est ma commande ?", ((TextView) messages.getChildAt(0)).getText().toString());
        assertEquals("", text(chat, R.id.et_message));

        SupportChatActivity again = Robolectric.buildActivity(SupportChatActivity.class).setup().get();
        LinearLayout kept = again.findViewById(R.id.layout_messages);
        waitFor("the kept conversation", () -> kept.getChildCount() == 1);
        assertEquals("Où est ma commande ?", ((TextView) kept.getChildAt(0)).getText().toString());
    }

    /**
     * Row 2 opens sponsorship. Sharing starts a chooser, and the send intent wrapped in its
     * EXTRA_INTENT carries the account's sponsorship code in its text.
     */
    @Test
    public void sponsorshipFromProfileSettings() {
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "sami@example.com", "secret123");
        ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        row(settings.findViewById(R.id.linearLayoutProfileSettings), 2).performClick();
        FragmentFactoryActivity sponsorship = next(settings, FragmentFactoryActivity.class);
        waitFor("sponsorship", () -> fragment(sponsorship) instanceof SponsorshipSenderFragment);
        assertEquals("SAMI2024", text(sponsorship, R.id.tv_sponsorship_code));
        sponsorship.findViewById(R.id.tv_share_invitation).performClick();
        Intent chooser = shadowOf(sponsorship).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("SAMI2024"));
    }

    /**
     * The home header needs a logged-in user, otherwise it leads to login. Latitude 91 lies
     * outside the valid range of -90 to 90, so it is refused with a toast before anything is
     * saved.
     */
    @Test
    public void addressPickerFromHomeHeader() {
        FragmentFactoryActivity home = home();
        home.findViewById(R.id.root_view).performClick();
        next(home, LoginActivity.class);

        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "sami@example.com", "secret123");
        home.findViewById(R.id.root_view).performClick();
        LocationPickerActivity picker = next(home, LocationPickerActivity.class);
        type(picker, R.id.et_latitude, "91");
        type(picker, R.id.et_longitude, "10");
        picker.findViewById(R.id.btn_save).performClick();
        assertEquals("Indiquez une position valide", ShadowToast.getTextOfLatestToast());

        type(picker, R.id.et_latitude, "36.8630");
        type(picker, R.id.et_longitude, "10.1950");
        type(picker, R.id.et_address_name, "Maison");
        type(picker, R.id.et_indication, "2e étage");
        // Cleared first so the assertion below proves that this save set the flag.
        Utils.addressChanged = false;
        picker.findViewById(R.id.btn_save).performClick();
        waitFor("the saved address", picker::isFinishing);
        Address saved = PreferenceManagerService.getSelectedAddress();
        assertEquals("a-ariana", saved.getCityId());
        assertEquals("Ariana Ville", saved.getCity());
        assertEquals("Maison", saved.getAddressName());
        assertTrue(saved.isAvailable());
        assertTrue(Utils.addressChanged);
        // The saved address also comes back to the caller as the "adresse" extra.
        assertEquals("Maison", ((Address) shadowOf(picker).getResultIntent().getSerializableExtra("adresse")).getAddressName());

        // A point no city serves is kept, as an unavailable address.
        LocationPickerActivity far = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
        // A new picker prefills the name of the previously saved address, so the next save keeps
        // "Maison".
        assertEquals("Maison", text(far, R.id.et_address_name));
        type(far, R.id.et_latitude, "33.0");
        type(far, R.id.et_longitude, "9.0");
        far.findViewById(R.id.btn_save).performClick();
        waitFor("the saved address", far::isFinishing);
        assertFalse(PreferenceManagerService.getSelectedAddress().isAvailable());
        // A point that no city serves is still saved and returned, with an empty city and
        // isAvailable false.
        assertEquals("", PreferenceManagerService.getSelectedAddress().getCity());
    }

    // ---- helpers ----

    private static FragmentFactoryActivity home() {
        // Opens action 176 and waits until the container holds LivraisonFragment. It then idles
        // the main looper so posted work is done before a test clicks in the home screen.
        FragmentFactoryActivity home = open(action(176));
        waitFor("the home screen", () -> fragment(home) instanceof LivraisonFragment);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    private static Fragment fragment(FragmentFactoryActivity activity) {
        // The fragment currently in R.id.container, or null. Tests poll it to learn which screen
        // an action opened.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * A successful login is detected only by the login screen finishing. A refused login leaves
     * the screen open, so the wait is never satisfied.
     */
    private static void logIn(LoginActivity login, String id, String password) {
        type(login, R.id.textLogin, id);
        type(login, R.id.textPassword, password);
        login.findViewById(R.id.loginButton).performClick();
        waitFor("the log in", login::isFinishing);
    }

    /** An account of the stand-in's own, so that edits leave the seed user alone; returns its e-mail. */
    private static String newAccount(String fname) {
        // For example, fname Nour with counter 3 gives the e-mail local part nour3 and mobile
        // 56600003. The 5660000 prefix keeps these mobiles apart from the registration test's
        // 5550000 ones.
        int n = ++accounts;
        String email = fname.toLowerCase() + n + "@example.com";
        call("POST", "user/register", "{\"fname\":\"" + fname + "\",\"lname\":\"Test\",\"email\":\"" + email
                + "\",\"mobile\":\"5660000" + n + "\",\"password\":\"pw12345\"}");
        return email;
    }

    private static View row(LinearLayout rows, int index) {
        // Each child of the list is one row, and the clickable view is its inner
        // itemProfileSetting.
        return rows.getChildAt(index).findViewById(R.id.itemProfileSetting);
    }

    /**
     * Sets the text directly, with no key events or focus change.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView or EditText as a plain String so it can be compared with assertEquals.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
