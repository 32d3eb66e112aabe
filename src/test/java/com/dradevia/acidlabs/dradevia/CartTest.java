/*
 * Drives the app's screens under Robolectric and checks what they show against the stub backend:
 * results lists, business menus, the product sheet, the cart and the order preparation, plus the
 * cart's money arithmetic. Each test first saves a selected address and usually logs in, then
 * opens screens the way the app does, through FragmentFactoryActivity intents whose "action" extra
 * picks the screen, and follows each started intent with `next` or `getNextStartedActivity`. Views
 * are tapped and then the main looper is run, and asynchronous answers are polled with `await`. A
 * test's cart lives in PreferenceManagerService and VyndGlobal, so it carries from the menu to the
 * cart to the details screen, and AppTest's teardown clears it between tests. The helpers build on
 * one another: `menu` opens `results`, `basket` and `cart` wait for the cart to load, and `add`
 * drives `sheet`.
 */
package com.dradevia.acidlabs.dradevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dradevia.acidlabs.dradevia.Adapters.Businesses.ResultDeliveryAdapter;
import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.Model.livraison.Address;
import com.dradevia.acidlabs.dradevia.Model.livraison.Business;
import com.dradevia.acidlabs.dradevia.Model.livraison.Cart;
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande;
import com.dradevia.acidlabs.dradevia.Model.livraison.DeliveryInfo;
import com.dradevia.acidlabs.dradevia.Model.livraison.PanierProduct;
import com.dradevia.acidlabs.dradevia.Model.livraison.PreparationCommande;
import com.dradevia.acidlabs.dradevia.Model.livraison.Product;
import com.dradevia.acidlabs.dradevia.Service.User.UserService;
import com.dradevia.acidlabs.dradevia.UI.Address.Coordinates;
import com.dradevia.acidlabs.dradevia.UI.Address.MapLocation;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.UI.User.LoginActivity;
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils;
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.CommanderBusinessFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.FragmentListDish;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.welnovio.solution.features.livraison.checkout.Payment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.dradevia.acidlabs.dradevia.UI.BottomSheet.BottomSheetOptionsArticle;

/**
 * J10-J15 (results, business menu, product sheet, cart, missing items, modify an order) and the
 * cart money rules (Cart / PreparationCommande / DeliveryInfo), against the stub backend.
 */
public class CartTest extends AppTest {

    /** Points inside the stub's areas: Berges du Lac (Tunis) and Ariana Ville. */
    private static final String[] LAC = {"a-lac", "Les Berges du Lac", "36.838", "10.241"};
    /**
     * Each area array is read by `address` as id, name, latitude, longitude. The two areas give
     * different business lists, so which one is saved decides what every later screen loads.
     */
    private static final String[] ARIANA = {"a-ariana", "Ariana Ville", "36.8625", "10.1956"};

    /**
     * The results screen loads on RxJava's io threads, two or three times on opening: run in place,
     * each load has answered when the screen has started (answers still come through the main looper).
     */
    @Before
    public void loadsInPlace() {
        // These Utils flags are statics that outlive a test in the same JVM. The chained
        // assignment sets all four to false so that no test inherits another's cart or address
        // changes.
        Utils.isAddedItems = Utils.hasAddedItems = Utils.isOrderAdded = Utils.addressChanged = false;
        // Trampoline runs every io-scheduled task on the calling thread, so the loads triggered
        // while an activity is set up have answered by the time `setup()` returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void loadsOnIo() {
        // Puts the default schedulers back so that the trampoline does not leak into tests of
        // other classes.
        RxJavaPlugins.reset();
    }

    /** J10: delivery list, a filter chip, the pick-up switch and its proximity chip, opening a business. */
    @Test
    public void resultsFilterSwitchAndOpen() {
        // The address must be saved before the results open, because the list is loaded for the
        // saved area.
        address(LAC);
        var a = results(false);
        RecyclerView rv = a.findViewById(R.id.rv_services_result);
        assertEquals(List.of("Sushi Time", "Pizzeria Bella", "Burger Factory"), names(rv));

        // The filter installs a new adapter, so the old one is kept to tell by identity when the
        // filtered page has arrived.
        RecyclerView.Adapter<?> all = rv.getAdapter();
        chip(a, "Promotion").performClick();
        // The click empties the previous adapter at once, before the filtered answer comes back.
        assertEquals("old results are dropped while the filtered page loads", 0, all.getItemCount());
        await("promotions", () -> rv.getAdapter() != all);
        assertEquals(List.of("Sushi Time", "Pizzeria Bella"), names(rv));

        RecyclerView.Adapter<?> promo = rv.getAdapter();
        // The switch's label changes as soon as the click is handled, but the pick-up list comes
        // later as a new adapter.
        click(a, R.id.switch_order_type);
        assertEquals("À emporter", text(a, R.id.tv_option));
        await("pick-up results", () -> rv.getAdapter() != promo);
        // The pick-up list adds Crêperie Soleil, which the delivery list does not contain.
        assertEquals(List.of("Sushi Time", "Pizzeria Bella", "Burger Factory", "Crêperie Soleil"), names(rv));

        chip(a, "À proximité").performClick();
        // The proximity chip only requests the location permissions. No grant is given here, so
        // the test checks the request and nothing after it.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), List.of(asked.requestedPermissions));

        // Nobody is logged in yet, so tapping a business starts LoginActivity instead of the menu.
        row(rv, 1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        login();
        // After logging in, the same row starts the menu intent, which is read below without being
        // built.
        row(rv, 1).performClick();
        Intent menu = shadowOf(a).getNextStartedActivity();
        assertEquals(155, menu.getIntExtra("action", 0));
        // orderType 2 comes from the switch being on pick-up when the row was tapped.
        assertEquals(2, menu.getIntExtra("orderType", 0));
        assertEquals("Pizzeria Bella", ((Business) menu.getSerializableExtra("business")).getName());
    }

    /** J11: header, category tabs and overlay, delivery / pick-up tabs, on-site table dialog. */
    @Test
    public void businessMenu() {
        address(LAC);
        login();
        // Order type 0 opens the menu from the delivery results list.
        var m = menu("Burger Factory", 0);
        assertEquals("Burger Factory", text(m, R.id.tv_business_name));
        TabLayout tabs = m.findViewById(R.id.tabs);
        assertEquals("Burgers", tabs.getTabAt(0).getText().toString());
        assertEquals("Accompagnements", tabs.getTabAt(1).getText().toString());

        // The idle after the click lets the category overlay lay out before its visibility and
        // children are read.
        click(m, R.id.iv_more);
        RecyclerView categories = m.findViewById(R.id.rv_categories);
        idle();
        assertTrue(shown(categories));
        // Tapping the second category hides the overlay and moves the pager to page index 1.
        categories.getChildAt(1).findViewById(R.id.layout_container).performClick();
        idle();
        assertFalse(shown(categories));
        assertEquals(1, ((ViewPager) m.findViewById(R.id.pager)).getCurrentItem());

        // The page fragment is kept so its identity can show whether tapping the current tab
        // replaced it.
        FragmentListDish delivery = page(m);
        click(m, R.id.layout_tab_delivery);
        assertSame("the current tab does not reload its menu", delivery, page(m));
        click(m, R.id.layout_tab_pickup);
        // The pick-up tab gives its page orderType 2 and the delivery tab gives orderType 1.
        assertEquals(2, page(m).getArguments().getInt("orderType"));
        click(m, R.id.layout_tab_delivery);
        assertEquals(1, page(m).getArguments().getInt("orderType"));

        // Order type 3 makes `menu` add table 12 to the intent, and the menu then shows a dialog
        // carrying that number.
        var onSite = menu("Pizzeria Bella", 3);
        TextView title = ShadowDialog.getLatestDialog().findViewById(com.mappnet.dradevia.R.id.tv_title);
        assertEquals("Ne changez pas de table. №12", title.getText().toString());
        assertEquals(3, page(onSite).getArguments().getInt("orderType"));
        // The on-site menu hides the option layout.
        assertFalse(shown(onSite, R.id.layout_option));
    }

    /** J12: portion, options within their maximum, quantity, instruction, live total; cart and basket bar. */
    @Test
    public void addProductWithOptions() {
        address(LAC);
        login();
        var m = menu("Burger Factory", 0);
        BottomSheetOptionsArticle sheet = sheet(m, 0);
        View s = sheet.requireView();
        // o is -1 because the portion list holds its choices directly; choice 1 is the Double
        // portion, as the name checked next shows.
        choice(s, R.id.rv_portions, -1, 1);
        assertEquals("Classic Burger (Double)", text(s, R.id.tv_nom_produit));
        choice(s, R.id.rv_options, 1, 0);
        choice(s, R.id.rv_options, 1, 1);
        // Option row 1 allows two choices, so this third tap is refused with a toast.
        choice(s, R.id.rv_options, 1, 2);
        assertEquals("Vous ne pouvez selectionner que 2 options", ShadowToast.getTextOfLatestToast());
        click(s, R.id.layout_plus);
        // 31.20 is the unit price of 15.60 (checked below as the line price) times the quantity of
        // 2 set by the plus tap.
        assertEquals("31.20 dt", text(s, R.id.tv_prix_total));
        ((TextView) s.findViewById(R.id.et_specification)).setText("sans oignons");
        click(s, R.id.layout_ajouter_panier);

        // Adding to the cart dismisses the sheet.
        assertFalse(sheet.isAdded());
        PanierProduct line = PreferenceManagerService.getCart().getPanierProducts().get(0);
        assertEquals(2, line.getCount());
        assertEquals(15.6, line.getPrice(), 1e-6);
        assertEquals("sans oignons", line.getInstruction());
        assertEquals("2", text(m, R.id.tv_quantite_panier));
        assertEquals("31.20", text(m, R.id.tv_prix_panier));
        assertEquals("2", text(page(m).requireView().findViewById(R.id.rv_dish), R.id.tv_quantite));
        click(m, R.id.iv_more);
        // The first category row shows "1" even though the line's count is 2.
        assertEquals("1", text(((RecyclerView) m.findViewById(R.id.rv_categories)).getChildAt(0), R.id.tv_choice_number));
    }

    /** J13: lines under their business, fee and total, edit a line, delete a line, validate to 178, empty the cart. */
    @Test
    public void cartEditDeleteValidateAndEmpty() {
        address(LAC);
        login();
        var m = menu("Burger Factory", 0);
        // Two of the first burger with an instruction, then one item from the second page
        // (Accompagnements).
        add(m, 0, 2, "sans oignons");
        ((ViewPager) m.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        add(m, 0, 1, "");
        var c = basket(m);
        assertEquals("Burger Factory", text(c, R.id.tv_business_name));
        assertEquals("2x", text(line(c, 0), R.id.tv_quantite));
        // 22.00 for 2x means 11.00 per burger.
        assertEquals("22.00 dt", text(line(c, 0), R.id.tv_prix));
        assertEquals("+ 0 dt", text(c, R.id.tv_delivery_price));
        // With no fee, the total of 25.00 leaves 3.00 for the second line.
        assertEquals("25.00 dt", text(c, R.id.tv_price));

        // The modify link opens the product sheet inside the cart activity, so `sheet(c)` searches
        // that activity's fragments.
        line(c, 0).findViewById(R.id.tv_modifier).performClick();
        idle();
        View s = sheet(c).requireView();
        assertEquals("Modifier", text(s, R.id.tv_add_to_cart));
        assertEquals("sans oignons", text(s, R.id.et_specification));
        // Edit mode starts from the line's count of 2; minus brings it to 1 before the change is
        // saved.
        click(s, R.id.layout_minus);
        click(s, R.id.layout_ajouter_panier);
        assertEquals("1x", text(line(c, 0), R.id.tv_quantite));
        // 14.00 is one burger at 11.00 plus the 3.00 line.
        assertEquals("14.00 dt", text(c, R.id.tv_price));
        // The edit keeps the line's instruction in the cart.
        assertEquals("sans oignons", VyndGlobal.getCart().getPanierProducts().get(0).getInstruction());

        // This deletes the 3.00 line, leaving 14.00 - 3.00 = 11.00.
        line(c, 1).findViewById(R.id.tv_supprimer).performClick();
        idle();
        assertEquals("11.00 dt", text(c, R.id.tv_price));
        assertEquals(1, PreferenceManagerService.getCart().getPanierProducts().size());

        // The validate button starts the details screen (178) with the order preparation as a
        // serializable extra.
        click(c, R.id.layout_validate_commande);
        Intent details = shadowOf(c).getNextStartedActivity();
        assertEquals(178, details.getIntExtra("action", 0));
        assertEquals("Burger Factory", ((PreparationCommande) details.getSerializableExtra("preparation_commande")).getBusiness().getName());

        // Cancel empties the cart: the empty-state layout appears and the stored cart becomes
        // null.
        click(c, R.id.tv_cancel);
        assertTrue(shown(c, R.id.layout_no_food_here));
        assertNull(PreferenceManagerService.getCart());
    }

    /** J14: a market's missing items: add, show in the cart, modify, delete. */
    @Test
    public void missingItemsForAMarket() {
        // Épicerie du Coin appears in the Ariana list but not in the Berges du Lac list.
        address(ARIANA);
        login();
        var m = menu("Épicerie du Coin", 0);
        add(m, 0, 1, "");
        click(m, R.id.layout_panier);
        // The controller is kept so that the cart can be paused and resumed after the
        // missing-items screen saves its text.
        ActivityController<FragmentFactoryActivity> controller = Robolectric.buildActivity(FragmentFactoryActivity.class, shadowOf(m).getNextStartedActivity()).setup();
        var c = cart(controller.get());
        // The missing-items button appears only once the market check has answered.
        await("market check", () -> shown(c, R.id.layout_add_missing_items));

        click(c, R.id.layout_add_missing_items);
        var items = next(c, FragmentFactoryActivity.class);
        ((TextView) items.findViewById(R.id.et_missing_items)).setText("Pain, 6 oeufs");
        click(items, R.id.tv_save_missing_items);
        // Saving finishes the missing-items screen.
        assertTrue(items.isFinishing());
        // Resuming the cart makes it show the missing items saved by the other activity.
        controller.pause().resume();
        assertEquals("Pain, 6 oeufs", text(c, R.id.tv_missing_items));
        assertTrue(shown(c, R.id.layout_missing_items));
        assertTrue(text(c, R.id.tv_price).startsWith("+"));

        click(c, R.id.tv_modifier_missing_items);
        // The modify link opens the missing-items screen with the saved text filled in.
        assertEquals("Pain, 6 oeufs", text(next(c, FragmentFactoryActivity.class), R.id.et_missing_items));
        click(c, R.id.tv_supprimer_missing_items);
        assertFalse(shown(c, R.id.layout_missing_items));
        // Deleting leaves an empty string rather than null in the stored cart.
        assertEquals("", PreferenceManagerService.getCart().getMissingItems());
    }

    /** J15: an order in progress, modified from its tracking, comes back as the cart with its lines, notes and id. */
    @Test
    public void modifyOrderRebuildsCart() {
        address(ARIANA);
        login();
        var m = menu("Épicerie du Coin", 0);
        ((ViewPager) m.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        // Row 1 of the second page, one unit, no instruction.
        add(m, 1, 1, "");
        // Missing items are written straight into the stored cart instead of through their screen.
        PreferenceManagerService.addMissingItems("Pain");
        var c = basket(m);
        click(c, R.id.layout_validate_commande);
        // The preparation read from the intent lacks the address, missing items and payment type,
        // so they are set here before the body is built.
        var prep = prep(c);
        prep.setSelectedAddress(PreferenceManagerService.getSelectedAddress());
        prep.setMissingItems(VyndGlobal.getCart().getMissingItems());
        prep.setPayType(Payment.PayType.Cash.ordinal());
        Commande[] placed = new Commande[1];
        // A later callback with null must not erase an order already received, so the last
        // non-null value is kept.
        new WebServicesUtils().commander(c, prep.prepareJson(), o -> placed[0] = o != null ? o : placed[0]);
        await("order", () -> placed[0] != null);
        // The cart is reset so that anything the cart screen shows next can only come from the
        // order passed to it.
        PreferenceManagerService.resetCart();

        // The cart screen (156) given a "commande" extra rebuilds the cart from that order.
        var rebuilt = cart(open(action(156).putExtra("commande", placed[0])));
        Cart cart = PreferenceManagerService.getCart();
        assertEquals("Huile d'olive 1L", cart.getPanierProducts().get(0).getName());
        assertEquals("Pain", cart.getMissingItems());
        // The rebuilt cart keeps the order's id as its last id.
        assertEquals(placed[0].getId(), cart.getLastId());
        assertEquals("+ 2.00 dt", text(rebuilt, R.id.tv_delivery_price));
        // The button's 17.00 includes the 2.00 delivery fee shown above it.
        assertEquals("17.00 dt", text(rebuilt, R.id.tv_price_button));
        click(rebuilt, R.id.layout_validate_commande);
        var again = prep(rebuilt);
        // Validating the rebuilt cart again passes the order id on to the new preparation.
        assertEquals(placed[0].getId(), again.getLastId());
    }

    /** The free-delivery list keeps only free delivery (its title shows as "Restaurants"); an area with none shows the empty state. */
    @Test
    public void freeDeliveryListAndEmptyArea() {
        address(LAC);
        // This list is opened with only a title extra, without the delivery and pick-up flags that
        // `results` adds.
        var a = open(action(174).putExtra("titler", "Livraison gratuite"));
        RecyclerView rv = a.findViewById(R.id.rv_services_result);
        await("free delivery", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Burger Factory"), names(rv));
        // The screen titles itself "Restaurants" whatever the extra says, and hides the filter
        // chips.
        assertEquals("Restaurants", text(a, R.id.tv_title));
        assertFalse(shown(a, R.id.rv_filter_result));

        // The Ariana area has no free delivery, so the same screen shows its empty state.
        address(ARIANA);
        var b = open(action(174).putExtra("titler", "Livraison gratuite"));
        await("empty state", () -> shown(b, R.id.layout_empty));
        assertEquals(b.getString(R.string.aucun_de_nos_partenaires_ne_livrent), text(b, R.id.tv_empty_description));
        // This button fills the same list with every business of the area.
        click(b, R.id.tv_voir_commerces_zone);
        RecyclerView all = b.findViewById(R.id.rv_services_result);
        await("the area's businesses", () -> shown(all) && all.getAdapter() != null && all.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Sushi Time", "Pizzeria Bella", "Épicerie du Coin"), names(all));
    }

    /** Pick-up menu rows show the old price and hint only while it differs; a pick-up cart validates to 180; another business's cart can be replaced. */
    @Test
    public void menuPricesAndAnotherBusinessCart() {
        address(LAC);
        login();
        var pickUp = menu("Pizzeria Bella", 2);
        FragmentListDish pizzas = page(pickUp);
        RecyclerView.ViewHolder row = ((RecyclerView) pizzas.requireView().findViewById(R.id.rv_dish)).findViewHolderForAdapterPosition(0);
        // The pick-up price of 10.80 is 90% of the old price of 12.00, and both are shown along
        // with the pick-up hint.
        assertEquals("10.80 dt", text(row.itemView, R.id.tv_prix));
        assertEquals("12.00 dt", text(row.itemView, R.id.tv_ancien_prix));
        assertTrue(shown(row.itemView, R.id.tv_pick_up_indication));
        Product margherita = pizzas.adapter.getItem(0);
        // Making the old price equal to the price and rebinding row 0 shows whether the adapter
        // hides the old price when the two are equal.
        margherita.getPortions().get(0).setOldPrice(margherita.getPortions().get(0).getPrice());
        pizzas.adapter.bindViewHolder(row, 0);
        assertFalse("the row, bound again, drops an old price equal to the price", shown(row.itemView, R.id.tv_ancien_prix));
        assertFalse(shown(row.itemView, R.id.tv_pick_up_indication));

        add(pickUp, 0, 2, "");
        var c = basket(pickUp);
        // A pick-up cart has no delivery-price row.
        assertFalse(shown(c, R.id.layout_delivery_price));
        click(c, R.id.layout_validate_commande);
        // A pick-up cart validates to screen 180 instead of the details screen (178).
        assertEquals(180, shadowOf(c).getNextStartedActivity().getIntExtra("action", 0));

        var burger = menu("Burger Factory", 0);
        // Opening another business while a cart is held shows a dialog naming the cart's business.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_description)).getText().toString().contains("Pizzeria Bella"));
        // Confirming the dialog drops the cart, and the new menu opens on delivery (orderType 1).
        click(dialog, com.mappnet.dradevia.R.id.tv_confirmer);
        assertNull(PreferenceManagerService.getCart());
        assertEquals(1, page(burger).getArguments().getInt("orderType"));
    }

    /**
     * Money rules: option prices per unit, minimum order, the fee inside / outside the delivery area
     * in the total and in the order body (with the tip), one partner per business, no fee for pick-up,
     * and no ordering from a closed business.
     */
    @Test
    public void cartMoneyRules() {
        address(LAC);
        login();
        var m = menu("Pizzeria Bella", 0);
        ViewPager pager = m.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        idle();
        add(m, 0, 1, "");
        var small = basket(m);
        // The cart's price includes the fee (28.20 - 26.70 below equals 4.00 - 2.50), so 4.50 is a
        // 2.00 item plus the 2.50 fee.
        assertEquals("4.50 dt", text(small, R.id.tv_price));
        click(small, R.id.layout_validate_commande);
        // Below the 15.00 minimum nothing starts, and the message comes in a custom toast view.
        assertNull(shadowOf(small).getNextStartedActivity());
        assertEquals("Le prix minimum pour une commande est 15.00 ", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_message));

        pager.setCurrentItem(0);
        idle();
        View s = sheet(m, 0).requireView();
        // Choice 0 of option row 0, then plus: 22.20 is 2 x 11.10 per unit, so the option price is
        // counted once per unit.
        choice(s, R.id.rv_options, 0, 0);
        click(s, R.id.layout_plus);
        assertEquals("22.20 dt", text(s, R.id.tv_prix_total));
        click(s, R.id.layout_ajouter_panier);
        // Both lines come from one business, so the cart lists a single partner.
        assertEquals(1, VyndGlobal.getCart().getPartners().size());

        var inArea = basket(m);
        assertEquals("+ 2.50 dt", text(inArea, R.id.tv_delivery_price));
        // 26.70 = 22.20 + 2.00 for the items, plus the 2.50 fee.
        assertEquals("26.70 dt", text(inArea, R.id.tv_price));
        click(inArea, R.id.layout_validate_commande);
        var prep = prep(inArea);
        prep.setSelectedAddress(PreferenceManagerService.getSelectedAddress());
        // The tip is set on the cart after the preparation was taken, yet the body's total of
        // 28.70 = 26.70 + 2 includes it.
        VyndGlobal.getCart().setPourboir(2);
        JsonObject body = prep.prepareJson();
        assertEquals(2.5, body.getAsJsonObject("payment").get("deliveryPrice").getAsDouble(), 1e-6);
        assertEquals(28.7, body.getAsJsonObject("payment").get("total").getAsDouble(), 1e-3);
        assertFalse("one business is no partner list", body.has("partners"));

        // Saving an Ariana address puts the same cart outside the business's delivery area, so the
        // fee rises when the cart screen is reopened.
        address(ARIANA);
        var outside = basket(m);
        assertEquals("+ 4.00 dt", text(outside, R.id.tv_delivery_price));
        // 28.20 is the same 24.20 of items plus the 4.00 fee for outside the area.
        assertEquals("28.20 dt", text(outside, R.id.tv_price));

        PreferenceManagerService.resetCart();
        address(LAC);
        // The pick-up results are opened because the crêperie is only in the pick-up list.
        var results = results(true);
        RecyclerView rv = results.findViewById(R.id.rv_services_result);
        Business crepes = ((ResultDeliveryAdapter) rv.getAdapter()).getItem(names(rv).indexOf("Crêperie Soleil"));
        Product[] crepe = new Product[1];
        // The product is fetched from the stub by id and added through PreferenceManagerService,
        // without the menu or the sheet.
        new WebServicesUtils().getProductById(results, "p-crepe-choco", p -> crepe[0] = p);
        await("product", () -> crepe[0] != null);
        crepe[0].setQuantite(1);
        PreferenceManagerService.addToCart(crepe[0], crepes, 2, 0);
        // The cart screen opened without a "commande" extra shows the stored cart.
        var closed = cart(open(action(156)));
        assertFalse(shown(closed, R.id.layout_delivery_price));
        assertEquals("6.00 dt", text(closed, R.id.tv_price));
        // The closed state appears after an answer arrives, and it disables validation.
        await("closed", () -> shown(closed, R.id.layout_closed));
        assertFalse(closed.findViewById(R.id.layout_validate_commande).isEnabled());
    }

    /** Issue 12: a line with an option, quantity 2, ordered through details (178) and checkout (160) costs what the checkout showed. */
    @Test
    public void placedOrderCostsTheCheckoutTotal() {
        address(LAC);
        login();
        var m = menu("Pizzeria Bella", 0);
        View s = sheet(m, 0).requireView();
        choice(s, R.id.rv_options, 0, 0);
        click(s, R.id.layout_plus);
        click(s, R.id.layout_ajouter_panier);
        var c = basket(m);
        click(c, R.id.layout_validate_commande);
        // Each step is followed through the intent it starts: cart, then details (178), then
        // checkout (160).
        var details = next(c, FragmentFactoryActivity.class);
        click(details, R.id.layout_passer_commande);
        var checkout = next(details, FragmentFactoryActivity.class);
        // 24.70 is 22.20 of items plus the 2.50 delivery fee.
        assertEquals("24.70 dt", text(checkout, R.id.tv_total));
        click(checkout, R.id.layout_details_livraison);
        // peekNextStartedActivity leaves the intent in place, so it can be read again on the next
        // line once it has appeared.
        await("the order", () -> shadowOf(checkout).peekNextStartedActivity() != null);
        Commande order = (Commande) shadowOf(checkout).peekNextStartedActivity().getSerializableExtra("commande");
        assertEquals(24.7, order.getOrderPayment().getTotal(), 1e-3);
    }

    // ---- helpers ----

    /**
     * waitFor with the main looper's clock running as on a device: the results screen takes its
     * answers through a 1 ms delay on the main thread.
     */
    private static void await(String what, BooleanSupplier condition) {
        // `idle` only runs tasks that are already due, so each poll also advances the main
        // looper's clock 10 ms to let delayed posts run.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    /**
     * Runs only the main looper's due tasks without moving its clock, which is enough after a
     * click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void login() {
        // The login goes through UserService against the stub and is done once the User instance
        // is set.
        new UserService(RuntimeEnvironment.getApplication()).login("sami@example.com", "secret123");
        await("log in", () -> User.getInstance() != null);
    }

    /** The address as LocationPickerActivity saves it for a point inside an area. */
    private static void address(String[] area) {
        // The latitude and longitude are parsed from the area array's third and fourth entries.
        double lat = Double.parseDouble(area[2]), lng = Double.parseDouble(area[3]);
        Address address = new Address();
        // The address stores its position twice: as floats on the address and as doubles in its
        // map location.
        address.setLatitude((float) lat);
        address.setLongitude((float) lng);
        Coordinates c = new Coordinates();
        c.setLatitude(lat);
        c.setLongitude(lng);
        address.setMapLocation(new MapLocation(c));
        address.setCityId(area[0]);
        address.setCity(area[1]);
        address.setFullAddress(area[1]);
        address.setAvailable(true);
        // Later screens read this saved address to load the area's businesses and to price
        // delivery.
        PreferenceManagerService.saveSelectedAddress(address);
    }

    /** The home's "see all" of the region (every order type offered), switched to pick-up if asked. */
    private static FragmentFactoryActivity results(boolean pickUp) {
        // Both order-type flags are set, as the home's region list passes them.
        var a = open(action(174).putExtra("titler", "Restauration").putExtra("isHasDelivery", true).putExtra("isHasPickUp", true));
        RecyclerView rv = a.findViewById(R.id.rv_services_result);
        // Waits for a non-empty list, because the first adapter can be set before the answer
        // arrives.
        await("results", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter<?> delivery = rv.getAdapter();
        if (pickUp) click(a, R.id.switch_order_type);
        // The condition is true at once for delivery; for pick-up it waits for the adapter that
        // replaces the delivery one.
        await("pick-up results", () -> !pickUp || rv.getAdapter() != delivery);
        return a;
    }

    /** The business menu (155) as the results list opens it; orderType 3 as a table's QR code does (table 12). */
    private static FragmentFactoryActivity menu(String name, int orderType) {
        // Order types 2 and 3 both start from the pick-up list.
        var results = results(orderType >= 2);
        RecyclerView rv = results.findViewById(R.id.rv_services_result);
        row(rv, names(rv).indexOf(name)).performClick();
        Intent intent = shadowOf(results).getNextStartedActivity();
        // The started intent is changed before it is built, as a table's code would set these
        // extras.
        if (orderType == 3) intent.putExtra("orderType", 3).putExtra("tableNumber", 12);
        var m = Robolectric.buildActivity(FragmentFactoryActivity.class, intent).setup().get();
        // Waits for the pager's adapter, then idles so the page fragments are attached before
        // `page` looks for them.
        await("menu", () -> ((ViewPager) m.findViewById(R.id.pager)).getAdapter() != null);
        idle();
        return m;
    }

    /** The dish list the pager shows. */
    private static FragmentListDish page(FragmentFactoryActivity m) {
        // The menu fragment sits in the activity's container and its dish lists are child
        // fragments. The one marked menu-visible is taken as the page being shown.
        CommanderBusinessFragment f = (CommanderBusinessFragment) m.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment c : f.getChildFragmentManager().getFragments())
            if (c instanceof FragmentListDish && c.isMenuVisible()) return (FragmentListDish) c;
        throw new AssertionError("no dish list shown");
    }

    /**
     * Returns the first product sheet the activity's fragment manager holds.
     */
    private static BottomSheetOptionsArticle sheet(FragmentFactoryActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof BottomSheetOptionsArticle) return (BottomSheetOptionsArticle) f;
        throw new AssertionError("no product sheet");
    }

    private static BottomSheetOptionsArticle sheet(FragmentFactoryActivity m, int row) {
        RecyclerView rv = page(m).requireView().findViewById(R.id.rv_dish);
        // getChildAt counts the attached child views, so the row must be among those laid out.
        rv.getChildAt(row).performClick();
        idle();
        return sheet(m);
    }

    /** Taps choice c of option row o in the sheet (o < 0: the list itself holds the choices). */
    private static void choice(View sheet, int list, int o, int c) {
        RecyclerView rv = sheet.findViewById(list);
        // A non-negative o goes one level down, into that option row's own choice list.
        if (o >= 0) rv = rv.getChildAt(o).findViewById(R.id.rv_choices);
        rv.getChildAt(c).performClick();
        idle();
    }

    /** Adds product row `row` of the current page with its defaults, count times, with an instruction. */
    private static void add(FragmentFactoryActivity m, int row, int count, String instruction) {
        View s = sheet(m, row).requireView();
        // The loop starts at 1 because the sheet starts at one unit: a count of 2 makes one plus
        // tap, and a count of 1 makes none.
        for (int i = 1; i < count; i++) click(s, R.id.layout_plus);
        ((TextView) s.findViewById(R.id.et_specification)).setText(instruction);
        click(s, R.id.layout_ajouter_panier);
    }

    private static FragmentFactoryActivity cart(FragmentFactoryActivity c) {
        // The cart is ready when its loading layout is gone and its list of carts is shown.
        await("cart", () -> !shown(c, R.id.loading_layout) && shown(c, R.id.rv_carts));
        idle();
        return c;
    }

    private static View line(FragmentFactoryActivity c, int i) {
        // Reads line i from the product list of the cart's first business group.
        return ((RecyclerView) ((RecyclerView) c.findViewById(R.id.rv_carts)).getChildAt(0).findViewById(R.id.rv_products)).getChildAt(i);
    }

    private static View chip(FragmentFactoryActivity a, String label) {
        RecyclerView chips = a.findViewById(R.id.rv_filter_result);
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView t = chips.getChildAt(i).findViewById(R.id.tv_filtre);
            // contentEquals compares the label with the view's CharSequence without converting it
            // to a String.
            if (t != null && label.contentEquals(t.getText())) return chips.getChildAt(i);
        }
        throw new AssertionError("no chip " + label);
    }

    private static View row(RecyclerView rv, int i) {
        // Scrolls so that the row gets a view holder, then waits for the layout that creates it.
        rv.scrollToPosition(i);
        await("row " + i, () -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        ResultDeliveryAdapter adapter = (ResultDeliveryAdapter) rv.getAdapter();
        // Names come from the adapter, not the views, so rows off screen are included.
        for (int i = 0; i < adapter.getItemCount(); i++) out.add(adapter.getItem(i).getName());
        return out;
    }

    /** The order being prepared, as the cart's validate button hands it to the next screen. */
    private static PreparationCommande prep(FragmentFactoryActivity c) {
        // getNextStartedActivity removes the intent it returns, so this can be called only once
        // for each validation.
        return (PreparationCommande) shadowOf(c).getNextStartedActivity().getSerializableExtra("preparation_commande");
    }

    private static View view(Object root, int id) {
        // Any root that is neither a Dialog nor a View is cast to Activity.
        if (root instanceof Dialog) return ((Dialog) root).findViewById(id);
        return root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
    }

    private static String text(Object root, int id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static boolean shown(Object root, int id) {
        return shown(view(root, id));
    }

    private static void click(Object root, int id) {
        // Every helper click idles the main looper afterwards, so direct effects can be asserted
        // right away.
        view(root, id).performClick();
        idle();
    }

    /** The cart (156) as the basket bar opens it. */
    private static FragmentFactoryActivity basket(FragmentFactoryActivity m) {
        // The basket bar starts the cart screen (156), which `next` builds and `cart` waits on.
        click(m, R.id.layout_panier);
        return cart(next(m, FragmentFactoryActivity.class));
    }

    /**
     * Issue 19: the cart screen with no stored cart, bare or for an order whose business has no
     * location, and a market's cart closed before its market check answers.
     */
    @Test
    public void cartScreenWithoutCartOrView() {
        address(ARIANA);
        login();
        // The test has no assertions: it passes if opening the cart without a stored cart, and
        // then with a business that has only an id, throws nothing while the answers arrive.
        open(action(156));
        answers();
        // The order is parsed from JSON that has an id and a business id only.
        open(action(156).putExtra("commande", Utils.getGsonInstance().fromJson("{\"id\":\"o-1\",\"business\":{\"id\":\"b-pizza\"}}", Commande.class)));
        answers();
        var m = menu("Épicerie du Coin", 0);
        add(m, 0, 1, "");
        click(m, R.id.layout_panier);
        // The cart screen goes through its whole lifecycle to destroy before the market check can
        // answer, and the answers then arrive with the screen gone.
        Robolectric.buildActivity(FragmentFactoryActivity.class, shadowOf(m).getNextStartedActivity()).create().start().resume().pause().stop().destroy();
        answers();
    }

    /** Issue 19: a delivery that costs nothing (free outside the area) adds nothing to the cart's total. */
    @Test
    public void freeDeliveryAddsNothingToTheTotal() throws Exception {
        address(LAC);
        login();
        var m = menu("Pizzeria Bella", 0);
        add(m, 0, 2, "");
        address(ARIANA);
        // The field is set by reflection to zero on the cart's own business, so the outside-area
        // delivery costs nothing.
        Field outside = DeliveryInfo.class.getDeclaredField("deliveryCostOutsideArea");
        outside.setAccessible(true);
        outside.setDouble(VyndGlobal.getCart().getBusiness().getDeliveryContract().getDeliveryInfo(), 0);
        var c = basket(m);
        assertEquals("+ 0 dt", text(c, R.id.tv_delivery_price));
        // Without a fee, the shown price equals the cart's own sum, formatted to two decimals.
        assertEquals(String.format("%.2f dt", VyndGlobal.getCart().calculerPrixPanier()), text(c, R.id.tv_price));
    }

    /** Runs the main looper for two seconds, long enough for the stub's answers to come. */
    private static void answers() {
        // The condition turns true only after two seconds, well within waitFor's fifteen-second
        // limit.
        long end = System.currentTimeMillis() + 2000;
        waitFor("the answers", () -> System.currentTimeMillis() > end);
    }

    /** A product sent without portions (Chicken Burger, 10 dt) shows its name and costs its own price. */
    @Test
    public void productWithoutPortionsCostsItsPrice() {
        address(LAC);
        login();
        var m = menu("Burger Factory", 0);
        // The portions are cleared before the sheet opens, so the sheet is built from the product
        // without them.
        page(m).adapter.getItem(1).getPortions().clear();
        View s = sheet(m, 1).requireView();
        assertEquals("Chicken Burger", text(s, R.id.tv_nom_produit));
        click(s, R.id.layout_plus);
        // One plus tap gives two units: 2 x 10.00 = 20.00.
        assertEquals("20.00 dt", text(s, R.id.tv_prix_total));
    }

    /** A product sheet the system re-creates, without its product and callback, closes instead of crashing. */
    @Test
    public void recreatedProductSheetCloses() {
        address(LAC);
        login();
        var m = menu("Burger Factory", 0);
        // Opens the sheet so that it is re-created along with the activity.
        sheet(m, 0);
        m.recreate();
        // The test passes if the re-created activity settles without throwing.
        idle();
    }

    /** Issue 19: the menu's cart receiver is registered once however often the menu resumes, and let go with it. */
    @Test
    public void menuCartReceiverOnceAndReleased() {
        address(LAC);
        login();
        // Setup runs once, then two pause/resume cycles follow, so each resume could register the
        // receiver again.
        var controller = Robolectric.buildActivity(FragmentFactoryActivity.class, menuIntent("Burger Factory")).setup();
        var menu = (CommanderBusinessFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        controller.pause().resume().pause().resume();
        // `registered` counts this very receiver object among the application's receivers for
        // "cart_receiver".
        assertEquals(1, registered(menu.getCartReceiver()));
        controller.pause().stop().destroy();
        // After destroy, none of the registrations of that receiver are left.
        assertEquals(0, registered(menu.getCartReceiver()));
    }

    /** Issue 19: a table's QR code at a business without pick-up shows the loaded menu. */
    @Test
    public void onSiteMenuWithoutPickUp() {
        address(ARIANA);
        login();
        // Épicerie du Coin is opened with a table's extras, order type 3 and table 12.
        var m = Robolectric.buildActivity(FragmentFactoryActivity.class, menuIntent("Épicerie du Coin").putExtra("orderType", 3).putExtra("tableNumber", 12)).setup().get();
        await("menu", () -> ((ViewPager) m.findViewById(R.id.pager)).getAdapter() != null);
        idle();
        assertEquals(3, page(m).getArguments().getInt("orderType"));
    }

    /** The intent with which the delivery results open a business's menu (155). */
    private static Intent menuIntent(String name) {
        // The delivery list is used, so the intent's orderType is the delivery one.
        var results = results(false);
        RecyclerView rv = results.findViewById(R.id.rv_services_result);
        row(rv, names(rv).indexOf(name)).performClick();
        return shadowOf(results).getNextStartedActivity();
    }

    private static long registered(BroadcastReceiver receiver) {
        // The filter compares by identity, so another receiver instance of the same class does not
        // count.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("cart_receiver")).stream().filter(r -> r == receiver).count();
    }

    /** A further page of results comes in as new rows after the shown ones; a selected filter chip alone takes the selected colours. */
    @Test
    public void resultsPageAndChipColours() {
        address(LAC);
        var a = results(false);
        RecyclerView rv = a.findViewById(R.id.rv_services_result);
        ResultDeliveryAdapter adapter = (ResultDeliveryAdapter) rv.getAdapter();
        // Paginating with copies of the first two entries must announce two rows inserted at the
        // old item count.
        assertInsertedAfter(adapter, 2, () -> adapter.paginate(new ArrayList<>(adapter.getList().subList(0, 2))));

        chip(a, "Promotion").performClick();
        await("promotions", () -> rv.getAdapter() != adapter);
        // Only the selected chip takes the accent colour; an unselected chip's background is
        // transparent.
        assertEquals(a.getColor(R.color.colorAccent), background(chip(a, "Promotion")));
        assertEquals(Color.TRANSPARENT, background(chip(a, "Ouvert maintenant")));
    }

    /** A product whose image list is empty goes to the cart as a line without an image. */
    @Test
    public void productWithoutImagesGoesToTheCart() {
        address(LAC);
        login();
        var m = menu("Burger Factory", 0);
        // The image list is emptied before the product is added.
        page(m).adapter.getItem(0).getImages().clear();
        add(m, 0, 1, "");
        PanierProduct line = PreferenceManagerService.getCart().getPanierProducts().get(0);
        assertEquals(page(m).adapter.getItem(0).getName(), line.getName());
        // A product with no images gives a line whose image is null.
        assertNull(line.getImage());
    }

    /** Lines handed to the cart for a product it does not hold yet join the cart's other lines. */
    @Test
    public void replacedLinesKeepTheOtherLines() {
        address(LAC);
        login();
        var m = menu("Burger Factory", 0);
        add(m, 0, 1, "");
        // Converts the second product into a cart line without going through the sheet.
        PanierProduct other = page(m).adapter.getItem(1).adaptToPanierProduct();
        // The list passed in holds only the other product, and the cart keeps its existing line
        // ahead of it.
        VyndGlobal.getCart().replacePanierProduct(new ArrayList<>(List.of(other)));
        List<PanierProduct> lines = PreferenceManagerService.getCart().getPanierProducts();
        assertEquals(2, lines.size());
        assertEquals(page(m).adapter.getItem(0).getName(), lines.get(0).getName());
        assertEquals(other.getName(), lines.get(1).getName());
    }

    private static int background(View chip) {
        // Reads the chip's label background as a GradientDrawable and takes its fill colour's
        // default state.
        return ((GradientDrawable) chip.findViewById(R.id.tv_filtre).getBackground()).getColor().getDefaultColor();
    }

}
