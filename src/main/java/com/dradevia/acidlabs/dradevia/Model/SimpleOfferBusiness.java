package com.dradevia.acidlabs.dradevia.Model;

import java.io.Serializable;

/**
 * The offer a business carries (Business.simpleOffer): its id and the caption shown on the
 * business.
 */
public class SimpleOfferBusiness implements Serializable {
    private String id;
    private String caption;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
