/*
 * Holds shared string keys for intent extras, stored values and request fields, plus request codes
 * and the list of location permissions.
 */
package com.dradevia.acidlabs.dradevia.Utils;

public class Const {


	public final static String USER = "storeduser";
	public final static String ACTION = "action";

    /**
     * Permission request code; distinct from REQUEST_PHONE so the two results can be told apart.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCALISATION = 128;

	//RETROFIT TAGS
	public final static String FROM = "from";
	public final static String COMMANDE = "commande";
	public final static String ADRESSE = "adresse";
	public static final String TEL = "tel";
	public final static String TYPE = "type";
	public final static String SOURCE = "source";
	public final static String Date = "date";
	public final static String Time = "time";
	public final static String Reduction = "reduction";
	public final static String Value = "Value";
	public final static String Name = "name";
	public final static String PAYMENT = "payment";
	public final static String PAYURL = "payurl";
	public final static String DELIVERYOFFER = "deliveryoffer";
	public final static String LOADING = "loading";

	//CONS
	public final static String BUSINESS = "business";
	/**
	 * The key text differs from the constant name, so readers must use TITLE rather than a typed
	 * literal.
	 */
	public final static String TITLE = "titler";
	public final static String PREPARATION_COMMANDE = "preparation_commande";

	/**
	 * ScanActivity uses these both as query parameter names read from a scanned link and as intent
	 * extra names, so one value serves both sides.
	 */
	public final static String ElementId="elementId";
	public final static String IsCross="isCross";
	public final static String OrderType="orderType";
	public final static String TableNumber="tableNumber";
	public final static String IsHasDelivery="isHasDelivery";
	public final static String IsHasPickUp="isHasPickUp";
	/**
	 * Fine and coarse location permissions, listed together for a single permission request.
	 */
	public static final String[] LOCATION_PERMISSIONS = new String[]{
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION,
	};
	//REQUEST CODE CALL
	public static final int REQUEST_PHONE=150;

}
