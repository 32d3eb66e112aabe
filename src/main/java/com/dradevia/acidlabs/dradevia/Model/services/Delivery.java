/*
 * Read-only, serializable delivery terms: a description, a price, a free-from threshold, free and
 * delivering flags, and the regions served.
 */
package com.dradevia.acidlabs.dradevia.Model.services;

import com.dradevia.acidlabs.dradevia.Model.livraison.Region;

import java.io.Serializable;
import java.util.List;

public class Delivery implements Serializable{
    private String description;
    private boolean isFreeFrom;
    private boolean free;
    private boolean isDelivering;
    private float price;
    private float freeFrom;
    private List<Region> locations;

    /**
     * Prepends each label followed by ", ", so the order comes out reversed with a trailing
     * separator: regions A then B give "B, A, ". A null list returns "".
     */
    public String getLocations() {
        String locs =  "" ;
        if (locations!=null){
            for (Region region: locations){
                locs = region.getLabel()+", "+locs;
            }
        }
        return locs;
    }

    public float getPrice() {
        return price;
    }

    public float getFreeFrom() {
        return freeFrom;
    }

    public boolean isFreeFrom() {
        return isFreeFrom;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isDelivering() {
        return isDelivering;
    }
}
