/*
 * Holds one latitude and longitude pair as plain mutable doubles with getters and setters; being
 * Serializable lets it be put into an Intent or Bundle extra.
 */
package com.dradevia.acidlabs.dradevia.UI.Address;

import java.io.Serializable;

/**
 * The point inside a MapLocation.
 */
public class Coordinates implements Serializable {
    /**
     * Both values are 0.0 until set, so an unset point reads as latitude 0, longitude 0.
     */
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
