/*
 * Wraps a Coordinates object and hides failures. When the call on coordinates throws, for example
 * because coordinates is null, the getters return 0.0 and the setters do nothing.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import com.dradevia.acidlabs.dradevia.UI.Address.Coordinates;

import java.io.Serializable;

public class MapLocation implements Serializable{

    /**
     * Final, so the setters can update an existing Coordinates but never replace a null one.
     */
    final Coordinates coordinates;

    public MapLocation(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public double getLongitude(){
        try {
            return coordinates.getLongitude();
        }catch (Exception e){
            // A 0.0 here cannot be told apart from a real coordinate of zero.
            return 0.0;
        }
    }

    public double getLatitude(){
        try {
            return coordinates.getLatitude();
        }catch (Exception e){
            return 0.0;
        }
    }

    public void setLongitude(double longitude){
        try {
            coordinates.setLongitude(longitude);
        }catch (Exception e){
        }
    }
    public void setLatitude(double latitude){
        try {
            coordinates.setLatitude(latitude);
        }catch (Exception e){
        }
    }
}
