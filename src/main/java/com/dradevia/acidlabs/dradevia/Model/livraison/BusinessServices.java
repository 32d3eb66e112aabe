/*
 * Read-only serializable group of service details: a reservation int plus smoking, delivery and
 * parking objects. With no setters or constructor, fields stay null or 0 unless filled by
 * serialization or reflection.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import com.dradevia.acidlabs.dradevia.Model.services.Delivery;
import com.dradevia.acidlabs.dradevia.Model.services.Parking;
import com.dradevia.acidlabs.dradevia.Model.services.Smoking;

import java.io.Serializable;

public class BusinessServices implements Serializable {

    private int reservation;
    private Smoking smoking;
    private Delivery delivery;
    private Parking parking;


    public int getReservation() {
        return reservation;
    }

    public Smoking getSmoking() {
        return smoking;
    }

    public Delivery getDelivery() {
        return delivery;
    }


    public Parking getParking() {
        return parking;
    }
}
