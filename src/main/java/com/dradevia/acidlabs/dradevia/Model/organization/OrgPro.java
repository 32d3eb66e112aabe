package com.dradevia.acidlabs.dradevia.Model.organization;

import java.io.Serializable;

/**
 * The organization promotion applied to a placed order (Commande.orgPro). type is an
 * OrganizationPromotionType ordinal; usedValue is the amount it took off.
 */
public class OrgPro implements Serializable {
    private int type;
    private double usedValue;

    public int getType() {
        return type;
    }

    public double getUsedValue() {
        return usedValue;
    }
}
