/*
 * Serializable pair of a cross flag and an element id. isCross returns the boxed Boolean, which is
 * null when unset, so unboxing it into a boolean throws NullPointerException.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;

public class CrossInfo implements Serializable {

    private Boolean IsCross;
    private String ElementId;

    public Boolean isCross() {
        return IsCross;
    }

    public void setCross(Boolean cross) {
        IsCross = cross;
    }

    public String getElementId() {
        return ElementId;
    }

    public void setElementId(String elementId) {
        ElementId = elementId;
    }
}
