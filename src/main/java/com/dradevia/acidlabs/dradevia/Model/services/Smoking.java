/*
 * Read-only, serializable smoking details: a type code and three flags.
 */
package com.dradevia.acidlabs.dradevia.Model.services;

import java.io.Serializable;

public class Smoking implements Serializable{

    private int type ;

    private boolean noLunchSmoking;

    /**
     * Boxed so it can be null; isVape() then returns null, and unboxing that result to boolean
     * would throw.
     */
    private Boolean vape;

    private boolean hasVapeInformation;

    public int getType() {
        return type;
    }

    public boolean isNoLunchSmoking() {
        return noLunchSmoking;
    }

    public Boolean isVape() {
        return vape;
    }

    public boolean isHasVapeInformation() {
        return hasVapeInformation;
    }
}
