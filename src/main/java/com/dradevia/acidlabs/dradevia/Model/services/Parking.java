/*
 * Read-only, serializable parking details: a type code, a price, and free and notDedicated flags.
 * The class has getters only, with no setter or constructor that takes values.
 */
package com.dradevia.acidlabs.dradevia.Model.services;

import java.io.Serializable;

public class Parking implements Serializable{
    private int type ;
    private float price;
    private boolean free;
    private boolean notDedicated;

    public int getType() {
        return type;
    }

    public float getPrice() {
        return price;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isNotDedicated() {
        return notDedicated;
    }
}
