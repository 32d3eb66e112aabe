/*
 * Immutable serializable holder of one day-of-week number, fixed at construction.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;

public class Availabilities implements Serializable {
    public final int dayOfTheWeek;

    public Availabilities(int dayOfTheWeek) {
        this.dayOfTheWeek = dayOfTheWeek;
    }
}
