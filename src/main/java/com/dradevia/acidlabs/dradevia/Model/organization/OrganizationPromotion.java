package com.dradevia.acidlabs.dradevia.Model.organization;

import java.io.Serializable;

/**
 * A promotion the user gets through an organization (checkPromotion). type is an
 * OrganizationPromotionType ordinal, condition an OrganizationPromotionCondition ordinal; value is
 * a percentage or an amount depending on type. usedValue is the amount the screens computed and
 * took off the order.
 */
public class OrganizationPromotion implements Serializable {
    private String id;
    private String organizationId;
    private String subscriberId;
    private String name;
    private String endDate;
    private int type;
    private int condition;
    private double value;
    private double usedValue;
    private Organization organization;

    public String getId() {
        return id;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public String getName() {
        return name;
    }

    /** MongoDB date string, read with DateUtils. */
    public String getEndDate() {
        return endDate;
    }

    public int getType() {
        return type;
    }

    public int getCondition() {
        return condition;
    }

    public double getValue() {
        return value;
    }

    public double getUsedValue() {
        return usedValue;
    }

    public void setUsedValue(double usedValue) {
        this.usedValue = usedValue;
    }

    public Organization getOrganization() {
        return organization;
    }

    public static class Organization implements Serializable {
        private String name;
        private String image;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
