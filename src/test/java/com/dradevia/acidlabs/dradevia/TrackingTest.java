/*
 * Exercises the order screens that follow checkout against the backend stub. Each test places a
 * real order with order(), advances it with move() through the stub's operator entry, and opens a
 * FragmentFactoryActivity by action code with the order as its "commande" extra. It then checks
 * what the screen sent by reading the backend's copy with stored(). Map drawing is checked through
 * map(), a proxy-built GoogleMap that records markers and polylines instead of rendering.
 * answered() and a dead backend.url cover replies that arrive after a screen is left or never
 * arrive.
 */
package com.dradevia.acidlabs.dradevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevia.acidlabs.dradevia.Model.livraison.Address;
import com.dradevia.acidlabs.dradevia.Model.livraison.Business;
import com.dradevia.acidlabs.dradevia.Model.livraison.Cart;
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande;
import com.dradevia.acidlabs.dradevia.Model.livraison.MenuChoice;
import com.dradevia.acidlabs.dradevia.Model.livraison.PanierProduct;
import com.dradevia.acidlabs.dradevia.Model.livraison.PreparationCommande;
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry;
import com.dradevia.acidlabs.dradevia.Service.User.UserService;
import com.dradevia.acidlabs.dradevia.UI.Address.Coordinates;
import com.dradevia.acidlabs.dradevia.UI.Address.MapLocation;
import com.dradevia.acidlabs.dradevia.UI.SupportChatActivity;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.Utils.Screen;
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils;
import com.dradevia.acidlabs.dradevia.livraison.DetailsCommandeLayout;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.OrderTrackingFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.SuiviCommandeFragment;
import com.dradevia.acidlabs.dradevia.livraison.historique.HorizontalCommandeAdapter;
import com.dradevia.acidlabs.dradevia.signalR.SignalRhub;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * J19–J24: after the order. Orders are placed as the checkout does (PreparationCommande and
 * WebServicesUtils) for the seed user, and moved on by the stub's operator entry.
 */
public class TrackingTest extends AppTest {

    @After
    public void receiversAsBefore() {
        // trackingFollowsTheDriverLive turns this check on; clearing it after every test keeps it
        // from reaching later tests, even when that test fails midway.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    /** J19: a new order's tracking: state, products and total, support, modify, cancel with a reason. */
    @Test
    public void trackingShowsNewOrderAndCancelsWithReason() {
        Commande order = order(false);
        FragmentFactoryActivity screen = open(action(163).putExtra("commande", order));
        // The state text appears only after the screen's own refresh of the order, so it is waited
        // for before anything else is read.
        waitFor("the order's state", () -> "En attente d'acceptation".equals(text(screen, R.id.tv_etat)));
        assertEquals("Commande #" + order.getRef(), text(screen, R.id.tv_order_ref));
        // The expected total is built with the same %.2f pattern, so the decimal separator follows
        // the default locale just as the screen's text does.
        assertEquals(String.format("+ %.2f dt", 26.5), text(screen, R.id.tv_total));
        // order() puts a single product line in the cart, so the list has exactly one row.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_products_items)).getAdapter().getItemCount());
        assertTrue(shown(screen.findViewById(R.id.layout_edit_cancel_order)) && shown(screen.findViewById(R.id.layout_waiting_for_driver_to_confirm)));

        screen.findViewById(R.id.card_support).performClick();
        // getNextStartedActivity pops the queue of started intents, so each check below sees only
        // the intent from the click just before it.
        assertEquals(SupportChatActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.tv_edit_order).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(156, edit.getIntExtra("action", 0));
        assertEquals(order.getId(), ((Commande) edit.getSerializableExtra("commande")).getId());

        screen.findViewById(R.id.tv_cancel_order).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Trop long");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel goes out asynchronously, so the backend's copy is polled until orderStatus
        // reaches 7 before the stored reason is read.
        waitFor("the cancellation", () -> stored(order).get("orderStatus").getAsInt() == 7);
        assertEquals("Trop long", stored(order).get("cancelReason").getAsString());
    }

    /**
     * J19: a confirmed order follows its driver: the SignalR service relays the operator's position
     * to the screen, which adds the driver's marker and the backend's route; call and WhatsApp.
     */
    @Test
    public void trackingFollowsTheDriverLive() {
        Commande order = order(false);
        // Confirmed by the restaurant and then by a driver, the order has a driver whose name,
        // phone and position the screen can show.
        move(order, "Confirmed", "ConfirmedByDriver");
        // Android 14 refuses an app targeting 34 a receiver without an export flag; Robolectric checks
        // it when asked (Picasso, built first, listens to connectivity, which that check does not know).
        Picasso.with(RuntimeEnvironment.getApplication());
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        FragmentFactoryActivity screen = open(action(163).putExtra("commande", order));
        waitFor("the confirmed state", () -> "En cours de préparation".equals(text(screen, R.id.tv_etat)));
        assertEquals(80, ((ProgressBar) screen.findViewById(R.id.progress_bar2)).getProgress());
        assertEquals("Karim Trabelsi", text(screen, R.id.tv_first_last_name));
        assertTrue(shown(screen.findViewById(R.id.layout_driver_confirmed)) && shown(screen.findViewById(R.id.layout_partner_confirmed)));

        // No map is created under Robolectric, so the test calls the fragment's onMapReady itself
        // with the recording map.
        OrderTrackingFragment tracking = (OrderTrackingFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        List<LatLng[]> markers = new ArrayList<>();
        List<List<LatLng>> lines = new ArrayList<>();
        tracking.onMapReady(map(markers, lines));
        // Before any driver position there are two markers: the first at (36.8365, 10.238), where
        // the route later ends, and the second at the delivery address order() sets.
        assertEquals(2, markers.size());
        assertEquals(new LatLng(36.8365, 10.238), markers.get(0)[0]);
        assertEquals(new LatLng(36.801, 10.182), markers.get(1)[0]);

        // Robolectric only records the started service, so the test finds the SignalRhub intent
        // and builds the service from it by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(SignalRhub.class.getName())).findFirst().orElse(null);
        assertNotNull("the tracking service started", started);
        // create() and startCommand(0, 1) run onCreate and onStartCommand with flags 0 and start
        // id 1, as the system would.
        ServiceController<SignalRhub> hub = Robolectric.buildService(SignalRhub.class, started).create().startCommand(0, 1);
        try {
            // The stub's operator entry posts a driver position for this order; the hub relays it,
            // and the screen adds a third marker and draws a route.
            call("POST", "admin/drivers/position", "{\"orderId\":\"" + order.getId() + "\",\"latitude\":36.82,\"longitude\":10.21}");
            waitFor("the driver's marker and route", () -> markers.size() == 3 && !lines.isEmpty());
        } finally {
            // Destroying the hub in finally stops it even when the wait times out, so it does not
            // outlive the test.
            hub.destroy();
        }
        assertEquals(new LatLng(36.82, 10.21), markers.get(2)[0]);
        List<LatLng> route = lines.get(0);
        // More than four points rules out a straight line drawn between the two ends: the points
        // must come from the backend's route.
        assertTrue(route.size() > 4);
        // The route runs from the driver's new position to the point of the first marker.
        assertEquals(new LatLng(36.82, 10.21), route.get(0));
        assertEquals(new LatLng(36.8365, 10.238), route.get(route.size() - 1));

        screen.findViewById(R.id.iv_message_driver).performClick();
        Intent whatsApp = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=+21698111222", whatsApp.getDataString());
        // With CALL_PHONE not granted and a rationale requested, the first tap must ask for the
        // permission instead of calling.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        screen.findViewById(R.id.ic_call).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same tap starts ACTION_CALL with the driver's
        // number.
        screen.findViewById(R.id.ic_call).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+21698111222", dial.getDataString());
    }

    /** J19: once the driver has arrived, "picked up" tells the backend and opens the driver's feedback. */
    @Test
    public void trackingPickedUpOpensDriverFeedback() {
        Commande order = order(false);
        // ArrivedClient is the state in which the screen offers the "picked up" button.
        move(order, "Confirmed", "ConfirmedByDriver", "PickedUpForDelivery", "ArrivedClient");
        FragmentFactoryActivity screen = open(action(163).putExtra("commande", order));
        waitFor("the arrived driver", () -> "Livreur arrivé".equals(text(screen, R.id.tv_etat)));
        assertTrue(shown(screen.findViewById(R.id.tv_jai_recupere_ma_commande)));
        screen.findViewById(R.id.tv_jai_recupere_ma_commande).performClick();
        // The screen finishes only after the backend has answered, so waiting for isFinishing also
        // waits for the status update read below.
        waitFor("the driver's feedback", screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(171, next.getIntExtra("action", 0));
        assertEquals(5, stored(order).get("orderStatus").getAsInt());
    }

    /** J20: pick-up tracking: waiting, modify, cancel (reloads as cancelled); ready -> picked up -> rating. */
    @Test
    public void pickUpTrackingCancelsAndPicksUp() {
        // order(true) places a pick-up order, which has its own tracking screen and action code.
        Commande order = order(true);
        FragmentFactoryActivity screen = open(action(182).putExtra("commande", order));
        waitFor("the waiting state", () -> "En attente".equals(text(screen, R.id.tv_etat)));
        assertEquals("#" + order.getRef(), text(screen, R.id.tv_order_ref));
        screen.findViewById(R.id.tv_modifier_commande).performClick();
        assertEquals(156, shadowOf(screen).getNextStartedActivity().getIntExtra("action", 0));
        screen.findViewById(R.id.tv_annuler_commande).performClick();
        // This cancel dialog has no reason field; the positive button confirms the cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the cancel the screen reloads the order and shows it as cancelled, without
        // leaving.
        waitFor("the cancelled order", () -> "Vous avez annulé la commande".equals(text(screen, R.id.tv_order_state)));
        assertEquals(7, stored(order).get("orderStatus").getAsInt());

        // A second order is needed because the first is now cancelled; this one is confirmed and
        // marked ready before its screen opens.
        Commande ready = order(true);
        move(ready, "Confirmed", "Ready");
        FragmentFactoryActivity readyScreen = open(action(182).putExtra("commande", ready));
        waitFor("the ready order", () -> shown(readyScreen.findViewById(R.id.tv_picked_up_order)));
        assertEquals("Commande prête", text(readyScreen, R.id.tv_etat));
        readyScreen.findViewById(R.id.tv_picked_up_order).performClick();
        waitFor("the rating screen", readyScreen::isFinishing);
        assertEquals(183, shadowOf(readyScreen).getNextStartedActivity().getIntExtra("action", 0));
        assertEquals(5, stored(ready).get("orderStatus").getAsInt());
    }

    /** J21: the home screen's current-order cards: state and progress, tap -> tracking, picked up -> feedback. */
    @Test
    public void homeShowsCurrentOrderCards() {
        Commande delivery = order(false);
        move(delivery, "Confirmed", "ConfirmedByDriver", "PickedUpForDelivery", "ArrivedClient");
        Commande pickUp = order(true);
        move(pickUp, "Confirmed");
        // The home screen is reached through the launcher, so the current-order list is filled by
        // the app's own request.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        FragmentFactoryActivity home = next(launcher, FragmentFactoryActivity.class);
        RecyclerView cards = home.findViewById(R.id.rv_commandes_en_cours);
        // card() casts the adapter to HorizontalCommandeAdapter, so the wait ends only once that
        // adapter is set.
        waitFor("the current orders", () -> cards.getAdapter() instanceof HorizontalCommandeAdapter);

        View pickUpCard = card(cards, pickUp);
        assertEquals("En cours", text(pickUpCard, R.id.tv_status));
        assertEquals(80, ((ProgressBar) pickUpCard.findViewById(R.id.progress_bar2)).getProgress());
        pickUpCard.findViewById(R.id.root_view).performClick();
        // A tap on a card starts its screen at once, so getNextStartedActivity is read directly;
        // the "picked up" tap below goes through the backend first, so started() polls for it.
        assertEquals(182, shadowOf(home).getNextStartedActivity().getIntExtra("action", 0));

        View deliveryCard = card(cards, delivery);
        assertEquals("Livreur arrivé", text(deliveryCard, R.id.tv_status));
        assertEquals(80, ((ProgressBar) deliveryCard.findViewById(R.id.progress_bar4)).getProgress());
        deliveryCard.findViewById(R.id.root_view).performClick();
        Intent tracking = shadowOf(home).getNextStartedActivity();
        assertEquals(163, tracking.getIntExtra("action", 0));
        assertEquals(delivery.getId(), ((Commande) tracking.getSerializableExtra("commande")).getId());
        assertTrue(shown(deliveryCard.findViewById(R.id.layout_jai_recuperer_commande)));
        deliveryCard.findViewById(R.id.layout_jai_recuperer_commande).performClick();
        assertEquals(171, started(home, "the driver's feedback").getIntExtra("action", 0));
        assertEquals(5, stored(delivery).get("orderStatus").getAsInt());
    }

    /** J22: rate an order: sending needs a star; the rating reaches the backend and the screen closes. */
    @Test
    public void ratesAnOrder() {
        Commande order = order(true);
        FragmentFactoryActivity screen = open(action(183).putExtra("commande", order));
        View send = screen.findViewById(R.id.tv_send);
        // Send stays disabled until a star is given; setting the rating to 4 enables it.
        assertFalse(send.isEnabled());
        ((RatingBar) screen.findViewById(R.id.rating)).setRating(4);
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor("the rating sent", screen::isFinishing);
        // A delta of 0 means the stored rate must be exactly 4.0.
        assertEquals(4.0, stored(order).getAsJsonObject("orderRating").get("rate").getAsDouble(), 0);
    }

    /** J23: rate the driver: like, a word, a comment; the backend gets them and the screen closes. */
    @Test
    public void ratesTheDriver() {
        Commande order = order(false);
        // Delivered is the state in which the driver's feedback screen is opened here.
        move(order, "Confirmed", "ConfirmedByDriver", "Delivered");
        FragmentFactoryActivity screen = open(action(171).putExtra("commande", order));
        assertEquals("Bon appétit Sami !", text(screen, R.id.tv_bon_appetit));
        screen.findViewById(R.id.layout_like).performClick();
        assertTrue(shown(screen.findViewById(R.id.tv_envoyer_feedback)));
        ((ViewGroup) screen.findViewById(R.id.cv_adjectif)).getChildAt(1).performClick();
        ((EditText) screen.findViewById(R.id.et_feedback)).setText("Très rapide");
        screen.findViewById(R.id.tv_envoyer_feedback).performClick();
        waitFor("the feedback sent", screen::isFinishing);
        JsonObject rating = stored(order).getAsJsonObject("driverRating");
        assertEquals(1, rating.get("rate").getAsInt());
        assertEquals("[\"Ponctuel\"]", rating.get("adjectifs").toString());
        assertEquals("Très rapide", rating.get("content").getAsString());
    }

    /** J24: order history -> the past order's details -> order again from its business. */
    @Test
    public void historyOpensPastOrderAndOrdersAgain() {
        Commande order = order(false);
        move(order, "Confirmed", "ConfirmedByDriver", "PickedUpForDelivery", "Delivered");
        FragmentFactoryActivity history = open(action(188));
        RecyclerView past = history.findViewById(R.id.rv_historique_commandes);
        waitFor("the past orders", () -> past.getAdapter() != null);
        // Row 0 is read without scrolling; findViewHolderForAdapterPosition returns null for a row
        // that is not laid out, and itemView would then throw.
        View row = past.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Livrée", text(row, R.id.tv_status));
        assertEquals("Margherita", text(row, R.id.tv_description));
        row.performClick();
        // Tapping a history row opens the order's details as a new FragmentFactoryActivity.
        FragmentFactoryActivity details = next(history, FragmentFactoryActivity.class);
        assertEquals("Livrée", text(details, R.id.tv_etat_commande));
        assertEquals("Karim Trabelsi", text(details, R.id.tv_livreur_name));
        assertEquals("Espèce", text(details, R.id.tv_methode_paiement));
        assertEquals(String.format("%.2f dt", 26.5), text(details, R.id.tv_total_paye));
        details.findViewById(R.id.btn_commander_nouveau).performClick();
        Intent again = started(details, "the business's menu");
        assertEquals(155, again.getIntExtra("action", 0));
        // Ordering again opens the menu of the order's own business, the "b-pizza" that order()
        // orders from.
        assertEquals("b-pizza", ((Business) again.getSerializableExtra("business")).getObjectId());
    }

    /**
     * Refusals and gaps: a refresh that returns no order keeps the tracked one (the map then still
     * draws it); a cancel the backend refuses shows an error, not success; an auto-dispatched order
     * the restaurant has not accepted says so.
     */
    @Test
    public void refusalsAndMissingOrders() {
        // unknown() gives a copy of a real order under the id "o-gone", so every refresh of it is
        // answered with 404.
        Commande gone = unknown(order(false));
        FragmentFactoryActivity screen = open(action(163).putExtra("commande", gone));
        OrderTrackingFragment tracking = (OrderTrackingFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        // Once this later request is answered, the screen's refresh (asked at open) has had its
        // reply too; onMapReady must then still draw both markers from the kept order.
        answered("o-gone");
        List<LatLng[]> markers = new ArrayList<>();
        tracking.onMapReady(map(markers, new ArrayList<>()));
        assertEquals("o-gone", tracking.getCommande().getId());
        assertEquals(2, markers.size());

        Commande pickUp = order(true);
        FragmentFactoryActivity pickUpScreen = open(action(182).putExtra("commande", pickUp));
        waitFor("the waiting state", () -> "En attente".equals(text(pickUpScreen, R.id.tv_etat)));
        // The order is refused behind the screen's back, so the cancel the screen then sends is
        // the one the backend refuses.
        move(pickUp, "Refused");
        pickUpScreen.findViewById(R.id.tv_annuler_commande).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The error leaves its mark at the start of the LoadToast's text, and the state must stay
        // as it was.
        waitFor("the refused cancel", () -> loadToast(pickUpScreen).startsWith("\u2717"));
        assertEquals("En attente", text(pickUpScreen, R.id.tv_etat));

        Commande assigned = order(false);
        move(assigned, "Assigned");
        FragmentFactoryActivity host = open(action(188));
        // showFragment puts SuiviCommandeFragment straight into the host; the host's own screen
        // serves only as a container.
        host.showFragment(SuiviCommandeFragment.Companion.newInstance(assigned, Screen.NONE));
        waitFor("the waiting restaurant", () -> "Votre commande est en attente d’acceptation par le restaurant".equals(text(host, R.id.tv_description)));
    }

    /** J19, J20, J24: an answer or a failure that arrives after its screen was left is dropped. */
    @Test
    public void answersAfterTheScreenIsLeft() {
        Commande order = order(false);
        // The whole lifecycle runs without idling, so the screen's order request is still in
        // flight when it is destroyed.
        Robolectric.buildActivity(FragmentFactoryActivity.class, action(163).putExtra("commande", order))
                .create().start().resume().pause().stop().destroy();
        // Waiting for a later request makes sure the destroyed screen's reply has been delivered;
        // the test passes if handling it throws nothing.
        answered(order.getId());

        FragmentFactoryActivity host = open(action(188));
        host.showFragment(SuiviCommandeFragment.Companion.newInstance(order, Screen.NONE));
        host.getSupportFragmentManager().executePendingTransactions();
        // popBackStackImmediate removes the fragment right after it has asked for the order, so
        // its answer arrives with no view.
        host.getSupportFragmentManager().popBackStackImmediate();
        answered(order.getId());

        // Nothing here listens on port 1 of the local host, so requests fail, and the failure
        // reaches a destroyed screen.
        System.setProperty("backend.url", "http://127.0.0.1:1/");
        try {
            Robolectric.buildActivity(FragmentFactoryActivity.class, action(188)).create().start().resume().pause().stop().destroy();
            answered(order.getId());
        } finally {
            // The stub's URL is restored in finally, so later tests reach the backend even if this
            // part fails.
            System.setProperty("backend.url", backend.url());
        }
    }

    /**
     * J19, J20, J22: a refresh answered with an error status or not answered keeps the order shown;
     * a rating the backend refuses is not shown as sent.
     */
    @Test
    public void failedRefreshesKeepTheOrder() {
        // A pick-up order the backend answers with 404: its screen must still show its content and
        // the waiting state.
        Commande pickUp = unknown(order(true));
        FragmentFactoryActivity screen = open(action(182).putExtra("commande", pickUp));
        waitFor("the order kept", () -> shown(screen.findViewById(R.id.layout_content)));
        assertEquals("En attente", text(screen, R.id.tv_etat));
        Commande delivery = unknown(order(false));
        FragmentFactoryActivity host = open(action(188));
        host.showFragment(SuiviCommandeFragment.Companion.newInstance(delivery, Screen.NONE));
        // The same holds for a delivery order shown by SuiviCommandeFragment in a host screen.
        waitFor("the delivery kept", () -> shown(host.findViewById(R.id.layout_commande_en_attente)));

        FragmentFactoryActivity rating = open(action(183).putExtra("commande", pickUp));
        ((RatingBar) rating.findViewById(R.id.rating)).setRating(4);
        // The toast count is taken before sending; the screen still finishes after the refused
        // rating, but no toast may be added.
        int toasts = ShadowToast.shownToastCount();
        rating.findViewById(R.id.tv_send).performClick();
        waitFor("the refused rating", rating::isFinishing);
        assertEquals("no \"Feedback envoyé\"", toasts, ShadowToast.shownToastCount());

        // With the backend unreachable, both screens must keep showing the orders they were given.
        System.setProperty("backend.url", "http://127.0.0.1:1/");
        try {
            FragmentFactoryActivity offline = open(action(182).putExtra("commande", pickUp));
            waitFor("the order kept offline", () -> shown(offline.findViewById(R.id.layout_content)));
            host.showFragment(SuiviCommandeFragment.Companion.newInstance(delivery, Screen.NONE));
            waitFor("the delivery kept offline", () -> shown(host.findViewById(R.id.layout_commande_en_attente)));
        } finally {
            System.setProperty("backend.url", backend.url());
        }
    }

    /** J24: the order details filled again with an order not delivered hide "picked up". */
    @Test
    public void detailsRefilledHidePickedUp() {
        Commande order = order(false);
        // DetailsCommandeLayout is built with the history activity as its context, so it inflates
        // outside any list.
        DetailsCommandeLayout details = new DetailsCommandeLayout(open(action(188)));
        order.setOrderStatus(6);
        // The same layout is filled twice with the same order object, which only changes its
        // status in between.
        details.init(order);
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_jai_recupere_ma_commande).getVisibility());
        order.setOrderStatus(1);
        details.init(order);
        // After status 1, "picked up" must be hidden again, so init has to reset the button's
        // visibility and not only show it.
        assertEquals(View.GONE, details.findViewById(R.id.tv_jai_recupere_ma_commande).getVisibility());
    }

    // ---- helpers ----

    private static String text(Activity activity, int id) {
        // The search starts at the decor view, so views anywhere in the activity's window,
        // fragments included, are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // A missing view gives null instead of throwing, so an equals check inside waitFor just
        // keeps waiting.
        return view == null ? null : view.getText().toString();
    }

    private static Intent started(Activity from, String what) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity pops the intent it returns, so the one found is kept in the array
        // rather than asked for again.
        waitFor(what, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The LoadToast's text: the mark success or error leaves on it. */
    private static String loadToast(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The LoadToast is taken to be the last child of the content view: a LinearLayout whose
        // second child holds the text.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof LinearLayout && ((LinearLayout) last).getChildAt(1) instanceof TextView
                ? ((TextView) ((LinearLayout) last).getChildAt(1)).getText().toString() : "";
    }

    /** The card of an order in a list of current orders, scrolled into view. */
    private static View card(RecyclerView list, Commande order) {
        List<Commande> orders = ((HorizontalCommandeAdapter) list.getAdapter()).getList();
        int at = 0;
        while (!orders.get(at).getId().equals(order.getId())) at++;
        list.scrollToPosition(at);
        // Idling the main looper 100 ms lets the scroll lay out the card before its view holder is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(at);
        assertNotNull("card of " + order.getId(), holder);
        return holder.itemView;
    }

    /** Logs the seed user in as the app does and places an order at Pizzeria Bella as the checkout does. */
    private static Commande order(boolean pickUp) {
        // A bare Activity is enough as the context UserService and WebServicesUtils take.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new UserService(host).login("sami@example.com", "secret123");
        waitFor("log in", () -> VyndGlobal.getLoggedInUser() != null);
        AtomicReference<Business> business = new AtomicReference<>();
        // getBusiness hands the business to a callback; the AtomicReference carries it out to the
        // wait below.
        new WebServicesUtils().getBusiness(host, "b-pizza", business::set);
        waitFor("the business", () -> business.get() != null);
        Cart cart = new Cart();
        cart.addPanierProduct(new PanierProduct("", "p-margherita", "Margherita", 12.0, null, new ArrayList<>(),
                new MenuChoice("Moyenne", 12f, 12f, true), 2, "", "", new ArrayList<>(), "Margherita Moyenne", "",
                "c-pizzas", "Pizzas", "Pizzeria Bella", "b-pizza"));
        cart.setBusiness(business.get());
        // The cart is put in VyndGlobal and on the preparation's business, as the checkout leaves
        // them before an order is prepared.
        VyndGlobal.setCart(cart);
        PreparationCommande preparation = new PreparationCommande();
        preparation.setBusiness(business.get());
        preparation.setPayType(2);
        AtomicReference<Commande> placed = new AtomicReference<>();
        if (pickUp) {
            // A pick-up order is prepared with prepareJsonPickUp and needs no address.
            preparation.setOrderType(2);
            // A null answer is ignored, so a failed order leaves placed empty and the wait below
            // never ends.
            new WebServicesUtils().commanderPickUp(host, preparation.prepareJsonPickUp(), c -> { if (c != null) placed.set(c); });
        } else {
            Coordinates at = new Coordinates();
            at.setLatitude(36.801);
            // A delivery goes to (36.801, 10.182), the second marker the live tracking test
            // expects.
            at.setLongitude(10.182);
            Address to = new Address();
            to.setCity("Centre Ville");
            to.setMapLocation(new MapLocation(at));
            preparation.setSelectedAddress(to);
            new WebServicesUtils().commander(host, preparation.prepareJson(), c -> { if (c != null) placed.set(c); });
        }
        waitFor("the order", () -> placed.get() != null);
        return placed.get();
    }

    /** The order under an id the backend does not know (it answers 404). */
    private static Commande unknown(Commande order) {
        JsonObject json = call("GET", "order/general/api/id?id=" + order.getId(), null);
        json.addProperty("id", "o-gone");
        // Only the id changes, so the copy matches the real order in every other field.
        return new Gson().fromJson(json, Commande.class);
    }

    /** Waits for the answer to an order request asked now, so that a screen's request asked before is answered too. */
    private static void answered(String id) {
        AtomicBoolean answered = new AtomicBoolean();
        // An answer and a failure both count, since only the reply's arrival matters.
        RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient().getOrderById(id).enqueue(new Callback<Commande>() {
            @Override public void onResponse(Call<Commande> call, Response<Commande> response) { answered.set(true); }
            @Override public void onFailure(Call<Commande> call, Throwable t) { answered.set(true); }
        });
        waitFor("the screen's request (asked before this one)", answered::get);
    }

    /** The operator entry moves the order through the given statuses. */
    private static void move(Commande order, String... statuses) {
        // Each status is one call, posted in the order given.
        for (String status : statuses) call("POST", "admin/orders/" + order.getId() + "/status?status=" + status, null);
    }

    /** The backend's copy of the order. */
    private static JsonObject stored(Commande order) {
        return call("GET", "order/general/api/id?id=" + order.getId(), null);
    }

    /**
     * A GoogleMap drawn nowhere, for the callback Google Play services gives on a device (its renderer
     * cannot load here): it keeps the markers' positions and the lines the screen adds.
     */
    private static GoogleMap map(List<LatLng[]> markers, List<List<LatLng>> lines) {
        // The one-element array lets the handler refer to itself: marker proxies fall back to it,
        // and interface results are proxied with it.
        InvocationHandler[] handler = new InvocationHandler[1];
        handler[0] = (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            if (method.getName().equals("addMarker")) {
                // The marker's position lives in this array, which is also the element kept in
                // markers, so setPosition on the marker is seen by the test.
                LatLng[] at = {((MarkerOptions) args[0]).getPosition()};
                markers.add(at);
                return proxy(type, (p, m, a) -> {
                    if (m.getName().equals("setPosition")) at[0] = (LatLng) a[0];
                    // Every marker call other than getPosition and setPosition falls back to the
                    // map's handler.
                    return m.getName().equals("getPosition") ? at[0] : handler[0].invoke(p, m, a);
                });
            }
            // The polyline's points are copied, and the call goes on to return a proxy for the
            // polyline.
            if (method.getName().equals("addPolyline")) lines.add(new ArrayList<>(((PolylineOptions) args[0]).getPoints()));
            // Object methods get identity equality, the identity hash code, and "map" for
            // toString, so proxies can sit in maps and sets.
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "map";
            // Any call that returns an interface gets a new proxy with the same handler, so
            // chained calls on the map's parts also work.
            if (type.isInterface()) return proxy(type, handler[0]);
            // A primitive result gets its default value (0 or false), read from a new one-element
            // array; void and class results give null.
            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        };
        // Both factories are handed the same proxy as their delegate, so marker icons and camera
        // updates can be built without Google Play services.
        BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zze.class, handler[0]));
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, handler[0]));
        // GoogleMap wraps the proxy delegate, so every map call the screen makes ends in the
        // handler.
        return new GoogleMap(proxy(IGoogleMapDelegate.class, handler[0]));
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // type.cast checks that the proxy implements the type asked for.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
