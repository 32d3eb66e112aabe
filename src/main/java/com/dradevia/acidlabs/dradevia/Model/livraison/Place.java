/*
 * Immutable, serializable location record that holds an id and a display label for each of three
 * levels: pays, parent and region. All six fields are final and set once by the constructor, and
 * the getters return them as given, null included.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;

public class Place implements Serializable {
    private final String paysId;
    private final String parentId;
    private final String regionId;
    private final String paysLabel;
    private final String parentLabel;
    private final String regionLabel;

    /**
     * Arguments are three ids followed by three labels, each group in pays, parent, region order;
     * since all six are String, a swapped pair still compiles.
     */
    public Place(String paysId, String parentId, String regionId, String paysLabel, String parentLabel, String regionLabel) {
        this.paysId = paysId;
        this.parentId = parentId;
        this.regionId = regionId;
        this.paysLabel = paysLabel;
        this.parentLabel = parentLabel;
        this.regionLabel = regionLabel;
    }

    public String getPaysId() {
        return paysId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getPaysLabel() {
        return paysLabel;
    }

    public String getParentLabel() {
        return parentLabel;
    }

    public String getRegionLabel() {
        return regionLabel;
    }
}
