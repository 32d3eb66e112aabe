/*
 * Serializable settings for pick-up orders, shaped like OnSiteInfo: an accept flag plus an integer
 * reduction and commission. Defaults are false and 0, and the setters store any value without a
 * range check.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;

public class PickUpInfo implements Serializable{
    private boolean acceptPickUp;
    private int reduction;
    private int commission;

    public boolean isAcceptPickUp() {
        return acceptPickUp;
    }

    public void setAcceptPickUp(boolean acceptPickUp) {
        this.acceptPickUp = acceptPickUp;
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
