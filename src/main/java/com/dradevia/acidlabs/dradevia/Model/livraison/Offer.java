package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;
import java.util.List;

/**
 * A delivery offer from promotion/offer/...: shown on the home carousel and passed to the offer
 * screen in an Intent.
 */
public class Offer implements Serializable {
    private String id;
    private String caption;
    private String description;
    private String image;
    private List<StoredBusiness> businesses;

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public List<StoredBusiness> getBusinesses() {
        return businesses;
    }
}
