/*
 * Robolectric tests that drive the delivery, checkout and pick-up screens end to end against the
 * test backend. Each test starts logged in with a saved address from the setup method, fills the
 * cart from a business and product fetched over Retrofit, and opens FragmentFactoryActivity
 * screens through intents whose "action" extra picks the screen. The tests click views, then check
 * the totals text, toasts, the next started intent and the Commande handed to the following
 * screen. The cart and user live in VyndGlobal and the address in PreferenceManagerService, so a
 * helper must fill the cart before fromCart or checkout reads it. The placed helper only peeks at
 * the next intent, so next can still take it afterwards.
 */
package com.dradevia.acidlabs.dradevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bitvale.switcher.SwitcherX;
import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.Model.livraison.Address;
import com.dradevia.acidlabs.dradevia.Model.livraison.Business;
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande;
import com.dradevia.acidlabs.dradevia.Model.livraison.PreparationCommande;
import com.dradevia.acidlabs.dradevia.Model.livraison.Product;
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry;
import com.dradevia.acidlabs.dradevia.Service.User.UserAsyncResponse;
import com.dradevia.acidlabs.dradevia.Service.User.UserService;
import com.dradevia.acidlabs.dradevia.UI.Address.Coordinates;
import com.dradevia.acidlabs.dradevia.UI.Address.MapLocation;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;

/** J16 delivery details (178), J17 checkout (160 -> 158 / 163 / 175), J18 pick-up (180 -> 181 -> 182). */
public class CheckoutTest extends AppTest {

    @Before
    public void session() {
        // The flag is a one-element array because the anonymous callback can only capture an
        // effectively final local, and the array's slot can still be written.
        boolean[] loggedIn = {false};
        new UserService(RuntimeEnvironment.getApplication(), new UserAsyncResponse() {
            @Override
            public void onLoginSuccess(User user) {
                loggedIn[0] = true;
            }
        }).login("sami@example.com", "secret123");
        // Login answers asynchronously, so setup blocks on the callback's flag before saving an
        // address that every test starts from.
        waitFor("the login", () -> loggedIn[0]);
        address("a-lac", 36.838, 10.241);
    }

    @Test
    public void deliveryDetailsThenOrder() {
        // Order type 0 leads the cart to the delivery details screen, while 2 leads to pick-up, as
        // the two action checks in the tests show.
        cart(pizza(), 0);
        FragmentFactoryActivity details = fromCart();
        assertEquals(Fragments.DEATILS_LIVRAISON_FRAGMENT, details.getIntent().getIntExtra("action", 0));
        waitFor("voucher and promotion", () -> shown(details.findViewById(R.id.layout_bon_de_reduction))
                && shown(details.findViewById(R.id.layout_organization_promo)));
        assertEquals("20123456", text(details, R.id.tv_number));
        assertEquals("2.50 dt", text(details, R.id.tv_frais_livraison));
        // The asserted 18.50 is the 16.00 Margherita plus the 2.50 delivery fee; the tip button
        // then adds 1.00 for 19.50.
        assertEquals("18.50 dt", text(details, R.id.tv_total));
        details.findViewById(R.id.layout_pourboir_add).performClick();
        assertEquals("19.50 dt", text(details, R.id.tv_total));

        // the organisation's 10% and the 5 dt voucher exclude each other
        View switcher = details.findViewById(R.id.switcher);
        switcher.performClick();
        // The asserted 17.65 is 19.50 minus 10% of 18.50 (1.85), so the organisation's rate
        // applies to items plus fee and not to the tip.
        assertEquals("17.65 dt", text(details, R.id.tv_total));
        details.findViewById(R.id.rl_button).performClick();
        // With the promotion on, tapping the voucher is refused by a toast, and the total stays
        // put until the switch is turned off again.
        assertEquals("vous devez désactiver l'activation du l'offre", ShadowToast.getTextOfLatestToast());
        switcher.performClick();
        assertEquals("19.50 dt", text(details, R.id.tv_total));
        details.findViewById(R.id.rl_button).performClick();
        // The 5 dt voucher gives 19.50 - 5.00 = 14.50, and from then on the promotion switch is
        // the one refused.
        assertEquals("14.50 dt", text(details, R.id.tv_total));
        switcher.performClick();
        assertEquals("Vous devez désactiver l'activation du bon de réduction", ShadowToast.getTextOfLatestToast());
        // The switch's state is read through the helper below, since the test has no other way to
        // check that the refused click left it off.
        assertFalse("the promotion switch stays off", checked(switcher));
        assertEquals("14.50 dt", text(details, R.id.tv_total));

        ((RecyclerView) details.findViewById(R.id.rv_specifications)).getChildAt(1).performClick();
        ((EditText) details.findViewById(R.id.et_instructions)).setText("Code porte 1234");
        // The checkout must show the same 14.50, so voucher and tip travel with the details
        // screen's hand-over.
        details.findViewById(R.id.layout_passer_commande).performClick();
        FragmentFactoryActivity checkout = next(details, FragmentFactoryActivity.class);
        assertEquals(Fragments.CHECKOUT_FRAGMENT, checkout.getIntent().getIntExtra("action", 0));
        assertEquals("14.50 dt", text(checkout, R.id.tv_total));
        assertEquals("Paiement en cash à la livraison", text(checkout, R.id.tv_pay_type));

        // On this screen the details row places the order, and placed then waits for the tracking
        // screen's launch.
        checkout.findViewById(R.id.layout_details_livraison).performClick();
        Commande order = placed(checkout, Fragments.SUIVI_COMMANDE_FRAGMENT);
        assertEquals(5.0, order.getOrderPayment().getVoucherValue(), 0.001);
        assertEquals(1.0, order.getOrderPayment().getTips(), 0.001);
        assertEquals(14.5, order.getOrderPayment().getTotal(), 0.001);
        assertEquals("Code porte 1234", order.getSpecification());
        // The second specification row clicked above is what getPrevent reports as true.
        assertTrue("don't ring", order.getPrevent());
        assertNull(order.getOrgPro());
        // A placed order empties the cart; the refusal case in checkoutFallbacksAndRefusals checks
        // that a failed order keeps it.
        assertNull("the cart is emptied", VyndGlobal.getCart());
    }

    @Test
    public void checkoutScheduledCardOrderWithPromoCode() throws Exception {
        cart(pizza(), 0);
        // Opening checkout directly skips the details screen, so no voucher or tip carries over.
        FragmentFactoryActivity checkout = checkout();
        assertEquals(1, ((RecyclerView) checkout.findViewById(R.id.rv_ma_commande)).getAdapter().getItemCount());
        waitFor("the wallet balance", () -> "35.5 Tnd".equals(text(checkout, R.id.tv_semsem_solde)));

        // a date from the calendar, then "Demain" at 14:30: the order is for tomorrow
        checkout.findViewById(R.id.layout_horaire).performClick();
        // Running the main looper's pending work lets the scheduling dialog fragment attach before
        // its view is looked up.
        idle();
        // The scheduling sheet is the first child fragment of the fragment in the container, and
        // requireView gives its layout to click in.
        View picker = ((DialogFragment) fragment(checkout).getChildFragmentManager().getFragments().get(0)).requireView();
        picker.findViewById(R.id.card_date).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate later = LocalDate.now().plusDays(3);
        // DatePickerDialog months count from zero, hence the minus one; the date is set three days
        // ahead.
        date.updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
        // Calling onClick with BUTTON_POSITIVE stands in for pressing OK, so the dialog's date
        // listener fires.
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        // Choosing "Demain" after the calendar date overrides it, which is why the label and the
        // stored date both say tomorrow.
        picker.findViewById(R.id.card_demain).performClick();
        picker.findViewById(R.id.card_hour).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        picker.findViewById(R.id.tv_confirmer).performClick();
        assertEquals("Livrer : Demain, 14:30", text(checkout, R.id.tv_date_heure));

        // payment method screen: the cash line is selected, the card is chosen
        checkout.findViewById(R.id.layout_methode_payement).performClick();
        FragmentFactoryActivity methods = next(checkout, FragmentFactoryActivity.class);
        RecyclerView payments = methods.findViewById(R.id.rv_payments);
        assertEquals(3, payments.getAdapter().getItemCount());
        // The second row's radio button (cash) starts checked; clicking the first row selects the
        // card and closes the methods screen.
        assertTrue(((RadioButton) payments.getChildAt(1).findViewById(R.id.cb_payment)).isChecked());
        payments.getChildAt(0).performClick();
        assertTrue(methods.isFinishing());
        assertEquals("Paiement par carte bancaire", text(checkout, R.id.tv_pay_type));

        // the wallet toggle takes over the payment and gives it back
        checkout.findViewById(R.id.layout_solde_semsem_pay).performClick();
        // The wallet toggle shows the view_enabled overlay, and a second tap hides it, leaving the
        // card as the payment type.
        assertTrue(shown(checkout.findViewById(R.id.view_enabled)));
        checkout.findViewById(R.id.layout_solde_semsem_pay).performClick();
        assertFalse(shown(checkout.findViewById(R.id.view_enabled)));

        ((EditText) checkout.findViewById(R.id.et_code_promo)).setText("BIENVENUE");
        checkout.findViewById(R.id.tv_activate_code).performClick();
        waitFor("the promo code", () -> text(checkout, R.id.tv_code_promo).startsWith("une réduction de 10%"));
        // BIENVENUE takes 10% of 18.50 (1.85) for 16.65, and the tip then adds 1.00 for 17.65.
        assertEquals("16.65 dt", text(checkout, R.id.tv_total));
        checkout.findViewById(R.id.layout_pourboir_add).performClick();
        assertEquals("17.65 dt", text(checkout, R.id.tv_total));

        checkout.findViewById(R.id.layout_details_livraison).performClick();
        Commande order = placed(checkout, Fragments.PAYMENT_FRAGMENT);
        // Pay type 1 is the card choice made above, and a card order goes to the payment screen
        // rather than to tracking.
        assertEquals(1, order.getOrderPayment().getPayType());
        assertEquals("BIENVENUE", order.getOrderPayment().getPromoCode());
        assertEquals(17.65, order.getOrderPayment().getTotal(), 0.001);
        // The scheduled date comes back as an ISO instant string, so it is turned into local time
        // in the system zone before it is compared with tomorrow at 14:30.
        LocalDateTime scheduled = LocalDateTime.ofInstant(Instant.parse(order.getOrderDate().getScheduledDate()), ZoneId.systemDefault());
        assertEquals(LocalDate.now().plusDays(1).atTime(14, 30), scheduled);

        // online payment (175): the order's payment page, paid, then tracking
        FragmentFactoryActivity pay = next(checkout, FragmentFactoryActivity.class);
        assertEquals(order.getPayUrl(), shadowOf((WebView) pay.findViewById(R.id.wv_payment)).getLastLoadedUrl());
        // The test calls the backend's confirm endpoint over plain HTTP to play the payment
        // provider, and reads the whole body so the request is complete before the screen is told
        // payment is done.
        try (InputStream in = new URL(backend.url() + "payment/pay/confirm?orderId=" + order.getId()).openStream()) {
            in.readAllBytes();
        }
        pay.findViewById(R.id.tv_payment_done).performClick();
        Intent tracking = shadowOf(pay).getNextStartedActivity();
        assertEquals(Fragments.SUIVI_COMMANDE_FRAGMENT, tracking.getIntExtra("action", 0));
        // The order is fetched again from the API, so the payed flag reflects the backend's state
        // after the confirmation call.
        Commande paid = RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient().getOrderById(order.getId()).execute().body();
        // Comparing with Boolean.TRUE also fails when the flag is null.
        assertEquals(Boolean.TRUE, paid.getOrderPayment().getPayed());
    }

    @Test
    public void pickUpDetailsThenOrder() {
        cart(pizza(), 2);
        FragmentFactoryActivity details = fromCart();
        assertEquals(Fragments.DEATILS_PICKUP_FRAGMENT, details.getIntent().getIntExtra("action", 0));
        assertEquals("Pizzeria Bella", text(details, R.id.tv_business_name));
        // Pick-up shows 16.00 with no delivery fee added.
        assertEquals("16.00 dt", text(details, R.id.tv_total));

        // another phone number (161) comes back as the "tel" result
        details.findViewById(R.id.layout_phone_number).performClick();
        // The phone screen is started for a result, so its intent is taken from the for-result
        // queue to be opened by hand.
        ShadowActivity.IntentForResult forPhone = shadowOf(details).getNextStartedActivityForResult();
        // The same launch also sits in the plain started-activity queue, and is drained here so
        // the later next call finds the checkout launch.
        shadowOf(details).getNextStartedActivity();
        assertEquals(Fragments.INPUT_TEL_FRAGMENT, forPhone.intent.getIntExtra("action", 0));
        FragmentFactoryActivity phone = open(forPhone.intent);
        ((EditText) phone.findViewById(R.id.et_phone)).setText("98765432");
        phone.findViewById(R.id.tv_confirm_phone).performClick();
        assertTrue(phone.isFinishing());
        // receiveResult hands the phone screen's result code and intent back to the details
        // screen, as onActivityResult would.
        shadowOf(details).receiveResult(forPhone.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertEquals("98765432", text(details, R.id.tv_number));

        details.findViewById(R.id.layout_passer_commande).performClick();
        FragmentFactoryActivity checkout = next(details, FragmentFactoryActivity.class);
        assertEquals(Fragments.CHECKOUT_PICK_UP, checkout.getIntent().getIntExtra("action", 0));
        assertEquals("À emporter", text(checkout, R.id.tv_order_type));
        assertEquals("16.00 dt", text(checkout, R.id.tv_total));
        assertEquals("Paiement en cash à la livraison", text(checkout, R.id.tv_pay_type));
        ((EditText) checkout.findViewById(R.id.et_code_promo)).setText("REMISE5");
        checkout.findViewById(R.id.tv_activate_code).performClick();
        waitFor("the promo code", () -> text(checkout, R.id.tv_code_promo).startsWith("une remise de 5dt"));
        // REMISE5 removes a flat 5 dt from 16.00, giving 11.00.
        assertEquals("11.00 dt", text(checkout, R.id.tv_total));

        checkout.findViewById(R.id.layout_passer_commande).performClick();
        Commande order = placed(checkout, Fragments.SUIVI_PICK_UP_FRAGMENT);
        // Order type 2 is the pick-up type the cart was filled with.
        assertEquals(2, order.getOrderType());
        assertEquals("REMISE5", order.getOrderPayment().getPromoCode());
        assertEquals(11.0, order.getOrderPayment().getTotal(), 0.001);
    }

    /** The details screen lets no order through for an unconfirmed phone or an address out of the zone. */
    @Test
    public void detailsRefusals() {
        cart(pizza(), 0);
        // The confirmation flag is changed on the shared logged-in user, and the screens read it
        // from there.
        VyndGlobal.getLoggedInUser().setConfirmed(false);
        FragmentFactoryActivity unconfirmed = fromCart();
        assertFalse(unconfirmed.findViewById(R.id.layout_passer_commande).isEnabled());
        // performClick runs the listener even on a disabled view, so the refusal toast and the
        // lack of a next screen are both checked.
        unconfirmed.findViewById(R.id.layout_passer_commande).performClick();
        assertEquals("Vous devez confirmer votre numéro de téléphone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unconfirmed).getNextStartedActivity());

        VyndGlobal.getLoggedInUser().setConfirmed(true);
        // A Sousse address lies outside the business's zone: the price indication appears and
        // placing the order is refused.
        address("a-sousse", 35.8256, 10.6084);
        FragmentFactoryActivity far = fromCart();
        assertTrue(shown(far.findViewById(R.id.tv_delivery_price_indication)));
        far.findViewById(R.id.layout_passer_commande).performClick();
        assertEquals("L’adresse de livraison sélectionnée est hors zone pour ce restauant", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(far).getNextStartedActivity());
    }

    /** Default payment without cash, missing contract fee, invalid code, unconfirmed phone, refused order. */
    @Test
    public void checkoutFallbacksAndRefusals() {
        Business cardOnly = pizza();
        // Keeping only pay type 1 removes cash, so the checkout falls back to the card as the
        // default.
        cardOnly.getDeliveryContract().getPayTypes().retainAll(Collections.singletonList(1));
        cart(cardOnly, 0);
        assertEquals("Paiement par carte bancaire", text(checkout(), R.id.tv_pay_type));

        // The cart is reset before each new one so the business with the altered contract is the
        // one the next checkout reads.
        PreferenceManagerService.resetCart();
        Business noContract = pizza();
        noContract.setDeliveryContract(null);
        cart(noContract, 0);
        // Without a delivery contract the fee shows as "0 dt" rather than failing.
        assertEquals("0 dt", text(checkout(), R.id.tv_frais_livraison));

        PreferenceManagerService.resetCart();
        cart(pizza(), 0);
        FragmentFactoryActivity checkout = checkout();
        ((EditText) checkout.findViewById(R.id.et_code_promo)).setText("NOPE");
        checkout.findViewById(R.id.tv_activate_code).performClick();
        waitFor("the refusal", () -> "code promo invalide".equals(text(checkout, R.id.tv_code_promo)));
        // An invalid code leaves the total at the undiscounted 18.50.
        assertEquals("18.50 dt", text(checkout, R.id.tv_total));

        VyndGlobal.getLoggedInUser().setConfirmed(false);
        checkout.findViewById(R.id.layout_details_livraison).performClick();
        assertEquals("vous devez vérifier votre numéro de téléphone", ShadowToast.getTextOfLatestToast());
        // The flag is restored so the out-of-zone case below fails only on the zone.
        VyndGlobal.getLoggedInUser().setConfirmed(true);

        address("a-sousse", 35.8256, 10.6084);
        FragmentFactoryActivity refused = checkout();
        refused.findViewById(R.id.layout_details_livraison).performClick();
        // The button becoming enabled again marks the end of the refused request, after which no
        // next screen may have started.
        waitFor("the refusal", () -> refused.findViewById(R.id.layout_details_livraison).isEnabled());
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertNotNull("the cart is kept", VyndGlobal.getCart());
    }

    // ---- helpers ----

    private static Business pizza() {
        try {
            // The call runs synchronously, and checked exceptions are wrapped so the tests need no
            // throws clause.
            return RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient().getBusiness("", "b-pizza").execute().body();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** One large Margherita (16 dt), as the options sheet adds it. */
    private static void cart(Business business, int orderType) {
        try {
            Product product = RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient().getPorductById("p-margherita").execute().body();
            // The second portion is selected and its price copied into the product, with a cast
            // because the product's price is a double, matching the 16.00 used throughout.
            product.getPortions().get(1).setSelected(true);
            product.setPrice((double) product.getPortions().get(1).getPrice());
            product.setQuantite(1);
            product.setProductFullName(product.getName() + " (Large)");
            // The order type given here decides which details screen the cart opens.
            PreferenceManagerService.addToCart(product, business, orderType, 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The address as the location picker saves it. */
    private static void address(String cityId, double latitude, double longitude) {
        // The city id also serves as the city name and in the full address; saveSelectedAddress
        // makes it the address the screens read.
        Address address = new Address();
        Coordinates coordinates = new Coordinates();
        coordinates.setLatitude(latitude);
        coordinates.setLongitude(longitude);
        address.setMapLocation(new MapLocation(coordinates));
        address.setCityId(cityId);
        address.setCity(cityId);
        address.setFullAddress("Rue 1, " + cityId);
        PreferenceManagerService.saveSelectedAddress(address);
    }

    /** The cart screen (156) validated: the details screen it opens. */
    private static FragmentFactoryActivity fromCart() {
        // The cart screen is opened by its action; its validate button starts the details screen
        // for the cart's order type.
        FragmentFactoryActivity cart = open(action(Fragments.PANIER_FRAGMENT));
        cart.findViewById(R.id.layout_validate_commande).performClick();
        return next(cart, FragmentFactoryActivity.class);
    }

    /** The checkout (160) as the delivery details screen opens it. */
    private static FragmentFactoryActivity checkout() {
        // The preparation and the business are both taken from the cart, so this helper requires a
        // filled cart.
        PreparationCommande preparation = new PreparationCommande();
        preparation.setBusiness(VyndGlobal.getCart().getBusiness());
        return open(action(Fragments.CHECKOUT_FRAGMENT).putExtra("business", VyndGlobal.getCart().getBusiness())
                .putExtra("preparation_commande", preparation));
    }

    /** Waits for the order to be placed and returns the backend's answer handed to the next screen. */
    private static Commande placed(Activity from, int action) {
        // peekNextStartedActivity leaves the intent in the queue, so a test may still open that
        // screen with next afterwards.
        waitFor("the order", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(action, intent.getIntExtra("action", 0));
        // The backend's saved order comes back in the "commande" extra, so its fields reflect what
        // was stored, not only what was sent.
        return (Commande) intent.getSerializableExtra("commande");
    }

    private static void idle() {
        // Runs every task already posted to the main looper, so dialogs and fragment transactions
        // take effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Fragment fragment(FragmentFactoryActivity activity) {
        // The screen's fragment lives in the container view of the FragmentFactoryActivity.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity activity, int id) {
        // The cast fails with ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(View switcher) {
        try {
            // SwitcherX keeps its state in a private "checked" field, read here by reflection; a
            // renamed field surfaces as a RuntimeException.
            java.lang.reflect.Field field = SwitcherX.class.getDeclaredField("checked");
            field.setAccessible(true);
            return field.getBoolean(switcher);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Issue 19: signed out with a cart again, neither details screen lets the order on. */
    @Test
    public void detailsWithoutSessionGoNoFurther() {
        cart(pizza(), 0);
        FragmentFactoryActivity delivery = fromCart();
        // The delivery cart is replaced by a pick-up one so the second details screen opens for
        // pick-up.
        PreferenceManagerService.resetCart();
        cart(pizza(), 2);
        FragmentFactoryActivity pickUp = fromCart();
        PreferenceManagerService.logout(RuntimeEnvironment.getApplication());
        // After logout a cart is added back, so the missing session is the one thing left to stop
        // either screen.
        cart(pizza(), 0);
        delivery.findViewById(R.id.layout_passer_commande).performClick();
        assertNull(shadowOf(delivery).getNextStartedActivity());
        pickUp.findViewById(R.id.layout_passer_commande).performClick();
        assertNull(shadowOf(pickUp).getNextStartedActivity());
    }

    /** Issue 19: the organisation's 10% follows a new address: 10% of 20.00 (fee 4.00) back on the details screen. */
    @Test
    public void promotionFollowsANewAddress() {
        cart(pizza(), 0);
        FragmentFactoryActivity cart = open(action(Fragments.PANIER_FRAGMENT));
        cart.findViewById(R.id.layout_validate_commande).performClick();
        // The activity is built through a controller instead of next so the test can drive its
        // lifecycle later.
        ActivityController<FragmentFactoryActivity> details = Robolectric.buildActivity(FragmentFactoryActivity.class, shadowOf(cart).getNextStartedActivity()).setup();
        waitFor("the promotion", () -> shown(details.get().findViewById(R.id.layout_organization_promo)));
        details.get().findViewById(R.id.switcher).performClick();
        // 16.65 is 18.50 minus its 10% (1.85).
        assertEquals("16.65 dt", text(details.get(), R.id.tv_total));
        address("a-ariana", 36.8625, 10.1956);
        // Pausing and resuming makes the screen read the new address again; the Ariana fee of 4.00
        // gives 20.00, and its 10% brings the total to 18.00.
        details.pause().resume();
        assertEquals("18.00 dt", text(details.get(), R.id.tv_total));
    }
}
