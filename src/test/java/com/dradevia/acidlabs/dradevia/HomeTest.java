/*
 * Robolectric tests that drive the home screen (a FragmentFactoryActivity opened with action 176)
 * and the screens it starts: lists, taps, deep links, QR scans, wallet and order cards. Most tests
 * first set up state through real screens: logIn fills LoginActivity, pick and save fill
 * LocationPickerActivity, and call builds backend data. Then home() builds the activity, waits for
 * LivraisonFragment and drains the main looper. started() pops intents from the activity's shadow,
 * so each intent is read once and checks must follow the order of the taps. The controller field
 * keeps the latest home so a test can pause it while a picker saves, then resume it to make it
 * reload.
 */
package com.dradevia.acidlabs.dradevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dradevia.acidlabs.dradevia.Adapters.Adresses.AdresseAdapter;
import com.dradevia.acidlabs.dradevia.Adapters.Offers.BusinessSmallOfferRecyclerAdapter;
import com.dradevia.acidlabs.dradevia.Model.livraison.Address;
import com.dradevia.acidlabs.dradevia.Model.livraison.Business;
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredBusiness;
import com.dradevia.acidlabs.dradevia.UI.BottomSheet.BottomSheetActivateGps;
import com.dradevia.acidlabs.dradevia.UI.BottomSheet.BottomSheetOutOfArea;
import com.dradevia.acidlabs.dradevia.UI.Checkout.SemsemPayTutotActivity;
import com.dradevia.acidlabs.dradevia.UI.Profile.Settings.ProfileSettingsActivity;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.UI.User.LoginActivity;
import com.dradevia.acidlabs.dradevia.UI.Utils.ScanActivity;
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter;
import com.dradevia.acidlabs.dradevia.Utils.Screen;
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.DeliveryAllFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.DetailsDeliveryOfferFragment;
import com.dradevia.acidlabs.dradevia.livraison.LivraisonFragment;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J1-J9: the home screen (LivraisonFragment, action 176) and what it leads to. */
public class HomeTest extends AppTest {

    private static int accounts;
    /**
     * The controller of the most recently built screen. home() and some tests overwrite it, so
     * pause() and resume() always act on the last screen built.
     */
    private ActivityController<FragmentFactoryActivity> controller;

    /**
     * Utils.addressChanged is a static flag read by the app's screens. Clearing it before each
     * test means no screen starts with an address change left pending by an earlier test.
     */
    @Before
    public void noAddressChange() {
        Utils.addressChanged = false;
    }

    @Test
    public void homeShowsTheContentOfTheAddressCity() {
        // The address is saved before the home is built, so the home opens on that point's city.
        pick("36.8380", "10.2410");
        FragmentFactoryActivity home = home();
        RecyclerView banners = home.findViewById(R.id.rv_banners);
        waitFor("banners", () -> count(banners) == 3);
        assertEquals("Envie de pizza ?", label(banners.getChildAt(0)));
        ViewPager offers = home.findViewById(R.id.dsv_offres);
        waitFor("offers", () -> offers.getAdapter() != null && offers.getAdapter().getCount() == 2);
        assertTrue(shown(home.findViewById(R.id.layout_offres)));
        RecyclerView free = home.findViewById(R.id.rv_livraison_gratuite);
        // count() reads the adapter's item count, not the laid-out rows. The extra childCount
        // check makes sure row 1 exists before the next line reads it.
        waitFor("free-delivery strip", () -> count(free) == 3 && free.getChildCount() > 1);
        assertEquals("Burger Factory", ((TextView) free.getChildAt(1).findViewById(R.id.tv_business_name)).getText().toString());
        RecyclerView region = home.findViewById(R.id.rv_livre_region);
        waitFor("city strip", () -> count(region) == 5);
        assertEquals("Livre à Les Berges du Lac", text(home, R.id.tv_livre_region));
        assertEquals("Les Berges du Lac", text(home, R.id.tv_adresse_label));
        // logged out: no wallet, no orders
        assertFalse(shown(home.findViewById(R.id.layout_wallet)));
        assertFalse(shown(home.findViewById(R.id.layout_derniere_commande)));

        // rows added to a list are announced as that many new rows after the old ones
        GenericAdapter<Business> adapter = (GenericAdapter<Business>) region.getAdapter();
        // The argument is a new ArrayList holding the first two items, not a subList view of the
        // adapter's own list. So two rows are appended after the existing five.
        assertInsertedAfter(adapter, 2, () -> adapter.addItems(new ArrayList<>(adapter.getItems().subList(0, 2))));
    }

    @Test
    public void offlineHomeRetriesUntilOnline() {
        // The current network is kept so the test can restore it later. Setting it to null makes
        // the app see no connection at all.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentFactoryActivity home = home();
        assertTrue(shown(home.findViewById(R.id.empty_data_layout)));
        assertFalse(shown(home.findViewById(R.id.layout_container)));
        // Retry is tapped twice, with the looper drained after each tap. The dialog tagged
        // "loading" is only expected after the second tap.
        home.findViewById(R.id.layout_retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.layout_retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("loading");
        assertNotNull(dialog);
        assertEquals(home.getString(R.string.connectivity_error), ((TextView) dialog.requireView().findViewById(R.id.tv_title)).getText().toString());

        // The network comes back before the dialog's main button is tapped, so this retry succeeds
        // and the banners load.
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.requireView().findViewById(R.id.card_button_main).performClick();
        RecyclerView banners = home.findViewById(R.id.rv_banners);
        waitFor("banners after the retry", () -> count(banners) > 0);
        assertTrue(shown(home.findViewById(R.id.layout_container)));
    }

    @Test
    public void headerPicksTheAddressAndHomeReloads() {
        logIn("sami@example.com", "secret123");
        FragmentFactoryActivity home = home();
        header(home).performClick();
        // The home is paused while the picker saves. Resuming it afterwards is what makes it
        // reload for the new address.
        controller.pause();
        LocationPickerActivity picker = next(home, LocationPickerActivity.class);
        save(picker, "35.8256", "10.6084");
        controller.resume();
        RecyclerView banners = home.findViewById(R.id.rv_banners);
        waitFor("the Sousse banners", () -> count(banners) == 3 && "Cafés de Sousse".equals(label(banners.getChildAt(1))));
        waitFor("the city strip", () -> "Livre à Sousse Centre".equals(text(home, R.id.tv_livre_region)));
        assertEquals("Sousse Centre", text(home, R.id.tv_adresse_label));
        // Unlike the first city, this one has no offers, so the offers section must become hidden.
        waitFor("no offers in Sousse", () -> !shown(home.findViewById(R.id.layout_offres)));

        // a point no city serves: the home opened with it offers to change the address
        header(home).performClick();
        // A point that no city serves is saved. A newly built home then opens with the out-of-area
        // sheet.
        save(next(home, LocationPickerActivity.class), "33.0", "9.0");
        FragmentFactoryActivity again = home();
        BottomSheetOutOfArea sheet = (BottomSheetOutOfArea) again.getSupportFragmentManager().findFragmentByTag("");
        assertNotNull(sheet);
        assertEquals("33.0, 9.0", ((TextView) sheet.requireView().findViewById(R.id.tv_adresse_complete)).getText().toString());
        // The sheet's change-address link must open the picker again.
        sheet.requireView().findViewById(R.id.tv_change_addresse).performClick();
        next(again, LocationPickerActivity.class);
    }

    @Test
    public void seeAllLinksOpenTitledResults() {
        FragmentFactoryActivity home = home();
        home.findViewById(R.id.layout_deliver_free_see_all).performClick();
        // Each see-all link starts a results screen with action 174. started() pops that intent
        // before the next tap.
        assertEquals("Livraison gratuite", started(home, 174).getStringExtra("titler"));
        home.findViewById(R.id.layout_specialtie_recommande_see_all).performClick();
        assertEquals("Spécialité recommandée", started(home, 174).getStringExtra("titler"));
        home.findViewById(R.id.layout_deliver_region_see_all).performClick();
        // The region link is followed into the started screen. That screen must show a
        // DeliveryAllFragment titled Restauration and carry isHasPickUp.
        FragmentFactoryActivity results = next(home, FragmentFactoryActivity.class);
        waitFor("the results", () -> fragment(results) instanceof DeliveryAllFragment);
        assertEquals("Restauration", text(results, R.id.tv_title));
        assertTrue(results.getIntent().getBooleanExtra("isHasPickUp", false));
    }

    @Test
    public void bannerTapsRouteByKind() {
        FragmentFactoryActivity home = home();
        RecyclerView banners = home.findViewById(R.id.rv_banners);
        // No address is picked in this test, and five banners are expected.
        waitFor("banners", () -> count(banners) == 5);
        // While logged out, a banner leads to LoginActivity with ask_for_select set instead of its
        // target.
        banner(banners, "Envie de pizza ?").performClick();
        LoginActivity login = next(home, LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("ask_for_select", false));

        logIn("sami@example.com", "secret123");
        banner(banners, "Envie de pizza ?").performClick();
        Intent results = started(home, 174);
        assertEquals("Envie de pizza ?", results.getStringExtra("titler"));
        assertEquals("12", results.getStringExtra("elementId"));
        banner(banners, "Burger Factory").performClick();
        // The business screen is started only after an asynchronous step, so the test waits until
        // an intent is pending.
        waitFor("the business", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("Burger Factory", ((Business) started(home, 155).getSerializableExtra("business")).getName());
        banner(banners, "Parrainage").performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/parrainage", web.getDataString());
        // This banner kind must open a bottom sheet and start no activity.
        banner(banners, "Petits-déjeuners").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("VyndBottomSheetFragment"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void offerOpensItsBusinesses() {
        logIn("sami@example.com", "secret123");
        pick("36.8380", "10.2410");
        FragmentFactoryActivity home = home();
        ViewPager offers = home.findViewById(R.id.dsv_offres);
        waitFor("offers", () -> offers.getAdapter() != null && offers.getChildCount() == 2);
        // ViewPager children are matched by their caption text rather than by index, and only the
        // page starting with -20% is tapped.
        for (int i = 0; i < offers.getChildCount(); i++) {
            if (((TextView) offers.getChildAt(i).findViewById(R.id.tv_offer_caption)).getText().toString().startsWith("-20%")) {
                offers.getChildAt(i).performClick();
            }
        }
        FragmentFactoryActivity details = next(home, FragmentFactoryActivity.class);
        // Action 173 is the screen that must then hold DetailsDeliveryOfferFragment.
        assertEquals(173, details.getIntent().getIntExtra("action", 0));
        waitFor("the offer", () -> fragment(details) instanceof DetailsDeliveryOfferFragment);
        assertEquals("-20% chez Pizzeria Bella", text(details, R.id.tv_offer_caption));
        RecyclerView businesses = details.findViewById(R.id.rv_offer_businesses);
        waitFor("its businesses", () -> businesses.getChildCount() == 1);
        // a row bound again (refresh, recycling) shows its region once
        businesses.getAdapter().notifyDataSetChanged();
        // After the data-set change, measuring and laying out at the current size binds the
        // visible rows again without waiting for a frame.
        relayout(businesses);
        View row = businesses.getChildAt(0);
        // The row layout's ids come from the com.mappnet.dradevia R class, not this app's R.
        assertEquals("Pizzeria Bella", ((TextView) row.findViewById(com.mappnet.dradevia.R.id.tv_business_name)).getText().toString());
        assertEquals("Les Berges du Lac", ((TextView) row.findViewById(com.mappnet.dradevia.R.id.tv_business_description)).getText().toString());
        row.findViewById(R.id.layout_business).performClick();
        waitFor("the business", () -> shadowOf(details).peekNextStartedActivity() != null);
        Business business = (Business) started(details, 155).getSerializableExtra("business");
        assertEquals("Pizzeria Bella", business.getName());
        // A business opened from an offer carries that offer's id into the business intent.
        assertEquals("of-pizza", business.getDeliveryOfferId());
    }

    @Test
    public void deepLinkArgumentsRouteOnce() {
        // A speciality link forwards its elementId to a results intent titled Restauration.
        FragmentFactoryActivity speciality = open(link("speciality", "12"));
        Intent results = started(speciality, 174);
        assertEquals("12", results.getStringExtra("elementId"));
        assertEquals("Restauration", results.getStringExtra("titler"));

        FragmentFactoryActivity offer = open(link("offer", "of-sushi"));
        FragmentFactoryActivity details = next(offer, FragmentFactoryActivity.class);
        waitFor("the offer by its id", () -> fragment(details) instanceof DetailsDeliveryOfferFragment
                && "Sushi -15%".equals(text(details, R.id.tv_offer_caption)));

        // A partner link's orderType and tableNumber extras must reach the business intent
        // unchanged.
        controller = Robolectric.buildActivity(FragmentFactoryActivity.class, link("partner", "b-pizza").putExtra("orderType", 2).putExtra("tableNumber", 4)).setup();
        FragmentFactoryActivity partner = controller.get();
        waitFor("the business", () -> shadowOf(partner).peekNextStartedActivity() != null);
        Intent menu = started(partner, 155);
        assertEquals("Pizzeria Bella", ((Business) menu.getSerializableExtra("business")).getName());
        assertEquals(2, menu.getIntExtra("orderType", 0));
        assertEquals(4, menu.getIntExtra("tableNumber", 0));
        // Pausing and resuming the activity must not handle the link again, so nothing further may
        // be started.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a link opens its screen once", shadowOf(partner).getNextStartedActivity());
    }

    @Test
    public void walletShowsBalancesOrLinksToTheStore() {
        logIn("sami@example.com", "secret123");
        FragmentFactoryActivity home = home();
        // Balances load asynchronously. The waitFor ends once the TND balance is shown, and the
        // second balance is checked after it.
        waitFor("the balances", () -> "35.5dt".equals(text(home, R.id.tv_solde_tnd)));
        assertEquals("120.0", text(home, R.id.tv_solde_mcoin));
        assertTrue(shown(home.findViewById(R.id.layout_wallet)));
        home.findViewById(R.id.layout_wallet).performClick();
        next(home, SemsemPayTutotActivity.class);

        // no wallet for this phone number: the wallet leads to the store
        endProcess();
        logIn(newAccount(), "pw12345");
        FragmentFactoryActivity other = home();
        waitFor("the wallet", () -> shown(other.findViewById(R.id.layout_wallet)));
        waitFor("no balances", () -> !shown(other.findViewById(R.id.layout_tnd)));
        other.findViewById(R.id.layout_wallet).performClick();
        // Without a wallet, the card opens a store link whose data carries the wallet app's id.
        assertTrue(shadowOf(other).getNextStartedActivity().getDataString().contains("id=com.tledger.semsempay"));
    }

    @Test
    public void lastOrderCardOrdersAgain() {
        String email = newAccount();
        // The user id for the orders comes from logging in through the backend directly, not
        // through the screen.
        String userId = call("POST", "user/login", "{\"login\":\"" + email + "\",\"password\":\"pw12345\"}").get("id").getAsString();
        String done = order(userId);
        // The first order is moved to a picked-up status so it counts as the last order. The
        // second order stays current, so the current list expects exactly one row.
        call("POST", "admin/orders/" + done + "/status?status=PickedUpFromClient", "{}");
        order(userId);
        logIn(email, "pw12345");
        FragmentFactoryActivity home = home();
        RecyclerView current = home.findViewById(R.id.rv_commandes_en_cours);
        waitFor("the current order", () -> count(current) == 1);
        waitFor("the last order", () -> shown(home.findViewById(R.id.layout_derniere_commande)));
        assertEquals("Burger Factory", text(home, R.id.tv_business_name));
        // Ordering again from the last-order card opens that order's business.
        home.findViewById(R.id.tv_btn_commander).performClick();
        waitFor("the business", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("Burger Factory", ((Business) started(home, 155).getSerializableExtra("business")).getName());
    }

    @Test
    public void qrScanOpensPartnerOrResults() {
        allowCamera();
        FragmentFactoryActivity home = home();
        home.findViewById(R.id.cart_scanner).performClick();
        ScanActivity scan = next(home, ScanActivity.class);
        // The appended, percent-encoded orderType and tableNumber sit inside the encoded link
        // parameter. They must arrive as extras 3 and 7, and the scanner must finish itself.
        scan.handleResult(qr(deepLink("partner", "b-sushi") + "%26orderType%3D3%26tableNumber%3D7"));
        waitFor("the business", () -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent menu = started(scan, 155);
        assertEquals("Sushi Time", ((Business) menu.getSerializableExtra("business")).getName());
        assertEquals(3, menu.getIntExtra("orderType", 0));
        assertEquals(7, menu.getIntExtra("tableNumber", 0));
        assertTrue(scan.isFinishing());

        // A second scanner is built directly, because the first one has finished.
        ScanActivity second = Robolectric.buildActivity(ScanActivity.class).setup().get();
        second.handleResult(qr(deepLink("speciality", "16")));
        waitFor("the results", second::isFinishing);
        Intent results = started(second, 174);
        assertEquals("16", results.getStringExtra("elementId"));
        assertEquals("Restauration", results.getStringExtra("titler"));
    }

    @Test
    public void scanFailuresCloseTheWaitingDialog() {
        allowCamera();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // A code that is not a deep link shows an error toast and leaves the waiting dialog
        // closed.
        scan.handleResult(qr("https://www.example.com/menu"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("une erreur est survenue.", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.waitingDialog.isShowing());

        // An unknown partner id keeps the dialog open while the lookup runs. The dialog then
        // closes with a second toast, starts nothing, and leaves the scanner open.
        scan.handleResult(qr(deepLink("partner", "b-inconnu")));
        assertTrue(scan.waitingDialog.isShowing());
        waitFor("the closed dialog", () -> !scan.waitingDialog.isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void restoredSessionIsNotSentToLogin() {
        logIn("sami@example.com", "secret123");
        // After endProcess, the restored session must let the profile icon and header open their
        // screens rather than the login screen.
        endProcess();
        FragmentFactoryActivity home = home();
        home.findViewById(R.id.iv_user).performClick();
        next(home, ProfileSettingsActivity.class);
        header(home).performClick();
        next(home, LocationPickerActivity.class);
    }

    @Test
    public void headerShowsTheNewAddressAndTellsTheResults() {
        // an address kept from before without any description
        logIn("sami@example.com", "secret123");
        // The saved address has a city and availability but no label or description.
        Address old = new Address();
        old.setCity("Tunis");
        old.setAvailable(true);
        PreferenceManagerService.saveSelectedAddress(old);
        // Cleared again after saving, so the results screen below opens with no pending address
        // change.
        Utils.addressChanged = false;
        controller = Robolectric.buildActivity(FragmentFactoryActivity.class, action(174).putExtra("titler", "Restauration")).setup();
        FragmentFactoryActivity results = controller.get();
        waitFor("the results", () -> fragment(results) instanceof DeliveryAllFragment);
        assertFalse(shown(results.findViewById(R.id.tv_adresse_description)));

        header(results).performClick();
        // The results screen is paused while the picker saves and resumed afterwards, so its
        // header and title update on resume.
        controller.pause();
        save(next(results, LocationPickerActivity.class), "36.8625", "10.1956");
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(results.findViewById(R.id.tv_adresse_description)));
        assertEquals("Ariana Ville", text(results, R.id.tv_adresse_label));
        // The expected title includes a leading space.
        assertEquals(" Livre à Ariana Ville", text(results, R.id.tv_title));
    }

    // ---- helpers ----

    private FragmentFactoryActivity home() {
        // setup() runs create, start, resume and visible on the action-176 screen. The controller
        // is kept for later pause and resume calls.
        controller = Robolectric.buildActivity(FragmentFactoryActivity.class, action(176)).setup();
        FragmentFactoryActivity home = controller.get();
        waitFor("the home screen", () -> fragment(home) instanceof LivraisonFragment);
        // Draining the looper after the fragment appears lets work posted during its start run
        // before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static void allowCamera() {
        // Granting CAMERA lets the scanner start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    private static Intent link(String type, String elementId) {
        // An action-176 intent carrying the extras that a deep link supplies.
        return action(176).putExtra("type", type).putExtra("elementId", elementId);
    }

    private static Fragment fragment(FragmentFactoryActivity activity) {
        // The fragment currently in the activity's container. Tests use it to wait for the
        // expected screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View header(Activity activity) {
        // The tappable root of the address header included in the screen layout.
        return activity.findViewById(R.id.layout_header).findViewById(R.id.root_view);
    }

    /** The address picker as the user fills it: the point, then save. */
    private static void pick(String latitude, String longitude) {
        save(Robolectric.buildActivity(LocationPickerActivity.class).setup().get(), latitude, longitude);
    }

    private static void save(LocationPickerActivity picker, String latitude, String longitude) {
        ((EditText) picker.findViewById(R.id.et_latitude)).setText(latitude);
        ((EditText) picker.findViewById(R.id.et_longitude)).setText(longitude);
        picker.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous, and the picker finishing marks it done.
        waitFor("the saved address", picker::isFinishing);
    }

    private static void logIn(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.textLogin)).setText(login);
        ((EditText) activity.findViewById(R.id.textPassword)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        // Returns once the login screen finishes, which the test takes as a successful login.
        waitFor("the log in", activity::isFinishing);
    }

    /** The next screen the activity started: a FragmentFactoryActivity with this action. */
    private static Intent started(Activity from, int action) {
        // getNextStartedActivity removes the intent from the shadow's queue, so two calls in a row
        // check two successive screens.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // A missing action extra reads as 0, so it fails against any expected action.
        assertEquals(action, intent.getIntExtra("action", 0));
        return intent;
    }

    private static int count(RecyclerView list) {
        // -1 while the list has no adapter or is not shown. A waitFor such as count(banners) == 3
        // therefore stays false until the list is both filled and visible.
        return list.getAdapter() == null || !list.isShown() ? -1 : list.getAdapter().getItemCount();
    }

    private static String label(View banner) {
        // A null banner yields null instead of throwing, so checks on a child that is not laid out
        // yet simply fail and are retried.
        return banner == null ? null : ((TextView) banner.findViewById(R.id.tv_banner_label)).getText().toString();
    }

    private static View banner(RecyclerView banners, String label) {
        // Only laid-out children are searched, so a banner scrolled out of view is not found and
        // the AssertionError names the label.
        for (int i = 0; i < banners.getChildCount(); i++) if (label.equals(label(banners.getChildAt(i)))) return banners.getChildAt(i);
        throw new AssertionError("no banner " + label);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void relayout(ViewGroup view) {
        // EXACTLY specs at the current width and height keep the size unchanged. Only the children
        // are measured and laid out again.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private static String deepLink(String type, String elementId) {
        // Builds a short link whose percent-encoded link parameter holds type as the path and
        // elementId as the query. The scan tests feed it to ScanActivity.
        return "https://example.page.link/?link=https%3A%2F%2Fwww.example.com%2F" + type + "%3FelementId%3D" + elementId;
    }

    private static Result qr(String text) {
        // A QR result carrying only the text, with no raw bytes and no result points, as
        // ScanActivity.handleResult receives it.
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    /** An account of the stand-in's own; returns its e-mail (password pw12345). */
    private static String newAccount() {
        // Pre-increment, so numbering starts at 1. From 10 on, the mobile number grows by a digit,
        // for example 577000010.
        int n = ++accounts;
        String email = "home" + n + "@example.com";
        call("POST", "user/register", "{\"fname\":\"Home\",\"lname\":\"Test\",\"email\":\"" + email
                + "\",\"mobile\":\"5770000" + n + "\",\"password\":\"pw12345\"}");
        return email;
    }

    /** A delivery order of one Chicken Burger to Les Berges du Lac; returns its id. */
    private static String order(String userId) {
        // The order's id is read from the response's id field.
        return call("POST", "order/general/api", "{\"orderType\":0,\"storedBusiness\":{\"businessId\":\"b-burger\"},"
                + "\"storedUser\":{\"userId\":\"" + userId + "\"},\"to\":{\"latitude\":36.838,\"longitude\":10.241},"
                + "\"orderProducts\":[{\"productId\":\"p-chicken\",\"name\":\"Chicken Burger\",\"price\":10,\"count\":1}],"
                + "\"payment\":{\"payType\":2}}").get("id").getAsString();
    }

    /**
     * The out-of-area and GPS sheets outlive a re-creation (rotation, process restore); shown here over the
     * special delivery step.
     */
    @Test
    public void sheetsOutliveRecreation() {
        Address address = new Address();
        address.setFullAddress("33.0, 9.0");
        // This controller is local and does not replace the field.
        ActivityController<FragmentFactoryActivity> c = Robolectric.buildActivity(FragmentFactoryActivity.class, action(185)).setup();
        new BottomSheetOutOfArea(c.get(), address, 0).show(c.get().getSupportFragmentManager(), "area");
        new BottomSheetActivateGps(c.get()).show(c.get().getSupportFragmentManager(), "gps");
        // DialogFragment.show commits a transaction. Draining the looper commits it, so recreate()
        // saves both sheets.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity. The fragment manager restores the sheets,
        // which are found again by their tags.
        FragmentFactoryActivity again = c.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment area = again.getSupportFragmentManager().findFragmentByTag("area");
        assertEquals("33.0, 9.0", ((TextView) area.requireView().findViewById(R.id.tv_adresse_complete)).getText().toString());
        again.getSupportFragmentManager().findFragmentByTag("gps").requireView().findViewById(R.id.tv_activate_gps).performClick();
        // The GPS sheet's button must open the location source settings.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
    }

    /** Issue 19: a home closed before its answers and its 4 s modify hint come does not crash, whether they succeed or fail. */
    @Test
    public void homeClosedBeforeItsAnswers() {
        logIn("sami@example.com", "secret123");
        pick("36.8380", "10.2410");
        // The first pass runs against the normal backend, so the late answers succeed.
        closedHome();
        // The second pass points backend.url at another address so the answers fail. The finally
        // block restores the property for later tests.
        System.setProperty("backend.url", "http://127.0.0.1:1/");
        try {
            closedHome();
        } finally {
            System.setProperty("backend.url", backend.url());
        }
    }

    /** Opens the home and closes it at once, before the main looper runs: its answers and hint come after. */
    private static void closedHome() {
        // The whole lifecycle runs through to destroy without draining the looper, so nothing the
        // home posted has run yet.
        Robolectric.buildActivity(FragmentFactoryActivity.class, action(176)).create().start().resume().pause().stop().destroy();
        long end = System.currentTimeMillis() + 2000;
        // Waits two seconds of wall-clock time so that background responses can arrive after the
        // destroy.
        waitFor("the late answers", () -> System.currentTimeMillis() > end);
        // Five seconds of looper time is longer than the hint's 4 s delay, so both the answers and
        // the hint run against the destroyed home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** A card bound before to a recommended business, bound again to a business with a budget, shows only the budget. */
    @Test
    public void recycledBusinessCardDropsOldRecommendations() {
        pick("36.8380", "10.2410");
        FragmentFactoryActivity home = home();
        RecyclerView region = home.findViewById(R.id.rv_livre_region);
        waitFor("city strip", () -> count(region) == 5 && region.getChildCount() > 1);
        GenericAdapter<Business> adapter = (GenericAdapter<Business>) region.getAdapter();
        // The holder currently showing adapter position 1 is reused for both binds below.
        RecyclerView.ViewHolder card = region.findViewHolderForAdapterPosition(1);
        // Any business in the strip with a non-zero average price.
        Business priced = adapter.getItems().stream().filter(b -> b.getAveragePrice() != 0).findFirst().get();
        // A business with one empty recommendation and no price.
        adapter.getItems().set(0, new Gson().fromJson("{\"name\":\"Chez Ali\",\"recommendations\":[{}]}", Business.class));
        adapter.bindViewHolder(card, 1);
        // The first bind must show recommendations. The rebind with the priced business must show
        // the budget and hide them.
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.layout_recommendations).getVisibility());
        adapter.getItems().set(0, priced);
        adapter.bindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.layout_budget).getVisibility());
        assertEquals(View.GONE, card.itemView.findViewById(R.id.layout_recommendations).getVisibility());
    }

    /** Rows bound again to an offer's business without a place, or to an address without any description, keep no old text. */
    @Test
    public void recycledRowsWithoutTextDropTheOldOne() {
        FragmentFactoryActivity home = home();
        RecyclerView parent = home.findViewById(R.id.rv_livre_region);
        Gson gson = new Gson();
        // List.of is immutable, so it is wrapped in an ArrayList to allow set() below.
        List<StoredBusiness> businesses = new ArrayList<>(List.of(gson.fromJson("{\"id\":\"b-pizza\",\"name\":\"Pizzeria Bella\","
                + "\"place\":{\"regionLabel\":\"Les Berges du Lac\"}}", StoredBusiness.class)));
        BusinessSmallOfferRecyclerAdapter offer = new BusinessSmallOfferRecyclerAdapter(home, businesses, null);
        // The home's region list serves only as the parent for inflating view type 0.
        RecyclerView.ViewHolder row = offer.createViewHolder(parent, 0);
        offer.bindViewHolder(row, 0);
        // A business without a place. Rebinding must clear the description the first bind set.
        businesses.set(0, gson.fromJson("{\"id\":\"b-new\",\"name\":\"Nouveau\"}", StoredBusiness.class));
        offer.bindViewHolder(row, 0);
        assertEquals("", ((TextView) row.itemView.findViewById(com.mappnet.dradevia.R.id.tv_business_description)).getText().toString());

        Address full = new Address();
        full.setFullAddress("Rue du Lac Léman, Tunis");
        ArrayList<Address> addresses = new ArrayList<>(List.of(full));
        AdresseAdapter adapter = new AdresseAdapter(home, addresses, -1, Screen.NONE);
        RecyclerView.ViewHolder line = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(line, 0);
        // An empty Address. Rebinding must leave the full-address text empty, not the earlier
        // street.
        addresses.set(0, new Address());
        adapter.bindViewHolder(line, 0);
        assertEquals("", ((TextView) line.itemView.findViewById(R.id.tv_adresse_complete)).getText().toString());
    }

}
