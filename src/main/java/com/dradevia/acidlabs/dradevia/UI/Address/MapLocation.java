/*
 * Wraps a Coordinates value so that location reads never throw. Each getter delegates to it and
 * falls back to 0 when the call fails, including when coordinates is null.
 */
package com.dradevia.acidlabs.dradevia.UI.Address;

import java.io.Serializable;

public class MapLocation implements Serializable {
    final Coordinates coordinates;

    public MapLocation(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public double getLongitude() {
        try {
            return coordinates.getLongitude();
        } catch (Exception e) {
            return 0;
        }
    }

    public double getLatitude() {
        try {
            return coordinates.getLatitude();
        } catch (Exception e) {
            return 0;
        }
    }
}
