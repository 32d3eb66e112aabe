/*
 * Serializable settings for on-site orders: an accept flag plus an integer reduction and
 * commission. Values start as false and 0, and the setters store whatever they receive with no
 * range check.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;

public class OnSiteInfo implements Serializable{
    private boolean acceptOnSite;
    private int reduction;
    private int commission;

    public boolean isAcceptOnSite() {
        return acceptOnSite;
    }

    public void setAcceptOnsite(boolean acceptOnSite) {
        this.acceptOnSite = acceptOnSite;
    }

    public int getCommission() {
        return commission;
    }

    public void setCommission(int commission) {
        this.commission = commission;
    }

    public int getReduction() {
        return reduction;
    }

    public void setReduction(int reduction) {
        this.reduction = reduction;
    }
}
