/*
 * Hosts a single screen chosen by the launching Intent: onCreate copies the Intent extras into
 * fields, then attachFragment switches on the "action" code, matched against the Fragments
 * constants, to build one fragment from those fields and place it in R.id.container. Later
 * navigation goes through showFragment, which swaps the container content and pushes the change
 * onto the back stack. currentFragment is the state both paths share, holding the last fragment
 * either one was given. The fields must be filled before attachFragment runs, which is why it is
 * the final step of onCreate.
 */
package com.dradevia.acidlabs.dradevia.UI.Transition;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradevia.acidlabs.dradevia.Model.livraison.Business;
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande;
import com.dradevia.acidlabs.dradevia.Model.livraison.Offer;
import com.dradevia.acidlabs.dradevia.Model.livraison.PreparationCommande;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Service.User.UserAsyncResponse;
import com.dradevia.acidlabs.dradevia.UI.Special.SpecialDeliveryCheckoutFragment;
import com.dradevia.acidlabs.dradevia.UI.Special.SpecialDeliveryDetailsFragment;
import com.dradevia.acidlabs.dradevia.UI.Special.SpecialDeliverySpecsFragment;
import com.dradevia.acidlabs.dradevia.UI.Sponsorship.SponsorshipSenderFragment;
import com.dradevia.acidlabs.dradevia.Utils.Screen;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.CheckoutFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.CommanderBusinessFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.DeliveryAllFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.DetailsCommandeFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.DetailsDeliveryOfferFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.DetailsLivraisonFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.DetailsPickUpFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.FeedBackIOrderFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.LivreurFeedbackFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.MissingItemsFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.MonPanierFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.OrderTrackingFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.PaymentFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.PaymentMethodFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.PickUpCheckoutFragment;
import com.dradevia.acidlabs.dradevia.livraison.Fragment.SuiviPickUpFragment;
import com.dradevia.acidlabs.dradevia.livraison.LivraisonFragment;
import com.dradevia.acidlabs.dradevia.livraison.historique.OrderHistoryFragment;
import com.dradevia.acidlabs.dradevia.livraison.verify.InputPhoneFragment;
import com.welnovio.solution.features.livraison.checkout.Payment;

import java.util.Objects;

public class FragmentFactoryActivity extends AppCompatActivity implements  UserAsyncResponse {

    /**
     * Last fragment assigned by attachFragment or showFragment; showFragment can set it to null.
     */
    private Fragment currentFragment ;
    /**
     * Fragments code read from the "action" extra; it selects the switch case in attachFragment.
     */
    private int action;
    /**
     * Passed on only to CommanderBusinessFragment.
     */
    private int from;
    /**
     * Used by the delivery result, delivery and offer details cases; getStringExtra returns null
     * when the extra is absent, so the "" default does not survive a missing extra, and the same
     * holds for type.
     */
    private String elementId="";
    /**
     * These three flags are forwarded together to DeliveryAllFragment and LivraisonFragment.
     */
    private boolean isCross =false ;
    private boolean isHasPickUp =false ;
    private boolean isHasDelivery =false ;
    private Offer offer;
    private String type ="";
    /**
     * orderType and tableNumber are forwarded to CommanderBusinessFragment and LivraisonFragment.
     */
    private int orderType =0;
    private int tableNumber =0;
    private Business business;
    /**
     * Only the PANIER_FRAGMENT case reads this field; the other order screens read the "commande"
     * extra again from the Intent.
     */
    private Commande commande = null;
    private Payment payment;
    /**
     * Order preparation shared by the delivery details, checkout, pick-up checkout and pick-up
     * details cases.
     */
    private PreparationCommande preparationCommande;

    /**
     * Each extra is read in its own try block. If one fails, for example with a ClassCastException
     * when a serializable extra holds another class, that field keeps its default and the rest
     * still load. attachFragment comes last because every case reads these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_factory);
        Intent intent = getIntent() ;
        try{
            // A missing "action" gives 1, which equals none of the Fragments codes, so no case
            // assigns a fragment.
            this.action = intent.getIntExtra("action",1);
        }catch (Exception e){
        }
        try{
            this.from = intent.getIntExtra("from",0);
        }catch (Exception e){
        }
        try{
            this.isCross = intent.getBooleanExtra("isCross",false);
        }catch (Exception e){
        }
        try{
            this.isHasPickUp = intent.getBooleanExtra("isHasPickUp", false);
        }catch (Exception e){
        }
        try{
            this.isHasDelivery = intent.getBooleanExtra("isHasDelivery", false);
        }catch (Exception e){
        }
        try{
            // The cast fails if "deliveryoffer" holds a different Serializable class, and the
            // catch then leaves offer null.
            this.offer = (Offer) intent.getSerializableExtra("deliveryoffer");
        }catch (Exception e){
        }
        try{
            this.elementId = intent.getStringExtra("elementId");
        }catch (Exception e){
        }
        try{
            this.type = intent.getStringExtra("type");
        }catch (Exception e){
        }
        try{
            this.orderType = intent.getIntExtra("orderType",0);
        }catch (Exception e){
        }
        try{
            this.tableNumber = intent.getIntExtra("tableNumber",0);
        }catch (Exception e){
        }
        try{
            this.business = (Business) intent.getSerializableExtra("business");

        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            this.payment = (Payment) intent.getSerializableExtra("payment");
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            this.commande = (Commande) intent.getSerializableExtra("commande");
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            preparationCommande = (PreparationCommande) intent.getSerializableExtra("preparation_commande");
        }catch (Exception e){
            e.printStackTrace();
        }

        attachFragment(intent);
    }

    /**
     * Builds the start fragment for action and commits it with replace but without addToBackStack,
     * so it forms the base of the back stack rather than an entry that can be popped. Any
     * exception from building or committing, including one caused by a missing or mismatched
     * extra, is caught, and no fragment is committed.
     */
    private void attachFragment(Intent intent){
        try{
            // Only the FEEDBACK_ORDER_FRAGMENT case assigns this.
            String idCommande ;
            switch (action){
                case Fragments.COMMANDER_BUSINESS_FRAGMENT :
                    currentFragment = CommanderBusinessFragment.Companion.newInstance(business, from, orderType, tableNumber);
                    break;
                case Fragments.DEATILS_LIVRAISON_FRAGMENT :
                    currentFragment = DetailsLivraisonFragment.Companion.newInstance(preparationCommande, Screen.CHECKOUT);
                    break;
                case Fragments.PAYMENT_METHOD_FRAGMENT:
                    currentFragment = PaymentMethodFragment.Companion.newInstance(business, payment);
                    break;
                case Fragments.CHECKOUT_FRAGMENT:
                    currentFragment = CheckoutFragment.Companion.newInstance(preparationCommande);
                    break;
                case Fragments.DELIVERY_RESULT_ALL:
                    // The title comes straight from the "titler" extra, not from a field.
                    currentFragment = DeliveryAllFragment.Companion.newInstance(intent.getStringExtra("titler"), elementId, isCross, isHasPickUp, isHasDelivery);
                    break;
                case Fragments.PANIER_FRAGMENT:
                    currentFragment = MonPanierFragment.Companion.newInstance(commande, Screen.NONE);
                    break;
                case Fragments.MISSILNG_ITEMS_FRAGMENTS:
                    currentFragment = MissingItemsFragment.Companion.newInstance();
                    break;
                case Fragments.SUIVI_COMMANDE_FRAGMENT :
                    // Re-reads the "commande" extra, which is the same source as the commande
                    // field set in onCreate.
                    currentFragment = OrderTrackingFragment.Companion.newInstance((Commande)intent.getSerializableExtra("commande"));
                    break;
                case Fragments.DETAILS_COMMANDE :
                    currentFragment = DetailsCommandeFragment.Companion.newInstance((Commande)intent.getSerializableExtra("commande"));
                    break;
                case Fragments.DELIVERY_FRAGMENT:
                    currentFragment = LivraisonFragment.Companion.newInstance(type, elementId, orderType, tableNumber, isCross, isHasPickUp, isHasDelivery);
                    break;
                case Fragments.INPUT_TEL_FRAGMENT:
                    currentFragment = InputPhoneFragment.Companion.newInstance();
                    break;
                case Fragments.PAYMENT_FRAGMENT:
                    currentFragment = PaymentFragment.newInstance((Commande)intent.getSerializableExtra("commande"));
                    break;
                case Fragments.FEEDBACK_ORDER_FRAGMENT :
                    // getId() is called on the extra directly. An absent "commande" throws
                    // NullPointerException here and a null id throws at requireNonNull, so in both
                    // cases the outer catch runs and no fragment is committed.
                    idCommande = ((Commande)intent.getSerializableExtra("commande")).getId();
                    Objects.requireNonNull(idCommande);
                    currentFragment = FeedBackIOrderFragment.Companion.newInstance(idCommande);
                    break;
                case Fragments.FEEDBACK_LIVREUR_FRAGMENT :
                    currentFragment = LivreurFeedbackFragment.Companion.newInstance((Commande)intent.getSerializableExtra("commande"), Screen.NONE);
                    break;
                case Fragments.DELIVERY_OFFER_DETAILS :
                    // offer is null when "deliveryoffer" was absent or not an Offer.
                    currentFragment = DetailsDeliveryOfferFragment.newInstance(offer, elementId);
                    break;
                case Fragments.SUIVI_PICK_UP_FRAGMENT :
                    currentFragment = SuiviPickUpFragment.Companion.newInstance((Commande)intent.getSerializableExtra("commande"), Screen.NONE);
                    break;
                case Fragments.CHECKOUT_PICK_UP :
                    currentFragment = PickUpCheckoutFragment.Companion.newInstance(preparationCommande);
                    break;
                case Fragments.DEATILS_PICKUP_FRAGMENT: {
                    currentFragment = DetailsPickUpFragment.Companion.newInstance(preparationCommande);
                    break;
                }
                case Fragments.SPECIAL_DELIVERY_DETAILS_FRAGMENT: {
                    currentFragment = SpecialDeliveryDetailsFragment.newInstance();
                    break;
                }
                case Fragments.SPECIAL_DELIVERY_SPECS_FRAGMENT: {
                    currentFragment = SpecialDeliverySpecsFragment.newInstance();
                    break;
                }
                case Fragments.SPECIAL_DELIVERY_CHECKOUT_FRAGMENT: {
                    currentFragment = SpecialDeliveryCheckoutFragment.newInstance();
                    break;
                }
                case Fragments.SPONSORSHIP_FRAGMENT: {
                    currentFragment = SponsorshipSenderFragment.newInstance();
                    break;
                }
                case Fragments.ORDER_HISTORY_FRAGMENT:
                    currentFragment = OrderHistoryFragment.Companion.newInstance(Screen.NONE);
                    break;
            }
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.container, currentFragment, "");
            transaction.commit();
        }catch (Exception e){
        }
    }

    /**
     * Swaps the container to fragment and adds the transaction to the back stack, so back returns
     * to the previous fragment. currentFragment is assigned before the null check, so a null
     * argument clears it while the container keeps its current content and no transaction is
     * committed.
     */
    public void showFragment(Fragment fragment){
        currentFragment = fragment;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment != null) {
            transaction.replace(R.id.container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
