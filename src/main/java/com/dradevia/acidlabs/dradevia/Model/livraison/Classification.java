package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;

/**
 * A labelled category of a business (speciality, classification, tag, ...).
 */
public class Classification implements Serializable {
    private int id;
    private String label;

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
