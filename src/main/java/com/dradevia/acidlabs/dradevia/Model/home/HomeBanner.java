/*
 * Serializable bean describing a home banner: text, image and icon URLs, a web link, a type code,
 * and flags for cross, pickup, child and delivery, plus an element id. It has no logic: each
 * getter returns its field and each setter replaces it. Unset fields stay null, 0 or false, as
 * Java defaults them.
 */
package com.dradevia.acidlabs.dradevia.Model.home;

import java.io.Serializable;

public class HomeBanner implements Serializable {

    private String label;
    private String indication;
    private String image;
    /**
     * Backs two accessor pairs, getWeblink/setWeblink and getWebLink/setWebLink, which read and
     * write this same value.
     */
    private String webLink;
    private String icon;
    private int homeBannerType;
    private boolean isCross;
    private boolean isHasPickUp;

    private boolean isHasChild;
    private String elementId;
    private boolean isHasDelivery;


    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIndication() {
        return indication;
    }

    public void setIndication(String indication) {
        this.indication = indication;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Same field as getWebLink; either spelling returns the identical value.
     */
    public String getWeblink() {
        return webLink;
    }

    public void setWeblink(String weblink) {
        this.webLink = weblink;
    }

    public int getHomeBannerType() {
        return homeBannerType;
    }

    public void setHomeBannerType(int homeBannerType) {
        this.homeBannerType = homeBannerType;
    }

    public boolean isCross() {
        return isCross;
    }

    public void setCross(boolean cross) {
        isCross = cross;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public boolean isHasChild() {
        return isHasChild;
    }

    public void setHasChild(boolean hasChild) {
        isHasChild = hasChild;
    }

    public boolean isHasPickUp() {
        return isHasPickUp;
    }

    public void setHasPickUp(boolean hasPickUp) {
        isHasPickUp = hasPickUp;
    }

    public boolean isHasDelivery() {
        return isHasDelivery;
    }

    public void setHasDelivery(boolean hasDelivery) {
        isHasDelivery = hasDelivery;
    }
}
