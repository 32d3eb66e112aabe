/*
 * Deserialized model holding a single label, exposed read-only through getLabel.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;

public class Region implements Serializable {
    private String label;

    public String getLabel() {
        return label;
    }
}
