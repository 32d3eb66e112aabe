package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;

/**
 * Element type of Business's information lists; no field of it is read by the app.
 */
public class BusinessInformation implements Serializable {
}
