/*
 * Integer codes that callers put in the "action" extra of FragmentFactoryActivity to choose the
 * fragment it opens; attachFragment compares the extra against these constants as switch labels.
 */
package com.dradevia.acidlabs.dradevia.UI.Transition;

public class Fragments {

    /**
     * Has no case in attachFragment, so this code selects no fragment there.
     */
    public static final int LIST_RESULT_DELIVERY_FRAGMENT =135;
    /**
     * Codes are not in numeric order and have gaps; each one used must stay distinct, since Java
     * rejects duplicate case labels in attachFragment.
     */
    public static final int COMMANDER_BUSINESS_FRAGMENT = 155;
    public static final int PANIER_FRAGMENT = 156;
    public static final int PAYMENT_METHOD_FRAGMENT = 158;
    public static final int CHECKOUT_FRAGMENT = 160;
    public static final int INPUT_TEL_FRAGMENT = 161;
    public static final int SUIVI_COMMANDE_FRAGMENT = 163;
    public static final int DETAILS_COMMANDE = 164 ;
    public static final int DELIVERY_FRAGMENT = 176 ;
    public static final int MISSILNG_ITEMS_FRAGMENTS = 177 ;
    public static final int DEATILS_LIVRAISON_FRAGMENT = 178 ;
    public static final int DELIVERY_RESULT_ALL = 174 ;
    public static final int DEATILS_PICKUP_FRAGMENT = 180 ;
    public static final int PAYMENT_FRAGMENT = 175 ;
    public static final int FEEDBACK_ORDER_FRAGMENT = 183;
    public static final int FEEDBACK_LIVREUR_FRAGMENT = 171;
    public static final int DELIVERY_OFFER_DETAILS = 173;
    public static final int SUIVI_PICK_UP_FRAGMENT = 182;
    public static final int CHECKOUT_PICK_UP = 181;
    public static final int SPECIAL_DELIVERY_DETAILS_FRAGMENT = 184;
    public static final int SPECIAL_DELIVERY_SPECS_FRAGMENT = 185;
    public static final int SPECIAL_DELIVERY_CHECKOUT_FRAGMENT = 186;
    public static final int SPONSORSHIP_FRAGMENT = 187;
    public static final int ORDER_HISTORY_FRAGMENT = 188;
}
